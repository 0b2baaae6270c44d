package com.drarelin.ngage;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Draws the interstitial ad over the whole screen: the full-page image alone, or the app image with
 * the header on the stripe, the app name, the text and the download button on the ad's background.
 * A tap on the ad reports the tap, opens its store page and closes it; the close button only closes it.
 */
final class InterstitialView extends View implements View.OnTouchListener
{
	final Interstitial ad;
	
	// image sprites
	ImageSprite image, closeButton;
	
	// stripe behind the header, download button
	RectF stripeRect, buttonRect;
	
	Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	
	InterstitialView(Interstitial ad, Activity activity)
	{
		super(activity);
		
		this.ad = ad;
		// one twelfth of the shorter screen side
		int unit = Math.min(ad.screenWidth, ad.screenHeight) / 12;
		
		image = new ImageSprite(0, this);
		if (ad.useFullPageImage == 1)
		{
			image.setSize(ad.screenWidth, ad.screenHeight);
		}
		else
		{
			stripeRect = new RectF(0, 0, ad.screenWidth, unit * 2);
			image.setSize(unit * 4, unit * 4);
			image.setPosition((ad.screenWidth - unit * 4) / 2, unit * 3);
			buttonRect = new RectF(unit, ad.screenHeight - unit * 3, ad.screenWidth - unit, ad.screenHeight - unit);
			textPaint.setColor(ad.textColor);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(unit * 2 / 3);
		}
		ImageLoader.load(ad.imageUrl, new WeakReference<ImageSprite>(image), 0, false);
		
		closeButton = new ImageSprite(getResources().getIdentifier("aa_pd_close_button", "drawable", activity.getPackageName()), this);
		closeButton.setSize(unit * 3 / 2, unit * 3 / 2);
		closeButton.setPosition(ad.screenWidth - closeButton.size.x, 0);
		if (ad.ignoreClose != 1)
		{
			closeButton.show();
		}
		
		setOnTouchListener(this);
	}
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (ad.useFullPageImage != 1)
		{
			canvas.drawColor(ad.backgroundColor);
			fillPaint.setColor(ad.stripeColor);
			canvas.drawRect(stripeRect, fillPaint);
			canvas.drawRect(buttonRect, fillPaint);
			
			int centerX = ad.screenWidth / 2;
			float line = textPaint.getTextSize() * 3 / 2;
			float middle = textPaint.getTextSize() / 3;
			canvas.drawText(ad.headerText, centerX, stripeRect.centerY() + middle, textPaint);
			canvas.drawText(ad.advertiserAppName, centerX, image.getBottom() + line, textPaint);
			canvas.drawText(ad.text, centerX, image.getBottom() + line * 2, textPaint);
			canvas.drawText(ad.downloadButtonText, centerX, buttonRect.centerY() + middle, textPaint);
		}
		
		image.draw(canvas);
		closeButton.draw(canvas);
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// a touch on the close button only closes the ad
			if (closeButton.visible && event.getX() >= closeButton.position.x && event.getY() >= closeButton.position.y
					&& event.getX() < closeButton.getRight() && event.getY() < closeButton.getBottom())
			{
				ad.dismiss();
				return true;
			}
			
			// Reporting the tap and opening the store page run off the UI thread.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						ad.sdk.api.request("tap", ad.tapUrl);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					ad.sdk.openLink(ad.googlePlayUrl);
					ad.dismiss();
				}
			}).start();
		}
		
		return true;
	}
}
