/*
 * Tests an album's comment screen, which is reached from the album page that CollectTest.album
 * opens. The first test has the screen refuse an empty post and a post over 100 characters, each
 * with a toast. It then posts once as a guest and once after registering, and checks the name
 * shown on each row. The second test adds 22 comments straight on the server and scrolls the list
 * page by page until the end-of-list toast appears. The post helper waits for the reloaded list,
 * so a test can read the new first row as soon as post returns.
 */
package com.ts365.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.data.TData;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An album's comments (Product → Discuss). */
@RunWith(RobolectricTestRunner.class)
public class DiscussTest {

	private static Discuss comments(String albumId) {
		CollectTest.album(albumId).findViewById(R.id.ProductDiscuss).performClick();
		return Phone.follow(Discuss.class);
	}

	private static ListView list(Discuss discuss) {
		return (ListView) discuss.findViewById(R.id.DiscussList);
	}

	/** The first row shows the text: the list was loaded again after posting it. */
	private static void post(Discuss discuss, String text) {
		((EditText) discuss.findViewById(R.id.DiscussEditText)).setText(text);
		discuss.findViewById(R.id.DiscussButton).performClick();
		ListView list = list(discuss);
		// Both conditions are needed: a count above the footer count means at least one real
		// comment row exists, and row 0 holds the newest comment only after the list has been
		// reloaded from the server.
		Phone.idleUntil(() -> list.getAdapter().getCount() > list.getFooterViewsCount()
				&& ListenTest.row(list, 0, R.id.DiscussContent).equals(text));
	}

	@Test
	public void postsAsGuestOrUnderTheNickname() {
		TData.getInstance().reSetTData();
		Personal personal = PersonalTest.personal(Phone.start());
		Discuss discuss = comments("11");
		ListView list = list(discuss);
		// Album 11's list starts with 2 entries, and the checks below count from this value.
		Phone.idleUntil(() -> list.getAdapter().getCount() == 2);
		discuss.findViewById(R.id.DiscussButton).performClick();
		assertEquals("您尚未输入评论内容。", ShadowToast.getTextOfLatestToast());
		((EditText) discuss.findViewById(R.id.DiscussEditText)).setText(new String(new char[101]).replace('\0', '好'));
		discuss.findViewById(R.id.DiscussButton).performClick();
		assertEquals("评论内容请不要超过100个字。", ShadowToast.getTextOfLatestToast());

		post(discuss, "第一次听评书。");
		assertEquals("游客", ListenTest.row(list, 0, R.id.DiscussNickName));
		CollectTest.register(personal, "fan_e");
		post(discuss, "张飞那段最好听。");
		assertEquals("听友fan_e", ListenTest.row(list, 0, R.id.DiscussNickName));
		// Two posts take the count from 2 to 4; the guest's earlier post moves down to row 1.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("第一次听评书。", ListenTest.row(list, 1, R.id.DiscussContent));
	}

	@Test
	public void pagingReachesTheLastPage() throws IOException {
		Phone.setUp();
		for (int i = 1; i <= 22; i++) {
			new URL("http://127.0.0.1/CommentsList.aspx?PID=12&LN=&nickname=&content="
					+ URLEncoder.encode("第" + i + "条", "UTF-8")).openStream().close();
		}
		ListView list = list(comments("12"));
		// 22 comments give a first page of 20 rows plus the "more" row, so 21 entries.
		Phone.idleUntil(() -> list.getAdapter().getCount() == 21); // 20 and "more"
		Phone.scrollToEnd(list);
		Phone.idleUntil(() -> list.getAdapter().getCount() == 23);
		// Newest first, so 第22条 is row 0 and 第1条 lands at row 21 once the second page is added.
		assertEquals("第1条", ListenTest.row(list, 21, R.id.DiscussContent));
		Phone.scrollToEnd(list);
		assertEquals("已加载到底部。", ShadowToast.getTextOfLatestToast());
	}
}
