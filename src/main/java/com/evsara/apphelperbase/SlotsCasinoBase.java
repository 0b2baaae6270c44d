/*
 * Game activity that passes its lifecycle on to the Facebook, game, Amazon and nGage helpers and
 * serves the screens those helpers ask for. onCreate registers the activity with the config
 * manager and game helper, covers the game with a loading view, and starts the Facebook session
 * and the ad plugins; the later callbacks forward the same events, with wentBackground telling a
 * return from the background apart from a first start. It also keeps Amazon purchase ids and shows
 * a spinner, a friend picker, a list picker and a notice popup.
 */
package com.evsara.apphelperbase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.AdHelperAppEngage;
import com.evsara.snsutils.SNSAmazonAdsHelper;
import com.evsara.snsutils.SNSAmazonGameCircleHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFBFriendListListener;
import com.evsara.snsutils.SNSFacebookHelper;
import com.evsara.snsutils.SNSPromotionViewController;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game activity: joins the helpers, plugins and Facebook session to the activity lifecycle
 * and holds the views and pickers that SNSGameHelperBase asks for.
 */
public abstract class SlotsCasinoBase extends Cocos2dxActivity {
	private View loadingView = null;	// startup view, removed when the game resources are loaded
	private View loadingDialog = null;	// in-game loading view
	/**
	 * Set in onStop and cleared in onStart, so onStart can tell a return from the background from
	 * the first start.
	 */
	private boolean wentBackground = false;
	private HashMap<String, String> requestIds = new HashMap<String, String>();	// Amazon purchase request id -> SKU

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first; the nGage plugin's init below reads its game key from this config manager.
		SNSConfigManager.getConfigManager().setContext(this);
		// Paired with the reset in onDestroy.
		SNSGameHelperBase.loadedSlotsCasino = true;
		SNSGameHelper.getHelper().setSlotsCasino(this);

