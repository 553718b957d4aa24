/*
 * Tests the personal tab's features: the message badge, feedback, the about page, the update
 * check, sharing, the timed exit and clearing the image cache. Before each test, the app's data
 * and the image cache singleton are reset so that every test behaves like a new run. The update
 * check's answer is changed through the "backend.version" system property, and the finally block
 * clears it afterwards. The timed-exit tests watch the countdown text and the timer threads that
 * start and stop with it.
 */
package com.ts365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.data.TData;
import com.ts365.logic.IconManager;

import java.io.File;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the personal tab: messages, feedback, about, update check, sharing, clearing the image cache. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	@Before
	public void newRun() {
		// each test is a new run of the app: what the app clears when it exits, and the image
		// cache's folder taken afresh on this run's SD card
		TData.getInstance().reSetTData();
		// Clearing the static instance makes the next IconManager.getInstance() build a new
		// manager, so it picks up this run's SD card.
		ReflectionHelpers.setStaticField(IconManager.class, "instance", null);
	}

	static Personal personal(NaviView home) {
		// Switches the home screen to the personal tab and returns the screen that tab now shows.
		home.findViewById(R.id.personal).performClick();
		return (Personal) Phone.tab("PERSONAL");
	}

	static void awaitToast() {
		// Counts the toasts first and waits until one more has been shown. Checking only the
		// latest text could match an older toast.
		int before = ShadowToast.shownToastCount();
		Phone.idleUntil(() -> ShadowToast.shownToastCount() > before);
	}

	@Test
	public void theBadgeCountsNewMessagesUntilTheyAreRead() {
		NaviView home = Phone.start();
		TextView badge = (TextView) home.findViewById(R.id.msgNum);
		// The message count arrives from the server, so the test waits until the badge is shown.
		Phone.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", badge.getText().toString());
		Personal personal = personal(home);
		assertEquals(View.VISIBLE, personal.findViewById(R.id.PersonalMsgPoint).getVisibility());

		personal.findViewById(R.id.PersonalMsg).performClick();
		ListView list = (ListView) Phone.follow(Msg.class).findViewById(R.id.MsgList);
		Phone.idleUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 of the message list is read from a freshly built row view.
		assertEquals("《杨家将》更新到第6集。", ListenTest.row(list, 1, R.id.content));
		// Opening the messages marks them read, so the home badge and the tab's dot are both
		// hidden.
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.GONE, personal.findViewById(R.id.PersonalMsgPoint).getVisibility());

		// the next start finds no new message
		TextView next = (TextView) Phone.start().findViewById(R.id.msgNum);
		Phone.idleUntil(() -> next.getVisibility() == View.GONE);
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndSendsOne() {
		personal(Phone.start()).findViewById(R.id.PersonalFeedBack).performClick();
		FeedBack feedBack = Phone.follow(FeedBack.class);
		// Sends the form while the content is still empty, which only gives a hint toast.
		feedBack.findViewById(R.id.RightButton).performClick();
		assertEquals("请输入您的反馈内容...", ShadowToast.getTextOfLatestToast());

		((EditText) feedBack.findViewById(R.id.FeedBackContent)).setText("希望多一些相声。");
		((EditText) feedBack.findViewById(R.id.FeedBackContact)).setText("fan@example.com");
		feedBack.findViewById(R.id.RightButton).performClick();
		// Once the feedback has been sent, the screen closes itself.
		Phone.idleUntil(feedBack::isFinishing);
		assertEquals("您的反馈意见已提交，感谢您的支持！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersion() {
		personal(Phone.start()).findViewById(R.id.PersonalAbout).performClick();
		About about = Phone.follow(About.class);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.Title)).getText().toString());
		assertEquals("版本：1.2.0", ((TextView) about.findViewById(R.id.AboutVerison)).getText().toString());
	}

	@Test
	public void updateCheckFollowsTheServersAnswer() {
		Personal personal = personal(Phone.start());
		// Uses the default server answer, which reports the current version as the newest.
		personal.findViewById(R.id.PersonalUpdate).performClick();
		awaitToast();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		Application app = RuntimeEnvironment.getApplication();
		String apk = "http://127.0.0.1/ts365.apk";
		try {
			// The answer has fields separated by "|" and ends with the package URL. With "1" in
			// the fourth field, the check starts the download at once.
			System.setProperty("backend.version", "1.0|1.3|新版增加了戏曲频道。|1|" + apk);
			personal.findViewById(R.id.PersonalUpdate).performClick();
			Phone.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(Uri.parse(apk), shadowOf(app).getNextStartedActivity().getData());

			// With "2" in the fourth field, the check first shows a dialog with the description,
			// and OK starts the download.
			System.setProperty("backend.version", "1.0|1.3|新版增加了戏曲频道。|2|" + apk);
			personal.findViewById(R.id.PersonalUpdate).performClick();
			Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("新版增加了戏曲频道。", ((TextView) dialog.findViewById(R.id.delcontent)).getText().toString());
			dialog.findViewById(R.id.OK).performClick();
			assertEquals(Uri.parse(apk), shadowOf(app).getNextStartedActivity().getData());
		} finally {
			// Clears the property so later tests get the default answer again.
			System.clearProperty("backend.version");
		}
	}

	@Test
	public void sharesTheAppAndAnAlbum() {
		Application app = RuntimeEnvironment.getApplication();
		personal(Phone.start()).findViewById(R.id.PersonalShare).performClick();
		// The app's share wraps its ACTION_SEND intent in a chooser.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("#听书365#"));

		// An album page is opened directly with its book id as the "bookid" extra.
		Product album = Robolectric.buildActivity(Product.class, new Intent().putExtra("bookid", "21")).setup().get();
		album.findViewById(R.id.ProductShare).performClick();
		// The album share waits for the album details from the server and then sends the text
		// without a chooser.
		Phone.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("我正在收听《西游记》（吴承恩 著，刘素云 演播），你也来听听吧！", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theTimedExitDialogStopsCountingWhenClosed() throws InterruptedException {
		Personal personal = personal(Phone.start());
		// Takes note of the threads already running, so that only timer threads started from here
		// on are counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		personal.findViewById(R.id.PersonalExit).performClick();
		// OK starts the timed exit, which starts the screen's own countdown.
		ShadowDialog.getLatestDialog().findViewById(R.id.TimeExitOK).performClick();
		// opened again, the dialog counts down each second; the back key closes it, and its count
		// with it, while the screen's own count goes on
		personal.findViewById(R.id.PersonalExit).performClick();
		ShadowDialog.getLatestDialog().onBackPressed();
		// java.util.Timer threads are named "Timer-" followed by a number by default. Exactly one
		// new timer, the screen's, must remain once the dialog is closed.
		Phone.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count() == 1);

		// a second of the count waits to be shown when Cancel ends the timed exit
		personal.findViewById(R.id.PersonalExit).performClick();
		// Lets the dialog's countdown run briefly before Cancel, so a pending update may still be
		// waiting on the looper.
		Thread.sleep(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.TimeExitCancel).performClick();
		// Runs whatever the looper still holds, so a late countdown update would show here if it
		// were not dropped.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00:00", SearchTest.text(personal, R.id.PersonCountDown));
	}

	@Test
	public void theTimedExitCountShowsAgainWhenTheUserComesBack() {
		NaviView home = Phone.start();
		Personal personal = personal(home);
		personal.findViewById(R.id.PersonalExit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.TimeExitOK).performClick();
		// the user leaves the app for a while, and comes back
		Instrumentation host = new Instrumentation();
		// Pausing and stopping the home screen stands in for the user leaving the app. While the
		// user is away, the tab shows no countdown.
		host.callActivityOnPause(home);
		host.callActivityOnStop(home);
		assertEquals("00:00:00", SearchTest.text(personal, R.id.PersonCountDown));
		host.callActivityOnRestart(home);
		host.callActivityOnStart(home);
		host.callActivityOnResume(home);
		// After resuming, the countdown shows again with under a minute left.
		Phone.idleUntil(() -> SearchTest.text(personal, R.id.PersonCountDown).startsWith("00:00:5"));
	}

	@Test
	public void clearingTheImageCacheEmptiesItAndShowsTheEnd() {
		NaviView home = Phone.start();
		// the book room's class pictures are kept in the image cache; every class's is stored
		// before the clean, so none arrives after it
		home.findViewById(R.id.bookstore).performClick();
		ListView classes = BookRoomTest.list(Phone.tab("BOOKSTORE"), R.id.MainClassList);
		// Waits until every class row has its picture stored, so the number of cached files is
		// known before cleaning.
		Phone.idleUntil(() -> IntStream.range(0, classes.getCount()).allMatch(pos -> BookRoomTest.icon(classes, pos)));
		File icons = new File(Environment.getExternalStorageDirectory(), "ts365/icon");
		// Each class picture is one file under ts365/icon on the external storage.
		assertEquals(classes.getCount(), icons.list().length);
		Personal personal = personal(home);
		TextView size = (TextView) personal.findViewById(R.id.size);
		assertNotEquals("0.00B", size.getText().toString());

		personal.findViewById(R.id.PersonalClean).performClick();
		// Confirms the clean in the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
		// the host starts the service the screen asked for
		Phone.services();
		Application app = RuntimeEnvironment.getApplication();
		// The clean is finished when its service stops itself, and only after that are the folder
		// and labels checked.
		Phone.idleUntil(() -> shadowOf(app).getNextStoppedService() != null);
		assertEquals(0, icons.list().length);
		assertEquals("0.00B", size.getText().toString());
		// The progress indicator is hidden once the clean is finished.
		assertEquals(View.GONE, personal.findViewById(R.id.percent).getVisibility());

		// A second clean finds an empty cache and only shows a toast.
		personal.findViewById(R.id.PersonalClean).performClick();
		assertEquals("您已清空所有缓存", ShadowToast.getTextOfLatestToast());
	}
}
