/*
 * Tests the player screen from opening an album, through playback and its controls, up to what
 * playback records and reports. Each test starts from the home screen with an empty history and
 * stopped audio, opens episodes through the album page or the play list, and waits on the screen's
 * clock and the streaming player's state. Helpers turn the screen's mm:ss clock and the stored
 * history into seconds so positions can be compared. Other checks use stream loop threads, a
 * simulated drag on the seek bar, the sleep timer, phone call broadcasts and the play counts that
 * services report.
 */
package com.ts365.ui;

import static com.ts365.ui.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.data.TData;
import com.ts365.data.TDownloadRecordData;
import com.ts365.data.TPlayRecordData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.PlayDataManager;
import com.ts365.media.HxzMediaPlayer;
import com.ts365.media.StreamMediaPlayer;
import com.ts365.service.AudioDownLoadUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player: playing episodes, its controls, positions, now playing, the sleep timer, calls and reports. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * The home screen started for each test. Tests use it for tabs and menu items and to see the
	 * app finish.
	 */
	private NaviView home;

	@Before
	public void setUp() {
		home = Phone.start();
		// a fresh start: no history, nothing playing
		DBAdapter.getInstance().deletePlayRecord();
		// Stops any audio left playing, so the first assertPlays sees a new start.
		HxzMediaPlayer.getInstance().stop(HxzMediaPlayer.MEDIA_AUDIO);
		PlayDataManager.getInstance().resetDate();
	}

	@Test
	public void playsTheTappedEpisodeOrTheAlbumsFirstAndKeepsItInTheHistory() {
		// Row 1 of album 11 is its second episode.
		Play play = tapEpisode("11", "三国演义", 1);
		assertPlays(play, "三国演义 第2集");
		assertEquals("正在播放-在线", text(play, R.id.Title));
		// The episode's full length, 11:45, is shown as the end time.
		assertEquals("11:45", text(play, R.id.play_endtime));
		// the time played, the cover, and the buffered part on the progress bar
		Phone.idleUntil(() -> seconds(play) >= 3 && ((ImageView) play.findViewById(R.id.play_cover)).getDrawable() != null
				&& ((SeekBar) play.findViewById(R.id.play_pro)).getSecondaryProgress() > 0
				&& "1102".equals(DBAdapter.getInstance().getPlayRecord("11").fileId));
		// the history keeps the album's number of episodes that Product handed on
		assertEquals("5", DBAdapter.getInstance().getPlayRecord("11").volumenum);

		// The album page's play button starts from the first episode when the album has no
		// history.
		album("21", "西游记").findViewById(R.id.productPlayButton).performClick();
		assertPlays(Phone.follow(Play.class), "西游记 第1集");
	}

	@Test
	public void controlsPauseSkipSeekToTheNextAndPlayFromTheList() {
		Play play = tapEpisode("24", "聊斋志异", 0);
		assertPlays(play, "聊斋志异 第1集");
		play.findViewById(R.id.playbottombar_play).performClick();
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
		play.findViewById(R.id.playbottombar_play).performClick();
		assertTrue(StreamMediaPlayer.getInstance().isPlaying());

		// Counts the streaming player's loop threads before skipping.
		long loops = loops();
		play.findViewById(R.id.playbottombar_next).performClick();
		assertPlays(play, "聊斋志异 第2集");
		// the next episode's stream ends the first one's: no more loops stream than before
		Phone.idleUntil(() -> loops() <= loops);
		play.findViewById(R.id.playbottombar_previous).performClick();
		assertPlays(play, "聊斋志异 第1集");
		// near its end the episode ends and the next one plays
		seek(play, 98);
		assertPlays(play, "聊斋志异 第2集");

		fromTheList(play, 3);
		assertPlays(play, "聊斋志异 第4集");
		// the last episode ends: there is no next one, and the player closes
		seek(play, 98);
		Phone.idleUntil(play::isFinishing);
		assertEquals("当前已经是最后一集。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextWhileANewAlbumsListLoadsAndAListThatFailsOffline() {
		Play play = tapEpisode("24", "聊斋志异", 0);
		fromTheList(play, 1);
		assertPlays(play, "聊斋志异 第2集");
		Play other = tapEpisode("21", "西游记", 0);
		assertPlays(other, "西游记 第1集");
		ViewPager pages = (ViewPager) other.findViewById(R.id.ContextPager);
		pages.setCurrentItem(1);
		// Skips to the next episode while the play list page is still loading, so the next episode
		// is found before the list has arrived.
		other.findViewById(R.id.playbottombar_next).performClick(); // before its list has come
		assertPlays(other, "西游记 第2集");

		Play third = tapEpisode("22", "红楼梦", 0);
		assertPlays(third, "红楼梦 第1集");
		// With the network down, turning to the play list page makes its request fail.
		Phone.network(false);
		((ViewPager) third.findViewById(R.id.ContextPager)).setCurrentItem(1);
		// the failed list is asked again once, not over and over
		waitSeconds(1);
		// After the first failure, the toast count must stay the same for another second.
		int toasts = ShadowToast.shownToastCount();
		waitSeconds(1);
		assertEquals(toasts, ShadowToast.shownToastCount());
		Phone.network(true);
		((ViewPager) third.findViewById(R.id.ContextPager)).setCurrentItem(0);
		fromTheList(third, 2);
		assertPlays(third, "红楼梦 第3集");
	}

	/** The user waits, the screen going on meanwhile. */
	static void waitSeconds(int seconds) {
		// The deadline is on the wall clock, so the looper keeps running real work for that long.
		// The long multiplier keeps the nanoseconds from overflowing an int: 3 s is 3,000,000,000
		// ns, more than Integer.MAX_VALUE.
		long until = System.nanoTime() + seconds * 1_000_000_000L;
		Phone.idleUntil(() -> System.nanoTime() > until);
	}

	@Test
	public void playingAnAlbumAgainResumesWhereItWasLeft() {
		Play play = tapEpisode("11", "三国演义", 0);
		assertPlays(play, "三国演义 第1集");
		fromTheList(play, 1);
		assertPlays(play, "三国演义 第2集");
		// the history keeps the position every two seconds or so: leave once it holds 5 s
		Phone.idleUntil(() -> kept("11", "1102") >= 5);
		Play other = tapEpisode("23", "水浒传", 2);
		assertPlays(other, "水浒传 第3集");
		Phone.idleUntil(() -> kept("23", "2303") >= 3);

		// Replaying each album starts at its stored episode and position rather than at the first
		// episode.
		album("11", "三国演义").findViewById(R.id.productPlayButton).performClick();
		Play again = Phone.follow(Play.class);
		assertPlays(again, "三国演义 第2集");
		assertTrue(resumedAt(again) >= 5);
		album("23", "水浒传").findViewById(R.id.productPlayButton).performClick();
		Play otherAgain = Phone.follow(Play.class);
		assertPlays(otherAgain, "水浒传 第3集");
		assertTrue(resumedAt(otherAgain) >= 3);
	}

	@Test
	public void aDownloadedEpisodePlaysAndSeeksInItsFile() throws IOException {
		TDownloadRecordData copy = new TDownloadRecordData();
		copy.bookId = "14";
		copy.bookname = "说岳全传";
		copy.fileId = "1402";
		copy.filename = "说岳全传 第2集";
		copy.alltime = "12:00";
		// The record is marked as a completed download, so the player plays the local copy.
		copy.status = 1;
		DBAdapter.getInstance().insertDownloadRecord(copy);
		try (FileOutputStream file = new FileOutputStream(AudioDownLoadUtil.getDownLoaderPath() + "/1402")) {
			// The file holds 720 × 2000 bytes, which is 2000 bytes for each of the 720 seconds in
			// "12:00". It is named by the file id in the download folder.
			file.write(new byte[720 * 2000]);
		}

		Play play = tapEpisode("14", "说岳全传", 1);
		assertPlays(play, "说岳全传 第2集");
		assertEquals("正在播放-本地", text(play, R.id.Title));
		// Seeking to 50% of 720 s aims at 360 s. Waiting for 355 s leaves some slack for the
		// seek's rounding.
		seek(play, 50);
		assertTrue(StreamMediaPlayer.getInstance().isM_bLocal());
		Phone.idleUntil(() -> seconds(play) >= 355);
	}

	@Test
	public void nowPlayingOpensWhatPlaysOrTheNewestRecord() {
		Activity recommend = Phone.tab("RECOMMEND");
		recommend.findViewById(R.id.RightButton).performClick();
		// With no history and nothing playing, "now playing" only shows a toast.
		assertEquals(recommend.getString(R.string.no_play), ShadowToast.getTextOfLatestToast());

		DBAdapter.getInstance().insertPlayRecord(ListenTest.record("11", "三国演义", "1103", 30));
		// Inserted last, so this is the newest record, the one "now playing" opens.
		DBAdapter.getInstance().insertPlayRecord(ListenTest.record("23", "水浒传", "2302", 40));
		recommend.findViewById(R.id.RightButton).performClick();
		Play play = Phone.follow(Play.class);
		assertPlays(play, "水浒传 第2集");
		assertTrue(resumedAt(play) >= 40);

		// from the menu while it plays
		shadowOf(home).clickMenuItem(R.id.MENU_PLAYING);
		Play shown = Phone.follow(Play.class);
		assertEquals("水浒传 第2集", text(shown, R.id.play_bookname));
		assertTrue(StreamMediaPlayer.getInstance().isPlaying());
	}

	@Test
	public void sleepTimerCountsDownInPersonalCancelsAndExits() {
		home.findViewById(R.id.personal).performClick();
		Activity personal = Phone.tab("PERSONAL");
		personal.findViewById(R.id.PersonalExit).performClick();
		// Sets the timer to 0 h 2 min, so the tab's countdown soon reads "00:01:5x".
		setTimer(0, 2);
		TextView countdown = (TextView) personal.findViewById(R.id.PersonCountDown);
		Phone.idleUntil(() -> countdown.getText().toString().startsWith("00:01:5"));
		personal.findViewById(R.id.PersonalExit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView left = (TextView) dialog.findViewById(R.id.TimeExitCountdown);
		Phone.idleUntil(() -> left.getText().toString().startsWith("00:01"));
		dialog.findViewById(R.id.TimeExitCancel).performClick();
		// Cancelling clears the stored timed exit and resets the tab's countdown.
		assertNull(TData.getInstance().gettTimeExit());
		assertEquals("00:00:00", countdown.getText().toString());
		// Idles well past the 2 minutes, so an exit that had not been cancelled would surface
		// here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

		Play play = tapEpisode("31", "传统相声选", 0);
		// Stops playback before starting a 1-minute timer. With 61 s idled, the timer runs out and
		// the app exits.
		play.findViewById(R.id.playbottombar_stop).performClick();
		setTimer(0, 1);
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			throw new AssertionError("the app did not exit");
		} catch (Phone.ProcessExit exit) {
			assertTrue(home.isFinishing());
		}
	}

	@Test
	public void aCallPausesPlayingUntilItEndsAndLeavesAPauseAlone() {
		Play play = tapEpisode("22", "红楼梦", 0);
		assertPlays(play, "红楼梦 第1集");
		// A ringing call pauses playback. After the call is picked up and ends (idle), playback
		// resumes.
		call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
		call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(StreamMediaPlayer.getInstance().isPlaying());

		// the user pauses; a second call ends and playing stays paused
		play.findViewById(R.id.playbottombar_play).performClick();
		call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(StreamMediaPlayer.getInstance().isPlaying());
	}

	@Test
	public void eachEpisodeLeftIsReportedAsAPlayOfItsAlbum() {
		// Reads the album's play count before any episode is played.
		String before = text(album("12", "隋唐演义"), R.id.ProductPlayNum);
		Play play = tapEpisode("12", "隋唐演义", 0);
		// Runs the services the player started, so its reports are sent.
		Phone.services();
		assertPlays(play, "隋唐演义 第1集");
		Phone.idleUntil(() -> seconds(play) >= 3);
		play.findViewById(R.id.playbottombar_next).performClick();
		Phone.services();
		assertPlays(play, "隋唐演义 第2集");
		play.findViewById(R.id.playbottombar_next).performClick();
		Phone.services();
		// Strips everything but the digits, e.g. "点播量:120" gives 120. The two episodes left should
		// make it 122.
		int plays = Integer.parseInt(before.replaceAll("\\D", ""));
		assertEquals("点播量:" + (plays + 2), text(album("12", "隋唐演义"), R.id.ProductPlayNum));
	}

	/** The phone's call state changes: the system tells its listeners and broadcasts PHONE_STATE. */
	private static void call(int state, String extra) {
		Context app = RuntimeEnvironment.getApplication();
		// Both paths are used: the shadowed call state for listeners, and the PHONE_STATE
		// broadcast with its extra. Idling the looper then delivers them.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setTimer(int hours, int minutes) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.TimeExitTP);
		// Sets the hour and minute on the dialog's picker, then OK starts the timer.
		picker.setHour(hours);
		picker.setMinute(minutes);
		dialog.findViewById(R.id.TimeExitOK).performClick();
	}

	/** An album's page, as a tap on its cover opens it, once its episodes are listed. */
	private static Product album(String id, String title) {
		// Waits until the album's title has loaded and its list has more than one row, so rows 0
		// and 1 can be tapped.
		Product product = Robolectric.buildActivity(Product.class, new Intent().putExtra("bookid", id)).setup().get();
		ListView list = (ListView) product.findViewById(R.id.ProductList);
		Phone.idleUntil(() -> title.equals(text(product, R.id.Title)) && list.getAdapter() != null
				&& list.getAdapter().getCount() > 1);
		return product;
	}

	private static Play tapEpisode(String id, String title, int row) {
		ListView list = (ListView) album(id, title).findViewById(R.id.ProductList);
		// Tapping a row opens the player, and the test follows to the newly started Play screen.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return Phone.follow(Play.class);
	}

	/** The user turns to the play list page and taps an episode there. */
	private static void fromTheList(Play play, int row) {
		((ViewPager) play.findViewById(R.id.ContextPager)).setCurrentItem(1);
		ListView list = (ListView) play.findViewById(R.id.PlayListView);
		// Waits until the list holds more than row entries, so the tapped row exists.
		Phone.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static void assertPlays(Play play, String episode) {
		// Passes only when the shown episode matches and the streaming player is playing.
		Phone.idleUntil(() -> episode.equals(text(play, R.id.play_bookname)) && StreamMediaPlayer.getInstance().isPlaying());
	}

	/** The user drags the seek bar's handle to a percentage of the episode. */
	private static void seek(Play play, int percent) {
		SeekBar bar = (SeekBar) play.findViewById(R.id.play_pro);
		// Calls the seek bar's listener around setProgress, as a drag does, so the player treats
		// the new position as the user's seek.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(percent);
		drag.onStopTrackingTouch(bar);
		// After the seek, playback has to be running again.
		Phone.idleUntil(() -> StreamMediaPlayer.getInstance().isPlaying());
	}

	/** The threads running the streaming player's loop. */
	private static long loops() {
		// Counts the threads whose stack includes StreamMediaPlayer.run.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
				call -> call.getClassName().equals(StreamMediaPlayer.class.getName()) && call.getMethodName().equals("run"))).count();
	}

	/** The played time that the screen shows, in seconds. */
	private static int seconds(Play play) {
		String[] time = text(play, R.id.play_starttime).split(":");
		// Reads "mm:ss" as seconds, e.g. "02:05" is 125. Text without a colon counts as 0.
		return time.length < 2 ? 0 : Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
	}

	/** The position, in seconds, that the history keeps for the album when it is at the episode. */
	private static int kept(String album, String episode) {
		TPlayRecordData record = DBAdapter.getInstance().getPlayRecord(album);
		// Gives 0 until the record is at the given episode, so a wait on this value also waits for
		// the episode change.
		return episode.equals(record.fileId) ? Integer.parseInt(record.playtime) : 0;
	}

	/** The first played time that the screen shows after 00:00. */
	private static int resumedAt(Play play) {
		// Waits until the clock has moved past 0, then returns the first position the screen
		// shows.
		Phone.idleUntil(() -> seconds(play) > 0);
		return seconds(play);
	}
}
