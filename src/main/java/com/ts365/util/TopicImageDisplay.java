package com.ts365.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ts365.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * A topic banner image fills its whole page of the banner.
 */
public class TopicImageDisplay extends ProductDisplay {

	@Override
	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
	}
}
