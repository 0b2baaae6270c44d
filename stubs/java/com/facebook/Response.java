/*
 * Stand-in for the Facebook SDK 3.x Response: a Graph answer as a GraphObject or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/**
 * An "error" member gives only the error; otherwise the whole JSON becomes the graph object.
 */
public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(JSONObject answer) {
		JSONObject e = answer.optJSONObject("error");
		error = e == null ? null : new FacebookRequestError(e.optInt("code"), e.optString("type"), e.optString("message"));
		graphObject = e == null ? GraphObject.Factory.create(answer) : null;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		return graphObject == null ? null : GraphObject.Factory.create(graphObject.getInnerJSONObject(), graphObjectClass);
	}
}
