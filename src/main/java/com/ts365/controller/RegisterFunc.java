/*
 * Checks the registration fields and sends the request. On success it saves the returned user
 * info, together with the password entered, in the private "user" SharedPreferences and in mTData,
 * then calls the subclass's updateRegister. The password travels from the request to the callback
 * in the pw field.
 */
package com.ts365.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.ts365.data.TRegisterData;
import com.ts365.net.protocol.RegisterCallback;
import com.ts365.net.protocol.RegisterConn;

public abstract class RegisterFunc extends BaseActivity implements RegisterCallback {
	
	private SharedPreferences preferences = null;
	/**
	 * pw is set just before the request is sent and read in the callback; a second registration
	 * sent before the first reply would overwrite it.
	 */
	private String pw = "";
	
	/**注册
	 * @param String userName		注册的用户名
	 * @param String pwd			注册的密码
	 * @param String ques			注册的问题
	 * @param String answer			注册的答案
	 * @param String nickName		注册的昵称
	 */
	public void gotoRegister(String userName, String pwd, String ques,
			String answer,String nickName) {
		// The checks run in order: empty user name, then an empty password, answer or nickname
		// (ques is not checked), then length. For example, "abc12" has 5 characters and gets the
		// format toast. Null arguments throw on equals.
		if (userName.equals("")) {
			gotoToast(this, "您尚未输入用户名");
		} else if(pwd.equals("") || answer.equals("") || nickName.equals("")) {
			gotoToast(this,"请正确输入注册信息。");
		} else if(!pwd.equals("")){
			if(pwd.length() < 6){
				gotoToast(this,"您输入的密码不符合格式要求，请输入至少６位的字母、数字或字符。");
			}else{
				pw = pwd;
				RegisterConn.getInstance().getRegisterData(userName, pwd, ques, answer, nickName,
						this, isWifi(this));
			}
		}
	}
	/** 注册回调实现
	 * @param TRegisterData TResponse
	 * @param boolean isTimeOut
	 */
	@Override
	public void userRegisterResponse(TRegisterData TResponse, boolean isTimeOut) {
		// Timeouts and null responses return with no toast.
		if (isTimeOut)
			return;
		if (TResponse != null) {
			// A non-empty loginError is shown to the user and nothing is saved.
			if (TResponse.loginError != null && !TResponse.loginError.equals("")) {
				gotoToast(this, TResponse.loginError);
				return;
			}else{
				// 将用户信息保存到SharedPreferences组件
				preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
				// commit writes the preferences at once, before mTData and the subclass are
				// updated.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("uid", TResponse.userInfo.uid);
				editor.putString("loginName", TResponse.userInfo.loginName);
				editor.putString("nickName", TResponse.userInfo.nickName);
				editor.putString("registTime", TResponse.userInfo.registTime);
				editor.putString("lastLoginTime", TResponse.userInfo.lastLoginTime);
				editor.putString("password", pw);
				editor.commit();
				// The password is put on userInfo before the object becomes mTData.userInfo, so
				// the shared user info carries it.
				TResponse.userInfo.pw = pw;
				mTData.userInfo = TResponse.userInfo;
				mTData.setLoginName(TResponse.userInfo.loginName);
				mTData.setNickName(TResponse.userInfo.nickName);
				updateRegister();
			}
		}
	}

	public abstract void updateRegister();
}
