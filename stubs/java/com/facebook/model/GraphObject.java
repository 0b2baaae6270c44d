/*
 * Stand-in for the Facebook SDK 3.x GraphObject: a Graph answer over its JSON object.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();

	Object getProperty(String propertyName);

	final class Factory {
		public static GraphObject create(JSONObject json) {
			return new GraphObjectImpl(json);
		}

		/** As GraphObject, GraphUser or GraphMultiResult. */
		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(new GraphObjectImpl(json));
		}
	}
}
