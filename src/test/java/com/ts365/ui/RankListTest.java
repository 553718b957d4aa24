/*
 * Robolectric tests of the book room's charts and of ProductListAdapter. The first walks from the
 * book room tab to the charts, into one chart's albums and on to an album. It then opens another
 * chart with the network off, checks the failure state and recovers with Retry. The second drives
 * the adapter directly and checks that a recycled row keeps nothing of the book it showed before.
 */
package com.ts365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.adapter.ProductListAdapter;
import com.ts365.application.NewApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The charts (the book room's page 1) and the albums of a chart. */
@RunWith(RobolectricTestRunner.class)
public class RankListTest {

	@Test
	public void chartsOpenTheirAlbumsAndOfflineNoneOfAnotherChart() {
		NaviView navi = Phone.start();
		navi.findViewById(R.id.bookstore).performClick();
		Activity room = Phone.tab("BOOKSTORE");
		// The Rank tab is present only after the tab's content has loaded.
		Phone.idleUntil(() -> room.findViewById(R.id.Rank) != null);
		room.findViewById(R.id.Rank).performClick();
		ListView charts = BookRoomTest.list(room, R.id.RankList);
		assertEquals("热播榜", ListenTest.row(charts, 0, R.id.RankTitle));
		assertEquals("新书榜", ListenTest.row(charts, 1, R.id.RankTitle));
		// Each chart row previews its albums numbered from 1, here the first album of the second
		// chart.
		assertEquals("1.杨家将", ListenTest.row(charts, 1, R.id.RankProgram1));

		// No row view is passed; the screen goes by position 0 alone.
		charts.performItemClick(null, 0, 0);
		RankList hot = Phone.follow(RankList.class);
		assertEquals("热播榜", SearchTest.text(hot, R.id.Title));
		ListView albums = BookRoomTest.list(hot, R.id.RankList);
		assertEquals(6, albums.getCount());
		assertEquals("水浒传", ListenTest.row(albums, 1, R.id.bookname));
		albums.performItemClick(null, 1, 1);
		Product product = Phone.follow(Product.class);
		Phone.idleUntil(() -> "水浒传".equals(SearchTest.text(product, R.id.Title)));

		// The network is cut before the second chart opens, so its load fails. The list stays
		// empty until Retry runs with the network back.
		Phone.network(false);
		charts.performItemClick(null, 1, 1);
		RankList fresh = Phone.follow(RankList.class);
		Phone.idleUntil(() -> fresh.findViewById(R.id.loadingbar_failure).isShown());
		assertEquals(0, ((ListView) fresh.findViewById(R.id.RankList)).getCount());
		Phone.network(true);
		fresh.findViewById(R.id.RetryButton).performClick();
		assertEquals("杨家将", ListenTest.row(BookRoomTest.list(fresh, R.id.RankList), 0, R.id.bookname));
	}

	@Test
	public void aRecycledRowShowsNoCountOrCoverOfTheBookBefore() {
		Phone.setUp();
		NewApplication app = (NewApplication) RuntimeEnvironment.getApplication();
		ProductListAdapter adapter = new ProductListAdapter(app, app, false);
		// Only the first book has a count and a cover URL, on loopback, so the second row has
		// nothing of its own to show.
		adapter.addItem("三国演义", "作者：罗贯中", "演播：王清远", "4集全", "http://127.0.0.1/img/cover_11.png", false);
		// the server gives neither count nor cover for the second book
		adapter.addItem("新书", "作者：", "演播：", "", "", false);
		View row = adapter.getView(0, null, null);
		ImageView cover = (ImageView) row.findViewById(R.id.bookimg);
		// The cover loads asynchronously; the recycling check means something only once row 0
		// really shows a bitmap.
		Phone.idleUntil(() -> cover.getDrawable() != null);
		assertEquals("4集全", SearchTest.text(row, R.id.bookNum));
		// Passing row as convertView reuses it as a ListView would. The count must be cleared and
		// the cover left as a BitmapDrawable with no bitmap, so nothing of 三国演义 carries over.
		adapter.getView(1, row, null);
		assertEquals("", SearchTest.text(row, R.id.bookNum));
		assertNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
	}
}
