/*
 * Part of the Facebook SDK stand-in: the one GraphObject class, viewable as every called GraphObject type.
 */
package com.facebook.model;

import org.json.JSONObject;

final class GraphObjectImpl implements GraphUser, GraphMultiResult {
	private final JSONObject json;

	GraphObjectImpl(JSONObject json) {
		this.json = json;
	}

	@Override
	public JSONObject getInnerJSONObject() {
		return json;
	}

	@Override
	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}

	@Override
	public String getId() {
		return json.optString("id", null);
	}

	@Override
	public String getName() {
		return json.optString("name", null);
	}

	@Override
	public GraphObjectList<GraphObject> getData() {
		return json.optJSONArray("data") == null ? null : new GraphObjectListImpl<GraphObject>(json.optJSONArray("data"), GraphObject.class);
	}
}
