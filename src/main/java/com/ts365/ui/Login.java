/*
 * Handles login with account and password fields, a find-password link, a register button, a back
 * button and two third-party login entries. Clicks are routed by view id to the base class's goto
 * methods. For password login the soft keyboard is hidden first. Every success callback shows the
 * same toast, marks mTData as logged in, sends Personal.UPDATE_LOGININFO to SoftWareSetHandler and
 * goes back. The two third-party callbacks first save the login name and nickname to the "user"
 * preferences and copy them into mTData.
 */
package com.ts365.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.controller.LoginFunc;
import com.ts365.data.TWeiBoRegisterData;

public class Login extends LoginFunc implements View.OnClickListener {

	private TextView mTitle = null;
	private ImageView mFindPw = null;
	private ImageView mLogin = null;
	private Button mRegister = null;
	private Button mBack = null;
	private View mSinaLogin = null;
	private View mTencentLogin = null;

	private EditText mAccount = null;
	private EditText mPassWord = null;

	/**
	 * Runs before onCreate, passing this instance and its simple class name to addView.
	 */
	public Login() {
		addView(Login.class.getSimpleName(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.login);

		// Stores the application context in the inherited ctxContext field before init wires the
		// views.
		ctxContext = getApplicationContext();

		init();
	}

	private void init() {
		mFindPw = (ImageView) findViewById(R.id.LoginFindPw);
		mFindPw.setOnClickListener(this);

		mRegister = (Button) findViewById(R.id.RightButton);
		mRegister.setBackgroundResource(R.drawable.registerbt);
		mRegister.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.Title);
		mTitle.setText("登录");

		mAccount = (EditText) findViewById(R.id.LoginAccount);

		mPassWord = (EditText) findViewById(R.id.LoginPassword);

		mLogin = (ImageView) findViewById(R.id.Login);
		mLogin.setOnClickListener(this);

		mSinaLogin = findViewById(R.id.SinaLogin);
		mSinaLogin.setOnClickListener(this);

		mTencentLogin = findViewById(R.id.TencentLogin);
		mTencentLogin.setOnClickListener(this);
		
		mBack = (Button) findViewById(R.id.LeftButton);
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LoginFindPw:
			gotoFindPassWord();
			break;
		case R.id.Login:
			// gotoHideSoftInput reads getCurrentFocus(), so some view in this window needs focus
			// when the login button is tapped.
			gotoHideSoftInput(this);
			// The account and password go on exactly as typed; nothing here trims them or checks
			// for empty values.
			gotoLogin(mAccount.getText().toString(), mPassWord.getText()
					.toString());
			break;
		case R.id.SinaLogin:
			gotoLoginSina();
			break;
		case R.id.TencentLogin:
			gotoLoginTencent();
			break;
		case R.id.RightButton:
			gotoRegister();
			break;
		case R.id.LeftButton:
			gotoBack(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void updateLogin() {
		gotoToast(this, "登录成功。");
		// The login flag is set before UPDATE_LOGININFO is sent, so the handler already sees the
		// logged-in state; all three login paths send the same code.
		mTData.setLogin(true);
		mTData.SoftWareSetHandler.sendEmptyMessage(Personal.UPDATE_LOGININFO);
		gotoBack(this);
	}

	@Override
	public void updateSinaLogin(TWeiBoRegisterData data) {
		// 保存登录名和昵称
		preferences = getSharedPreferences("user", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("loginName", data.weiBoLoginName);
		editor.putString("nickName", data.weiBoNickName);
		// commit() writes to disk on this thread before mTData's copies are updated.
		editor.commit();

		mTData.setLoginName(data.weiBoLoginName);
		mTData.setNickName(data.weiBoNickName);

		gotoToast(this, "登录成功。");
		mTData.setLogin(true);
		mTData.SoftWareSetHandler.sendEmptyMessage(Personal.UPDATE_LOGININFO);
		gotoBack(this);
	}

	@Override
	public void updateTencentLogin(TWeiBoRegisterData data) {
		// 保存登录名和昵称
		preferences = getSharedPreferences("user", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("loginName", data.weiBoLoginName);

		editor.putString("nickName", data.weiBoNickName);

		editor.commit();

		mTData.setLoginName(data.weiBoLoginName);
		mTData.setNickName(data.weiBoNickName);

		gotoToast(this, "登录成功。");
		mTData.setLogin(true);
		mTData.SoftWareSetHandler.sendEmptyMessage(Personal.UPDATE_LOGININFO);
		gotoBack(this);
	}

	/**
	 * The window token comes from the focused view of the activity passed in. HIDE_NOT_ALWAYS
	 * leaves the keyboard open if the user forced it open.
	 */
	public void gotoHideSoftInput(Activity context) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
