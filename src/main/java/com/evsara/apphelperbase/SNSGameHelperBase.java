/*
 * Connects the native game engine to Android services for a slots game. It loads configuration
 * tables (the IAP item CSV from raw resources, plus coupon, task, remote-file and IAP-activity
 * data from hashed config files) and reads and writes a hashed JSON save that wraps the native
 * game data together with the extraInfo object. It also credits in-app purchases and relays
 * Facebook, offer-wall, statistics and server requests. setSlotsCasino or initSession registers
 * this object as listener with the config manager, server helper and item loader, and those
 * singletons then call back into it. Calls into native code are mostly posted to the GL thread,
 * and dialogs and SDK calls to the UI thread. loadSaveData caches the game payload until
 * onGameSceneLoaded passes it to native code.
 */
package com.evsara.apphelperbase;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evsara.apphelper.FBOperationHelper;
import com.evsara.apphelper.SplashActivity;
import com.evsara.snsutils.Base64;
import com.evsara.snsutils.CSVReader;
import com.evsara.snsutils.DESUtil;
import com.evsara.snsutils.MD5Util;
import com.evsara.snsutils.PlistHandler;
import com.evsara.snsutils.SNSApplicationListener;
import com.evsara.snsutils.SNSBindMailHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSDialogListener;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFBFuncCallback;
import com.evsara.snsutils.SNSFacebookFriendListener;
import com.evsara.snsutils.SNSFacebookHelper;
import com.evsara.snsutils.SNSFacebookListener;
import com.evsara.snsutils.SNSFileUtil;
import com.evsara.snsutils.SNSGameDataListener;
import com.evsara.snsutils.SNSGoogleBillingHelper;
import com.evsara.snsutils.SNSHttpHelper;
import com.evsara.snsutils.SNSJNIHelper;
import com.evsara.snsutils.SNSLoadItemsRequest;
import com.evsara.snsutils.SNSPromotionViewController;
import com.evsara.snsutils.SNSServerHelper;
import com.evsara.snsutils.SNSStatsHelper;
import com.evsara.snsutils.SNSStringUtil;
import com.evsara.snsutils.SNSUMengHelper;
import com.evsara.snsutils.ZLibUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public abstract class SNSGameHelperBase implements SNSGameDataListener, SNSApplicationListener, SNSFacebookListener, SNSLoadItemsRequest.SNSLoadItemsListener {
	protected static SNSGameHelperBase gHelper = null;
	
	/**
	 * Set by initSession. startGameScene, getServerKey and onBeginSyncWithServer use it without a
	 * null check, so initSession must run before any of them.
	 */
	protected SplashActivity loadingActivity = null;
	/**
	 * Set by setSlotsCasino. Many methods use it directly, but the runOnGLThread and runOnUIThread
	 * wrappers below drop the task silently while it is null.
	 */
	protected SlotsCasinoBase slotsCasino = null;

	/**
	 * Keys this class keeps here include iapList, pendingIAP, totalPay, cnt, couponVer-<ID>,
	 * unlock_ticket_<machine> and kSlotDailyBonusDate. loadSaveData replaces the whole object with
	 * the saved extInfo.
	 */
	protected JSONObject extraInfo = null;	// extra info cached here is saved in to local file
	/**
	 * Item table keyed by item ID, as looked up by the price, count and purchase methods. It stays
	 * null until loadIapItemList parses the CSV, and most getters load it on first use.
	 */
	protected JSONObject iapItemList = null;
	/**
	 * Coupons keyed by their "ID" field. loadCouponsList replaces it only when the config file
	 * reads and parses, so a missing file keeps the previous table.
	 */
	protected JSONObject couponsList = null;
	/**
	 * Remote-file entries keyed by "ID". loadRemoteFiles adds or overwrites entries on each run
	 * and never removes any, so entries dropped from the file stay until the process restarts.
	 */
	protected JSONObject m_remoteMachines = null;
	/**
	 * IAP activity entries keyed by "FID". It stays null until loadIapActivityData parses its
	 * config file.
	 */
	protected JSONObject iapActivityList = null;
	/**
	 * Substituted for the test SKU in onBuyIAPItemNative. This class never assigns it, so a
	 * subclass or caller must set it.
	 */
	protected String curItemID = null;
	
	/**
	 * Assigned only in initSession. Every method that goes through mgr2 therefore needs
	 * initSession to have run.
	 */
	protected SNSConfigManager mgr2 = null;		// shortcut to manager (same as SNSConfigManager.getConfigManager())

	/**
	 * Set by gameResourceLoaded(). Until it is true, onFacebookEachLoginFinished ignores login
	 * results.
	 */
	protected boolean gameResourceLoaded = false;
	
	/**
	 * Game payload read from save.dat and held back until onGameSceneLoaded or loadGameData passes
	 * it to setGameData.
	 */
	private String loadedGameData = null;

	/**
	 * Resource type codes for boosters, collection items and machine keys. getIAPItemType uses 1
	 * for coins and 2 for gems alongside these.
	 */
	public static final int RESOURCE_TYPE_BOOSTER_X3 = 101;
	public static final int RESOURCE_TYPE_BOOSTER_X5 = 102;
	public static final int RESOURCE_TYPE_BOOSTER_X10 = 103;
	public static final int RESOURCE_TYPE_COLLECTION_ITEM = 104;
	public static final int RESOURCE_TYPE_MACHINE_KEY = 105;
	
	/**
	 * Values for select_current. dealSelectorItem uses them to decide whether a picked item is a
	 * country or a gender.
	 */
	public static final int SELECT_COUNTRY = 0;
	public static final int SELECT_GENDER = 1;
	
	public static boolean loadedSlotsCasino = false;
	
	/**
	 * Both objects start non-null, so getExtraInfo, the extra-info setters and loadRemoteFiles can
	 * work before any save data has been loaded.
	 */
	public SNSGameHelperBase() {
		extraInfo = new JSONObject();
		m_remoteMachines = new JSONObject();
	}
	
	/**
	 * Performs the same four listener registrations as initSession. Whichever of the two runs last
	 * leaves this object registered, and either can run first.
	 */
	public void setSlotsCasino(SlotsCasinoBase slotsCasino) {
		this.slotsCasino = slotsCasino;
		SNSServerHelper.getHelper().setAppDelegate(this);
		SNSConfigManager.getConfigManager().setGameDataListener(this);
		SNSConfigManager.getConfigManager().registerSNSFacebookListener(this);
		SNSLoadItemsRequest.getSNSLoadItemsRequest().setSNSLoadItemsListener(this);
	}
	
	/**
	 * Stores the splash activity and the config-manager shortcut, then registers this object with
	 * the server helper, config manager and item loader so their callbacks reach it.
	 */
	public void initSession(SplashActivity act) {
		loadingActivity = act;
        mgr2 = SNSConfigManager.getConfigManager();
		SNSServerHelper.getHelper().setAppDelegate(this);
		SNSConfigManager.getConfigManager().setGameDataListener(this);
		SNSConfigManager.getConfigManager().registerSNSFacebookListener(this);
		SNSLoadItemsRequest.getSNSLoadItemsRequest().setSNSLoadItemsListener(this);
	}
	
	/**
	 * Calls a native method as a probe. An UnsatisfiedLinkError means the native library is not
	 * bound, so it loads the "game" library. If that load also fails, the error propagates to the
	 * caller.
	 */
	public void testNativeMethod() {
		try{
			SNSJNIHelper.getHelper().getHashOfString("checkNativeMethod");
		}catch(UnsatisfiedLinkError ex){
			Log.d("testNativeMethod","testNativeMethod");
			ex.printStackTrace();
			
			System.loadLibrary("game");
			Log.d("testNativeMethod","reload game library success.");
		}

	}
	
	/**
	 * Chooses the CSV by platform: 4 and 5 have their own files and every other platform uses the
	 * default. Any read or parse exception is swallowed, which leaves iapItemList at its earlier
	 * value (null on the first call). The native gold amounts are pushed only when a table exists.
	 */
	private void loadIapItemList() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int resID = mgr.getResourceID("iapitemlist", "raw");
        
		if (SNSConfigManager.PLATFORM_CURRENT == 4) {
			resID = mgr.getResourceID("iapitemlist_maxis", "raw");
		} else if (SNSConfigManager.PLATFORM_CURRENT == 5){
			resID = mgr.getResourceID("iapitemlist_indonesia", "raw");
		}
		
		InputStream in = mgr.getContext().getResources().openRawResource(resID);  
        try {  
        	InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        	iapItemList = CSVReader.readCSVFileIntoDictionary(reader, ',');
        	mgr.logErrorInfo("fileHash:" + iapItemList.toString());
        	reader.close();
        	in.close();
        } catch(Exception e) {  
        	
        }  
        
        if (iapItemList != null) {
        	setGoldsAmount();	// set gold amounts for native code
        }
	}
	
	/**
	 * Reads a JSON array from the hashed config file and indexes its entries by "ID". For
	 * duplicate IDs the later entry wins, and entries that fail to read are skipped one by one.
	 */
	private void loadCouponsList(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String remoteFilePath = mgr.getConfigPath() + "/item_coupons_new";
        String text = mgr.readHashedSaveData(remoteFilePath);

        if(text != null){
            JSONArray array = null;
            try {
                array = new JSONArray(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(array != null){
                couponsList = new JSONObject();
                for(int i=0;i<array.length();i++){
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        couponsList.putOpt(obj.optString("ID"),obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
	}
	
	// 根据ID获取Coupons信息
    public JSONObject getCouponInfo(String ID){
        // Returns null for a null ID, when no coupons are loaded, or when the ID is not in the
        // table.
        JSONObject result = null;
        if(ID != null && couponsList != null){
            result = couponsList.optJSONObject(ID);
        }
        return result;
    }

    // 获取可用的Coupons列表
    public String getValidCouponList(){
        // Returns a JSON string of the form {"couponsObj":[...]} holding every coupon that passes
        // isCouponValid, or null when no coupon table has been loaded.
        if(couponsList != null){
        	JSONObject resultObj = new JSONObject();
        	JSONArray validCoupons = new JSONArray();
            JSONArray namearr = couponsList.names();
            for(int i=0;i<namearr.length();i++){
                String key = null;
                try {
                    key = namearr.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject obj = couponsList.optJSONObject(key);
                if(isCouponValid(obj)){
                	validCoupons.put(obj);
                }
            }
            
            try {
				resultObj.putOpt("couponsObj", validCoupons);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            return resultObj.toString();
        }
        return null;
    }

    // 检测优惠券是否可用
    private boolean isCouponValid(JSONObject coupon){
        // A coupon must pass three checks in turn: the payment range, the date window and the
        // version. Payments are stored in cents, so minMoney 10 and maxMoney 50 accept a total
        // payment from 1000 to 5000, and a user at 1499 passes. DEBUG_MODE skips the payment
        // check. A non-numeric maxMoney or minMoney makes parseInt throw to the caller.
        boolean result = true;
        int maxMoney = Integer.parseInt(coupon.optString("maxMoney"));
        int minMoney = Integer.parseInt(coupon.optString("minMoney"));
        int userMoney = getTotalPayment();
        if(!SNSConfigManager.DEBUG_MODE && (userMoney < minMoney * 100 || userMoney > maxMoney * 100)){
        	return false;
        }

        String stDate = coupon.optString("dateStart");
        String edDate = coupon.optString("dateEnd");
        // Dates use the pattern yyyy-MM-dd HH:mm in the device's default time zone. A date that
        // fails to parse stays null, and a null date leaves that side of the window open.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date startDate = null;
        Date endDate = null;
        try {
			startDate = format.parse(stDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        try {
			endDate = format.parse(edDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        Date date = new Date();
        if(startDate != null){
        	if (date.compareTo(startDate) < 0) {// not started yet
        		return false;
        	}
            
        }
        
        if(endDate != null){
        	if (date.compareTo(endDate) > 0) {// already expired
        		return false;
        	}
        }

        // Redeeming a coupon records its ver under couponVer-<ID>. A coupon whose stored ver
        // matches its current ver is therefore used up, and publishing a new ver makes it valid
        // again.
        String ID = coupon.optString("ID");
        String ver = coupon.optString("ver");
        String key = "couponVer-" + ID;
        String oldVer = (String)this.getExtraInfo(key);
        result = !(oldVer != null && oldVer.equals(ver));

        return result;
    }
	
	/**
	 * For each task that applies to this sub-app and whose start and end dates surround the
	 * current time, works out the end of the current week or month period and passes it to native
	 * code with the task ID. An exception anywhere, such as a non-numeric ID or a bad date,
	 * abandons the rest of the list.
	 */
	private void loadTaskList() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String remoteFilePath = mgr.getConfigPath() + "/item_tasklist_new";
        String text = mgr.readHashedSaveData(remoteFilePath);
        if (text != null) {
        	try {
        		InputStream in = new ByteArrayInputStream(text.getBytes("UTF-8"));
        		if (in != null) {
		        	// The sub-app ID must be numeric; otherwise parseInt throws and the
		        	// surrounding catch skips the whole task list.
		        	int subAppID = Integer.parseInt(mgr.getSubAppID());
        			JSONArray taskArray = new JSONArray(text);
		        	for (int i = 0; i < taskArray.length(); i++) {
		        		JSONObject taskobj = taskArray.optJSONObject(i);
		        		String taskID = taskobj.optString("ID");
		        		String endTime = taskobj.optString("endTime");
		        		String startTime = taskobj.optString("startTime");
		        		String subID = taskobj.optString("subID");
		        		String periodType = taskobj.optString("periodType");
		        		int durationHour = Integer.parseInt(taskobj.optString("durationHour"));

		        		if (isSubApp(subAppID, subID)) {
		        			long etime = 0;
		        			// Start and end dates parse to local midnight and are converted to
		        			// seconds, to match mgr.getCurrentTime(), which is compared against
		        			// them in seconds.
		        			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		                    Date dt = format.parse(endTime);
		                    if (dt != null) {
		                    	etime = dt.getTime() / 1000;
		                    }

		        			long stime = 0;
		        			dt = format.parse(startTime);
		                    if (dt != null) {
		                    	stime = dt.getTime() / 1000;
		                    }
		                    
		                    long now = mgr.getCurrentTime();
		                    // Both bounds are strict, so a task is not set at exactly its start
		                    // second or its end second.
		                    if (now > stime && now < etime) {
		                    	if (periodType != null && periodType.equals("week")) {
		                    		// Periods are counted in whole weeks from the start date. With
		                    		// now 10 days after stime, gap is 1 and etime becomes stime
		                    		// plus 7 days. durationHour 24 then gives an end at day 8,
		                    		// which is before now, so the task is skipped. With
		                    		// durationHour 0 the period runs to day 14 and the task is set
		                    		// with that end.
		                    		long gap = (now - stime) / (86400 * 7);
		                    		etime = stime + 86400 * gap * 7;
		                    		if(durationHour > 0){
		                    			etime += durationHour * 3600;
		                    		}else{
		                    			etime += 86400 * 7;
		                    		}
				                    if (now > etime) {
				                    	continue;
				                    }
		                    	}

		                    	// Same calculation as the weekly case, with 30-day blocks: 40 days
		                    	// after stime gives gap 1, and with no duration the period ends 60
		                    	// days after stime.
		                    	if (periodType != null && periodType.equals("month")) {
		                    		long gap = (now - stime) / (86400 * 30);
		                    		etime = stime + 86400 * gap * 30;
		                    		if(durationHour > 0){
		                    			etime += durationHour * 3600;
		                    		}else{
		                    			etime += 86400 * 30;
		                    		}
				                    if (now > etime) {
				                    	continue;
				                    }
		                    	}

		                    	// The task ID must parse as an integer. The end time in seconds is
		                    	// narrowed to int for the native call.
		                    	severToSetMissionByTag(Integer.parseInt(taskID), (int)etime);
		                    }
		        		}
		        	}
        			mgr.logErrorInfo("loadTaskList run");
		        	in.close();
        		}
        	} catch(Exception e) {  
            	e.printStackTrace();
            }
        }
	}
	
    /**
     * A null, empty or "all" list matches every sub-app. Otherwise the list is comma-separated
     * numbers, so "3,7" matches subID 7 and rejects 5. A non-numeric entry throws
     * NumberFormatException to the caller.
     */
    private boolean isSubApp(int subID, String idList) {
    	boolean result = true;
    	if (idList == null || idList.length() == 0 || idList.equals("all")) {
    		return result;
    	}
    	
		String[] subIDs = idList.split(",");
		for (String sid : subIDs) {
			if (Integer.parseInt(sid) == subID) {
				return result;
			}
		}
	
		return false;
	}

	/**
	 * Expects a JSON object whose item_remotefiles array holds one entry per file, each with an
	 * "ID". If the array is missing, the call on it throws and the catch leaves m_remoteMachines
	 * unchanged.
	 */
	private void loadRemoteFiles() {
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        String remoteFilePath = mgr.getConfigPath() + "/item_remotefiles";
        String text = mgr.readHashedSaveData(remoteFilePath);
        if (text != null) {
        	try {
        		InputStream in = new ByteArrayInputStream(text.getBytes("UTF-8"));
        		if (in != null) {
		        	InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        			JSONObject json = new JSONObject(text);
		        	JSONArray machinesArray = json.optJSONArray("item_remotefiles");
		        	for (int i = 0; i < machinesArray.length(); i++) {
		        		JSONObject obj = machinesArray.optJSONObject(i);
		                m_remoteMachines.putOpt(obj.optString("ID"), obj);
		        	}
        			mgr.logErrorInfo("loadRemoteFiles run");
		        	reader.close();
		        	in.close();
        		}
        	} catch(Exception e) {  
            	e.printStackTrace();
            }
        }
	}
    
    // 获取IAP Item值信息
    @Override
    public JSONObject getIAPItems(){
        return iapItemList;
    }
    
    /**
     * Returns the item IDs in the JSONObject's key order. Unlike the other getters it does not
     * load the table, so it returns null until a load has happened.
     */
    @Override
    public ArrayList<String> getIAPItemIDList() {
    	ArrayList<String> list = null;
    	if (iapItemList != null) {
    		list = new ArrayList<String>();
    		Iterator it = iapItemList.keys();
    		while (it.hasNext()) {
    			list.add((String)it.next());
    		}
    	}
    	return list;
    }
    
    /**
     * Loads the table on demand, then reads ItemName. The itemID must be present in the table,
     * because the record's field is read with no null check.
     */
    @Override
    public String getIAPItemName(String itemID) {
    	if (iapItemList == null) {
    		loadIapItemList();
    	}
    	
    	JSONObject record = iapItemList.optJSONObject(itemID);
    	return record.optString("ItemName");
    }
    
    /**
     * Maps an item name to a resource code by exact, case-sensitive match. Any other name gives 0,
     * which onBuyIAPItemNative treats as a non-resource purchase and passes to
     * purchaseSucceedNative.
     */
    @Override
    public int getIAPItemType(String itemName) {
    	// coin, gem, booster, super booster, ultimate booster, collection item, slot machine key
    	int itemType = 0;
    	if (itemName.equals("coin")) {
    		itemType = 1;
    	} else if (itemName.equals("gem")) {
    		itemType = 2;
    	} else if (itemName.equals("booster")) {
    		itemType = SNSGameHelperBase.RESOURCE_TYPE_BOOSTER_X3;
    	} else if (itemName.equals("super booster")) {
    		itemType = SNSGameHelperBase.RESOURCE_TYPE_BOOSTER_X5;
    	} else if (itemName.equals("ultimate booster")) {
    		itemType = SNSGameHelperBase.RESOURCE_TYPE_BOOSTER_X10;
    	} else if (itemName.equals("collection item")) {
    		itemType = SNSGameHelperBase.RESOURCE_TYPE_COLLECTION_ITEM;
    	} else if (itemName.equals("slot machine key")) {
    		itemType = SNSGameHelperBase.RESOURCE_TYPE_MACHINE_KEY;
    	}
    	return itemType;
    }
    
    /**
     * Quantity from the table before any coin scaling. The itemID must exist, as in
     * getIAPItemName.
     */
    public int getIAPBaseQuantity(String itemID){
    	if (iapItemList == null) {
    		loadIapItemList();
    	}
    	
    	JSONObject record = iapItemList.optJSONObject(itemID);
    	return record.optInt("BaseQuantity");
    }
    
    /**
     * Accepts every string. loadSaveData does its integrity check through the config manager's
     * hash check instead.
     */
    @Override
	public boolean verifySaveData(String data) {
		return true;
	}

    /**
     * The item table is loaded first because setIAPBonusPercent, which runs last, reads it.
     * onGoesForground calls this again so config files refreshed in the background take effect.
     */
    @Override
	public void loadConfigFiles() {
        loadIapItemList();
        loadCouponsList();
        loadTaskList();
        loadRemoteFiles();
        loadIapActivityData();
        setIAPBonusPercent();
	}

    @Override
	public void loadSaveData() {
		loadedGameData = null;	

		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String fileName = "save.dat";
		
		if (!mgr.isUserFileExists(fileName)) {
			setGameData(null);
		} else {
			try {
				InputStream in = mgr.getContext().openFileInput(fileName);
				String text = SNSFileUtil.readTextFromInputStream(in);
				if (!mgr.verifySaveDataWithHash(text)) {
					mgr.logErrorInfo(fileName + " is corrupt, refuse to read it.");
					setGameData(null);
				} else {
					String gameData = mgr.stripHashFromSaveData(text);

					JSONObject data = new JSONObject(gameData);
					extraInfo = data.optJSONObject("extInfo");
					// An extInfo that is absent in a valid save still replaces the in-memory
					// object with an empty one, so nothing from before the load survives.
					if (extraInfo == null) {
						extraInfo = new JSONObject();
					}

					// keep the game data until the game scene is loaded
					String gameStr = data.optString("data");
					loadedGameData = gameStr;
					setGameData(null);
					mgr.logErrorInfo("load game data ok:" + gameData);
				}
			} catch(Exception e) {
				setGameData(null);
				mgr.logException(e);
			}
		}
	}	

	/**
	 * Passes the cached payload once and clears it, so repeated calls do not load it again. It
	 * then refreshes the friend images for unlock tickets.
	 */
	public void onGameSceneLoaded() {
		if (loadedGameData != null) {
			setGameData(loadedGameData);
			loadedGameData = null;
		}
		updateUnlockTicketStatus();
	}
	
    @Override
	public void startGameScene() {
		loadingActivity.startGameScene();
	}

	public void onStart() {
    	onResumeFromBackgroundNative();
	}

	/**
	 * Sends the session stats on the GL thread because they come from native getters.
	 */
	public void onGoesBackground() {
    	SNSServerHelper.getHelper().onApplicationGoesBackground();
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                sendSessionSpinStat();
            }
        });
	}
	
	/**
	 * Notifies the server helper, reloads every config table and then resumes native code.
	 */
	public void onGoesForground() {
    	SNSServerHelper.getHelper().onApplicationGoesForground();
		loadConfigFiles();
    	onResumeFromBackgroundNative();
	}
    
    public void onResume(){
    	SNSServerHelper.getHelper().onResume();
    }

    @Override
	public Object getExtraInfo(String key) {
		Object obj = null;
		if (extraInfo != null && key != null) {
			obj = extraInfo.opt(key);
		}
		return obj;
	}
    
    @Override
    public int getExtraInfoInt(String key){
        int val = 0;
        if (extraInfo != null && key != null) {
            val = extraInfo.optInt(key);
        }
        return val;
    }
	
    @Override
	public void setExtraInfo(String key, Object val) {
		if (key != null) {
			if (extraInfo == null) {
				extraInfo = new JSONObject();
			}
			try {
			extraInfo.put(key, val);
			} catch (Exception ex) {
				
			}
		}
	}
    
    @Override
    public void setExtraInfoInt(String key, int val) {
        if (key != null) {
            if (extraInfo == null) {
                extraInfo = new JSONObject();
            }
            try {
                extraInfo.put(key, val);
            } catch (Exception ex) {

            }
        }
    }

    @Override
	public void addGameResource(final int type, final int count) {
        slotsCasino.runOnGLThread(new Runnable() {
            @Override
            public void run() {
		    	addGameResourceNative(type, count);
            }
        });
	}

    @Override
	public int getGameResource(int type) {
        return getGameResourceNative(type);
	}

    /**
     * Returns 0 for any amount in this class.
     */
    @Override
	public int getIAPCoinCount(int money) {
		return 0;
	}

    @Override
	public int getIAPLeafCount(int money) {
		return 0;
	}

    @Override
	public void onAddFreeCoins(int coins) {
    	addGameResource(1, coins);
	}
    
    @Override
    public void onBuyIAPItem(final String itemID, final int amount, final String tid) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                  onBuyIAPItemNative(itemID, amount, tid);
            }
        });
    }
    
    /**
     * Unknown items are added to extraInfo.pendingIAP and trigger an alert. For known items the
     * transaction ID is deduplicated, added to iapList and counted into totalPay, and then one
     * reward path runs: the IAP wheel, an IAP activity, or the normal credit with special bonus,
     * coupon, dialog and save.
     */
    public void onBuyIAPItemNative(String itemID, int amount, String tid){
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	if (iapItemList == null) {
    		loadIapItemList();
    	}
    	
    	// Test purchases report a fixed SKU, so the item chosen earlier and held in curItemID
    	// takes its place.
    	if(itemID.equals("android.test.purchased")){
    		itemID = curItemID;
    	}
    	
    	JSONObject record = iapItemList.optJSONObject(itemID);
    	JSONObject rec = new JSONObject();
		try {
			rec.put("itemID", itemID);
			rec.put("tid", tid);
		} catch (Exception e) {

		}
		
		String [] btns = {mgr.getLocalizedString("OK")};
    	// Unknown purchases are kept with their transaction ID in pendingIAP and grant no reward.
    	// They reach disk only when the next save runs.
    	if (record == null) {
    		JSONArray arr = null;
    		if (extraInfo != null) {
    			arr = extraInfo.optJSONArray("pendingIAP");
    		}

    		if (arr == null) {
    			arr = new JSONArray();
    		}
			try {
				arr.put(rec);
				extraInfo.put("pendingIAP", arr);
			} catch (Exception e) {

			}
    		mgr.showAlertDialog(mgr.getLocalizedString("Invalid SKU") + itemID, mgr.getLocalizedString("No item found:") + itemID, btns, null);
    	} else {
        	// Price in whole currency units from the table. It is converted to cents minus one
        	// below.
        	int price = record.optInt("Price");
        	
    		// process payment (increase total payment)
    		JSONArray tids = extraInfo.optJSONArray("iapList");
    		if (tids == null) {
    			tids = new JSONArray();
    		}
    		mgr.logErrorInfo("transactionList:" + tids.toString());
        	try {
        		boolean isDuplicate = false;
        		int count = tids.length();
        		if (count > 0) {
        			// Scans from the newest recorded transaction back to the oldest and stops at
        			// the first matching tid.
        			for (int i = count - 1; i >= 0; i--) {
        				String lastTid = tids.optJSONObject(i).optString("tid");
        				if (lastTid.equals(tid)) {
        					mgr.logErrorInfo("duplicate tid:" + tid);
        					isDuplicate = true;
        					break;
        				}
        			}
        		}
        		
        		// Returning before any crediting means a replayed transaction adds no payment and
        		// no items.
        		if (isDuplicate) {
        			// no need to set bonus amount for duplicate transaction
            		return;
        		}
        		
				tids.put(rec);
        		extraInfo.put("iapList", tids);
        		
        		int totalPayment = getExtraInfoInt("totalPay");
        		
        		// Payment is counted as price*100-1 cents, so a Price of 5 adds 499. This matches
        		// the "$4.99" that getIAPItemPrice shows for the same record.
        		setExtraInfoInt("totalPay", totalPayment + price * 100-1);
        		
        		SNSStatsHelper.getHelper().logPayment(price * 100-1, itemID, tid);        	
        		
        		// Native code gets the same 499-style amount, so its purchase total moves in step
        		// with extraInfo's totalPay.
        		syncGameTotalIapWithAddedNative(price*100-1);
			} catch(Exception e) {

    		}
        	
    		String itemName = record.optString("ItemName");
    		int itemType = getIAPItemType(itemName);
        	// Coin quantities are stored in hundreds, so a Quantity of 50 credits 5000 coins. A
        	// positive amount argument replaces the table value.
        	int itemCount = record.optInt("Quantity");
        	if(itemType == 1){
        		itemCount *= 100;
        	}
        	
            if(amount > 0){
                itemCount = amount;
            }
        	
            // On the wheel path the count is multiplied by the native wheel multiplier and logged.
            // This branch calls addGameResource nowhere, and the coupon, dialog and save steps
            // below do not run.
            if (isIapWheelSpinNative()){
                caculateIapWheelBeiValueNative();
                showIapWheelPurchaseStateNative(true);
                int wheelBeiValue = getIapWheelBeiValueNative();
                itemCount = itemCount * wheelBeiValue;
                
                if(itemType == 1
        				|| itemType == 2){
            		try{
            			if (slotsCasino != null) {
                            final int _itemType = itemType;
                            final int _itemCount = itemCount;
                            slotsCasino.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SNSStatsHelper.getHelper().logResource(_itemType, _itemCount, 1);
                                }
                            });
            			}
            		}catch(Exception ex){
            			
            		}
        		}
            }else if (iapActivityIsBuying()) {
            	// On the activity path, native code supplies the reward type and count, and the
            	// table quantity is ignored.
            	iapActivityBuyEnd();
            	int count = iapActivityGetRewardCount();
            	int type = iapActivityGetRewardType();
        		addGameResource(type, count);
        		if(type == 1
        				|| type == 2){
            		if (slotsCasino != null) {
                        final int _itemType = type;
                        final int _itemCount = count;
                        slotsCasino.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SNSStatsHelper.getHelper().logResource(_itemType, _itemCount, 1);
                            }
                        });
        			}
        		}
            } else {
            	// The special bonus is added before crediting, so the dialog and any coupon rate
            	// below count the boosted amount.
            	int addup = mgr.getSpecialIapBonusAmount(itemID, itemCount); // 特别商品额外赠送
            	itemCount += addup;
            	// Type 0 means the name is not a known resource, so native code handles the item
            	// ID itself.
            	if(itemType > 0){
            	    addGameResource(itemType, itemCount);
            	}else{
            	    purchaseSucceedNative(itemID);
            	}
            	
        		String strName = SNSStringUtil.getPluralWord(itemName, itemCount);
        		String msg = mgr.getLocalizedString("You just bought ") + itemCount + " " + mgr.getLocalizedString(strName, strName)
        			+ mgr.getLocalizedString(" successfully!");
        		
        		// check for coupons
        		int couponRate = 0;
        		long couponAddup = 0;
                String couponID = m_couponID; // coupon id recorded when the item was chosen
        		// Coupons apply only to coins and gems. The bonus is rate percent of the final
        		// count: 5000 coins with rate 20 adds 1000. Recording the coupon's ver marks it
        		// used. m_couponID is cleared only on this path, so it stays set across purchases
        		// of other types.
        		if (couponID != null && (itemType == 1
        				|| itemType == 2)) {
                    JSONObject coupon = getCouponInfo(couponID);
                    if (coupon != null) {
                        couponRate = Integer.parseInt(coupon.optString("rate"));
                        couponAddup = itemCount;
                        couponAddup = couponRate * couponAddup / 100;
                        String key = String.format("couponVer-%s", couponID);
                        String ver = coupon.optString("ver");
                        if (ver != null) {
                            this.setExtraInfo(key, ver);
                        }
                    }

                    m_couponID = null;
                }
        		
                setIapCollectNumberNative(itemID);
                	
        		if (couponAddup > 0) {
        			addGameResource(itemType, (int)couponAddup);
        			// The localized format string takes four arguments in this order: message,
        			// rate, bonus count and item name.
        			msg = String.format(mgr.getLocalizedString("%1s As you use a %2s bonus coupon, you got a bonus of %3s %4s."),
        					msg, couponRate, couponAddup, itemName);
        		}
        		
        		// When the wheel action is on, the dialog's OK button opens the IAP wheel on the
        		// GL thread.
        		if (mgr.isOpenIapWheelAction()) {
        			SNSDialogListener buyItemhandle = new SNSDialogListener() {
    					@Override
    					public void onButtonClick(int idx) {
    						Cocos2dxHelper.runOnGLThread(new Runnable() {
    				            @Override
    				            public void run() {
    				            	try {
    				                	showIapWheelNative();
    				                } catch (Exception e) {
    				                    e.printStackTrace();
    				                }
    				            }
    				        });
    					}
    				};
    				mgr.showAlertDialog(mgr.getLocalizedString("Thank You"), msg, btns, buyItemhandle);
        		}else {
        			mgr.showAlertDialog(mgr.getLocalizedString("Thank You"), msg, btns, null);
                }

        		// Saving calls native getGameData through exportToString, so it runs on the GL
        		// thread. It is posted after the addGameResource tasks queued above.
        		runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        saveGame();
                    }
                });
        		
        		// Coin and gem grants are logged to statistics on the UI thread with the final
        		// count.
        		if(itemType == 1
        				|| itemType == 2){
            		try{
            			if (slotsCasino != null) {
                            final int _itemType = itemType;
                            final int _itemCount = itemCount;
                            slotsCasino.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SNSStatsHelper.getHelper().logResource(_itemType, _itemCount, 1);
                                }
                            });
            			}
            		}catch(Exception ex){
            			
            		}
        		}
        	}
    	}
    }
	
	/**
	 * BonusRate is a whole percent, and the float division sends 25 as 0.25. Records with an empty
	 * or zero rate send nothing. The value is read from the table on each call so that reloaded
	 * tables take effect.
	 */
	public void setIAPBonusPercent() {
        if (iapItemList == null) {
            loadIapItemList();
        }
        
        if (iapItemList != null) {
        	JSONArray arr = iapItemList.names();
            
            for (int i = 0; i < arr.length(); i++) {
            	String key = null;
            	try {
            		key = arr.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	JSONObject obj = iapItemList.optJSONObject(key);
            	float rate = 0;
            	final String strValue = obj.optString("BonusRate"); //get the value from iapItemList directly for dynamic changes.
            	if(strValue != null && strValue.length() > 0){
            		rate = Integer.parseInt(strValue);
            	}
            	if (rate > 0) {
            		setIapPercentNative(key, rate/100);
            	}
            }
        }
    }
	
	@Override
    public int getIAPItemCount(String itemID) {
        if (iapItemList == null) {
            loadIapItemList();
        }
        String item = convertAndroidItemID(itemID);
        JSONObject record = iapItemList.optJSONObject(item);
        
        return (record == null ? 0 : record.optInt("Quantity"));
    }
	
	/**
	 * Lowercases with the US locale so the result does not depend on the device language. An ID
	 * that starts with special_gems is renamed, so Special_Gems_5 becomes gem_5.
	 */
	public String convertAndroidItemID(String itemID) {
		String id = itemID.toLowerCase(Locale.US);
		if (id.startsWith("special_gems")) {
			id = id.replace("special_gems", "gem");
		}
		return id;
	}
	
	@Override
	public void buyIapItemInfo(String iapItemID, String iapItemName){
		JSONObject record = iapItemList.optJSONObject(iapItemID);
        int itemCount = record.optInt("Quantity");
        int price;
        String coinName  = "coin";
        String gemName = "gem";
        if(-1 != iapItemName.indexOf(coinName)){
        	int index = iapItemName.indexOf(coinName);
        	String priceStr = iapItemName.substring( index+coinName.length() );
        	price = Integer.parseInt(priceStr);
            itemCount *= 100;
        }else if( -1 != iapItemName.indexOf(gemName)){
        	int index = iapItemName.indexOf(gemName);
        	String priceStr = iapItemName.substring( index+gemName.length() );
        	price = Integer.parseInt(priceStr);
        }else{
        	price = 8; //the default value is 8
        }
        
        final String tmpName = iapItemName;
        final int tmpCount = itemCount;
        final int tmpprice = price;
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                  try {
                	  buyIapItemInfoNative(tmpName, tmpCount, tmpprice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
	private native void buyIapItemInfoNative(String name, int count, int price);
	
    /**
     * The billing runnable reads this field when it runs, not when it is posted, so a second
     * buyIAPItem in between replaces the ID it sees.
     */
    private String pendingParam = null;
    /**
     * Only stopped and cleared here, by onBuyIAPItemFinished. This class never creates it.
     */
    private HandlerThread pendingThread = null;
    @Override
	public void buyIAPItem(String itemID) {
        // Keeps only the text after the last dot, so com.app.coin_5 becomes coin_5. The ID is then
        // normalized before dispatch.
        int idx = itemID.lastIndexOf(".");
        if (idx >= 0) {
            itemID = itemID.substring(idx + 1);
        }
        onBuyIAPItemFinished();
        itemID = convertAndroidItemID(itemID);
        pendingParam = itemID;
        // The store flow depends on PLATFORM_CURRENT: 0 uses Google billing on the UI thread, 1
        // uses Amazon with the casino's SKU prefix, 4 and 5 start nothing, and 11 to 14 pass the
        // ID to a platform plugin helper.
        if (SNSConfigManager.PLATFORM_CURRENT == 0) {
			slotsCasino.runOnUiThread(new Runnable() {
				public void run() {
					try {
						SNSGoogleBillingHelper.getHelper().buyItem(pendingParam);
					} catch (IllegalStateException e) {
						// The billing helper can be unready just after start-up. In that case the
						// user gets a short retry toast and no purchase starts.
						Toast.makeText(slotsCasino, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
					}
				}
			});
        } else if (SNSConfigManager.PLATFORM_CURRENT == 1) {
            // The request ID is stored with the full SKU through slotsCasino so the store's later
            // response can be matched to it.
            String itemName = slotsCasino.getIAPPrefix() + itemID; 
            String requestId = PurchasingManager.initiatePurchaseRequest(itemName);
            slotsCasino.storeRequestId(requestId, itemName);
            Log.v("Amazon-IAP", String.format("Sending Request for Sku: %s Request ID: %s" + requestId, itemName, requestId));
        } else if(SNSConfigManager.PLATFORM_CURRENT == 4 || SNSConfigManager.PLATFORM_CURRENT == 5){
            // no purchase flow started for these platforms
        } else if (SNSConfigManager.PLATFORM_CURRENT == 11) {
        	final String p_itemID = itemID;
			slotsCasino.runOnUiThread(new Runnable() {
				public void run() {
					SNSConfigManager.callPluginMethod("SNSPaypalBillingHelper", "getHelper", "buyItem",
							p_itemID);
				}
			});

        } else if (SNSConfigManager.PLATFORM_CURRENT == 12) {
        	final String p_itemID = itemID;
			slotsCasino.runOnUiThread(new Runnable() {
				public void run() {
					SNSConfigManager.callPluginMethod("SNSFridayBillingHelper", "getHelper", "buyItem",
						p_itemID);
				}
			});        
        } else if( SNSConfigManager.PLATFORM_CURRENT == 13 ){
        	SNSConfigManager.callPluginMethod("TeebikGameSDKHelper", "getHelper", "buyItem", itemID);
        } else if (SNSConfigManager.PLATFORM_CURRENT == 14) {
			SNSConfigManager.callPluginMethod("SNSCmcmHelper", "getHelper", "buyItem", itemID);
		}
    }
	
    /**
     * Quits and clears any pending handler thread. buyIAPItem and onDestroy both call it.
     */
    public void onBuyIAPItemFinished() {
        if (pendingThread != null) {
            pendingThread.quit();
            pendingThread = null;
        }
    }

    @Override
	public int getIAPItemPriceInt(String itemID) {
        if (iapItemList == null) {
            loadIapItemList();
        }
        JSONObject rec = iapItemList.optJSONObject(itemID);
        return (rec == null ? 0 : rec.optInt("Price"));
	}
    
    @Override
    public int getIAPItemLocalPriceInt(String itemID) {
        if (iapItemList == null) {
            loadIapItemList();
        }
        JSONObject rec = iapItemList.optJSONObject(itemID);
        return (rec == null ? 0 : rec.optInt("LocalPrice"));
	}
    
    @Override
    public String getIAPItemLocalPrice(String itemID) {
        if (iapItemList == null) {
            loadIapItemList();
        }
        JSONObject rec = iapItemList.optJSONObject(itemID);
        String priceText = null;
        if (rec == null) {
        	
        } else {
            int p = rec.optInt("Price");
    		priceText = "$" + String.valueOf(p-1) + ".99";
        	
        	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        	String subAppID = mgr.getGameDataListener().getGameConfigParam(2);
        	if(subAppID.equals("60") 
        	   || subAppID.equals("65") 
        	   || subAppID.equals("66")
        	   || subAppID.equals("68")){
        		p = rec.optInt("LocalPrice");
        		priceText = "NT$" + String.valueOf(p);
        	}
        }
        
        return priceText;
    }
    
    @Override
	public String getIAPItemPrice(String itemID) {
        if (iapItemList == null) {
            loadIapItemList();
        }
        JSONObject rec = iapItemList.optJSONObject(itemID);
        String priceText = null;
        if (rec == null) {
        	
        } else {
            int p = rec.optInt("Price");
    		priceText = "$" + String.valueOf(p-1) + ".99";
        }
        
        return priceText;
	}

    @Override
	public ArrayList<String> getStoredTransactionIDList() {
        ArrayList<String> list = null;
        JSONArray arr = extraInfo.optJSONArray("iapList");
        if (arr == null) {
        	
        } else {
        	list = new ArrayList<String>();
        	for (int i = 0; i < arr.length(); i++) {
        		JSONObject rec = arr.optJSONObject(i);
        		if (rec != null) {
                    list.add(rec.optString("tid"));
        		}
        	}
        }
        return list;
	}

    @Override
	public void onAddItem(String itemID, int count) {

	}
    
    @Override
	public void saveGame() {
		if (extraInfo != null) {
			int count = 0;
			String cnt = extraInfo.optString("cnt");
			if (cnt != null && cnt.length() > 0) {
				count = Integer.parseInt(cnt);
			}
			if (count == 0) {
				count = 1;
			}
			try {
				extraInfo.put("cnt", "" + (count + 1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			saveGame(null);
		}
	}

	public void saveGame(String data) {
        String saveStr = data;
        // With no data given, the save string is built from native game data. exportToString
        // returns an empty string for short game data, and that skips the write so save.dat is not
        // overwritten with nothing.
        if (saveStr == null) {
        	saveStr = exportToString();
        }
        
        if (saveStr != null && saveStr.length() > 0) {
			saveToLocalFile(saveStr);
			
			try {
				if (slotsCasino != null) {
					slotsCasino.runOnUiThread(new Runnable() {
						public void run() {
							SNSStatsHelper.getHelper().saveStats();
						}
					});
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        }
	}

	public String getFacebookUserName() {
		return SNSFacebookHelper.getHelper().getFacebookName();
	}
	
	public String getFacebookUID() {
        return SNSFacebookHelper.getHelper().getFacebookUid();
	}
	
	public boolean isFacebookLogin() {
        return SNSFacebookHelper.getHelper().isLoggedIn();
	}

	public void facebookLogin() {
        SNSFacebookHelper.getHelper().login();
	}
	public void facebookPublishFeed(){
		SNSFacebookHelper.getHelper().startAction(SNSFacebookHelper.ACTION_PUBLISH_FEED);
	}
	
	/**
	 * When the user is not logged in, this only starts a login and posts no feed, so the caller
	 * has to call it again. Otherwise it reads name, caption, description, link and picture from
	 * the JSON. A parse error still sends the message, with its default what and no parameters.
	 */
	public void facebookPublishCustomFeed(String info){
		Log.i("facebook---publish","facebook publich custom feed----==");
		if(!isFacebookLogin()){
			Log.i("facebook---publish","facebook is not login!!!");
			slotsCasino.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					facebookLogin();           
				}
			});
			Log.i("facebook---publish","facebook login\u951b\ufffd\u951b\ufffd\u951b\ufffd\u951b\ufffd\u951b\ufffdstarting==");
		}else{
			Message msg = new Message();
			try {
				JSONObject jsonInfo = new JSONObject(info);
				String name = jsonInfo.optString("name");
				String caption = jsonInfo.optString("caption");
				String description = jsonInfo.optString("description");
				String link = jsonInfo.optString("link");
				String picture = jsonInfo.optString("picture");
				Bundle params = new Bundle();
				params.putString("name", name);
				params.putString("caption", caption);
				params.putString("description", description);
				params.putString("link", link);
				params.putString("picture", picture);
				msg.what = SNSFacebookHelper.ACTION_PUBLISH_FEED;
				msg.obj = params;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SNSFacebookHelper.getHelper().startActionWithMessage(msg);
		}
	}
	
	public void facebookLogout() {
        // Runs on the UI thread. The stored user info and ranking session are cleared even if
        // logout throws.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
            	try{
                	SNSFacebookHelper.getHelper().logout();
            	}catch(Exception ex){
            		ex.printStackTrace();
            	}
            	SNSFacebookHelper.getHelper().clearFbUserInfo();
            	SNSFacebookHelper.getHelper().clearRankingSession();
            }
        });
	}
	
	
	public void facebookInviteFriend() {
		SNSFacebookHelper.getHelper().startAction(SNSFacebookHelper.ACTION_SEND_INVITE);
	}
	
	public void facebookInviteOrFeed(){
		SNSFacebookHelper.getHelper().startAction(SNSFacebookHelper.ACTION_INVITE_OR_FEED);
	}
	
	/**
	 * Fetches app messages on the UI thread and maps each one to request_id, message, sender_uid
	 * and sender_name. An entry without a "from" object throws and is skipped by the per-entry
	 * catch. The list goes to native code on the GL thread as {"messages":[...]}. A null result
	 * skips the native call.
	 */
	public void getFacebookMessageData(){
    	slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
		    	SNSFacebookHelper.getHelper().getAppMessageByGraphAPI(new SNSFBFuncCallback(){
					@Override
					public void onFuncCompleted(Object result, Object userData) {
						if(null != result){
							JSONArray messages = new JSONArray();
							JSONArray array = (JSONArray)result;
							for(int i=0; i<array.length(); i++){
								try {
									JSONObject aMsg = (JSONObject)array.get(i);
									//SenderId
									JSONObject fromObj = aMsg.optJSONObject("from");
									JSONObject aData = new JSONObject();
									aData.put("request_id",aMsg.optString("id"));
									aData.put("message",aMsg.optString("message"));
									aData.put("sender_uid",fromObj.optString("id"));
									aData.put("sender_name",fromObj.optString("name"));
									messages.put(aData);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							

                            slotsCasino.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									JSONObject messagesDic = new JSONObject();
									try {
										messagesDic.put("messages",messages);
									} catch (Exception e) {
										e.printStackTrace();
									}
									onGetFacebookMessageDataNative(messagesDic.toString());									
								}

    						});
						}
					}
		    	});
			}
    	});
	}
	
    /**
     * A null friend list reaches native code as null. Otherwise the list is wrapped as
     * {"friends":[...]} and passed on the GL thread.
     */
    public void showFacebookAllFriends(){
    	slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
		        SNSFacebookHelper.getHelper().getAllFriends(new SNSFacebookFriendListener(){
	    			public void onFacebookGetFrds(final JSONArray friends){
                        slotsCasino.runOnGLThread(new Runnable() {
							@Override
							public void run() {
    	                    if(null == friends){
    	                    	onGetFacebookAllFriendsNative(null);
    	                    }else{
    	                    	JSONObject friendsDic = new JSONObject();
    	                    	try {
									friendsDic.put("friends",friends);
								} catch (Exception e) {
									e.printStackTrace();
								}
    	                    	onGetFacebookAllFriendsNative(friendsDic.toString());	    								
    	                    }
    						}
	    					
    					});
    		    		
	    			}
		    	});
			}
    	});

    }
    
    /**
     * fids is a comma-separated list of Facebook IDs. Both callback arguments are returned to
     * native code as {"ret":...,"data":...}.
     */
    public void getRankingDataWithFIDs(final String fids){
    	
    	slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				SNSFacebookHelper.getHelper().getRankingDataWithFIDs(fids.split(","),new SNSFBFuncCallback(){
					@Override
					public void onFuncCompleted(final Object result, final Object userData) {
                        slotsCasino.runOnGLThread(new Runnable() {
							@Override
							public void run() {
			    	            JSONObject resultJson  = new JSONObject();
			    	            try {
									resultJson.put("ret",result);
									resultJson.put("data",userData);
								} catch (Exception e) {
									e.printStackTrace();
								}
			    	            
			    	            onGetRankingDataWithFIDsNative(resultJson.toString());
							}
    						});
		    		
					}
		    	});
			}
		});
    	
    	
    }
	
	public void sendGiftToFriends(){
		SNSFacebookHelper.getHelper().sendGiftToFriendsDaily();
	}
	
	public void deleteOneFacebookMsg(final String msgId){
    	slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				SNSFacebookHelper.getHelper().notificationClear(msgId);
			}
		});

	}
	
	public void getCanSendGiftFriends(){
    	slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				FBOperationHelper.getHelper().getCanSendGiftFriends();
			}
		});
    }
	
	public void connectFacebook(){
    	slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				if(!SNSFacebookHelper.getHelper().isLoggedIn()){
					SNSFacebookHelper.getHelper().login();
				}
			}
		});
    }

    @Override
	public JSONObject getCustomInfoForFacebookRanking() {
    	JSONObject info = new JSONObject();
    	try {
	    	info.put("normalOrderScore", getNormalOrderScoreNative());
	    	info.put("timeLimitedOrderScore", getTimeLimitedOrderScoreNative());
			info.put("newTimeLimitedOrderScore", getNewTimeLimitedOrderScoreNative());
			//advanced time limited order
			info.put("advancedTimeLimitedOrderScore",getAdvancedTimeLimitedOrderScoreNative());
    	} catch (Exception ex) {
    		
    	}
		return info;
	}

    @Override
    public void onFacebookPublishFeedSuccess() {
    	runOnGLThread(new Runnable() {
    		@Override
    		public void run() {
    			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    			int bonusCoins = onFacebookPublishFeedSuccessNative();
    			String shareMsg = mgr.getLocalizedString("Share success!");
    			if (bonusCoins != 0) {
    				shareMsg = mgr.getLocalizedString("Share success, Bouns ") + bonusCoins + mgr.getLocalizedString(" coins!");
    			}
    			SNSDialogListener handle = new SNSDialogListener() {
    				@Override
    				public void onButtonClick(int idx) {
    				}
    			};
    			mgr.showAlertDialog(mgr.getLocalizedString("Share"), shareMsg,
    					new String[]{mgr.getLocalizedString("OK")}, handle);
    		}
    	});
    }

    @Override
    public String exportToString() {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	String gameStr = getGameData();
    	String saveStr;
    	if (gameStr.length() < 3) {
    		saveStr = "";
    	} else {
    		JSONObject data = new JSONObject();
    		try {
    			data.put("data", gameStr);
    			data.put("extInfo", extraInfo);
    		} catch (Exception e) {
    			mgr.logException(e);
    		}
    		saveStr = mgr.addHashToSaveData(data.toString());
    	}
    	return saveStr;
    }

    @Override
    public boolean importFromString(String data) {
    	return saveToLocalFile(data);
    }

    @Override
    public boolean saveToLocalFile(String saveStr) {
    	boolean ret = false;
    	try {
    		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    		String fileName = "save.dat";
    		OutputStream out = mgr.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
    		try {
    			SNSFileUtil.writeTextToOutputStream(out, saveStr);
    		} finally {
    			out.close();
    		}
    		ret = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return ret;
    }

    public void onDestroy() {
    	// Stops any pending purchase thread, then shuts down the server helper, then tears down
    	// native state.
    	onBuyIAPItemFinished();
    	SNSServerHelper.getHelper().onDestroy();
    	onDestroyNative();
    }

    public void buyGooglePlayItem(String itemID) {
    	SNSGoogleBillingHelper.getHelper().buyItem(itemID);
    }
    
    /**
     * Native methods bound through the game library that testNativeMethod checks.
     */
    private native boolean isIapWheelSpinNative();
    private native void purchaseSucceedNative(String itemID);
    public native void setIapPercentNative(String itemID, float percent);
    public native void setIapCollectNumberNative(String itemID);
    private native void showIapWheelNative();
    private native void caculateIapWheelBeiValueNative();
    private native int getIapWheelBeiValueNative();
    private native int  addGameResourceNative(final int type, final int count);
    private native void showIapWheelPurchaseStateNative(boolean flag);
    private native void onGetFacebookAllFriendsNative(String dataList);
    private native void onGetFacebookMessageDataNative(String dataList);
    private native void onGetRankingDataWithFIDsNative(String data);
    
	public native void fileLoadingPercentNative(String filename, int percent);

	public native void bindSNSIdNative(String sns, String sid);
    
    public native void setUserProfileNative(String name, String gender, String locale);
    
	public native int getServerKeyNative(Context context);
	
	public native boolean setGameData(String data);
	
	public native void pauseGame(boolean pause);
	
	public native String getGameData();
	
	public native void onResumeFromBackgroundNative();
	
	private native int getGameResourceNative(int type);
	
	public native void severToSetMissionByTag(int taskId, int duration);

	public native void beginSyncWithServerNative();
	
	private native void setGoldsAmount();
	
    private native void onFacebookEachLoginFinishedNative(boolean succeeded);
    private native void onFacebookLoginFinishedNative();
    private native int onFacebookPublishFeedSuccessNative();
    private native void syncGameTotalIapWithAddedNative(int addedAmount);
    private native void postNotificationTo2dxNative(String jsonData);
    private native long getNormalOrderScoreNative();
    private native long getTimeLimitedOrderScoreNative();
    private native void setThreeFriendHeadImageNative(String headStr1,String headStr2, String headStr3,int wheelType);
    private native long getNewTimeLimitedOrderScoreNative();
    private native long getAdvancedTimeLimitedOrderScoreNative();
    public native void selectCountryNative(String country_name, String country_id, String tel_code);
	public native void selectGenderNative(String id);
	private native void iapActivityBuyEnd();
	private native boolean iapActivityIsBuying(); 
	private native int iapActivityGetRewardCount();
	private native int iapActivityGetRewardType();

	public native String getStatExportDataNative();
	private native void onDestroyNative();
	public native String getSessionStatNative();
	public native void alertCallBackNative(int tag, String txt);

	@Override
	public abstract String getGoogleLicenseKey();
	
	@Override
	public String exportToString1() {
		return null;
	}
	
    @Override
	public void onReceivedFrdRequest(String fid, String type) {

	}

    @Override
	public void addFBMessage(String msgid, String uid, String data, String message, String name) {
    	
	}

    @Override
	public void clearFBMessage() {
    	
	}

	@Override
	public void setGameDataFB(String fbdata) { };
	
	@Override
	public void onFacebookLoginFinished() {
		onFacebookLoginFinishedNative();
	};
	
	private boolean _isFacebookLogined = false;
	
	@Override
	public void onFacebookEachLoginFinished(final boolean isSucceeded) {
        // Results are ignored until game resources are loaded, and only a change in login state is
        // passed on. The tracked state starts false, so a first failed login forwards nothing. A
        // successful login also binds the Facebook ID and name in native code.
        if (gameResourceLoaded && _isFacebookLogined != isSucceeded) {
            _isFacebookLogined = isSucceeded;
            onFacebookEachLoginFinishedNative(isSucceeded);
            if(isSucceeded) {
                String uid = SNSFacebookHelper.getHelper().getFacebookUid();
                String name = SNSFacebookHelper.getHelper().getFacebookName();
                bindSNSId(uid, name);
            }
        }
	};
	
	@Override
	public void setUserProfile(String name, String gender, String locale) {
	}
	
	@Override
	public void setUserProfile(String fid, String name, String gender, String locale) {
	}

	@Override
	public boolean isGameLoaded() {
		return false;
	}

	@Override
	public void addKakaoFriend(String uid, String name, int block, int installed) {
		
	}
	
	@Override
	public void removeAllKakaoFriend() {
		
	}

	@Override
	public void setFbPlayerInfo(String fbid, String fbname) {
		
	}

	@Override
	public void onJoinVoiChannel(boolean result) {
	}

	@Override
	public void onVoiMuteStateChanged(boolean result) {
	}

	@Override
	public void onExitChannel(boolean result) {
	}

	@Override
	public void updateGooglePlayButtons(int flag) {
	}

	@Override
	public void showDialog(String title, String content) {
	}

	@Override
	public void postRequestNative(int type) {
	}

	@Override
	public void kakaoLogoutFinishedFile() {
	}

	@Override
	public String loadSaveFileData() {
		return null;
	}

	@Override
	public boolean setGameDataStr(String data) {
		return false;
	}

	@Override
	public int getKakaoInviteCount() {
		return 0;
	}

	@Override
	public int getKakaoMessageStampNative() {
		return 0;
	}

	@Override
	public int[] getKeyValuesFromSaveData(String saveStr) {
		return null;
	}

	@Override
	public int getUID_placeholder_unused() {
		return 0;
	}

	@Override
	public int getServerKey() {
		return getServerKeyNative(loadingActivity);
	}
	
	public void onBackPressed() {
		if (slotsCasino != null)
		slotsCasino.onBackPressed();
	}

	@Override
	public String getLanguageCode() {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		return mgr.getLanguageEnv();
	}

	public void writeEmailToSupport() {
        slotsCasino.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SNSConfigManager mgr = SNSConfigManager.getConfigManager();
                mgr.writeEmailToSupport();
            }
        });
	}
	
	public void showRatingHint() {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	mgr.showRatingHint();
	}
	
	public String getLocalizedString(String key) {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	return mgr.getLocalizedString(key, key);
	}
	
	/**
	 * Returns the cached icon path even when the file does not exist yet, and starts a load on the
	 * UI thread. A caller that polls again picks up the file once it arrives.
	 */
	public String getFBImagePath(String fbid) {
		String path = SNSFacebookHelper.getHelper().getFacebookIconPath(fbid);
		
		if (path == null || (!(new File(path).exists()))) {
	        slotsCasino.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	        		SNSFacebookHelper.getHelper().loadFacebookIcon(fbid);
	            }
	        });
		}
		
		return path;
	}

	
	public int getPlatformType() {
		return SNSConfigManager.PLATFORM_CURRENT;
	}
	
	@Override
	public int getTopFarmCurAPIVersion(){
		return 0;
	}
	
	@Override
	public int recordPurchaseEvents(String ipaId, String price, String tid){
		return 0;
	}
	
	@Override
	public void purchaseAlipay(String itemID){
		
	}

	@Override
	public String getGameConfigParam(int paramType) {
		if (paramType == 4) {
			return "3";
		}
		return null;
	}
	
	@Override
	public void onReceiveFBTicket(Message message) {
		mgr2.logErrorInfo("receive ticket:" + message.toString());
    	String userInfoStr = message.getData().getString("userInfo");
    	JSONObject userInfo = null;
		try {
			userInfo = new JSONObject(userInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	// The level must parse as an integer. It selects the extraInfo key unlock_ticket_<level>.
    	int machineID = Integer.parseInt(userInfo.optString("level"));
    	String key = String.format("unlock_ticket_%s", machineID);
    	JSONArray arr = (JSONArray)this.getExtraInfo(key);
    	if (arr != null) {
    		if (arr.length() >= 3) {
    			return;
    		}
    	} else {
    		arr = new JSONArray();
    	}

    	JSONObject fbFriend = (JSONObject)userInfo.opt("replier");
        if(fbFriend == null)
            fbFriend = (JSONObject)userInfo.opt("from");
    	if (fbFriend != null) {
	    	String fbid = fbFriend.optString("fbid");
            if(fbid == null || fbid.length() == 0)
                fbid = fbFriend.optString("id");
	    	
	    	// 拉头像
	    	SNSFacebookHelper.getHelper().loadFacebookIcon(fbid);
	    	
	    	// Compares stored fbid values only, so a sender recorded under "id" is not matched on
	    	// later tickets.
	    	if (arr.length() > 0) {
		    	// if is person who send ticket before, return
		    	for (int i = 0; i < arr.length(); i++) {
		    		try {
						String fbid2 = arr.getJSONObject(i).optString("fbid");
						if (fbid2.equals(fbid)) {
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	    	}
	    	
	    	// else record "from" info
	    	arr.put(fbFriend);
	    	this.setExtraInfo(key, arr);

            this.updateUnlockTicketStatus();

	    	if (arr.length() >= 3) {
	    		mgr2.setNSDefaultValue("kPendingTicketRequest", "0");
	    	}
    	}
	}
	
	public void updateUnlockTicketStatus() {
		// Only machines 1, 2 and 3 are refreshed. Each gets up to three image paths, a placeholder
		// icon for friends without an fbid, and null for empty slots. The 3-sender cap in
		// onReceiveFBTicket keeps the list within the array.
		int[] ids = new int[]{1, 2, 3};
		for (int n = 0; n < ids.length; n++) {
			String key = "unlock_ticket_" + ids[n];
	    	JSONArray tickets = (JSONArray)this.getExtraInfo(key);
	    	if (tickets != null) {
	    		int idx = 0;
	    		String[] img = new String[3];
	        	for (int i = 0; i < tickets.length(); i++) {
	        		JSONObject user = null;
					try {
						user = tickets.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String fbid = user.optString("fbid");
					if(fbid == null || fbid.length() == 0){
						img[idx] = "Icon@2x.png";
					}
					else
						img[idx] = SNSFacebookHelper.getHelper().getFacebookIconPath(fbid);
					idx++;
	        	}
	        	setThreeFriendHeadImageNative(img[0], img[1], img[2], ids[n]);
	    	}
		}
	}
	
	/**
	 * The filename is appended directly to the document root, so any separator must already be in
	 * one of them. The string is written in the platform default charset. A failure while closing
	 * makes the result false.
	 */
	public boolean writeToDocumentsFile(String str, String filename){
		boolean bRet=false;  
		  
		BufferedOutputStream bos=null;  
		FileOutputStream fos=null;  
		File file=null;  
		try{  
		    byte[] bytes = str.getBytes();
		    SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			String path = mgr.getDocumentRootPath();
	        file = new File(path + filename);
		    fos=new FileOutputStream(file);  
		    bos=new BufferedOutputStream(fos);  
		    bos.write(bytes);  
		    bRet = true;  
		   }  
		 catch(Exception e){  
		    e.printStackTrace();  
		   }  
		 finally{  
		   if(bos!=null){  
		     try{  
		      bos.close();  
		     }  
		     catch(Exception e){  
		      e.printStackTrace();  
		      bRet = false;
		     }  
		   }  
		  }  
		   
		  return bRet;  
	}

	/**
	 * Set by useCoupon and consumed by the next coin or gem purchase in onBuyIAPItemNative.
	 */
	String m_couponID = null;
	public void useCoupon(String coupon_id) {
		m_couponID = coupon_id;
	}
	
	public void completeAction(String actionID) {
	}

	/**
	 * Opens the browser from a new background thread, not on the caller's thread.
	 */
	public void openURL(final String url) {
		new Thread() {
			@Override
			public void run() {
				mgr2.openURLByBrowser(url);
			}
		}.start();
	}

	@Override
	public void startMainActivity() {
	}
	
	public int getConfigInt(String key) {
		return SNSConfigManager.getConfigManager().getConfigInt(key);
	}

	public String getConfigString(String key) {
		return SNSConfigManager.getConfigManager().getConfigValue(key);
	}

	public String getConfigString(String key, boolean checkSystemInfo) {
		return SNSConfigManager.getConfigManager().getConfigValue(key, checkSystemInfo);
	}
	
	public void setConfigInt(String key, int defval) {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	mgr.setConfigInt(key, defval);
	}
	
	public String getCurrentUserID() {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	return mgr.getCurrentUserID();
	}
	/*
	 * check ad status
	 */
	public boolean isAdVisible() {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	return mgr.isAdVisible();
	}
	
	public boolean isFreeCoinsVisible() {
    	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	return mgr.isFreeCoinsVisible();
    }
	
	int clickOfferButtonCount = 0;
	/**
	 * Offers show only on platforms 0, 4, 5 and 13. zh-TW always gets one fixed offer type. Other
	 * languages alternate between two types, starting with the first, and the counter advances
	 * only on that path.
	 */
	public void showLimeiOffer() {
		if(SNSConfigManager.PLATFORM_CURRENT == 0
		   || SNSConfigManager.PLATFORM_CURRENT == 4 
		   || SNSConfigManager.PLATFORM_CURRENT == 5
		   || SNSConfigManager.PLATFORM_CURRENT == 13){
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			if("zh-TW".equals(mgr.getLanguageEnv())){
				showPopupOfferOfType("metaps");
			}else{	
				// alternate between the two offer walls
				if(clickOfferButtonCount%2 == 0)
					showPopupOfferOfType("getjarWall");
				else
					showPopupOfferOfType("engage");
				clickOfferButtonCount++;
			}
    	}
	}

	public void showTinyMobi() {
		
	}
	
	public boolean showTapjoyOffer() {
		return true;
	}
    
    /**
     * Waits 1.2 seconds on a background thread, then shows the special IAP offer on the UI thread.
     */
    public void showRandomPopupOffer() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mgr2.showSpecialIapOffer();
                    }
                });
            }
        }.start();
    }

    /**
     * Uses the spin-5 vendor list and falls back to the general list when it is empty.
     * Math.random() is below 1, so for a 3-entry list idx is 0, 1 or 2.
     */
    public void showSpin5PopupOffer() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                    String venderStr = mgr2.getConfigValue("kPopupOfferSpin5List");
                    if(venderStr == null || venderStr.length() == 0)
                        venderStr = mgr2.getConfigValue("kPopupOfferList");
                    if( venderStr != null && venderStr.length() != 0 ){
                        String [] venderArr = venderStr.split(",");
                        int count = venderArr.length;
                        int idx  = (int)(count * Math.random());// random show without limitation
                        showPopupOfferOfType(venderArr[idx]);
                    }
            }
        });
    }
	
	public void showPopupOffer() {
    	runOnUIThread(new Runnable() {
            @Override
            public void run() {
		      SNSServerHelper.getHelper().showPopupOffer();
            }
        });
	}
    
	public boolean showPopupOfferOfType(String type) {
        return SNSServerHelper.getHelper().showPopupOfferOfType(type);
	}
    
	public void showOfferWall(int type) {
    	SNSServerHelper.getHelper().showOfferWall(type);
	};
	
	public void getOfferWallScore(int type) {
    	SNSServerHelper.getHelper().getOfferWallScore(type);
	};

	// remote level file first, bundled CSV as fallback
	public String readRemoteVegasLevelFile() {
		// The remote file is a JSON array re-keyed by each entry's "level" and returned as one
		// JSON object string. A parse error returns null and does not fall back to the bundled
		// file. The fallback CSV is semicolon-separated.
		String remoteFilePath = mgr2.getConfigPath() + "/item_funlevel_new";
		String content = mgr2.readHashedSaveData(remoteFilePath);
		if (content != null && content.length() != 0) {
			try {
				JSONObject targetObj = new JSONObject();
				JSONArray array = new JSONArray(content);
				for (int i = 0; i < array.length(); i++) {
					JSONObject levelObj = array.getJSONObject(i);
					String key = levelObj.optString("level");
					targetObj.putOpt(key, levelObj);
				}
				return targetObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			int resID = mgr.getResourceID("item_funlevel", "raw");
			InputStream in = mgr.getContext().getResources().openRawResource(resID);
			if (in == null) {
				return null;
			}
			InputStreamReader reader;
			try {
				reader = new InputStreamReader(in, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			JSONObject levelDict = CSVReader.readCSVFileIntoDictionary(reader, ';');
			return levelDict.toString();
		}
	}
	
	@Override
	public void showFaceBookInviteFriendsList(String title, ArrayList<HashMap<String, Object>> itemslist,
			SNSFBFriendListListener callback, Object userObj){
		slotsCasino.showFaceBookInviteFriendsList(itemslist, callback);
	}
	
	public int getTodayDate() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        return mgr.getTodayDate();
	}
	
	public int getTimeForValue(String value){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		return mgr.getTimeForValue(value);
	}
	
	public int getCurrentTime(){
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        return (int)mgr.getCurrentTime();
	}
    
    public void addCurrentTime(int time){
        SNSConfigManager mgr = SNSConfigManager.getConfigManager();
        mgr.addCurrentTime(time);
    }
	
	/*
	 * save the game with number Cnt
	 */
	public void setCnt(int num){
		// The counter is stored as an int, and saveGame reads it back as a string and adds one, so
		// setCnt(5) saves cnt "6".
		this.setExtraInfo("cnt", num);
		saveGame();
	}

	public boolean checkDailyBonus() {
		// Pays at most once per day by recording today's date before the dialog is shown. Tiers
		// use payments in cents: 5000 reaches the 4900 tier and gives 3000 coins. In packages
		// whose ID contains slotsvegas the bonus is multiplied by resource 4 divided by 5, plus 1,
		// so 12 gives a factor of 3 and 9000 coins.
		int date = getExtraInfoInt("kSlotDailyBonusDate");
		int today = mgr2.getTodayDate();
		if (date == today) {
			return false;
		}
		setExtraInfoInt("kSlotDailyBonusDate", today);
		// bonus grows with the total payment
		int payment = getTotalPayment();
		int bonus = 500;
		if (payment >= 900) {
			bonus = 1000;
		}
		if (payment >= 4900) {
			bonus = 3000;
		}
		if (payment >= 9900) {
			bonus = 5000;
		}
		if (payment >= 29000) {
			bonus = 10000;
		}
		if (payment >= 49000) {
			bonus = 15000;
		}
		if (payment >= 99000) {
			bonus = 20000;
		}
		if (payment >= 149000) {
			bonus = 25000;
		}
		if (payment >= 199000) {
			bonus = 30000;
		}
		if (payment >= 249000) {
			bonus = 35000;
		}
		if (payment >= 299000) {
			bonus = 40000;
		}
		if (mgr2.getPackageID().indexOf("slotsvegas") >= 0) {
			int level = getGameResource(4) / 5 + 1;
			bonus *= level;
		}
		final int coins = bonus;
		SNSDialogListener handle = new SNSDialogListener() {
			@Override
			public void onButtonClick(int idx) {
				// The coins are granted only when the first button is pressed, and the dialog has
				// only that one button.
				if (idx == 0) {
					onAddFreeCoins(coins);
				}
			}
		};
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.showAlertDialog(mgr.getLocalizedString("System Message"),
				String.format(mgr.getLocalizedString("To thank you for having made purchases from the in-game store, we are giving you %s bonus coins. Come back tomorrow to collect this bonus again. The more purchases you make, the higher your daily bonus will be."),
				bonus), new String[]{mgr.getLocalizedString("ok")}, handle);
		return true;
	}
    
	/**
	 * Uses extraInfo's totalPay and falls back to the statistics helper when it is not positive. A
	 * negative fallback is clamped to 0.
	 */
	public int getTotalPayment(){
        int ret = this.getExtraInfoInt("totalPay"); 
        
        if(ret <= 0){
        	ret = SNSStatsHelper.getHelper().getTotalPay();
            ret = (ret > 0) ? ret : 0;
        }
        return ret;
	}
	
	/**
	 * Updates only the statistics helper. getTotalPayment sees the new value only while
	 * extraInfo's totalPay is not positive.
	 */
	public void setTotalPayment(int pay){
		SNSStatsHelper.getHelper().setTotalPay(pay);
		SNSStatsHelper.getHelper().syncTotalPay();
	}

	public void exitGame(){
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				onDestroy();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}
    
    /**
     * The profile is serialized to JSON, zlib-compressed when longer than 2048 characters, DES-CBC
     * encrypted, Base64-encoded and posted to info/sync with a usezip flag. Replies other than
     * "failed" are decoded in reverse order.
     */
    public void postVipInfo(String name,String gender,String country,String email){
        JSONObject infoObj = new JSONObject();
        
        String uid = mgr2.getCurrentUserID();
        
        try {
			infoObj.put("uid", uid);
			infoObj.put("name", name);
			infoObj.put("gender", gender);
			infoObj.put("age", 25);
			infoObj.put("country", country);
			infoObj.put("email", email);
			infoObj.put("birthday", 19680726);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        String postStr = infoObj.toString();
        int usezip = 0;
        
        if(postStr.length() > 2048){
        	usezip = 1;
        }

        byte[] key = "KEY_HERE".getBytes();
        byte[] iv = "KEY_HERE".getBytes();
        
        byte[] data = usezip == 1 ? ZLibUtils.compress(postStr.getBytes()) : postStr.getBytes();
        byte[] dataDES = DESUtil.CBCEncrypt(data, key, iv);
        
        RequestParams params = new RequestParams();
        params.put("data", Base64.encode(dataDES));
        params.put("usezip", usezip+"");
        String postUrl = serverUrl + "info/sync";

        SNSHttpHelper.post(postUrl,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if(null != content && content.length()!=0 && !content.equals("failed")){
                    try {
                        JSONObject contentJSN = new JSONObject(content);
                        int usezip = contentJSN.optInt("usezip");
                        String dataStr = contentJSN.optString("data");
                        byte []d;
                        if(null != dataStr && dataStr.length() >0){
                            if(1 == usezip){
                                d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
                            }else{
                                d = DESUtil.CBCDecrypt(Base64.decode(dataStr),key, iv);
                            }
                            if(d.length > 0){
                                new String(d);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
            }
        });
    }
    /**
     * Base URL for the info, vip and reward endpoints, each built by appending its path.
     */
    String serverUrl = "http://slotsbonus.example/";
    
    /**
     * Moves to the UI thread before building and posting the request in getNewBigWheelReward2.
     */
    public void getNewBigWheelReward(final int type,final int reward,final String se){
        slotsCasino.runOnUiThread(new Runnable() {
            public void run() {
                getNewBigWheelReward2(type,reward,se);
            }
        });
    }
    

	public byte[] compressZipData(byte[] input) {
		return ZLibUtils.compress(input);
	}
	
	public byte[] decompressZipData(byte[] input) {
		return ZLibUtils.decompress(input);
	}
	
	public byte[] decryptDES(byte[] data, byte[] key, byte[] iv) {
		return DESUtil.CBCDecrypt(data, key, iv);
	}
	
	public byte[] encryptDESData(byte[] data, byte[] key, byte[] iv) {
		return DESUtil.CBCEncrypt(data, key, iv);
	}
	
    /**
     * type selects both payload and endpoint: 1 vip/sync with the total payment, 2 vip/apply with
     * reward and seed, 3 reward/recent, 4 reward/rank and 6 reward/gets. Only those five types
     * send a request. Payloads are encoded as in postVipInfo, and replies are decoded in reverse
     * before reaching native code.
     */
    public void getNewBigWheelReward2(final int type,final int reward,final String se){
        JSONObject infoObj = new JSONObject();
        int usezip = 0;
        String uid = mgr2.getCurrentUserID();
        // Reads totalPay through the registered listener, not through this object's
        // getTotalPayment, so the statistics fallback is not used.
        int total = mgr2.getGameDataListener().getExtraInfoInt("totalPay");
        
        try {
        	if(type == 1){
                infoObj.put("uid", uid);
                infoObj.put("total", total+"");
            }else if(type == 2){
                infoObj.put("uid", uid);
                infoObj.put("reward", reward+"");
                infoObj.put("seed", se+"");
            }else if(type == 3){
                infoObj.put("uid", uid);
            }else if(type == 4){
                infoObj.put("uid", uid);
            }else if(type == 5){
                infoObj.put("name", "Test User");
                infoObj.put("gender", "1");
                infoObj.put("age", "55");
                infoObj.put("country", "USA");
                infoObj.put("email", "test.user@mail.example");
                infoObj.put("birthday", "19680726");
            }else if(type == 6){
                infoObj.put("uid", uid);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        String postStr = infoObj.toString();
        
        if(postStr.length() > 2048){
        	usezip = 1;
        }

        byte[] key = "KEY_HERE".getBytes();
        byte[] iv = "KEY_HERE".getBytes();
        byte[] data = usezip == 1 ? ZLibUtils.compress(postStr.getBytes()) : postStr.getBytes();
        byte[] dataDES = DESUtil.CBCEncrypt(data, key, iv);
        
        RequestParams params = new RequestParams();
        params.put("usezip", usezip+"");
        params.put("data", Base64.encode(dataDES));
        String postUrl = serverUrl;
        
        if(type == 1){
            postUrl += "vip/sync";
            SNSHttpHelper.post(postUrl,params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // A reply equal to "failed" is ignored. Otherwise it is JSON with usezip and
                    // data, and the decoded payload's reward and seed go to native code on the GL
                    // thread.
                    boolean failed = content.equals("failed");
                    try {
                        if( !failed ){
                            JSONObject contentJSN = new JSONObject(content);
                            int usezip = contentJSN.optInt("usezip");
                            String dataStr = contentJSN.optString("data");
                            byte []d;
                            if(null != dataStr && dataStr.length() >0){
                                if(1 == usezip){
                                    d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
                                }else{
                                    d = DESUtil.CBCDecrypt(Base64.decode(dataStr),key, iv);
                                }
                                if(d.length >0){
                                    String jsonStr = new String(d);
                                    JSONObject o = new JSONObject(jsonStr);
    		                        final int startReward = o.optInt("reward");
    		                        final String seed = o.optString("seed");
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        	setStartRewardNative(startReward,seed);
                                        }
                                    });
                                    
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    error.printStackTrace();
                }
            });
        }else if(type == 2){
            postUrl += "vip/apply";
            SNSHttpHelper.post(postUrl,params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if(!content.equals("failed")){
                        try {
                            JSONObject contentJSN = new JSONObject(content);
                            int usezip = contentJSN.optInt("usezip");
                            String dataStr = contentJSN.optString("data");
                            byte []d;
                            if(null != dataStr && dataStr.length() >0){
                                if(1 == usezip){
                                    d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
                                }else{
                                    d = DESUtil.CBCDecrypt(Base64.decode(dataStr),key, iv);
                                }
                                if(d.length >0){
                                    String jsonStr = new String(d);
                                    JSONObject o = new JSONObject(jsonStr);
    		                        int result = o.optInt("result");
                                    // A result of 1 calls setRewardEnable2Native(3) straight from
                                    // the HTTP callback. Any other result sets the start reward
                                    // and enable state 2 on the GL thread.
                                    if(result == 1){
                                        setRewardEnable2Native(3);
                                    }else{
                                        final int startReward = o.optInt("reward");
    		                            final String seed = o.optString("seed");
                                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            	setStartRewardNative(startReward,seed);
                                            	setRewardEnable2Native(2);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    error.printStackTrace();
                }
            });
        }else if(type == 3){
            postUrl += "reward/recent";
            SNSHttpHelper.post(postUrl,params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    boolean failed = content.equals("failed");
                    try {
                        if( !failed ){
                            JSONObject contentJSN = new JSONObject(content);
                            int usezip = contentJSN.optInt("usezip");
                            String dataStr = contentJSN.optString("data");
                            byte []d;
                            if(null != dataStr && dataStr.length() >0){
                                if(1 == usezip){
                                    d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
                                }else{
                                    d = DESUtil.CBCDecrypt(Base64.decode(dataStr),key, iv);
                                }
                                if(d.length >0){
                                    // The decoded payload is a JSON array of name, reward and
                                    // reward_at entries, each passed to native code in order on
                                    // the GL thread.
                                    final String jsonstr = new String(d);
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                    	@Override
                                    	public void run() {
                                    		try {
                                        		JSONArray ary = new JSONArray(jsonstr);
            	                                for(int i=0;i<ary.length();i++){
            	                                    JSONObject o = ary.getJSONObject(i);
            	                                    String name = o.optString("name");
            	                                    int reward = o.optInt("reward");
            	                                    int rewardAt = o.optInt("reward_at");
            	                                    setRecentListNative(name,reward,rewardAt);
            	                                }
											} catch (Exception e) {
												e.printStackTrace();
											}
                                    	}
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    error.printStackTrace();
                }
            });
        }else if(type == 4){
            postUrl += "reward/rank";
            SNSHttpHelper.post(postUrl,params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    boolean failed = content.equals("failed");
                    try {
                        if( !failed ){
                            JSONObject contentJSN = new JSONObject(content);
                            int usezip = contentJSN.optInt("usezip");
                            String dataStr = contentJSN.optString("data");
                            byte []d;
                            if(null != dataStr && dataStr.length() >0){
                                if(1 == usezip){
                                    d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
                                }else{
                                    d = DESUtil.CBCDecrypt(Base64.decode(dataStr),key, iv);
                                }
                                if(d.length >0){
                                    // The decoded payload is a JSON array of name and reward_total
                                    // entries for the rank list.
                                    final String jsonStr = new String(d);
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        	try {
                                        		JSONArray ary = new JSONArray(jsonStr);
    	                                        for(int i=0;i<ary.length();i++){
    	                                            JSONObject o = ary.getJSONObject(i);
    	                                            String name = o.optString("name");
    	                                            int rewardTotal = o.optInt("reward_total");
    	                                            setRankListNative(name,rewardTotal);
    	                                        }
											} catch (Exception e) {
												e.printStackTrace();
											}
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    error.printStackTrace();
                }
            });
        }else if(type == 6){
            postUrl += "reward/gets";
            SNSHttpHelper.post(postUrl,params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    boolean failed = content.equals("failed");
                    try {
                        if( !failed ){
                            JSONObject contentJSN = new JSONObject(content);
                            int usezip = contentJSN.optInt("usezip");
                            String dataStr = contentJSN.optString("data");
                            byte []d;
                            if(null != dataStr && dataStr.length() >0){
                                if(1 == usezip){
                                    d = ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(dataStr), key, iv));
                                }else{
                                    d = DESUtil.CBCDecrypt(Base64.decode(dataStr),key, iv);
                                }
                                if(d.length >0){
                                    final String jsonStr = new String(d);
                                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        	try {
                                        		JSONObject o = new JSONObject(jsonStr);
    	                                        // Cards are under "list" as an object keyed by ID,
    	                                        // so their order follows the JSON key order. Each
    	                                        // passes reward, content and status.
    	                                        o = o.optJSONObject("list");
    	                                        if( o != null ){
    	                                            JSONArray ary = o.names();
    	                                            for(int i=0;i<ary.length();i++){
    	                                                String key = ary.getString(i);
    	                                                JSONObject card = o.optJSONObject(key);
    	                                                String name = card.optString("content");
    	                                                int _reward = card.optInt("reward");
    	                                                int _state = card.optInt("status");
    	                                                setBuyCardListNative(_reward,name,_state);
    	                                            }
    	                                        }
											} catch (Exception e) {
												e.printStackTrace();
											}
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    error.printStackTrace();
                }
            });
        }
    }
    
    public native void setStartRewardNative(int reward,String seed);
    public native void setRewardEnable2Native(int s);
    public native void setRankListNative(String na,int no);
    public native void setRecentListNative(String na,int s,int t);
    public native void setBuyCardListNative(int reward,String na,int status);
    
    /**
     * Country ID to display name, and country ID to telephone code, parsed from plist resources by
     * loadCountry.
     */
    private HashMap<String,Object>map_countryname = null;
    private HashMap<String,Object>map_countrytelcode = null;
	/**
	 * The two plist resources are parsed separately. Each map gets whatever its handler collected,
	 * even after a parse error.
	 */
	public void loadCountry(){
		SAXParserFactory factory = SAXParserFactory.newInstance();
		PlistHandler nameHandler = new PlistHandler();
		try {
			SAXParser saxparser = factory.newSAXParser();
			int res_id = mgr2.getResourceID("countrybyname", "raw");
			InputStream in = mgr2.getContext().getResources().openRawResource(res_id);
			saxparser.parse(in, nameHandler);
			in.close();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		map_countryname = nameHandler.getMapResult();
		
		PlistHandler telCodeHandler = new PlistHandler();
		try {
			SAXParser saxparser = factory.newSAXParser();
			int res_id = mgr2.getResourceID("countrybytelcode", "raw");
			InputStream in = mgr2.getContext().getResources().openRawResource(res_id);
			saxparser.parse(in, telCodeHandler);
			in.close();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		map_countrytelcode = telCodeHandler.getMapResult();
	}
	
    /**
     * Set when a selector is shown and read by dealSelectorItem, so the latest selector decides
     * how the next pick is handled.
     */
    public static int select_current = 0;
    /**
     * Country picks look the ID up in both maps, so selectCountry must have loaded them first.
     */
    public void dealSelectorItem(String id){
    	if(select_current == SELECT_COUNTRY){
            String name = (String)map_countryname.get(id);
            String code = (String)map_countrytelcode.get(id);
            Log.d("dealSelectorItem",name+" "+id+" "+code);
            selectCountryNative(name, id, code);
    	}else if(select_current == SELECT_GENDER){
    		selectGenderNative(id);
    	}
    }
	/**
	 * Loads the country maps on first use, on the UI thread. Each entry's flag image is
	 * Flags/<id>.png under the remote image folder.
	 */
	public void selectCountry(){
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				if( map_countryname == null || map_countrytelcode == null ){
					loadCountry();
				}
				
				ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
				Iterator iter = map_countryname.entrySet().iterator();
				while (iter.hasNext()) {
				    Map.Entry entry = (Map.Entry) iter.next();
				    String key = (String) entry.getKey();
				    String val = (String) entry.getValue();
				    
				    HashMap<String,Object> map = new HashMap<String,Object>();
		            map.put("ItemImage", getRemoteFolderPath()+"/Flags/" + key +".png");
		            map.put("ItemTitle", val);
		            map.put("ItemId", key);
		            list.add(map);
				} 
				
				slotsCasino.showSelectorTemplet("Select Country", list);
				select_current = SELECT_COUNTRY;
			}
		});
	}
	
	/**
	 * HashMap iteration order is not insertion order, so the three options can appear in any
	 * order. Each image name is the lowercased key plus .png.
	 */
	public void selectGender(){
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				
				ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
				HashMap<String,Object>map_gender = new HashMap<String,Object>();
				map_gender.put("Other", "Other");
				map_gender.put("Female", "Female");
				map_gender.put("Male", "Male");
				Iterator iter = map_gender.entrySet().iterator();
				while (iter.hasNext()) {
				    Map.Entry entry = (Map.Entry) iter.next();
				    String key = (String) entry.getKey();
				    String val = (String) entry.getValue();
				    
				    HashMap<String,Object> map = new HashMap<String,Object>();
	                map.put("ItemImage", key.toLowerCase()+".png");
	                map.put("ItemTitle", val);
	                map.put("ItemId", key);
		            list.add(map);
				} 				
				slotsCasino.showSelectorTemplet("Select Gender", list);
				select_current = SELECT_GENDER;
			}
		});
	}

    public int getNewNoticeCount() {
        return SNSPromotionViewController.getController().getNewNoticeCount();
    }

	public void showNoticePopup() {
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
				slotsCasino.startPromptPopupWindow();
			}
		});
    }

	public void displayBriefMemory(){   
		final String _TAG_TRANSCAT="memory";   
		// The available memory is shifted right by 10 to log kilobytes, so 2097152 bytes logs as
		// 2048k.
		ActivityManager activityManager=(ActivityManager)slotsCasino.getSystemService("activity");   
		ActivityManager.MemoryInfo info=new ActivityManager.MemoryInfo();   
		activityManager.getMemoryInfo(info);   
		Log.i(_TAG_TRANSCAT,"\u7eef\u8364\ufffd\ufffd\ufffd\ufffd\u2540\ufffd\ufffd\ufffd\ufffd\ufffd\u701b\ufffd:"+(info.availMem>>10)+"k");   
		Log.i(_TAG_TRANSCAT,"\u7eef\u8364\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6fb6\ufffd\u6d5c\ufffd\u6d63\ufffd\ufffd\ufffd\ufffd\u701b\ufffd\u6769\ufffd\u741b\ufffd\u951b\ufffd"+info.lowMemory);   
		Log.i(_TAG_TRANSCAT,"\u8930\ufffd\u7eef\u8364\ufffd\ufffd\ufffd\ufffd\u2540\ufffd\ufffd\ufffd\ufffd\ufffd\u701b\ufffd\u6d63\ufffd\u6d5c\ufffd"+info.threshold+"\ufffd\ufffd\u8dfa\u6c28\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d63\ufffd\ufffd\ufffd\ufffd\u701b\ufffd\u6769\ufffd\u741b\ufffd");   
	}	
	
	public String getRemoteFolderPath(){
		return mgr2.getItemImagePath();
	}
	
	/**
	 * Prefers the downloaded copy in the remote folder. If that file is missing but an asset with
	 * the bare name exists, the bare name is returned. Otherwise the remote path is returned even
	 * though nothing exists there.
	 */
	public String getRemoteFilePath(String imageFileName){
		String path = getRemoteFolderPath()+"/"+imageFileName;
	    File f = new File(path);
		if (!f.exists()){   
		    if(isNativeFileExist(imageFileName))
		    	path = imageFileName;
		}
		return path;
	}
	
	public String getRemoteSubFolderFilePath(String sub_folder,String file_name){
		String path = getRemoteFolderPath()+"/"+sub_folder+"/"+file_name;
		return path;
	}
	
	/**
	 * Relative names are resolved through getRemoteFilePath and absolute names are used as given.
	 * Null or empty names give false.
	 */
	public boolean isRemoteFileExists2(String filename){
		boolean ret = false;
		if( filename==null || filename.length() == 0 )
			return false;
		File f = null;
		if( filename.charAt(0) != '/' )
			f = new File(getRemoteFilePath(filename));
		else
			f = new File(filename);
		if( f!=null && f.exists() )
	    	ret =  true;
		return ret;
	}
	
	/**
	 * Like isRemoteFileExists2, and the file's base name must also pass isRemoteFileLoaded, so
	 * /x/y/a.png is checked as a.png.
	 */
	public boolean isRemoteFileExists(String filename){
		boolean ret = false;
		if( filename==null || filename.length() == 0 )
			return false;
		File f = null;
		if( filename.charAt(0) != '/' )
			f = new File(getRemoteFilePath(filename));
		else
			f = new File(filename);
		if( f!=null && f.exists() ){
			if(filename.charAt(0) == '/')
				filename = filename.substring(filename.lastIndexOf('/')+1);
	    	ret =  isRemoteFileLoaded(filename);
		}
	    return ret;
	}
	
    /**
     * Drops everything up to and including "assets/", so x/assets/a.png opens as a.png. It reports
     * true only if the asset opens.
     */
    public boolean isNativeFileExist(String filename) {
    	int loc = filename.indexOf("assets/");
    	if( loc > -1 )
    		filename = filename.substring(loc+7);
	    boolean ret = false;
	    try {
	    	slotsCasino.getAssets().open(filename).close();
	        ret = true;
	    } catch (Exception e) { }
	    return ret;
    }
    
	/**
	 * True only when the machine has an entry, its file name (the HD variant when HD resources are
	 * used) is at least 3 characters, the file exists and is not empty, and FormatVer is at least
	 * minFormatVer. A minFormatVer of 0 or less skips the version check.
	 */
	boolean isRemoteMachineFileLoaded(String machineID, int minFormatVer) {
		boolean ret = false;
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		if (m_remoteMachines != null && machineID != null) {
			if (m_remoteMachines.has(machineID)) {
				JSONObject info = m_remoteMachines.optJSONObject(machineID);
				if (info != null) {
					String fileName = info.optString("RemoteFile");
					if (mgr.isUseHDResource()) {
						fileName = info.optString("iPad3RemoteFile");
					}
					
					if (fileName != null && fileName.length() >= 3) {
						String remoteFile = this.getRemoteFilePath(fileName);
						File f = new File(remoteFile);
						if (f.exists() && f.length() > 0) {
							if (minFormatVer <= 0) {
								ret = true;
							} else {
								int fmtVer = Integer.parseInt(info.optString("FormatVer"));
								if (fmtVer >= minFormatVer) {
									ret = true;
								}
							}
						}
					}
				}
			}
		}
		
		return ret;
	}
	
	boolean isRemoteFileLoaded(String fileName) {
		boolean ret = false;
        try {
        	SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    		int resID = mgr.getResourceID("remotefilenames", "raw");
    		// The CSV maps each remote file name to its MachineID and minFormatVer. It is parsed
    		// again on every call, and the HD variant is chosen when HD resources are used.
    		if (mgr.isUseHDResource()) {
    			resID = mgr.getResourceID("remotefilenameshd", "raw");
    		}
    		
    		InputStream in = mgr.getContext().getResources().openRawResource(resID);
    		if (in != null) {
    			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
    	    	JSONObject remoteFileDict = CSVReader.readCSVFileIntoDictionary(reader, ',');
            	in.close();
            	reader.close();
    	    	JSONObject info = remoteFileDict.optJSONObject(fileName);
            	if (info != null) {
            		String machineID = info.optString("MachineID");
            		int minFormatVer = Integer.parseInt(info.optString("minFormatVer"));
            		ret = this.isRemoteMachineFileLoaded(machineID, minFormatVer);
            	}
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return ret;
	}
	
	@Override
    public int getUserIcon(){
        return 0;
    }

	@Override
	public String getUID() {
		return null;
	}

	@Override
	public String getUserName() {
		return null;
	}

	@Override
	public void requestFriendDataFromMainScene() {
	}

	@Override
	public void onGameCenterSignIn(String userName) {
	}
	
	boolean downloadRemoteFileResult = true;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs this
	 * object, so construction must happen on a thread with a looper, such as the main thread.
	 */
	Handler downloadRemoteFile_handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String fileID = (String) msg.obj;
			
			// Reads the saved manual-download info for the file ID, starts a download of that file
			// name and remote version, and then clears the info so it is not used again.
			String infoKey = String.format("manual-info-%s", fileID);
			String objstr = mgr2.getNSDefaultValue(infoKey);
			if (objstr != null && objstr.length() != 0) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(objstr);
				} catch (JSONException e) {
					e.printStackTrace();
					downloadRemoteFileResult = false;
					return;
				}
				
				int ver = Integer.parseInt(obj.optString("remoteVer"));
				String fileName = obj.optString("fileName");

	            SNSLoadItemsRequest itemreq = SNSLoadItemsRequest.getSNSLoadItemsRequest();
	            itemreq.downloadRemoteFileManual(fileName, ver);
	            mgr2.setNSDefaultValue(infoKey, null);
			} else {
				downloadRemoteFileResult = false;
			}
		}
	};
	/**
	 * The handler runs later from the message queue, so the return value reflects only the check
	 * here that download info is stored for this ID.
	 */
	public boolean downloadRemoteFile(String fileID){
		Message msg = new Message();
		msg.obj = fileID;
		String info = mgr2.getNSDefaultValue(String.format("manual-info-%s", fileID));
		downloadRemoteFileResult = info != null && info.length() != 0;
		downloadRemoteFile_handler.sendMessage(msg);
		return downloadRemoteFileResult;
	}
	
    @Override
	public void fileLoadingPercent(final String fileName, final int percent) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
		    	fileLoadingPercentNative(fileName, percent);
            }
        });
	}

	/**
	 * The handler reads this field when it handles the message, so the last machine ID set before
	 * then is the one sent.
	 */
	private int facebook_ticket_machineId = 0;
	Handler facebook_ticket_handler = new Handler(){
	    public void handleMessage(Message msg) {
	    	SNSFacebookHelper.getHelper().sendTicketRequest(facebook_ticket_machineId);
	    }
	};
	
	public void sendTicketRequest(int machineID) {
		facebook_ticket_machineId = machineID;
		facebook_ticket_handler.sendEmptyMessage(0);
	}
	
    @Override
	public void updateConfigUI() {
		
	}

	@Override
	public void updateMessageUI(boolean isloading) {
		
	}

	@Override
	public void updateWorldMapUI() {
		
	}

	@Override
	public void updateWorldMapNodeUI(String filename) {
		
	}
	
	public void showGameCenter(){
		SNSConfigManager.callPluginMethod("SNSAmazonGameCircleHelper", "getHelper", "showGameCircle");
	}
	
	public void submitLeaderboardScore(String leaderboard_id, final String score){
		// Empty scores are dropped. The score is parsed as a long on the GL thread, so a
		// non-numeric score throws there.
		if( score==null || score.length() == 0 )
			return;
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
	            public void run() {
				SNSConfigManager.callPluginMethod("SNSAmazonGameCircleHelper", "getHelper", "submitLeaderboardScore", leaderboard_id,
						Long.parseLong(score));
			}
		});
	}
	
	public void submitAchievement(String achievement_id, int percent){
		int idx = achievement_id.indexOf(".");
		// A dotted achievement ID is cut to its last segment, so a.b.c becomes c.
		SNSConfigManager.callPluginMethod("SNSAmazonGameCircleHelper", "getHelper",
				"updateAchievements",
				(idx > -1)? achievement_id.substring(achievement_id.lastIndexOf(".") + 1) : achievement_id,
				percent);
	}
	
	public void showInviteFriends(){
		new Thread(){
			public void run(){
				SNSConfigManager mgr = SNSConfigManager.getConfigManager();
				mgr.writeInviteEmailToFriends(null);	
			}
		}.start();
	}

	public void bindEmail(){
		slotsCasino.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				SNSBindMailHelper.getHelper().bindEmail();
			}
		});
	}
	
	public void setIsBindEmailTipShowed( boolean flag ){
		SNSBindMailHelper.getHelper().setIsBindEmailTipShowed(flag);
	}

	public boolean isBindEmailTipShowed(){
		return SNSBindMailHelper.getHelper().isBindEmailTipShowed();
	}

	public void showBindEmailTip(){
		slotsCasino.runOnUiThread(new Runnable(){
			@Override
			public void run() {
		    	SNSBindMailHelper.getHelper().showBindEmailTip();
			}
		});
	}
	
	public String getBindedEmail(){
		return SNSBindMailHelper.getHelper().getBindedEmail();
	}
	
	@Override
	public void postNotificationTo2dx(final String jsonData) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
	            public void run() {
				postNotificationTo2dxNative(jsonData);
			}
		});
	}

    @Override
    public int getWorldIndexNative() {
        return 0;
    }

    @Override
    public void updateUnlimitlifDataAndUI(int time, int now,
            String imgFile, String animName) {
        
    }

    public void appsflyserEvent(final String eventName) {
        slotsCasino.runOnUiThread(new Runnable() {
            public void run() {
            	SNSConfigManager.callPluginMethod("SNSAppsFlyerHelper", "getHelper",
						"logInfo", eventName);
            }
        });
    }

    public void showNGageIncentedInterstitialIfCan(final String eventName) {
   		slotsCasino.runOnUiThread(new Runnable() {
   			public void run() {
   				SNSConfigManager.callPluginMethod("AdHelperAppEngage","getHelper","showInterstitial",eventName); 
   			}
   		});
    }
    
    @Override
	public String getResolutionDir() {
		return null;
	}

	/**
	 * Copies the stream one byte at a time until end of stream. The stream is left open for the
	 * caller to close.
	 */
	private byte[] inputStreamToByte(InputStream in) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) != -1) {
			byteStream.write(ch);
		}
		byte[] ret = byteStream.toByteArray();
		byteStream.close();
		return ret;
	}

	/**
	 * Absolute paths are read from the file system. Other paths are read from assets, with a
	 * leading assets/ removed. The result is {"<filePath>":[rows]} using the path exactly as
	 * given, or null on any error.
	 */
	public String parseCSVToJSON(String filePath, boolean useEncrypt) {
		try {
			InputStream in;
			if (filePath.startsWith("/")) {
				in = new FileInputStream(new File(filePath));
			} else {
				String subPath = filePath;
				if (filePath.startsWith("assets/")) {
					subPath = filePath.substring(7);
				}
				in = SNSConfigManager.getConfigManager().getContext().getResources().getAssets().open(subPath);
			}
			InputStream newIn;
			if (useEncrypt) {
				// swap the high and low nibble of every byte
				byte[] data = inputStreamToByte(in);
				// Swaps the two 4-bit halves of each byte, so 0x4A becomes 0xA4. Applying the swap
				// twice restores the original byte.
				for (int i = 0; i < data.length; i++) {
					byte value = data[i];
					byte high = (byte) ((value & 0xf0) >> 4);
					byte low = (byte) ((value & 0xf) << 4);
					data[i] = (byte) (high + low);
				}
				newIn = new ByteArrayInputStream(data);
			} else {
				newIn = in;
			}
			JSONArray contentAry = CSVReader.readCSVFileIntoArray(new InputStreamReader(newIn, "UTF-8"), ',');
			in.close();
			JSONObject contentObj = new JSONObject();
			contentObj.putOpt(filePath, contentAry);
			return contentObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Collects identifiers and the two native stat strings (null becomes empty), signs them and
	 * posts them with the user's details. The reply is only logged.
	 */
	public void sendSessionSpinStat() {
		RequestParams params = new RequestParams();
		String appID = mgr2.getKTopStatAppID();
		String mac = mgr2.getLocalMacAddress();
		String uid = mgr2.getCurrentUserID();
		long time = new Date().getTime() / 1000;
		String ver = mgr2.getPackageVersion();
		String subid = mgr2.getSubAppID();
		String packageid = mgr2.getPackageID();
		String statData = getSessionStatNative();
		String statData2 = getStatExportDataNative();
		if (statData == null) {
			statData = "";
		}
		if (statData2 == null) {
			statData2 = "";
		}
		// The signature is the MD5 of mac, time, uid, version, a constant and the session stats
		// joined with dashes. The second stat string is not covered.
		String secretStr = String.format("%s-%s-%s-%s-%s-%s", mac, time, uid, ver,
				"STAT_SECRET_PLACEHOLDER", statData);
		String sig = MD5Util.getMD5String(secretStr);
		params.put("appID", appID);
		params.put("spinStat", statData);
		params.put("spinStat2", statData2);
		params.put("hmac", mac);
		params.put("time", "" + time);
		params.put("isTestUser", "0");
		params.put("userID", uid);
		params.put("clientVer", ver);
		params.put("subID", subid);
		params.put("osType", "0");
		params.put("osVer", "0");
		params.put("package", packageid);
		params.put("sig", sig);
		SNSHttpHelper.post("http://stats.example/api/statSpin.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				mgr2.logErrorInfo(content);
			}
		});
	}

	/**
	 * Reloads the table on every call and returns it as a JSON string, or null when no table could
	 * be loaded.
	 */
	String readIAPIitemlist(String iapItemlist) {
		loadIapItemList();
		return iapItemList == null ? null : iapItemList.toString();
	}

	@Override
	public void runOnGLThread(Runnable obj) {
		if (slotsCasino != null) {
			slotsCasino.runOnGLThread(obj);
		}
	}

	@Override
	public void runOnUIThread(Runnable obj) {
		if (slotsCasino != null) {
			slotsCasino.runOnUiThread(obj);
		}
	}
	
	/**
	 * Each UMeng wrapper forwards its arguments to the UMeng helper on the UI thread.
	 */
	public void umEvent(String eventId){
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
		    	SNSUMengHelper umHelper = SNSUMengHelper.getHelper();
		    	umHelper.event(eventId);
			}
		});
	}
	
	public void umEvent(String eventId, String label){
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
		    	SNSUMengHelper umHelper = SNSUMengHelper.getHelper();
		    	umHelper.event(eventId, label);
			}
		});
	}

	public void umEvent(String eventId, String label, int acc){
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
		    	SNSUMengHelper umHelper = SNSUMengHelper.getHelper();
		    	umHelper.event(eventId, label, acc);
			}
		});
	}
	
	public void umBeginEvent(String eventId){
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
		    	SNSUMengHelper umHelper = SNSUMengHelper.getHelper();
		    	umHelper.beginEvent(eventId);
			}
		});
	}

	public void umBeginEvent(String eventId, String label){
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
		    	SNSUMengHelper umHelper = SNSUMengHelper.getHelper();
		    	umHelper.beginEvent(eventId, label);
			}
		});
	}

	
	public void umEndEvent(String eventId){
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
		    	SNSUMengHelper umHelper = SNSUMengHelper.getHelper();
		    	umHelper.endEvent(eventId);
			}
		});
	}
	
	public void umEndEvent(String eventId, String label){
		slotsCasino.runOnUiThread(new Runnable() {
			public void run() {
		    	SNSUMengHelper umHelper = SNSUMengHelper.getHelper();
		    	umHelper.endEvent(eventId, label);
			}
		});
	}

	/**
	 * Flattens the JSON attributes into string values before sending. Malformed JSON is logged and
	 * no event is sent.
	 */
	public void umAttrEvent(String eventId, String jsonAttributesStr) {
		try {
			final HashMap<String, String> mapAttr = new HashMap<String, String>();
            JSONObject attributes = new JSONObject(jsonAttributesStr);
			Iterator<String> it = attributes.keys();
			while (it.hasNext()) {
                String key = it.next();
				String val = attributes.optString(key);
				mapAttr.put(key, val);
			}

            slotsCasino.runOnUiThread(new Runnable() {
                public void run() {
                    SNSUMengHelper umHelper = SNSUMengHelper.getHelper();
                    umHelper.attrEvent(eventId, mapAttr);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public void umAttrEvent(String eventId, String jsonAttributesStr, final int counter) {
		try {
			final HashMap<String, String> mapAttr = new HashMap<String, String>();
            JSONObject attributes = new JSONObject(jsonAttributesStr);
			Iterator<String> it = attributes.keys();
			while (it.hasNext()) {
                String key = it.next();
				String val = attributes.optString(key);
				mapAttr.put(key, val);
			}

            slotsCasino.runOnUiThread(new Runnable() {
                public void run() {
                    SNSUMengHelper umHelper = SNSUMengHelper.getHelper();
                    umHelper.attrEvent(eventId, mapAttr, counter);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	public void showInGameLoadingView() {
		if (slotsCasino != null) {
			slotsCasino.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					slotsCasino.showLoadingDialog();			
				}
			});
		}
	}
	
	public void hideInGameLoadingView() {
		if (slotsCasino != null) {
			slotsCasino.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					slotsCasino.hideLoadingDialog();			
				}
			});
		}
	}
	
	public boolean isNetworkConnected() {
		return SNSHttpHelper.checkNet(mgr2.getContext());
	}

	/**
	 * Shows the config manager's dialog on the UI thread. On a click it reads the edit-text value
	 * and passes it to native code on the GL thread.
	 */
	public void showAlert(final String msg, final String title, final String ok, final String cancel, final boolean input) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						final String value = mgr2.getShowDialogEditTextValue();
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								// neutral button reports 1, negative button reports 0
								int idx = 0;
								// Neutral maps to 1. Negative and every other button, including
								// positive, map to 0.
								if (which == DialogInterface.BUTTON_NEUTRAL) {
									idx = 1;
								} else if (which == DialogInterface.BUTTON_NEGATIVE) {
									idx = 0;
								}
								try {
									alertCallBackNative(idx, value);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}
				};
				mgr2.showDialog(title, msg, cancel, ok, input, lsn);
			}
		});
	}

	/**
	 * Loads the save and passes the game data at once without waiting for the scene.
	 * loadedGameData is not cleared, so a later onGameSceneLoaded passes it again.
	 */
	public void loadGameData() {
		loadSaveData();
		setGameData(loadedGameData);
	}

	public String getClientVersion(){
		return SNSConfigManager.getConfigManager().getPackageVersion();
	}

	@Override
	public String getSavedDataCasValueForType(int type) {
		return String.valueOf(getGameResource(3));
	}

	@Override
	public String getSavedDataKeyForType(int type) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
    	String subAppID = mgr.getGameDataListener().getGameConfigParam(2);
    	if(subAppID.equals("60") || subAppID.equals("65")){
    		return "FarmSlotsHant";
    	}else{
    		return "SlotsFarm";
    	}
	}
	
	public void sendEmail(final String email, final String title, final String body){
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				mgr2.sendEmail(email, title, body);
			}
		});
	}

	// HMAC-MD5 over the values of the JSON object, ordered by key
	public String httpParametersEncode(String secret, String json) {
		// Keys are sorted in natural String order and their values are fed to the MAC one after
		// another with no separators, so {"b":"2","a":"1"} signs "1" then "2". The result is hex,
		// or null when the JSON has no keys or an error occurs.
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray names = obj.names();
			if (names != null) {
				ArrayList<String> sortedKeys = new ArrayList<String>();
				for (int i = 0; i < names.length(); i++) {
					sortedKeys.add(names.optString(i));
				}
				Collections.sort(sortedKeys);
				SecretKey hmackey = new SecretKeySpec(secret.getBytes(), "HmacMD5");
				Mac mac = Mac.getInstance(hmackey.getAlgorithm());
				mac.init(hmackey);
				for (String key : sortedKeys) {
					String val = obj.optString(key);
					mac.update(val.getBytes());
				}
				byte[] bsig = mac.doFinal();
				return MD5Util.bufferToHex(bsig);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads cnt from the stored save without checking its hash. Missing files, extInfo or cnt, and
	 * any error, all give 1.
	 */
	public int getUserDataCnt() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		int cntValue;
		try {
			String text = mgr.getSaveDataFromLocalFile();
			if (text == null) {
				cntValue = 1;
			} else {
				String gameData = mgr.stripHashFromSaveData(text);
				JSONObject extInfo = new JSONObject(gameData).optJSONObject("extInfo");
				if (extInfo == null) {
					cntValue = 1;
				} else {
					String cnt = extInfo.optString("cnt");
					cntValue = 1;
					if (cnt != null && cnt.length() > 0) {
						cntValue = Integer.parseInt(cnt);
					}
				}
			}
		} catch (Exception e) {
			mgr.logException(e);
			cntValue = 1;
		}
		return cntValue;
	}

	/**
	 * Returns the raw stored save, hash included, or an empty string when there is none or reading
	 * fails.
	 */
	public String getGameDataString() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String saveDataFromLocalFile;
		try {
			saveDataFromLocalFile = mgr.getSaveDataFromLocalFile();
			if (saveDataFromLocalFile == null) {
				saveDataFromLocalFile = "";
			}
		} catch (Exception e) {
			mgr.logException(e);
			saveDataFromLocalFile = "";
		}
		return saveDataFromLocalFile;
	}

	public void setNSDefaultInt(String key, int val) {
		SNSConfigManager.getConfigManager().setNSDefaultInt(key, val);
	}

	public int getNSDefaultInt(String key) {
		return SNSConfigManager.getConfigManager().getNSDefaultInt(key);
	}

	public void setNSDefaultString(String key, String val) {
		SNSConfigManager.getConfigManager().setNSDefaultValue(key, val);
	}

	public String getNSDefaultString(String key) {
		return SNSConfigManager.getConfigManager().getNSDefaultValue(key);
	}

	/**
	 * Native binding runs on the GL thread, so it finishes after this call returns.
	 */
	public void bindSNSId(final String id, final String name) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				bindSNSIdNative(id, name);
			}
		});
	}
	
	public void setExtraInfoString(String key, String defval) {
		setExtraInfo(key, defval);
	}

	public String getExtraInfoString(String key) {
		return (String)getExtraInfo(key);
	}
	
	public String parseSaveStringFromData(String data){
	    return mgr2.parseSaveStringFromData(data);
	}

	public void onBeginSyncWithServer() {
		loadingActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingActivity.onBeginSyncWithServer();
			}
		});
	}

	/**
	 * Indexes the activity array by "FID". A parse failure leaves the previous list in place, and
	 * entries that fail to read are skipped one by one.
	 */
	private void loadIapActivityData() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String remoteFilePath = mgr.getConfigPath() + "/item_iapactivity_new";
		String text = mgr.readHashedSaveData(remoteFilePath);
		if (text != null) {
			JSONArray array = null;
			try {
				array = new JSONArray(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (array != null) {
				iapActivityList = new JSONObject();
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject obj = array.getJSONObject(i);
						iapActivityList.putOpt(obj.optString("FID"), obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns an empty string, not null, when no activity data is loaded.
	 */
	public String getIapActivityData() {
		return iapActivityList != null ? iapActivityList.toString() : "";
	}

	public String getAppDownloadLink() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		return mgr.getDownloadLink();
	}

	/**
	 * Setting the flag lets Facebook login changes reach native code. The loading view is then
	 * removed on the UI thread.
	 */
	public void gameResourceLoaded() {
		gameResourceLoaded = true;
		if (slotsCasino != null) {
			slotsCasino.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					slotsCasino.removeLoadingView();
				}
			});
		}
	}
	
    /**
     * Passes activity results to the server helper, which handles the SDK callbacks.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        SNSServerHelper.getHelper().onActivityResult(requestCode, resultCode, data);
	}

}
