/*
 * Runs a background Android service that downloads queued audio, either single episodes or whole
 * books taken one episode at a time, and keeps the database and the UI in step with each download.
 * onCreate loads the unfinished records and calls loadNext, and each later start command merges in
 * new records through reCheckRecords. loadNext looks from currentLoadingPosition for the first
 * WAITING record. If that record has a url it goes to loadAudio; otherwise getDownLoadAudio asks
 * the server and getDownLoadAudioResponse resolves the answer. The downloader's finish, pause,
 * error and close callbacks save the record, move the position and call loadNext again. The binder
 * methods pause, resume and remove records, and needWait makes them back off while a request or a
 * pause is still in progress.
 */
package com.ts365.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ts365.data.TData;
import com.ts365.data.TDownLoadAudioData;
import com.ts365.data.TDownloadRecordData;
import com.ts365.database.DBAdapter;
import com.ts365.download.AudioDownLoader;
import com.ts365.logic.IconManager;
import com.ts365.net.protocol.AudioDownLoadCallback;
import com.ts365.net.protocol.DownLoadingCallback;
import com.ts365.net.protocol.DownLoadingConn;
import com.ts365.service.Constant.AllState;
import com.ts365.service.Constant.BroadCastActions;
import com.ts365.service.Constant.FinishState;
import com.ts365.service.Constant.LoadIconState;
import com.ts365.service.Constant.PlusticTag;
import com.ts365.service.Constant.StringTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the queue of unfinished download records in recordDatas and runs at most one download at a
 * time, at index currentLoadingPosition. Callbacks and binder calls change the queue while holding
 * lock, and the UI only learns of changes through the broadcasts sent by the cast* methods.
 */
