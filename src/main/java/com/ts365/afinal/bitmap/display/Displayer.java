/*
 * Contract for putting a loaded bitmap into an ImageView using its display config, or showing a
 * failed load.
 */
package com.ts365.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ts365.afinal.bitmap.core.BitmapDisplayConfig;

public interface Displayer {
    public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);
    public void loadFailDisplay(ImageView imageView,Bitmap bitmap);
}
