/*
 * Manages cover images cached on device storage: it downloads them, saves them as PNG files named
 * after the last URL segment, and looks them up again before fetching. Two folders sit under one
 * ts365 parent: the default icon folder found by getPath, and a listenCollectDownload folder for
 * covers of play, favorite and download records. clearIconFiles empties the icon folder and
 * reports progress to a Handler. copyToOtherFolder and copyAndDeleteFiles copy the icons still
 * named by database records into a sibling copyIcon folder and back, sharing the icons vector. The
 * class is a lazily created singleton, so iconPath, the size counters and mHandler are shared by
 * every caller.
 */
package com.ts365.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ts365.data.TDownloadRecordData;
import com.ts365.data.TPlayRecordData;
import com.ts365.data.TSaveRecordData;
import com.ts365.database.DBAdapter;
import com.ts365.util.ToolUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class IconManager {

	static String TAG = IconManager.class.getSimpleName();
	private static IconManager instance = null;
	/**
	 * Overwritten by getPath on every call; the defaultImageFolderPath initializer calls getPath
	 * during construction, so this already holds the icon folder once getInstance returns.
	 */
	private String iconPath = "";
	private int connRetry = 0; // getConnimage's retries of the current fetch

	/**
	 * Keys of the Hashtable sent with PREPAER and SETPROGRESS. Under PREPAER, FILESIZE_L is the
	 * folder's total byte count; under SETPROGRESS it is the bytes cleared so far. FILESIZE_S is
	 * the formatted remaining size in both.
	 */
	public class Prepare {
		public static final String FILESIZE_L = "filesize_l";
		public static final String FILESIZE_S = "filesize_s";
	}

	/**
	 * Message what-codes sent to mHandler: one PREPAER before deletion, one SETPROGRESS per
	 * deleted file and one END afterwards.
	 */
	public static final int PREPAER = 1;
	public static final int SETPROGRESS = 2;
	public static final int END = 3;
	/**
	 * Guards the size sums in getFolderSize and each delete-and-count step in clearFile.
	 */
	public Object lock = new Object();
	/**
	 * Remaining size of the icon folder during clearIconFiles, in bytes (filesize_l) and as text
	 * (filesize_s); clearFilesize_l counts the bytes deleted so far.
	 */
	public String filesize_s = "";
	public long filesize_l = 0;
	public long clearFilesize_l = 0;
	/**
	 * Stored by clearIconFiles; clearFile posts progress through it, so a handler must be set
	 * before clearFile deletes anything.
	 */
	public Handler mHandler;

	/**
	 * Record kinds passed to deleteListenCollectDownloadIcon; each selects which other record
	 * lists are searched before a cover is deleted.
	 */
	public static final int LISTEN = 1;//收听
	public static final int COLLECT = 2;//爱听
	public static final int DOWNLOAD = 3;//下载
	
	/**
	 * copyToOtherFolder fills copyIcon with the icons that records reference;
	 * listenCollectDownload holds the series covers saved by saveListenCollectDownloadImage.
	 */
	private String copyFilePath = "/copyIcon";
	private String defaultFilePath = "/icon";
	/**
	 * Icon file names gathered by copyToOtherFolder from play, favorite and download records. It
	 * may hold duplicates and stays null until that method runs.
	 */
	private Vector<String> icons;
	/**
	 * Evaluated once, at construction. setIcon and getIconParentPath keep this folder even if
	 * storage changes later, while getIcon calls getPath afresh.
	 */
	private String defaultImageFolderPath = getPath();
	private String listenCollectDownloadFolder = "/listenCollectDownload";
	/**
	 * 获取对象
	 */
	public static IconManager getInstance() {
		// Created on the first call; later calls return the same object.
		if (instance == null) {
			instance = new IconManager();
		}
		return instance;
	}

	/**
	 * 构造函数
	 */
	private IconManager() {

	}

	/**
	 * 获取网络图片
	 * 
	 * @param url 图片路径
	 * @return 返回bitmap
	 */
	public Bitmap getConnimage(String url) {
		// Returns null for an empty or malformed URL, for undecodable data, or when every retry
		// fails. A decoded bitmap is also written to the default icon folder.
		Bitmap bitmap = null;
		URL address = null;
		URLConnection connection = null;
		InputStream in = null;
		if (!TextUtils.isEmpty(url) && url.length() > 0) {
			try {
				address = new URL(url);
				connection = address.openConnection();
				// Only the connect phase is bounded, to five seconds; no read timeout is set here.
				connection.setConnectTimeout(5000);
				connection.connect();
				in = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					// setIcon never overwrites an existing file, so a refetch leaves an older
					// cached copy untouched.
					setIcon(url, bitmap);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// A failed fetch is tried again, up to five times in a row.
				if (connRetry++ < 5) {
					// Each nested call raises the shared counter: failures take it from 0 to 5,
					// six attempts in all. The innermost level then resets it to 0, as does every
					// level while unwinding.
					bitmap = this.getConnimage(url);
				}
				connRetry = 0;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return bitmap;

	}

	/**
	 * Saves bitmap as a lossless PNG named after the text following the last slash of url
	 * (a/b/c.jpg gives c.jpg). It goes into path, or into the default icon folder when path is
	 * empty. Missing folders are created, an existing file is kept as it is, and bitmap must be
	 * non-null.
	 */
	public void setIcon(String url, Bitmap bitmap, String path) {
		if (!TextUtils.isEmpty(url) && url.length() > 0) {
			String iconName = url.substring(url.lastIndexOf("/") + 1);
			System.out.println("iconName =" + iconName);
			String folderPath = defaultImageFolderPath;
			
			if(!TextUtils.isEmpty(path)) {
				folderPath = path;
			}
				
			System.out.println("getPath() =" + folderPath);
			if (folderPath.length() > 0) {
				File iconFolder = new File(folderPath);
				if(!iconFolder.exists()) { 
					iconFolder.mkdirs(); 
				}
		
				try {
					File icon = new File(folderPath + "/" + iconName);
					if (!icon.exists()) {
						icon.createNewFile();
							FileOutputStream fos = new FileOutputStream(icon);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							fos.close();
				     }
				} catch (IOException e) { 
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Saves into the default icon folder.
	 */
	public void setIcon(String url, Bitmap bitmap) {
		setIcon(url, bitmap, "");
	}
	
	/**
	 * 通过url获取本地的图标路径
	 * 
	 * @return 本地图标路径(path) 图标不存在则返回“”
	 */
	public String getIcon(String url) {
		// Looks only in the current getPath folder. A file of 10 bytes or fewer is deleted by
		// fileIsExists and reported as absent, so the caller gets an empty path back.
		if (!TextUtils.isEmpty(url) && url.length() > 0) {
			String iconName = url.substring(url.lastIndexOf("/") + 1);
			System.out.println("iconName =" + iconName);
			String folderPath = getPath();
			System.out.println("getPath() =" + folderPath);
			if (folderPath.length() > 0) {
				if (fileIsExists(folderPath + "/" + iconName)) {
					return folderPath + "/" + iconName;
				}
			}
		}
		return "";
	}

	/**
	 * Treats files of at most 10 bytes as broken, such as a zero-length file: they are deleted and
	 * reported missing.
	 */
	private boolean fileIsExists(String strFile) {
		File f = new File(strFile);
		if (!f.exists()) {
			return false;
		}

		if (f.length() <= 10) {// 过小的文件视为无效并删除
			f.delete();
			return false;
		}

		return true;
	}

	/**
	 * Uses <external storage>/ts365/icon when external storage is mounted, otherwise ts365/icon
	 * under the system data directory. The folder is created if needed, stored in iconPath and
	 * returned.
	 */
	private String getPath() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File SDFile = Environment.getExternalStorageDirectory();
			File destDir = new File(SDFile.getAbsolutePath()
					+ "/ts365/icon");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			iconPath = SDFile.getAbsolutePath() + "/ts365/icon";
		} else {
			File destDir = new File(Environment.getDataDirectory(),
					"ts365/icon");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			iconPath = destDir.getPath();
		}
		return iconPath;
	}

	/**
	 * Prefers the cached file from getIcon and otherwise downloads through getConnimage, which
	 * also caches it. A width and height both 0 select ScaleImage with factors 1 and 1; any other
	 * size uses ScaleImage2. An empty url yields the resource defautImageID, unscaled.
	 */
	public Bitmap getCoverBitmap(Context mContext, String url,
			float coverWidth, float coverHeight, int defautImageID) {

		Bitmap bitmap = null;

		if (!TextUtils.isEmpty(url)) {
			String iconpath = getIcon(url);
			if (!TextUtils.isEmpty(iconpath)) {
				if (coverWidth == 0 && coverHeight == 0) {
					bitmap = ToolUtils.ScaleImage(
							BitmapFactory.decodeFile(iconpath), 1, 1);
				} else {
					bitmap = ToolUtils.ScaleImage2(
							BitmapFactory.decodeFile(iconpath), coverWidth,
							coverHeight);

				}
			} else {
				if (coverWidth == 0 && coverHeight == 0) {
					bitmap = ToolUtils.ScaleImage(getConnimage(url), 1, 1);
				} else {
					bitmap = ToolUtils.ScaleImage2(getConnimage(url),
							coverWidth, coverHeight);

				}

			}
		} else {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					defautImageID);
		}

		return bitmap;
	}

	/**
	 * Sums file lengths recursively through subfolders; directories add nothing of their own.
	 */
	public long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] fileList = file.listFiles();
		for (File f : fileList) {
			if (f.isDirectory()) {
				size = size + getFolderSize(f);
			} else {
				synchronized (lock) {
					size = size + f.length();
				}

			}
		}
		return size;
	}

	public String getIconFolderSize() {
		return FormetFileSize(getIconFolderSize(getPath()));
	}

	/**
	 * Returns 0 for a plain file, when summing fails, or for a missing folder, which is then
	 * created.
	 */
	public long getIconFolderSize(String path) {
		long size = 0;
		File folder = new File(path);
		if (folder.exists()) {
			if (folder.isDirectory()) {
				try {
					size = getFolderSize(folder);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG, "不存在此文件夹");
			folder.mkdirs();
		}

		return size;
	}

	/**
	 * Picks the largest unit the size reaches, in powers of 1024, with two decimals: 1536 gives
	 * 1.50K and 3 * 1048576 gives 3.00M. The pattern drops a zero integer part, so 0 would read
	 * .00; it gets a leading 0 and becomes 0.00B, while 500 gives 500.00B.
	 */
	public String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS);
			if(fileSizeString.equals(".00")) {
				fileSizeString = "0" + fileSizeString;
			}
			fileSizeString += "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * Runs on the calling thread: it measures the folder, posts PREPAER with the totals, deletes
	 * files while clearFile posts progress, then posts END. clearFilesize_l is reset first, so
	 * each run counts from zero.
	 */
	public void clearIconFiles(Handler mHandler) {
		this.mHandler = mHandler;
		String path = getPath();
		filesize_l = getIconFolderSize(path);
		filesize_s = FormetFileSize(filesize_l);
		Log.e(TAG, "filesize_l = " + filesize_l + " filesize_s = " + filesize_s);
		clearFilesize_l = 0;
		Hashtable<String, Object> values = new Hashtable<String, Object>();
		values.put(Prepare.FILESIZE_L, filesize_l);
		values.put(Prepare.FILESIZE_S, filesize_s);
		this.mHandler.obtainMessage(PREPAER, values).sendToTarget();// 发送消息
		Log.e(TAG, "prepare");
		clearFile(new File(path));
		Log.e(TAG, "filesize_l = " + filesize_l + " filesize_s = " + filesize_s);
		this.mHandler.obtainMessage(END).sendToTarget();
		Log.e(TAG, "end");

	}

	/**
	 * Deletes files only, recursing into subfolders but leaving every directory in place; a
	 * missing or non-directory path is created as a folder instead. Each successful delete lowers
	 * filesize_l, raises clearFilesize_l and posts both. A failed delete gets one more attempt,
	 * which is neither counted nor reported.
	 */
	public void clearFile(File file) {
		if (!file.exists() || !file.isDirectory()) {
			Log.e(TAG, "不存在此文件夹");
			file.mkdirs();
			return;
		}
		// 删除目录下的文件
		File[] fileList = file.listFiles();
		for (File f : fileList) {
			if (f.exists() && f.isFile()) {
				synchronized (lock) {

					long fileSize = f.length();
					if (!f.delete()) {
						f.delete();
					} else {
						filesize_l -= fileSize;
						filesize_s = FormetFileSize(filesize_l);
						clearFilesize_l += fileSize;
						Hashtable<String, Object> values = new Hashtable<String, Object>();
						values.put(Prepare.FILESIZE_L, clearFilesize_l);
						values.put(Prepare.FILESIZE_S, filesize_s);
						mHandler.obtainMessage(SETPROGRESS, values)
								.sendToTarget();
					}
				}

			} else {
				try {
					clearFile(f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 复制和删除文件
	 * 
	 * @return
	 */
	public boolean copyAndDeleteFiles() {
		// Copies the icons listed by copyToOtherFolder from copyIcon back into iconPath, then
		// empties and removes copyIcon. It needs copyToOtherFolder first, since icons is filled
		// only there.
		Log.e(TAG, "复制和删除文件 开始");
		if (icons.size() == 0) {
			Log.e(TAG, "没有文件可以复制");
			return false;
		}
		if(iconPath == null) {
			iconPath = getPath();
		}
		// Parent of the icon folder: <root>/ts365/icon gives <root>/ts365, so the copy folder is
		// <root>/ts365/copyIcon.
		String parentPath = iconPath.substring(0, iconPath.lastIndexOf("/"));
		String copyFolderPath = parentPath + copyFilePath;
		if (copyFiles(copyFolderPath, iconPath, icons)) {
			File file = new File(copyFolderPath);
			deleteFile(file);
			// deleteFile leaves directories, so the emptied folder is removed here; File.delete
			// removes only an empty directory.
			file.delete();
			return true;
		}
		return false;
	}

	/**
	 * Recursively deletes files below file and leaves directories; null or missing input does
	 * nothing.
	 */
	public void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		} else {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					deleteFile(f);
				}
			} else {
				file.delete();
			}
		}

	}

	/**
	 * Gathers icon names from play records, then favorites, then downloads, and copies each file
	 * from the icon folder into copyIcon. Returns false when no record yields a name.
	 */
	public boolean copyToOtherFolder() {
		icons = new Vector<String>();
		icons = searchDownLoad(searchFavorite(searchPlayRecord(icons)));
		if (icons.size() == 0) {
			Log.e(TAG, "没有图片要复制");
			return false;
		}
		if(iconPath == null) {
			iconPath = getPath();
		}
		String parentPath = iconPath.substring(0, iconPath.lastIndexOf("/"));
		String copyToFolderPath = parentPath + copyFilePath;
		if (copyFiles(iconPath, copyToFolderPath, icons)) {
			return true;
		}
		return false;
	}

	/**
	 * 复制文件
	 * 
	 * @param icons
	 * @return
	 */
	private boolean copyFiles(String formFolderPath, String toFolderPath,
			Vector<String> icons) {
		// Copies each name from formFolderPath to toFolderPath, overwriting the target. A missing
		// source is logged and skipped, but the empty target file created for it remains. Returns
		// true for any non-empty list, even if copies failed.
		if (icons.size() == 0) {
			return false;
		}
		File toFolder = new File(toFolderPath);
		if(!toFolder.exists()) { 
			toFolder.mkdirs(); 
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		File toFile;
		File formFile;
		for (String s : icons) {
			try {
				toFile = new File(toFolder, s);
				if (!toFile.exists()) {
					toFile.createNewFile();
				}

				formFile = new File(formFolderPath, s);
				in = new FileInputStream(formFile);

				out = new FileOutputStream(toFile);

				// Sizes one buffer from available() and copies with a single read and write.
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				out.write(buffer);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Log.e(TAG, "复制文件结束");
		return true;
	}

	/**
	 * Appends the icon name of each play record's url and returns the same vector.
	 */
	public Vector<String> searchPlayRecord(Vector<String> results) {
		TPlayRecordData[] playRecordDatas = DBAdapter.getInstance()
				.selectPlayRecordRow();

		for (TPlayRecordData p : playRecordDatas) {
			results.add(getIconName(p.url));
		}
		return results;
	}

	/**
	 * Takes the text after the last slash; a url without a slash is returned whole.
	 */
	public String getIconName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public Vector<String> searchFavorite(Vector<String> results) {
		TSaveRecordData[] saveRecordDatas = DBAdapter.getInstance()
				.selectFavoriteRow();
		for (TSaveRecordData s : saveRecordDatas) {
			results.add(getIconName(s.url));
		}

		return results;
	}

	/**
	 * 获取数据库中的图片名字
	 * 
	 * @param results
	 * @return
	 */
	public Vector<String> searchDownLoad(Vector<String> results) {
		// Uses each download record's coverurl rather than a url field.
		List<TDownloadRecordData> downloadRecordDatas = DBAdapter.getInstance()
				.selectDownloadRecord();

		for (TDownloadRecordData d : downloadRecordDatas) {
			results.add(getIconName(d.coverurl));
		}

		return results;
	}
	
	
	/**
	 * Drops the last segment of the default folder, so <root>/ts365/icon gives <root>/ts365.
	 */
	String getIconParentPath(){
		return defaultImageFolderPath.substring(0, defaultImageFolderPath.lastIndexOf("/"));
	}
	/**
	 * 获取听、爱、下连续剧图片所在的路径
	 * @return
	 */
	public String getListenCollectDownloadPath(){
		return getIconParentPath() + listenCollectDownloadFolder;
	}
	
	/**
	 * 通过url获取听、爱、下连续剧图片本地的图标路径
	 * 
	 * @return 本地图标路径(path) 图标不存在则返回“”
	 */
	public String getListenCollectDownloadIconPath(String url) {
		// Same lookup as getIcon, including removal of files of 10 bytes or fewer, but in the
		// listenCollectDownload folder.
		if (!TextUtils.isEmpty(url) && url.length() > 0) {
			String iconName = url.substring(url.lastIndexOf("/") + 1);
			System.out.println("iconName =" + iconName);
			String folderPath = getListenCollectDownloadPath();
			System.out.println("getPath() =" + folderPath);
			if (folderPath.length() > 0) {
				if (fileIsExists(folderPath + "/" + iconName)) {
					return folderPath + "/" + iconName;
				}
			}
		}
		return "";
	}

	/**
	 * Downloads and stores a cover only when no valid copy is already there. The fetch is a single
	 * attempt, and nothing is written to the default icon folder.
	 */
	public void saveListenCollectDownloadImage(String coverurl) {
		Log.e(TAG, "saveListenCollectDownloadImage ");
		
		boolean isEmpty = TextUtils.isEmpty(getListenCollectDownloadIconPath(coverurl));
		if(isEmpty) {
			Bitmap bitmap = getBitmapFromUrl(coverurl);
			if(bitmap != null) {
				Log.e(TAG, "saveListenCollectDownloadImage 网络图片 不 为空,则去保存");
				setIcon(coverurl, bitmap, getListenCollectDownloadPath());
			} else {
				Log.e(TAG, "saveListenCollectDownloadImage 网络图片为空");
			}
		} else {
			Log.e(TAG, "url = " + coverurl + " 已存在");
		}
	}

	/**
	 * Single HTTP fetch with no caching; returns null on an empty or malformed URL, an I/O error
	 * or undecodable data. The cast expects an http or https URL.
	 */
	public Bitmap getBitmapFromUrl(String urlString) {
		Log.e(TAG, "getBitmapFromUrl : urlString = " + urlString);
		Bitmap bm = null;
		URL url = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		if (!TextUtils.isEmpty(urlString)) {
			try {
				url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				connection.setConnectTimeout(5000);
				is = connection.getInputStream();
				bm = BitmapFactory.decodeStream(is);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				connection.disconnect();
				if (is != null) {
					try {
						is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
				
			if (is != null) {
				try {
					is.close();
					connection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG, "urlStr = null");
		}
		
		return bm;
	}

	/**
	 * Deletes the stored cover only when no other kind of record still references coverurl; only
	 * the two lists other than type are searched. An unknown type finds no record, so the file is
	 * deleted.
	 */
	public void deleteListenCollectDownloadIcon(int type, String coverurl) {
		boolean exists = recordIsExists(type, coverurl);
		if(!exists) {
			Log.e(TAG, coverurl + "不存在");
			Log.e(TAG, "ListenCollectDownloadIconPath的地址是：" + getListenCollectDownloadIconPath(coverurl));
			// With no valid file stored, the path is empty and names no existing file, so
			// deleteFile does nothing.
			deleteFile(new File(getListenCollectDownloadIconPath(coverurl)));
		} else {
			Log.e(TAG, coverurl + "存在,则不删除");
		}
		
	}

	/**
	 * Maps LISTEN, COLLECT and DOWNLOAD to a search of the other two record lists; any other value
	 * gives false.
	 */
	private boolean recordIsExists(int type, String coverurl) {
		boolean result = false;
		switch (type) {
		case LISTEN:
			result = listenRecordExist(coverurl);
			break;
		case COLLECT:
			result = collectRecordExist(coverurl);
			break;
		case DOWNLOAD:
			result = downLoadRecordExist(coverurl);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 判断收藏或下载记录中是否存在此封面
	 * @param coverurl 封面图片
	 * @return
	 */
	private boolean listenRecordExist(String coverurl) {
		// Favorites are matched on url and downloads on coverurl, both compared exactly with
		// TextUtils.equals.
		TSaveRecordData[] saveRecordDatas = DBAdapter.getInstance().selectFavoriteRow();
		for(TSaveRecordData s:saveRecordDatas) {
			if(TextUtils.equals(s.url, coverurl)) {
				return true;
			}
		}
		List<TDownloadRecordData> downloadRecordDatas = DBAdapter.getInstance().selectDownloadRecord();
		for(TDownloadRecordData d:downloadRecordDatas) {
			if(TextUtils.equals(d.coverurl, coverurl)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断收听或下载记录中是否存在此封面
	 * @param coverurl 
	 * @return
	 */
	private boolean collectRecordExist(String coverurl) {
		// Play records are matched on url, download records on coverurl.
		TPlayRecordData[] playRecordDatas = DBAdapter.getInstance().selectPlayRecordRow();
		for(TPlayRecordData p:playRecordDatas) {
			if(TextUtils.equals(p.url, coverurl)) {
				return true;
			}
		}
		
		List<TDownloadRecordData> downloadRecordDatas = DBAdapter.getInstance().selectDownloadRecord();
		for(TDownloadRecordData d:downloadRecordDatas) {
			if(TextUtils.equals(d.coverurl, coverurl)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判断收藏或收听记录中是否存在此封面
	 * @param coverurl
	 * @return
	 */
	private boolean downLoadRecordExist(String coverurl) {
		// Favorites and play records are both matched on their url field.
		TSaveRecordData[] saveRecordDatas = DBAdapter.getInstance().selectFavoriteRow();
		for(TSaveRecordData s:saveRecordDatas) {
			if(TextUtils.equals(s.url, coverurl)) {
				return true;
			}
		}
		
		TPlayRecordData[] playRecordDatas = DBAdapter.getInstance().selectPlayRecordRow();
		for(TPlayRecordData p:playRecordDatas) {
			if(TextUtils.equals(p.url, coverurl)) {
				return true;
			}
		}
		return false;
	}
	
	
	
}
