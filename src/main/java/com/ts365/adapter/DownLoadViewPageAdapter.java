package com.ts365.adapter;

import android.widget.ListView;

import java.util.ArrayList;

/** Pages the downloaded and downloading lists. */
public class DownLoadViewPageAdapter extends ViewListPagerAdapter {

	public DownLoadViewPageAdapter(ArrayList<ListView> views) {
		super(views);
	}
}
