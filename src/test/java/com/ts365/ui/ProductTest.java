/*
 * Robolectric tests that start the app, reach an album's Product screen from the home tab and
 * check what it shows. The first test seeds a play record through DBAdapter before the home rows
 * load, so the screen can show it as the last episode listened to. It then checks the album's
 * fields, the intro folding open and shut, and the episode list paging to its end. The second test
 * feeds the list's own scroll listener two settled states in a row at the footer.
 */
package com.ts365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.database.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An album's page: its info, the episode last listened to, and its episodes page after page. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	@Test
	public void showsTheAlbumAndPagesItsEpisodes() {
		Phone.start();
		// The record is for album 51 at episode 5103 with 65, which the screen must render as
		// "第5103集  01:05": 65 = 1 × 60 + 5.
		DBAdapter.getInstance().insertPlayRecord(ListenTest.record("51", "唐诗三百首", "5103", 65));
		LinearLayout rows = (LinearLayout) Phone.tab("RECOMMEND").findViewById(R.id.recommend_linear);
		// The home rows arrive asynchronously, and row index 5 used next exists only once all six
		// are in.
		Phone.idleUntil(() -> rows.getChildCount() == 6);
		RecommendTest.cover(rows, 5, 0).findViewById(R.id.audioImage).performClick();
		Product product = Phone.follow(Product.class);
		Phone.idleUntil(() -> "唐诗三百首".equals(SearchTest.text(product, R.id.Title)));
		assertEquals("作者：蘅塘退士", SearchTest.text(product, R.id.ProductAuthor));
		assertEquals("播音：周雨桐", SearchTest.text(product, R.id.ProductAudio));
		assertEquals("32集全", SearchTest.text(product, R.id.ProductAudioNum));
		assertEquals("简介：三百余首唐诗，一首一讲。", SearchTest.text(product, R.id.ProductIntroduct));
		assertEquals("第5103集  01:05", SearchTest.text(product, R.id.ProductText));
		TextView intro = (TextView) product.findViewById(R.id.ProductIntroduct);
		// The more button lets the intro wrap, and a tap on the intro itself folds it back to one
		// line.
		product.findViewById(R.id.ProductMoreButton).performClick();
		assertFalse(intro.isSingleLine());
		intro.performClick();
		assertTrue(intro.isSingleLine());

		ListView episodes = (ListView) product.findViewById(R.id.ProductList);
		// The first page holds 30 episodes, and the footer adds one more child.
		Phone.idleUntil(() -> episodes.getCount() == 30 + 1); // and the "see more" footer
		assertEquals("唐诗三百首 第1集", ListenTest.row(episodes, 0, R.id.productitem_audioname));
		TopicTest.pageToTheEnd(episodes, 32);
		assertEquals("唐诗三百首 第32集", ListenTest.row(episodes, 31, R.id.productitem_audioname));
	}

	@Test
	public void aScrollThatSettlesTwiceAtOnceLoadsTheNextPage() {
		Phone.start();
		ListView episodes = (ListView) CollectTest.album("51").findViewById(R.id.ProductList);
		Phone.idleUntil(() -> episodes.getCount() == 30 + 1);
		// Selecting index 30, the footer, and idling lays the list out with the footer in view
		// before the listener is called.
		episodes.setSelection(30);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView.OnScrollListener scroll = shadowOf(episodes).getOnScrollListener();
		scroll.onScrollStateChanged(episodes, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Two IDLE states in a row must still load the next page: the count of 33 is reached only
		// when the last two episodes have come and the footer is still there.
		scroll.onScrollStateChanged(episodes, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Phone.idleUntil(() -> episodes.getCount() == 32 + 1);
	}
}
