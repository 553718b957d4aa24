/*
 * Holds a bitmap with its name; the nested listener passes a finished Photo on together with a
 * position.
 */
package com.ts365.data;

import android.graphics.Bitmap;

/**
 * A downloaded cover and its name.
 */
public class Photo {
	public interface PhotoDownloadListener
	{
		void onPhotoDownloadListener(int pos, Photo photo);
	}
	private Bitmap bm = null;
	private String name = "";

	public Photo(Bitmap bm, String name)
	{
		this.bm = bm;
		this.name = name;
	}

	public Bitmap getBm()
	{
		return bm;
	}

}
