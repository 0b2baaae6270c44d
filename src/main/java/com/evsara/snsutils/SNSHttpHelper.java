package com.evsara.snsutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Static HTTP calls through one shared loopj client; the JVM proxy setting (http.proxyHost /
 * http.proxyPort) is passed on to it.
 */
public class SNSHttpHelper {
	// each request gets a context of its own over the client's shared one, which would carry one
	// request's connection into another running at the same time ("Connection has been shut down")
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		applyProxy();
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		applyProxy();
		client.post(url, params, handler);
	}

	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static void applyProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host != null && host.length() > 0) {
			client.setProxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}
}
