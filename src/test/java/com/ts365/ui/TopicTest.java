package com.ts365.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ts365.Phone;
import com.ts365.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A topic's albums, page after page, from the home tab's banner. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	@Test
	public void pagesThroughTheTopicToItsEnd() {
		Phone.start();
		ViewPager banner = (ViewPager) Phone.tab("RECOMMEND").findViewById(R.id.vp);
		Phone.idleUntil(() -> banner.getAdapter() != null);
		RecommendTest.banner(banner, 3).performClick();
		Topic topic = RecommendTest.opened("RECOMMEND", Topic.class);
		assertEquals("国学经典", SearchTest.text(topic, R.id.Title));
		ListView list = (ListView) topic.findViewById(R.id.TopicList);
		assertEquals(20 + 1, list.getCount()); // and the "see more" footer
		assertEquals("唐诗三百首", ListenTest.row(list, 0, R.id.bookname));

		pageToTheEnd(list, 23);
		assertEquals("成语故事第二十一辑", ListenTest.row(list, 22, R.id.bookname));

		list.performItemClick(null, 21, 0);
		Product product = Phone.follow(Product.class);
		Phone.idleUntil(() -> "成语故事第二十辑".equals(SearchTest.text(product, R.id.Title)));
	}

	/**
	 * Scrolls a list with a "see more" footer to its end, which loads the next (last) page, and
	 * again: the footer goes and the user is told it is the end.
	 */
	static void pageToTheEnd(ListView list, int total) {
		Phone.scrollToEnd(list);
		Phone.idleUntil(() -> list.getCount() == total + 1);
		Phone.scrollToEnd(list);
		assertEquals("已加载到底部。", ShadowToast.getTextOfLatestToast());
		assertEquals(total, list.getCount());
	}
}