		// the splash look stays until the game resources are loaded
		loadingView = getLayoutInflater().inflate(getResources().getIdentifier("activity_sns_loading", "layout", getPackageName()), null);
		// Added on top of the game content; removeLoadingView takes it away.
		addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		SNSFacebookHelper.getHelper().startSession(this, savedInstanceState);
		// opened from a Facebook app request (launch extra "request_ids"): its gift or ticket ask
		if (getIntent().getStringExtra("request_ids") != null) {
			SNSFacebookHelper.getHelper().setInviteRequestIdParam(getIntent().getStringExtra("request_ids"));
			SNSFacebookHelper.getHelper().checkIncomingNotification();
		}
		SNSAmazonAdsHelper.getHelper().init(this);
		// Game Circle starts only when the config switch is on, yet its onResume and onPause are
		// called every time.
		if (SNSConfigManager.AMAZON_GAMECIRCLE_USE)
			SNSAmazonGameCircleHelper.getHelper().init(this);
		AdHelperAppEngage.getHelper().init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SNSFacebookHelper.getHelper().onStart();
		// A return from the background goes to onGoesForground, a first start to onStart.
		if (wentBackground)
			SNSGameHelper.getHelper().onGoesForground();
		else
			SNSGameHelper.getHelper().onStart();
		wentBackground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SNSFacebookHelper.getHelper().onResume();
		SNSFacebookHelper.getHelper().updateRankingDataLazy();
		SNSAmazonGameCircleHelper.getHelper().onResume();
		SNSGameHelper.getHelper().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SNSAmazonGameCircleHelper.getHelper().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SNSFacebookHelper.getHelper().onStop();
		// Marked before the helper is told, so the next onStart takes the foreground path.
		wentBackground = true;
		SNSGameHelper.getHelper().onGoesBackground();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SNSAmazonAdsHelper.getHelper().onDestroy();
		SNSGameHelper.getHelper().onDestroy();
		SNSGameHelperBase.loadedSlotsCasino = false;
	}

	// SNSGameHelperBase.onBackPressed comes here; back first closes an nGage interstitial
	@Override
	public void onBackPressed() {
		if (!AdHelperAppEngage.getHelper().onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the Facebook helper and the game helper see every result; none is filtered by
		// request code here.
		SNSFacebookHelper.getHelper().onActivityResult(requestCode, resultCode, data);
		SNSGameHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SNSFacebookHelper.getHelper().onSaveInstanceState(outState);
	}

	// Amazon SKU = prefix + item id
	public String getIAPPrefix() {
		// With package name a.b and item id gold, the SKU is "a.b.gold".
		return getPackageName() + ".";
	}

	public void storeRequestId(String requestId, String sku) {
		// A repeated request id replaces its SKU.
		requestIds.put(requestId, sku);
	}

	public void removeLoadingView() {
		// A second call does nothing more, since removeView skips a null or detached view.
		removeView(loadingView);
		loadingView = null;
	}

	public void showLoadingDialog() {
		// At most one spinner exists; a call while it is up adds nothing.
		if (loadingDialog == null) {
			loadingDialog = new ProgressBar(this);
			addContentView(loadingDialog, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	public void hideLoadingDialog() {
		removeView(loadingDialog);
		loadingDialog = null;
	}

	private void removeView(View v) {
		// Skips null views and views that have no parent.
		if (v != null && v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
	}

	// friend picker: the ids (ItemText) of the checked friends go to the listener, none on cancel
	public void showFaceBookInviteFriendsList(final ArrayList<HashMap<String, Object>> items, final SNSFBFriendListListener listener) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String[] names = new String[items.size()];
		// All items start unchecked; the array keeps the ticks because the dialog reports changes
		// one at a time.
		final boolean[] checked = new boolean[items.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = String.valueOf(items.get(i).get("ItemTitle"));
		new AlertDialog.Builder(this)
			.setTitle(mgr.getLocalizedString("Select Friends"))
			.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					checked[which] = isChecked;
				}
			})
			.setPositiveButton(mgr.getLocalizedString("OK"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ArrayList<String> ids = new ArrayList<String>();
					for (int i = 0; i < checked.length; i++)
						if (checked[i])
							ids.add(String.valueOf(items.get(i).get("ItemText")));
					// Ids go out in list order; the second argument is always null.
					listener.onSendButtonClicked(ids.toArray(new String[ids.size()]), null);
				}
			})
			.setNegativeButton(mgr.getLocalizedString("Cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel sends an empty array rather than null.
					listener.onSendButtonClicked(new String[0], null);
				}
			})
			.show();
	}

	// list picker (country, gender): the chosen ItemId goes to dealSelectorItem
	public void showSelectorTemplet(String title, final ArrayList<HashMap<String, Object>> items) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = String.valueOf(items.get(i).get("ItemTitle"));
		new AlertDialog.Builder(this)
			.setTitle(SNSConfigManager.getConfigManager().getLocalizedString(title))
			.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The tapped row's ItemId is cast to String, so items must hold String ids.
					SNSGameHelper.getHelper().dealSelectorItem((String) items.get(which).get("ItemId"));
				}
			})
			.show();
	}

	// notice popup: one line per notice (its title, else its id); seen notices are marked read
	public void startPromptPopupWindow() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		JSONArray notices = SNSPromotionViewController.getController().getNotices();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < notices.length(); i++) {
			JSONObject n = notices.optJSONObject(i);
			if (n != null)
				text.append(text.length() > 0 ? "\n" : "").append(n.optString("title", n.optString("id")));
		}
		// Marked read before the popup is shown, whether or not any notice was listed.
		SNSPromotionViewController.getController().markNoticesRead();
		// With no notices the popup shows the localized "No new notices." text.
		mgr.showAlertDialog(mgr.getLocalizedString("Notice"), text.length() > 0 ? text.toString() : mgr.getLocalizedString("No new notices."),
				new String[]{mgr.getLocalizedString("OK")}, null);
	}
}
