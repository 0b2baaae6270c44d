/*
 * Stand-in for Amazon GameCircle's UpdateProgressResponse (com.amazon.ags.api.achievements).
 */
package com.amazon.ags.api.achievements;

public interface UpdateProgressResponse {
	boolean isError();
}
