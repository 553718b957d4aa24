package com.ts365;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ts365.data.TPlayRecordData;
import com.ts365.database.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The play history: positions saved as PlayDataManager.savePlayPos saves them, read back as the
 * history screen (ListenFunc) and the album page (getPlayRecord) read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayHistoryTest {

	private static TPlayRecordData position(String fileId, String filename, int seconds) {
		TPlayRecordData data = new TPlayRecordData();
		data.bookname = "三国演义";
		data.bookId = "101";
		data.filename = filename;
		data.author = "袁阔成";
		data.alltime = "30:00";
		data.fileId = fileId;
		data.playtime = "" + seconds;
		data.url = "http://127.0.0.1/cover/101.jpg";
		data.volumenum = "120";
		return data;
	}

	@Test
	public void laterPositionOfABookReplacesTheEarlierOne() {
		DBAdapter db = DBAdapter.getInstance();
		db.onCreate(RuntimeEnvironment.getApplication());

		db.insertPlayRecord(position("5001", "第一回", 42));
		db.insertPlayRecord(position("5002", "第二回", 7));

		TPlayRecordData[] rows = db.selectPlayRecordRow();
		assertEquals(1, rows.length);
		TPlayRecordData row = db.getPlayRecord("101");
		assertEquals("101", row.bookId);
		assertEquals("三国演义", row.bookname);
		assertEquals("袁阔成", row.author);
		assertEquals("5002", row.fileId);
		assertEquals("第二回", row.filename);
		assertEquals("7", row.playtime);
		assertEquals("30:00", row.alltime);
		assertEquals("120", row.volumenum);
		assertEquals("http://127.0.0.1/cover/101.jpg", row.url);
		assertEquals(rows[0].id, row.id);
	}
}
