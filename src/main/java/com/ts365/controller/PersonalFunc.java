/*
 * Backs the personal page: most entries open another screen through gotoIntent, while log-off,
 * message reading, cache clearing, update checking and account cancelling change shared state or
 * ask for confirmation. All three confirmations use BackDialog, and BackCallbackResponse tells
 * them apart by flag, acting only on a left click. Cache clearing runs in IconClearService, with
 * bCleanStart true from gotoClearCache until closeClearIcon. The percent helpers turn a
 * current/total pair into whole percentages.
 */
package com.ts365.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.ts365.R;
import com.ts365.data.TData;
import com.ts365.data.TLoginData;
import com.ts365.data.TVersionCheckData;
import com.ts365.logic.IconManager;
import com.ts365.net.protocol.VersionCheckCallback;
import com.ts365.net.protocol.VersionCheckConn;
import com.ts365.service.IconClearService;
import com.ts365.ui.About;
import com.ts365.ui.Collect;
import com.ts365.ui.EditNickName;
import com.ts365.ui.FeedBack;
import com.ts365.ui.Login;
import com.ts365.ui.Msg;
import com.ts365.ui.Register;
import com.ts365.util.ToolUtils;
import com.ts365.window.BackDialog;

public abstract class PersonalFunc extends BaseActivity implements
		VersionCheckCallback, BackDialog.BackCallback {
	private static String Tag = PersonalFunc.class.getSimpleName();
	public boolean bCleanStart = false;
	/**
	 * Must be assigned by the subclass before gotoMsg runs with cached message data, because
	 * gotoMsg hides it.
	 */
	protected ImageView mPersonalMsgPoint;

	public abstract void CanceledView();

	public void gotoLogin() {
		// 跳转到登录页
		gotoIntent(getApplicationContext(), Login.class);
	}

	public void gotoRegister() {
		gotoIntent(getApplicationContext(), Register.class);
	}

	public void gotoEdit() {
		gotoIntent(getApplicationContext(), EditNickName.class);
	}

	public void gotoLogOff() {
		// 用户登出则将本地存储的登录信息删除，并将全局变量登录相关实例更新
		SharedPreferences userPre = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor store = userPre.edit();
		store.clear();
		store.commit();
		TData.getInstance().NickName = "";
		TData.getInstance().LoginName = "";
		// Replacing userInfo with a fresh TLoginData's instance drops every cached login field;
		// the cleared "user" preferences are the ones LoadingFunc.getLoginInfo reads.
		TData.getInstance().userInfo = new TLoginData().userInfo;
	}

	public void gotoMsg() {
		gotoIntent(getApplicationContext(), Msg.class);
		if (mDataManager.getMsgData() != null) {
			SharedPreferences preferences = getSharedPreferences("MsgNum",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// The current message count is saved under "num" in the "MsgNum" preferences and the
			// count difference is reset to zero before the dot is hidden; the navigation handler,
			// when registered, gets message 1.
			editor.putInt("num", mDataManager.getMsgData().count);
			editor.commit();
			mTData.setMsgNumDiffer(0);

			mPersonalMsgPoint.setVisibility(View.GONE);
			if (mTData.NaviViewHandler != null) {
				mTData.NaviViewHandler
						.sendEmptyMessage(1);
			}

		}
	}

	public void gotoListen() {
	}

	public void gotoCollect() {
		// Collections need a login name; without one, only a toast is shown.
		if (TextUtils.isEmpty(mTData.LoginName)) {
			gotoToast(this, "请先登录。");
		} else {
			gotoIntent(getApplicationContext(), Collect.class);
		}
	}

	public void gotoClean() {
		// Exactly "0.00B" from the icon manager counts as an empty cache; any other size asks for
		// confirmation first.
		if (TextUtils.equals(getIconFolderSize(), "0.00B")) {
			gotoToast(this, "您已清空所有缓存");
		} else {
			BackDialog dialog = new BackDialog(this, R.style.MyDialog,
					getResources().getString(R.string.set_clear_Prompt),
					BackDialog.CLEAR_CACHE);
			dialog.getWindow().setGravity(Gravity.TOP);
			dialog.show();
			dialog.getWindow().setLayout(
					TData.getInstance().getDisplayWidth(),
					LayoutParams.WRAP_CONTENT);
		}

	}

	public void gotoCanceled() {
		BackDialog dialog = new BackDialog(
				this,
				R.style.MyDialog,
				getResources().getString(R.string.person_canceled_text),
				BackDialog.PERSONAL_CANCELED);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.show();
		dialog.getWindow().setLayout(TData.getInstance().getDisplayWidth(),
				LayoutParams.WRAP_CONTENT);
	}

	public String getIconFolderSize() {
		return IconManager.getInstance().getIconFolderSize();
	}

	public void gotoFeedBack() {
		gotoIntent(getApplicationContext(), FeedBack.class);
	}

	public void gotoShare() {
		// The sharing flag is set before the chooser opens, and the chooser is titled with this
		// activity's title.
		mTData.setShareing(true);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "听书365");
		intent.putExtra(
				Intent.EXTRA_TEXT,
				"hi,我正在用#听书365#手机客户端收听热门有声作品，方便快捷的操作模式、最全最热的分类作品、精美的UI页面设计、永久云端收藏...你也快来试试吧，各大主流安卓市场均可免费下载安装。");
		startActivity(Intent.createChooser(intent, getTitle()));

	}

	public void gotoAbout() {
		System.out.println("gotoAbout");
		gotoIntent(getApplicationContext(), About.class);
	}

	public void gotoUpdate() {
		// Same request as the startup check, but sent only when isWifi(this) allows it; the reply
		// lands in versionCheckResponse below.
		if (isWifi(this)) {
			VersionCheckConn.getInstance().getVersionCheckData(
					ToolUtils.getMobileModel(this),
					ToolUtils.getMobileIMEI(this),
					ToolUtils.getMobileIMSI(this),
					TData.getInstance().userInfo.loginName,
					TData.getInstance().userInfo.pw, this, true);
		}
	}

	@Override
	public void versionCheckResponse(TVersionCheckData data, boolean isTimeOut) {
		if (!isTimeOut && data != null) {
			if (mTData.tVersionCheckData != null) {
				mTData.tVersionCheckData = null;
				mTData.tVersionCheckData = data;
			}
			if (!TextUtils.isEmpty(data.versionInfo.updateState)) {
				// Here state "1" opens the download page, "2" asks first, and "3" only reports
				// that the app is current; unlike the loading screen, nothing continues
				// afterwards.
				if (TextUtils.equals(data.versionInfo.updateState, "1")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(data.versionInfo.downloadUrl));
					startActivity(intent);
				} else if (TextUtils
						.equals(data.versionInfo.updateState, "2")) {
					BackDialog dialog = new BackDialog(this,
							R.style.MyDialog, data.versionInfo.updateWord,
							BackDialog.UPDATEVERSION);
					dialog.getWindow().setGravity(Gravity.TOP);
					dialog.show();
					dialog.getWindow().setLayout(
							TData.getInstance().getDisplayWidth(),
							LayoutParams.WRAP_CONTENT);
				} else if (TextUtils
						.equals(data.versionInfo.updateState, "3")) {
					gotoToast(this, "当前已是最新版本");
				}
			}

		} else {
			gotoToast(this, "网络不给力，请换个网络试试!");
		}
	}

	@Override
	public void BackCallbackResponse(int backDialogFlag, Boolean leftclick) {
		if (backDialogFlag == BackDialog.CLEAR_CACHE) {
			if (leftclick) {
				gotoClearCache();
			}
		} else if (backDialogFlag == BackDialog.UPDATEVERSION) {
			if (leftclick) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse(mTData.tVersionCheckData.versionInfo.downloadUrl));
				startActivity(intent);
			}
		} else if (backDialogFlag == BackDialog.PERSONAL_CANCELED) {
			if (leftclick) {
				CanceledView();
			}
		}
	}

	private void gotoClearCache() {
		Log.e(Tag, "开始清空缓存...");
		bCleanStart = true;
		Intent intent = new Intent(this, IconClearService.class);
		// The service is started with the "START" action; bCleanStart stays true until
		// closeClearIcon stops it.
		intent.setAction("START");
		startService(intent);
	}

	protected void closeClearIcon() {
		bCleanStart = false;
		Intent intent = new Intent(this, IconClearService.class);
		stopService(intent);
	}

	public String getPercent(double current, double total) {
		// Truncates rather than rounds: 3 of 8 gives 37.5, cast to 37, so "37%". A total of 0
		// yields Integer.MAX_VALUE for a positive current and 0 for a zero current, from Java's
		// cast of Infinity and NaN.
		int intP = (int) ((current / total) * 100);
		return intP + "%";
	}

	public int getProgress(double current, double total) {
		// Same truncated whole percentage as getPercent, without the sign; for example, 3 of 8
		// gives 37.
		return (int) ((current / total) * 100);
	}

}
