package com.ts365.adapter;

import android.widget.ListView;

import java.util.List;

/** Pages the key pages of a second-level class, one ListView each. */
public class SecondClassViewPagerAdapter extends ViewListPagerAdapter {

	public SecondClassViewPagerAdapter(List<ListView> views) {
		super(views);
	}
}
