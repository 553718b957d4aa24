package com.ts365.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ts365.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * List covers get rounded corners, like the covers of the class book lists.
 */
public class AudioListDataDisplay extends ProductDisplay {

	@Override
	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		imageView.setImageBitmap(ToolUtils.getRoundCornerBitmap(bitmap));
	}
}
