/*
 * Backs the product detail screen: it loads a product's info and its paged audio list, and handles
 * collect, share, play, discuss and whole-book download. Requests go out through the network
 * connection singletons with this class as callback; each response stores its data in mDataManager
 * and posts a code to myHandler, which calls the abstract update hooks that subclasses implement.
 * getBookID must run first, because bookId is sent with every request and getProductData does
 * nothing while it is empty. Paging uses pageNum and m_IsLoaging: getProductListData fetches the
 * current page and next() moves to the following one.
 */
package com.ts365.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.ts365.adapter.AudioListAdapter;
import com.ts365.data.TCollectResultData;
import com.ts365.data.TDownloadRecordData;
import com.ts365.data.TPlayRecordData;
import com.ts365.data.TProductAudioListData;
import com.ts365.data.TProductInfoData;
import com.ts365.data.TShareMsgData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.IconManager;
import com.ts365.logic.PlayDataManager;
import com.ts365.net.protocol.CollectResultCallback;
import com.ts365.net.protocol.CollectResultConn;
import com.ts365.net.protocol.ProductAudioListCallback;
import com.ts365.net.protocol.ProductAudioListConn;
import com.ts365.net.protocol.ProductInfoCallback;
import com.ts365.net.protocol.ProductInfoConn;
import com.ts365.net.protocol.ShareMsgCallback;
import com.ts365.net.protocol.ShareMsgConn;
import com.ts365.service.Constant;
import com.ts365.ui.Discuss;
import com.ts365.ui.Play;
import com.ts365.ui.Product;
import com.ts365.util.DownloadUtils;
import com.ts365.util.ToolUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ProductFunc extends BaseActivity implements
		ProductInfoCallback, ProductAudioListCallback, ShareMsgCallback,
		CollectResultCallback {
	private static String Tag = ProductFunc.class.getSimpleName();
	
	/**
	 * Message codes for myHandler, posted by the response callbacks below; UPDATEAUDIOLIST only
	 * triggers the adapter refresh at the end of handleMessage.
	 */
	public final static int GETPRODUCTDATA_SUCCESS = 1;
	public final static int GETPRODUCTDATA_FAIl = 2;
	public final static int GETPRODUCTLISTDATA_SUCCESS = 3;
	public final static int GETPRODUCTLISTDATA_FAIl = 4;
	public final static int GETSHAREMSGDATA_SUCCESS = 5;
	public final static int GETSHAREMSGDATA_FAIl = 6;
	public final static int ISSHARED = 7;
	public final static int COLLECTISOK = 8;
	public final static int UPDATEAUDIOLIST = 9;

	private String bookId = "";
	/**
	 * One-based page index sent with audio list requests; next() increments it before comparing it
	 * with the list's sP value as an upper bound.
	 */
	private int pageNum = 1;
	/**
	 * Set by gotoShare and cleared when the share text arrives; a timed-out share response leaves
	 * it true.
	 */
	public boolean bIsShare = false;
	/**
	 * productInfoResponse declares a local l that shadows this field, so only ll is written there.
	 */
	public long l ;
	long ll ;

	/**
	 * True while an audio list page request is outstanding; the GETPRODUCTLISTDATA_SUCCESS and
	 * GETPRODUCTLISTDATA_FAIl messages clear it.
	 */
	public boolean m_IsLoaging = false;

	/**
	 * Field initializers run before this body, so myHandler already exists when it is handed to
	 * mTData.
	 */
	public ProductFunc() {
		addView(Product.class.getSimpleName(), this);
		mTData.setProductHandler(myHandler);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
	 * posted messages run on that thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case GETPRODUCTDATA_SUCCESS:
				hideLoadingBar();
				updateProductData(mDataManager.getTProductInfoData());
				return;
			case GETPRODUCTDATA_FAIl:
				showLoadingBar(false, "");
				return;
			case GETPRODUCTLISTDATA_SUCCESS:
				m_IsLoaging = false;
				// nP equal to 1 marks the first page, and only then does the subclass receive the
				// adapter; later pages just refresh it.
				if (mDataManager.getTProductAudioListData().nP == 1) {
					updateAudioList(mDataManager.getAudioListAdapter(), mDataManager.getTProductAudioListData());
				}
				// An sP of 1 means the list has a single page, so the load-more footer is removed.
				if (mDataManager.getTProductAudioListData().sP == 1) {
					cancelFooterView();
				}
				mDataManager.getAudioListAdapter().notifyDataSetChanged();
				return;
			case GETPRODUCTLISTDATA_FAIl:
				m_IsLoaging = false;
				showLoadingBar(false, "");
				return;
			case GETSHAREMSGDATA_SUCCESS:
				// Cleared before the visibility check, so a hidden screen still lets a later share
				// start.
				bIsShare = false;
				if (isActivityShow()) {
					Intent sendIntent = new Intent();
					String sendMessage = (String) msg.obj;

					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessage);

					sendIntent.putExtra(
							Intent.EXTRA_SUBJECT,
							"有个好节目要分享给你");
					sendIntent.putExtra(Intent.EXTRA_EMAIL, sendMessage);
					startActivity(sendIntent);
				}
				return;
			case COLLECTISOK:
				// arg1 is the server result code parsed in collectResultResponse: 1 and 2 mark the
				// product collected, 0, 3 and 4 mark it not collected, and any other value leaves
				// the state alone.
				switch (msg.arg1) {
				case 0:
					if(!bNoToast)
						gotoToast(ProductFunc.this, "收藏失败");
					updateCollectState(false);
					break;
				case 1:
					if(!bNoToast)
						gotoToast(ProductFunc.this, "收藏成功");
					updateCollectState(true);
					break;
				case 2:
					if(!bNoToast)
						gotoToast(ProductFunc.this, "您已经收藏了");
					updateCollectState(true);
					break;
				case 3:
					if(!bNoToast)
						gotoToast(ProductFunc.this, "参数错误");
					updateCollectState(false);
					break;
				case 4:
					if(!bNoToast)
						gotoToast(ProductFunc.this, "没有收藏");
					updateCollectState(false);
					break;
				}
			// The COLLECTISOK case ends without break, so control reaches this case and then the
			// adapter refresh below.
			case UPDATEAUDIOLIST:
				break;
			default:
				return;
			}
			// Only COLLECTISOK and UPDATEAUDIOLIST get here; every other case returns early.
			if(mDataManager.getAudioListAdapter() != null){
				mDataManager.getAudioListAdapter().notifyDataSetChanged();
			}
		}
	};

	public String getBookId() {
		return bookId;
	}

	/**
	 * 从Intent获取书籍ID
	 * 
	 * @param mIntent
	 */
	public void getBookID(Intent mIntent) {
		// bookId is null when the extra is absent; TextUtils.isEmpty in getProductData treats that
		// like an empty id.
		bookId = mIntent.getStringExtra("bookid");
		Log.e(Tag, "getProductData : bookId = " + bookId);
	}

	/**
	 * 获取节目所有数据
	 */
	public void getProductData() {
		// The loading bar is shown even when isWifi(this, false) returns false, and then no
		// request is sent.
		if (!TextUtils.isEmpty(bookId)) {
			showLoadingBar(true, "");
			if (isWifi(this, false)) {
				getProductInfoData();
			}
		}
		
	}

	public abstract void addFooterView();

	public abstract void cancelFooterView();

	public abstract void updateProductData(TProductInfoData data);

	public abstract void updateAudioList(AudioListAdapter adapter, TProductAudioListData mProductAudioListData);
	
	public abstract void updateCollectState(boolean isCollected);

	
	/**
	 * 判断该TextView是否是单行
	 * 
	 * @param textView
	 *            TextView组件
	 * @return true为单行
	 * 
	 */
	protected boolean isSingleLine(final TextView textView) {
		// Stays false when textView is null or when any reflection step throws.
		boolean isSingle = false;
		if (textView != null) {
			try {
				// 先把属性赋值成false
				isSingle = false;
				// 通过反射得到TextView中mSingleLine成员变量的值。
				Field field = textView.getClass().getDeclaredField(
						"mSingleLine");
				// 把成员变量属性设置成可访问的属性
				field.setAccessible(true);
				isSingle = field.getBoolean(textView);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return isSingle;
	}

	/**
	 * 节目加载更多
	 */
	public boolean next() {
		// Returns true when a further page was scheduled or one is still loading, and false when
		// no data is loaded or the last page was passed.
		boolean isMoreData = false;
		if(mDataManager.getTProductInfoData()==null || mDataManager.getTProductAudioListData()==null){
			isMoreData = false;
		}else {
			if (!m_IsLoaging){
				// Example: pageNum 1 and sP 3 give 2, and page 2 is scheduled. At pageNum 3 the
				// increment gives 4, which exceeds 3, so false is returned and pageNum keeps
				// growing on later calls.
				pageNum++;
				if (pageNum <= mDataManager.getTProductAudioListData().sP) {
					// The fetch runs on a Timer thread after 10 ms. m_IsLoaging is already true when
					// next() returns, so a second call before then asks for no further page.
					m_IsLoaging = true;
					TimerTask tast = new TimerTask() {

						@Override
						public void run() {
							// pageNum is read when the timer fires, not when the task is
							// scheduled.
							getAudioListData(pageNum);
						}
					};

					Timer timer = new Timer();
					timer.schedule(tast, 10);
					isMoreData = true;
				}
			} else {
				isMoreData = true;
			}
		}
		return isMoreData;
	}

	
	/**
	 * A saved play record resumes playback: if its file differs from the audio now playing, Play
	 * starts with the stored position; otherwise the running Play screen is just brought up.
	 * Without a record, index 0 is played for a product whose state is "已完结" and index 1
	 * otherwise.
	 */
	public void gotoPlay(){
		if(!isWifi(this))	return;
		
		TPlayRecordData data = DBAdapter.getInstance().getPlayRecord(bookId);
		if (data != null && !TextUtils.isEmpty(data.fileId) ){
			if(!TextUtils.equals(data.fileId, PlayDataManager.getInstance().getAudioId())){
				Intent mIntent = new Intent(this, Play.class);
				mIntent.putExtra("audioId", data.fileId);
				mIntent.putExtra("cover", data.url);
				mIntent.putExtra("productid", data.bookId);
				mIntent.putExtra("productname", data.bookname);
				mIntent.putExtra("seconds", data.playtime);
				mIntent.putExtra("volumenum", data.volumenum);
				startActivity(mIntent);
			}else{
				gotoIntent(getApplicationContext(), Play.class);
			}
		}else {
			if(TextUtils.equals(mDataManager.getTProductInfoData().state,
					"已完结")){
				gotoListPlay(0);
			}else{
				gotoListPlay(1);
			}
		}
	}
	
	/**
	 * position indexes the audios array of the pages loaded so far and must fall inside it.
	 */
	public void gotoListPlay(int position){
		if(!isWifi(this))	return;
		
		if (mDataManager.getTProductInfoData()!=null && mDataManager.getTProductAudioListData()!=null) {
			mTData.setCurrentPlayBookID(mDataManager.getTProductInfoData().id);
			mTData.setCurrentPlayAudioID(mDataManager.getTProductAudioListData().audios[position].id);
			Intent mIntent = new Intent(this, Play.class);
			mIntent.putExtra("audioId", mDataManager.getTProductAudioListData().audios[position].id);
			mIntent.putExtra("cover", mDataManager.getTProductInfoData().cover);
			mIntent.putExtra("productid", mDataManager.getTProductInfoData().id);
			mIntent.putExtra("productname", mDataManager.getTProductInfoData().title);
			String seconds = "";
			// The saved position is passed only when the record's file is the chosen audio;
			// otherwise seconds stays empty.
			if(DBAdapter.getInstance().getPlayRecord(bookId) !=null && TextUtils.equals(DBAdapter.getInstance().getPlayRecord(bookId).fileId, mDataManager.getTProductAudioListData().audios[position].id)){
				seconds = DBAdapter.getInstance().getPlayRecord(bookId).playtime;
			}
			mIntent.putExtra("seconds", seconds);
			mIntent.putExtra("volumenum", "" + mDataManager.getTProductInfoData().audiocount);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// The offline download record is updated with the chosen audio before Play starts.
			DBAdapter.getInstance().updateOffLineDownLoadRecord(mDataManager.getTProductInfoData().id, mDataManager.getTProductAudioListData().audios[position].id);
			startActivity(mIntent);
		}
	}
	
	
	private void getProductInfoData() {
		String LN = "";
		if (!mTData.getLoginName().equals("")) {
			LN = mTData.getLoginName();
		}
		ProductInfoConn.getInstanct().getProductInfo(bookId, LN, this, isWifi(this,false));
	}

	private void getAudioListData(int pageNum) {
		String LN = "";
		if (!mTData.getLoginName().equals("")) {
			LN = mTData.getLoginName();
		}
		// Pages are requested 30 entries at a time.
		ProductAudioListConn.getInstanct().getProductAudioList(bookId,
				pageNum + "", "30", LN, null, 0, this, isWifi(this,false));
	}

	private void getShareMsgData() {
		ShareMsgConn.getInstanct().getShareMsgData("8", bookId, this, isWifi(this));
	}

	
	/**
	 * Set by gotoCollect and cleared in collectResultResponse.
	 */
	boolean bCollecting = false;
	/**
	 * Written by both gotoCollect and selectCollect and read when COLLECTISOK is handled, so the
	 * most recent caller's choice decides whether toasts show.
	 */
	public boolean bNoToast;
	
	public void gotoCollect(boolean bNoToast) {
		this.bNoToast = bNoToast;
		if(TextUtils.isEmpty(mTData.getLoginName())){
			if(!bNoToast)
				gotoToast(this, "请先登录,再收藏");
			return;
		}
		// bCollecting blocks repeated "add" requests until collectResultResponse is called, with
		// or without data.
		if(!bCollecting){
			bCollecting = true;
			CollectResultConn.getInstance().getCollectResultData(
					mTData.getLoginName(), bookId, "", "add", this, isWifi(this,false));
		}
	}
	
	/**
	 * The "sel" action asks for the current collect state without adding, and its answer goes
	 * through the same COLLECTISOK path; bCollecting does not guard it.
	 */
	protected void selectCollect(boolean bNoToast) {
		if(!TextUtils.isEmpty(mTData.getLoginName())){
			this.bNoToast = bNoToast;
			CollectResultConn.getInstance().getCollectResultData(
					mTData.getLoginName(), bookId, "", "sel", this, isWifi(this,false));
		}
	}

	
	/**
	 * 跳转分享
	 */
	public void gotoShare() {
		bIsShare = true;
		getShareMsgData();
	}

	public void gotoDiscuss() {
		Intent mInent = new Intent(this, Discuss.class);
		mInent.putExtra("bookid", bookId);
		startActivity(mInent);
	}
	
	/**
	 * 获取播放的歌BOOK名，时间，等
	 * @param bookid
	 * @return
	 */
	public String getPlayRecord(String bookid) {
		// Yields "" for an empty id, the recorded file name with its play time when a record
		// exists, or a fixed prompt otherwise.
		String playrecord = "";
		if(TextUtils.isEmpty(bookid)){
			return playrecord;
		}
		if (DBAdapter.getInstance().selectPlayRecord(
				bookid)) {
			String s_second = DBAdapter.getInstance()
					.getPlayRecord(bookid).playtime;
			// playtime holds seconds and is shown as zero-padded minutes:seconds.
			playrecord = DBAdapter.getInstance()
					.getPlayRecord(bookid).filename
					+ "  " + ToolUtils.getText(s_second);
		} else {
			playrecord = "未收听，即将收听第一集";
		}
		return playrecord;
	}

	@Override
	public void productInfoResponse(TProductInfoData productInfoData,
			boolean isOverTime) {
		if (isActivityShow()) {
			if (!isOverTime && productInfoData != null) {
				Log.e(Tag, "productInfoResponse data !=null");
				long l = System.currentTimeMillis();
				mDataManager.setTProductInfoData(productInfoData);
				myHandler.sendEmptyMessage(GETPRODUCTDATA_SUCCESS);
				ll = System.currentTimeMillis();
				// Integer division by 1000 reports whole seconds, so any gap under a second logs
				// 0.
				Log.e(Tag, "ll - l = " +  ((ll - l)/1000));
				
			} else {
				myHandler.sendEmptyMessage(GETPRODUCTDATA_FAIl);
			}
		}
		
	}

	/**
	 * 节目列表加载更多数据
	 */
	public void getProductListData() {
		if(!isWifi(this))	return;
		// Fetches pageNum as it stands; next() handles the following pages.
		m_IsLoaging = true;
		getAudioListData(pageNum);
	}

	@Override
	public void getProductAudioList(
			TProductAudioListData mProductAudioListData, boolean isOverTime) {
		if (isActivityShow()) {
			if (!isOverTime && mProductAudioListData != null) {
				// The first page replaces the adapter and list data; any other page is merged into
				// the existing data with addList.
				if (mProductAudioListData.nP == 1) {
					mDataManager.setAudioListAdapter(new AudioListAdapter(this));
					mDataManager.setTProductAudioListData(mProductAudioListData);
				} else {
					mDataManager.getTProductAudioListData().addList(mProductAudioListData);
				}
				// Every pass hands the adapter the same merged data; with count 0 the adapter is
				// not updated here.
				for(int i=0;i<mProductAudioListData.count;i++){
					mDataManager.getAudioListAdapter().setmProductAudioListData(mDataManager.getTProductAudioListData());
				}
				myHandler.sendEmptyMessage(GETPRODUCTLISTDATA_SUCCESS);
			} else {
				myHandler.sendEmptyMessage(GETPRODUCTLISTDATA_FAIl);
			}
		}
	}

	@Override
	public void shareMsgResponse(TShareMsgData shareMsgData, boolean isOverTime) {
		// On timeout or null data nothing is posted, so no share screen opens.
		if (!isOverTime && shareMsgData != null) {
			Message msg = new Message();
			msg.what = GETSHAREMSGDATA_SUCCESS;
			msg.obj = shareMsgData.content;
			myHandler.sendMessage(msg);
		}
	}

	
	/**
	 * 是否有数据 有返回FALSE,无返回TRUE
	 * @return
	 */
	public boolean isDataNull() {
		if(mDataManager.getTProductInfoData()==null || mDataManager.getTProductAudioListData()==null){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 重置数据
	 */
	public void resetData() {
		// Afterwards isDataNull returns true and next() schedules nothing until data is loaded
		// again.
		mDataManager.setAudioListAdapter(null);
		mDataManager.setTProductAudioListData(null);
		mDataManager.setTProductInfoData(null);
	}

	/**
	 * 全本下载模块
	 */
	protected void gotoLoadTotal() {
		if(!isWifi(this))	return;
		
		// The toast shows the string from insertDownloadRecordAll, and the download service is
		// started whether or not a record was added.
		gotoToast(this,insertDownloadRecordAll());
		DownloadUtils.startDownload(this);
	}
	
	/**
	 * 全本下载
	 */
	public String insertDownloadRecordAll() {
		
		String result = "";
		
		if (mDataManager.getTProductAudioListData() != null) {
			DBAdapter db = DBAdapter.getInstance();

			// A book gets at most one whole-book record; a repeat request only reports that it
			// exists.
			if (db.existDownLoderRecordAllBookID(mDataManager.getTProductInfoData().id)) {
				result = mDataManager.getTProductInfoData().title+"已存在";
			} else {
				TDownloadRecordData recordData = new TDownloadRecordData();
				TProductInfoData data = mDataManager.getTProductInfoData();
				// 整本
				recordData.bookId = data.id;
				recordData.bookname = data.title;
				recordData.volumenum = data.audioCount;
				recordData.author = data.announcer;
				recordData.coverurl = data.cover;
				
				// The starting file matches gotoPlay: the first audio for a finished product, the
				// second otherwise. Float.parseFloat throws NumberFormatException on a non-numeric
				// size.
				if(TextUtils.equals(mDataManager.getTProductInfoData().state, 
						"已完结")){
					recordData.fileId = mDataManager.getTProductAudioListData().audios[0].id;
					recordData.filename = mDataManager.getTProductAudioListData().audios[0].audioName;
					recordData.filesize = Float.parseFloat(mDataManager.getTProductAudioListData().audios[0].size);
					recordData.alltime = mDataManager.getTProductAudioListData().audios[0].time;
				}else{
					recordData.fileId = mDataManager.getTProductAudioListData().audios[1].id;
					recordData.filename = mDataManager.getTProductAudioListData().audios[1].audioName;
					recordData.filesize = Float.parseFloat(mDataManager.getTProductAudioListData().audios[1].size);
					recordData.alltime = mDataManager.getTProductAudioListData().audios[1].time;
				}
				
				recordData.all = Constant.AllState.ALL;
				recordData.downsize = 0;
				recordData.status = Constant.FinishState.UN_FINISH;
				recordData.url = "";
				// Holds the four-character text "null", not a null reference.
				recordData.nextFileId = "null";
				Log.i(Tag, "全本插入的recordData:"+recordData);
				db.insertDownloadRecord(recordData);
				IconManager.getInstance().saveListenCollectDownloadImage(recordData.url);
				result = "\"" + recordData.bookname + "\"" + "已添加到下载列表";
				
			}
		} else {
			result = "下载失败";
		}
		return result;
	}

	@Override
	public void collectResultResponse(TCollectResultData data, boolean isOverTime) {
		// Cleared before the null check, so even an empty response allows another collect request.
		bCollecting = false;
		if (data != null) {
			Message msg = new Message();
			msg.what = COLLECTISOK;
			// data.result must be integer text or parseInt throws; handleMessage is called
			// directly, so it runs on the thread that delivers this callback instead of being
			// queued.
			msg.arg1 = Integer.parseInt(data.result);
			myHandler.handleMessage(msg);
		}
	}
	
}
