/*
 * Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent): only the calls that
 * SNSUMengHelper makes. Each event is logged and kept in memory (events) for tests to read.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
	/** Recorded events as "call:eventId[:label|attributes][:count]", oldest first. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Unlike the SDK, which queues events to upload to its analytics servers, this stub sends
	 * nothing anywhere. A null context only logs an error, and the event is dropped.
	 */
	private static void record(Context context, String call, Object... parts) {
		if (context == null) {
			Log.e("MobclickAgent", "unexpected null context in " + call);
			return;
		}
		StringBuilder sb = new StringBuilder(call);
		for (Object p : parts)
			sb.append(':').append(p instanceof Map ? new TreeMap<Object, Object>((Map<?, ?>) p) : p);
		Log.i("MobclickAgent", sb.toString());
		events.add(sb.toString());
	}

	public static void onEvent(Context context, String eventId) {
		record(context, "onEvent", eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record(context, "onEvent", eventId, label);
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		record(context, "onEvent", eventId, label, acc);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attrs) {
		record(context, "onEvent", eventId, attrs);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> attrs, int value) {
		record(context, "onEventValue", eventId, attrs, value);
	}

	public static void onEventBegin(Context context, String eventId) {
		record(context, "onEventBegin", eventId);
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		record(context, "onEventBegin", eventId, label);
	}

	public static void onEventEnd(Context context, String eventId) {
		record(context, "onEventEnd", eventId);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		record(context, "onEventEnd", eventId, label);
	}
}
