package com.ts365.adapter;

import android.view.View;

import java.util.List;

/** Pages the play screen's message and play-list pages. */
public class ContextPagerAdapter extends ViewListPagerAdapter {

	public ContextPagerAdapter(List<View> views) {
		super(views);
	}
}
