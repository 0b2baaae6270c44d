/*
 * Stand-in for Amazon GameCircle's AGResponseHandle (com.amazon.ags.api): a pending service response.
 */
package com.amazon.ags.api;

public interface AGResponseHandle<T> {
	void setCallback(AGResponseCallback<T> callback);
}
