package com.ts365.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/** Pages the recommend banner's topic images. */
public class RecommendPagerAdapter extends ViewListPagerAdapter {

	public RecommendPagerAdapter(List<ImageView> views, Context context) {
		super(views);
	}
}
