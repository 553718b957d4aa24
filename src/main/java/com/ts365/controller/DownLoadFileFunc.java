/*
 * Backs the screen listing one product's downloaded audio files, leaving views and the background
 * to a subclass. The rows are read from the database by the product id in the launching intent and
 * kept in mDataManager. Each delete reads them again before and after removing a file. A delete
 * removes the file on disk and its database row, refreshes the list, and passes the new rows to
 * PlayDataManager when it holds this product. When no rows remain it also removes the product
 * icon. Playing a row opens Play when its file is present; a missing file's row is deleted and
 * ACTION_UPDATE_LOADED is broadcast.
 */
package com.ts365.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.ts365.R;
import com.ts365.adapter.DownLoadFileAdapter;
import com.ts365.data.TData;
import com.ts365.data.TDownloadRecordData;
import com.ts365.data.TPlayRecordData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.IconManager;
import com.ts365.logic.PlayDataManager;
import com.ts365.service.AudioDownLoadUtil;
import com.ts365.ui.DownLoad;
import com.ts365.ui.Play;
import com.ts365.window.DelAllDialog;
import com.ts365.window.DelDialog;

import java.io.File;

/**
 * 打开 "东西下载记录" 界面的功能
 */
public abstract class DownLoadFileFunc extends BaseActivity implements DelDialog.DelDialogCallback,DelAllDialog.DelAllDialogCallback{

	/**
	 * Created only when the product has rows; hasData and clearAllFile treat null as an empty
	 * list.
	 */
	private DownLoadFileAdapter adapter;
	private String productId = "";
	private String productName = "";
	/**
	 * Broadcast after a row is dropped because its file is gone.
	 */
	public static final String ACTION_UPDATE_LOADED = "com.ts365.ACTION.UPDATE_LOAD";
	
	static String Tag = DownLoadFileFunc.class.getSimpleName();
	

	public DownLoadFileFunc(){
	// Field initializers run before the constructor body, so mHandler already exists when it is
	// registered with mTData.
	mTData.setDownloadFileHandler(mHandler);
	}
	public abstract void editFocused(boolean isFocused);
	public abstract void updateRecordList(DownLoadFileAdapter adapter);
	public abstract void setBackGround(boolean isVisibility);

	/**
	 * 获得下载的文件（产品）记录(带有键值的)
	 */
	public void getDownloadFileRecord(){
		Intent intent = getIntent();
		productId = intent.getStringExtra("productid");
		productName = intent.getStringExtra("productname");
		mDataManager.setDownloadFileDatas(DBAdapter.getInstance().selectDownloadFileRow(productId));
		hideLoadingBar();
		// With no rows, the screen opens DownLoad and finishes.
		if (mDataManager.getDownloadFileDatas() != null && mDataManager.getDownloadFileDatas().length > 0) {
			
			adapter = new DownLoadFileAdapter(this, mDataManager.getDownloadFileDatas());
			updateRecordList(adapter);
		} else {
			
			Intent downloadIntent = new Intent(this, DownLoad.class);
			startActivity(downloadIntent);
			finish();
		}
	}

	/**
	 * 开启或关闭编辑
	 */
	public void toogleEdit(){
		// editFocused gets the opposite of the current edit state; with no adapter it is told true
		// and nothing is toggled.
		if (adapter != null && adapter.isEdit()) {
			editFocused(false);
		} else {
			editFocused(true);
		}
		if (adapter != null) {
			adapter.toogleEdit();
		}
	}
	
	/**
	 * 删除下载文件记录
	 * @param position 数据所在列表的下标
	 */
	public void removeFile(int position){
		// The dialog is given the position and false, and calls back delect on confirm.
		DelDialog dialog = new DelDialog(this, R.style.MyDialog, 
				"是否删除该作品？", position, false, this);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.show();  
		dialog.getWindow().setLayout(TData.getInstance().getDisplayWidth(),
				LayoutParams.WRAP_CONTENT);  
	}
	
