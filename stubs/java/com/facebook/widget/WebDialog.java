/*
 * Stand-in for the Facebook SDK 3.x WebDialog (feed and requests dialogs): show() completes at once
 * through standin.FacebookGraph with the values the real dialog returns ({post_id}, or {request, to[n]}).
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import standin.FacebookGraph;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final boolean feed;
	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	WebDialog(boolean feed, Session session, Bundle parameters, OnCompleteListener listener) {
		this.feed = feed;
		this.session = session;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.listener = listener;
	}

	public void show() {
		Bundle values = null;
		FacebookException error = null;
		try {
			String token = session != null && session.isOpened() ? session.getAccessToken() : null;
			if ((values = feed ? FacebookGraph.post(token, parameters) : FacebookGraph.sendRequests(token, parameters)) == null)
				error = new FacebookException("Invalid access token");
		} catch (Exception e) {
			error = new FacebookException(e.toString());
		}
		if (listener != null)
			listener.onComplete(error == null ? values : null, error);
	}

	static class Builder<B extends Builder<B>> {
		private final boolean feed;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		Builder(boolean feed, Session session, Bundle parameters) {
			this.feed = feed;
			this.session = session;
			this.parameters = parameters;
		}

		@SuppressWarnings("unchecked")
		public B setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (B) this;
		}

		public WebDialog build() {
			return new WebDialog(feed, session, parameters, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
		/**
		 * The Context argument is ignored in this stub, unlike the SDK's builder, which needs it
		 * to create the dialog window that it shows on screen.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(true, session, parameters);
		}
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
		/**
		 * As in the feed builder, the Context is ignored here, while the SDK uses it to create the
		 * on-screen requests dialog.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(false, session, parameters);
		}
	}
}
