package com.ts365.ui;

import static com.ts365.ui.SearchTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.data.TDownloadRecordData;
import com.ts365.database.DBAdapter;
import com.ts365.service.AudioDownLoadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloads: one episode (an album's row, the player's button), a whole album, and the queue on
 * the Downloads tab's second page. The backend stand-in serves the episodes' bytes (2000 a second
 * of audio), which land on the SD card.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	NaviView home;

	@Before
	public void setUp() {
		home = startWithNoDownloads();
	}

	@After
	public void leave() {
		leave(home);
	}

	@Test
	public void oneEpisodeFromTheAlbumsRowAndFromThePlayer() {
		Product album = album("伊索寓言");
		ListView list = (ListView) album.findViewById(R.id.ProductList);
		load(list, 1);
		assertEquals("伊索寓言 第2集已添加到下载列表", ShadowToast.getTextOfLatestToast());
		load(list, 1);
		assertEquals("伊索寓言 第2集已存在", ShadowToast.getTextOfLatestToast());

		album.findViewById(R.id.productPlayButton).performClick();
		Play play = Phone.follow(Play.class);
		Phone.idleUntil(() -> text(play.getWindow().getDecorView(), R.id.play_bookname).equals("伊索寓言 第1集"));
		play.findViewById(R.id.playbottombar_load).performClick();
		assertEquals("伊索寓言 第1集已添加至下载列表", ShadowToast.getTextOfLatestToast());
		Phone.services();
		Phone.idleUntil(() -> rows().equals(Arrays.asList("4301 1", "4302 1")));
		assertEquals(Arrays.asList("4301 300000", "4302 380000"), files());

		DownLoad downloads = downloads(home);
		assertEquals("伊索寓言", ListenTest.row(page(downloads, 0), 0, R.id.myload_bookname));
		assertEquals("已下载2集", ListenTest.row(page(downloads, 0), 0, R.id.myload_finish));
	}

	@Test
	public void wholeAlbumEpisodeAfterEpisode() {
		Product album = album("伊索寓言");
		album.findViewById(R.id.ProductAllDown).performClick();
		assertEquals("\"伊索寓言\"已添加到下载列表", ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.ProductAllDown).performClick();
		assertEquals("伊索寓言已存在", ShadowToast.getTextOfLatestToast());
		Phone.services();
		Phone.idleUntil(() -> rows().equals(Arrays.asList("4301 1", "4302 1", "4303 1", "4304 1")));
		assertEquals(Arrays.asList("4301 300000", "4302 380000", "4303 340000", "4304 360000"), files());
	}

	@Test
	public void downloadingPagePausesResumesAndDeletes() {
		ListView queue = queue("三国演义", 0, 1, 2);
		Phone.idleUntil(() -> ListenTest.row(queue, 0, R.id.loadPercent).matches("[1-9]\\d?%"));
		assertEquals(3, queue.getAdapter().getCount());
		assertEquals("三国演义 第3集", ListenTest.row(queue, 2, R.id.fileName));

		// a tap pauses the episode loading; a second one puts it back in the queue
		tap(queue, 0);
		Phone.idleUntil(() -> state("1101") == 2 && ListenTest.row(queue, 1, R.id.loadPercent).endsWith("%"));
		tap(queue, 0);
		Phone.idleUntil(() -> row(queue, 0).findViewById(R.id.loadPercent).getVisibility() == View.GONE);
		assertEquals(3, state("1101"));

		// in edit mode each row has a delete button
		DownLoad downloads = (DownLoad) Phone.tab("DOWMLOAD");
		downloads.findViewById(R.id.LeftButton).performClick();
		Phone.idleUntil(() -> row(queue, 2).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
		row(queue, 2).findViewById(R.id.delete).performClick();
		Phone.idleUntil(() -> queue.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("1101 0", "1102 0"), rows());

		downloads.findViewById(R.id.downloadclean).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		Phone.idleUntil(() -> queue.getAdapter() == null || queue.getAdapter().getCount() == 0);
		Phone.idleUntil(() -> rows().isEmpty());
		// the loads stop: nothing is left on the card (to pass later for a loaded episode), and
		// no progress comes to the emptied page
		Phone.idleUntil(() -> files().isEmpty());
		assertEquals(View.VISIBLE, downloads.findViewById(R.id.downlaodingLayout).getVisibility());
	}

	@Test
	public void emptyingTheQueueRowByRowLeavesEditMode() {
		ListView queue = queue("三国演义", 3, 4);
		DownLoad downloads = (DownLoad) Phone.tab("DOWMLOAD");
		downloads.findViewById(R.id.LeftButton).performClick();
		Phone.idleUntil(() -> row(queue, 1).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
		row(queue, 1).findViewById(R.id.delete).performClick();
		Phone.idleUntil(() -> queue.getAdapter().getCount() == 1);
		row(queue, 0).findViewById(R.id.delete).performClick();
		Phone.idleUntil(() -> queue.getAdapter().getCount() == 0);
		downloads.findViewById(R.id.downloadclean).performClick();
		assertEquals("下载列表无数据", ShadowToast.getTextOfLatestToast());

		// a new download, then back to the page: it loads, and its row is no row to delete
		load((ListView) album("伊索寓言").findViewById(R.id.ProductList), 0);
		Phone.services();
		Phone.idleUntil(() -> new File(AudioDownLoadUtil.getDownLoaderPath(), "4301").length() > 0);
		downloads.findViewById(R.id.downloaded).performClick();
		downloads.findViewById(R.id.downloading).performClick();
		Phone.services();
		Phone.idleUntil(() -> queue.getAdapter() != null && queue.getAdapter().getCount() == 1);
		assertEquals(View.GONE, row(queue, 0).findViewById(R.id.delete).getVisibility());
		Phone.idleUntil(() -> rows().equals(Arrays.asList("4301 1")));
		assertEquals(Arrays.asList("4301 300000"), files());
	}

	@Test
	public void aQueueLeftWaitingOfflineLoadsOnceTheNetworkIsBack() {
		ListView list = (ListView) album("伊索寓言").findViewById(R.id.ProductList);
		load(list, 0);
		Phone.network(false);
		Phone.services();
		Phone.network(true);
		load(list, 1);
		Phone.services();
		Phone.idleUntil(() -> rows().equals(Arrays.asList("4301 1", "4302 1")));
	}

	static NaviView startWithNoDownloads() {
		NaviView home = Phone.start();
		for (TDownloadRecordData row : DBAdapter.getInstance().selectDownloadRecord()) {
			DBAdapter.getInstance().deleteDownLoderFile(row.fileId);
		}
		return home;
	}

	/** Closes the app, as a user leaves it between two tests. */
	static void leave(NaviView home) {
		try {
			home.exitAllActivitys();
		} catch (Phone.ProcessExit left) {
			// the app's System.exit
		}
	}

	/** The album page that a tap on its cover in the home tab opens, with its episodes listed. */
	static Product album(String title) {
		ViewGroup rows = (ViewGroup) Phone.tab("RECOMMEND").findViewById(R.id.recommend_linear);
		Phone.idleUntil(() -> rows.getChildCount() > 1);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup covers = (ViewGroup) rows.getChildAt(i).findViewById(R.id.scroll_linear);
			for (int j = 0; j < covers.getChildCount(); j++) {
				if (text(covers.getChildAt(j), R.id.audioName).equals(title)) {
					covers.getChildAt(j).findViewById(R.id.audioImage).performClick();
					Product album = Phone.follow(Product.class);
					ListView list = (ListView) album.findViewById(R.id.ProductList);
					Phone.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
					return album;
				}
			}
		}
		throw new AssertionError(title + " is not on the home tab");
	}

	/** Queues these episodes of an album and opens the Downloads tab on its second page. */
	ListView queue(String title, int... episodes) {
		ListView list = (ListView) album(title).findViewById(R.id.ProductList);
		for (int episode : episodes) {
			load(list, episode);
		}
		Phone.services();
		DownLoad downloads = downloads(home);
		downloads.findViewById(R.id.downloading).performClick();
		Phone.services();
		ListView queue = page(downloads, 1);
		Phone.idleUntil(() -> queue.getAdapter() != null && queue.getAdapter().getCount() == episodes.length);
		return queue;
	}

	static void load(ListView episodes, int row) {
		row(episodes, row).findViewById(R.id.productitem_loadbutton).performClick();
	}

	static DownLoad downloads(NaviView home) {
		home.findViewById(R.id.download).performClick();
		return (DownLoad) Phone.tab("DOWMLOAD");
	}

	/** A page of the Downloads tab: 0 the downloaded albums, 1 the queue (laid out in this order). */
	static ListView page(DownLoad downloads, int page) {
		ViewGroup pager = (ViewGroup) downloads.findViewById(R.id.viewpage);
		Phone.idleUntil(() -> pager.getChildCount() == 2);
		return (ListView) pager.getChildAt(page);
	}

	static void tap(ListView list, int row) {
		list.performItemClick(row(list, row), row, row);
	}

	static View row(ListView list, int row) {
		return list.getAdapter().getView(row, null, list);
	}

	/** downLoadTable: each row's episode and whether it is done (1) or not (0). */
	static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (TDownloadRecordData row : DBAdapter.getInstance().selectDownloadRecord()) {
			rows.add(row.fileId + " " + row.status);
		}
		Collections.sort(rows);
		return rows;
	}

	static int state(String fileId) {
		return DBAdapter.getInstance().selectDownloadRecordByFileId(fileId).iconState;
	}

	/** The episodes on the SD card, with their sizes. */
	static List<String> files() {
		List<String> files = new ArrayList<String>();
		for (File file : new File(AudioDownLoadUtil.getDownLoaderPath()).listFiles()) {
			files.add(file.getName() + " " + file.length());
		}
		Collections.sort(files);
		return files;
	}
}
