/*
 * Runs the startup version check and decides when the subclass may continue through startLoading.
 * getVersionCheck sends the device details and saved login to VersionCheckConn when isWifi(this,
 * false) allows it, and otherwise continues at once. The answer arrives in versionCheckResponse,
 * which records the user id and acts on the update state; the update dialog then continues through
 * BackCallbackResponse. getLoginInfo and getUID fill the shared TData fields from preferences and
 * the database.
 */
package com.ts365.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

import com.ts365.R;
import com.ts365.data.TData;
import com.ts365.data.TLoginData;
import com.ts365.data.TVersionCheckData;
import com.ts365.database.DBAdapter;
import com.ts365.net.protocol.VersionCheckCallback;
import com.ts365.net.protocol.VersionCheckConn;
import com.ts365.util.ToolUtils;
import com.ts365.window.BackDialog;

public abstract class LoadingFunc extends BaseActivity implements
		VersionCheckCallback, BackDialog.BackCallback {
	private static final String TAG = LoadingFunc.class.getSimpleName();

	public void getVersionCheck() {
		if (isWifi(this, false)) {
			VersionCheckConn.getInstance().getVersionCheckData(
					ToolUtils.getMobileModel(this),
					ToolUtils.getMobileIMEI(this),
					ToolUtils.getMobileIMSI(this),
					TData.getInstance().userInfo.loginName,
					TData.getInstance().userInfo.pw, this, true);
		} else {
			startLoading();
		}
	}

	public abstract void startLoading();

	/**
	 * Each missing key reads as an empty string; the values go into mTData.userInfo, and loginName
	 * and nickName also into mTData's top-level fields, while the password is loaded but kept out
	 * of the log.
	 */
	protected TLoginData.UserInfo getLoginInfo(Context context) {
		SharedPreferences userPre = context.getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		mTData.userInfo.uid = userPre.getString("uid", "");
		mTData.userInfo.loginName = userPre.getString("loginName", "");
		mTData.userInfo.nickName = userPre.getString("nickName", "");
		mTData.userInfo.registTime = userPre.getString("registTime", "");
		mTData.userInfo.lastLoginTime = userPre.getString("lastLoginTime", "");
		mTData.userInfo.pw = userPre.getString("password", "");
		mTData.userInfo.xm = userPre.getString("xm", "");
		mTData.LoginName = userPre.getString("loginName", "");
		mTData.NickName = userPre.getString("nickName", "");
		Log.e(TAG, "TData.getInstance().userInfo.uid = "
				+ TData.getInstance().userInfo.uid);
		Log.e(TAG, "TData.getInstance().userInfo.loginName = "
				+ TData.getInstance().userInfo.loginName);
		Log.e(TAG, "TData.getInstance().userInfo.nickName = "
				+ TData.getInstance().userInfo.nickName);
		Log.e(TAG, "TData.getInstance().userInfo.registTime = "
				+ TData.getInstance().userInfo.registTime);
		Log.e(TAG, "TData.getInstance().userInfo.lastLoginTime = "
				+ TData.getInstance().userInfo.lastLoginTime);
		Log.e(TAG, "TData.getInstance().userInfo.xm = "
				+ TData.getInstance().userInfo.xm);
		return TData.getInstance().userInfo;
	}

	/**
	 * UID becomes "0" when the database holds an empty user string, otherwise the stored value.
	 */
	public void getUID() {
		if (DBAdapter.getInstance().selectUser().equals("")
				&& DBAdapter.getInstance().selectUser() != null) {
			mTData.UID = "0";
		} else {
			mTData.UID = DBAdapter.getInstance().selectUser();
		}
	}

	@Override
	public void versionCheckResponse(TVersionCheckData data, boolean isTimeOut) {
		// Responses that arrive while the activity is not shown are ignored.
		if (isActivityShow()) {
			if (!isTimeOut && data != null) {
				if (mTData.tVersionCheckData != null) {
					mTData.tVersionCheckData = null;
					mTData.tVersionCheckData = data;
				}
				// The first successful check saves the server-issued user id in the database;
				// later checks reuse that stored id instead of the one in the response.
				if (DBAdapter.getInstance().selectUser().equals("")) {
					TData.getInstance().UID = data.userInfo.userID;
					DBAdapter.getInstance().insertUser(TData.getInstance().UID);
				} else {
					TData.getInstance().UID = DBAdapter.getInstance()
							.selectUser();
				}
				if (!TextUtils.isEmpty(data.versionInfo.updateState)) {
					// State "1" opens the download page and still continues loading, "2" asks the
					// user first, and "3" continues straight away.
					if (TextUtils.equals(data.versionInfo.updateState, "1")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse(data.versionInfo.downloadUrl));
						startActivity(intent);
						startLoading();
					} else if (TextUtils.equals(data.versionInfo.updateState,
							"2")) {
						BackDialog dialog = new BackDialog(this,
								R.style.MyDialog, data.versionInfo.updateWord,
								BackDialog.UPDATEVERSION);
						// The dialog is pinned to the top of the screen and sized to the full
						// display width.
						dialog.getWindow().setGravity(Gravity.TOP);
						dialog.show();
						dialog.getWindow().setLayout(
								TData.getInstance().getDisplayWidth(),
								LayoutParams.WRAP_CONTENT);
					} else if (TextUtils.equals(data.versionInfo.updateState,
							"3")) {
						startLoading();
					}
				}
			} else {
				gotoToast(this, "网络不给力，请换个网络试试!");
			}
		}
	}

	@Override
	public void BackCallbackResponse(int backDialogFlag, Boolean leftclick) {
		// The download url is read from mTData.tVersionCheckData rather than from the response
		// itself; whichever button is pressed, loading continues afterwards.
		if (backDialogFlag == BackDialog.UPDATEVERSION) {
			if (leftclick) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse(mTData.tVersionCheckData.versionInfo.downloadUrl));
				startActivity(intent);
			}
			startLoading();
		}
	}
}
