/*
 * Stand-in for Amazon GameCircle's SubmitScoreResponse (com.amazon.ags.api.leaderboards).
 */
package com.amazon.ags.api.leaderboards;

public interface SubmitScoreResponse {
	boolean isError();
}
