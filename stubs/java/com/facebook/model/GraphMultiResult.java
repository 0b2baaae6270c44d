/*
 * Stand-in for the Facebook SDK 3.x GraphMultiResult: an answer with a "data" list.
 */
package com.facebook.model;

public interface GraphMultiResult extends GraphObject {
	GraphObjectList<GraphObject> getData();
}
