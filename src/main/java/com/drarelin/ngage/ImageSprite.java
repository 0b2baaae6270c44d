/*
 * A bitmap that, once shown, draws itself stretched into its position and size rectangle on an
 * owner view's canvas; show asks the owner to redraw.
 */
package com.drarelin.ngage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/**
 * A bitmap drawn at a position and size on its owner's canvas; hidden until show().
 */
class ImageSprite
{
	final View owner;
	final PointF position = new PointF();
	final Point size = new Point();
	Bitmap bitmap;
	boolean visible = false;
	
	ImageSprite(int drawableResId, View owner)
	{
		this.owner = owner;
		// A resource id of 0 leaves the bitmap empty until setBitmap.
		if (drawableResId != 0)
			bitmap = BitmapFactory.decodeResource(owner.getResources(), drawableResId);
	}
	
	void setSize(int w, int h)
	{
		size.set(w, h);
	}
	
	void setPosition(float x, float y)
	{
		position.set(x, y);
	}
	
	float getY()
	{
		return position.y;
	}
	
	float getRight()
	{
		return position.x + size.x;
	}
	
	float getBottom()
	{
		return position.y + size.y;
	}
	
	/**
	 * Synchronized with draw and recycle because ImageLoader swaps bitmaps from a worker thread
	 * while the UI thread draws; the old bitmap is recycled first.
	 */
	synchronized void setBitmap(Bitmap image)
	{
		recycle();
		bitmap = image;
	}
	
	void show()
	{
		visible = true;
		owner.postInvalidate();
	}
	
	synchronized void draw(Canvas c)
	{
		if (visible && bitmap != null)
			c.drawBitmap(bitmap, null, new RectF(position.x, position.y, getRight(), getBottom()), null);
	}
	
	synchronized void recycle()
	{
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}
}
