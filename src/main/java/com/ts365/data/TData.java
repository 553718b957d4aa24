/*
 * Holds state shared across screens: login names and userInfo, the IDs of what is playing, the
 * handlers other screens post to, per-tab activity managers and activities, the download edit
 * state and display sizes. Code reads and writes some fields directly and others through
 * accessors, and the name accessors turn null into an empty string. reSetTData clears the per-run
 * parts, but keeps UID, PNO, TEL, the flow counters, login and search names, userInfo, version
 * data, isLogin and display sizes.
 */
package com.ts365.data;

import java.util.HashMap;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.ViewGroup;

import com.ts365.logic.MyLocalActivityMamager;
import com.ts365.service.Constant;
import com.ts365.util.TimeExit;

/**
 * The process-wide state, one instance for the whole run: callers keep it in mTData fields, so it
 * is never replaced; reSetTData() clears it in place.
 */
public class TData {
	/**
	 * Built once when the class loads, so getInstance never returns null.
	 */
	private static final TData instance = new TData();

	public String V = "1.0";// 客户端版本, the manifest's versionName
	public String UID = "";
	public String PNO = "";
	public String TEL = "";
	public int iUpFlow = 0;
	public int iDownFlow = 0;
	public String LoginName = "";// also read and written by get/setLoginName
	public String NickName = "";// also read and written by get/setNickName
	public String SearchKey = "";// also read and written by get/setSearchKeyWord
	/**
	 * Starts as an empty UserInfo, so readers need no null check; UserInfo is an inner class, so
	 * it is made through a TLoginData.
	 */
	public TLoginData.UserInfo userInfo = new TLoginData().userInfo;
	public TVersionCheckData tVersionCheckData = new TVersionCheckData();
	// 密保问题; the 1-based position is sent as QTID
	public String[] safeQuesArray = { "您母亲的姓名是？", "您父亲的姓名是？", "您的出生地是？", "您小学的名称是？", "您最喜欢的书是？" };
	public Handler NaviViewHandler = null;
	public Handler SoftWareSetHandler = null;
	public Activity tActivity = null;

	private ViewGroup viewGroup = null;
	private String mCurrentIndexStr = "";
	/**
	 * Keyed by tab; entries stay until reSetTData clears the map.
	 */
	private HashMap<String, MyLocalActivityMamager> mLocalActivityManagers = new HashMap<String, MyLocalActivityMamager>();
	/**
	 * Keyed by an id string; settActivity with an existing id replaces the earlier activity.
	 */
	private HashMap<String, Activity> tActivitys = new HashMap<String, Activity>();
	private TimeExit tTimeExit = null;
	private boolean isLogin = false;
	private boolean isShareing = false;
	private int msgNumDiffer = 0;
	private String currentPlayAudioID = "";
	private String currentPlayBookID = "";
	private String allFileID = "";
	/**
	 * STATE_NORMAL is both the starting value and the one reSetTData restores.
	 */
	private int downingEditSTate = Constant.PlusticTag.STATE_NORMAL;
	private Handler downloadHandler = null;
	private Handler downloadFileHandler = null;
	private Handler productHandler = null;
	private int displayWidth = 0;
	private int recommendTopicHeight = 0;

	/**
	 * Private, so the static instance is the only one; the version-check data is set up before any
	 * caller can see it.
	 */
	private TData() {
		tVersionCheckData.init();
	}

	public static TData getInstance() {
		return instance;
	}

	/**
	 * Clears the screens, handlers, timer and play state of this run; the instance itself stays.
	 */
	public void reSetTData() {
		// Handlers, activities and the timer are set to null, so this object no longer refers to
		// the old screens.
		viewGroup = null;
		mCurrentIndexStr = "";
		// Cleared in place, so code that holds the map returned by gettActivitys sees it empty
		// too.
		mLocalActivityManagers.clear();
		tActivitys.clear();
		tActivity = null;
		tTimeExit = null;
		NaviViewHandler = null;
		SoftWareSetHandler = null;
		downloadHandler = null;
		downloadFileHandler = null;
		productHandler = null;
		isShareing = false;
		msgNumDiffer = 0;
		currentPlayAudioID = "";
		currentPlayBookID = "";
		allFileID = "";
		downingEditSTate = Constant.PlusticTag.STATE_NORMAL;
	}

