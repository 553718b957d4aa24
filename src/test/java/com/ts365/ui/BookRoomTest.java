package com.ts365.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ts365.Phone;
import com.ts365.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The book room tab's main classes (its page 0), and the keys of a class. */
@RunWith(RobolectricTestRunner.class)
public class BookRoomTest {

	@Test
	public void offlineThenRetryShowsTheClassesThatOpenTheirKeys() {
		NaviView navi = Phone.start();
		Phone.network(false);
		navi.findViewById(R.id.bookstore).performClick();
		Activity room = Phone.tab("BOOKSTORE");
		Phone.idleUntil(() -> room.findViewById(R.id.loadingbar_failure).isShown());

		Phone.network(true);
		room.findViewById(R.id.RetryButton).performClick();
		ListView classes = list(room, R.id.MainClassList);
		assertEquals("评书", ListenTest.row(classes, 0, R.id.flitem_classname));
		assertEquals("小说", ListenTest.row(classes, 1, R.id.flitem_classname));
		Phone.idleUntil(() -> icon(classes, 0) && icon(classes, 1));

		classes.performItemClick(null, 1, 1);
		SecondClass second = RecommendTest.opened("BOOKSTORE", SecondClass.class);
		assertEquals("小说", SearchTest.text(second, R.id.Title));
		RadioGroup keys = (RadioGroup) second.findViewById(R.id.SecondClassKeys);
		Phone.idleUntil(() -> keys.getChildCount() == 4);
		assertEquals("名著", ((TextView) keys.getChildAt(1)).getText().toString());
	}

	/** A screen's list once it shows rows (a pager's page is laid out a moment after its screen). */
	static ListView list(Activity screen, int id) {
		Phone.idleUntil(() -> screen.findViewById(id) != null && ((ListView) screen.findViewById(id)).getCount() > 0);
		return (ListView) screen.findViewById(id);
	}

	/** Whether a class row shows the icon the server sent rather than the placeholder. */
	static boolean icon(ListView classes, int pos) {
		ImageView icon = (ImageView) classes.getAdapter().getView(pos, null, classes).findViewById(R.id.flitem_tag);
		return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.mainclasscontentimg;
	}
}
