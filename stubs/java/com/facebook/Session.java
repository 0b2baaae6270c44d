/*
 * Stand-in for the Facebook SDK 3.x Session: a session opens for the player ("me") of the in-memory
 * graph standin.FacebookGraph, which keeps the token until closeAndClearTokenInformation (so a new
 * session starts CREATED_TOKEN_LOADED after a log-in). State callbacks run on the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.FacebookGraph;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;
	private String token;

	Session() {
		token = FacebookGraph.cachedToken();
		state = token != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static synchronized Session getActiveSession() {
		if (active == null)
			active = new Session();
		return active;
	}

	public static synchronized void setActiveSession(Session session) {
		active = session;
	}

	/** Log-in with the cached token, or (allowLoginUI) as the graph's player; fails when there is none. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		Session session = new Session();
		setActiveSession(session);
		session.addCallback(callback);
		if (session.token == null && allowLoginUI)
			session.token = FacebookGraph.login();
		if (session.token != null)
			session.change(SessionState.OPENED, null);
		else
			session.change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in attempt aborted."));
		return session;
	}

	public void addCallback(StatusCallback callback) {
		synchronized (callbacks) {
			if (callback != null && !callbacks.contains(callback))
				callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	public void closeAndClearTokenInformation() {
		FacebookGraph.logout(token);
		token = null;
		change(SessionState.CLOSED, null);
	}

	public String getAccessToken() {
		return token;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	private void change(final SessionState newState, final Exception exception) {
		state = newState;
		final List<StatusCallback> list;
		synchronized (callbacks) {
			list = new ArrayList<StatusCallback>(callbacks);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : list)
					callback.call(Session.this, newState, exception);
			}
		});
	}
}
