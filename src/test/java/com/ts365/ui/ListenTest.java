package com.ts365.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.data.TPlayRecordData;
import com.ts365.database.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The play history screen, over the records the player stores. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

	@Before
	public void setUp() {
		Phone.setUp();
		DBAdapter.getInstance().onCreate(RuntimeEnvironment.getApplication());
		DBAdapter.getInstance().deletePlayRecord();
	}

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
		DBAdapter.getInstance().insertPlayRecord(record("1101", "三国演义", "110102", 125));
		DBAdapter.getInstance().insertPlayRecord(record("1201", "水浒传", "120101", 7));

		Listen listen = Robolectric.buildActivity(Listen.class).setup().get();
		ListView list = (ListView) listen.findViewById(R.id.ListenList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("水浒传", row(list, 0, R.id.myload_bookname));
		assertEquals("三国演义", row(list, 1, R.id.myload_bookname));
		assertEquals("第110102集\n02:05", row(list, 1, R.id.myload_finish));
	}

	static String row(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}
}