	/**
	 * 删除下载文件记录 : 删除所有
	 */
	public void clearAllFile(){
		System.out.println("adapter.getCount() === " + (adapter == null ? 0 : adapter.getCount()));
		if (adapter == null || adapter.getCount() == 0) {
			gotoToast(this, "下载列表无数据");
		} else {
			DelAllDialog dialog = new DelAllDialog(this, R.style.MyDialog,
		    		"是否清空下载列表?", this);
			dialog.getWindow().setGravity(Gravity.TOP);
			dialog.show();
			dialog.getWindow().setLayout(TData.getInstance().getDisplayWidth(),
				    LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * 删除单条下载记录
	 * @param pos 位置
	 * @param all 是否来自清除所有记录
	 */
	@Override
	public void delect(int pos, boolean all) {
		mDataManager.setDownloadFileDatas(DBAdapter.getInstance().
				selectDownloadFileRow(productId));//每次删除的时候都从数据库中取一次最新数据
		// A position past the end of the freshly read rows does nothing.
		if (mDataManager.getDownloadFileDatas()!=null&&mDataManager.getDownloadFileDatas().length > 0 && pos < mDataManager.getDownloadFileDatas().length) {
			// The file now playing cannot be deleted.
			if (TextUtils.equals(mTData.getCurrentPlayAudioID(),mDataManager. getDownloadFileDatas()[pos].fileId)) {
				gotoToast(this,mDataManager. getDownloadFileDatas()[pos].filename + "文件正在播放，无法删除");
			} else {
					
				// The cover is read before the row is deleted, for removing the icon once the list
				// is empty.
				String coverurl = mDataManager.getDownloadFileDatas()[pos].coverurl;
				// The value passed is the fileId, which names the file on disk and keys its
				// database row.
				deleteSingleFile(mDataManager.getDownloadFileDatas()[pos].fileId);
				adapter.deleteItem(pos);
				// Read again after the delete, so taps and offline previous/next use the rows left.
				mDataManager.setDownloadFileDatas(DBAdapter.getInstance().selectDownloadFileRow(productId));
				if (TextUtils.equals(PlayDataManager.getInstance().getProductId(), productId)) {
					PlayDataManager.getInstance().setDownloadRecordDatas(mDataManager.getDownloadFileDatas());
				}

				//背景图处理
				setBackGround(hasData());
				//存放已下载的数据为 0 的时候去删除Icon
				if(mDataManager.getDownloadFileDatas().length <= 0){
					IconManager.getInstance().deleteListenCollectDownloadIcon(IconManager.DOWNLOAD, coverurl);
				}
			
				// Tells the download screen's handler to refresh its list.
				mTData.getDownloadHandler().sendEmptyMessage(UPDATEAUDIOLIST);
				
			}
		}
	}
	
	/**
	 * 清空下载列表
	 */
	@Override
	public void deleteAll() {
		if (mDataManager.getDownloadFileDatas() != null && mDataManager.getDownloadFileDatas().length > 0) {
			// After each delete the rows are read again and shrink, so i-- keeps i on the row that
			// moved down. For rows A, B (playing), C: A goes with i back at 0, B gets a toast and
			// i moves to 1, then C goes and the loop ends with only B left.
			for (int i = 0; i < mDataManager.getDownloadFileDatas().length; i++) { //数据库
				if (TextUtils.equals(mTData.getCurrentPlayAudioID(), mDataManager.getDownloadFileDatas()[i].fileId)) {
					gotoToast(this, mDataManager.getDownloadFileDatas()[i].filename + "文件正在播放，无法删除");
				} else {
					delect(i, true);
					i--;
				}
			}

		}
	}
	
	boolean hasData(){
		
		if(adapter == null || adapter.getCount() == 0){
			return  false;
		}else{
			return  true;
		}
	}
	
	
	/**
	 * 删除mp3文件,释放磁盘空间
	 */
	private void deleteSingleFile(String fileName) {
		
		// The path is the download directory plus "/" plus the fileId; the database row is deleted
		// even when the file is gone.
		File oldFile = new File(AudioDownLoadUtil.getDownLoaderPath() + "/" + fileName);
		
		System.out.println("deleteSinglePath===" + AudioDownLoadUtil.getDownLoaderPath() + "/" + fileName);
		
		if (oldFile.exists()) {
			
			oldFile.delete();	
		
		}
		DBAdapter.getInstance().deleteDownLoderFile(fileName);
	}
	
	/**
	 * 进入播放
	 * @param position 数据位置
	 */
	public void gotoPlay(int position) {
		goOffPlay2(position);
	}
	/**
	 * 离线播放
	 * 
	 * 加了判断sd卡文件是否存在
	 */
	public void goOffPlay2(int position) {
		TDownloadRecordData drd = mDataManager.getDownloadFileDatas()[position]; 

		File oldFile = new File(AudioDownLoadUtil.getDownLoaderPath() + "/" + drd.fileId);
		// The file must exist and be non-empty to play.
		if (oldFile!=null&&oldFile.exists()&&(oldFile.length() != 0)) {
			mTData.setCurrentPlayAudioID(mDataManager.getDownloadFileDatas()[position].fileId);
			mTData.setCurrentPlayBookID(mDataManager.getDownloadFileDatas()[position].bookId);
			Intent intent = new Intent(this, Play.class);
			intent.putExtra("audioId", mDataManager.getDownloadFileDatas()[position].fileId);
			intent.putExtra("audioname", mDataManager.getDownloadFileDatas()[position].filename);
			intent.putExtra("productid", productId);
			intent.putExtra("productname", productName);
			// alltime is sent as the track length.
			intent.putExtra("max", mDataManager.getDownloadFileDatas()[position].alltime);//所有时间
			Log.e(Tag, "mTData.getOffRecordData()[arg2].author = " + mDataManager.getDownloadFileDatas()[position].author);
			intent.putExtra("author", mDataManager.getDownloadFileDatas()[position].author);
			intent.putExtra("cover", mDataManager.getDownloadFileDatas()[position].coverurl);
			intent.putExtra("volumenum", mDataManager.getDownloadFileDatas()[position].volumenum);
				
			// A stored play time is sent as "seconds" so playback resumes from it.
			TPlayRecordData cprd = DBAdapter.getInstance().getPlayRecordByFileId(mDataManager.getDownloadFileDatas()[position].fileId);
			
			if (!TextUtils.isEmpty(cprd.playtime)) {
				intent.putExtra("seconds", cprd.playtime);
			}
			intent.putExtra("type", "local");
			// Sends the runtime subclass's simple name.
			intent.putExtra("from", this.getClass().getSimpleName());// 来自哪个activity
			startActivity(intent);
		} else {
			Toast.makeText(this, "文件已不存在", Toast.LENGTH_SHORT).show();
			
			deleteSingleFile(drd.fileId);
			// The missing file's row is removed from the database and the list.
			adapter.deleteItem(position);
			// Read again, as after a delete, so later taps index the rows left.
			mDataManager.setDownloadFileDatas(DBAdapter.getInstance().selectDownloadFileRow(productId));
			Intent intent = new Intent(ACTION_UPDATE_LOADED);
			sendBroadcast(intent);
			
		}
	}
	
	/**
	 * 此Handler刷新下载记录列表
	 */
	public static final int UPDATEAUDIOLIST = 1;

	
   	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新（音频）列表
			case UPDATEAUDIOLIST:
					// The message may arrive before any rows are shown, so the adapter is checked
					// first.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				break;
			}
		}
	};
}
