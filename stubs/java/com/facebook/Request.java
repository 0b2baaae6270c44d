/*
 * Stand-in for the Facebook SDK 3.x Request: a Graph API call answered by the in-memory graph
 * standin.FacebookGraph with the session's token; executeAsync completes on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

import java.util.List;

import org.json.JSONObject;

import standin.FacebookGraph;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private String version;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, null, callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, null, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null)
					callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
			}
		});
	}

	/** Graph API version, e.g. "v1.0" (FQL needs it). */
	public void setVersion(String version) {
		this.version = version;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String token = session != null && session.isOpened() ? session.getAccessToken() : null;
				JSONObject answer;
				try {
					answer = FacebookGraph.answer(token, httpMethod.name(), graphPath, parameters, version);
				} catch (Exception e) {
					// A failure of the in-memory graph becomes an empty answer with no error. The
					// Facebook SDK instead reports a failed request through Response.getError.
					answer = new JSONObject();
				}
				if (Settings.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS))
					Log.d("Request", httpMethod + " " + graphPath + " -> " + answer);
				Response response = new Response(answer);
				if (callback != null)
					callback.onCompleted(response);
			}
		});
	}
}
