/*
 * Shows the reward of a server reply as a banner in the middle of the current activity. show reads
 * the reward's fields and tells the dialog listener, then on the UI thread removes any banner
 * still up and adds a new container, view and logo.
 */
package com.drarelin.ngage;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The reward banner: a reward of a server reply, shown by its RewardView over the current activity.
 */
class RewardDialog
{
	final nGage sdk;
	Activity activity;
	RelativeLayout container;
	ViewGroup parent;
	RewardView view;
	ImageSprite logo;
	boolean removed = true;
	int viewState;
	String title, message, footer, subtitleTop, subtitleBottom, iconUrl, rewardId, targetUrl;
	int screenWidth, screenHeight;
	int backgroundColor = Color.rgb(40, 110, 180), bodyColor = Color.WHITE, textColor = Color.BLACK;
	
	RewardDialog(nGage sdk)
	{
		this.sdk = sdk;
	}
	
	void show(JSONObject reward) throws Exception
	{
		if (reward == null)
			return;
		// id, title, message and target_url are required: a missing one throws before the listener
		// is told or anything is shown.
		rewardId = reward.getString("id");
		title = reward.getString("title");
		message = reward.getString("message");
		targetUrl = reward.getString("target_url");
		footer = reward.optString("footer");
		subtitleTop = reward.optString("subtitle_top");
		subtitleBottom = reward.optString("subtitle_bottom");
		iconUrl = reward.optString("icon_url");
		final String logoUrl = reward.optString("logo_url");
		if (sdk.dialogListener != null)
			sdk.dialogListener.willDialogShow(true);
		
		activity = sdk.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A banner still on screen is taken down before the new one goes up.
				if (!removed)
					new DialogRemover(RewardDialog.this).run();
				DisplayMetrics dm = activity.getResources().getDisplayMetrics();
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
				viewState = 0; // RewardView.stateIdle: the whole banner
				view = new RewardView(RewardDialog.this, activity, screenWidth);
				logo = new ImageSprite(0, view);
				// The banner and logo follow the screen width: at 1080 px the banner is 1080 × 720
				// and the logo 270 × 135.
				logo.setSize(screenWidth / 4, screenWidth / 8);
				ImageLoader.load(logoUrl, new WeakReference<ImageSprite>(logo), 0, false);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 2 / 3);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				container = new RelativeLayout(activity);
				container.setClickable(true);
				container.addView(view, params);
				parent = (ViewGroup)activity.findViewById(android.R.id.content);
				parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				removed = false;
			}
		});
	}
	
	void dismiss()
	{
		// Posts to the activity of the last show, so show must have run first.
		activity.runOnUiThread(new DialogRemover(this));
	}
}
