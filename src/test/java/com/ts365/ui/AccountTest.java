/*
 * Drives the account screens as a user would, against the local backend. Each test starts from
 * reset TData, reaches Login through the Personal tab, types into fields and taps buttons. It then
 * checks the toasts and the Personal tab's logged-in view. Accounts are made, and server state is
 * read or changed, through direct HTTP requests as if from another phone, so the app learns of
 * them only through its own requests.
 */
package com.ts365.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ts365.Phone;
import com.ts365.R;
import com.ts365.data.TData;
import com.ts365.net.http.HttpConnCmd;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the Personal tab's login button onwards. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Set by the first login() of a test and reused afterwards; theNextStartLogsInAgain replaces
	 * home with the screen of the new start.
	 */
	private NaviView home;
	private Personal personal;

	@Before
	public void setUp() {
		// each test is a new install: the screens of an earlier test's run are gone
		TData.getInstance().reSetTData();
		Phone.setUp();
	}

	@Test
	public void registerLogsTheNewUserIn() {
		Register register = follow(login(), R.id.RightButton, Register.class);
		type(register, R.id.UserNameET, "dave");
		type(register, R.id.PassWordET, "12345");
		type(register, R.id.AnswerET, "Oslo");
		type(register, R.id.NickNameET, "Dave");
		// A five-character password is refused before any request, so its toast is checked right
		// after the click with no waiting.
		register.findViewById(R.id.RightButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您输入的密码不符合格式要求"));
		type(register, R.id.PassWordET, "123456");
		register.findViewById(R.id.RightButton).performClick();
		// A successful register also logs the new user in.
		assertShows("dave", "Dave");
	}

	@Test
	public void loginWithNameAndPassword() {
		account("fay", "secret", "1", "Lima");
		Login login = login();
		type(login, R.id.LoginPassword, "secret");
		// With no name typed, the check fails locally and the toast can be read at once.
		login.findViewById(R.id.Login).performClick();
		assertEquals("您尚未输入用户名", ShadowToast.getTextOfLatestToast());
		logIn(login, "fay", "wrong1");
		// A wrong password needs the server's answer, so the test waits for its toast.
		Phone.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, "fay", "secret");
		assertShows("fay", "fay");
	}

	@Test
	public void sinaAndTencentButtonsLogIn() {
		// Each third-party button logs in with the fixed account that the test backend returns for
		// it.
		login().findViewById(R.id.SinaLogin).performClick();
		assertShows("sina_sina_standin", "新浪微博用户");
		logOut();
		login().findViewById(R.id.TencentLogin).performClick();
		assertShows("tencent_tencent_standin", "腾讯微博用户");
	}

	@Test
	public void theNextStartLogsInAgain() {
		account("gus", "secret", "1", "Lima");
		logIn(login(), "gus", "secret");
		assertShows("gus", "gus");
		// Two back presses leave the app; if the second ends it, the exit arrives here as
		// Phone.ProcessExit.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		try {
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} catch (Phone.ProcessExit exit) {
			// the user left the app
		}
		// meanwhile the name is changed on another phone: the login on the next start brings it
		server("GetBackPassWord.aspx?LN=gus&NN=Gustav");
		// The fresh start must log in again with the saved account, and that login brings the
		// changed nickname into TData.
		home = Phone.start();
		Phone.idleUntil(() -> TData.getInstance().getNickName().equals("Gustav"));
		openPersonal();
		assertEquals("gus", text(R.id.PersonalNickName));
		assertEquals("Gustav", text(R.id.PersonalLoginName));
	}

	@Test
	public void logOutStaysLoggedOutWhenTheAppResumes() {
		account("hal", "secret", "1", "Lima");
		logIn(login(), "hal", "secret");
		assertShows("hal", "hal");
		// Cancel in the logout dialog keeps the user logged in; logOut later taps OK instead.
		personal.findViewById(R.id.LeftButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Cancel).performClick();
		assertEquals(View.VISIBLE, personal.findViewById(R.id.LoginView).getVisibility());
		logOut();
		assertEquals(View.VISIBLE, personal.findViewById(R.id.NoLoginView).getVisibility());
		// the user leaves the app and comes back to it
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		// Waits a second so that work started by the resume has time to run before the favourites
		// tap.
		PlayTest.waitSeconds(1);
		personal.findViewById(R.id.PersonalCollect).performClick();
		// The favourites button still asks the user to log in, which shows the resume did not log
		// the user back in.
		assertEquals("请先登录。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findAndResetPassword() {
		account("ida", "secret", "2", "Rome");
		FindPw find = follow(login(), R.id.LoginFindPw, FindPw.class);
		type(find, R.id.findps_et11, "ida");
		((Spinner) find.findViewById(R.id.findps_spinner)).setSelection(1);
		type(find, R.id.findps_et13, "Paris");
		find.findViewById(R.id.RightButton).performClick();
		Phone.idleUntil(() -> "信息有误。请核对后重新输入。".equals(ShadowToast.getTextOfLatestToast()));
		type(find, R.id.findps_et13, "Rome");
		ResetPw reset = follow(find, R.id.RightButton, ResetPw.class);
		type(reset, R.id.reset_et11, "newpass");
		// A mismatched confirmation is caught before any request, so its toast shows at once.
		type(reset, R.id.reset_et12, "newpas");
		reset.findViewById(R.id.RightButton).performClick();
		assertEquals("两次密码输入不一致。", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.reset_et12, "newpass");
		Login login = follow(reset, R.id.RightButton, Login.class);
		// The old password must now fail and the new one succeed.
		logIn(login, "ida", "secret");
		Phone.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, "ida", "newpass");
		assertShows("ida", "ida");
	}

	@Test
	public void editNickname() {
		account("jo", "secret", "1", "Lima");
		logIn(login(), "jo", "secret");
		assertShows("jo", "jo");
		EditNickName edit = follow(personal, R.id.PersonalEdit, EditNickName.class);
		type(edit, R.id.personal_edit, "");
		edit.findViewById(R.id.RightButton).performClick();
		assertEquals("您尚未输入昵称，请重新输入。", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.personal_edit, "Joanna");
		edit.findViewById(R.id.RightButton).performClick();
		// Waits until the edit screen finishes before reading the Personal tab.
		Phone.idleUntil(edit::isFinishing);
		assertShows("jo", "Joanna");
		// A fresh login from another phone shows that the server kept the new nickname in its NN
		// element.
		assertTrue(server("LoginClient.aspx?LN=jo&PW=secret").contains("<NN>Joanna</NN>"));
	}

	/** The app starts, the user opens the Personal tab and taps its login button. */
	private Login login() {
		// The app is started and Personal opened only once per test; later calls reuse the same
		// screens.
		if (personal == null) {
			home = Phone.start();
			openPersonal();
		}
		return follow(personal, R.id.LeftButton, Login.class);
	}

	private void openPersonal() {
		home.findViewById(R.id.personal).performClick();
		personal = (Personal) Phone.tab("PERSONAL");
	}

	private static void logIn(Login login, String name, String password) {
		type(login, R.id.LoginAccount, name);
		type(login, R.id.LoginPassword, password);
		login.findViewById(R.id.Login).performClick();
	}

	private void logOut() {
		personal.findViewById(R.id.LeftButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
	}

	private void assertShows(String loginName, String nickName) {
		// Login and register answer asynchronously, so the logged-in view is awaited before the
		// texts are read.
		Phone.idleUntil(() -> personal.findViewById(R.id.LoginView).getVisibility() == View.VISIBLE);
		// the layout's PersonalNickName shows the login name, PersonalLoginName the nickname
		assertEquals(loginName, text(R.id.PersonalNickName));
		assertEquals(nickName, text(R.id.PersonalLoginName));
	}

	private String text(int id) {
		return ((TextView) personal.findViewById(id)).getText().toString();
	}

	/** The user taps a field (which takes the focus) and types. */
	private static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		// Focus comes first, as with a tap, so code that reads the focused field sees this one.
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	private static <T extends Activity> T follow(Activity screen, int button, Class<T> next) {
		screen.findViewById(button).performClick();
		return Phone.follow(next);
	}

	/** An account made earlier on another phone: name, password, question (1-based) and answer. */
	private static void account(String name, String password, String question, String answer) {
		// NN is left empty, and the Personal tab then shows the login name as the nickname, as the
		// tests assert.
		server("UserRegister.aspx?LN=" + name + "&PW=" + password + "&QTID=" + question + "&DA=" + answer + "&NN=");
	}

	/** A request of another phone to the backend; returns its answer. */
	private static String server(String request) {
		// HttpConnCmd.HOST is the base the app uses, so these requests reach the same backend the
		// app talks to.
		try (InputStream in = new URL(HttpConnCmd.HOST + request).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
