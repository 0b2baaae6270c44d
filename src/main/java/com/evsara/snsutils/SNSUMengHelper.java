/*
 * Forwards game analytics events to MobclickAgent. Every call passes the context held by
 * SNSConfigManager, so that context must be set before any event is sent. Each overload maps onto
 * one MobclickAgent call: onEvent, onEventBegin, onEventEnd or onEventValue.
 */
package com.evsara.snsutils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * UMeng analytics: events of the game, forwarded to MobclickAgent.
 */
public class SNSUMengHelper {
	private static SNSUMengHelper helper = null;

	public static SNSUMengHelper getHelper() {
		if (helper == null)
			helper = new SNSUMengHelper();
		return helper;
	}

	private Context context() {
		return SNSConfigManager.getConfigManager().getContext();
	}

	public void event(String eventId) {
		MobclickAgent.onEvent(context(), eventId);
	}

	public void event(String eventId, String label) {
		MobclickAgent.onEvent(context(), eventId, label);
	}

	public void event(String eventId, String label, int acc) {
		MobclickAgent.onEvent(context(), eventId, label, acc);
	}

	/**
	 * A timed event started here is closed by the endEvent call that takes the same id, and the
	 * same label if one was given.
	 */
	public void beginEvent(String eventId) {
		MobclickAgent.onEventBegin(context(), eventId);
	}

	public void beginEvent(String eventId, String label) {
		MobclickAgent.onEventBegin(context(), eventId, label);
	}

	public void endEvent(String eventId) {
		MobclickAgent.onEventEnd(context(), eventId);
	}

	public void endEvent(String eventId, String label) {
		MobclickAgent.onEventEnd(context(), eventId, label);
	}

	public void attrEvent(String eventId, HashMap<String, String> attrs) {
		MobclickAgent.onEvent(context(), eventId, attrs);
	}

	/**
	 * counter goes to onEventValue as the event's numeric value, together with the attributes.
	 */
	public void attrEvent(String eventId, HashMap<String, String> attrs, int counter) {
		MobclickAgent.onEventValue(context(), eventId, attrs, counter);
	}
}
