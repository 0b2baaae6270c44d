package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Client of the remote key/value service (system info kRemoteDataServiceRoot) that keeps the
 * Facebook ranking: a session (token, secret) per account, then signed get/update calls.
 */
public class SNSRemoteDataHelper {
	private static SNSRemoteDataHelper _helper = null;
	public static SNSRemoteDataHelper getHelper(){
		if(_helper == null)
			_helper = new SNSRemoteDataHelper();
		return _helper;
	}
	
	// reply {ret, token, secret}; renew drops the account's older sessions
	public void createRemoteDataAuth(String uuid, String type, String password, String desc, String appKey, String serviceRootURL, boolean renew, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("uuid", uuid);
		params.put("type", type);
		params.put("password", password);
		params.put("desc", desc);
		params.put("app", appKey);
		params.put("renew", renew ? "1" : "0");
		SNSHttpHelper.post(serviceRootURL + "auth", params, handler);
	}
	
	// uuids and keys are parallel comma lists; reply {ret, entities:[{uuid, type, data:[{key, val}]}]}
	public void getRemoteData(String token, String type, String secret, String uuids, String appKey, String keys, String serviceRootURL, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		params.put("uuids", uuids);
		params.put("app", appKey);
		params.put("keys", keys);
		params.put("sig", MD5Util.getMD5String(token + "-" + uuids + "-" + keys + "-" + secret));
		SNSHttpHelper.post(serviceRootURL + "get", params, handler);
	}
	
	// store val under key of the session's account; reply {ret}: 0 ok, 1002 cas older than the stored one
	public void updateRemoteData(String token, String val, String secret, String cas, String key, String serviceRootURL, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("key", key);
		params.put("val", val);
		params.put("cas", cas);
		params.put("sig", MD5Util.getMD5String(token + "-" + key + "-" + val + "-" + secret));
		SNSHttpHelper.post(serviceRootURL + "update", params, handler);
	}
}
