package com.ts365.adapter;

import android.view.View;

import java.util.List;

/** Pages the book room's class and chart pages. */
public class BookRoomAdapter extends ViewListPagerAdapter {

	public BookRoomAdapter(List<View> views) {
		super(views);
	}
}
