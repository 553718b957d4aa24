/*
 * Base activity for a two-page download screen: the DOWNLOADED page lists books whose audio is
 * stored locally, read from DBAdapter, and the DOWNLOADING page shows the live queue of
 * AudioDownLoadService. Rows and the DownLoadListAdapter of the downloaded page live in PageData
 * objects in pageDatas. Deletes on that page remove the files, database rows and cover icons
 * directly. The downloading page is driven over the bound service's binder: user actions go out as
 * transact codes, and the cast* handlers for the service's broadcast commands change the
 * DownloadingAdapter only while that page is current. startDownLoading has to start, bind and
 * register first; the binder arrives later, in onServiceConnected, and subclasses supply the views
 * through the abstract hooks.
 */
package com.ts365.controller;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

import com.ts365.R;
import com.ts365.adapter.DownLoadListAdapter;
import com.ts365.adapter.DownloadingAdapter;
import com.ts365.data.TData;
import com.ts365.data.TDownloadRecordData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.IconManager;
import com.ts365.service.AudioDownLoadBroadcast;
import com.ts365.service.AudioDownLoadDataBinder;
import com.ts365.service.AudioDownLoadService;
import com.ts365.service.AudioDownLoadUtil;
import com.ts365.service.BroadCastService;
import com.ts365.service.Constant.BinderCode;
import com.ts365.service.Constant.BroadCastActions;
import com.ts365.service.Constant.PlusticTag;
import com.ts365.ui.DownLoadFile;
import com.ts365.window.DelAllDialog;
import com.ts365.window.DelDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DownLoadFunc extends BaseActivity implements
DelDialog.DelDialogCallback,BroadCastService,DelAllDialog.DelAllDialogCallback{
	private static String Tag = DownLoadFunc.class.getSimpleName();
	/**
	 * Starts at 0 (DOWNLOADED) and selects which PageData most methods read and write.
	 */
	private int currentPageIndex = 0;
	/**
	 * Edit (delete) mode of the downloaded list only; the downloading list's edit state is read
	 * from mTData through getEditState.
	 */
	private boolean isDel;
	/**
	 * Adapter of the downloading list, separate from the PageData adapters; it stays null until
	 * castInitAdapter gets a non-empty list, and becomes null again after an empty one.
	 */
	public DownloadingAdapter adapter;
	private AudioDownLoadDataBinder binder;
	private AudioDownLoadService service;
	/**
	 * Set by startDownLoading and cleared by unBindService, so each bind is undone once at most.
	 */
	public boolean serviceIsStart = false;
	private AudioDownLoadBroadcast broadCast;
	public static final int DOWNLOADED = 0;
	public static final int DOWNLOADING = 1;
	
	// 维护一个数据结构，对应页码和对应该页码下对应的list数据以及适配器
	protected Map<Integer, PageData> pageDatas = new HashMap<Integer, PageData>();
	/**
	 * bindService returns before the connection exists, so binder stays null until
	 * onServiceConnected runs; binder calls made before that either skip the transact or depend on
	 * a binder from an earlier connection.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the service field is cleared here; binder keeps the reference from the last
			// connection.
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.i(Tag, "onServiceConnected ...");
			DownLoadFunc.this.binder = (AudioDownLoadDataBinder) binder;
		}
	};
	
	/**
	 * One PageData object is stored under both keys, so until putPageData replaces one of them,
	 * both pages share the same record array and adapter.
	 */
	public DownLoadFunc() {
		PageData pageData = new PageData();
		pageDatas.put(DOWNLOADED, pageData);
		pageDatas.put(DOWNLOADING, pageData);
	}
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}
	
	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}
	//获得该页码上的数据
	public Object getPageData(int index) {
		return 	pageDatas.get(index);
	}
	
	public void putPageData(int pageIndex, PageData pageData) {
		pageDatas.put(pageIndex, pageData);
	}
	
	public void notifyBookListAdapter(int pageIndex) {
		PageData pageData = pageDatas.get(pageIndex);
		pageData.getAdapter().notifyDataSetChanged();
	}
	
	public void addBookListAdapter(int pageIndex, DownLoadListAdapter adapter) {
		PageData pageData = pageDatas.get(pageIndex);
		pageData.setAdapter(adapter);
	}
	
	public DownLoadListAdapter getBookListAdapter(int pageIndex) {
		PageData pageData = pageDatas.get(pageIndex);
		return pageData.adapter;
	}
	
	public void addDownloadRecordData(int pageIndex, TDownloadRecordData[] recordDatas) {
		PageData pageData = pageDatas.get(pageIndex);
		pageData.setRecordData(recordDatas);
	}
	
	public TDownloadRecordData[] getDownloadRecordData(int pageIndex) {
		PageData pageData = pageDatas.get(pageIndex);
		return pageData.getRecordData();
	}
	
	public class PageData {
		
		private TDownloadRecordData [] recordData;
		
		public TDownloadRecordData[] getRecordData() {
			return recordData;
		}
		public void setRecordData(TDownloadRecordData[] recordData) {
			this.recordData = recordData;
		}
		public DownLoadListAdapter getAdapter() {
			return adapter;
		}
		public void setAdapter(DownLoadListAdapter adapter) {
			this.adapter = adapter;
		}
		private DownLoadListAdapter adapter;
		
	}
	
	//初始化下载数据
	public void getDownloadBookRecord(){
		
		 // Each call rereads the rows from the database and replaces the adapter with a new, empty
		 // one, so rows from an earlier load are never carried over.
		 pageDatas.get(currentPageIndex).setRecordData(DBAdapter.getInstance()
					.selectDownloadBookRow());
	
		//将这些数据显示在listview上
		addBookListAdapter(currentPageIndex, new DownLoadListAdapter(mApplication,this));
		
		if (getDownloadRecordData(currentPageIndex)!=null&&getDownloadRecordData(currentPageIndex).length>0) {
			Log.e(Tag, "已下载有数据");
			for (int i = 0; i < getDownloadRecordData(currentPageIndex).length; i++) {
				// Each row gets the book name, an HTML label with the volume count in red, and the
				// cover URL, in the order of the record array; positions used elsewhere rely on
				// that order.
				getBookListAdapter(currentPageIndex).addItem(
						getDownloadRecordData(currentPageIndex)[i].bookname,
						"<font >已下载</font><font color ='red'>"+getDownloadRecordData(currentPageIndex)[i].volumenum+"</font><font >集</font>",
						getDownloadRecordData(currentPageIndex)[i].coverurl);
			}
			// A rebuilt list starts outside edit mode: toogleEdit flips isDel back to false, hides
			// the clean bar and passes the flag to the new adapter.
			if (isDel) {
				toogleEdit();
			}
			hasListData(DOWNLOADED);
		}else{
			Log.e(Tag, "已下载无数据");
			noListData(DOWNLOADED);
		}
		// Called for an empty list as well, so the subclass always gets the new adapter.
		updateRecordList(getBookListAdapter(currentPageIndex));
		
	}
	
	public void onClick(int kind, int postion) {
		switch (kind) {
		case DOWNLOADED:// 已下载:点击item，不是编辑状态，跳转二级页面。是编辑状态，删除，还要判断是否有正在播放
			if (!isDel) {
				gotoDownloadFile(postion);
			}else{
				// In edit mode a tap asks first; the dialog gets the row position, all=false and
				// this activity as its DelDialogCallback.
				DelDialog delDialog=new DelDialog(DownLoadFunc.this, R.style.MyDialog,"是否删除该作品下所有已下载的音频文件？",postion,false,this);
				delDialog.getWindow().setGravity(Gravity.TOP);
				delDialog.show();
				delDialog.getWindow().setLayout(TData.getInstance().getDisplayWidth(), LayoutParams.WRAP_CONTENT);
			}
			
			break;
		case DOWNLOADING:// 正在下载 点击bar，是暂停或者是开始下载。
			transactToogleLoadState(postion);
			break;

		default:
			break;
		}
	}
	/**
	 * 跳转到二级页面
	 * @param postion 点击的item的下标从0开始
	 */
	public void gotoDownloadFile(int postion) {
		Intent intent=new Intent(this,DownLoadFile.class);
		// postion indexes the current page's record array, which matches the adapter rows built in
		// getDownloadBookRecord.
		intent.putExtra("productid", pageDatas.get(currentPageIndex).getRecordData()[postion].bookId);
		intent.putExtra("productname", pageDatas.get(currentPageIndex).getRecordData()[postion].bookname);
		addView(mTData.getmCurrentIndexStr(), DownLoadFile.class.getSimpleName(), intent);
	}
	/**
	 * 删除已下载的作品或正在下载的条目
	 * @param position 要删除的条目下标
	 * @param all 是否删除全部已下载的作品
	 */
	@Override
	public void delect(int position,boolean all) {
		switch (getCurrentPageIndex()) {
		case DOWNLOADED:
			if (!all) {
				
				Log.e(Tag, "pos = "+position+" pageDatas.get(currentPageIndex).getRecordData()[pos].bookname = "+pageDatas
						.get(currentPageIndex).getRecordData()[position].bookname);
				//判断是否在播放
				TDownloadRecordData  tDownloadRecordData=	getBookPlayingAudioInfo(pageDatas.get(currentPageIndex).getRecordData()[position].bookId);
				if(tDownloadRecordData!=null){//正在播放
					gotoToast(this, tDownloadRecordData.filename+"文件正在播放，无法删除");
				}else{
					// The cover URL is read before the row goes, because the record array is
					// replaced from the database further down.
					String coverurl = pageDatas.get(currentPageIndex).getRecordData()[position].coverurl;
					pageDatas.get(currentPageIndex).getAdapter().removeItem(position);
					pageDatas.get(currentPageIndex).getAdapter().notifyDataSetChanged();
					// The record array has not been refreshed yet, so [position] still names the
					// book just removed from the adapter.
					deleteAllFile(pageDatas.get(currentPageIndex).getRecordData()[position].bookId);
					if (pageDatas.get(currentPageIndex).getAdapter().getCount()==0) {
						noListData(DOWNLOADED);
					}
					// Rereading keeps the record array in step with the adapter, which has lost
					// the same row.
					pageDatas.get(currentPageIndex).setRecordData(DBAdapter.getInstance().selectDownloadBookRow());
					IconManager.getInstance().deleteListenCollectDownloadIcon(IconManager.DOWNLOAD,coverurl);
				}
				
			}else{//删除所有已下载的作品
				TDownloadRecordData[] tDownloadRecordDatas=pageDatas.get(currentPageIndex).getRecordData();
				if(tDownloadRecordDatas!=null){
					// The length is reread each pass because every delect(i,false) replaces the
					// record array with the shorter result from the database.
					for (int i = 0; pageDatas.get(currentPageIndex).getRecordData() != null
							&& i < pageDatas.get(currentPageIndex).getRecordData().length; i++) {
						if (getBookPlayingAudioInfo(pageDatas.get(currentPageIndex).getRecordData()[i].bookId)!=null) {
							//正在播放
							gotoToast(this, pageDatas.get(currentPageIndex).getRecordData()[i].filename+"文件正在播放，无法删除");
						}else{
							delect(i,false);
							// The deleted book drops out of the reread array, so the next book
							// moves into index i; i-- makes the loop visit it. Example: [A,B,C]
							// with B playing: A deleted, giving [B,C], i back to 0; B skipped,
							// i=1; C deleted, giving [B], and the loop ends.
							i--;
						}
					}
				}
			}
			//刷新已下载的数据
			pageDatas.get(currentPageIndex).setRecordData(DBAdapter.getInstance().selectDownloadBookRow());
			break;
		case DOWNLOADING:
			// Only the position is sent to the service under BINDER_REMOVE_LOAD, with no reply
			// parcel. The list itself is not changed here.
			Parcel data = Parcel.obtain();
			data.writeInt(position);
			try {
				binder.transact(BinderCode.BINDER_REMOVE_LOAD, data, null, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			break;

		}
	}
	/**
	 * 获取该作品中正在播放的音频记录
	 * @param bookId
	 * @return 正在播放的记录，没有则返回null
	 */
	private TDownloadRecordData getBookPlayingAudioInfo(String bookId) {
		// Returns null at once unless bookId is the book now playing; only then are that book's
		// file rows scanned for the playing audio ID.
		if (TextUtils.isEmpty(bookId)) {
			return null;
		}
		if (!TextUtils.equals(mTData.getCurrentPlayBookID(), bookId)) {
			return null;
		}
		for (TDownloadRecordData tDownloadRecordData : DBAdapter.getInstance().selectDownloadFileRow(bookId)) {
			if (TextUtils.equals(tDownloadRecordData.fileId, mTData.getCurrentPlayAudioID())) {
				return  tDownloadRecordData;
			}
		}
		return  null;
	}
	
	
	// 删除文件
	private void deleteAllFile(String productId) {
		List<TDownloadRecordData> deleteFiles = DBAdapter.getInstance().selectDownloadRecordByPid(productId);
		Log.i(Tag, productId + ":" + deleteFiles);
		for (int i = 0; i < deleteFiles.size(); i++) {
			TDownloadRecordData deleteFile = deleteFiles.get(i);
			// Files are removed before the database rows because their names are the fileIds held
			// in those rows.
			File file = new File(AudioDownLoadUtil.getDownLoaderPath() + "/" + deleteFile.fileId);
			if (file.exists()) {
				file.delete();
			}
		}
		//进行删除数据库的操作
		DBAdapter.getInstance().deleteDownLoderByPid(productId);

	}
	
	public void toogleEdit() {
		// Needs an adapter on the current page, so it is meant for use after getDownloadBookRecord
		// has built one.
		if (isDel) {
			isDel = false;
			hideBottomClean();
		} else {
			isDel = true;
			showBottomClean();
		}
		pageDatas.get(currentPageIndex).getAdapter().setDel(isDel);
		pageDatas.get(currentPageIndex).getAdapter().notifyDataSetChanged();
	}
	protected abstract void showBottomClean();

	protected abstract void hideBottomClean();
	/**
	 * 实现切换页面时应该具有的功能
	 * @param index
	 */
	protected void setViewPage(int index) {
		switch (index) {
		case DOWNLOADED:
			// The downloaded list is rebuilt from the database on every switch to that page.
			getDownloadBookRecord();
			break;
		case DOWNLOADING:// 开启正在下载的服务
			startDownLoading();
			break;
		
		default:
			break;
		}
	
	}
	
	public void startDownLoading() {
		Log.e(Tag, "startDownLoading is starting ");
		// Set before binding so that unBindService knows a binding exists.
		serviceIsStart = true;
		startService();
		registerAudioDownLoadBroadCastReceiver();
		// The list counts as non-empty if the database has unfinished rows or an adapter exists
		// from an earlier castInitAdapter.
		if (getDownloadingDataSize() > 0||adapter!=null) {
			Log.e(Tag, "getDownloadingDataSize() > 0");
			hasListData(DOWNLOADING);
		} else {
			noListData(DOWNLOADING);
		}
		
	}
	
	/*
	 * 
	 * 以下：下载服务相关的方法
	 */
	
	/**
	 * 切换下载状态的命令
	 */
	public void transactToogleLoadState(int postion) {
		try {
			Parcel data = Parcel.obtain();
			data.writeInt(postion);
			if (binder != null) {
				binder.transact(BinderCode.BINDER_TOOGLE_LOAD_STATE, data, null, 0);
				Log.e(Tag, "binder == null");
			} else {
				Log.e(Tag, "binder == null");
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The row is switched between paused and waiting locally even when there was no binder to
		// tell the service.
		adapter.tooglePauseAndWaiting(postion);
	}
	/**
	 * 转换编辑状态 
	 * 正常状态相互转换
	 */
	public void transactToogleEditState() {
		Log.e(Tag, "transactToogleEditState");
		try {
			if (binder != null) {
				// BINDER_TOOGLE_EDIT_STATE carries no data parcel.
				binder.transact(BinderCode.BINDER_TOOGLE_EDIT_STATE, null, null, 0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	//启动下载服务
	public void startService() {
		Intent intent = new Intent(this, AudioDownLoadService.class);
		getApplicationContext().startService(intent);
		// Started and bound through the application context; unbindService must be given the same
		// context, which unBindService does.
		getApplicationContext().bindService(intent, conn, Service.BIND_AUTO_CREATE);
	}
	
	//取消服务绑定
	public void unBindService() {
		// Android throws IllegalArgumentException when unbindService gets a connection that is not
		// bound; the flag guards against that.
		if (serviceIsStart) {
			serviceIsStart = false;
			getApplicationContext().unbindService(conn);
		}
	}
	
	//注册下载广播
	public void registerAudioDownLoadBroadCastReceiver() {
		// The null check registers the receiver only once, so repeated calls to startDownLoading
		// are harmless.
		if (broadCast == null) {
			broadCast = new AudioDownLoadBroadcast(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadCastActions.ACTION_UPDATE);
			intentFilter.addAction(BroadCastActions.ACTION_FINISH);
			intentFilter.addAction(BroadCastActions.ACTION_PAUSE);
			intentFilter.addAction(BroadCastActions.ACTION_REPLACE_POSITION);
			intentFilter.addAction(BroadCastActions.ACTION_INIT_ADAPTER);
			intentFilter.addAction(BroadCastActions.ACTION_EDIT_STATE);
			intentFilter.addAction(BroadCastActions.ACTION_REMOVE_OK);
			intentFilter.addAction(BroadCastActions.ACTION_REMOVE_ALL_OK);
			intentFilter.addAction(BroadCastActions.ACTION_CHANGE_ICON_STATE);
			registerReceiver(broadCast, intentFilter);
		}
	}
	
	//取消注册下载广播
	public void unRegisterAudioDownLoadBroadCastReceiver() {
		if (broadCast != null) {
			unregisterReceiver(broadCast);
			// Reset so that a later registration creates and registers a new receiver.
			broadCast = null;
		}
	}
	
	/*
	 * 
	 * 以下：接收广播命令的处理事件
	 * 
	 */
	/**
	 * 更新命令：更新下载的实时进度显示
	 * 
	 * @param postion 更新条目的位置
	 * @param per 更新的进度百分比
	 */
	public void castUpdate(int postion,int per){
		// Like most cast handlers, this acts only while the downloading page is current; commands
		// arriving on the other page are dropped.
		if (getCurrentPageIndex()==DOWNLOADING){
			if (adapter != null) {
				// -1 means no row to update, but the list is still shown as having data.
				if (postion != -1) {
					adapter.updateData(postion, per);
				}
			}			
			hasListData(getCurrentPageIndex());
		}
		
	}
	/**
	 * 停止下载命令：从正在下载的列表中删除相应的数据
	 * @param postion 移除指定条目的位置
	 * @param finishKind 移除数据的类型 目前只有移除  deleted状态为8 
	 */
	public void castFinish(int postion,int finishKind){
		if (getCurrentPageIndex()==DOWNLOADING) {
			if (adapter != null) {
				switch (finishKind) {
				// Only FINISH_POSITION removes a row; other kinds just recheck the empty state.
				case PlusticTag.FINISH_POSITION:
					Log.e(Tag, "移除 position = "+postion);
					adapter.remove(postion);
					break;
				}
			}
			volidateNoData();

		}
		
	}
	
	/**
	 * 暂停命令：更新暂停状态
	 * @param postion 暂停条目的位置
	 */
	public void castPause(int postion){
		if (getCurrentPageIndex()==DOWNLOADING) {
			adapter.setPause(postion);
		}
	}
	
	/**
	 * adapter数据不确定时 重新设置数据命令：重新加入一个TDownloadRecordData实体
	 *@param recordData　操作对象
	 *@param type 替换的位置
	 */
	public void castReplaceFirstRecord(TDownloadRecordData recordData,int type){
		Log.e(Tag, "castReplaceFirstRecord");
		if (getCurrentPageIndex()==DOWNLOADING) {
			adapter.replaceData(recordData, type);
		}
		
	}
	/**
	 * 下载列表所实例化命令
	 *@param list　数据源
	 */
	public void castInitAdapter(List<TDownloadRecordData> list){
		if (getCurrentPageIndex()==DOWNLOADING) {
			// An empty or null list gives the subclass a null adapter and shows the no-data state,
			// so later handlers that test adapter find none.
			if (list == null||list.size()==0) {
				adapter = null;
				initDownloadAdapter(adapter);
				volidateNoData();
				return;
			}
			adapter = new DownloadingAdapter(this, list);
			initDownloadAdapter(adapter);
		}
	}
	/**
	 * 下载列表状态转换命令
	 * 正常状态互相转换
	 *@param state 具体状态
	 */
	public void castInitState(int state){
		//避免自身空指针
		if (getCurrentPageIndex()==DOWNLOADING&&adapter!=null) {
			// These are the same edit and normal state codes that getEditState returns.
			switch (state) {
			case PlusticTag.STATE_EDIT:
				adapter.setAllDelete();
				showBottomClean();
				
				break;
			case PlusticTag.STATE_NORMAL:
				adapter.setAllNormal();
				hideBottomClean();
				break;

			}
		}
		
	}
	
	/**
	 * 删除命令
	 *@param position　删除条目的位置
	 */
	public void castDelete(int position){
		if (getCurrentPageIndex()==DOWNLOADING) {
			adapter.remove(position);
			volidateNoData();

		}
	}
	/**
	 * 全部删除命令
	 */
	public void castDeleteAll(){
		if (getCurrentPageIndex()==DOWNLOADING) {
			adapter.removeAll();
			volidateNoData();

		}
	}
	/**
	 * 替换图片命令
	 *@param position　操作对象
	 *@param iconState 具体状态
	 */
	public void castChangeIconState(int position, int iconState) {
		Log.i(Tag, "castChangeIconState...");
		// Unlike the other cast handlers, this runs on either page; with no adapter (no list of
		// downloads built yet, or an empty one) there is no row to change.
		if (adapter != null)
			adapter.changeIconState(position, iconState);
	}
	/**
	 * 更新相应的nodata的显示
	 */
	public void volidateNoData(){
		//正在下载的验证
		if (getCurrentPageIndex() == DOWNLOADING) {
			// Only switches to the no-data state; showing data again is left to castUpdate and
			// startDownLoading.
			if (adapter == null||adapter.getCount()==0) {
				noListData(DOWNLOADING);
			}
		}
	}
	//获取下载列表中的待下载的数据条数
	public static int getDownloadingDataSize() {
		DBAdapter db = DBAdapter.getInstance();
		List<TDownloadRecordData> infos = db.selectDownloadRecordUnfinished();
		// A null result from the database counts as zero.
		return (infos == null ? 0 : infos.size());

	}
	/**
	 * 根据当前页面清空对应的下载数据
	 */
	public void clearDownloadData() {
		switch (getCurrentPageIndex()) {
		case DOWNLOADED:
			clearAllFile();
			break;
		case DOWNLOADING:
			clearLoadList();
		
			break;
		
		default:
			break;
		}
	}
	//清除正在下载的列表
	public void clearLoadList() {
		// Nothing to clear: a toast and no dialog.
		if(adapter==null||adapter.getCount()==0){
			gotoToast(this, "下载列表无数据");
		}else{
		
			// Confirming this dialog leads to deleteAll, as this activity is its
			// DelAllDialogCallback.
			DelAllDialog delAllDialog = new DelAllDialog(DownLoadFunc.this, R.style.MyDialog,"是否清空下载列表?",this);
			delAllDialog.getWindow().setGravity(Gravity.TOP);
			delAllDialog.show();
			delAllDialog.getWindow().setLayout(TData.getInstance().getDisplayWidth(), LayoutParams.WRAP_CONTENT);
		}

	}
	@Override
	public void deleteAll() {
		Log.e("BD", "DownloadingFunc : deleteAll");
		// BINDER_REMOVE_ALL alone: the service leaves edit mode itself when it empties the queue
		// (leaving it first by BINDER_TOOGLE_EDIT_STATE restarted the paused download, whose file
		// then outlived the delete). The UI is cleared at once without waiting for the service.
		try {
			binder.transact(BinderCode.BINDER_REMOVE_ALL, null, null, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		hideBottomClean();
		noListData(DOWNLOADING);
		
	}
	/**
	 * 清除所有已经下载的数据
	 */
	public void clearAllFile() {
		if(pageDatas.get(getCurrentPageIndex()).getAdapter()==null||pageDatas.get(currentPageIndex).getAdapter().getCount()==0){
			gotoToast(this, "下载列表无数据");
		}else{
			// Position -1 with all=true: the delete-all branch of delect never reads position.
			DelDialog delDialog = new DelDialog(DownLoadFunc.this, R.style.MyDialog,"是否清空下载列表?",-1,true,this);
			delDialog.getWindow().setGravity(Gravity.TOP);
			delDialog.show();
			delDialog.getWindow().setLayout(TData.getInstance().getDisplayWidth(), LayoutParams.WRAP_CONTENT);
		}
	}
	/**
	 * 当跳出页面时，是编辑状态，需经过编辑取消按钮回到正常状态
	 * @param state 页面下标
	 */
	public void hideDowningDeleted(int state) {
		if (state == DOWNLOADING) {//下载状态
			// The edit state is read from mTData, not from isDel, which belongs to the downloaded
			// list.
			switch (getEditState()) {
			// Only STATE_EDIT needs the toggle; STATE_NORMAL is already normal.
			case PlusticTag.STATE_EDIT://当前是编辑状态
				transactToogleEditState();
				break;
			case PlusticTag.STATE_NORMAL:
				break;
			}
		}
	}
	private int getEditState() {
		return mTData.getDowningEditSTate();
	}
	/**
	 * 有数据时的事件
	 */
	public abstract void hasListData(int state);
	/**
	 * 无数据时的事件
	 */
	public abstract void noListData(int state);
	/**
	 * 更新已下载列表的显示
	 */
	public abstract void updateRecordList(DownLoadListAdapter adapter);
	/**
	 * 子类完成创建adapter以及其所需的相关数据
	 * @param adapter相应的adapter
	 */
	public abstract void initDownloadAdapter(DownloadingAdapter adapter);

	public abstract void gotoDownloadingView();

}
