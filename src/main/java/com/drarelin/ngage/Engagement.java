/*
 * Draws the achievement list held by the sdk as text rows, a check mark and a title for each
 * entry; data that is null or will not parse gives an empty list.
 */
package com.drarelin.ngage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The achievements screen: one line per achievement of the ad server's list.
 */
class Engagement extends View
{
	boolean active = true;
	JSONArray items = new JSONArray();
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	Engagement(nGageActivity a)
	{
		super(a);
		setBackgroundColor(Color.WHITE);
		// 18 scaled by screen density, e.g. 36 pixels at density 2.
		paint.setTextSize(18 * a.getResources().getDisplayMetrics().density);
		init(a.sdk.api.achievements);
	}
	
	void init(String data)
	{
		try
		{
			items = new JSONArray(data);
		}
		catch (Exception e)
		{
			items = new JSONArray();
		}
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!active)
			return;
		// Rows are 1.5 text heights apart and indented by the same amount: at 36 px text, row 1's
		// baseline is at 54 and row 2's at 108.
		float line = paint.getTextSize() * 1.5f;
		for (int i = 0; i < items.length(); i++)
		{
			JSONObject item = items.optJSONObject(i);
			canvas.drawText((item.optBoolean("completed") ? "[x] " : "[ ] ") + item.optString("title"), line, line * (i + 1), paint);
		}
	}
}
