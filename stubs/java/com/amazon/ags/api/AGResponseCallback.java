/*
 * Stand-in for Amazon GameCircle's AGResponseCallback (com.amazon.ags.api): receives a service response.
 */
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
	void onComplete(T result);
}
