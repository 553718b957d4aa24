package com.ts365.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ts365.afinal.bitmap.core.BitmapDisplayConfig;
import com.ts365.afinal.bitmap.display.Displayer;

/**
 * Shows a loaded cover as it is. On a failure the fail bitmap is shown if there is one; otherwise
 * the view keeps the image its layout gives it.
 */
public class ProductDisplay implements Displayer {

	@Override
	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
