package com.drarelin.ngage;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Draws a reward banner scaled from a 960x640 design space. Layout is fixed on the first size
 * change, and any later size change dismisses the dialog.
 */
final class RewardView extends View implements View.OnTouchListener
{
	final RewardDialog dialog;
	
	Activity activity;
	
	int width, height;
	
	// image sprites
	ImageSprite icon, closeButton;
	
	// header/footer background
	Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	
	// body background
	Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	
	// title
	Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	
	// text
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	
	// banner border
	Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	
	RectF headerRect, bodyRect, iconRect, frameRect;
	
	int contentWidth;
	
	float widthScale, heightScale;
	
	final int stateIdle = 0, stateTouched = 1, stateShown = 2, stateClosed = 3;
	
	boolean initialized = false;
	
	public RewardView(RewardDialog dialog, Activity activity, int adWidth)
	{
		super(activity);
	
		this.dialog = dialog;
		this.activity = activity;
		contentWidth = adWidth;
	}
	
	/**
	 * scale the given x value to the current containers width
	 * @param x - the value to scale
	 * @return the x value in scale
	 */
	private int toScaledX(int x)
	{
		// Truncates toward zero: with widthScale 1.5, 20 becomes 30 and 7 becomes 10.
		return (int)(x * widthScale);
	}
	
	/**
	 * scale the given y value to the current containers height
	 * @param y - the value to scale
	 * @return the y value in scale
	 */
	private int toScaledY(int y)
	{
		return (int)(y * heightScale);
	}
	
	/**
	 * return the id of a given resource
	 * @param name - the name of the resource
	 * @return the id of the resource
	 */
	private int getDrawableId(String name)
	{
		// Returns 0 if the host package has no drawable of that name.
		return getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}
	
	/**
	 * method to help calculate a text size from the screen's diagonal and density
	 */
	private int computeTextSize(int size)
	{
        // Text size is the screen diagonal in inches times the size in dp, divided by 5 and
        // rounded. Example: 5-inch diagonal, density 2, size 19 gives 5*38/5 = 38 px.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2.0);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2.0);
        double screenInches = Math.sqrt(x + y);
        float sizePx = size * activity.getResources().getDisplayMetrics().density;
    	double layoutSize = screenInches * sizePx;

        return (int) (layoutSize / 5 + 0.5);
	}
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Keeps the dialog above sibling views on every frame.
		dialog.container.bringToFront();
		
		// Only the idle state draws the banner. Other states draw just the logo and close button.
		if(dialog.viewState == stateIdle)
		{
			canvas.drawRoundRect(headerRect, toScaledX(20), toScaledX(20), backgroundPaint);
			
			canvas.drawRoundRect(iconRect, toScaledX(20), toScaledX(20), backgroundPaint);
			
			canvas.drawRect(bodyRect, bodyPaint);
			
			canvas.drawRoundRect(frameRect, toScaledX(20), toScaledX(20), borderPaint);
			
			int centerX = width/2;
			canvas.drawText(dialog.title, centerX, headerRect.centerY(), titlePaint);
			// The message sits 10 scaled units above the logo, and the footer sits one text line
			// below it.
			canvas.drawText(dialog.message, centerX, dialog.logo.position.y - toScaledY(10), textPaint);
			canvas.drawText(dialog.footer, centerX, dialog.logo.getBottom() + toScaledY(10) + textPaint.getTextSize() , textPaint);
			icon.draw(canvas);
			
			if(dialog.subtitleTop != null && !dialog.subtitleTop.equals(""))
			{
				canvas.drawText(dialog.subtitleTop, centerX, icon.getY() - toScaledY(7), titlePaint);
			}
			
			if(dialog.subtitleBottom != null && !dialog.subtitleBottom.equals(""))
			{
				canvas.drawText(dialog.subtitleBottom, centerX, icon.getY() + titlePaint.getTextSize(), titlePaint);
			}
		}

		dialog.logo.draw(canvas);
		closeButton.draw(canvas);
		
