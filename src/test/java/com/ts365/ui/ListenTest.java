/*
 * Tests the play history screen by writing play records straight into the database and then
 * driving the screen. Each test starts from an emptied history, and the shared record, cover and
 * row helpers build the input and read what a list row shows. The tests check the order and text
 * of the rows, that tapping a row resumes playback at the stored position, and that deleting one
 * record or clearing all of them also removes the cover files. Other test classes reuse record and
 * row.
 */
package com.ts365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.data.TPlayRecordData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.IconManager;
import com.ts365.media.StreamMediaPlayer;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The play history screen, over the records the player stores. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

	/**
	 * Runs before each test, so the history is empty however earlier tests left the database.
	 */
	@Before
	public void setUp() {
		Phone.setUp();
		// The database is opened against the test application before any record is deleted or
		// inserted.
		DBAdapter.getInstance().onCreate(RuntimeEnvironment.getApplication());
		DBAdapter.getInstance().deletePlayRecord();
	}

	/**
	 * Builds a history record whose filename wraps the file id, so record("1101", "三国演义",
	 * "110102", 125) shows as "第110102集". Its played time is stored as a string of seconds, "125"
	 * here.
	 */
	static TPlayRecordData record(String bookId, String bookname, String fileId, int seconds) {
		TPlayRecordData data = new TPlayRecordData();
		data.bookId = bookId;
		data.bookname = bookname;
		data.filename = "第" + fileId + "集";
		data.fileId = fileId;
		data.playtime = "" + seconds;
		data.alltime = "10:00";
		data.volumenum = "5";
		return data;
	}

	@Test
	public void showsTheStoredAlbums() {
		// Inserted first, so the list below shows this album second.
		DBAdapter.getInstance().insertPlayRecord(record("1101", "三国演义", "110102", 125));
		DBAdapter.getInstance().insertPlayRecord(record("1201", "水浒传", "120101", 7));

		Listen listen = Robolectric.buildActivity(Listen.class).setup().get();
		ListView list = (ListView) listen.findViewById(R.id.ListenList);
		// The later record comes first: 水浒传 at row 0, 三国演义 at row 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("水浒传", row(list, 0, R.id.myload_bookname));
		assertEquals("三国演义", row(list, 1, R.id.myload_bookname));
		// The row joins the filename and the played time in mm:ss on a second line: 125 s is 2 min
		// 5 s, so "02:05".
		assertEquals("第110102集\n02:05", row(list, 1, R.id.myload_finish));
	}

	@Test
	public void tapPlaysTheRecordWhereItWasLeft() {
		NaviView home = Phone.start();
		DBAdapter.getInstance().insertPlayRecord(record("11", "三国演义", "1102", 125));
		DBAdapter.getInstance().insertPlayRecord(record("23", "水浒传", "2303", 7));
		shadowOf(home).clickMenuItem(R.id.MENU_LISTEN);
		ListView list = (ListView) Phone.follow(Listen.class).findViewById(R.id.ListenList);
		// Row 1 is the first record inserted, 三国演义 with file "1102".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		Play play = Phone.follow(Play.class);
		TextView time = (TextView) play.findViewById(R.id.play_starttime);
		// Waits until the stream plays and the clock has left 00:00, so the time read next is the
		// resumed position.
		Phone.idleUntil(() -> StreamMediaPlayer.getInstance().isPlaying() && !time.getText().toString().equals("00:00"));
		assertEquals("三国演义 第2集", ((TextView) play.findViewById(R.id.play_bookname)).getText().toString());
		// The times are zero-padded mm:ss, so comparing the strings orders them as times: "02:05"
		// is the stored 125 s.
		assertTrue(time.getText().toString().compareTo("02:05") >= 0);
	}

	@Test
	public void editDeletesOneRecordAndCleanEmptiesTheHistoryWithTheirCovers() throws IOException {
		File one = cover("1101", "http://127.0.0.1/img/1101.jpg");
		File two = cover("2101", "http://127.0.0.1/img/2101.jpg");
		Listen listen = Robolectric.buildActivity(Listen.class).setup().get();
		ListView list = (ListView) listen.findViewById(R.id.ListenList);

		// The right title button switches the list into edit mode, which shows the bottom bar.
		listen.findViewById(R.id.RightButton).performClick();
		assertEquals(View.VISIBLE, listen.findViewById(R.id.bottom).getVisibility());
		// Row 0 is the later-inserted cover, 2101 (西游记). Deleting it must remove only its own
		// cover file.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("三国演义", row(list, 0, R.id.myload_bookname));
		assertEquals(1, DBAdapter.getInstance().selectPlayRecordRow().length);
		assertFalse(two.exists());
		assertTrue(one.exists());

		// Clean empties the whole history and removes the remaining cover as well.
		listen.findViewById(R.id.clean).performClick();
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DBAdapter.getInstance().selectPlayRecordRow().length);
		assertFalse(one.exists());
		// opened again, the history says it has nothing
		Listen again = Robolectric.buildActivity(Listen.class).setup().get();
		assertEquals(again.getString(R.string.listen_fail_get_discuss_text1),
				((TextView) again.findViewById(R.id.loadingbar_failure_text1)).getText().toString());
	}

	/** A played album whose cover the app keeps for its lists. */
	static File cover(String fileId, String url) throws IOException {
		// The first two digits of the file id become the album id, e.g. "1101" gives "11". A "11"
		// prefix names 三国演义; any other prefix names 西游记.
		TPlayRecordData data = record(fileId.substring(0, 2), fileId.startsWith("11") ? "三国演义" : "西游记", fileId, 60);
		data.url = url;
		DBAdapter.getInstance().insertPlayRecord(data);
		// The covers live in the icon manager's download folder, created here if it is missing.
		File folder = new File(IconManager.getInstance().getListenCollectDownloadPath());
		folder.mkdirs();
		// The file name is the URL's last path segment, e.g. "1101.jpg", and the file is created
		// empty.
		File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
		file.createNewFile();
		return file;
	}

	private static void confirm() {
		// Confirms the delete or clean question by clicking OK on the most recently shown dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.OK).performClick();
	}

	static String row(ListView list, int pos, int id) {
		// Inflates the row fresh, passing a null convertView, and reads one TextView's text. This
		// works even for rows the list has not laid out.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}
}
