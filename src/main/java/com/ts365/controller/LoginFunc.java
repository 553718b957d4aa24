package com.ts365.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.ts365.data.TLoginData;
import com.ts365.data.TWeiBoRegisterData;
import com.ts365.net.protocol.LoginCallback;
import com.ts365.net.protocol.LoginConn;
import com.ts365.net.protocol.WeiBoRegisterCallback;
import com.ts365.net.protocol.WeiBoRegisterConn;
import com.ts365.ui.FindPw;
import com.ts365.ui.Register;

import signin.standin.WeiboSignIn;

public abstract class LoginFunc extends BaseActivity implements LoginCallback, WeiBoRegisterCallback {

	protected SharedPreferences preferences = null;
	protected Context ctxContext = null;
	private String pw = "";
	/** The Weibo platform of the sign-in in progress: WeiboSignIn.SINA or WeiboSignIn.TENCENT. */
	private String open = "";

	/**登录
	 * @param String loginName		登录的用户名
	 * @param String password		登录的密码
	 */
	public void gotoLogin(String loginName, String password) {
		if (loginName.equals("")) {
			gotoToast(this, "您尚未输入用户名");
		} else if (password.equals("")) {
			gotoToast(this, "您尚未输入密码");
		} else {
			pw = password;
			LoginConn.getInstanct().getLoginData(loginName, password, this, isWifi(this));
		}
	}

	/** 登录回调实现
	 * @param TLoginData data
	 * @param boolean isTimeOut
	 */
	@Override
	public void loginResponse(TLoginData data, boolean isTimeOut) {
		if (isTimeOut || data == null)
			return;
		if (data.loginError != null && !data.loginError.equals("")) {
			gotoToast(this, data.loginError);
			return;
		}
		// 将用户信息保存到SharedPreferences组件, with the password, so the next start logs in again
		preferences = ctxContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("loginName", data.userInfo.loginName);
		editor.putString("nickName", data.userInfo.nickName);
		editor.putString("registTime", data.userInfo.registTime);
		editor.putString("lastLoginTime", data.userInfo.lastLoginTime);
		editor.putString("xm", data.userInfo.xm);
		editor.putString("password", pw);
		editor.commit();
		// userInfo is what the auto-login in NaviView.onResume sends.
		data.userInfo.uid = mTData.userInfo.uid;
		data.userInfo.pw = pw;
		mTData.userInfo = data.userInfo;
		mTData.setLoginName(data.userInfo.loginName);
		mTData.setNickName(data.userInfo.nickName);
		updateLogin();
	}

	public void gotoRegister() {
		gotoIntent(ctxContext, Register.class);
	}

	public void gotoFindPassWord() {
		gotoIntent(ctxContext, FindPw.class);
	}

	public void gotoLoginSina() {
		gotoLoginWeiBo(WeiboSignIn.SINA);
	}

	public void gotoLoginTencent() {
		gotoLoginWeiBo(WeiboSignIn.TENCENT);
	}

	/**
	 * The Weibo sign-in gives the account's name and nickname, which are then registered with the
	 * server (open/WBRegister.aspx) under the platform name.
	 */
	private void gotoLoginWeiBo(final String platform) {
		WeiboSignIn.signIn(platform, new WeiboSignIn.Listener() {
			@Override
			public void onSignedIn(String loginName, String nickName) {
				open = platform;
				WeiBoRegisterConn.getInstance().getWeiBoRegisterData(loginName, nickName, platform,
						LoginFunc.this, isWifi(LoginFunc.this));
			}
		});
	}

	/** 微博注册回调实现: a non-empty result is the server's error text */
	@Override
	public void weiBoRegisterResponse(TWeiBoRegisterData data, boolean isTimeOut) {
		if (isTimeOut || data == null)
			return;
		if (data.result != null && !data.result.equals("")) {
			gotoToast(this, data.result);
			return;
		}
		// userInfo holds this login; with no password, NaviView.onResume does not log in again
		mTData.userInfo = new TLoginData().userInfo;
		mTData.userInfo.loginName = data.weiBoLoginName;
		mTData.userInfo.nickName = data.weiBoNickName;
		if (open.equals(WeiboSignIn.TENCENT)) {
			updateTencentLogin(data);
		} else {
			updateSinaLogin(data);
		}
	}

	public abstract void updateLogin();

	public abstract void updateSinaLogin(TWeiBoRegisterData data);

	public abstract void updateTencentLogin(TWeiBoRegisterData data);
}
