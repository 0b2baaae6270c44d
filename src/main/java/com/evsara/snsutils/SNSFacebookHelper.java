/*
 * Wraps the Facebook SDK session for a game: it reloads the cached Facebook identity at creation,
 * opens the session on demand, and after each successful open fetches the user, binds the Facebook
 * id to the game account on the server and runs the task stored in pendingTask. Feed, invite, gift
 * and ticket features each build a WebDialog and report through toasts or game listeners; incoming
 * app requests come from the launch intent, a set id list or the ticket server, and are parsed,
 * rewarded and deleted. The singleton from getHelper() needs startSession() before startAction(),
 * because startSession creates the Handler and the UiLifecycleHelper. A separate ranking part
 * keeps a token and secret for a remote data service, creates them when they are missing, and then
 * replays the update or get request that was waiting for them.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AsyncHttpResponseHandler so the helper itself receives the fbBind.php response sent by
 * startBind; the shared onSuccess override uses requestType to tell which request the response
 * belongs to.
 */
public class SNSFacebookHelper extends AsyncHttpResponseHandler{
	/**
	 * Action codes passed as Message.what to startAction and dispatched by the Handler built in
	 * startSession.
	 */
	public static final int ACTION_PUBLISH_FEED = 1;
	public static final int ACTION_SEND_INVITE = 2;
	public static final int ACTION_INVITE_OR_FEED = 3;
	public static final int ACTION_GET_INVITE_REQUEST = 4;
	
	public static final int kBooster_UnlimitLife = 103;
	
	
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	
	private static final String BIND_UID = "kFBBindUID";
	
	/**
	 * Codes for the single deferred operation in pendingTask, run by onSessionStateChange once the
	 * session opens; value 5 is also accepted as a message code by actionHandler.
	 */
	private static final int PENDING_TASK_NONE = 0;
	private static final int PENDING_TASK_POST_FEED = 1;
	private static final int PENDING_TASK_INVITE_FRIEND = 2;
	private static final int PENDING_TASK_GET_INVITE_REQUEST = 4;
	private static final int PENDING_TASK_SEND_TICKET_REQUEST = 5;
	
	/**
	 * Page size of the friend selector, and the amount iKNInviteCount is rolled back when a page
	 * is closed or sent empty.
	 */
	private static final int FB_MAX_REQUEST_RECEIPIENTS = 30;

	/**
	 * Values for requestType, so that onSuccess can parse a bind reply and only log an icon reply.
	 */
	private static final int kFacebookHelperRequestTypeNone = 0;
	private static final int kFacebookHelperRequestTypeBindAccount = 1;
	private static final int kFacebookHelperRequestTypeLoadIcon = 2;
	
	/**
	 * Created on the first getHelper() call, which also runs initHelper so the cached id, name,
	 * icon and ranking session are available before any login.
	 */
	private static SNSFacebookHelper _helper = null;
	public static SNSFacebookHelper getHelper(){
		if(_helper == null){
			_helper = new SNSFacebookHelper();
			_helper.initHelper();
		}
		return _helper;
	}
	
	/**
	 * Restores the identity saved by saveFbUserInfo and the ranking token and secret from
	 * persisted defaults, so getters such as getFBUserID return the last account even while no
	 * session is open.
	 */
	public void initHelper(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		fbUserID = mgr.getNSDefaultValue("kFBUserID");
		fbUserName = mgr.getNSDefaultValue("kFBUserName");
		fbUserIcon = mgr.getNSDefaultValue("kFacebookFeedIcon");
		mgr.logErrorInfo("loadFacebookinfo: " + fbUserName + "," + fbUserID + "," + fbUserIcon);
		readRankingSession();
	}
	/**
	 * A token cached by the SDK (CREATED_TOKEN_LOADED) is reopened through login(); in every other
	 * state the cached identity and ranking session are wiped, so nothing from an earlier account
	 * is reported as current.
	 */
	public void loginIfNeeded(){
		if(Session.getActiveSession().getState() == SessionState.CREATED_TOKEN_LOADED){
			login();
		}else{
			clearFbUserInfo();
			clearRankingSession();
		}
	}
	
	
	public String getFBUserID(){
		return fbUserID;
	}
	private UiLifecycleHelper uiHelper;
	private Activity activity = null;
	private Bundle savedBundle = null;
	private String fbUserID;
	private String fbUserName;
	private GraphUser _user = null;
	private String fbUserIcon;
	/**
	 * The same callback object is passed to UiLifecycleHelper and openActiveSession and is added
	 * in onStart and removed in onStop, so all session changes reach onSessionStateChange.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Holds only one deferred task; a second deferral before login finishes replaces the first.
	 */
	private int pendingTask = PENDING_TASK_NONE;
	private String currentRequestId = null;
	private String inviteRequestIdParam = null;
	/**
	 * Static and replaced on each startSession call; it is bound to the looper of the thread that
	 * called startSession.
	 */
	private static Handler actionHandler = null;
	/**
	 * Set from the message of ACTION_PUBLISH_FEED and cleared by publishCustomFeedDialog after the
	 * dialog is shown, so a later feed without a message falls back to the default content.
	 */
	private Bundle customFeedMsg;
	private boolean pendingPublishReauthorization = false;
	/**
	 * Kept in a field so a ticket request deferred for login is resent for the same machine.
	 */
	private int machineId = 0;
	
	/**
	 * One-shot: run once after the next successful me request and then set to null.
	 */
	private SNSFBFuncCallback loginCallback = null;
	/**
	 * Bound to the thread that constructs the helper; the login callback is posted through it.
	 */
	private Handler loginCallbackHandler = new Handler();
	/**
	 * Rows for the gift-friend selector, holding friends not yet gifted today; paged through by
	 * iKNInviteCount.
	 */
	ArrayList<HashMap<String, Object>> arrKNFriendItems;
	/**
	 * Facebook ids gifted today, persisted as a comma-separated list by saveSelectedFriends.
	 */
	ArrayList<String> arrKNFriendInvited;
	
	
	/**
	 * Which ranking request to replay once createRankingDataAuth obtains a token; the two fields
	 * below keep the arguments of a deferred get.
	 */
	private int _rankingDataPendingRequest = kRankingDataRequestTypeNone;
	private String rankingDataToken = null;
	private String rankingDataSecret = null;
	private String rankingDataPendingGetFids[] = null;
	private SNSFBFuncCallback rankingDataGetHandler = null;
	
	private static final int kRankingDataRequestTypeNone = 0;
	private static final int kRankingDataRequestTypeCreate = 1;
	private static final int kRankingDataRequestTypeUpdate = 2;
	private static final int kRankingDataRequestTypeGet = 3;
	
	
	private int requestType = kFacebookHelperRequestTypeNone;
	
	
	/**
	 * Taken from the same getConfigManager() singleton that most methods fetch again locally; both
	 * are used for localized strings and dialogs.
	 */
	private SNSConfigManager configMgr = SNSConfigManager.getConfigManager();
	
	/**
	 * Must run from the activity before other calls: it stores the activity used by every dialog
	 * and toast, builds the action Handler, creates the UiLifecycleHelper and then reopens a
	 * cached session.
	 */
	public void startSession(Activity act, Bundle savedInstanceState){
		
		activity = act;
		savedBundle = savedInstanceState;
		actionHandler = new Handler(){
			@Override
			public void handleMessage(Message message) {
			  switch (message.what) {
		        case ACTION_PUBLISH_FEED:
		        	//如果参数有值
		        	if(message.obj != null){
		        		// Only a non-null message replaces customFeedMsg, so sending
		        		// ACTION_PUBLISH_FEED without an object reuses any message still stored.
		        		customFeedMsg = (Bundle)message.obj;
		        	}
		        	publishFeedDialog();
		          break;
		        case ACTION_SEND_INVITE:
		        	sendInviteRequestDialog();
		          break;
		        case ACTION_INVITE_OR_FEED:
		        	inviteFriendsOrPublishFeed();
		          break;
		        case PENDING_TASK_SEND_TICKET_REQUEST:
		        	// Resends the ticket request for the machineId last passed to
		        	// sendTicketRequest.
		        	sendTicketRequest(machineId);
		        	break;
			  }
			}
		};
		// The lifecycle helper also receives statusCallback, so session transitions it drives
		// reach onSessionStateChange.
		uiHelper = new UiLifecycleHelper(activity, statusCallback);
	    uiHelper.onCreate(savedInstanceState);
	    Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
	    // Runs after uiHelper.onCreate so the SDK has restored the active session before its state
	    // is checked.
	    loginIfNeeded();
	   
	}
	public void startAction(int type){
		// startSession must have run first; before that actionHandler is null.
		actionHandler.sendEmptyMessage(type);
	}
	
	public void startActionWithMessage(Message msg){
		actionHandler.sendMessage(msg);
	}
	
	public void onStart(){
		// Paired with onStop so the status callback is registered only while the activity is
		// started.
		Session.getActiveSession().addCallback(statusCallback);
	}
	