public class AudioDownLoadService extends Service implements
		AudioDownLoadCallback, DownLoadingCallback, BinderService {

	public static final int STOPSERVICE = 1;
	private static final String Tag = AudioDownLoadService.class
			.getSimpleName();

	/**下载器*/
	private AudioDownLoader audioDownLoader;

	/**
	 * Singleton adapter set in onCreate; every saved change to a record's state goes through it.
	 */
	private DBAdapter db;

	/**
	 * Queue of unfinished records. Its indices are the positions given to the downloader and sent
	 * to the UI, so every removal has to keep currentLoadingPosition in step. It is null when the
	 * database query returns null.
	 */
	private List<TDownloadRecordData> recordDatas;

	// 13: 普通状态, 14: 编辑状态
	private int currentEditState  = PlusticTag.STATE_NORMAL;

	/**
	 * One Intent is reused for every progress broadcast; castPercent overwrites its extras on each
	 * update.
	 */
	private Intent percentIntent;

	private AudioDownLoadDataBinder binder;

	/**
	 * Set just before the URL request and cleared when its answer is handled. While it is true,
	 * needWait returns true and user toggles are ignored.
	 */
	private boolean isConnecting; // 是否正获取下载路径

	/**当前下载位置*/
	private int currentLoadingPosition;

	private boolean isActivityAlive;

	/**
	 * 1 for a single-episode record, 2 for a whole-book record. It is set before a load starts and
	 * decides which table the callbacks write to and which error text is shown.
	 */
	private int currentLoadKind;

	/**
	 * Guards recordDatas and currentLoadingPosition for callbacks, binder calls and background
	 * removals. Java monitors are reentrant, so loadNext can take it again from inside a callback
	 * that already holds it.
	 */
	private Object lock = new Object();
	
	/**
	 * Read by needWait; it is true only while audioDownLoadOnPause is running.
	 */
	private boolean isPausing;
	//当前队列下载状态
	private boolean loadOk;

	/**
	 * 初始化界面进行判断
	 */
	@Override
	public void onCreate() {
		Log.i(Tag, "service onCreate...");
		binder = new AudioDownLoadDataBinder(this);
		percentIntent = new Intent();
		// The downloader is created in looping mode with this service as its callback, so every
		// AudioDownLoadCallback method below is driven by it.
		audioDownLoader = AudioDownLoader.getLoopingModeLoader(
				AudioDownLoadUtil.getDownLoaderPath(), this);
		// 读取数据库
		db = DBAdapter.getInstance();
		// 查询数据库中的下载记录操作，并添加到下载队列中
		recordDatas = db.selectDownloadRecordUnfinished();
		Log.i(Tag, "onCreate查询recordDatas:" + recordDatas);
		// loadOk means the queue is idle. It becomes true here when there is nothing to start,
		// that is an empty or null list or a list where every record is paused.
		loadOk = false;
		if (recordDatas == null || recordDatas.size() == 0) {
			loadOk = true;
		} else {
			// currentLoadingPosition still has its int default of 0 here, so this logs the first
			// record.
			Log.e(Tag, "recordDatas.size = " + recordDatas.size() + " recordData.author = " + recordDatas.get(currentLoadingPosition).author);
			// If every record is paused, nothing starts. Otherwise loadNext looks from index 0 for
			// a WAITING record.
			if(isAllPause()){
				loadOk = true;
			}else{
				//有下载任务
				loadNext();
			}
		}
		
	}

	/**
	 * 首次进入监听检测是否进行了重新的下载
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(Tag, "service onStart...");
		super.onStart(intent, startId);
		// Each start command reads the database again, so records added while the service runs
		// join the queue.
		reCheckRecords();
		
	}

	/**
	 * 重新检测下载数据
	 */
	private void reCheckRecords() {
		// The whole merge runs under lock, so no callback can see the list while it is half
		// changed.
		synchronized (lock) {
			List<TDownloadRecordData> tempRecordDatas = db
					.selectDownloadRecordUnfinished();//查询数据库中是否有新的下载请求或者等待下载任务
			Log.i(Tag, "原来存在的下载列表:" + recordDatas);
			Log.i(Tag, "数据库查出来的下载列表:" + tempRecordDatas);
			// A null query result returns early, with nothing merged and nothing broadcast.
			if (tempRecordDatas == null) {
				return;
			}else{
				List<TDownloadRecordData> addtemp = new ArrayList<TDownloadRecordData>();
				// A SINGLE record already in the queue matches only a new record with the same
				// fileId and the same all value. An ALL record already in the queue matches any
				// new record of the same bookId. Example: the queue holds ALL for book B and a
				// SINGLE episode of B arrives; inOld becomes true and the episode is not added.
				for (TDownloadRecordData recordNew : tempRecordDatas) {
					boolean inOld = false;
					if(recordDatas==null){
						return;
					}
					for (TDownloadRecordData recordOld : recordDatas) {
						switch (recordOld.all){
						case AllState.SINGLE:
							// Uses |= so a match found earlier in the loop is kept.
							inOld |= recordOld.fileId.equals(recordNew.fileId)&&recordOld.all==recordNew.all;
							break;
						case AllState.ALL:
							if(recordOld.bookId.equals(recordNew.bookId)){
								inOld = true;
							}
							break;
						}
					}
					if(!inOld){
						addtemp.add(recordNew);
					}
				}
				//防止重复数据加入
				recordDatas.addAll(addtemp);
				Log.i(Tag, "hasWaiting():"+hasWaiting());
				Log.i(Tag, "loadOk:"+loadOk);
				Log.i(Tag, "needWait():"+needWait());
				//当前下载任务为完成并且处于等待下载，且不是在连接或者下载状态时
				if (hasWaiting() & loadOk && !needWait() && hasNet()) {
					currentLoadingPosition = 0;
					loadOk = false;
					loadNext();
				}
				// The full list and the edit state are broadcast on every pass, even when nothing
				// was added, so the UI rebuilds its adapter.
				castInitAdapter(recordDatas);				
				castEditState(currentEditState);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(Tag, "service oBind...");
		return binder;
	}

	@Override
	public void onDestroy() {
		Log.i(Tag, "service onDestroy...");
		// close is called only if onCreate created the downloader.
		if (audioDownLoader != null) {
			audioDownLoader.close();
		}
	}

	/**
	 * 下载过程中进度更新通知
	 */
	@Override
	public void audioProgressUpdate(int position, int percent) {
		synchronized (lock) {
			// The broadcast runs under lock because it reads currentLoadingPosition.
			castPercent(position, percent);
		}
	}

	/**
	 * 下载成功后跟新数据库
	 */
	@Override
	public void audioDownLoadFinish(int position, int loadSize) {
		Log.e(Tag, "position = " + position + "下载完成 loadSize = " + loadSize);
		synchronized (lock) {
			TDownloadRecordData currentRecord = getRecordData(position);
			switch (currentLoadKind) {
			// Single episode: the record is saved as finished and removed. currentLoadingPosition
			// now names the record that followed it, which is why it is not incremented.
			// castFinish sends the index that was removed.
			case 1:
				currentRecord.status = FinishState.FINISH;
				currentRecord.downsize = loadSize;
				currentRecord.iconState = LoadIconState.FINISH;
				db.upDateDownLoadSingle(currentRecord);
				recordDatas.remove(currentLoadingPosition);
				Log.e(Tag, "audioDownLoadFinish : 完成下载 loadSize = " + loadSize);
				castFinish(currentLoadingPosition, PlusticTag.FINISH_POSITION);
				break;
			// Whole book: the slot is replaced by a new WAITING record for nextFileId that carries
			// the book details. The queue keeps one entry per book, moving one episode at a time.
			// The new record has no url, so loadNext will fetch one.
			case 2:
				TDownloadRecordData nextRecord = new TDownloadRecordData();
				nextRecord.fileId = currentRecord.nextFileId;
				nextRecord.all = AllState.ALL;
				nextRecord.bookname = currentRecord.bookname;
				nextRecord.bookId = currentRecord.bookId;
				nextRecord.iconState = LoadIconState.WAITING;
				nextRecord.coverurl = currentRecord.coverurl;
				nextRecord.author = currentRecord.author;
				nextRecord.volumenum = currentRecord.volumenum;
				recordDatas.set(currentLoadingPosition, nextRecord);
				currentRecord.status = FinishState.FINISH;
				currentRecord.downsize = loadSize;
				currentRecord.iconState = LoadIconState.FINISH;
				Log.e(Tag, "currentLoadingPosition = "+currentLoadingPosition);
				Log.e(Tag, "currentRecord.author = "+currentRecord.author); 
				Log.e(Tag, "currentRecord.volumenum = "+currentRecord.volumenum); 
				// The finished episode is saved through finishUpDateDownLoadAll. After the set
				// above, this object is no longer in the queue.
				db.finishUpDateDownLoadAll(currentRecord);
				currentRecord.status = FinishState.UN_FINISH;
				castFinish(currentLoadingPosition, PlusticTag.FINISH_ALL);
				break;
			default:
				break;
			}

			// A removal can leave the position one past the end. Example: in a 3-record queue,
			// finishing index 2 leaves size 2 and position 2, which wraps to 0 before loadNext.
			if (recordDatas.size() > 0) {
				loadOk = false;
				if (currentLoadingPosition == recordDatas.size()) {
					currentLoadingPosition = 0;
				}
				loadNext();
			} else {
				loadOk = true;
			}
		}
	}

	/**
	 * 单单录下载进行暂停时进行数据库的维护和当前下载状态的设置
	 */
	@Override
	public void audioDownLoadOnPause(int position, int loadSize) {
		// This is set before taking lock, so needWait already reports true to binder calls while
		// this callback waits for or holds the lock.
		isPausing = true;
		synchronized (lock) {
			Log.i(Tag, "audioDownLoadOnPause....");
			// The record can be null if it was removed meanwhile. In that case only isPausing is
			// cleared.
			TDownloadRecordData currentRecord = getRecordData(position);
			if (currentRecord != null) {
				// The downloaded size is saved so a later load can continue from it.
				currentRecord.downsize = loadSize;
				currentRecord.iconState = LoadIconState.PAUSE;
				switch (currentLoadKind) {
				case 1:
					db.upDateDownLoadSingle(currentRecord);
					break;
				case 2:
					db.upDateDownLoadAll(currentRecord);
					break;
				default:
					break;
				}
				switch (currentEditState) {
				case PlusticTag.STATE_NORMAL:
					// Only single records move the position on, wrapping at the end; for example,
					// pausing index 2 of 3 gives 3, which becomes 0. A whole-book record keeps its
					// index, and loadNext steps past it because it is now PAUSE.
					castPause(currentLoadingPosition); // 广播播放暂停（通知Adapter）
					if (currentLoadKind == 1) {
						currentLoadingPosition++;
						if (currentLoadingPosition == recordDatas.size()) {
							currentLoadingPosition = 0;
						}
					}
	
					// When every record is paused, position -1 marks that nothing is current, and
					// loadNext and bindToogleEditState treat it that way.
					if (isAllPause()) {
						currentLoadingPosition = -1;
						loadOk = true;
					} else {
						loadNext();
					}
					break;
				// In edit state the pause came from bindToogleEditState. Nothing else is started;
				// only the edit state is broadcast again.
				case PlusticTag.STATE_EDIT:
					castEditState(PlusticTag.STATE_EDIT);
					break;
				}
			}
			Log.i(Tag, "执行isPausing = false;");
			isPausing = false;
		}
	}

	/**
	 * 在下载过程中关闭整个应用程序时通知调用
	 */
	@Override
	public void audioDownLoadOnClose(int position, int loadSize) {
		synchronized (lock) {
			Log.i(Tag, "audioDownLoadOnClose...");
			TDownloadRecordData currentRecord = getRecordData(position);
			// Only the active record gets its size from the callback. Every record is then saved
			// with its current values.
			currentRecord.downsize = loadSize;
			for (TDownloadRecordData record : recordDatas) {
				Log.i(Tag, "==record.fileName==" + record.filename);
				Log.i(Tag, "==record.status==" + record.status);
				Log.i(Tag, "==record.downsize==" + record.downsize);
				Log.i(Tag, "==record.all==" + record.all);
				Log.i(Tag, "==record.nextFileId==" + record.nextFileId);
				Log.i(Tag, "==record.iconState==" + record.iconState);
				// LOADING records are saved as WAITING so that the next onCreate finds them and
				// can start them.
				if (record.iconState == LoadIconState.LOADING) {
					record.iconState = LoadIconState.WAITING;
				}
				// Each record goes to the table that matches its kind.
				switch (record.all) {
				case AllState.SINGLE:
					db.upDateDownLoadSingle(record);
					break;
				case AllState.ALL:
					db.upDateDownLoadAll(record);
					break;
				default:
					break;
				}
				Log.i(Tag, "-------------------------------");
			}
			// The process is killed after saving, so no code after this runs.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 下载出错处理
	 */
	@Override
	public void audioDownLoadOnError(int position) {
		synchronized (lock) {
			Log.i(Tag, "audioDownLoadOnError....");
			String message = "下载错误";
			// The message follows currentLoadKind, which was set when this load started.
			switch (currentLoadKind) {
			case 1:
				message = "下载单集失败";
				break;
			case 2:
				message = "下载全书当前一集失败";
				break;
			default:
				break;
			}

			showToast(message);
			// The failed record goes back to WAITING, so a later pass tries it again.
			getRecordData(position).iconState = LoadIconState.WAITING;
			castChangeIconState(currentLoadingPosition, LoadIconState.WAITING);
			// With a network, the next index is tried, wrapping to 0; for example, a failure at
			// index 1 of 2 gives 2, which becomes 0. Without one, the queue is marked idle until
			// reCheckRecords or a toggle starts it.
			if (hasNet()) {
				currentLoadingPosition++;
				if (currentLoadingPosition == recordDatas.size()) {
					currentLoadingPosition = 0;
				}
				loadNext();
			} else {
				Log.i(Tag, "#########################");
				loadOk = true;
				showNoNet();
			}
		}
	}

	/**
	 * 获取下载音频
	 */
	@Override
	public void getDownLoadAudioResponse(TDownLoadAudioData data,
			boolean isTimeOut) {
		// The record asked for was removed meanwhile (index -1): the answer has nothing to load.
		if (getRecordData(currentLoadingPosition) == null) {
			isConnecting = false;
			return;
		}
		// The success path needs a non-null answer and no timeout.
		if (!(data == null || isTimeOut)) {
			String url = data.downLoadAudio.url;// 获取正常的url返回
			Log.e(Tag, "url = "+url);
			TDownloadRecordData currentRecord = getRecordData(currentLoadingPosition);
			// The url is stored on the record, so later calls to loadNext or the toggle methods
			// can start it without asking the server again.
			currentRecord.url = url;
			if (!TextUtils.isEmpty(url)) {
				switch (currentRecord.all) {
				case AllState.SINGLE:
					currentLoadKind = 1;
					// A file that already exists locally is marked finished without downloading.
					// downsize casts filesize before multiplying; for example, 2.7 becomes 2, and
					// 2*1024*1024 gives 2097152.
					if(AudioDownLoadUtil.isFileExist(currentRecord.fileId)){
						//存在该文件跳转处理下一个音频文件
						currentRecord.iconState = LoadIconState.FINISH;
						currentRecord.status = FinishState.FINISH;
						currentRecord.downsize = (int) currentRecord.filesize*1024*1024;
						db.upDateDownLoadSingle(currentRecord);
						// After the remove, currentLoadingPosition names the next record, which
						// loadNext then checks.
						recordDatas.remove(currentLoadingPosition);
						castFinish(currentLoadingPosition, PlusticTag.FINISH_POSITION);
						loadNext();
					}else{
						// The url is saved first, then the download continues from the stored
						// downsize.
						db.upDateDownLoadSingle(currentRecord);
						loadAudio(currentLoadingPosition, currentRecord.fileId,
								currentRecord.url, currentRecord.downsize);
					}
					break;
				case AllState.ALL:
					currentLoadKind = 2;
					// 1、从数据中找出当fileid的单条件记录
					if (db.existDownLoderRecordSingle(currentRecord.fileId)) {
						// 当前存在单体的记录
						Log.i(Tag, currentRecord.fileId + "存在此下载记录");
						// 同时删除当前正在下载的记录和等待下载的相当Id的记录
						db.deleteDownLoderAllUnFinish(currentRecord.fileId);
						// The queue entry moves to the following episode with its url cleared, so
						// loadNext requests that episode at the same index.
						currentRecord.fileId = data.nextAudio.id;
						currentRecord.url = "";
						loadNext();
					} else {
						Log.i(Tag, "数据库中不存在单集下载或下载未完成"
								+ data.downLoadAudio.id);
						// The entry is dropped. castFinish is sent with the index before the
						// removal, and afterwards the same index names the next record for
						// loadNext.
						if (data.downLoadAudio.id.equals("0") || TextUtils.isEmpty(currentRecord.fileId)) {
							//后台记录已删除录音单集
							currentLoadKind = 1;
							//删除下载管理下载器中记录
							castFinish(currentLoadingPosition, PlusticTag.FINISH_POSITION);
							this.recordDatas.remove(currentLoadingPosition);
							loadNext();
						} else {
							currentRecord.fileId = data.downLoadAudio.id;
							currentRecord.filename = data.downLoadAudio.audioName;
							// Float.parseFloat throws NumberFormatException if the server's size
							// is not numeric.
							currentRecord.filesize = Float.parseFloat(data.downLoadAudio.fileSize);
							currentRecord.downsize = 0;
							// nextFileId is kept so that audioDownLoadFinish can chain to the next
							// episode.
							currentRecord.nextFileId = data.nextAudio.id;
							currentRecord.all = AllState.ALL;
							currentRecord.status = FinishState.UN_FINISH;
							currentRecord.alltime = data.downLoadAudio.time;
							// 存在全书的本地记录
							if (db.existDownLoderRecordAllFileID(currentRecord.fileId)) {
								db.upDateDownLoadAll(currentRecord);
							} else {
								db.insertDownloadRecord(currentRecord);
								// save downloadImageUrl
								IconManager.getInstance().saveListenCollectDownloadImage(currentRecord.url);
							}
							
							// As with single records, an existing file is saved as finished. Here
							// the same object then moves to nextAudio as WAITING with no url, so
							// the entry stays at its index and loadNext asks for the next episode.
							if(AudioDownLoadUtil.isFileExist(currentRecord.fileId)){
								//存在该文件跳转处理下一个音频文件
								currentRecord.iconState = LoadIconState.FINISH;
								currentRecord.status = FinishState.FINISH;
								currentRecord.downsize = (int) currentRecord.filesize*1024*1024;
								db.upDateDownLoadAll(currentRecord);
								
								currentRecord.iconState = LoadIconState.WAITING;
								currentRecord.status = FinishState.UN_FINISH;
								currentRecord.downsize = 0;
								currentRecord.fileId = data.nextAudio.id;
								currentRecord.url = "";
								//下载任务队列中当前下载任务换成当前任务的下一个
								loadNext();
							}else{
								// 更新刷新PopwindowList
								castReferesh(currentLoadingPosition,
										currentRecord);
								loadAudio(currentLoadingPosition,
										currentRecord.fileId, url,
										currentRecord.downsize);
							}
						}
					}
					break;
				}
			}
		} else {
			// currentLoadKind is set only on the success path, so this text follows the kind of
			// the previous load.
			String message = "下载错误";
			switch (currentLoadKind) {
			case 1:
				message = "下载单集失败";
				break;
			case 2:
				message = "下载全书当前一集失败";
				break;
			}
			showToast(message);
			// 如果获取Url失败，则继续获取下一条
			getRecordData(currentLoadingPosition).iconState = LoadIconState.WAITING;
			castChangeIconState(currentLoadingPosition, LoadIconState.WAITING);
			// Same skip-and-wrap, or go-idle, as in audioDownLoadOnError.
			if (hasNet()) {
				currentLoadingPosition++;
				if (currentLoadingPosition == recordDatas.size()) {
					currentLoadingPosition = 0;
				}
				loadNext();
			} else {
				Log.i(Tag, "=============================");
				loadOk = true;
				showNoNet();
			}
		}
		// Every path that reaches here ends the request, so needWait stops blocking user actions.
		isConnecting = false;
	}

	/**
	 * get data
	 * @param position
	 * @return
	 */
	public TDownloadRecordData getRecordData(int position) {
		// Returns null when the list is null or empty, or when position is negative or not below
		// the list size.
		if (recordDatas != null && recordDatas.size() > 0
				&& position >= 0 && position < recordDatas.size()) {
			return recordDatas.get(position);
		} else {
			return null;
		}
	}

	/**
	 * check net
	 * 
	 * @return
	 */
	private boolean hasNet() {
		boolean bRet = false;
		// getActiveNetworkInfo returns null when there is no active network, which gives false.
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
		if (networkinfo != null) {
			bRet = networkinfo.isAvailable();
		}
		return bRet;
	}

	/**
	 * 显示没有网络连接
	 */
	private void showNoNet() {
		showToast("网络未连接，请检查网络");
	}

	/**
	 * 判断队列中的下载任务是否全部停止
	 * @return
	 */
	private boolean isAllPause() {
		// Starts as true, so an empty list counts as all paused.
		boolean allPause = true;
		for (int i = 0; i < recordDatas.size(); i++) {
			allPause &= (recordDatas.get(i).iconState == LoadIconState.PAUSE);
		}
		return allPause;
	}

	/**
	 * 检查全部下载任务中是否有等待下的状态
	 * @return
	 */
	private boolean hasWaiting() {
		// Starts as false, so an empty list has nothing waiting.
		boolean hasWait = false;
		for (int i = 0; i < recordDatas.size(); i++) {
			hasWait |= (recordDatas.get(i).iconState == LoadIconState.WAITING);
		}
		return hasWait;
	}

	/**
	 * 加载下一个等待下载的任务
	 */
	public void loadNext() {
		Log.i(Tag, "loadNext...");
		synchronized (lock) {
			// The flag is cleared before checking; the empty and all-paused returns set it back to
			// true.
			loadOk = false;

			if (recordDatas == null || recordDatas.size() == 0) {
				loadOk = true;
				return;
			}

			if (isAllPause()) { // 当前全部处于暂停的状况
				loadOk = true;
				return;
			}

			// Position -1 means nothing is current, after everything was paused or after the
			// active record was removed. Callers set the position to 0 before calling, as
			// reCheckRecords and bindToogleEditState do.
			if (!hasWaiting() || currentLoadingPosition == -1) { // 没有等待的任务或当前位置无效时不处理
				return;
			}

			// Each call starts work, returns, or moves one index forward, wrapping here. Since a
			// WAITING record exists, the scan reaches it. Example: 3 records, position 2 is PAUSE
			// and index 0 is WAITING, so the position goes 2, 3, 0 and index 0 loads.
			if (currentLoadingPosition == recordDatas.size()) { // 从0重新开始找
				Log.i(Tag, "执行1");
				currentLoadingPosition = 0;
				loadNext();
				return;
			}

			TDownloadRecordData record = getRecordData(currentLoadingPosition);
			// LOADING and PAUSE records are skipped. A WAITING record loads at once if it has a
			// url; otherwise its url is requested and the answer goes to getDownLoadAudioResponse.
			if (record.iconState == LoadIconState.WAITING) {
				// 如果url存在直接下载
				if (!TextUtils.isEmpty(record.url)) {
					if (record.all == AllState.ALL) {
						currentLoadKind = 2;
					} else {
						currentLoadKind = 1;
					}
					loadAudio(currentLoadingPosition, record.fileId,
							record.url, record.downsize);
				} else {
					// 获取URL
					getDownLoadAudio(record.fileId, record.all);
				}
			} else {
				// 往下走
				currentLoadingPosition++;
				Log.i(Tag, "======currentLoadingPosition======"
						+ currentLoadingPosition);
				loadNext();
			}
		}
	}

	/**
	 * 获取下载的音频单集的URL
	 * 
	 * @param fileId
	 */
	public void getDownLoadAudio(String fileId, int type) {
		// The record's all value is sent as a string type with the request. isConnecting is set
		// before the request is sent.
		if (hasNet()) {
			isConnecting = true;
			DownLoadingConn.getInstanct().getDownLoadAudio(fileId,
					Integer.toString(type), this, true);
		} else {
			// Nothing is asked: the queue is idle, so reCheckRecords may start it again.
			loadOk = true;
			showNoNet();
		}
	}

	/**
	 * 下载音频
	 * 
	 * @param currentLoadingPosition
	 * @param fileId
	 * @param url
	 * @param downSize
	 */
	public void loadAudio(int currentLoadingPosition, String fileId,
			String url, int downSize) {
		// The parameter hides the field of the same name. Without a network the queue is marked
		// idle instead.
		if (hasNet()) {
			audioDownLoader.load(currentLoadingPosition, fileId, url, downSize);
		} else {
			loadOk = true;
			showNoNet();
		}
	}

	private void showToast(String text) {
		// Any exception from making or showing the toast, such as one raised on a thread without a
		// Looper, is printed and swallowed, so the queue logic after the call still runs.
		try {
			Toast.makeText(this, text, 2000).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 删除对应下载记录
	 * @param fileId
	 */
	private void deleteSingleFile(String fileId) {
		// Deletes the local file and then its database row, both by fileId.
		AudioDownLoadUtil.deleteFile(fileId);
		db.deleteDownLoderFile(fileId);
	}

	/**
	 * 更新全部下载的全部下载记录
	 * @param bookId
	 */
	private void updateAllToSingle(String bookId) {
		db.updateDownLoderByPid(bookId);
	}

	/**
	 * 删除列表中的单个下载记录
	 * @param position
	 */
	@Override
	public void bindRemoveLoad(final int position) {

		// This runs off the main thread while holding lock. The index is adjusted so that it
		// still names the same record after the removal, or becomes -1 if the record being
		// downloaded is removed.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (lock) {
					// A position out of range gives null, and nothing is removed.
					TDownloadRecordData record = getRecordData(position);
					if (record != null) {
						if (position == currentLoadingPosition) {
							// The downloader is stopped before its record is deleted.
							audioDownLoader.remove();
							currentLoadingPosition = -1;
						} else if (position < currentLoadingPosition) {
							// Example: removing index 1 while index 3 downloads gives position 2,
							// which is the same record.
							currentLoadingPosition--;
						}

						// A whole-book entry also calls updateAllToSingle on its book's rows after
						// deleting the current episode.
						if (record.all == AllState.ALL) {
							deleteSingleFile(record.fileId);
							updateAllToSingle(record.bookId);
						} else {
							deleteSingleFile(record.fileId);
						}
						recordDatas.remove(position);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the main thread. Only an emptied queue is reset here;
				// otherwise the position keeps the value set in the background step.
				if (recordDatas.size() == 0) {
					loadOk = true;
					currentEditState  = PlusticTag.STATE_NORMAL;
					TData.getInstance().setDowningEditSTate(currentEditState);
					currentLoadKind = 1;
					currentLoadingPosition = 0;
				}
				castRemovePositionOk(position);
			}
		}.execute();
	}

	/**
	 * 清空下载
	 */
	@Override
	public void bindRemoveLoadAll() {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (lock) {
					// The active download is stopped before the list is cleared.
					audioDownLoader.remove();
					Iterator<TDownloadRecordData> ite = recordDatas.iterator();
					// ite.remove empties the list while iterating without a
					// ConcurrentModificationException.
					while (ite.hasNext()) {
						TDownloadRecordData record = ite.next();
						switch (record.all) {
						case AllState.SINGLE:
							deleteSingleFile(record.fileId);
							break;
						case AllState.ALL:
							deleteSingleFile(record.fileId);
							updateAllToSingle(record.bookId);
							break;
						}
						ite.remove();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Resets to idle defaults; with position 0, the next scan starts from the front.
				loadOk = true;
				currentLoadKind = 1;
				currentEditState  = PlusticTag.STATE_NORMAL;
				TData.getInstance().setDowningEditSTate(currentEditState);
				currentLoadingPosition = 0;
				castRemoveAllOK();
			}
		}.execute();
	}

	@Override
	public void bindSetActivityAlive(boolean alive) {
		isActivityAlive = alive;
	}

	/**
	 * 下载状态的暂停和开始
	 * @param position
	 */
	@Override
	public void bindToogleLoadState(int position) {
		synchronized (lock) {
			// Without a network only the toast is shown. While needWait is true the click is
			// ignored with no feedback.
			if (!hasNet()) {
				showNoNet();
			} else if (!needWait()) {
				// position has to be a valid index; List.get throws IndexOutOfBoundsException
				// otherwise.
				TDownloadRecordData record = recordDatas.get(position);
				Log.i(Tag, "isAllPause:"+isAllPause());
				// When everything is paused, the clicked record starts at once whatever its state,
				// and is marked LOADING.
				if (isAllPause()) {
					loadOk = false;
					currentLoadingPosition = position;
					if (!TextUtils.isEmpty(record.url)) {
						if (record.all == AllState.ALL) {
							currentLoadKind = 2;
						} else {
							currentLoadKind = 1;
						}
						loadAudio(currentLoadingPosition, record.fileId,
								record.url, record.downsize);
					} else {
						getDownLoadAudio(record.fileId, record.all);
					}
					record.iconState = LoadIconState.LOADING;
				} else if (position == currentLoadingPosition) {
					// 正在下载，点击后，修改数据库状态
					if (needWait()) {
						return;
					}
					// audioDownLoadOnPause then saves the record and, in normal state, moves on to
					// the next one.
					audioDownLoader	.pause();
					record.iconState = LoadIconState.PAUSE;
					
				} else {
					// 处于暂停状态的下载可以加入到下载列表，等待下载
					switch (record.iconState) {
					case LoadIconState.LOADING:
						record.iconState = LoadIconState.PAUSE;
						break;
					case LoadIconState.PAUSE:
						record.iconState = LoadIconState.WAITING;
						break;
					case LoadIconState.WAITING:
						record.iconState = LoadIconState.PAUSE;
						break;
					}
				}

				// The new state is saved to the record's own table and then broadcast.
				switch (record.all) {
				case AllState.SINGLE:
					db.upDateDownLoadSingle(record);
					break;
				case AllState.ALL:
					db.upDateDownLoadAll(record);
					break;
				}
				castChangeIconState(position, record.iconState);
			}
		}
	}

	/**
	 * 状态切换
	 */
	@Override
	public void bindToogleEditState() {
		synchronized (lock) {
			// Does nothing on an empty queue or while a request or pause is in progress.
			if (recordDatas == null || recordDatas.size() == 0) {
				return;
			}

			if (needWait()) {
				return;
			}

			switch (currentEditState ) {
			// Entering edit state pauses the current record and the downloader. Its pause callback
			// then finds STATE_EDIT and only broadcasts it, so no other record starts.
			case PlusticTag.STATE_NORMAL: // stop loading
				Log.i(Tag, "STATE_NORMAL@:" + currentLoadingPosition);
				currentEditState  = PlusticTag.STATE_EDIT;
				if (currentLoadingPosition != -1) {
					TDownloadRecordData record = getRecordData(currentLoadingPosition);
					if(record != null){
						if (record.iconState != LoadIconState.PAUSE) {
							// 状态处于非暂停状态
							record.iconState = LoadIconState.PAUSE;
							db.upDateDownLoad(record);
						}
					}
					castEditState(PlusticTag.STATE_EDIT);
					audioDownLoader.pause();
				} else {
					castEditState(PlusticTag.STATE_EDIT);
				}
				break;
			// Leaving edit state resumes the current record when it has a url. With position -1,
			// the scan restarts from 0 if anything is waiting.
			case PlusticTag.STATE_EDIT: // start loading
				Log.i(Tag, "STATE_EDIT@:" + currentLoadingPosition);
				currentEditState  = PlusticTag.STATE_NORMAL;
				// 处于停止状态的下载，则开始下载，或者，当前下载已暂停，可重新下载
				if (currentLoadingPosition != -1) {
					TDownloadRecordData record = getRecordData(currentLoadingPosition);
					record.iconState = LoadIconState.LOADING;

					if (!TextUtils.isEmpty(record.url)) {
						loadAudio(currentLoadingPosition, record.fileId,
								record.url, record.downsize);
					}
				} else {
					// 如果当前没有在下载，则找到第一个waiting的下载
					if (hasWaiting()) {
						currentLoadingPosition = 0;
						loadNext();
					}
				}
				castEditState(PlusticTag.STATE_NORMAL);
				break;
			}
			// The edit state is also stored in the TData singleton, as bindRemoveLoad and
			// bindRemoveLoadAll do.
			TData.getInstance().setDowningEditSTate(currentEditState);
		}
	}

	/**
	 * 下载过程中服务器连接或者下载过程中的状态是否需要等待
	 * @return
	 */
	private boolean needWait() {
		// True while a url request is outstanding, a pause callback is running, or the downloader
		// reports CONNECTING.
		return isConnecting || isPausing|| audioDownLoader.getState().equals(AudioDownLoader.Status.CONNECTING);
	}

	private void castEditState(int currentEditState) {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_EDIT_STATE);
		intent.putExtra(StringTag.EDIT_STATE_VALUE, currentEditState);
		AudioDownLoadService.this.sendBroadcast(intent);

	}

	private void castRemoveAllOK() {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_REMOVE_ALL_OK);
		sendBroadcast(intent);
	}

	private void castRemovePositionOk(final int position) {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_REMOVE_OK);
		intent.putExtra(StringTag.REMOVE_POSITION, position);
		AudioDownLoadService.this.sendBroadcast(intent);
	}

	private void castFinish(final int position, int finishKind) {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_FINISH);
		intent.putExtra(StringTag.LOAD_POSITION, position);
		intent.putExtra(StringTag.FINISH_KIND, finishKind);
		AudioDownLoadService.this.sendBroadcast(intent);
	}

	/**
	 * 更新刷新PopwindowList
	 * 
	 * @param position
	 * @param currentRecord
	 */
	private void castReferesh(int position, TDownloadRecordData currentRecord) {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_REPLACE_POSITION);
		intent.putExtra(StringTag.CURRENT_LOAD_POSITION, currentLoadingPosition);
		intent.putExtra(StringTag.RECORD_DATA, currentRecord);
		AudioDownLoadService.this.sendBroadcast(intent);
	}

	private void castPause(int position) {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_PAUSE);
		intent.putExtra(StringTag.LOAD_POSITION, position);
		AudioDownLoadService.this.sendBroadcast(intent);

	}

	/**
	 * The position extra comes from currentLoadingPosition; the position parameter is not read.
	 */
	private void castPercent(int position, int percent) {
		percentIntent.setAction(BroadCastActions.ACTION_UPDATE);
		percentIntent.putExtra(StringTag.PERCENT, percent);
		percentIntent.putExtra(StringTag.LOAD_POSITION, currentLoadingPosition);
		AudioDownLoadService.this.sendBroadcast(percentIntent);
	}

	private void castInitAdapter(List<TDownloadRecordData> recordDatas) {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_INIT_ADAPTER);
		// The whole queue is sent as a Serializable extra, so the list the database returns must
		// be serializable for this cast.
		intent.putExtra(StringTag.RECORD_DATAS, (Serializable) recordDatas);
		AudioDownLoadService.this.sendBroadcast(intent);
	}

	/**
	 * Used after toggles and failures, so the UI changes one row's icon without rebuilding the
	 * list.
	 */
	private void castChangeIconState(int position, int iconState) {
		Intent intent = new Intent();
		intent.setAction(BroadCastActions.ACTION_CHANGE_ICON_STATE);
		intent.putExtra(StringTag.LOAD_POSITION, position);
		intent.putExtra(StringTag.ICON_STATE, iconState);
		AudioDownLoadService.this.sendBroadcast(intent);
	}
	
}
