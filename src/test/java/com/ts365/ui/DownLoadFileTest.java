/*
 * Tests the Downloads tab's list of downloaded albums and the file list of one album, with
 * playback from the SD card and deletion. Before each test, setUp clears every download and seeds
 * four episodes through downloaded(). For each episode, downloaded() writes a done row to the
 * database and a zero-filled file of seconds × 2000 bytes. After each action, the tests check
 * DownloadTest.rows() and files(), which show the database and the card kept in step. After each
 * test, leave closes the app so that the next test starts a new run.
 */
package com.ts365.ui;

import static com.ts365.ui.DownloadTest.downloads;
import static com.ts365.ui.DownloadTest.files;
import static com.ts365.ui.DownloadTest.page;
import static com.ts365.ui.DownloadTest.row;
import static com.ts365.ui.DownloadTest.rows;
import static com.ts365.ui.DownloadTest.tap;
import static com.ts365.ui.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.data.TDownloadRecordData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.IconManager;
import com.ts365.media.HxzMediaPlayer;
import com.ts365.service.AudioDownLoadUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Downloads tab's first page (the downloaded albums) and an album's files, played from the SD
 * card. Each test starts with 伊索寓言's first three episodes and 格林童话's first one downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadFileTest {

	/**
	 * Only 格林童话's episode carries this cover URL; deletingAnAlbumsLastFileDropsItsCover checks
	 * that its saved icon goes once that album's single file is deleted.
	 */
	static final String COVER = "http://127.0.0.1/img/42.png";

	NaviView home;

	@Before
	public void setUp() {
		home = DownloadTest.startWithNoDownloads();
		downloaded("43", "伊索寓言", "4301", 150, "");
		downloaded("43", "伊索寓言", "4302", 190, "");
		downloaded("43", "伊索寓言", "4303", 170, "");
		downloaded("42", "格林童话", "4201", 280, COVER);
	}

	@After
	public void leave() {
		DownloadTest.leave(home);
	}

	@Test
	public void downloadedAlbumsOpenDeleteAndClear() {
		DownLoad downloads = downloads(home);
		ListView albums = page(downloads, 0);
		assertEquals(2, albums.getAdapter().getCount());
		assertEquals("格林童话", ListenTest.row(albums, 0, R.id.myload_bookname));
		assertEquals("已下载3集", ListenTest.row(albums, 1, R.id.myload_finish));

		tap(albums, 1);
		DownLoadFile files = (DownLoadFile) Phone.tab("DOWMLOAD");
		assertEquals("伊索寓言", text(files.getWindow().getDecorView(), R.id.Title));
		assertEquals(3, list(files).getAdapter().getCount());
		files.findViewById(R.id.LeftButton).performClick();
		assertSame(downloads, Phone.tab("DOWMLOAD"));

		// edit, then a tap on an album deletes its files and rows
		downloads.findViewById(R.id.LeftButton).performClick();
		tap(albums, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		assertEquals(1, albums.getAdapter().getCount());
		// Deleting the album in row 0 (格林童话, episode 4201) leaves only the three 43xx rows, each
		// still marked done.
		assertEquals(Arrays.asList("4301 1", "4302 1", "4303 1"), rows());
		// Sizes follow seconds × 2000: 150 s → 300000, 190 s → 380000, 170 s → 340000.
		assertEquals(Arrays.asList("4301 300000", "4302 380000", "4303 340000"), files());

		downloads.findViewById(R.id.downloadclean).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		assertEquals(0, albums.getAdapter().getCount());
		assertTrue(rows().isEmpty());
		assertTrue(files().isEmpty());
		// Once everything is cleared, the page shows its empty layout, and a second clean only
		// toasts that there is nothing to clear.
		assertEquals(View.VISIBLE, downloads.findViewById(R.id.downlaodedLayout).getVisibility());
		downloads.findViewById(R.id.downloadclean).performClick();
		assertEquals("下载列表无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void albumFilesPlayOfflineAndDeleteOne() {
		DownLoadFile files = open(1);
		tap(list(files), 1);
		Play play = playing("伊索寓言 第2集");
		assertEquals("正在播放-本地", text(play.getWindow().getDecorView(), R.id.Title));
		assertTrue(HxzMediaPlayer.getInstance().isPlaying(2));
		play.findViewById(R.id.playbottombar_next).performClick();
		Phone.idleUntil(() -> name(play).equals("伊索寓言 第3集"));
		play.findViewById(R.id.playbottombar_previous).performClick();
		Phone.idleUntil(() -> name(play).equals("伊索寓言 第2集"));
		play.findViewById(R.id.LeftButton).performClick();

		files.findViewById(R.id.RightButton).performClick();
		delete(files, 1);
		// Row 1 is episode 2, which this test left playing, so its delete is refused; the delete
		// of row 2 (4303) that follows goes through.
		assertEquals("伊索寓言 第2集文件正在播放，无法删除", ShadowToast.getTextOfLatestToast());
		delete(files, 2);
		assertEquals(2, list(files).getAdapter().getCount());
		assertEquals("伊索寓言 第2集", ListenTest.row(list(files), 1, R.id.name));
		assertEquals(Arrays.asList("4201 1", "4301 1", "4302 1"), rows());
		// 4201's 280 seconds give 560000 bytes.
		assertEquals(Arrays.asList("4201 560000", "4301 300000", "4302 380000"), files());
	}

	@Test
	public void afterADeleteTapsAndThePlayersNextSkipTheDeletedFile() {
		DownLoadFile files = open(1);
		tap(list(files), 0);
		Play play = playing("伊索寓言 第1集");
		play.findViewById(R.id.LeftButton).performClick();
		files.findViewById(R.id.RightButton).performClick();
		delete(files, 1);

		// the player, opened again, goes on to the episode after the deleted one
		shadowOf(home).clickMenuItem(R.id.MENU_PLAYING);
		Play again = Phone.follow(Play.class);
		again.findViewById(R.id.playbottombar_next).performClick();
		Phone.idleUntil(() -> name(again).equals("伊索寓言 第3集"));
		again.findViewById(R.id.LeftButton).performClick();

		// the second row now holds the third episode
		tap(list(files), 1);
		playing("伊索寓言 第3集");
		assertEquals(2, list(files).getAdapter().getCount());
	}

	@Test
	public void aFileGoneFromTheCardLeavesTheNextRowWithItsOwnFile() {
		DownLoadFile files = open(1);
		// The file is removed behind the app's back; the tap on its row toasts and drops that row,
		// so row 1 then holds episode 3.
		new File(AudioDownLoadUtil.getDownLoaderPath(), "4302").delete();
		tap(list(files), 1);
		assertEquals("文件已不存在", ShadowToast.getTextOfLatestToast());
		// the second row now holds the third episode
		tap(list(files), 1);
		playing("伊索寓言 第3集");
		assertEquals(2, list(files).getAdapter().getCount());
	}

	@Test
	public void deletingAnAlbumsLastFileDropsItsCover() {
		IconManager.getInstance().saveListenCollectDownloadImage(COVER);
		assertTrue(new File(IconManager.getInstance().getListenCollectDownloadIconPath(COVER)).exists());
		DownLoadFile files = open(0);
		files.findViewById(R.id.RightButton).performClick();
		delete(files, 0);
		// An empty path means the icon for this cover is no longer stored.
		assertEquals("", IconManager.getInstance().getListenCollectDownloadIconPath(COVER));
		// back on the downloaded albums, the album is gone
		files.findViewById(R.id.LeftButton).performClick();
		ListView albums = page((DownLoad) Phone.tab("DOWMLOAD"), 0);
		Phone.idleUntil(() -> albums.getAdapter().getCount() == 1);
		assertEquals("伊索寓言", ListenTest.row(albums, 0, R.id.myload_bookname));
	}

	/** A downloaded episode, as the download service leaves it: done in downLoadTable, its bytes on the SD card. */
	static void downloaded(String album, String title, String episode, int seconds, String cover) {
		TDownloadRecordData row = new TDownloadRecordData();
		row.bookId = album;
		row.bookname = title;
		row.fileId = episode;
		// substring(2) drops the album prefix: "4302" → "02" → 2, giving "伊索寓言 第2集".
		row.filename = title + " 第" + Integer.parseInt(episode.substring(2)) + "集";
		row.all = 1;
		row.status = 1;
		row.iconState = 4;
		row.downsize = seconds * 2000;
		// Size in megabytes: 300000 / 1048576 ≈ 0.286.
		row.filesize = row.downsize / 1048576f;
		// Minutes and seconds, zero-padded: 150 → "02:30".
		row.alltime = String.format("%02d:%02d", seconds / 60, seconds % 60);
		row.coverurl = cover;
		DBAdapter.getInstance().insertDownloadRecord(row);
		try {
			// The file's length must match downsize, because files() reports it. An IOException is
			// rethrown unchecked, so setUp fails at once.
			Files.write(new File(AudioDownLoadUtil.getDownLoaderPath(), episode).toPath(), new byte[row.downsize]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The files of the album in this row of the Downloads tab. */
	DownLoadFile open(int album) {
		tap(page(downloads(home), 0), album);
		return (DownLoadFile) Phone.tab("DOWMLOAD");
	}

	static ListView list(DownLoadFile files) {
		return (ListView) files.findViewById(R.id.loadedlist_list);
	}

	static void delete(DownLoadFile files, int row) {
		row(list(files), row).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
	}

	static Play playing(String episode) {
		Play play = Phone.follow(Play.class);
		// The player fills in the episode name after it opens, so the test waits for the name
		// rather than reading it at once.
		Phone.idleUntil(() -> name(play).equals(episode));
		return play;
	}

	static String name(Play play) {
		return text(play.getWindow().getDecorView(), R.id.play_bookname);
	}
}
