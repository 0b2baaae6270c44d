package com.evsara.snsutils;

/** Result of an asynchronous call: result (null, Integer 0 ok / 1 fail, or data) and the caller's object. */
public interface SNSFBFuncCallback {
	void onFuncCompleted(Object result, Object userData);
}
