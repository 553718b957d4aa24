package com.ts365.afinal.bitmap.core;

/**
 * How a FinalBitmap loads its images; handed to its Displayer with each loaded bitmap. A width or
 * height of 0 sets no limit.
 */
public class BitmapDisplayConfig {

	private int bitmapWidth = 0;
	private int bitmapHeight = 0;

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}
}
