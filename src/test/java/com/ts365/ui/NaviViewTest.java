/*
 * Tests app start-up, moving between the home screen's tabs, and the ways the app exits. Phone
 * starts the home screen and hands back each tab's screen, and each test waits on conditions until
 * the screen's data has arrived. Exits are seen through Phone.ProcessExit, which surfaces while
 * the looper runs, together with the home screen finishing. A shadowed ConnectivityManager lets
 * one test start the app with only Wi-Fi connected.
 */
package com.ts365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.data.TData;
import com.ts365.database.DBAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The start, the home screen's tabs, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class NaviViewTest {

	@Test
	public void startShowsTheServersHomeTab() {
		Phone.start();
		Activity recommend = Phone.tab("RECOMMEND");
		LinearLayout rows = (LinearLayout) recommend.findViewById(R.id.recommend_linear);
		// The recommend rows arrive from the server, so the test waits until at least two have
		// been added.
		Phone.idleUntil(() -> rows.getChildCount() >= 2);
		// the version check gave this phone its UID, kept in the database for the next start
		assertNotEquals("0", TData.getInstance().UID);
		assertEquals(TData.getInstance().UID, DBAdapter.getInstance().selectUser());
		assertTrue(((android.support.v4.view.ViewPager) recommend.findViewById(R.id.vp)).getAdapter().getCount() >= 2);
	}

	@Test
	public void aPhoneWithWifiAloneStartsToo() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The mobile network is removed and Wi-Fi is made the active network, so start-up must
		// work without mobile data.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		Phone.start();
		LinearLayout rows = (LinearLayout) Phone.tab("RECOMMEND").findViewById(R.id.recommend_linear);
		Phone.idleUntil(() -> rows.getChildCount() >= 2);
	}

	@Test
	public void eachTabShowsItsScreenAndReturnsToTheScreenLeftThere() {
		NaviView home = Phone.start();
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.frameLayout);

		home.findViewById(R.id.bookstore).performClick();
		BookRoom bookRoom = (BookRoom) Phone.tab("BOOKSTORE");
		// The home frame holds only the current tab's window.
		assertEquals(1, frame.getChildCount());
		Phone.idleUntil(() -> list(bookRoom) != null && list(bookRoom).getAdapter() != null
				&& list(bookRoom).getAdapter().getCount() >= 2);
		ListView classes = list(bookRoom);
		// Tapping the second class opens a SecondClass screen inside the same BOOKSTORE tab.
		classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
		Activity secondClass = Phone.tab("BOOKSTORE");
		assertTrue(secondClass instanceof SecondClass);

		home.findViewById(R.id.personal).performClick();
		assertTrue(Phone.tab("PERSONAL") instanceof Personal);
		assertEquals(1, frame.getChildCount());
		// the home screen hands its lifecycle on: the tab's screen is resumed, as it shows
		assertTrue(Phone.tab("PERSONAL").isResumed());

		home.findViewById(R.id.bookstore).performClick();
		// Going back to the book store tab shows the SecondClass window that was left there, not a
		// new book room.
		assertSame(secondClass.getWindow().getDecorView(), frame.getChildAt(0));
		home.findViewById(R.id.recommend).performClick();
		assertSame(Phone.tab("RECOMMEND").getWindow().getDecorView(), frame.getChildAt(0));
		assertEquals(1, frame.getChildCount());
	}

	@Test
	public void backTwiceWithinASecondExits() {
		NaviView home = Phone.start();
		back(home);
		// The 1.5 s wait is longer than one second, so the next press counts as a first press
		// again and shows the hint a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		back(home);
		assertTrue(ShadowToast.shownToastCount() >= 2);
		try {
			// This press comes within a second of the last one, so the app exits and the exit
			// surfaces as Phone.ProcessExit.
			back(home);
			fail("the second press did not exit");
		} catch (Phone.ProcessExit exit) {
			assertTrue(home.isFinishing());
			// Exiting also kills the app's own process, as the process shadow records.
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		}
	}

	@Test
	public void exitBroadcastClosesTheApp() {
		NaviView home = Phone.start();
		home.sendBroadcast(new Intent(NaviView.EXITACTIVITYS));
		assertExits(home);
	}

	@Test
	public void removedSdCardExits() {
		NaviView home = Phone.start();
		// Sends the SD card removal broadcast to the whole application, not only to the home
		// screen.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		assertExits(home);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("SD"));
	}

	private static ListView list(Activity bookRoom) {
		return (ListView) bookRoom.findViewById(R.id.MainClassList);
	}

	private static void back(Activity screen) {
		// Sends only a key-up for the back key, which is the event the home screen is expected to
		// react to.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void assertExits(NaviView home) {
		try {
			// The condition never holds, so the wait runs until the app's exit is raised as
			// Phone.ProcessExit.
			Phone.idleUntil(() -> false);
		} catch (Phone.ProcessExit exit) {
			assertTrue(home.isFinishing());
			return;
		}
	}
}
