/*
 * Part of the Facebook SDK stand-in: a GraphObjectList over a JSON array of objects.
 */
package com.facebook.model;

import java.util.ArrayList;

import org.json.JSONArray;

final class GraphObjectListImpl<T extends GraphObject> extends ArrayList<T> implements GraphObjectList<T> {
	private final JSONArray data;

	GraphObjectListImpl(JSONArray data, Class<T> graphObjectClass) {
		this.data = data;
		for (int i = 0; i < data.length(); i++)
			if (data.optJSONObject(i) != null)
				add(GraphObject.Factory.create(data.optJSONObject(i), graphObjectClass));
	}

	@Override
	public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass) {
		return new GraphObjectListImpl<U>(data, graphObjectClass);
	}
}
