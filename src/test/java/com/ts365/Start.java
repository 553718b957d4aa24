/*
 * Prints the home screen's recommend tab as text. After the app starts, it waits until the banner
 * pager has an adapter and at least one class row has been added. It then pages through every
 * banner, reading the topic title for each. Finally it reads each row's class name with its
 * albums' names and counts.
 */
package com.ts365;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (the host's part): runs the launcher activity under Robolectric, with the backend
 * stand-in running, and prints what the home screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Phone.start();
		Activity recommend = Phone.tab("RECOMMEND");
		ViewPager banner = (ViewPager) recommend.findViewById(R.id.vp);
		LinearLayout rows = (LinearLayout) recommend.findViewById(R.id.recommend_linear);
		Phone.idleUntil(() -> banner.getAdapter() != null && rows.getChildCount() > 0);
		TextView topic = (TextView) recommend.findViewById(R.id.tv_title);
		System.out.println("== " + text(recommend, R.id.Title) + " ==");
		for (int i = 0; i < banner.getAdapter().getCount(); i++) {
			// Jumps to the page without smooth scrolling, then reads the shared tv_title for that
			// page.
			banner.setCurrentItem(i, false);
			System.out.println("banner " + (i + 1) + "/" + banner.getAdapter().getCount() + ": " + topic.getText());
		}
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			StringBuilder albums = new StringBuilder();
			ViewGroup covers = (ViewGroup) row.findViewById(R.id.scroll_linear);
			for (int j = 0; j < covers.getChildCount(); j++) {
				albums.append(j == 0 ? "" : ", ").append(text(covers.getChildAt(j), R.id.audioName))
						.append(" (").append(text(covers.getChildAt(j), R.id.audioNum)).append(")");
			}
			System.out.println(text(row, R.id.scroll_classname) + ": " + albums);
		}
	}

	/**
	 * Looks id up in either an activity or a view; the view found must be a TextView, or the cast
	 * throws.
	 */
	private static CharSequence text(Object screen, int id) {
		View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
		return ((TextView) view).getText();
	}
}