	public ViewGroup getViewGroup() {
		return viewGroup;
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	public String getmCurrentIndexStr() {
		return mCurrentIndexStr;
	}

	public void setmCurrentIndexStr(String mCurrentIndexStr) {
		this.mCurrentIndexStr = mCurrentIndexStr;
	}

	/** Null for a tab that has no manager yet. */
	public MyLocalActivityMamager getmLocalActivityManager(String key) {
		return mLocalActivityManagers.get(key);
	}

	public void setmLocalActivityManager(String key, MyLocalActivityMamager manager) {
		// A second call with the same key replaces the earlier manager.
		mLocalActivityManagers.put(key, manager);
	}

	public void settActivity(String id, Activity activity) {
		tActivitys.put(id, activity);
	}

	public Activity gettActivity(String id) {
		return tActivitys.get(id);
	}

	/** The live map: removing from it removes the activity. */
	public HashMap<String, Activity> gettActivitys() {
		return tActivitys;
	}

	public TimeExit gettTimeExit() {
		return tTimeExit;
	}

	public void settTimeExit(TimeExit tTimeExit) {
		this.tTimeExit = tTimeExit;
	}

	public String getLoginName() {
		// A null written straight into the public field still reads here as an empty string.
		return LoginName == null ? "" : LoginName;
	}

	public void setLoginName(String loginName) {
		// Stores an empty string for null, so the field and the getter agree.
		LoginName = loginName == null ? "" : loginName;
	}

	public String getNickName() {
		return NickName == null ? "" : NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName == null ? "" : nickName;
	}

	public String getSearchKeyWord() {
		// Same null handling as getLoginName, for SearchKey.
		return SearchKey == null ? "" : SearchKey;
	}

	public void setSearchKeyWord(String searchKey) {
		SearchKey = searchKey == null ? "" : searchKey;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isShareing() {
		return isShareing;
	}

	public void setShareing(boolean isShareing) {
		this.isShareing = isShareing;
	}

	public int getMsgNumDiffer() {
		return msgNumDiffer;
	}

	public void setMsgNumDiffer(int msgNumDiffer) {
		this.msgNumDiffer = msgNumDiffer;
	}

	public String getCurrentPlayAudioID() {
		return currentPlayAudioID;
	}

	public void setCurrentPlayAudioID(String currentPlayAudioID) {
		// DownLoadFileAdapter compares this with each record's fileId to mark the row that is
		// playing.
		this.currentPlayAudioID = currentPlayAudioID;
	}

	public String getCurrentPlayBookID() {
		return currentPlayBookID;
	}

	public void setCurrentPlayBookID(String currentPlayBookID) {
		this.currentPlayBookID = currentPlayBookID;
	}

	public void setAllFileID(String allFileID) {
		this.allFileID = allFileID;
	}

	public int getDowningEditSTate() {
		return downingEditSTate;
	}

	public void setDowningEditSTate(int downingEditSTate) {
		this.downingEditSTate = downingEditSTate;
	}

	public Handler getDownloadHandler() {
		return downloadHandler;
	}

	public void setDownloadHandler(Handler downloadHandler) {
		this.downloadHandler = downloadHandler;
	}

	public void setDownloadFileHandler(Handler downloadFileHandler) {
		this.downloadFileHandler = downloadFileHandler;
	}

	public void setProductHandler(Handler productHandler) {
		this.productHandler = productHandler;
	}

	/** The screen width; before ToolUtils.getDisplayMetrics has set it, the system's. */
	public int getDisplayWidth() {
		// For example, while displayWidth is still 0, or after it is set to 0 or less, the
		// system's current width in pixels is returned.
		return displayWidth > 0 ? displayWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public int getRecommendTopicHeight() {
		return recommendTopicHeight;
	}

	public void setRecommendTopicHeight(int recommendTopicHeight) {
		this.recommendTopicHeight = recommendTopicHeight;
	}
}
