/*
 * Robolectric test of the home tab: it starts the app through Loading with the network off,
 * recovers with Retry and checks the banner of topics and the rows of recommended albums. It then
 * follows each kind of entry, a banner page, a row's more button and a cover, to the screen it
 * opens. The static helpers are shared with the other screen tests. banner drags the pager and
 * shows a page, page finds the child laid out at the current item, opened waits for a tab's screen
 * to change, and cover picks an album from a row.
 */
package com.ts365.ui;

import static com.ts365.ui.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ts365.Phone;
import com.ts365.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab: the banner of topics and the rows of recommended albums, and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	@Test
	public void offlineThenRetryShowsTheTopicsAndRowsThatOpenTheirScreens() {
		Phone.setUp();
		Robolectric.buildActivity(Loading.class).setup();
		// Loading is done once it has asked for the next activity, which is then followed as
		// NaviView. The network is cut in between, so the home tab's first load fails.
		Phone.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Phone.network(false);
		Phone.follow(NaviView.class);
		Activity home = Phone.tab("RECOMMEND");
		Phone.idleUntil(() -> home.findViewById(R.id.loadingbar_failure).isShown());

		Phone.network(true);
		home.findViewById(R.id.RetryButton).performClick();
		ViewPager banner = (ViewPager) home.findViewById(R.id.vp);
		LinearLayout rows = (LinearLayout) home.findViewById(R.id.recommend_linear);
		Phone.idleUntil(() -> banner.getAdapter() != null && rows.getChildCount() > 0);
		banner(banner, 0);
		assertEquals("四大名著", text(home, R.id.tv_title));
		banner(banner, 1);
		assertEquals("杨家将", text(home, R.id.tv_title));
		// Once page 1 is shown, the second dot takes the focused drawable, so the dots follow the
		// page.
		assertEquals(R.drawable.dot_focused, shadowOf(home.findViewById(R.id.v_dot1).getBackground()).getCreatedFromResId());
		assertEquals("编辑推荐", text(rows.getChildAt(0), R.id.scroll_classname));
		assertEquals("西游记", text(cover(rows, 0, 0), R.id.audioName));
		assertEquals("评书", text(rows.getChildAt(1), R.id.scroll_classname));
		assertEquals("三国演义", text(cover(rows, 1, 0), R.id.audioName));

		banner(banner, 0).performClick();
		Topic topic = opened("RECOMMEND", Topic.class);
		assertEquals("四大名著", text(topic, R.id.Title));
		assertEquals(4, ((ListView) topic.findViewById(R.id.TopicList)).getAdapter().getCount());
		// The same rows view is tapped afterwards, so the left button must bring the tab back to
		// the home page.
		topic.findViewById(R.id.LeftButton).performClick();
		rows.getChildAt(0).findViewById(R.id.scroll_morebutton).performClick();
		assertEquals("编辑推荐", text(opened("RECOMMEND", Topic.class), R.id.Title));
		Phone.tab("RECOMMEND").findViewById(R.id.LeftButton).performClick();
		rows.getChildAt(1).findViewById(R.id.scroll_morebutton).performClick();
		// The second row's more button leads to SecondClass rather than to Topic.
		assertEquals("评书", text(opened("RECOMMEND", SecondClass.class), R.id.Title));

		cover(rows, 1, 1).findViewById(R.id.audioImage).performClick();
		Product product = Phone.follow(Product.class);
		Phone.idleUntil(() -> "杨家将".equals(text(product, R.id.Title)));
	}

	/** The screen a tap opened inside a tab, once it shows its title. */
	static <T extends Activity> T opened(String tab, Class<T> screen) {
		// The tab is asked for again on each check because the activity it shows changes. The wait
		// also needs the title, because a screen can be current before its data arrives.
		Phone.idleUntil(() -> screen.isInstance(Phone.tab(tab)) && !text(Phone.tab(tab), R.id.Title).isEmpty());
		return screen.cast(Phone.tab(tab));
	}

	/**
	 * The user drags the banner a little and keeps a finger on it: the pager takes the drag from its
	 * page, and Recommend's touch listener stops the banner turning. Then the banner shows a page.
	 */
	static View banner(ViewPager banner, int index) {
		// This makes a DOWN at x 200 and MOVEs to 160 and 120, 10 ms apart at y 50. No UP follows,
		// so the finger stays on the banner.
		for (int i = 0; i < 3; i++) {
			banner.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, 200 - 40 * i, 50, 0));
		}
		// Jumping without a smooth scroll puts the page in place at once, without an animation to
		// wait for.
		banner.setCurrentItem(index, false);
		return page(banner);
	}

	/** The page a pager shows. */
	static View page(ViewPager pager) {
		// Idling the main looper lets the pager lay out its pages before their positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Page n sits at left n × width; for example, with a width of 480, page 2 is the child
			// at left 960.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/**
	 * The album at pos is a child of the scroll_linear inside row number row.
	 */
	static View cover(LinearLayout rows, int row, int pos) {
		return ((ViewGroup) rows.getChildAt(row).findViewById(R.id.scroll_linear)).getChildAt(pos);
	}
}