	public void onStop(){
		Session.getActiveSession().removeCallback(statusCallback);
	}
	public void onResume(){
		// Returns before uiHelper.onResume, app activation and ticket polling when no session is
		// open or startSession has not run.
		if(!isLoggedIn()){
			return;
		}
		if(uiHelper == null){
			return;
		}
		Session session = Session.getActiveSession();
		// With an open session this re-runs onSessionStateChange on each resume, which sends a new
		// me request, a profile request and any pending task.
		if (session != null && (session.isOpened() || session.isClosed()) ) {
	        	onSessionStateChange();
	    }
		uiHelper.onResume();
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String appID = mgr.getResourceString("app_id", null);
		if(SNSConfigManager.DEBUG_MODE)
			mgr.logErrorInfo("report install to facebook:" + appID);
		AppEventsLogger.activateApp(activity);
		// Only game group 2 polls the ticket server, and it does so on every resume with an open
		// session.
		if(mgr.getGameGroup() == 2){
			loadTicketFromServer();
		}
	}
	public void onSaveInstanceState(Bundle outState){
		if(uiHelper != null)
	      uiHelper.onSaveInstanceState(outState);
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(uiHelper != null)
		  uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * Ignores the session and state arguments and rereads the active session inside
	  * onSessionStateChange; an exception is only printed.
	  */
	 private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	onSessionStateChange();
            if (exception != null) {
                exception.printStackTrace();
            }
        }
    }
	
    /**
     * Acts only on an open session; since it is called from the status callback and from onResume,
     * it can run several times for one login, each time sending a fresh me request.
     */
    private void onSessionStateChange() {
        Session session = Session.getActiveSession();
        if (session.isOpened()) {
        	if(SNSConfigManager.getConfigManager().getGameGroup() == 1){
        		// Group 1 also asks the game server for its own token; getAccessToken starts that
        		// request through getAcessForeverToken when none is stored yet.
        		getAccessToken();
        	}
        	Request.newMeRequest(session, new Request.GraphUserCallback() {
        		// callback after Graph API response with user object
        		@Override
        		public void onCompleted(GraphUser user, Response response) {
        			if (user != null) {
        				// Read before saveFbUserInfo overwrites fbUserID, so it is true only when
        				// no id was cached, such as the first login after a logout.
        				boolean firstLoggedIn = fbUserID == null;
        				saveFbUserInfo(user);
        				loginFinished(true);
        				File f = new File(getFacebookIconPath(user.getId()));
        				// 1000 * 86400 * 3 is 259,200,000 ms, three days, which still fits in an
        				// int; the icon is fetched when the file is missing or older than that.
        				// downloadUserIcon(null) uses fbUserID, which saveFbUserInfo has just set.
        				if(!f.exists() || System.currentTimeMillis() - f.lastModified() > 1000 * 86400 * 3) {
        					// update icon
        					downloadUserIcon(null);
        				}
        				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        				
        				// When game config param 6 is "1", a game-data sync request is started;
        				// loginFinished uses the same flag to skip the connect prize.
        				String sychFBFlag = mgr.getGameDataListener().getGameConfigParam(6);
        				if(sychFBFlag != null && sychFBFlag.equals("1")){
        					SNSSynchGameDataFBRequest loader = new SNSSynchGameDataFBRequest();
        					loader.start();
        				}
        				
        				
        				// load all friends
        				if(mgr.getGameGroup() == 1){
        					// Group 1 loads the full friend list into the multi-request helper; on
        					// the first login it also refreshes the world map and reports login on
        					// the GL thread.
        					getAllFriends(SNSFriendMultiReqsHelper.getHelper());
        					if(firstLoggedIn){
                				mgr.getGameDataListener().runOnGLThread(new Runnable(){
                					@Override
                					public void run() {
                						SNSConfigManager.getConfigManager().getGameDataListener().updateWorldMapUI();
                						SNSConfigManager.getConfigManager().getGameDataListener().onFacebookLoginFinished();
                					}
                				});
                			}
        				}
        				
        				
        				if(loginCallback != null){
        					// Posted instead of called directly; the second null check inside
        					// covers the callback being cleared between post and run.
        					loginCallbackHandler.post(new Runnable(){
        						@Override
        						public void run() {
        							if(loginCallback != null)
        								loginCallback.onFuncCompleted(null, null);
        							loginCallback = null;
        						}
        					});
        				}
        				
        				
        				
        				SNSConfigManager.getConfigManager().logErrorInfo("FB login ok:" + user.getName() + " fbid:" + user.getId());
        			}
        		}
        	}).executeAsync();
            // Sent right after the me request, independently of it; it queues "me" in the profile
            // queue.
            getUserProfile();
            // Each branch resets pendingTask before calling the deferred method, so a method that
            // has to defer again can store a new task.
            if (pendingTask == PENDING_TASK_POST_FEED) {
            	pendingTask = PENDING_TASK_NONE;
             	publishFeedDialog();
             } else if(pendingTask == PENDING_TASK_INVITE_FRIEND){
            	 pendingTask = PENDING_TASK_NONE;
            	 sendInviteRequestDialog();
             } else if(pendingTask == PENDING_TASK_GET_INVITE_REQUEST){
             	pendingTask = PENDING_TASK_NONE;
             	checkIncomingNotification();
             } else if(pendingTask == PENDING_TASK_SEND_TICKET_REQUEST){
             	pendingTask = PENDING_TASK_NONE;
             	sendTicketRequest(machineId);
             }
        }
         
    }
    public void setLoginCallback(SNSFBFuncCallback cb){
    	loginCallback = cb;
    }
    
    /**
     * Opens the active session with UI allowed and only the user_friends read permission; the
     * result arrives through statusCallback.
     */
    public void login(){
    	List<String> permissions = Arrays.asList("user_friends");
    	Session.openActiveSession(activity, true, permissions, statusCallback);
    }
   
    
    /**
     * Writes the user to fields, persisted defaults and the game's extra info under kFBID; _user
     * is kept only in memory for getFacebookFullName.
     */
    public void saveFbUserInfo(GraphUser user){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		fbUserID = user.getId();
        fbUserName = user.getName();
        _user = user; // keep the user info so user can get fb's full name
        mgr.setNSDefaultValue("kFBUserID", fbUserID);
		mgr.setNSDefaultValue("kFBUserName", fbUserName);
		// add to game data
    	SNSGameDataListener dataListener = mgr.getGameDataListener();
    	if(dataListener != null){
    		dataListener.setExtraInfo("kFBID", fbUserID);
    	}
    }
    
    /**
     * Erases the three persisted keys read by initHelper and the matching fields; _user is left as
     * it is.
     */
    public void clearFbUserInfo(){
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	mgr.setNSDefaultValue("kFBUserID", null);
		mgr.setNSDefaultValue("kFBUserName", null);
		mgr.setNSDefaultValue("kFacebookFeedIcon", null);
		fbUserID = null;
		fbUserName = null;
		fbUserIcon = null;
    }
    /**
     * Tells the game on the GL thread after every login; on success it may grant the connect prize
     * and, outside group 3, binds the Facebook id once.
     */
    public void loginFinished(boolean success){
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	mgr.getGameDataListener().runOnGLThread(new Runnable(){
    		@Override
    		public void run() {
    			SNSConfigManager.getConfigManager().getGameDataListener().onFacebookEachLoginFinished(success);
    		}
    	});
    	if(success){
    		
    		// give prize
    		String sychFBFlag = mgr.getGameDataListener().getGameConfigParam(6);
    		// The connect prize is skipped when game config param 6 is "1".
    		if(sychFBFlag == null || !sychFBFlag.equals("1")){
    				showConnectFirstTimePrize();
    		}
    		if(mgr.getGameGroup() != 3){
	    		// bind uid if not binded		
	    		String bindUID = SNSConfigManager.getConfigManager().getNSDefaultValue(BIND_UID);
	    		// BIND_UID is written only by the bind reply in onSuccess, so once a reply arrives
	    		// later logins skip startBind.
	    		if(bindUID == null){
	    			startBind();
	    		}
    		}
    	}
    	
    }
    
    /**
     * Grants the one-time connect prize. An extra info fbConnectPrize of 1 means it was granted,
     * and only kFBConnectDate is filled if empty; otherwise today is stored as the connect date
     * and the first non-zero of three system values becomes the amount. Example:
     * kFacebookConnectPrize 0 and kFacebookLoginPrize 50 give count 50 of type 1. When all three
     * are zero nothing is granted and the flag stays unset, so the next login tries again.
     */
    void showConnectFirstTimePrize(){
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	SNSGameDataListener data = mgr.getGameDataListener();
    	
    	if(data != null){
    		int prizeStatus = data.getExtraInfoInt("fbConnectPrize");
    		if(prizeStatus == 1){
    			int conndate = mgr.getNSDefaultInt("kFBConnectDate");
        		if(conndate == 0){
        			int today = mgr.getTodayDate();
        			mgr.setNSDefaultInt("kFBConnectDate", today);
        		}
        		return;
    		}else{
    			int today = mgr.getTodayDate();
    			mgr.setNSDefaultInt("kFBConnectDate", today);
    		}
    		
    		int count = mgr.getSystemInfoInt("kFacebookConnectPrize");
    		if(count == 0){
    			count = mgr.getSystemInfoInt("kFacebookLoginPrize");
    		}
    		if(count == 0){
    			count = mgr.getSystemInfoInt("kFacebookDailyPrize");
    		}
    		if(count != 0){
    			data.setExtraInfoInt("fbConnectPrize", 1);
    			
    			int type = mgr.getSystemInfoInt("kFacebookPrizeType");
    			// A missing or zero prize type falls back to type 1.
    			if(type == 0){
    				type = 1;
    			}
    			
    			data.addGameResource(type, count);
    			String coinName = mgr.getLocalizedString("CoinName1", "coin");
    			if(type == 2){
    				coinName = mgr.getLocalizedString("CoinName2", "gem");
    			}else if(type == 101){
    				coinName = mgr.getLocalizedString("CoinName101", "ball");
    			}
    			// Pluralizes only for counts above one, so 1 keeps the singular name.
    			if(count > 1){
    				coinName = SNSStringUtil.getPluralWord(coinName, count);
    			}
    			// The format receives the count and then the resource name, for example "50
    			// coins".
    			String msg = String.format(configMgr.getLocalizedString("Thanks for connecting to Facebook, you've got %s %s as a bonus!"), count, coinName);
    			SNSDialogListener handle = new SNSDialogListener() {
    				@Override
    				public void onButtonClick(int buttonIndex) {
    					
    				}
    			};
    			configMgr.showAlertDialog(configMgr.getLocalizedString("Connect Bonus"), msg, new String[]{configMgr.getLocalizedString("OK")}, handle);
    			
    		}
    	}
    }
	
    /**
     * Needs a cached Facebook id and a non-empty session key, otherwise nothing is sent. The id is
     * prefixed with the HMAC prefix, or nothing when that is null: prefix "ab" and id "123" send
     * fbid "ab123". The GET reply comes back to this object's onSuccess.
     */
    private void startBind(){
    	// bind the facebook id to the current account on the server
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	String fbid = fbUserID;
    	if(fbid == null){
    		return;
    	}
    	
    	String sessionKey = mgr.getSessionKey();
    	if(sessionKey != null && !sessionKey.equals("")){
    		// Set before sending so the shared onSuccess parses the reply as a bind result.
    		requestType = kFacebookHelperRequestTypeBindAccount;
    		String prefix = mgr.getKHMACPrefix();
			if(prefix == null){
				prefix = "";
			}
			fbid = String.format("%s%s", prefix, fbid);
			
			String urlpath = String.format("%sfbBind.php", mgr.getGameServerURL());
    		RequestParams params = new RequestParams();
    		params.put("fbid", fbid);
    		params.put("sessionKey", sessionKey);
    		SNSHttpHelper.get(urlpath, params, this);
    		mgr.logErrorInfo(String.format("link:%s fbid:%s", urlpath, fbid));
    	}
    	
    }
    
    @Override
    public void onSuccess(String content) {
    	// A null body is ignored, which leaves BIND_UID unset so the next login binds again.
    	if(content == null) return;
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	
    	// Replies tagged as an icon load are only logged.
    	if(requestType == kFacebookHelperRequestTypeLoadIcon){
    		mgr.logErrorInfo("load icon ok");
    		return;
    	}
    	
    	
    	try {
			JSONObject obj = new JSONObject(content);
			String success = obj.optString("success");
			if(success != null && !success.equals("")){
				int val = Integer.parseInt(success);
				// Both 1 and -1 store the current user id as bound, so startBind is not run again
				// for this account.
				if(val == 1){
					//取得的UID与当前UID相符
					mgr.setNSDefaultValue(BIND_UID, mgr.getCurrentUserID());
				}else if(val == -1){
					// 当前User没有与FB绑定过，此时可以需要提醒绑定
					mgr.setNSDefaultValue(BIND_UID, mgr.getCurrentUserID());
					
				}else if(val == -2){ 
					// 当前UID与database中UID不符合
					final String newUID = obj.optString("uid");
					// -2 means the server holds a different uid for this Facebook id; it is stored
					// as bound right away, so Cancel also keeps later logins from asking again.
					mgr.setNSDefaultValue(BIND_UID, newUID);
					
					SNSDialogListener handle = new SNSDialogListener() {
	    				@Override
	    				public void onButtonClick(int buttonIndex) {
	    					if(buttonIndex == 0)
	    					{
	                               // Only OK (button 0) switches the current user id, drops the
	                               // session key and asks for a restart.
	                               mgr.setCurrentUserID(newUID);
	                               mgr.clearSessionKey();
	                               
	                               //退出程序
	    					       showExitPromptDialog();
	    					}
	    				}
					};
					SNSConfigManager.getConfigManager().showAlertDialog(configMgr.getLocalizedString("Account Detected"), 
							String.format(configMgr.getLocalizedString("You've connected to an existing account before(UID:%s), will you switch to that account now?"), newUID), 
							new String[]{configMgr.getLocalizedString("OK"), configMgr.getLocalizedString("Cancel")}, 
							handle);	
				}
				
			}else{
				mgr.logErrorInfo("invalid response of sfbBind.php: \n" + content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * Uploads the save data before showing the dialog; its single Restart button finishes the
     * activity and ends the process.
     */
    public void showExitPromptDialog(){
    	SNSDialogListener handle = new SNSDialogListener() {
			@Override
			public void onButtonClick(int buttonIndex) {
				if(buttonIndex == 0){
					if(activity != null){
						activity.finish();
					}
					// Kills the process after finishing the activity; System.exit follows in case
					// the process is still running.
					android.os.Process.killProcess(android.os.Process.myPid());
				    System.exit(0);			
				}
			}
		};
		SNSServerHelper.getHelper().uploadSaveDataToServer();
		SNSConfigManager.getConfigManager().showAlertDialog(
				configMgr.getLocalizedString("Reload Game Required"), 
				configMgr.getLocalizedString("OK, you must restart the game to continue with the original account."), 
				new String[]{configMgr.getLocalizedString("Restart")}, 
				handle);	
    }
    /**
     * Bind failures are ignored; BIND_UID stays unset, so the next successful login retries the
     * bind.
     */
    @Override
    public void onFailure(Throwable e, String errorResponse) {
    	
    }
	/**
	 * Closes the session and clears the SDK token only when it is not already closed, but wipes
	 * the cached identity and ranking session in every case.
	 */
	public void logout(){
		Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
        clearFbUserInfo();
        clearRankingSession();
	}
	
	/**
	 * A null active session counts as logged out; only an opened session counts as logged in.
	 */
	public boolean isLoggedIn(){
		Session session = Session.getActiveSession();
		if(session == null){
			return false;
		}
		return session.isOpened();
	}
	
	/**
	 * Uses customFeedMsg when set; otherwise builds the default feed from localized and config
	 * values.
	 */
	public void publishFeedDialog(){
		if(customFeedMsg != null){
			//如果参数中提供了消息体，则根据提供的消息体发送
			publishCustomFeedDialog(customFeedMsg);
		}else{
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			String appName = mgr.getLocalizedString("GameName", "Ranch Slots");
			String feedTitle = mgr.getConfigValue("kFacebookFeedCaption");
			String feedDetail = mgr.getConfigValue("kFacebookFeedDescription");
			String feedLink = mgr.getConfigValue("kFacebookFeedLink");
			// A link shorter than three characters, or none, is treated as missing and replaced by
			// the download link.
			if(feedLink == null || feedLink.length() < 3){
				feedLink = mgr.getDownloadLink();
			}
			// The feed picture is a fixed icon on the image server named by getImageServerName.
			String imageLink = String.format("http://%s/item_files/general/%s", mgr.getImageServerName(), "icon-175x175.png");
			
			Bundle params = new Bundle();
			params.putString("name", appName);
	        params.putString("caption", feedTitle);
	        params.putString("description", feedDetail);
	        params.putString("link", feedLink);
	        params.putString("picture", imageLink);
	        publishCustomFeedDialog(params);
		}
	}
	/**
	 * Without an open session it stores PENDING_TASK_POST_FEED and logs in; the params argument is
	 * not stored, so after login publishFeedDialog runs again and uses customFeedMsg if still set
	 * or the defaults.
	 */
	public void publishCustomFeedDialog(Bundle params) {
		if(!isLoggedIn()){
			pendingTask = PENDING_TASK_POST_FEED;
			login();
			return;
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.logErrorInfo("feed params:" + params.toString());
        WebDialog feedDialog = (
            new WebDialog.FeedDialogBuilder(activity,
                Session.getActiveSession(),
                params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // No error with a post_id means the story was posted; no error without post_id
                    // means the user cancelled inside the dialog. Group 3 gets no toasts and is
                    // told about success through onFacebookPublishFeedSuccess.
                    if (error == null) {
                        // When the story is posted, echo the success
                        // and the post Id.
                        final String postId = values.getString("post_id");
                        if (postId != null) {
                        	if(configMgr.getGameGroup() != 3)
                        		Toast.makeText(activity,
                                    "Posted story ok, id: "+postId,
                                    Toast.LENGTH_SHORT).show();
                        	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
                    		int today = mgr.getTodayDate();
                    		// Stores the day of the last successful feed under kFBFeedDate.
                    		mgr.setNSDefaultInt("kFBFeedDate", today);
                        	SNSStatsHelper.getHelper().logAction("fbFeed", 1);
                        	if(mgr.getGameGroup() == 3)
                        		mgr.getGameDataListener().onFacebookPublishFeedSuccess();
                        } else {
                            // User clicked the Cancel button
                            if(configMgr.getGameGroup() != 3)
                            	Toast.makeText(activity.getApplicationContext(), 
                                    "Publish cancelled", 
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof FacebookOperationCanceledException) {
                        // User clicked the "x" button
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                            "Publish cancelled", 
                            Toast.LENGTH_SHORT).show();
                    } else {
                        // Generic, ex: network error
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                            "Error posting story", 
                            Toast.LENGTH_SHORT).show();
                    }
                }

            })
            .build();
        feedDialog.show();
        // Cleared right after show, before the user finishes the dialog, so the next feed without
        // a message uses defaults.
        customFeedMsg = null;
    }
	
	/**
	 * Allows one invite dialog per day: kFBInviteDate, written by sendInviteRequestDialog on
	 * success, is compared with today; on the same day only an alert is shown.
	 */
	public void inviteFriendsOrPublishFeed(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		int date = mgr.getNSDefaultInt("kFBInviteDate");
		
		if(date != mgr.getTodayDate()){
			sendInviteRequestDialog();
		}else{
			String mesg = configMgr.getLocalizedString("You've invited friends today, please try again tomorrow");
			SNSDialogListener handle = new SNSDialogListener() {
    			@Override
    			public void onButtonClick(int buttonIndex) {
    				
    			}
			};
			SNSConfigManager.getConfigManager().showAlertDialog(
					configMgr.getLocalizedString("Friend Invit"), 
					mesg, 
					new String[]{configMgr.getLocalizedString("OK")}, 
					handle);
		}
	}
	
	// ask friends for a ticket to unlock a machine
	public void sendTicketRequest(int mid){
		// Stored before the login check so the deferred replay after login uses this machine.
		machineId = mid;
		if(!isLoggedIn()){
			pendingTask = PENDING_TASK_SEND_TICKET_REQUEST;
			login();
			return;
		}
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		// Flag kPendingTicketRequest is set to "1" before the dialog opens, whatever the dialog's
		// outcome.
		mgr.setNSDefaultValue("kPendingTicketRequest", "1");
		JSONObject sender = new JSONObject();
		JSONObject gift = new JSONObject();
		
		try {
			sender.putOpt("uid", mgr.getCurrentUserID());
			sender.putOpt("name", fbUserName);
			sender.putOpt("fbid", fbUserID);
			
			// The ask travels as the request's data; recipients read action, level and sender back
			// in handleRequestAction, which keys duplicates on sender uid and level.
			gift.putOpt("action", "ticketAsk");
			gift.putOpt("level", ""+machineId);
			gift.putOpt("uid", mgr.getCurrentUserID());
			gift.putOpt("sender", sender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Bundle params = new Bundle();
		// The message key depends on the machine, for example ticket_request_hint_7 for machine 7,
		// with a fixed English default.
		String inviteMessage = mgr.getLocalizedString(String.format("ticket_request_hint_%s", machineId), "Please help me to unlock the mermaid machine.");
		if(inviteMessage != null)
			params.putString("message", inviteMessage);
		params.putString("data", gift.toString());
		mgr.logErrorInfo("uidlist:" + params.toString());
        WebDialog requestsDialog = (
            new WebDialog.RequestsDialogBuilder(activity,
                Session.getActiveSession(),
                params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    if (error == null) {
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                            "send success.", 
                            Toast.LENGTH_SHORT).show();
                    } 
                    else if (error instanceof FacebookOperationCanceledException) {
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                            mgr.getLocalizedString("User canceled request.","User canceled request."), 
                            Toast.LENGTH_SHORT).show();
                    } else {
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                            mgr.getLocalizedString("Error sending request.","Error sending request."), 
                            Toast.LENGTH_SHORT).show();
                    }   
                }
            })
            .build();
        requestsDialog.show();
		
	}
	
	/**
	 * Opens a request dialog limited to friends who do not use the app; without an open session it
	 * stores PENDING_TASK_INVITE_FRIEND and logs in instead.
	 */
	public void sendInviteRequestDialog() {
		if(!isLoggedIn()){
			pendingTask = PENDING_TASK_INVITE_FRIEND;
			login();
			return;
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		Bundle params = new Bundle();
		
		String inviteMessage = mgr.getLocalizedString("kFacebookInviteMessage", "Hi, come to play together!");
		params.putString("message", inviteMessage);
		params.putString("filters", "app_non_users");
		mgr.logErrorInfo("invite params:" + params.toString());
        WebDialog requestsDialog = (
            new WebDialog.RequestsDialogBuilder(activity,
                Session.getActiveSession(),
                params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    if (error == null) {
                    	final String requestId = values.getString("request");
                    	int cnt = 0;
                    	
                    	// count the invited recipients
                    	for(String key:values.keySet()){
                    		if(key.startsWith("to[") && key.endsWith("]")){
                    			cnt++;
                    		}
                    	}
                    	// Added to iKNInviteCount, the offset the gift-friend selector pages from,
                    	// so invites here shift where that selector starts.
                    	iKNInviteCount += cnt;
                    	if (requestId != null) {
                    		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
                    		// Group 3 gets a prize scaled by the number of recipients; other
                    		// groups get the flat daily prize.
                    		if(mgr.getGameGroup() == 3)
                    			showInviteFriendsPrize(cnt);
                    		else showInviteFriendsPrize();
                    		
                    		if(configMgr.getGameGroup() != 3)
                    			Toast.makeText(activity.getApplicationContext(), 
                                    "Request sent",  
                                    Toast.LENGTH_SHORT).show();
                    		// The invite date is stored only when a request id came back, so a
                    		// cancelled dialog leaves today's invite available.
                    		mgr.setNSDefaultInt("kFBInviteDate", mgr.getTodayDate());
                    	} else {
                    		if(configMgr.getGameGroup() != 3)
                    			Toast.makeText(activity.getApplicationContext(), 
                                    "Request cancelled", 
                                    Toast.LENGTH_SHORT).show();
                    	}
                    } else if (error instanceof FacebookOperationCanceledException) {
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                            "Request cancelled", 
                            Toast.LENGTH_SHORT).show();
                    } else {
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                            "Network Error", 
                            Toast.LENGTH_SHORT).show();
                    }   
                }
            })
            .build();
        requestsDialog.show();
    }
	
	
	
	/**
	 * Returns true for an empty subset; it stops at the first element missing from superset.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	        	return false;
	        }
	    }
	    return true;
	}

	/**
	 * Shows the gift-friend selector. The cached list is reused while iKNInviteCount has not
	 * passed its size; otherwise me/friends is fetched and filtered. With onlyInstalled true only
	 * friends with installed set are kept.
	 */
	public void showSelectFriends(boolean onlyInstalled){
		if(!isLoggedIn()){
			login();
			return;
		}
		
		// Example: 40 cached rows and iKNInviteCount 30 reuse the cache; iKNInviteCount 45 forces
		// a reload.
		if(arrKNFriendItems != null && iKNInviteCount <= arrKNFriendItems.size()){
			// no need to load friends again
			showSelectFriendsSelector();
			return;
		}
		
		String reqpath = "me/friends";
		Bundle parameters = null;
		if(onlyInstalled){
			parameters = new Bundle();
			parameters.putString("fields", "name,installed");
		}
		Request.Callback wrapper = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
            	GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
            	if(multiResult != null){
            		GraphObjectList<GraphObject> data = multiResult.getData();
            		if(data != null){
            			List<GraphUser> users = data.castToListOf(GraphUser.class);
            			// The list is handed to an inline GraphUserListCallback that is invoked at
            			// once, so the error check and list building share one method.
            			new Request.GraphUserListCallback() {
                    		@Override
                    		public void onCompleted(List<GraphUser> users, Response response) {
                    			if (response.getError() != null) {
                    				// display error
                    				SNSDialogListener handle = new SNSDialogListener() {
                            			@Override
                            			public void onButtonClick(int buttonIndex) {
                            				
                            			}
                            		};
                            		SNSConfigManager.getConfigManager().showAlertDialog(
                            				configMgr.getLocalizedString("Request Failed"), 
                            				String.format(configMgr.getLocalizedString("Failed to load friend list from facebook.%s"), response.getError().toString()), 
                            				new String[]{configMgr.getLocalizedString("OK")}, 
                            				handle);
                    			} else {
                    				arrKNFriendItems = new ArrayList<HashMap<String, Object>>();
                    				// Loads today's gifted ids first so isFriendSelected leaves
                    				// out friends already gifted today.
                    				loadSelectedFriends();
                            		for (GraphUser user : users) {
                            			if(onlyInstalled){
                            				boolean ins = user.getInnerJSONObject().optBoolean("installed");
                            				if(!ins)
                            					continue;
                            			}
                            			String uid = user.getId();
                            			if(!isFriendSelected(uid)){
	                                		HashMap<String, Object> map = new HashMap<String, Object>();
	                                		// Each row holds the square picture URL, the name and
	                                		// the id under the ItemImage, ItemTitle and ItemText
	                                		// keys read by the friend-list UI.
	                                		map.put("ItemImage", String.format("http://graph.facebook.com/%s/picture?type=square", uid));
	                                		map.put("ItemTitle", user.getName());
	                                		map.put("ItemText", String.format("%s", uid));
	                                		arrKNFriendItems.add(map);
                            			}
                            			
                            		}
                            		showSelectFriendsSelector();
                    			}
                    		}
                    		
                    	}.onCompleted(users, response);
                    	
            		}
            	}
            }
        };
        
        new Request(Session.getActiveSession(), reqpath, parameters, null, wrapper).executeAsync();
        
	}
	/**
	 * The profile queue: userProfileRequestArray holds ids still to fetch and isRequesting allows
	 * one Graph request at a time.
	 */
	boolean isRequesting = false;
	JSONArray userProfileRequestArray = new JSONArray();
	public void getUserProfile(){
		getUserProfile("me");
	}
	/**
	 * Adds fbid to the queue and, when no request is running, fetches its name, gender, locale,
	 * email and birthday. Ids of one character or less, and calls while logged out, are ignored.
	 */
	public void getUserProfile(String fbid){
		if(!isLoggedIn() || fbid == null || fbid.length() <= 1){
			return;
		}
		
		try{
			boolean haveFbid = false;
			// Linear scan so an id already queued is not added twice.
			for(int i = 0; i < userProfileRequestArray.length(); i++){
				if(userProfileRequestArray.optString(i).equals(fbid)){
					haveFbid = true;
					break;
				}
			}
			if(!haveFbid){
				userProfileRequestArray.put(fbid);
			}
			
			
			// While a request is running the id is only queued; the running request's callback
			// starts the next one.
			if(isRequesting)
				return;
			
			String reqpath = fbid;
			Bundle parameters = new Bundle();
			parameters.putString("fields", "name,gender,locale,email,birthday");
			Request.Callback wrapper = new Request.Callback() {
	            @Override
	            public void onCompleted(Response response) {
	            	// Cleared first in the callback so the follow-up call below can start a new
	            	// request.
	            	isRequesting = false;
	            	
	            	if(response != null){
	            		GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
	            		if(multiResult != null){
	            			String name = (String)multiResult.getProperty("name");
	            			String gender = (String)multiResult.getProperty("gender");
	            			String locale = (String)multiResult.getProperty("locale");
	            			if(name != null && name.length() != 0){
	            				// "me" fills the player's own profile; other ids are reported as
	            				// friend info.
	            				if(fbid.equals("me"))
	            					SNSConfigManager.getConfigManager().getSNSFacebookListener().setUserProfile(name, gender, locale);
	            				else{
	            					SNSConfigManager.getConfigManager().getSNSFacebookListener().setFbPlayerInfo(fbid, name);
	            				}
	            				String birthday = (String)multiResult.getProperty("birthday");

	                            // Reports the profile again keyed by id, using the cached fbUserID
	                            // in place of "me".
	                            SNSConfigManager.getConfigManager().getSNSFacebookListener().setUserProfile(fbid.equals("me") ? fbUserID : fbid, name, gender, locale);
	                            SNSConfigManager mgr = SNSConfigManager.getConfigManager();
	                            // When game config param 4 is "1", gender is reduced to f, m or u
	                            // (for missing or other values) and sent with the birthday to
	                            // trackLoginFb through callPluginMethod.
	                            if(mgr.getGameDataListener().getGameConfigParam(4).equals("1")){
	                                String g = "u";
	                                if(gender != null){
	                                    if(gender.equals("female")){
	                                        g = "f";
	                                    }else if(gender.equals("male")){
	                                        g = "m";
	                                    }
	                                }
	                                SNSConfigManager.callPluginMethod("SNSiOmniataHelper", "getHelper", "trackLoginFb", g, birthday);
	                            }
	                            
	                            // drop the finished id and request the next pending profile
	                            JSONArray ary = new JSONArray();
	                            // Rebuilds the queue without the finished id, then fetches the
	                            // first remaining id on the UI thread; this happens only after a
	                            // non-empty name came back.
	                            for(int i = 0; i < userProfileRequestArray.length(); i++){
	                				String fid = userProfileRequestArray.optString(i);
	                				if(!fid.equals(fbid))
	                					ary.put(fid);
	                			}
	            				userProfileRequestArray = ary;
	            				if(userProfileRequestArray.length() > 0 && activity != null)
	            				activity.runOnUiThread(new Runnable(){
	            					@Override
	            					public void run() {
	            						getUserProfile(userProfileRequestArray.optString(0));
	            					}
	            				});
	            			}
	            		}
	                    	
	            	}
	            }
	        };
	        
	        new Request(Session.getActiveSession(), reqpath, parameters, null, wrapper).executeAsync();
	        isRequesting = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Keeps only today's list: when kKNFBInviteDate is another day the invited list stays empty. A
	 * stored "11,22" becomes the ids 11 and 22.
	 */
	public void loadSelectedFriends(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		arrKNFriendInvited = new ArrayList<String>();
		int inviteDate = mgr.getNSDefaultInt("kKNFBInviteDate");
		int today = mgr.getTodayDate();
		if(today == inviteDate){
			String[] arr = mgr.getNSDefaultValue("kKNFBInvitedFriends").split(",");
			if(arr != null){
				for(int i = 0; i < arr.length; i++){
					arrKNFriendInvited.add(arr[i]);
				}
			}
		}
	}
	/**
	 * Joins the ids with commas, ["11","22"] giving "11,22", and stamps today, so
	 * loadSelectedFriends accepts the list until the day changes.
	 */
	public void saveSelectedFriends(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int today = mgr.getTodayDate();
		StringBuffer items = new StringBuffer();
		for(int i = 0; i < arrKNFriendInvited.size(); i++){
			items.append(arrKNFriendInvited.get(i));
			if(i < arrKNFriendInvited.size() - 1){
				items.append(",");
			}
		}
		mgr.setNSDefaultValue("kKNFBInvitedFriends", items.toString());
		mgr.setNSDefaultInt("kKNFBInviteDate", today);
	}
	/**
	 * Linear scan; returns false while nothing has been loaded or nothing was gifted.
	 */
	public boolean isFriendSelected(String uid){
		if(arrKNFriendInvited == null || arrKNFriendInvited.size() == 0){
			return false;
		}
		for(String u : arrKNFriendInvited){
			if(u.equals(uid)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Start index of the next selector page in arrKNFriendItems; also raised by
	 * sendInviteRequestDialog and lowered by a page's rollback.
	 */
	int iKNInviteCount = 0;	// indicate how many friends has been invited
	/**
	 * Shows the next page of at most 30 friends and advances iKNInviteCount past it. With 75 rows
	 * and index 0, the pages are 0-29, 30-59 and 60-74; the call after that finds nothing left,
	 * stores kAllFBFriendInvitedDate and shows the no-more-friends alert.
	 */
	public void showSelectFriendsSelector(){
		
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		if(iKNInviteCount < arrKNFriendItems.size()){
			ArrayList<HashMap<String, Object>> itemslist = new ArrayList<HashMap<String, Object>>();
			int i = iKNInviteCount;
			for(; i < arrKNFriendItems.size(); i++){
				// Stops once 30 rows are collected; i then points at the first row of the next
				// page.
				if(i - iKNInviteCount == FB_MAX_REQUEST_RECEIPIENTS )
					break;
				itemslist.add(arrKNFriendItems.get(i));
			}
			iKNInviteCount = i;
			
			// The page is shown by the game-side listener; its send button calls sendFaceBookGift
			// with the chosen ids.
			mgr.getSNSFacebookListener().showFaceBookInviteFriendsList(null, itemslist, new SNSFBFriendListListener() {
	            
	            @Override
	            public void onSendButtonClicked(String[] selectedItems, Object userData)
	            {
	            	sendFaceBookGift(selectedItems);
	            }
	        }, null);
			
			return;
		}
		
		int today = mgr.getTodayDate();
		// sendGiftToFriendsDaily checks this date and skips the daily prompt for the rest of the
		// day.
		mgr.setNSDefaultInt("kAllFBFriendInvitedDate", today);
		
		SNSDialogListener handle = new SNSDialogListener() {
			@Override
			public void onButtonClick(int buttonIndex) {
			}
		};
		SNSConfigManager.getConfigManager().showAlertDialog(
				configMgr.getLocalizedString("No More Friends"), 
				configMgr.getLocalizedString("You've sent gifts to all of you friends today. You can send again tomorrow."), 
				new String[]{configMgr.getLocalizedString("OK")}, 
				handle);
	}
	
	/**
	 * An empty selection rolls iKNInviteCount back one page, not below zero, so the same page can
	 * be shown again. Chosen ids are recorded and saved as gifted before the dialog opens, so
	 * cancelling the dialog still counts them for today.
	 */
	public void sendFaceBookGift(String[] items){
		if (items == null || items.length == 0 ){
			iKNInviteCount -= FB_MAX_REQUEST_RECEIPIENTS;
			if(iKNInviteCount < 0){
				iKNInviteCount = 0;
			}
			return;
		}
		
		StringBuffer uidList = new StringBuffer();
		int count = 0;
		for(int i = 0; i < items.length; i++){
			String uid = items[i];
			arrKNFriendInvited.add(uid);
			if(count > 0){
				uidList.append(",");
			}
			uidList.append(uid);
			count++;
		}
		if(count == 0){
			iKNInviteCount -= FB_MAX_REQUEST_RECEIPIENTS;
			if(iKNInviteCount < 0){
				iKNInviteCount = 0;
			}
			return;
		}
		
		saveSelectedFriends();
		
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String inviteMessage = mgr.getConfigValue("kFacebookRequestMessage");
		String gift = mgr.getConfigValue("kFacebookRequestPrize");
		
		// A comma list of prizes picks one at random and a matching message key: "a,b,c" may give
		// idx 1, gift "b" and message key kFacebookRequestMessage1. A single value is used as it
		// is with the plain message.
		String[] arr = (gift == null) ? new String[0] : gift.split(",");
		if(arr.length > 1){
			// choose one
			int idx = (int)(arr.length * Math.random());
			gift = arr[idx];
			inviteMessage = mgr.getConfigValue(String.format("kFacebookRequestMessage%s", idx));
		}
		Bundle params = new Bundle();
		// The comma-joined ids preset the recipients of the dialog.
		params.putString("to", uidList.toString());
		if(inviteMessage != null && inviteMessage.length() > 0)
			params.putString("message", inviteMessage);
		if(gift != null && gift.length() > 0)
			params.putString("data", gift);
		mgr.logErrorInfo("uidlist:" + params.toString());
        WebDialog requestsDialog = (
            new WebDialog.RequestsDialogBuilder(activity,
                Session.getActiveSession(),
                params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    if (error == null) {
                    	// A completed dialog is rewarded for the number of ids chosen in the
                    	// selector.
                    	showInviteFriendsPrize(items.length);  
                    } 
                    else if (error instanceof FacebookOperationCanceledException) {
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                        		mgr.getLocalizedString("User canceled request.","User canceled request."), 
                            Toast.LENGTH_SHORT).show();
                    } else {
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                        		mgr.getLocalizedString("Error sending request.","Error sending request."), 
                            Toast.LENGTH_SHORT).show();
                    }   
                }
            })
            .build();
        requestsDialog.show();
	}
	
	
	/**
	 * Rewards an invite by recipient count. The base is kFacebookDailyPrize, or half of
	 * kFacebookConnectPrize when that is zero; the count is capped at five. Example: daily 0 and
	 * connect 100 give 50, and 8 friends count as 5, so 250 is granted. A value that fails to
	 * parse leaves the base at 0 and nothing is granted.
	 */
	public void showInviteFriendsPrize(int friendCount){
		if(friendCount > 0){
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			// Runs before the amount is checked, so the bonus date is stored even when no prize
			// follows.
			setBonusDate();
		
			int count = 0;
			try {
				count = Integer.parseInt(mgr.getConfigValue("kFacebookDailyPrize", true));
				if(count == 0){
				count = Integer.parseInt(mgr.getConfigValue("kFacebookConnectPrize", true));
				count /= 2;
				}
			} catch (NumberFormatException e) {
				Log.d("facebook", "Integer.parseInt(null)");
			}
			
			
			if(count == 0)
				return;
			
			if(friendCount > 5){
				friendCount = 5;
			}
			
			count = friendCount * count;
			
			int type = 0;
			try {
				// Type comes from kFacebookDailyPrizeType, then kFacebookPrizeType, and falls back
				// to 1.
				type = Integer.parseInt(mgr.getConfigValue("kFacebookDailyPrizeType", true));
				if(type == 0)
					type = Integer.parseInt(mgr.getConfigValue("kFacebookPrizeType", true));
			} catch (NumberFormatException e) {
				Log.d("facebook", "Integer.parseInt(null)");
			}
			
			if(type == 0){
				type = 1;
			}
			
    		mgr.getGameDataListener().addGameResource(type, count);	
    		
    		String coinName = mgr.getLocalizedString("CoinName1", "coins");
			if(type == 2)
				coinName = mgr.getLocalizedString("CoinName2", "gem");
			else if(type == 101)
				coinName = mgr.getLocalizedString("CoinName101", "ball");
			else if(type != 1){
				// Types other than 1, 2 and 101 use the key CoinName followed by the type, with
				// "prize" as default.
				coinName = mgr.getLocalizedString(String.format("CoinName%s", type), "prize");
			}
			if(count > 1){
				coinName = SNSStringUtil.getPluralWord(coinName, count);
			}
			
    		String friend = configMgr.getLocalizedString("friend");
    		if(friendCount > 1){
    			friend = configMgr.getLocalizedString("friends");
    		}
			
			String mesg = String.format(configMgr.getLocalizedString("Thanks for inviting %d %s, you've got %d %s as a bonus!"), friendCount, friend, count, coinName);
    		
    		SNSDialogListener handle = new SNSDialogListener() {
    			@Override
    			public void onButtonClick(int buttonIndex) {
    				
    			}
    		};
    		SNSConfigManager.getConfigManager().showAlertDialog(
    				configMgr.getLocalizedString("Invite Bonus"), 
    				mesg, new String[]{mgr.getLocalizedString("OK")}, 
    				handle);
    		SNSStatsHelper.getHelper().logAction("fbInvite", friendCount);
				
		}
	}
	
	
	/**
	 * Flat invite prize read with getSystemInfoInt rather than parsed config strings; no recipient
	 * count and no stats logging.
	 */
	public void showInviteFriendsPrize(){
		
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	setBonusDate();
    	
		int count = mgr.getSystemInfoInt("kFacebookDailyPrize");
	
		if(count == 0)
			return;
		
		int type = mgr.getSystemInfoInt("kFacebookPrizeType");
		if(type == 0)
				type = 1;
		mgr.getGameDataListener().addGameResource(type, count);	
		
		String coinName = mgr.getLocalizedString("CoinName1", "coins");
		if(type == 2)
			coinName = mgr.getLocalizedString("CoinName2", "gem");
		else if(type == 101)
			coinName = mgr.getLocalizedString("CoinName101", "ball");
		else if(type != 1){
			coinName = mgr.getLocalizedString(String.format("CoinName%s", type), "prize");
		}
		if(count > 1){
			coinName = SNSStringUtil.getPluralWord(coinName, count);
		}
		
		String mesg = String.format(configMgr.getLocalizedString("Thanks for inviting friend, you've got %s %s as a bonus!"), count, coinName);
		
		SNSDialogListener handle = new SNSDialogListener() {
			@Override
			public void onButtonClick(int buttonIndex) {
				
			}
		};
		SNSConfigManager.getConfigManager().showAlertDialog(
				configMgr.getLocalizedString("Invite Bonus"), 
				mesg, 
				new String[]{configMgr.getLocalizedString("OK")}, 
				handle);
	}
	
	/**
	 * Writes today both to persisted defaults and to the game's extra info under kFBBonusDate.
	 */
	public void setBonusDate(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int today = mgr.getTodayDate();
		mgr.setNSDefaultInt("kFBBonusDate", today);
		mgr.getGameDataListener().setExtraInfo("kFBBonusDate", today);
	}
	
	/**
	 * Closing the selector without sending rolls iKNInviteCount back one page, clamped at zero, as
	 * an empty selection does.
	 */
	public void closeFaceBookInviteFriendsList()
	{
		iKNInviteCount -= FB_MAX_REQUEST_RECEIPIENTS;
		if(iKNInviteCount < 0){
			iKNInviteCount = 0;
		}
	}
	
	/**
	 * Prompts the gift selector once a day. Outside debug mode it returns when the hint is
	 * disabled, every friend was gifted today, the first connect was today, or the prompt already
	 * ran today.
	 */
	public void sendGiftToFriendsDaily(){
		if(isLoggedIn()){
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			int today = mgr.getTodayDate();
			if(!SNSConfigManager.DEBUG_MODE){
				int disable = mgr.getConfigInt("kDisableFBDailyGiftHint");
				if(disable == 1){
					return;
				}
				int inviteDate = mgr.getNSDefaultInt("kAllFBFriendInvitedDate");
				if(today == inviteDate){
					return;
				}
				if(mgr.getNSDefaultInt("kFBConnectDate") == today)
					return;
				inviteDate = mgr.getNSDefaultInt("kFBFriendSendGiftDate");
				if(today == inviteDate){
					return;
				}
			}
			
			// Stored before the selector opens, so closing it still counts as today's prompt.
			mgr.setNSDefaultInt("kFBFriendSendGiftDate", today);
			
			showSelectFriends(true);
			
		}
	}
	
	/**
	 * A comma-separated list of request ids that checkIncomingNotification uses in place of the
	 * launch intent.
	 */
	public void setInviteRequestIdParam(String param){
		inviteRequestIdParam = param;
	}
	
	/**
	 * Fetches each incoming request id, taken from inviteRequestIdParam when set, otherwise from
	 * the request_ids query parameter of the launch intent; "111,222" leads to two notificationGet
	 * calls. Nothing happens before startSession has stored an activity.
	 */
	public void checkIncomingNotification(){

		//if hasIncomingNotification, get notification and save it
		String requestIdParam = inviteRequestIdParam;
		if (activity != null) {
			String[] array = null;
			if (requestIdParam != null) {
				array = requestIdParam.split(",");
				        String requestIdStr = array[0];
				        for (int i = 0; i < array.length; i++) {
				        	notificationGet(array[i]);
				        }
			} else {
				    Intent intent = activity.getIntent();
				    Uri intentUri = intent.getData();
				    
				if(intentUri != null) {
					String requestIdParam2 = intentUri.getQueryParameter("request_ids");
			        if (requestIdParam2 != null) {
			        	array = requestIdParam2.split(",");
				        String requestIdStr = array[0];
				        for (int i = 0; i < array.length; i++) {
				        	notificationGet(array[i]);
				        }
			        }
				}
			}
		}
	}
	
	/**
	 * While logged out it stores the id, sets PENDING_TASK_GET_INVITE_REQUEST and logs in; the
	 * replay after login goes through checkIncomingNotification, which reads the ids again from
	 * their source.
	 */
	public void notificationGet(String requestid){
		if(!isLoggedIn()){
			currentRequestId = requestid;
			pendingTask = PENDING_TASK_GET_INVITE_REQUEST;
			login();
		}else{
			// Cleared only once logged in, so a list set before login is still there for the
			// replay.
			inviteRequestIdParam = null;
			Request.newGraphPathRequest(Session.getActiveSession(), requestid, new Request.Callback() {
		        @Override
		        public void onCompleted(Response response) {
		            // Process the returned response
		        	FacebookRequestError error = response.getError();
		        	if(error == null){
			            GraphObject graphObject = response.getGraphObject();
			            // Parsing may queue ticket asks; outside group 3 the combined ask alert is
			            // shown after each fetched request.
			            parseInviteRequest(graphObject);
			            SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			            if(mgr.getGameGroup() != 3)
			            	showTicketRequestReplyAlert();
		        	}else{
		        		SNSConfigManager.getConfigManager().logErrorInfo("FacebookError notificationGet" + error.toString());
		        	}
		        }
		    }).executeAsync();
		}
	}
	
	
	/**
	 * Queue of {request, from} entries for ticket asks and the set of "uid-level" keys that keeps
	 * an ask from being queued twice; both are set to null after the user accepts and recreated by
	 * handleRequestAction.
	 */
	JSONArray arrPendingTicketRequests = new JSONArray();
	JSONObject dictPendingTicketID = new JSONObject();
	/**
	 * Lists the askers' names joined by ", " and asks whether to help; OK replies to every queued
	 * ask and empties the queue, Cancel keeps it so the next alert shows them again.
	 */
	public void showTicketRequestReplyAlert(){
		if(arrPendingTicketRequests == null || arrPendingTicketRequests.length() == 0){
			return;
		}
		StringBuffer friendNames = new StringBuffer();
		int count = 0;
		for(int i = 0; i < arrPendingTicketRequests.length(); i++){
			JSONObject friend = arrPendingTicketRequests.optJSONObject(i).optJSONObject("from");
			if(count > 0)
				friendNames.append(", ");
			friendNames.append(friend.optString("name"));
			count++;
		}
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String title = mgr.getLocalizedString("Ticket Request", "Ticket Request");
		String fmt = mgr.getLocalizedString("Your friends(%s) ask for your help. Will you help them?", "Your friends(%s) ask for your help. Will you help them?");
		String message = String.format(fmt, friendNames);
		SNSDialogListener handle = new SNSDialogListener() {
			@Override
			public void onButtonClick(int buttonIndex) {
				if(buttonIndex == 0){
					if(arrPendingTicketRequests != null){
						for(int i = 0; i < arrPendingTicketRequests.length(); i++){
							JSONObject info = arrPendingTicketRequests.optJSONObject(i);
							JSONObject friend = info.optJSONObject("from");
							JSONObject reqAction = info.optJSONObject("request");
							sendTicketReply(reqAction, friend);
						}
					}
					arrPendingTicketRequests = null;
					dictPendingTicketID = null;
				}
			}
		};
		SNSConfigManager.getConfigManager().showAlertDialog(
				title, 
				message, 
				new String[]{configMgr.getLocalizedString("OK"), configMgr.getLocalizedString("Cancel")}, 
				handle);
		
		
	}
	/**
	 * Answers one ask: the dialog goes to the asker's fbid and reqAction is changed in place, its
	 * action becoming ticketReply with this player added as replier. The server copy is posted
	 * before the dialog opens, so it is sent whatever the dialog's outcome. While logged out it
	 * only starts login, without a replay.
	 */
	public void sendTicketReply(JSONObject reqAction, JSONObject friend){
		if(!isLoggedIn()){
			login();
			return;
		}
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		
		Bundle params = new Bundle();
		JSONObject fromUser = new JSONObject();
		
		try {
			params.putString("to", friend.getString("fbid"));
			reqAction.putOpt("action", "ticketReply");
			fromUser.putOpt("uid", mgr.getCurrentUserID());
			fromUser.putOpt("fbid", fbUserID);
			fromUser.putOpt("name", fbUserName);
			reqAction.putOpt("replier", fromUser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// send reply to server
		sendTicketReplyToServer(reqAction);
		
		String giftText = reqAction.toString();
		// The message key uses the level from the ask, for example ticket_reply_hint_7.
		String inviteMessage = mgr.getLocalizedString(String.format("ticket_reply_hint_%s", reqAction.optString("level")), "Here's ticket for unlocking the mermaid machine.");
		
		
		if(inviteMessage != null)
			params.putString("message", inviteMessage);
		params.putString("data", giftText);
		
        WebDialog requestsDialog = (
            new WebDialog.RequestsDialogBuilder(activity,
                Session.getActiveSession(),
                params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    if (error == null) {
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                            "Request sent sccess.", 
                            Toast.LENGTH_SHORT).show();
                    } 
                    else if (error instanceof FacebookOperationCanceledException) {
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                        		mgr.getLocalizedString("User canceled request.","User canceled request."), 
                            Toast.LENGTH_SHORT).show();
                    } else {
                    	if(configMgr.getGameGroup() != 3)
                        Toast.makeText(activity.getApplicationContext(), 
                        		mgr.getLocalizedString("Error sending request.","Error sending request."), 
                            Toast.LENGTH_SHORT).show();
                    }   
                }
            })
            .build();
        requestsDialog.show();
	}
	
	/**
	 * Posts a ticket reply to ticketAdd.php. The signature is the MD5 of
	 * "MD5(gift)-TICKET_ADD_SALT-time", so the server can check both the gift text and the time;
	 * uid and country come from the gift, and optString yields an empty string for a missing key.
	 */
	public void sendTicketReplyToServer(JSONObject gift){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	String giftText = gift.toString();
    	String uid = gift.optString("uid");
    	String country = gift.optString("country");
    	String appID = mgr.getSystemInfoValue("kFlurryCallbackAppID");
    	
    	String time = "" + mgr.getCurrentTime();
    	
    	String text = String.format("%s-TICKET_ADD_SALT-%s", MD5Util.getMD5String(giftText), time);
    	String sig = MD5Util.getMD5String(text);
    	
    	String urlpath = mgr.getTopgameServiceRoot() + "ticketAdd.php";
    	RequestParams params = new RequestParams();
		params.put("gift", giftText);
		params.put("time", time);
		params.put("sig", sig);
		params.put("uid", uid);
		params.put("country", country);
		params.put("appID", appID);
		
		
		SNSHttpHelper.post(urlpath, params, new AsyncHttpResponseHandler(){
			public void onReceiveHeaders(Header[] headers) {
				
				
	    	}
			@Override
			public void onSuccess(String content) {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				mgr.logErrorInfo("sendTicketReplyToServer success, response:" + content);
			}
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				mgr.logErrorInfo("sendTicketReplyToServer failed, response:" + errorResponse);
			}
		});
	}
	
	/**
	 * Polls ticketGet.php with a signature over "uid-TICKET_GET_SALT-time"; a non-empty tickets
	 * array is handed to handleRequestsFromServer, and kForceCheckTicket, read before the request,
	 * is reset after any successful reply.
	 */
	public void loadTicketFromServer(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		long now = mgr.getCurrentTime();
		int force = mgr.getNSDefaultInt("kForceCheckTicket");
		
		String time = "" + now;
		String uid = mgr.getCurrentUserID();
    	String appID = mgr.getSystemInfoValue("kFlurryCallbackAppID");
		String text = String.format("%s-TICKET_GET_SALT-%s", uid, time);
    	String sig = MD5Util.getMD5String(text);
    	
    	String urlpath = mgr.getTopgameServiceRoot() + "ticketGet.php";
    	
    	RequestParams params = new RequestParams();
		params.put("time", time);
		params.put("sig", sig);
		params.put("uid", uid);
		params.put("country", mgr.getUserCountryCode());
		params.put("appID", appID);
		
		SNSHttpHelper.post(urlpath, params, new AsyncHttpResponseHandler(){
			public void onReceiveHeaders(Header[] headers) {
	    	}
			@Override
			public void onSuccess(String content) {
		    	JSONArray arr = null;
				try {
					arr = new JSONObject(content).optJSONArray("tickets");
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	if(arr != null && arr.length() > 0){
		    		handleRequestsFromServer(arr);
		    	}
		    	if(force == 1){
		    		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		    		mgr.setNSDefaultInt("kForceCheckTicket", 0);
		    	}
				SNSConfigManager.getConfigManager().logErrorInfo("loadTicketFromServer success, response:" + content);
		    }
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				SNSConfigManager.getConfigManager().logErrorInfo("loadTicketFromServer failed, response:" + errorResponse);
			}
		});
	}
	
	
	
	/**
	 * Server records carry no Graph sender, so each goes to handleRequestAction with a null friend
	 * and the record's own sender or replier is used.
	 */
	public void handleRequestsFromServer(JSONArray arr){
		for(int i = 0; i < arr.length(); i++){
			JSONObject rec = arr.optJSONObject(i);
			
	        //把数据传递到Game Data中处理
	        String action = rec.optString("action");
	        if(action != null){
	            handleRequestAction(rec, null);
	        }
		}
		
        
	}
	/**
	 * Reads the data of an app request in one of three forms: JSON with action goes to
	 * handleRequestAction outside group 3; JSON with type and count gives a gift; other text is
	 * read as "type:count", "2:5" giving type 2 and count 5. Group 3 data equal to "gift" uses the
	 * system gift prize. The request is deleted at the end in every case.
	 */
	public void parseInviteRequest(GraphObject graphObject){
		if(graphObject == null){
			return;
		}
		
		String friendName = "";
		Object dataObj = graphObject.getProperty("data");
		try {
			friendName = ((JSONObject)graphObject.getProperty("from")).getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// Defaults mean a request without usable data grants nothing, since count stays 0.
		int type = 1;
		int count = 0;
		
		if(dataObj != null){
			String dataStr = (String)dataObj;
			JSONObject dataJsonObj = null;
			try {
				dataJsonObj = new JSONObject(dataStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(dataJsonObj != null){
				if(dataJsonObj.has("action")){
					JSONObject fromObj = (JSONObject)graphObject.getProperty("from");
					if(mgr.getGameGroup() != 3)
						handleRequestAction(dataJsonObj, fromObj);
				}else{
					type = Integer.parseInt(dataJsonObj.optString("type"));
					count = Integer.parseInt(dataJsonObj.optString("count"));
				}
			}else{
				String[] arr = dataStr.split(":");
				if( arr.length >= 2){
					type = Integer.parseInt(arr[0]);
					count = Integer.parseInt(arr[1]);
				}
			}
		}
		
		if(mgr.getGameGroup() == 3){
			String dataStr = (String)dataObj;
			if(dataStr != null && dataStr.equals("gift")){
				// give the configured gift prize
				if(count == 0){
					type = mgr.getSystemInfoInt("kFacebookDailyPrizeType");
					count = mgr.getSystemInfoInt("kFacebookSendedGiftPrize");
				}
			}
		}
				
		if( count > 0 ){
			showFacebookNotificationGift(count, type, friendName);
		}
		String requestid = (String)graphObject.getProperty("id");
		
		// delete the request
		notificationClear(requestid);
	}
	
	/**
	 * Adds the resource and shows who sent it; the fallback name is coin, gem or ball for types 1,
	 * 2 and 101, and prize otherwise.
	 */
	public void showFacebookNotificationGift(int count, int type, String friendName){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.getGameDataListener().addGameResource(type, count);
		String coinName = mgr.getLocalizedString(String.format("CoinName%s", type), type == 1 ? "coin" : type == 2 ? "gem" : type == 101 ? "ball" : "prize");
		if(count > 1){
			coinName = SNSStringUtil.getPluralWord(coinName, count);
		}
		String mesg = String.format(configMgr.getLocalizedString("%s sent you %d %s as a gift!"), friendName, count, coinName);
		mgr.showAlertDialog(configMgr.getLocalizedString("Facebook Gift"), mesg, new String[]{configMgr.getLocalizedString("OK")}, null);
	}
	
	// delete a processed app request (UI thread)
	public void notificationClear(String requestId){
		if(requestId == null || !isLoggedIn()){
			return;
		}
		new Request(Session.getActiveSession(), requestId, null, HttpMethod.DELETE, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if(response.getError() != null)
					SNSConfigManager.getConfigManager().logErrorInfo("FacebookError notificationClear" + response.getError().toString());
			}
		}).executeAsync();
	}
	
	/**
	 * Routes a ticket action. ticketAsk prefers the sender inside the data, fills its name from
	 * the Graph sender when missing, and queues it once per "uid-level" key, uid 42 and level 7
	 * giving "42-7". ticketReply takes the replier as friend and posts notification 0 with the
	 * reply JSON under userInfo.
	 */
	public void handleRequestAction(JSONObject reqAction, JSONObject friend){
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	
    	String action = reqAction.optString("action");
    	if(action.equals("ticketAsk")){
    		if(reqAction.has("sender")){
				JSONObject sender = reqAction.optJSONObject("sender");
				if(!sender.has("name") && friend != null && friend.has("name")){
					try {
						sender.put("name", friend.opt("name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				friend = sender;
			}
			String ticketID = String.format("%s-%s", friend.optString("uid"), reqAction.optString("level"));
			if(dictPendingTicketID == null)
				dictPendingTicketID = new JSONObject();
			if(!dictPendingTicketID.has(ticketID)){
				if(arrPendingTicketRequests == null)
					arrPendingTicketRequests = new JSONArray();
				JSONObject pendingRequest = new JSONObject();
				try {
					dictPendingTicketID.putOpt(ticketID, "1");
					pendingRequest.putOpt("request", reqAction);
					pendingRequest.putOpt("from", friend);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				arrPendingTicketRequests.put(pendingRequest);
				mgr.addFriend(friend);
			}
    	}else if(action.equals("ticketReply")){
			if(reqAction.has("replier")){
				friend = reqAction.optJSONObject("replier");
			}
			
			if(friend == null){
				mgr.logErrorInfo("friend is null.");
			}else{
				mgr.addFriend(friend);
				
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("userInfo", reqAction.toString());
				msg.setData(data );
		    	msg.what = 0;
		    	mgr.sendNotification(msg);
			}
		}
	}
	
	/**
	 * Loads the default 200 by 200 picture for uid.
	 */
	public void loadFacebookIcon(String uid){
		loadFacebookIcon(uid, null);
	}
	
	/**
	 * Skips the download when the icon file exists and is under three days old: its modification
	 * time in seconds is compared with getCurrentTime() minus 259,200. downloadLink replaces the
	 * Graph picture URL when given.
	 */
	public void loadFacebookIcon(String uid, String downloadLink){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.logErrorInfo("loading icon of " + uid);
		String path = getFacebookIconPath(uid);
		if(path != null){
			File f = new File(path);
			if(f.exists()){
				boolean loadNewIcon = false;
				if(f.lastModified() / 1000 < mgr.getCurrentTime() - 3 * 24 * 3600){
					loadNewIcon = true;
				}
				if(!loadNewIcon){
					mgr.logErrorInfo("no need to reload icon of #" + uid);
					return;
				}
			}
				
			requestType = kFacebookHelperRequestTypeLoadIcon;
    		String url = String.format("https://graph.facebook.com/%s/picture?width=%s&height=%s", uid, 200, 200); // large icon
    		if(downloadLink != null)
    			url = downloadLink;
    		
   		 
			AsyncFileLoader loader = new AsyncFileLoader(url, path, new AsyncFileLoader.FileLoaderCallback(){
				@Override
				public void fileLoaded(AsyncFileLoader loader, boolean isSuccess) {
					mgr.logErrorInfo("load fb icon: " + loader.getFilePath() + "success!");
            	}
				@Override
				public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
					mgr.logErrorInfo("load fb icon percent: " + percent);
				}
			});
			// The loader writes straight to the final icon path given as its target.
			loader.setUserData(path);
			loader.load();
			
		}
		
	}
	
	
	/**
	 * Static counter appended to temporary file names, so two downloads of the same uid write to
	 * different files, such as 123.jpg10~ and 123.jpg11~.
	 */
	static int icon_tmp_index = 10;
	boolean isGettingToken = false;
	Handler iconDownloadHandle = new Handler();
	/**
	 * Downloads a 200 by 200 picture for uid, or for the current user when uid is null, when the
	 * icon is missing or older than three days.
	 */
	public void downloadUserIcon(String uid) {
		if(uid == null)
			uid = fbUserID;
		String url = String.format("https://graph.facebook.com/%s/picture?width=%d&height=%d", uid, 200, 200);
        String path = getFacebookIconPath(uid);
        if(!new File(path).exists() || System.currentTimeMillis() - new File(path).lastModified() > 1000 * 86400 * 3){
        	// download to a temporary file, then move it into place
        	SNSFileUtil.downloadFile(url, path + icon_tmp_index++ +"~", new SNSFBFuncCallback() {
				@Override
				public void onFuncCompleted(final Object result, Object userData) {
					iconDownloadHandle.post(new Runnable(){
						@Override
						public void run() {
							String tmpfile = (String)result;
							if(tmpfile != null){
								// The file is renamed into place on the thread that built the
								// helper, so the icon path is only replaced once the download has
								// finished.
								new File(tmpfile).renameTo(new File(path));
							}
						}
					});
				}
			});
        }
	}
	
	/**
	 * Prefers the server token from getAcessForeverToken and otherwise returns the SDK session
	 * token; null when no active session exists.
	 */
	public String getAccessToken(){
		if(Session.getActiveSession() == null)
			return null;
		String ret = getAcessForeverToken();
		if(ret == null){
			ret = Session.getActiveSession().getAccessToken();
		}
		return ret;
	}
	
	/**
	 * Returns the stored kFBUserToken. If none is stored, it posts the SDK token to the
	 * auth/loginbyfacebook endpoint once at a time, guarded by isGettingToken, and returns null
	 * until the reply has been saved.
	 */
	public String getAcessForeverToken(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String srvToken =  mgr.getNSDefaultValue("kFBUserToken");
		if(srvToken == null){
			if(isGettingToken){
				return null;
			}
			isGettingToken = true;
			String accessToken = Session.getActiveSession().getAccessToken();
			
			String urlStr = mgr.getSystemInfoValue("kFacebookRequestLink");
			urlStr = urlStr + "auth/loginbyfacebook";
			mgr.logErrorInfo(urlStr);
			
			RequestParams params = new RequestParams();
		    params.put("access_token", accessToken);
		    params.put("device_model", "android");
		    SNSHttpHelper.post(urlStr, params, new AsyncHttpResponseHandler(){
		    	@Override
	   	     	public void onFailure(Throwable error, String content) {
					isGettingToken = false;
				}
		    	@Override
	   	     	public void onSuccess(String content) {
					isGettingToken = false;
					try {
						JSONObject obj = new JSONObject(content);
						// A reply without a token field stores nothing, so the next call asks
						// again.
						String token = obj.optString("token", null);
						if(token != null){
							SNSConfigManager mgr = SNSConfigManager.getConfigManager();
							mgr.setNSDefaultValue("kFBUserToken", token);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
             });
		}
		return srvToken;
	}
	
	
    /**
     * Returns an empty string rather than null when no name is cached.
     */
    public String getFacebookName(){
    	if(fbUserName == null)
    		return "";
    	else return fbUserName;
    }
    
    /**
     * Available only after a login in this run, because _user is set by saveFbUserInfo and never
     * persisted.
     */
    public String getFacebookFullName(){
    	if(_user != null)
    		return _user.getName();
    	return null;
    }
    
    public String getFacebookIcon(){
    	return fbUserIcon;
    }
    
    public String getFacebookIconLocal(String uid){
    	return getFacebookIconPath(uid == null ? fbUserID : uid);
    }
    
    /**
     * Creates the fbicon folder under the item image path and returns a path such as
     * fbicon/123.jpg inside it; a null or empty uid gives null.
     */
    public String getFacebookIconPath(String uid){
    	if(uid == null || uid.length() == 0)
    		return null;
    	File dir = new File(SNSConfigManager.getConfigManager().getItemImagePath(), "fbicon");
    	dir.mkdirs();
    	return new File(dir, uid + ".jpg").getPath();
    }
    
    public String getFacebookUid(){
    	if(fbUserID == null)
    		return "";
    	else return fbUserID;
    }
	
	/**
	 * Lists app requests to the current user with an FQL query pinned to Graph v1.0; the callback
	 * gets the data array, or null when no graph object came back.
	 */
	public void getAppMessage(final SNSFBFuncCallback callback) {
		String appID = SNSConfigManager.getConfigManager().getResourceString("app_id", null);
		Bundle params = new Bundle();
		params.putString("q",
				String.format("SELECT message,request_id,sender_uid,data FROM apprequest WHERE app_id=%s AND recipient_uid=me()", appID));
		Request req = new Request(Session.getActiveSession(), "fql", params, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					GraphObject graph = response.getGraphObject();
					if (graph != null) {

						JSONArray msgs = graph.getInnerJSONObject().optJSONArray("data");
						callback.onFuncCompleted(msgs, null);
					} else {
						callback.onFuncCompleted(null, null);
					}
				}
			}
		});
		req.setVersion("v1.0");
		req.executeAsync();
	}
	
	/**
	 * Same result through me/apprequests with the id, from, to and message fields; the callback
	 * contract matches getAppMessage.
	 */
	public void getAppMessageByGraphAPI(final SNSFBFuncCallback callback){
		Request.Callback wrapper = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
            	if(callback != null) {
					GraphObject graph = response.getGraphObject();
					if (graph != null) {
						JSONArray msgs = graph.getInnerJSONObject().optJSONArray("data");
						callback.onFuncCompleted(msgs, null);
					} else {
						callback.onFuncCompleted(null, null);
					}
				}
			}
		};
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,from,to,message");
		new Request(Session.getActiveSession(), "me/apprequests", parameters, HttpMethod.GET, wrapper).executeAsync();
		
	}
	
	
	/**
	 * Posts a daily bonus story. While logged out it only starts login, with no replay. A post_id
	 * in the result grants the flat invite prize.
	 */
	public void publicFBDailyBonus(String nstr, int type, int amount){
		if(!isLoggedIn()){
			login();
			return;
		}
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String description = String.format("%s got %s x%d from Jelly Mania Daily Bonus!", getFacebookName(), nstr, amount);
		
		// The unlimited-life booster uses an hours wording and its own picture.
		if(type == kBooster_UnlimitLife){
			description = String.format("%s got %s hours %d from Jelly Mania Daily Bonus!", getFacebookName(), nstr, amount);
		}
		String name = "Jelly Mania Daily Bonus!";
		String caption = "Jelly Mania";
		String link = "https://apps.facebook.com/jellymania";
		String picture = mgr.getSystemInfoValue("kFacebookRequestLink");

		if(type == kBooster_UnlimitLife){
			picture += "swf/feedjellys/ios2/unlimitlife.jpg";
		}else{
			// Only type fills the %d, so type 5 gives bonus5.jpg; String.format ignores the extra
			// amount argument.
			picture += String.format("swf/feedjellys/ios2/bonus%d.jpg", type, amount);
		}

		Bundle params = new Bundle();
		params.putString("description", description);
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("link", link);
		params.putString("picture", picture);
		WebDialog requestsDialog = (new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
						if(configMgr.getGameGroup() != 3)
						Toast.makeText(activity.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
					} else {
						if(configMgr.getGameGroup() != 3)
						Toast.makeText(activity.getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
					}
				} else {
					final String requestId = values.getString("post_id");
					if (requestId != null) {
						showInviteFriendsPrize();
						if(configMgr.getGameGroup() != 3)
							Toast.makeText(activity.getApplicationContext(), "Request sent",
								Toast.LENGTH_SHORT).show();
					} else {
						if(configMgr.getGameGroup() != 3)
						Toast.makeText(activity.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).build();
		requestsDialog.show();

	}

	/**
	 * Posts a level-complete story; unlike the daily bonus it returns silently when logged out.
	 */
	public void publicFBPassLevel(String level, String score){
		
		if(!isLoggedIn()){
			return;
		}
		
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String description = String.format("Completed level %s with a score of %s!", level, score);
		String name = "Level Completed";
		String caption = "Jelly Mania";
		String link = "https://apps.facebook.com/jellymania";
		String picture = mgr.getSystemInfoValue("kFacebookRequestLink");
		picture += "swf/feedjellys/jelly1.png";
		Bundle params = new Bundle();
		params.putString("description", description);
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("link", link);
		params.putString("picture", picture);
		WebDialog requestsDialog = (
	            new WebDialog.FeedDialogBuilder(activity,
	                Session.getActiveSession(),
	                params))
	            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	                @Override
	                public void onComplete(Bundle values, FacebookException error) {
	                    if (error == null) {
	                    	if(configMgr.getGameGroup() != 3)
	                        Toast.makeText(activity.getApplicationContext(), 
	                            "send success.", 
	                            Toast.LENGTH_SHORT).show();
	                    } 
	                    else if (error instanceof FacebookOperationCanceledException) {
	                    	if(configMgr.getGameGroup() != 3)
	                        Toast.makeText(activity.getApplicationContext(), 
	                        		mgr.getLocalizedString("User canceled request.","User canceled request."), 
	                            Toast.LENGTH_SHORT).show();
	                    } else {
	                    	if(configMgr.getGameGroup() != 3)
	                        Toast.makeText(activity.getApplicationContext(), 
	                        		mgr.getLocalizedString("Error sending request.","Error sending request."), 
	                            Toast.LENGTH_SHORT).show();
	                    }   
	                }
	            })
	            .build();
	        requestsDialog.show();
		
	}
	/*****************Ranking Data start******************/
	private void readRankingSession(){
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	rankingDataToken = mgr.getNSDefaultValue("kFBRankingToken");
    	rankingDataSecret = mgr.getNSDefaultValue("kFBRankingSecret");
    }
    
	private void saveRankingSession(){
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	mgr.setNSDefaultValue("kFBRankingToken", rankingDataToken);
    	mgr.setNSDefaultValue("kFBRankingSecret", rankingDataSecret);
    }
    
	/**
	 * Clears both in memory and in storage; run on logout and when no cached session exists at
	 * startup.
	 */
	public void clearRankingSession(){
    	rankingDataToken = null;
    	rankingDataSecret = null;
    	
    	//delete session
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	mgr.setNSDefaultValue("kFBRankingToken", rankingDataToken);
    	mgr.setNSDefaultValue("kFBRankingSecret", rankingDataSecret);
    }
	
	/**
	 * Asks the remote data service for a ranking token and secret for the Facebook id. Callers
	 * reach it when one of the two is missing; if both are present it clears them and sends
	 * nothing.
	 */
	private void createRankingDataAuth(){
    	if( fbUserID == null ){ // no facebook account, do nothing
    		return;
    	}
    	if(!isLoggedIn()){
    		return;
    	}
    	
    	if( rankingDataToken != null && rankingDataSecret != null ){ // local session key exists then clear it.
    		
    		clearRankingSession();

    	}else{
		
	    	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
	    		@Override
   	     		public void onSuccess(String content) {
					try {
						JSONObject obj = new JSONObject(content);
						int ret = obj.optInt("ret");
						// Success saves the pair and replays the waiting update or get; every
						// failure path reports code 1 to a waiting get callback.
						if(ret == 0) { // success
							rankingDataToken = obj.optString("token");
							rankingDataSecret = obj.optString("secret");
							
							saveRankingSession();
							
							if( _rankingDataPendingRequest == kRankingDataRequestTypeUpdate ){
								// continue the pending update request
								updateRankingDataLazy();
							}else if( _rankingDataPendingRequest == kRankingDataRequestTypeGet ){
								// continue the pending get request
								getRankingDataWithFIDs(rankingDataPendingGetFids, rankingDataGetHandler);
							}
							
						} else {
							if( _rankingDataPendingRequest == kRankingDataRequestTypeGet
    		    					&& rankingDataGetHandler != null){
    		    				rankingDataGetHandler.onFuncCompleted(1, null);
    		    			}
							Log.d("Facebook Ranking", "createRemoteDataAuth failed = " + content);
						}	
					}
					catch (Exception e)	{
						if( _rankingDataPendingRequest == kRankingDataRequestTypeGet
		    					&& rankingDataGetHandler != null){
		    				rankingDataGetHandler.onFuncCompleted(1, null);
		    			}
						e.printStackTrace();
					}
				}
				
				@Override
	   	     	public void onFailure(Throwable error, String content) {
					if( _rankingDataPendingRequest == kRankingDataRequestTypeGet
	    					&& rankingDataGetHandler != null){
	    				rankingDataGetHandler.onFuncCompleted(1, null);
	    			}
					
					SNSConfigManager.getConfigManager().logErrorInfo( "content:" + content);
				}
			};
			try{
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				String url = mgr.getSystemInfoValue("kRemoteDataServiceRoot");
				assert url != null : "Please config kRemoteDataServiceRoot in snssystemcofig.txt";
				
				// Type 2 selects which saved-data key is sent with the auth request.
				String saveDataKey = mgr.getGameDataListener().getSavedDataKeyForType(2);
		    	SNSRemoteDataHelper.getHelper().createRemoteDataAuth(fbUserID, "facebook", null, "default key", saveDataKey, url, false, handler);
			}catch(Exception e){
				if( _rankingDataPendingRequest == kRankingDataRequestTypeGet
    					&& rankingDataGetHandler != null){
    				rankingDataGetHandler.onFuncCompleted(1, null);
    			}
				e.printStackTrace();
			}
    	}
    }
    
	/**
	 * Outside debug mode it updates at most once per 12 hours (43,200 s) after the last successful
	 * update. Example: last update 1,000,000 and now 1,040,000 give a limit of 997,200, which is
	 * lower, so it returns. It also returns when the manager has no context.
	 */
	public void updateRankingDataLazy(){
    	if( SNSConfigManager.DEBUG_MODE == false ){
    		// not to update ranking data so often in any case.
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			long now = mgr.getCurrentTime();
			if(mgr.getContext() == null)
				return;
			int lastUpdate = mgr.getNSDefaultInt("kLastUpdateFBRankingData");
			if( lastUpdate > now - 12 * 3600 ){
				return;
			}
    	}
    	
    	// update ranking info for this user
    	updateRankingData();
    }
    
	/**
	 * Sends this player's ranking record, but only with an open session and a started game. With a
	 * token and secret it uploads the record; with only a Facebook id it marks the update as
	 * waiting and creates the token first.
	 */
	public void updateRankingData(){
    	
    	if(!isLoggedIn()){
    		return;
    	}
    	
    	if(!SNSServerHelper.getHelper().getIsGameStarted() ){ // game not started yet, no need to update ranking data now.
			return;
		}
    	
    	if( rankingDataToken != null && rankingDataSecret != null && fbUserID != null){
    		
    		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
  			SNSGameDataListener data = mgr.getGameDataListener();
  			if( data != null){
  		        	
  		        	// collect relevant user data
  		        	int exp = data.getGameResource(3);
  		        	int level = data.getGameResource(4);
  		        	int leaf = data.getGameResource(2);
  		        	int gold = data.getGameResource(1);
  		   	
  		        	long saveTime = mgr.getCurrentTime();
  		        	
  		        	String userID = mgr.getCurrentUserID();
  		    	
		    	JSONObject userInfo = new JSONObject();
		    	try {
					userInfo.put("UID", userID);
					userInfo.put("Exp", exp);
					userInfo.put("Level", level);
					userInfo.put("Leaf", leaf);
					userInfo.put("Gold", gold);
					userInfo.put("SaveTime", saveTime);
					userInfo.put("deviceInfo", mgr.getDeviceInfo());

					JSONObject custom = mgr.getGameDataListener().getCustomInfoForFacebookRanking();
					if(custom != null){
						userInfo.put("custom", custom);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
		    	String rankingStr = userInfo.toString();
		    	
				AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
		    		
					@Override
   	     			public void onSuccess(String content) {
						try {
							SNSConfigManager mgr = SNSConfigManager.getConfigManager();
							JSONObject obj = new JSONObject(content);
							int ret = obj.optInt("ret");
							// Codes 0 and 1002 both stamp the update time, so the 12-hour wait
							// also follows a 1002 reply.
							if(ret == 0) { // success
								int now = (int)mgr.getCurrentTime();
								mgr.setNSDefaultInt("kLastUpdateFBRankingData", now);
								Log.d("Facebook Ranking", "updateData succeeded");
							}else if( ret == 1002 ){
								int now = (int)mgr.getCurrentTime();
								mgr.setNSDefaultInt("kLastUpdateFBRankingData", now);
								Log.d("Facebook Ranking", "updateData failed cas error");
							}else{
								Log.d("Facebook Ranking", "updateData failed = " + content);
							}	
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
		   	     	public void onFailure(Throwable error, String content) {
					}
				};
				try{
					// Sends the saved-data cas value of type 2 with the update; debug mode sends
					// none.
					String cas = data.getSavedDataCasValueForType(2);
					String url = mgr.getSystemInfoValue("kRemoteDataServiceRoot");
					assert url != null : "Please config kRemoteDataServiceRoot in snssystemcofig.txt";
					if(SNSConfigManager.DEBUG_MODE){
						cas = null;
					}
					SNSRemoteDataHelper.getHelper().updateRemoteData(rankingDataToken, rankingStr, rankingDataSecret, cas, "fb_ranking", url, handler);
				}catch(Exception e){
					e.printStackTrace();
				}
  			}
    	}else if(fbUserID != null){
    		_rankingDataPendingRequest = kRankingDataRequestTypeUpdate;
    		createRankingDataAuth();
    	}
    	
    }
    
    /**
     * Fetches ranking records for the given Facebook ids. Each id is paired with the fb_ranking
     * key, so ["1","2"] sends "1,2" and "fb_ranking,fb_ranking". The callback gets 0 with an array
     * of parsed records, each with FbID added, or 1 with null on any failure.
     */
    public void getRankingDataWithFIDs(String[] fids, final SNSFBFuncCallback callback) {
    	if(rankingDataToken != null && rankingDataSecret != null 
    			&& fbUserID != null && fids != null && fids.length != 0){
    		String[] keys = new String[fids.length];
    		for (int i = 0; i < fids.length; i++) {
    			keys[i] = "fb_ranking";
    		}
    		
    		String _fids = TextUtils.join(",", fids);
    		String _keys = TextUtils.join(",", keys);
    		
    		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
    			@Override
    			public void onFailure(Throwable error, String content) {
    				if (callback != null) {
    					callback.onFuncCompleted(1, null);
    				}
    			}
    			
    			@Override
    			public void onSuccess(String content) {
    				if (content == null) {
    					if (callback != null) {
    						callback.onFuncCompleted(1, null);
    					}
    				} else {
    					try {
    						JSONObject obj = new JSONObject(content);
    						int ret = obj.optInt("ret");
    						if (ret == 0) { // success
    							JSONArray rankingArray = new JSONArray();
    							JSONArray entities = obj.getJSONArray("entities");
								for (int i = 0; i < entities.length(); i ++) {
									JSONObject entity = entities.getJSONObject(i);
									String uuid = entity.optString("uuid");
									String type = entity.optString("type");
									
									// Only facebook entities count, and only their first non-empty
									// fb_ranking value is used.
									if(uuid != null && type != null && type.equals("facebook")){
										JSONArray dataAry = entity.optJSONArray("data");
										if(dataAry != null){
											for (int j = 0; j < dataAry.length(); j ++) {
												JSONObject data = dataAry.getJSONObject(j);
												String key = data.optString("key");
												if(key != null && key.equals("fb_ranking")){
													String val = data.optString("val");
													if(val != null && val.length() > 0){
														JSONObject userDic = new JSONObject(val);
														userDic.put("FbID", uuid);
														rankingArray.put(userDic);
														break;
													}
												}
											}
										}
									}
								}
    							
    							if (callback != null){
    								callback.onFuncCompleted(0, rankingArray);
    							}
    						} else {
    							if (callback != null){
    								callback.onFuncCompleted(1, null);
    							}
    							Log.d("Facebook Ranking", "getRankingDataWithFIDs failed = " + content);
    						}
    					}
    					catch (Exception e) {
    						if (callback != null){
    							callback.onFuncCompleted(1, null);
    						}
    						e.printStackTrace();
    					}
    				}
    			}
    		};
    		try {
    			String url = SNSConfigManager.getConfigManager().getSystemInfoValue("kRemoteDataServiceRoot");
    			assert url != null : "Please config kRemoteDataServiceRoot in snssystemcofig.txt";
    			SNSRemoteDataHelper.getHelper().getRemoteData(rankingDataToken, "facebook", rankingDataSecret, _fids, null, _keys, url, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}else if(fbUserID != null && (rankingDataToken == null || rankingDataSecret == null)){
    		// user have a Facebook account but no FacebookRanking Token is created yet, initiate one
    		rankingDataPendingGetFids = fids;
    		rankingDataGetHandler = callback;
    		_rankingDataPendingRequest = kRankingDataRequestTypeGet;
			createRankingDataAuth();
    	}else if( callback != null){
    		// No Facebook id or no ids to fetch fails at once with code 1.
    		callback.onFuncCompleted(1, null);
		}
    }
	
	
	/*****************Ranking Data end******************/
	
	public boolean ifGotFacebookConnectPrize(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		Object prize = mgr.getGameDataListener().getExtraInfo("fbConnectPrize");
		if(prize != null && prize instanceof Number){
			if(((Number)prize).intValue() == 1){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Set only by getAllFriends; null until a friend list has loaded.
	 */
	JSONArray m_facebookFriends = null;
	public JSONArray getFacebookFriends(){
		return m_facebookFriends;
	}
	
	/**
	 * Returns the first name of the friend with this id, or null when the list is missing or has
	 * no such id.
	 */
	public String getFBNameWithId(String uid)
	{
		if (m_facebookFriends == null) {
			return null;
		}
		for (int i=0; i < m_facebookFriends.length(); i++) {
			String tuid;
			JSONObject friend = null;
			try {
				friend = m_facebookFriends.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				tuid = (String) friend.get("id");
				if (tuid.equals(uid))
				{
					return friend.optString("first_name");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Same lookup as getFBNameWithId but returns the full name.
	 */
	public String getFBFullNameWithId(String uid)
	{
		if (m_facebookFriends == null) {
			return null;
		}
		for (int i=0; i < m_facebookFriends.length(); i++) {
			String tuid;
			JSONObject friend = null;
			try {
				friend = m_facebookFriends.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				tuid = (String) friend.get("id");
				if (tuid.equals(uid))
				{
					return friend.optString("name");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * True while the friend list request runs; a call during that time shows a toast and does not
	 * call the listener.
	 */
	boolean isGetAllFriends = false;
	/**
	 * A cached list goes straight to the listener; otherwise me/friends is fetched once and
	 * cached. On load each friend's icon is fetched if missing or stale, and a failed load passes
	 * null, so the next call tries again.
	 */
	public void getAllFriends(SNSFacebookFriendListener listener) {
		if(isGetAllFriends){
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			if(mgr.getGameGroup() != 3)
				Toast.makeText(SNSConfigManager.getConfigManager().getContext(), "Is loading friends list ...", Toast.LENGTH_LONG).show();
		}else{
			if(m_facebookFriends == null){
				isGetAllFriends = true;
				String reqpath = "me/friends";
				Bundle parameters = new Bundle();
				parameters.putString("fields", "installed,name,first_name");
				Request.Callback wrapper = new Request.Callback() {
		            @Override
		            public void onCompleted(Response response) {
		            	GraphObject graph = response.getGraphObject();
		            	JSONArray list = null;
		            	if(graph != null){
		            		list = graph.getInnerJSONObject().optJSONArray("data");
		            		for(int i=0;i<list.length();i++)
		 					{
		 						String uid;
								try {
									uid = (String) list.getJSONObject(i).get("id");
									downloadUserIcon(uid);
								} catch (JSONException e) {
									e.printStackTrace();
								}
		 					}
		            		m_facebookFriends = list;
		            	}
		            	listener.onFacebookGetFrds(list);
		            	isGetAllFriends = false;
		            }
		        };
		        new Request(Session.getActiveSession(), reqpath, parameters, null, wrapper).executeAsync();
			}else
				listener.onFacebookGetFrds(m_facebookFriends);
		}
	}
}
