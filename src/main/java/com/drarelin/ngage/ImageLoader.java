/*
 * Downloads a bitmap and hands it to a sprite, on a new thread, or on the caller's thread when now
 * is set.
 */
package com.drarelin.ngage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Loads an image into a sprite, then shows the sprite (with what it held before if the load fails).
 */
class ImageLoader
{
	static void load(final String url, final WeakReference<ImageSprite> target, final int retries, boolean now)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap image = null;
				// At most retries + 1 attempts, so one when retries is 0; a null or non-http url
				// skips the download and the sprite is only shown.
				for (int i = 0; image == null && i <= retries && url != null && url.startsWith("http"); i++)
				{
					try
					{
						InputStream in = new URL(url).openStream();
						image = BitmapFactory.decodeStream(in);
						in.close();
					}
					catch (Exception e)
					{
						nGage.log("image " + url + ": " + e);
					}
				}
				// The sprite is held weakly, so one that has been collected is skipped.
				ImageSprite sprite = target.get();
				if (sprite != null)
				{
					if (image != null)
						sprite.setBitmap(image);
					sprite.show();
				}
			}
		};
		if (now)
			task.run();
		else
			new Thread(task).start();
	}
}
