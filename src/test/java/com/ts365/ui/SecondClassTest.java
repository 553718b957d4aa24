/*
 * Robolectric tests of a SecondClass screen, opened from the more button of the sixth home row.
 * open() stores the screen and its RadioGroup of keys once three keys are present. key() taps one
 * key and returns the pager's current page as a ListView once it holds albums. The tests cover the
 * three sort orders, switching sorts while a load runs, paging, a row's cover when another is
 * missing, the end of a list, and the arrows at either end of the keys. The last test drives
 * SecondClassBookListAdapter alone.
 */
package com.ts365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.adapter.SecondClassBookListAdapter;
import com.ts365.data.TProductListData;
import com.ts365.net.protocol.SecondClassListConn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A second-level class (国学, from its home row's "more"): its keys as tabs, each a list of albums
 * with covers, sorted three ways and paged.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondClassTest {

	/**
	 * open() sets both fields; every test except the adapter one calls it first.
	 */
	private SecondClass second;
	private RadioGroup keys;

	private void open() {
		Phone.start();
		LinearLayout rows = (LinearLayout) Phone.tab("RECOMMEND").findViewById(R.id.recommend_linear);
		Phone.idleUntil(() -> rows.getChildCount() == 6);
		rows.getChildAt(5).findViewById(R.id.scroll_morebutton).performClick();
		second = RecommendTest.opened("RECOMMEND", SecondClass.class);
		keys = (RadioGroup) second.findViewById(R.id.SecondClassKeys);
		Phone.idleUntil(() -> keys.getChildCount() == 3);
	}

	/** Taps a key's tab and returns its list once it shows albums. */
	private ListView key(int index) {
		keys.getChildAt(index).performClick();
		ListView list = (ListView) RecommendTest.page((ViewPager) second.findViewById(R.id.SecondClassViewPager));
		// The count must exceed the footers, so the list holds at least one album, not just its
		// footer.
		Phone.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
		return list;
	}

	@Test
	public void keysSortsAndPages() {
		open();
		assertEquals("国学", SearchTest.text(second, R.id.Title));
		assertEquals("诗词", ((TextView) keys.getChildAt(1)).getText().toString());
		ListView all = key(0);
		// The first page of 20 albums comes with a footer.
		assertEquals(20 + 1, all.getCount()); // and the footer
		assertEquals("唐诗三百首", ListenTest.row(all, 0, R.id.bookname));
		assertEquals("宋词精选", ListenTest.row(all, 1, R.id.bookname));

		// a sort left while its list loads leaves the next sort its own order
		second.findViewById(R.id.RightButton).performClick();
		second.findViewById(R.id.second_new).performClick();
		// The second sort is picked while the new-order load still runs, so it is refused with the
		// loading toast. The wait on SecondClassListConn lets hot then be picked on its own.
		second.findViewById(R.id.RightButton).performClick();
		second.findViewById(R.id.second_hot).performClick();
		assertEquals("正在加载数据,请稍后重试.", ShadowToast.getTextOfLatestToast());
		Phone.idleUntil(() -> !SecondClassListConn.getInstanct().isLoading());
		second.findViewById(R.id.RightButton).performClick();
		second.findViewById(R.id.second_hot).performClick();
		Phone.idleUntil(() -> "成语故事第一辑".equals(ListenTest.row(all, 0, R.id.bookname)));

		second.findViewById(R.id.second_new).performClick();
		Phone.idleUntil(() -> "宋词精选".equals(ListenTest.row(all, 0, R.id.bookname)));
		second.findViewById(R.id.second_hot).performClick();
		Phone.idleUntil(() -> "成语故事第一辑".equals(ListenTest.row(all, 0, R.id.bookname)));
		second.findViewById(R.id.second_tuijian).performClick();
		assertEquals("唐诗三百首", ListenTest.row(all, 0, R.id.bookname));

		// Scrolling to the end loads the next page into the same list, bringing the count to 23.
		Phone.scrollToEnd(all);
		Phone.idleUntil(() -> all.getCount() == 23);
		assertEquals("成语故事第二十一辑", ListenTest.row(all, 22, R.id.bookname));
		assertEquals(2, key(1).getCount());
	}

	@Test
	public void eachCoverLandsOnItsRowWhenOneIsMissing() {
		open();
		ListView all = key(0);
		// Waiting for row 18's cover lets the earlier covers arrive too. Row 1 then shows none and
		// row 2 shows its own, not shifted up by the gap.
		Phone.idleUntil(() -> cover(all, 18));
		assertFalse(cover(all, 1)); // the server lost 宋词精选's cover
		assertEquals(true, cover(all, 2));
	}

	@Test
	public void theFooterLeavesAKeyVisitedOutOfOrderAtItsEnd() {
		open();
		// The last key is visited first and again after key 1. Its list must still reach its end:
		// a toast, no footer and 21 rows.
		ListView idioms = key(2);
		assertEquals(1, idioms.getFooterViewsCount());
		assertEquals(2, key(1).getCount());
		key(2);
		Phone.scrollToEnd(idioms);
		Phone.idleUntil(() -> "已加载到底部。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, idioms.getFooterViewsCount());
		assertEquals(21, idioms.getCount());
	}

	@Test
	public void theArrowsComeBackAfterAJumpFromEndToEnd() {
		open();
		// Jumping from the last key to the first and back, the arrows show only toward the side
		// where keys remain.
		key(2);
		key(0);
		assertEquals(View.INVISIBLE, second.findViewById(R.id.LeftArrow).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.RightArrow).getVisibility());
		key(2);
		assertEquals(View.VISIBLE, second.findViewById(R.id.LeftArrow).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.RightArrow).getVisibility());
	}

	@Test
	public void aRecycledRowShowsNoCountOfTheBookBefore() {
		// init(2) makes two books; only the first gets a count.
		TProductListData books = new TProductListData();
		books.init(2);
		books.count = 2;
		books.books[0].count = "32";
		// the server gives no count for the second book
		SecondClassBookListAdapter adapter = new SecondClassBookListAdapter(RuntimeEnvironment.getApplication());
		adapter.setTProductListData(books);
		View row = adapter.getView(0, null, null);
		// The adapter renders the count "32" as "32集".
		assertEquals("32集", SearchTest.text(row, R.id.bookNum));
		// Row 0's view is recycled for the second book, whose empty count must clear the text.
		assertEquals("", SearchTest.text(adapter.getView(1, row, null), R.id.bookNum));
	}

	/**
	 * A cover counts as shown only as a BitmapDrawable that holds a bitmap; an empty
	 * BitmapDrawable counts as none.
	 */
	static boolean cover(ListView list, int pos) {
		ImageView image = (ImageView) list.getAdapter().getView(pos, null, list).findViewById(R.id.bookimg);
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
	}
}
