/*
 * Robolectric tests of the Search screen, reached from the home tab, the book room tab, the menu
 * and BaseActivity.gotoSearch. They cover the hot keywords in KeywordsFlow, the search history
 * kept through DBAdapter and the SearchResult list with its paging. setUp starts the app and
 * empties the history before each test, so exact history rows can be asserted. The static helpers
 * submit a query, list the rows or the titles of a list, and read a TextView from a screen or a
 * view. The other screen tests use text as well.
 */
package com.ts365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.database.DBAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lab.sodino.searchkeywordanim.KeywordsFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search page (hot keywords, history) and the results screen, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * These are the twelve keywords the page may show. words() requires the ten on screen to be
	 * distinct and all drawn from them.
	 */
	static final List<String> HOT = Arrays.asList("三国", "西游", "红楼梦", "水浒", "聊斋", "杨家将", "岳飞", "童话",
			"寓言", "相声", "历史", "神话");

	NaviView navi;

	@Before
	public void setUp() {
		navi = Phone.start();
		DBAdapter.getInstance().deleteAllSearchRecord();
	}

	@Test
	public void hotKeywordsFromTheRecommendTab() {
		Phone.tab("RECOMMEND").findViewById(R.id.LeftButton).performClick();
		Search search = Phone.follow(Search.class);
		KeywordsFlow flow = (KeywordsFlow) search.findViewById(R.id.SearchKey);
		Phone.idleUntil(() -> flow.getChildCount() > 0);
		List<String> first = words(flow);

		// A swipe on the free space of the page, towards its centre, brings ten others in.
		float[] free = { 1, flow.getHeight() - 1 };
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (flow.getChildAt(i).getLeft() <= free[0] && flow.getChildAt(i).getBottom() >= free[1]) {
				free[0] = flow.getWidth() - 1;
			}
		}
		int[] at = new int[2];
		// The event goes to the activity, so the view's point is shifted by the view's place in
		// the window.
		flow.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + free[0], at[1] + free[1], 0));
		// The UP at (160, 235) 200 ms later ends the swipe.
		search.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 160, 235, 0));
		// A second of idling lets the old words' delayed removal run, so words() sees only the new
		// ten.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(first, words(flow));

		// The fourth word is tapped, and the result screen must carry exactly that word in its
		// edit box.
		TextView tapped = (TextView) flow.getChildAt(3);
		tapped.performClick();
		SearchResult result = Phone.follow(SearchResult.class);
		Phone.idleUntil(() -> text(result, R.id.SearchResultNum).startsWith("搜到"));
		assertEquals(tapped.getText().toString(), text(result, R.id.SearchEditText));

		// an answer with fewer than ten distinct keywords shows each of them once
		flow.rubKeywords();
		search.updateSearch(new String[] { "三国", "西游", "三国" });
		Phone.idleUntil(() -> flow.getChildCount() == 2);
		assertTrue(Arrays.asList(((TextView) flow.getChildAt(0)).getText().toString(),
				((TextView) flow.getChildAt(1)).getText().toString()).containsAll(Arrays.asList("三国", "西游")));
	}

	/** The words on the page: ten distinct hot keywords. */
	static List<String> words(KeywordsFlow flow) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			words.add(((TextView) flow.getChildAt(i)).getText().toString());
		}
		assertEquals(10, words.size());
		assertEquals(10, words.stream().distinct().filter(HOT::contains).count());
		return words;
	}

	@Test
	public void historyFromTheBookRoomTab() {
		navi.findViewById(R.id.bookstore).performClick();
		Phone.tab("BOOKSTORE").findViewById(R.id.LeftButton).performClick();
		Search search = Phone.follow(Search.class);
		// The last query is empty, which is refused with a toast and must not add a history row.
		for (String words : new String[] { "西游", "三国", "三国", "" }) {
			submit(search, words);
		}
		assertEquals("搜索内容不能为空。请重新输入", ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.SearchEditText).performClick();
		ListView list = (ListView) search.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchrecord).getVisibility());
		// The history lists the newest first and keeps the repeated 三国 once.
		assertEquals("[三国, 西游]", rows(list));

		// The delete button of a freshly built row 0 removes 三国 from the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		assertEquals("[西游]", rows(list));
		search.findViewById(R.id.clear).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.searchrecord).getVisibility());
		// Clearing hides the history panel and also empties the stored table.
		assertEquals(0, DBAdapter.getInstance().getSearchRecord().getCount());
	}

	@Test
	public void historyKeepsTheTenNewest() {
		// After these eleven words, 词5 goes in again. It becomes the newest, and of the eleven
		// distinct words only the ten newest show, so 词1 drops out.
		for (int i = 1; i <= 11; i++) {
			DBAdapter.getInstance().insertSearchRecord("词" + i);
		}
		DBAdapter.getInstance().insertSearchRecord("词5");
		Phone.tab("RECOMMEND").findViewById(R.id.LeftButton).performClick();
		Search search = Phone.follow(Search.class);
		search.findViewById(R.id.SearchEditText).performClick();
		assertEquals("[词5, 词11, 词10, 词9, 词8, 词7, 词6, 词4, 词3, 词2]",
				rows((ListView) search.findViewById(R.id.listview)));
	}

	static void submit(Search search, String words) {
		((EditText) search.findViewById(R.id.SearchEditText)).setText(words);
		search.findViewById(R.id.Search).performClick();
	}

	static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built afresh with no convertView, so no recycled view affects its text.
			rows.add(text(list.getAdapter().getView(i, null, list), R.id.bookname));
		}
		return rows.toString();
	}

	@Test
	public void resultsFromTheMenu() {
		// Clicking the item on NaviView's shadow opens Search through the options menu.
		shadowOf(navi).clickMenuItem(R.id.MENU_SEARCH);
		submit(Phone.follow(Search.class), "演义");
		SearchResult result = Phone.follow(SearchResult.class);
		ListView list = (ListView) result.findViewById(R.id.SearchResultList);
		Phone.idleUntil(() -> text(result, R.id.SearchResultNum).length() > 0);
		assertEquals("搜到2个相关作品", text(result, R.id.SearchResultNum));
		assertEquals("[三国演义, 隋唐演义]", titles(list));

		// The second result is tapped, and the Product screen it opens must carry bookid 12.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("12", Phone.follow(Product.class).getIntent().getStringExtra("bookid"));

		((EditText) result.findViewById(R.id.SearchEditText)).setText("金庸");
		result.findViewById(R.id.Search).performClick();
		Phone.idleUntil(() -> text(result, R.id.SearchResultNum).startsWith("未搜索到"));
		// A query with no match must still leave albums in the list, not an empty one.
		assertNotEquals("[]", titles(list));

		((EditText) result.findViewById(R.id.SearchEditText)).setText("林小雨");
		result.findViewById(R.id.Search).performClick();
		Phone.idleUntil(() -> text(result, R.id.SearchResultNum).equals("搜到2个相关作品"));
		assertEquals("[安徒生童话, 格林童话]", titles(list));

		// 21 matches come a page of 20 at a time
		((EditText) result.findViewById(R.id.SearchEditText)).setText("成语");
		result.findViewById(R.id.Search).performClick();
		Phone.idleUntil(() -> text(result, R.id.SearchResultNum).equals("搜到21个相关作品"));
		// There are 21 matches, but only the first 20 rows are there before the footer.
		assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
		Phone.scrollToEnd(list);
		Phone.idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 21);
		assertTrue(titles(list).endsWith("成语故事第二十一辑]"));
	}

	/** BaseActivity.gotoSearch writes the key that the results screen reads. */
	@Test
	public void searchKeyFromAnyScreen() {
		Recommend recommend = (Recommend) Phone.tab("RECOMMEND");
		// An empty key is refused with the same toast as on the Search screen.
		recommend.gotoSearch(false, "");
		assertEquals("搜索内容不能为空。请重新输入", ShadowToast.getTextOfLatestToast());
		recommend.gotoSearch(false, "水浒");
		SearchResult result = Phone.follow(SearchResult.class);
		Phone.idleUntil(() -> text(result, R.id.SearchResultNum).length() > 0);
		assertEquals("[水浒传]", titles((ListView) result.findViewById(R.id.SearchResultList)));
	}

	static String titles(ListView list) {
		List<String> rows = new ArrayList<String>();
		// This assumes the footers come after the item rows in the adapter, so they are dropped
		// from the end.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list), R.id.bookname));
		}
		return rows.toString();
	}

	static String text(Object screen, int id) {
		// A screen may be a View or an Activity; anything else fails the cast.
		View view = screen instanceof View ? ((View) screen).findViewById(id)
				: ((android.app.Activity) screen).findViewById(id);
		// A missing id fails here as an assertion rather than as a NullPointerException in the
		// cast.
		assertNotNull(view);
		return ((TextView) view).getText().toString();
	}
}
