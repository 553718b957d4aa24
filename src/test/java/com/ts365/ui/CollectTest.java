package com.ts365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.data.TData;
import com.ts365.logic.IconManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Favourites: the album's collect button and the favourites screen (Personal → Collect). */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	private Personal personal;

	@Before
	public void newRun() {
		// each test is a new run of the app, with no one logged in yet
		TData.getInstance().reSetTData();
		TData.getInstance().setLoginName("");
		TData.getInstance().setNickName("");
		ReflectionHelpers.setStaticField(IconManager.class, "instance", null);
		Phone.start().findViewById(R.id.personal).performClick();
		personal = (Personal) Phone.tab("PERSONAL");
	}

	/** A new user signs up on the login screen's register page, and is then logged in. */
	static void register(Personal personal, String name) {
		personal.findViewById(R.id.LeftButton).performClick();
		Phone.follow(Login.class).findViewById(R.id.RightButton).performClick();
		Register register = Phone.follow(Register.class);
		((EditText) register.findViewById(R.id.UserNameET)).setText(name);
		((EditText) register.findViewById(R.id.PassWordET)).setText("secret6");
		((EditText) register.findViewById(R.id.NickNameET)).setText("听友" + name);
		((EditText) register.findViewById(R.id.AnswerET)).setText("北京");
		register.findViewById(R.id.RightButton).performClick();
		Phone.idleUntil(() -> name.equals(TData.getInstance().getLoginName()));
	}

	private void register(String name) {
		register(personal, name);
	}

	static Product album(String id) {
		Product album = Robolectric.buildActivity(Product.class, new Intent().putExtra("bookid", id)).setup().get();
		// logged in, the page also asks whether the album is a favourite and sets its star from the
		// answer; a tap before that answer would share the request Conn with the question
		boolean asks = !TextUtils.isEmpty(TData.getInstance().getLoginName());
		View star = album.findViewById(R.id.ProductCollect);
		Phone.idleUntil(() -> ((TextView) album.findViewById(R.id.ProductAuthor)).length() > 0
				&& (!asks || (int) ReflectionHelpers.getField(star, "mResource") != 0));
		return album;
	}

	/** What the app toasts once the server has answered the request the step sent. */
	private static String answer(Runnable step) {
		int before = ShadowToast.shownToastCount();
		step.run();
		Phone.idleUntil(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String collect(String id) {
		return answer(() -> album(id).findViewById(R.id.ProductCollect).performClick());
	}

	/** Favourites added straight on the server, as from another phone. */
	private static void collectElsewhere(String name, String... ids) throws IOException {
		for (String id : ids) {
			new URL("http://127.0.0.1/Collect.aspx?TB=add&LN=" + name + "&PID=" + id).openStream().close();
		}
	}

	private Collect favourites() {
		personal.findViewById(R.id.PersonalCollect).performClick();
		Collect collect = Phone.follow(Collect.class);
		Phone.idleUntil(() -> list(collect).getAdapter() != null);
		return collect;
	}

	private static ListView list(Collect collect) {
		return (ListView) collect.findViewById(R.id.CollectList);
	}

	private static void tap(Collect collect, int row) {
		ListView list = list(collect);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static void confirm(String question) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.delcontent)).getText().toString());
		dialog.findViewById(R.id.OK).performClick();
	}

	private static String bookId(Product album) {
		return album.getIntent().getStringExtra("bookid");
	}

	@Test
	public void favouritesWaitForALoginThenListTheAlbums() {
		personal.findViewById(R.id.PersonalCollect).performClick();
		assertEquals("请先登录。", ShadowToast.getTextOfLatestToast());
		album("11").findViewById(R.id.ProductCollect).performClick();
		assertEquals("请先登录,再收藏", ShadowToast.getTextOfLatestToast());

		register("fan_a");
		assertEquals("收藏成功", collect("11"));
		assertEquals("收藏成功", collect("21"));
		// reopened, the album shows it is a favourite
		ImageButton star = (ImageButton) album("11").findViewById(R.id.ProductCollect);
		Phone.idleUntil(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.productcollect1);

		Collect collect = favourites();
		assertEquals(2, list(collect).getAdapter().getCount());
		assertEquals("西游记", ListenTest.row(list(collect), 0, R.id.bookname));
		assertEquals("三国演义", ListenTest.row(list(collect), 1, R.id.bookname));
		tap(collect, 1);
		assertEquals("11", bookId(Phone.follow(Product.class)));
	}

	@Test
	public void aTapOnTheStarThatFailedOfflineCanBeMadeAgain() {
		register("fan_e");
		View star = album("11").findViewById(R.id.ProductCollect);
		Phone.network(false);
		star.performClick();
		PlayTest.waitSeconds(1);
		Phone.network(true);
		assertEquals("收藏成功", answer(star::performClick));
	}

	@Test
	public void editDeletesOneAndCleanDeletesTheRest() throws IOException {
		register("fan_b");
		collectElsewhere("fan_b", "11", "21", "41");
		Collect collect = favourites();
		collect.findViewById(R.id.RightButton).performClick();
		assertEquals(View.VISIBLE, collect.findViewById(R.id.bottom).getVisibility());
		// as a user does, clean only once the delete is answered: the request Conn carries one at a time
		assertEquals("删除成功", answer(() -> {
			tap(collect, 0);
			confirm("是否删除该条收藏记录？");
		}));
		assertEquals(2, list(collect).getAdapter().getCount());
		assertEquals("西游记", ListenTest.row(list(collect), 0, R.id.bookname));

		collect.findViewById(R.id.clean).performClick();
		confirm("是否清空列表？");
		Phone.idleUntil(() -> list(collect).getAdapter() == null);
		// the server keeps none of them
		Collect again = Robolectric.buildActivity(Collect.class).setup().get();
		Phone.idleUntil(() -> again.findViewById(R.id.loadingbar_failure).getVisibility() == View.VISIBLE);
		assertEquals(null, list(again).getAdapter());
	}

	@Test
	public void aDeletedFavouriteLeavesTheCoverTheHistoryShows() throws IOException {
		register("fan_c");
		collectElsewhere("fan_c", "23");
		// the history shows the album too, with its cover kept for the lists
		File kept = ListenTest.cover("2301", "http://127.0.0.1/img/cover_23.png");
		Collect collect = favourites();
		collect.findViewById(R.id.RightButton).performClick();
		tap(collect, 0);
		confirm("是否删除该条收藏记录？");
		assertTrue(kept.exists());
	}

	@Test
	public void afterADeleteTheNextPageKeepsRowsAndAlbumsInStep() throws IOException {
		register("fan_d");
		String[] ids = { "11", "12", "13", "14", "21", "22", "23", "24", "25", "31", "32", "41", "42", "43",
				"51", "52", "53", "54", "55", "56", "57", "58" };
		collectElsewhere("fan_d", ids);
		Collect collect = favourites();
		ListView list = list(collect);
		assertEquals(21, list.getAdapter().getCount()); // 20 rows and "more"
		collect.findViewById(R.id.RightButton).performClick();
		tap(collect, 0);
		confirm("是否删除该条收藏记录？");
		collect.findViewById(R.id.RightButton).performClick();

		// scrolled to the end, the next page comes
		Phone.scrollToEnd(list);
		Phone.idleUntil(() -> list.getAdapter().getCount() == 21);
		assertEquals("三国演义", ListenTest.row(list, 19, R.id.bookname));
		tap(collect, 19);
		assertEquals("11", bookId(Phone.follow(Product.class)));
	}
}
