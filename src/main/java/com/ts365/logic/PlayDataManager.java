/*
 * Singleton that holds the state of the audio being played and decides how to start it.
 * getAudioInfo requests track info with this object as the callback. playAudioInfoResponse then
 * picks a downloaded file or a stream, starts HxzMediaPlayer, notifies the AudioPlayCallback and
 * opens an analytics event. Separately, startAutoSave runs a one-second Timer that posts to
 * handler; every second tick while StreamMediaPlayer is playing, savePlayPos writes a
 * TPlayRecordData into DBAdapter. mLock keeps saves from overlapping a response that is rewriting
 * the same fields.
 */
package com.ts365.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ts365.adapter.PlayListAdapter;
import com.ts365.data.TData;
import com.ts365.data.TDownloadRecordData;
import com.ts365.data.TPlayAudioInfoData;
import com.ts365.data.TPlayRecordData;
import com.ts365.data.TProductAudioListData;
import com.ts365.database.DBAdapter;
import com.ts365.media.HxzMediaPlayer;
import com.ts365.media.StreamMediaPlayer;
import com.ts365.net.protocol.AudioPlayCallback;
import com.ts365.net.protocol.PlayAudioInfoCallback;
import com.ts365.net.protocol.PlayAudioInfoConn;
import com.ts365.service.AudioDownLoadUtil;
import com.ts365.ui.DownLoadFile;
import com.ts365.util.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PlayDataManager implements PlayAudioInfoCallback {

	/**
	 * Created lazily by getInstance and dropped by resetDate, after which the next getInstance
	 * builds a fresh object.
	 */
	private static PlayDataManager instance = null;

	private static final String Tag = TagUtil.getTag(PlayDataManager.class);

	private TDownloadRecordData[] m_objDownloadRecordDatas;

	private TDownloadRecordData m_objDownloadRecordData;

	private AudioPlayCallback callback;
	/**
	 * Id of the current audio; isPlaying compares against it, and the local-file branches play the
	 * file under this id.
	 */
	private String m_strAudioId = "";
	private String m_strCover = "";
	private String m_strProductId = "";
	private String m_strProductName = "";
	private String m_strSeconds = "";
	private String m_strAudioName = "";
	private String m_strAuthor = "";
	/**
	 * Saved as alltime by savePlayPos only when no server info is held.
	 */
	private String m_strTime = "";
	private String m_strMax = "";
	/**
	 * When this equals DownLoadFile's simple class name, playAudioInfoResponse ignores server data
	 * and plays the downloaded file.
	 */
	private String m_strFrom = "";
	private String m_volumnNum="";

	private PlayListAdapter m_PlayListAdapter;

	private TProductAudioListData m_TProductAudioListData;

	/**
	 * True when playback comes from a downloaded file rather than a stream.
	 */
	private boolean m_bLocal;

	private boolean m_bWifi;

	private int m_nMaxSeconds;

	/**
	 * Last position read from StreamMediaPlayer by handler, stored as playtime.
	 */
	private int m_nNowSeconds;

	/**
	 * Server info; when null, savePlayPos falls back to the name, author and time fields.
	 */
	private TPlayAudioInfoData m_objAudioInfoData;

	private Timer mTimer;

	private TData mTData = TData.getInstance();

	// Timer ticks since the last saved play position
	private int m_nTimeNum = 0;

	/**
	 * Set by getAudioInfo; used for toasts, stream playback and analytics, so it must be set
	 * before a response arrives.
	 */
	private Context context;

	private PlayDataManager() {
		super();
	}

	public static PlayDataManager getInstance() {
		if (instance == null) {
			instance = new PlayDataManager();
		}
		return instance;
	}

	public TDownloadRecordData[] getDownloadRecordDatas() {
		return m_objDownloadRecordDatas;
	}

	public void setDownloadRecordDatas(TDownloadRecordData[] datas) {
		this.m_objDownloadRecordDatas = datas;
	}

	public TDownloadRecordData getDownloadRecordData() {
		return m_objDownloadRecordData;
	}

	public void setDownloadRecordData(TDownloadRecordData data) {
		this.m_objDownloadRecordData = data;
	}

	public void setCallback(AudioPlayCallback callback) {
		this.callback = callback;
	}

	public void setAudioId(String audioId) {
		m_strAudioId = audioId;
	}

	public String getAudioId() {
		return m_strAudioId;
	}

	public void setMax(String max) {
		m_strMax = max;
	}

	public String getMax() {
		return m_strMax;
	}

	public void setCover(String cover) {
		m_strCover = cover;
	}

	public String getCover() {
		return m_strCover;
	}

	public void setMaxSeconds(int seconds) {
		m_nMaxSeconds = seconds;
	}

	public int getMaxSeconds() {
		return m_nMaxSeconds;
	}

	public void setProductId(String productId) {
		m_strProductId = productId;
	}

	public String getFrom() {
		return m_strFrom;
	}

	public void setFrom(String m_strFrom) {
		this.m_strFrom = m_strFrom;
	}

	public String getProductId() {
		return m_strProductId;
	}
	
	public void setVolumnNum(String m_volumnNum) {
		this.m_volumnNum = m_volumnNum;
	}

	public String getVolumnNum() {
		return m_volumnNum;
	}

	public void setProductName(String productName) {
		m_strProductName = productName;
	}

	public String getProductName() {
		return m_strProductName;
	}

	public void setAudioInfoData(TPlayAudioInfoData data) {
		m_objAudioInfoData = data;
	}

	public TPlayAudioInfoData getAudioInfoData() {
		return m_objAudioInfoData;
	}

	public void setLocal(boolean bLocal) {
		m_bLocal = bLocal;
	}

	public boolean getLocal() {
		return m_bLocal;
	}

	public void setSeconds(String seconds) {
		this.m_strSeconds = seconds;
	}

	public String getSeconds() {
		return m_strSeconds;
	}

	public void setAudioName(String audioName) {
		m_strAudioName = audioName;
	}

	public String getAudioName() {
		return m_strAudioName;
	}

	public void setAuthor(String author) {
		m_strAuthor = author;
	}

	public String getAuthor() {
		return m_strAuthor;
	}

	public void setTime(String time) {
		m_strTime = time;
	}

	public String getTime() {
		return m_strTime;
	}

	public void setPlayAudioListAdapter(PlayListAdapter adapter) {
		m_PlayListAdapter = adapter;
	}

	public PlayListAdapter getPlayAudioListAdapter() {
		return m_PlayListAdapter;
	}

	public void setPlayAudioListData(TProductAudioListData data) {
		m_TProductAudioListData = data;
	}

	public TProductAudioListData getPlayAudioListData() {
		return m_TProductAudioListData;
	}

	/**
	 * Checks only the stored id, not whether a player is actually running.
	 */
	public boolean isPlaying(String audioId) {
		return m_strAudioId.equals(audioId);
	}

	public void stopAutoSave() {

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Also drops any message 1 already queued, so no save fires after stopping.
		handler.removeMessages(1);
	}

	/**
	 * The timer thread only posts message 1; saving happens on handler's thread. Call stopAutoSave
	 * first, otherwise each call adds another one-second task to the same timer and doubles the
	 * ticks.
	 */
	public void startAutoSave(boolean bLocal) {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		m_nTimeNum = 0;
		mTimer.schedule(new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
	}
	
	private Object mLock = new Object();
	/**
	 * Builds a play record from the current fields, taking name, author and length from nowPlay
	 * when server info is present; for example, m_nNowSeconds 95 is stored as playtime "95". Runs
	 * under mLock.
	 */
	private void savePlayPos() {
		synchronized(mLock){
			
			Log.i("TAG",m_strProductName+"   "+m_strProductId+" "+m_strAudioName);
			
			TPlayRecordData data = new TPlayRecordData();
			data.bookname = m_strProductName;
			data.bookId = m_strProductId;
			if (m_objAudioInfoData == null) {
				data.filename = m_strAudioName;
				data.author = m_strAuthor;
				data.alltime = m_strTime;
			} else {
				data.filename = m_objAudioInfoData.nowPlay.audioName;
				data.author = m_objAudioInfoData.nowPlay.author;
				data.alltime = m_objAudioInfoData.nowPlay.time;
			}
			data.fileId = m_strAudioId;
			data.playtime = "" + m_nNowSeconds;
			
			Log.e(Tag, "data.bookname ="+ data.bookname);
			Log.e(Tag, "data.bookId ="+ data.bookId);
			Log.e(Tag, "data.author ="+ data.author);
			
			Log.i(Tag, "插入数据库中的m_strCover:" + m_strCover);
			Log.i(Tag, "插入数据库中的m_nNowSeconds:" + m_nNowSeconds);

			data.url = m_strCover;
			data.volumenum = m_volumnNum;
			
			DBAdapter.getInstance().insertPlayRecord(data);

		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this manager, so
	 * saves run there rather than on the Timer thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A paused or stopped stream does not advance the tick counter, so nothing is
				// saved.
				if (StreamMediaPlayer.getInstance().isPlaying()) {
					m_nNowSeconds = StreamMediaPlayer.getInstance()
							.getCurrentPosition();
					m_nTimeNum++;
					// With the one-second period, this saves about every two seconds of playback.
					if (m_nTimeNum >= 2) {
						savePlayPos();
						m_nTimeNum = 0;
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The result arrives later through playAudioInfoResponse, because this object is passed as the
	 * callback.
	 */
	public void getAudioInfo(Context context, boolean bWifi, String productId) {
		this.context = context;
		m_bWifi = bWifi;
		PlayAudioInfoConn.getInstanct().getPlayAudioInfo(productId, "1", this,
				bWifi);
	}

	@Override
	public void playAudioInfoResponse(TPlayAudioInfoData data, boolean timeout) {
		synchronized(mLock){

		if (!TextUtils.isEmpty(m_strFrom)
				&& TextUtils.equals(m_strFrom,
						DownLoadFile.class.getSimpleName())) {
			
			// Clearing server info makes savePlayPos use the fields filled from the download
			// record.
			setAudioInfoData(null);
			setDownloadRecordDatas(DataManager.getInstance()
					.getDownloadFileDatas());
			m_objDownloadRecordData = DBAdapter.getInstance()
					.selectDownloadedRecordByFileId(m_strAudioId);

			if (m_objDownloadRecordData != null
					&& !TextUtils.isEmpty(m_objDownloadRecordData.bookId)) {

				setAudioId(m_objDownloadRecordData.fileId);
				setAudioName(m_objDownloadRecordData.filename);
				setAuthor(m_objDownloadRecordData.author);
				setProductName(m_objDownloadRecordData.bookname);
				setMax(m_objDownloadRecordData.alltime);
				setCover(m_objDownloadRecordData.coverurl);
				setVolumnNum(m_objDownloadRecordData.volumenum);
				setLocal(true);
				// The length passes through ToolUtils.timeFormat and Integer.parseInt; a
				// non-numeric result throws NumberFormatException out of the callback.
				setMaxSeconds(Integer.parseInt(ToolUtils
						.timeFormat(m_objDownloadRecordData.alltime)));
				TPlayRecordData playRecordData = DBAdapter.getInstance()
						.getPlayRecordByFileId(m_strAudioId);
				// A saved play record with a bookId supplies the resume position; otherwise
				// playback starts at 0.
				if (!TextUtils.isEmpty(playRecordData.bookId)) {
					HxzMediaPlayer.getInstance().play(
							AudioDownLoadUtil.getDownLoaderPath(),
							m_strAudioId, Integer.parseInt(ToolUtils
									.timeFormat(playRecordData.playtime)));
				} else {
					HxzMediaPlayer.getInstance().play(
							AudioDownLoadUtil.getDownLoaderPath(),
							m_strAudioId, 0);
				}
				if (null != callback) {
					callback.audioPlay(null);
				}
				onKVEventBegin();
			} else {
				// Shown when the downloaded record is missing or has no bookId.
				Toast.makeText(context, "it's local play ,but no data ,so can't play!", 500).show();
			}
		} else {
			if (data != null) {
				setAudioInfoData(data);
				setAudioName(data.nowPlay.audioName);
				setAuthor(data.nowPlay.author);
				setMax(data.nowPlay.time);
				setMaxSeconds(Integer.parseInt(ToolUtils
						.timeFormat(data.nowPlay.time)));
				m_objDownloadRecordData = DBAdapter.getInstance()
						.selectDownloadedRecordByFileId(data.nowPlay.paID);

				// An empty bookId on the download record means no local copy, so the track is
				// streamed.
				if (TextUtils.isEmpty(m_objDownloadRecordData.bookId)) {
					setLocal(false);
					TPlayRecordData playRecordData = DBAdapter.getInstance()
							.getPlayRecordByFileId(data.nowPlay.paID);
					if (playRecordData != null
							&& !TextUtils.isEmpty(playRecordData.bookId)) {
						// The saved playtime is scaled by 16000/8, which is 2000 per unit; for
						// example, a timeFormat result of "30" gives pos 60000.
						long pos = (long) (16000.0 * (Integer
								.parseInt(ToolUtils
										.timeFormat(playRecordData.playtime)) / 8d));
						// 在线播放
						HxzMediaPlayer.getInstance().play(context,
								data.nowPlay.playUrl, pos, m_bWifi);
					} else {
						HxzMediaPlayer.getInstance().play(context,
								data.nowPlay.playUrl, 0, m_bWifi);
					}
				} else {
					// A local copy exists, so playback comes from the download directory, resuming
					// from any saved record.
					setLocal(true);
					TPlayRecordData playRecordData = DBAdapter.getInstance()
							.getPlayRecordByFileId(data.nowPlay.paID);
					if (!TextUtils.isEmpty(playRecordData.bookId)) {
						HxzMediaPlayer.getInstance().play(
								AudioDownLoadUtil.getDownLoaderPath(),
								m_strAudioId, Integer.parseInt(ToolUtils
										.timeFormat(playRecordData.playtime)));
					} else {
						HxzMediaPlayer.getInstance().play(
								AudioDownLoadUtil.getDownLoaderPath(),
								m_strAudioId, 0);
					}
				}
				// Receives the server data that was just applied.
				if (null != callback) {
					callback.audioPlay(data);
				}
				onKVEventBegin();
			} else {
				// With no server data, playback falls back to a downloaded copy of the current id.
				setAudioInfoData(null);
				m_objDownloadRecordData = DBAdapter.getInstance()
						.selectDownloadedRecordByFileId(m_strAudioId);

				if (!TextUtils.isEmpty(m_objDownloadRecordData.bookId)) {

					setAudioId(m_objDownloadRecordData.fileId);
					setAudioName(m_objDownloadRecordData.filename);
					setAuthor(m_objDownloadRecordData.author);
					setProductName(m_objDownloadRecordData.bookname);
					setMax(m_objDownloadRecordData.alltime);
					setCover(m_objDownloadRecordData.coverurl);
					setVolumnNum(m_objDownloadRecordData.volumenum);
					setLocal(true);
					setMaxSeconds(Integer.parseInt(ToolUtils
							.timeFormat(m_objDownloadRecordData.alltime)));
					TPlayRecordData playRecordData = DBAdapter.getInstance()
							.getPlayRecordByFileId(m_strAudioId);
					if (!TextUtils.isEmpty(playRecordData.bookId)) {
						HxzMediaPlayer.getInstance()
								.play(AudioDownLoadUtil.getDownLoaderPath(),
										m_strAudioId,
										Integer.parseInt(ToolUtils
												.timeFormat(playRecordData.playtime)));
					} else {
						HxzMediaPlayer.getInstance()
								.play(AudioDownLoadUtil.getDownLoaderPath(),
										m_strAudioId, 0);
					}
					if (null != callback) {
						// Here data is null, as in the DownLoadFile branch.
						callback.audioPlay(data);
					}
					onKVEventBegin();
				} else {
					// Shown when there is neither server data nor a downloaded copy.
					Toast.makeText(context, "根本没法操作!", 500)
							.show();
				}
			}
		}

	}
	}

	/**
	 * Stops auto-save and nulls the singleton, and also clears this object for any holders still
	 * referencing it. m_strFrom, the adapter, the list data and the download records are left
	 * unchanged.
	 */
	public void resetDate() {

		Log.i(Tag, "$$$$$$$$$$$$$$$$$$$$$$$");
		stopAutoSave();
		instance = null;
		callback = null;
		m_strAudioId = "";
		m_strCover = "";
		m_strProductId = "";
		m_strProductName = "";
		m_strSeconds = "";
		m_strAudioName = "";
		m_strAuthor = "";
		m_strTime = "";
		m_volumnNum="";
		m_bLocal = false;
		m_bWifi = false;
		m_nNowSeconds = 0;
		m_nMaxSeconds = 0;
		m_objAudioInfoData = null;
		m_nTimeNum = 0;

	}

	/**
	 * Starts the analytics key-value event "event_play_time" labelled "audio_play_time", carrying
	 * the ten current playback fields read through their getters.
	 */
	public void onKVEventBegin() {
		HashMap<String, String> music = new HashMap<String, String>();
		music.put("audioid", getAudioId());
		music.put("audioname", getAudioName());
		music.put("author", getAuthor());
		music.put("cover", getCover());
		music.put("from", getFrom());
		music.put("max", getMax());
		music.put("productid", getProductId());
		music.put("productname", getProductName());
		music.put("time", getTime());
		music.put("volumnnum", getVolumnNum());
		MobclickAgent.onKVEventBegin(context, "event_play_time", music,
				"audio_play_time");
	}


}
