/*
 * Runs a player screen. It takes the episode to play from the starting intent or from the
 * PlayDataManager singleton, requests that episode's info with this object as the callback, and on
 * audioPlay starts playback, the one-second progress tick and auto-save. It moves between episodes
 * in one of two ways: through the downloaded-record array when the source is the download list,
 * and otherwise through the previous and next ids inside the fetched audio info. Most state lives
 * in the PlayDataManager and HxzMediaPlayer singletons, so a new audio id must be stored there
 * before getAudioInfo runs. Subclasses draw the screen through the abstract hooks, which this
 * class calls from the tick, the list callbacks and the navigation methods.
 */
package com.ts365.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.GridView;
import android.widget.ImageView;

import com.anysoft.hxzpaytest.PayOverCallBack;
import com.ts365.adapter.PlayListAdapter;
import com.ts365.data.TDownloadRecordData;
import com.ts365.data.TPlayAudioInfoData;
import com.ts365.data.TPlayRecordData;
import com.ts365.data.TProductAudioListData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.IconManager;
import com.ts365.logic.PlayDataManager;
import com.ts365.logic.TagUtil;
import com.ts365.media.HxzMediaPlayer;
import com.ts365.media.ResultPlay;
import com.ts365.media.StreamMediaPlayer;
import com.ts365.net.protocol.AudioPlayCallback;
import com.ts365.net.protocol.ProductAudioListCallback;
import com.ts365.net.protocol.ProductAudioListConn;
import com.ts365.service.AudioDownLoadService;
import com.ts365.service.Constant;
import com.ts365.service.ContainerService;
import com.ts365.ui.DownLoadFile;
import com.ts365.ui.Play;
import com.ts365.window.BackDialog;
import com.ts365.window.OkCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PlayFunc extends BaseActivity implements
        AudioPlayCallback, ResultPlay,OkCallback,BackDialog.BackCallback,PayOverCallBack,ProductAudioListCallback{
	private String Tag = TagUtil.getTag(PlayFunc.class);
	private String audioname;
	private String audioId = "";
	private String cover = "";
	private String productId = "";
	private String productName = "";
	private String seconds = "";
	private String max = "";
	private String volumenum = "";
	private String from = "";
	public static final int NONETWORK_TO_PAUSE = 1;//没网络播放至暂停
	public static final int HAVENETWORK_TO_START = 2 ;//有网络播放到开始
	public static final int NONETWORK_TO_DIALOG = 3 ;//没网络播放到弹Dialog
	public static final int HAVENETWORK_TO_DISDIALOG = 4 ;//有网络播放到关闭Dialog
	/**
	 * Only payOverResponce reads this: 1 marks the previous episode as paid and 2 marks the next
	 * one. reSetPlayData sets it back to 0.
	 */
	private int m_type = 0;//记录PAY的参数，1是上一集 2是下一集
	/**
	 * The seek bar value, from 0 to 100. updateProgress stores it only while the stream player is
	 * PLAYING, and onSeekBarhandlerUp seeks to it.
	 */
	protected int progress;//记录播放进度
	/**
	 * Cleared when a previous or next jump begins. While it is false, prePlayClick and
	 * nextPlayClick only show a wait toast. reSetPlayData restores it to true.
	 */
	protected boolean nextIsOk = true;
	/**
	 * Total length of the current episode in seconds, copied from the manager in audioPlay. It is
	 * the divisor for both the progress and the buffer ratios and the multiplier in seekTo.
	 */
	private int maxSeconds;
	private TPlayRecordData mPlayRecordData;
	/**
	 * The last playlist page requested, starting at 1. next raises it before asking, and a second
	 * failed response lowers it again.
	 */
	private int pageNum = 1;
	public String playingNum = null;
	public GridView mGridView = null;
	public ImageView mGuessImageView = null;
	private Timer mTimer;
	/**
	 * The product whose playlist is cached in the manager. It is static, so it outlives one
	 * activity instance. gotoPlayList reuses the cached list only while this matches the current
	 * product id.
	 */
	private static String mProductId = "";
	private PlayDataManager mPlayDataManager = PlayDataManager.getInstance();
	private HxzMediaPlayer mHxzMediaPlayer = HxzMediaPlayer.getInstance();
	private TDownloadRecordData mDownLoadRecordData;
	/**
	 * Created without a looper, so it delivers messages on the thread that constructs the
	 * activity. The Timer thread from go sends message 1 here, which keeps the view updates off
	 * the timer thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					// Nothing is updated while audio is paused or stopped, so the bar and time
					// keep their last values.
					if(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)){
						float progress = 0;
						float progressSecond;
						String playtime = "";
						int curPlayTime = 0;
						int time = HxzMediaPlayer.getInstance().getCurrentPosition();//对应时间秒
						int val = HxzMediaPlayer.getInstance().getBufferPercent();//对应字节流
						// A buffer value of exactly 1 fills the secondary bar. Any other value is
						// divided by maxSeconds; for example, 90 over 300 gives 0.3, which is sent
						// as 30.
						if(val == 1){
							progressSecond = 1;
						}else{
							progressSecond = (float)val / maxSeconds;
						}
						// The position is divided by the total: 150 s of 300 s gives 0.5, which
						// becomes seekBarTo(50).
						progress = (float)time / maxSeconds;

						curPlayTime = time;
						// The position is formatted as mm:ss with zero padding. For example, 65 s
						// gives "01:05" and 754 s gives "12:34". Minutes are not capped at 59.
						// With 60 or more minutes and 10 or more seconds, neither branch assigns,
						// so playtime stays empty.
						int curmin = curPlayTime / 60;
						int cursec = curPlayTime % 60;
						if (cursec < 10)
						{
							if (curmin < 10)
							{

								playtime = "0" + curmin + ":0" + cursec;
							}
							else
							{
								playtime = curmin + ":0" + cursec;
							}
						}
						else
						{
							if (curmin < 60 && cursec < 60)
							{
								if (curmin < 10)
								{
									playtime = "0" + curmin + ":" + cursec;
								}
								else
								{
									playtime = curmin + ":" + cursec;
								}
							}
						}
						updateProgressSecondBarAndPlayTime((int)(progressSecond * 100),playtime);
						// Called on every tick while playing, so a loading indicator left by a
						// seek or an episode change disappears once audio is running.
						unLoad();
						// While the user drags the thumb, the bar is not moved, so the drag is not
						// pulled back. onSeekBarhandlerDown and onSeekBarhandlerUp set this flag.
						if(!StreamMediaPlayer.getInstance().isHandlerSliding())
						{
							seekBarTo((int)(progress * 100));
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
	 * Receives the shared adapter to show, or null when a fetched page has nP other than 1.
	 */
	public abstract void updatePlayList(PlayListAdapter playListAdapter);

	/**
	 * Called when the fetched list reports sP equal to 1, that is, a single page.
	 */
	public abstract void cancelFooterView();

	/**
	 * Takes a percentage from 0 to 100.
	 */
	public abstract void seekBarTo(int progressInt);

	/**
	 * Takes the buffered percentage and the mm:ss string built by the handler.
	 */
	public abstract void updateProgressSecondBarAndPlayTime(int progress,String playTime);

	/** 更新播放状态
	 *  */
	public abstract void updatePlayType(boolean bPlay);

	/** 初始化播放器信息
	 *  */
	public abstract void initPlayInfo();

	public abstract void setOnlineText();

	@Override
	public abstract void load();

	@Override
	public abstract void unLoad();


	/**
	 * Registers this object with the StreamMediaPlayer singleton. It also registers under Play's
	 * simple name whatever the subclass is, so that key always refers to the latest instance
	 * built.
	 */
	public PlayFunc()
	{
		StreamMediaPlayer.getInstance().regCall(this);
		addView(Play.class.getSimpleName(), this);

	}

	/**
	 * 初始化播放，并设置当前文件ID。
	 */
	public void playInit(Intent data)
	{
		// An intent without audioId resumes what the manager already holds and plays at once with
		// no new info request. An intent with an id copies every extra into the manager and then
		// fetches the info.
		audioId = data.getStringExtra("audioId");
		if (TextUtils.isEmpty(audioId))
		{
			audioId = mPlayDataManager.getAudioId();
			productId = mPlayDataManager.getProductId();
			productName = mPlayDataManager.getProductName();
			cover = mPlayDataManager.getCover();
			volumenum = mPlayDataManager.getVolumnNum();
			from = mPlayDataManager.getFrom();
			Log.e(Tag, "audioId = " + audioId);
			Log.e(Tag, "productId = " + productId);
			Log.e(Tag, "cover = " + cover);
			Log.e(Tag, "productName = " + productName);
			Log.e(Tag, "volumenum = " + volumenum);
			Log.e(Tag, "from = " + from);
			mPlayDataManager.setCallback(this);
			mTData.setCurrentPlayAudioID(mPlayDataManager.getAudioId());
			mTData.setCurrentPlayBookID(mPlayDataManager.getProductId());
			// The argument is not read. audioPlay takes its values from the manager, so the
			// existing info is reused.
			audioPlay(null);
		}
		else
		{
			productId = data.getStringExtra("productid");
			productName = data.getStringExtra("productname");
			cover = data.getStringExtra("cover");
			volumenum = data.getStringExtra("volumenum");
			from = data.getStringExtra("from");
			// from is replaced by an empty string when absent, so the manager never stores null
			// for it.
			if(from == null)
				from = "";
			Log.e(Tag, "audioId = " + audioId);
			Log.e(Tag, "productId = " + productId);
			Log.e(Tag, "cover = " + cover);
			Log.e(Tag, "productName = " + productName);
			Log.e(Tag, "volumenum = " + volumenum);
			Log.e(Tag, "from = " + from);
			mPlayDataManager.setCallback(this);
			if (!TextUtils.isEmpty(audioId))
			{
				mPlayDataManager.setAudioId(audioId);
				mPlayDataManager.setProductId(productId);
				mPlayDataManager.setProductName(productName);
				mPlayDataManager.setCover(cover);
				mPlayDataManager.setVolumnNum(volumenum);
				mPlayDataManager.setFrom(from);
				getAudioInfo();
			}
		}

	}

	/**
	 * 获取文件信息。
	 */
	private void getAudioInfo()
	{
		// Ends the previous episode's analytics and service timing and starts new timing before
		// the request. Auto-save stays off until audioPlay turns it on for the new id.
		MobclickAgent.onKVEventEnd(this, "event_play_time", "audio_play_time");
		sendPlayLongTime();
		setPlayStartTime();
		mPlayDataManager.stopAutoSave();
		load();
		Log.e(Tag,"getAudioInfo : audioId = "+mPlayDataManager.getAudioId());
		mTData.setCurrentPlayAudioID(mPlayDataManager.getAudioId());
		mTData.setCurrentPlayBookID(mPlayDataManager.getProductId());
		// The info request reports back through audioPlay on this object. The second isWifi
		// argument is false here, unlike the one-argument isWifi calls elsewhere.
		PlayDataManager.getInstance().getAudioInfo(this,isWifi(this,false),mPlayDataManager.getAudioId());
	}

	/**
	 * 播放接口。
	 */
	@Override
	public void audioPlay(TPlayAudioInfoData infoData)
	{
		// The two branches differ only in that downloaded files skip unLoad. Both read maxSeconds
		// before initPlayInfo and start the tick with go.
		if (TextUtils.equals(mPlayDataManager.getFrom(), DownLoadFile.class.getSimpleName()))
		{
			setOnlineText();
			maxSeconds = mPlayDataManager.getMaxSeconds();
			initPlayInfo();
			go();
		}
		else
		{
			setOnlineText();
			unLoad();
			maxSeconds = mPlayDataManager.getMaxSeconds();
			initPlayInfo();
			go();
		}
		// the new episode plays: its position is saved from now on
		mPlayDataManager.stopAutoSave();
		mPlayDataManager.startAutoSave(true);
	}



	/**
	 * 获取作者
	 */
	public String getAuthor()
	{
		return mPlayDataManager.getAuthor();
	}

	/**
	 * 获取音频名称
	 */
	public String getAudioName()
	{
		return mPlayDataManager.getAudioName();
	}

	/**
	 * 获取总时间
	 */
	public String getTotalTime()
	{
		return mPlayDataManager.getMax();
	}

	/**
	 * 显示封面图片。
	 */
	public void setImageViewBitmap(ImageView mView)
	{
		mApplication.mProductBitmap.display(mView, cover);
	}

	/**
	 * 返回一个boolean是否是第一集。
	 */
	public boolean isFrist()
	{
		// For downloads, this compares the current id with the first record, which assumes a
		// non-empty array. Online, a previous id that is null, empty or "0" means there is no
		// earlier episode. The method returns false when no info has been loaded yet.
		if(TextUtils.equals(mPlayDataManager.getFrom(), DownLoadFile.class.getSimpleName())){
			if(mPlayDataManager.getAudioId().equals(mPlayDataManager.getDownloadRecordDatas()[0].fileId)){
				return true;
			}else{
				return false;
			}
		}else{
			if(mPlayDataManager.getAudioInfoData() != null){
				if (mPlayDataManager.getAudioInfoData().oldPlay.paID == null
						|| mPlayDataManager.getAudioInfoData().oldPlay.paID.equals("")
						|| mPlayDataManager.getAudioInfoData().oldPlay.paID.equals("0")) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

	}

	/**
	 * 返回一个boolean是否是最后一集。
	 */
	public boolean isLast()
	{

		// Mirrors isFrist, using the last download record or the next episode's id.
		if(TextUtils.equals(mPlayDataManager.getFrom(), DownLoadFile.class.getSimpleName())){
			if(mPlayDataManager.getAudioId().equals(mPlayDataManager.getDownloadRecordDatas()[mPlayDataManager.getDownloadRecordDatas().length -1].fileId)){
				return true;
			}else{
				return false;
			}
		}else{
			if(mPlayDataManager.getAudioInfoData() != null){
				if (mPlayDataManager.getAudioInfoData().nextPlay.paID == null
						|| mPlayDataManager.getAudioInfoData().nextPlay.paID.equals("")
						|| mPlayDataManager.getAudioInfoData().nextPlay.paID.equals("0")) {
					return true;
				} else {
					return false;
				}
			}
			return false;

		}
	}

	/**
	 * Starts only one timer, which first fires after 1000 ms and then every 1000 ms.
	 */
	protected void go()
	{
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			},1000,1000);
		}
	}
	/**
	 * Nulls the field after cancelling so the next go builds a fresh Timer, because a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	public void cancleGo() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	/**
	 * 播放上一个。
	 */
	public void prePlayClick()
	{
		// Saves the play record for the episode being left before any jump happens.
		DBAdapter.getInstance().updatePlayRecordThePlaytime(mPlayDataManager.getAudioId());
		if (TextUtils.equals(mPlayDataManager.getFrom(), DownLoadFile.class.getSimpleName()))
		{
			if(mPlayDataManager.getDownloadRecordDatas() != null){

				TDownloadRecordData downloadRecordData = null;
				boolean isNext = false;

				// Walks from the end; once the current id is found, the next index down is taken.
				// With records [A,B,C] and C playing, C matches at i=2 and B is taken at i=1. With
				// A playing, the loop ends without a pick, and the "first episode" toast is shown.
				for (int i=mPlayDataManager.getDownloadRecordDatas().length-1;i >= 0 ;i--){
					if(isNext){
						downloadRecordData = mPlayDataManager.getDownloadRecordDatas()[i];
						break;
					}
					if(mPlayDataManager.getDownloadRecordDatas()[i].fileId.equals(mPlayDataManager.getAudioId())){
						isNext = true;
					}
				}


				// A record with an empty id or "0" counts as having no previous episode.
				if(downloadRecordData != null && !TextUtils.isEmpty(downloadRecordData.fileId)
						&& !TextUtils.equals(downloadRecordData.fileId,"0")){
					if(nextIsOk){
						nextIsOk = false;
						audioId = downloadRecordData.fileId;
						if(audioId == null && audioId == ""){
							audioId = mPlayDataManager.getAudioId();
							nextIsOk = true;
							return;
						}else{
							// Updates the offline record and clears the stored seconds before the
							// new id is set. getAudioInfo then reads that new id from the manager.
							setCurrentPlayImg(productId, audioId);
							mPlayDataManager.setSeconds(null);
							mPlayDataManager.setAudioId(audioId);
							getAudioInfo();
							// Moves the list highlight to the new episode when a list adapter
							// exists.
							if (mPlayDataManager.getDownloadRecordDatas() != null && mPlayDataManager.getPlayAudioListAdapter() != null)
								mPlayDataManager.getPlayAudioListAdapter().setPlayAudioId(mPlayDataManager.getAudioId());
						}
					}else{
						gotoToast(this, "正在跳转，请稍候~");
					}
				}else{
					gotoToast(this, "当前已经是第一集。");
				}
			}
		}
		else
		{
			// Online, the previous id from the fetched info is used. "0" or empty means this is
			// the first episode. Nothing happens until that info has loaded.
			if(mPlayDataManager.getAudioInfoData() != null){
				if (mPlayDataManager.getAudioInfoData().oldPlay.paID.equals("0")
						|| mPlayDataManager.getAudioInfoData().oldPlay.paID.equals("")) {
					gotoToast(this, "当前已经是第一集。");
					return;
				} else {
					if(nextIsOk){
						nextIsOk = false;
						audioId = mPlayDataManager.getAudioInfoData().oldPlay.paID;
						if(audioId == null && audioId == ""){
							audioId = mPlayDataManager.getAudioInfoData().nowPlay.paID;
							return;
						}else{
							setCurrentPlayImg(productId, audioId);
							mPlayDataManager.setSeconds(null);
							mPlayDataManager.setAudioId(audioId);
							getAudioInfo();
							if (mPlayDataManager.getPlayAudioListData() != null && mPlayDataManager.getPlayAudioListAdapter() != null)
								mPlayDataManager.getPlayAudioListAdapter().setPlayAudioId(mPlayDataManager.getAudioId());
						}
					}else{
						gotoToast(this, "正在跳转，请稍候~");
					}
				}
			}

		}
	}

	public void playClick(){

		// A false result from play() is treated as nothing loaded, so the current URL is streamed
		// from offset 0. Otherwise the call toggles between pause and start, and the play-state
		// hook follows.
		if (!HxzMediaPlayer.getInstance().play())
		{
			Log.i(Tag, "没播放");
			HxzMediaPlayer.getInstance().play(this, mPlayDataManager.getAudioInfoData().nowPlay.playUrl, 0, isWifi(this, false));
			updatePlayType(true);
		}
		else
		{
			if(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)){
				Log.i(Tag, "在播放MEDIA_AUDIO");
				HxzMediaPlayer.getInstance().pause();
				updatePlayType(false);
			}else{
				Log.i(Tag, "没播放MEDIA_AUDIO");
				HxzMediaPlayer.getInstance().start();
				updatePlayType(true);
			}
		}




	}

	/**
	 * Syncs the play button with the player's real state, for example after returning to the
	 * screen.
	 */
	public void updatePlay(){
		if(HxzMediaPlayer.getInstance().isPlaying(HxzMediaPlayer.MEDIA_AUDIO)){
			updatePlayType(true);
		}else{
			updatePlayType(false);
		}
	}

	/**
	 * 播放下一个。
	 */
	public void nextPlayClick()
	{
		DBAdapter.getInstance().updatePlayRecordThePlaytime(mPlayDataManager.getAudioId());
		if (TextUtils.equals(mPlayDataManager.getFrom(), DownLoadFile.class.getSimpleName()))
		{
			if(mPlayDataManager.getDownloadRecordDatas() != null){
				TDownloadRecordData downloadRecordData = null;
				boolean isNext = false;

				// Walks forward; the record right after the current id is taken. With [A,B,C] and
				// A playing, B is picked. With C playing, nothing is picked, and the end-of-list
				// branch runs.
				for (int i=0;i<mPlayDataManager.getDownloadRecordDatas().length ;i++){
					if(isNext){
						downloadRecordData = mPlayDataManager.getDownloadRecordDatas()[i];
						break;
					}
					if(mPlayDataManager.getDownloadRecordDatas()[i].fileId.equals(mPlayDataManager.getAudioId())){
						isNext = true;
					}
				}



				if(downloadRecordData != null && !TextUtils.isEmpty(downloadRecordData.fileId)
						&&  !TextUtils.equals(downloadRecordData.fileId,"0")){
					if(nextIsOk){
						nextIsOk = false;
						audioId = downloadRecordData.fileId;
						Log.e("BD","nextPlayClick : audioId = "+audioId);
						if(audioId == null && audioId == ""){
							audioId = mPlayDataManager.getAudioId();
							nextIsOk = true;
							return;
						}else{
							setCurrentPlayImg(productId, audioId);
							mPlayDataManager.setSeconds(null);
							mPlayDataManager.setAudioId(audioId);
							getAudioInfo();
							if (mPlayDataManager.getDownloadRecordDatas() != null && mPlayDataManager.getPlayAudioListAdapter() != null)
								mPlayDataManager.getPlayAudioListAdapter().setPlayAudioId(mPlayDataManager.getAudioId());
						}
					}else{
						gotoToast(this, "正在跳转，请稍候~");
					}
				}else{
					// At the end, the manager's id is cleared, the play button shows stopped, and
					// the screen closes only if it is showing.
					gotoToast(this, "当前已经是最后一集。");
					if(mPlayDataManager.getDownloadRecordData() != null)
						DBAdapter.getInstance().updatePlayRecordThePlaytime(mPlayDataManager.getDownloadRecordData().fileId);
					mPlayDataManager.setAudioId("");
					updatePlayType(false);
					if(isActivityShow())
						gotoBack(this);
				}
			}
		}
		else
		{
			// Online, the next id from the fetched info is used. "0" or empty ends playback just
			// as the download path does.
			if(mPlayDataManager.getAudioInfoData() != null){
				if (mPlayDataManager.getAudioInfoData().nextPlay.paID.equals("0")
						|| mPlayDataManager.getAudioInfoData().nextPlay.paID.equals("")) {
					gotoToast(this, "当前已经是最后一集。");
					DBAdapter.getInstance().updatePlayRecordThePlaytime(mPlayDataManager.getAudioInfoData().nowPlay.paID);
					PlayDataManager.getInstance().setAudioId("");
					updatePlayType(false);
					if(isActivityShow())
						gotoBack(this);
					return;
				} else {
					if(nextIsOk){
						nextIsOk = false;
						audioId = mPlayDataManager.getAudioInfoData().nextPlay.paID;
						if(audioId == null && audioId == ""){
							audioId = mPlayDataManager.getAudioInfoData().nowPlay.paID;
							nextIsOk = true;
							return;
						}else{
							setCurrentPlayImg(productId, audioId);
							mPlayDataManager.setSeconds(null);
							mPlayDataManager.setAudioId(audioId);
							getAudioInfo();
							if (mPlayDataManager.getPlayAudioListData() != null && mPlayDataManager.getPlayAudioListAdapter() != null)
								mPlayDataManager.getPlayAudioListAdapter().setPlayAudioId(mPlayDataManager.getAudioId());
						}
					}else{
						gotoToast(this, "正在跳转，请稍候~");
					}
				}
			}
		}
	}

	private void setCurrentPlayImg(String productId,String fileID){
		DBAdapter.getInstance().updateOffLineDownLoadRecord(productId, fileID);
	}

	@Override
	public void resultPlayType(int nPlayType)
	{
		// Play type 2 from the player closes the play-time tracking and advances automatically,
		// reusing every rule of nextPlayClick, including leaving at the last episode.
		if (nPlayType == 2)
		{
			sendPlayLongTime();
			nextPlayClick();
		}
	}

	public void updateProgress(int progress){
		if (StreamMediaPlayer.Status.PLAYING.equals(StreamMediaPlayer.getInstance().getState()))
		{
			this.progress = progress;
		}
	}
	/**
	 * seekbar 事件处理 onStartTrackingTouch
	 */
	public void onSeekBarhandlerDown(){
		StreamMediaPlayer.getInstance().setHandlerSliding(true);
	}

	/**
	 * seekbar 事件处理onStopTrackingTouch()
	 */
	public void onSeekBarhandlerUp(){
		StreamMediaPlayer.getInstance().setHandlerSliding(false);
		if (StreamMediaPlayer.Status.PLAYING.equals(StreamMediaPlayer.getInstance().getState()))// 在播放状态
		{
			Log.e("BD","seekTo");
			seekTo(progress);
		}
	}

	public void seekTo(int progress){
		// Converts a percentage to seconds: 50 with a 300 s total gives 150. A value of 100 gives
		// exactly maxSeconds and is ignored. Local files seek by seconds directly; streams are
		// requested again from a byte offset.
		int seekSeconds = (int)((float)(progress/100.0) * maxSeconds);
		if(seekSeconds <maxSeconds){
			if (!mPlayDataManager.getLocal())
			{
				load();
				// 在线播放时按秒数换算出字节偏移后重新请求
				double bc = seekSeconds/8.0;
				// Online seeks request the stream again from a byte offset of seekSeconds / 8 * 16000;
				// e.g. 300 s gives 600000.
				long mseekTo = (long)(bc * 16000);
				HxzMediaPlayer.getInstance().play(PlayFunc.this, mPlayDataManager.getAudioInfoData().nowPlay.playUrl,mseekTo,isWifi(this));
			}
			else
			{
				HxzMediaPlayer.getInstance().seekTo(seekSeconds);
				updatePlayType(true);
			}
		}
	}

	/**
	 * Rebuilds the shared adapter from the download records on every call, highlighting the
	 * current id, and hands it to updatePlayList.
	 */
	public void gotoDownloadList(){
		if (mPlayDataManager.getDownloadRecordDatas() != null)
		{
			TDownloadRecordData[] mDownloadRecordData = mPlayDataManager.getDownloadRecordDatas();
			mPlayDataManager.setPlayAudioListAdapter(null);
			mPlayDataManager.setPlayAudioListAdapter(new PlayListAdapter(this));
			mPlayDataManager.getPlayAudioListAdapter().setPlayAudioId(mPlayDataManager.getAudioId());
			int i = 0;
			while (i < mDownloadRecordData.length)
			{
				mPlayDataManager.getPlayAudioListAdapter().addItem(mDownloadRecordData[i].filename, mDownloadRecordData[i].alltime, mDownloadRecordData[i].fileId);
				i++;
			}
			updatePlayList(mPlayDataManager.getPlayAudioListAdapter());
		}
	}

	public void gotoPlayList(){
		// The cached list is reused only for the same product. Otherwise the old adapter is
		// dropped and page pageNum is requested, 30 items per page, with the response arriving in
		// getProductAudioList.
		if (mPlayDataManager.getPlayAudioListData() != null && TextUtils.equals(mProductId, mPlayDataManager.getProductId()))
		{
			updatePlayList(mPlayDataManager.getPlayAudioListAdapter());
			mPlayDataManager.getPlayAudioListAdapter().setPlayAudioId(mPlayDataManager.getAudioId());
			mPlayDataManager.getPlayAudioListAdapter().notifyDataSetChanged();
		}
		else
		{
			// Stays true until a list response arrives, whether it succeeds or fails.
			isGetPlayListDataing = true;
			mProductId = mPlayDataManager.getProductId();
			if (mPlayDataManager.getPlayAudioListAdapter() != null)
				mPlayDataManager.setPlayAudioListAdapter(null);
			String loginName = "";
			if (!mTData.getLoginName().equals(""))
				loginName = mTData.getLoginName();
			ProductAudioListConn.getInstanct().getProductAudioList(productId,
					"" + pageNum, "30", loginName, null, 0,this, isWifi(this));
		}
	}

	public boolean isGetPlayListDataing = false;
	/** Set while a failed list request is asked again; a second failure is left to the user. */
	private boolean bListRetried = false;


	/**
	 * On success, the first response creates the adapter and stores the list data, and later pages
	 * are appended with addList. On failure, the same page is requested once more. A second
	 * failure resets the retry flag and moves the paging back.
	 */
	@Override
	public void getProductAudioList(TProductAudioListData productAudioListData, boolean isTimeOut) {
		unLoad();
		isGetPlayListDataing = false;
		if(!isTimeOut && productAudioListData != null){
			bListRetried = false;
			if (mPlayDataManager.getPlayAudioListAdapter() == null)
			{
				mPlayDataManager.setPlayAudioListAdapter(new PlayListAdapter(this));
				mPlayDataManager.getPlayAudioListAdapter().setPlayAudioId(audioId);
				mPlayDataManager.setPlayAudioListData(productAudioListData);
			}

			else
				mPlayDataManager.getPlayAudioListData().addList(productAudioListData);
			// Adds only the first count entries of audios to the adapter, in order.
			for (int i = 0; i < productAudioListData.count; i++)
			{
				mPlayDataManager.getPlayAudioListAdapter().addItem(productAudioListData.audios[i].audioName,
						productAudioListData.audios[i].time, productAudioListData.audios[i].id);
			}
			// nP decides whether the adapter is shown or null is passed. sP equal to 1 removes the
			// footer, since no further page exists.
			if (productAudioListData.nP == 1)
				updatePlayList(mPlayDataManager.getPlayAudioListAdapter());
			else
				updatePlayList(null);
			if(productAudioListData.sP == 1)
				cancelFooterView();
			mPlayDataManager.getPlayAudioListAdapter().notifyDataSetChanged();
		}else if(!bListRetried){
			bListRetried = true;
			String loginName = "";
			if (!mTData.getLoginName().equals(""))
				loginName = mTData.getLoginName();
			ProductAudioListConn.getInstanct().getProductAudioList(productId,
					"" + pageNum, "30", loginName, null, 0,this, isWifi(this));
		}else{
			// Failed again: the next scroll asks for a later page again, the next turn to the
			// list for the first.
			bListRetried = false;
			// Lowering pageNum lets the next scroll ask for the same page again. On page 1,
			// forgetting the product makes the next gotoPlayList fetch again instead of reusing a
			// partial list.
			if (pageNum > 1)
				pageNum--;
			else
				mProductId = "";
		}

	}

	/**
	 * position indexes the download records, and the list adapter must already exist.
	 */
	public void playDownloadAudio(int position){
		// Auto-save is stopped before the id changes. The highlight and offline record follow the
		// new id, and getAudioInfo fetches it.
		mPlayDataManager.stopAutoSave();
		mTData.setAllFileID(mPlayDataManager.getDownloadRecordDatas()[position].fileId);
		mPlayDataManager.setAudioId(mPlayDataManager.getDownloadRecordDatas()[position].fileId);
		mPlayDataManager.getPlayAudioListAdapter().setPlayAudioId(mPlayDataManager.getAudioId());
		mPlayDataManager.getPlayAudioListAdapter().notifyDataSetChanged();
		setCurrentPlayImg(productId, mPlayDataManager.getAudioId());
		mPlayDataManager.setSeconds(null);
		getAudioInfo();
	}

	public void playAudio(int position){
		// Positions at or beyond count are ignored. Unlike playDownloadAudio, this also updates
		// the local audioId that isGotoPlay compares against.
		if (position < mPlayDataManager.getPlayAudioListData().count)
		{
			mPlayDataManager.stopAutoSave();
			mTData.setAllFileID(mPlayDataManager.getPlayAudioListData().audios[position].id);
			mPlayDataManager.setAudioId(mPlayDataManager.getPlayAudioListData().audios[position].id);
			audioId = mPlayDataManager.getAudioId();
			mPlayDataManager.getPlayAudioListAdapter().setPlayAudioId(mPlayDataManager.getAudioId());
			mPlayDataManager.getPlayAudioListAdapter().notifyDataSetChanged();
			setCurrentPlayImg(productId,mPlayDataManager.getAudioId());
			mPlayDataManager.setSeconds(null);
			getAudioInfo();
		}
	}

	/**
	 * pageNum is raised before the request, so a failed response retries the new page once (and a
	 * second failure lowers it again). No request is made once pageNum has reached sP.
	 */
	public boolean next(){
		System.out.println("next pageNum ="+pageNum);
		boolean isNext = false;
		// Example: with sP equal to 3 and pageNum equal to 2, page 3 is requested and true is
		// returned. With pageNum equal to 3, nothing is sent.
		if (mPlayDataManager.getPlayAudioListData() != null && (pageNum + 1 <= mPlayDataManager.getPlayAudioListData().sP))
		{
			isNext = true;
			pageNum++;
			String loginName = "";
			if (!mTData.getLoginName().equals(""))
				loginName = mTData.getLoginName();
			ProductAudioListConn.getInstanct().getProductAudioList(productId,
					"" + pageNum, "30", loginName, null, 0,this, isWifi(this));
		}
		return isNext;
	}

	public boolean isGotoPlay(int position){
		// True only for an in-range position that is not the episode already playing.
		return (position < mPlayDataManager.getPlayAudioListData().audios.length && !audioId.equals(mPlayDataManager.getPlayAudioListData().audios[position].id));
	}

	public boolean getisFee(int arg2){
		// An index past the end is clamped to the last entry; for example, 35 with 30 entries
		// reads index 29. Any isFee value other than "N" counts as paid content.
		if(arg2 >= mPlayDataManager.getPlayAudioListData().audios.length)
			arg2 = mPlayDataManager.getPlayAudioListData().audios.length -1;
		return !(mPlayDataManager.getPlayAudioListData().audios[arg2].isFee.equals("N"));
	}

	public boolean isMore(){
		// The download source never pages. Otherwise more pages exist until pageNum equals sP.
		return !(TextUtils.equals(mPlayDataManager.getFrom(), DownLoadFile.class
						.getSimpleName()) || pageNum == mPlayDataManager.getPlayAudioListData().sP);
	}

	public void loadAudio()
	{
		DBAdapter db = DBAdapter.getInstance();
		// A record is added only when neither the whole book nor this audio is already recorded.
		// It is inserted as a single, unfinished download with 0 bytes done, and then the download
		// service is started. A size that is not numeric makes parseFloat throw
		// NumberFormatException before the insert.
		if (!db.existDownLoderRecordAllBookID(mPlayDataManager.getProductId())
				&& !db.existDownLoderRecord(mPlayDataManager.getAudioId()))
		{
			TDownloadRecordData downLoderRecordData = new TDownloadRecordData();
			downLoderRecordData.bookId = mPlayDataManager.getProductId();
			downLoderRecordData.bookname = mPlayDataManager.getProductName();
			downLoderRecordData.volumenum = mPlayDataManager.getVolumnNum();
			downLoderRecordData.author = mPlayDataManager.getAudioInfoData().nowPlay.author;
			downLoderRecordData.fileId = mPlayDataManager.getAudioId();
			downLoderRecordData.filename = mPlayDataManager.getAudioInfoData().nowPlay.audioName;
			downLoderRecordData.filesize = Float.parseFloat(mPlayDataManager.getAudioInfoData().nowPlay.size);
			downLoderRecordData.all = Constant.AllState.SINGLE;
			downLoderRecordData.downsize = 0;
			downLoderRecordData.status = Constant.FinishState.UN_FINISH;
			downLoderRecordData.url = "";
			downLoderRecordData.alltime = mPlayDataManager.getAudioInfoData().nowPlay.time;
			downLoderRecordData.coverurl = cover;
			db.insertDownloadRecord(downLoderRecordData);
			IconManager.getInstance().saveListenCollectDownloadImage(downLoderRecordData.url);

			startService();
			gotoToast(this, downLoderRecordData.filename + "已添加至下载列表");
		}
		else
		{
			gotoToast(this, mPlayDataManager.getAudioName() + "已下载过");
		}

	}
	/**
	 * The no-argument helper calls Context.startService(Intent) with an intent for
	 * AudioDownLoadService.
	 */
	private void startService()
	{
		/* 开始执行下载服务 */
		Intent serivceintent = new Intent(this, AudioDownLoadService.class);
		startService(serivceintent);
	}



	@Override
	public void payOverResponce(int resultCode, Object obj) {
		// Only result code 1 with a true Boolean marks an episode as paid, and m_type chooses
		// which one.
		if(resultCode == 1){
			boolean payResult = (Boolean)obj;
			if(payResult)
			{
				switch (m_type)
				{
					case 1:
						mPlayDataManager.getAudioInfoData().oldPlay.isFee = true;

						break;
					case 2:
						mPlayDataManager.getAudioInfoData().nextPlay.isFee = true;
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 是否没有音频信息
	 */
	public boolean isDataNull()
	{
		return mPlayDataManager.getAudioInfoData() == null ? true : false;
	}



	/**
	 * 通知服务结束播放计时
	 */
	private void sendPlayLongTime()
	{
		// Sends the same action as setPlayStartTime but adds KEY END_PLAYLONGTIME, which tells
		// ContainerService to end the timing instead of starting it.
		Intent mIntent = new Intent(this, ContainerService.class);
		mIntent.setAction("STARTPLAYLONGTIME");
		mIntent.putExtra("KEY", "END_PLAYLONGTIME");
		startService(mIntent);
	}

	private void setPlayStartTime()
	{
		Intent mIntent = new Intent(this, ContainerService.class);
		mIntent.setAction("STARTPLAYLONGTIME");
		startService(mIntent);
	}

	@Override
	public void okResponse()
	{
		finish();
	}

	public void gotoPay(){
		Log.e(Tag,"gotoPay ");
		load();
	}

	@Override
	public void BackCallbackResponse(int type)
	{
		Log.e(Tag,"type = "+type);
		// Only the PAYXM choice acts, and gotoPay only shows the loading indicator.
		if(type == BackDialog.PAYXM){
			gotoPay();
		}
	}

	public void stopAndSaveOnPlay(){
		// Stops audio, resets the manager's data, and clears the current book and audio ids in
		// mTData.
		HxzMediaPlayer.getInstance().stop(HxzMediaPlayer.MEDIA_AUDIO);
		PlayDataManager.getInstance().resetDate();
		mTData.setCurrentPlayAudioID("");
		mTData.setCurrentPlayBookID("");

	}

	public boolean getIsLocal(){
		return mPlayDataManager.getLocal();
	}


	/**
	 * Resets the per-episode fields and the paging to page 1, drops the shared list and adapter,
	 * and stops playback. The static mProductId is left unchanged, but gotoPlayList will refetch
	 * because the list data is now null.
	 */
	public void reSetPlayData(){
		audioId = "";
		cover = "";
		productId = "";
		productName = "";
		seconds = "";
		volumenum = "";
		maxSeconds = 0;
		m_type = 0;//记录PAY的参数
		progress = 0;//记录播放进度
		mDownLoadRecordData = null;
		nextIsOk = true;
		pageNum = 1;
		mPlayDataManager.setPlayAudioListAdapter(null);
		mPlayDataManager.setPlayAudioListData(null);
		playingNum = null;
		stopAndSaveOnPlay();
	}

	public TProductAudioListData getPlayProductAudioListData(){return mPlayDataManager.getPlayAudioListData();}

	public TDownloadRecordData[] getTDownloadRecordDatas(){
		return mPlayDataManager.getDownloadRecordDatas();
	}


}