		// Invalidating inside onDraw keeps redrawing, so sprite changes such as a late-loaded icon
		// show up without other calls.
		invalidate();
	}

	@Override
	protected final void onSizeChanged(int widthNew, int heightNew, int widthOld, int heightOld)
	{	
		super.onSizeChanged(widthNew, heightNew, widthOld, heightOld);
	    
		if(!initialized)
		{
			width = widthNew;
			height = heightNew;
			
			// In portrait the 960 base applies to screenHeight. Example: 720x1280 portrait gives
			// widthScale 1280/960 ≈ 1.33 and heightScale 720/640 = 1.125.
			if(height > width)
			{
				widthScale = (dialog.screenHeight/960.0f);
				heightScale = (dialog.screenWidth/640.0f);
			}
			else
			{
				widthScale = (dialog.screenWidth/960.0f);
				heightScale = (dialog.screenHeight/640.0f);
			}
			
			// setup a touch listener
			setOnTouchListener(this);
			
			int headerFooterHeight = toScaledY(20);
			
			// setup border for the banner
			borderPaint.setColor(android.graphics.Color.BLACK);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(1);
			borderPaint.setAntiAlias(true);
	
			// setup the background paint object for the header and footer
			backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			backgroundPaint.setColor(dialog.backgroundColor);
			backgroundPaint.setAntiAlias(true);
			
			// setup the body background
			bodyPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			bodyPaint.setColor(dialog.bodyColor);
			bodyPaint.setAntiAlias(true);
			
			// setup the title paint object
			titlePaint.setColor(dialog.textColor);
			titlePaint.setTextAlign(Paint.Align.CENTER);
			titlePaint.setTextSize(computeTextSize(19));
			titlePaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			titlePaint.setAntiAlias(true);
			
			// setup the text paint object
			textPaint.setColor(dialog.textColor);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(computeTextSize(17));
			textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			textPaint.setAntiAlias(true);
			
			// Layout in fifths of height. With height 500 and headerFooterHeight 22: header
			// 0..122, body 100..400, icon area 378..500, and the areas overlap by design.
			int bodyFrameHeight = (height*3/5);
			
			// setup the actual frame
			frameRect = new RectF(0,0,contentWidth,height);
			
			// setup the header and footer
			headerRect = new RectF(0,0,contentWidth,headerFooterHeight + (height/5));

			// setup the body frame
			bodyRect = new RectF(0, height/5, contentWidth, (height/5)+bodyFrameHeight);
			
			// setup the icon frame
			iconRect = new RectF(0, height/5 + bodyFrameHeight - headerFooterHeight, contentWidth, (height/5)*2 + bodyFrameHeight);
			
			int delta = 0;
    		
			if (dialog.viewState == stateIdle)
			{
				// Only an idle dialog gets an icon. Otherwise it stays null, which onDraw and
				// DialogRemover allow for.
				icon = new ImageSprite(getDrawableId("aa_generic_appicon"), this);
				
				// A top subtitle gets a wider icon slot, wider still in landscape.
				if (dialog.subtitleTop != null && !dialog.subtitleTop.equals(""))
				{
					if(height > width)
					{
						icon.setSize(toScaledX(360), toScaledY(100));
					}
					else
					{
						icon.setSize(toScaledX(540), toScaledY(100));
					}
				}
				else
				{
					icon.setSize(toScaledX(180), toScaledY(80));
				}
				
				icon.setPosition(iconRect.centerX()-(icon.size.x/2), iconRect.centerY() - (icon.size.y/2) + toScaledY(10));

				// The loader holds only a weak reference, so a pending load does not keep the
				// sprite alive.
				ImageLoader.load(dialog.iconUrl, new WeakReference<ImageSprite>(icon), 0, false);
				
				// In landscape the close button moves 10 scaled units in from the right edge.
				if (height < width)
				{
					delta = toScaledX(10);
				}
			}
			
			// setup close button
			closeButton = new ImageSprite(getDrawableId("aa_pd_close_button"), this);
			// Both sides use the X scale so the button stays square.
			closeButton.setSize(toScaledX(70), toScaledX(70));
			closeButton.setPosition(headerRect.right - closeButton.size.x - delta, headerRect.centerY() - (closeButton.size.y/2));
			closeButton.show();
			
			// align the logo to the center of the body frame
			dialog.logo.setPosition(bodyRect.centerX()-(dialog.logo.size.x/2), bodyRect.centerY()-(dialog.logo.size.y/2));
					
			initialized = true;
		}
		else
		{
			// if the size changes again we close the dialog
			dialog.dismiss();
		}
		
		nGage.log("onSizeChanged widthNew=" + widthNew + " heightNew=" + heightNew);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			try
			{
				// a touch on the close button dismisses the dialog
				if(dialog.viewState != stateTouched)
				{
					if(event.getX() >= closeButton.position.x && event.getY() >= closeButton.position.y
							&& event.getX() < closeButton.getRight() && event.getY() < closeButton.getBottom())
					{
						dialog.dismiss();
						return true;
					}
				}
				
				// Reporting and opening the link run off the UI thread, once: later taps on the
				// closing banner are not handled. The method returns true for every event, so the
				// view consumes all touches.
				setOnTouchListener(null);
				new Thread(new OpenLinkTask(this)).start();
			}
			catch(Exception e)
			{	
				e.printStackTrace();
			}
		}
	
		return true;
	}
}
