/*
 * Runs process-wide setup when the app starts. It reads the "PNO" manifest meta-data value, drops
 * its first character and stores it in the TData singleton, falling back to "0000". It then builds
 * four FinalBitmap image loaders as public fields, which activities reach through the Application
 * object. All four use the same SD-card cache directory, 5 load threads and a memory cache size of
 * 2; two of them also get a custom displayer.
 */
package com.ts365.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ts365.afinal.FinalBitmap;
import com.ts365.data.TData;
import com.ts365.util.AudioListDataDisplay;
import com.ts365.util.ProductDisplay;
import com.ts365.util.TopicImageDisplay;

public class NewApplication extends Application { 

	/**
	 * One disk cache directory is shared by every loader built below.
	 */
	public static final String CACHE="/sdcard/ts365/Cache/";
	public FinalBitmap mAudioListBitmap = null;
	public FinalBitmap mTopicHeadBitmap = null;
	public FinalBitmap mMainclassBitmap = null;
	public FinalBitmap mProductBitmap = null;

	@Override
    public void onCreate() {
        super.onCreate();
		
		ApplicationInfo info;
		try {
			info = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			
			 String pno = info.metaData.getString("PNO");
			if (pno != null) {
				 // Drops the first character, so a meta-data value of "X0123" is stored as "0123".
				 pno = pno.substring(1, pno.length());
				 TData.getInstance().PNO = pno;
					Log.i("TAG", "n=" + pno);
			} else {
				 TData.getInstance().PNO = "0000";
			}

		} catch (PackageManager.NameNotFoundException e) {
			 // A failed package lookup gives the same "0000" default as a missing PNO key.
			 TData.getInstance().PNO = "0000";
			e.printStackTrace();
		}
		
		initAudioListBitmap();
		initmTopicHeadBitmap();
		initMainclassBitmap();
		initmProductBitmap();
		Log.e("NewApplication", "mAudioListBitmap = "+mAudioListBitmap.toString());
		Log.e("NewApplication", "mTopicHeadBitmap = "+mTopicHeadBitmap.toString());
		Log.e("NewApplication", "mMainclassBitmap = "+mMainclassBitmap.toString());
    }

	/**
	 * Product images are limited to 158 wide by 122 high and are shown through ProductDisplay.
	 */
	private void initmProductBitmap() {
		mProductBitmap = new FinalBitmap(this);
		mProductBitmap.configBitmapLoadThreadSize(5);
		mProductBitmap.configDiskCachePath(CACHE);
		mProductBitmap.configMemoryCacheSize(2);
		mProductBitmap.configBitmapMaxHeight(122);
		mProductBitmap.configBitmapMaxWidth(158);
		mProductBitmap.configDisplayer(new ProductDisplay());	
		mProductBitmap.init();
		
	}

	/**
	 * Sets no displayer or size limits, so this loader keeps FinalBitmap's defaults for them.
	 */
	private void initMainclassBitmap(){
		mMainclassBitmap = new FinalBitmap(this);
		mMainclassBitmap.configBitmapLoadThreadSize(5);
		mMainclassBitmap.configDiskCachePath(CACHE);
		mMainclassBitmap.configMemoryCacheSize(2);
		mMainclassBitmap.init();
	}
	
	private void initmTopicHeadBitmap(){
		//在你的Application中初始化FinalBitmap
		mTopicHeadBitmap = new FinalBitmap(this);
		mTopicHeadBitmap.configBitmapLoadThreadSize(5);
		//设置图片缓存到SD卡中的路径
		mTopicHeadBitmap.configDiskCachePath(CACHE);
		mTopicHeadBitmap.configMemoryCacheSize(2);
		mTopicHeadBitmap.init();
		
		//设置显示器
		TopicImageDisplay mtTopicImageDisplay = new TopicImageDisplay();
		// The displayer is set here after init(), while initmProductBitmap sets it before init().
		mTopicHeadBitmap.configDisplayer(mtTopicImageDisplay);
		
	}
	
	private void initAudioListBitmap() {
		//在你的Application中初始化FinalBitmap
		mAudioListBitmap = new FinalBitmap(this);
		mAudioListBitmap.configBitmapLoadThreadSize(5);
		//设置图片缓存到SD卡中的路径
		mAudioListBitmap.configDiskCachePath(CACHE);
		mAudioListBitmap.configMemoryCacheSize(2);
		mAudioListBitmap.init();
		
		//设置显示器
		AudioListDataDisplay audioListDataDisplay = new AudioListDataDisplay();
		mAudioListBitmap.configDisplayer(audioListDataDisplay);
		
	}

}
