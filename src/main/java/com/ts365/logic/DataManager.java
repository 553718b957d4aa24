/*
 * A process-wide key-value store that lets screens hand data objects and list adapters to one
 * another. getInstance lazily creates the single instance. Each setter puts its argument into
 * dataHashtable under a fixed KEY_ constant, and the matching getter reads it back and casts it to
 * the type that setter accepts. A value stays until it is replaced or until clearData empties both
 * tables, and a getter returns null if its setter has not run since then.
 */
package com.ts365.logic;

import com.ts365.adapter.AudioListAdapter;
import com.ts365.adapter.ProductListAdapter;
import com.ts365.data.TDownloadRecordData;
import com.ts365.data.TMsgData;
import com.ts365.data.TProductAudioListData;
import com.ts365.data.TProductInfoData;
import com.ts365.data.TRecommendClassData;
import com.ts365.data.TTopicListData;
import com.ts365.data.TTopicTopClasData;

import java.util.Hashtable;

public class DataManager {
	private static final String Tag = DataManager.class.getSimpleName();
	private static DataManager instance = null;
	/**
	 * Hashtable.put throws NullPointerException on a null value, so every setter needs a non-null
	 * argument.
	 */
	private Hashtable<String, Object> dataHashtable = new Hashtable<String, Object>();
	private Hashtable<String, Object> adapterHashtable = new Hashtable<String, Object>();

	public static final String KEY_TOPICTOPCLASSDATA = "KEY_TOPICTOPCLASSDATA";
	public static final String KEY_PRODUCTINFODATA = "KEY_PRODUCTINFODATA";
	public static final String KEY_AUDIOLISTADAPTER = "KEY_AUDIOLISTADAPTER";
	public static final String KEY_DOWNLOADFILEDATA = "KEY_DOWNLOADFILEDATA";
	public static final String KEY_TOPICAUDIOLISTADAPTER = "KEY_TOPICAUDIOLISTADAPTER";
	/**
	 * The string differs from the constant's name, but it clashes with no other key here, so the
	 * topic list accessors still work as long as both use this constant.
	 */
	public static final String KEY_TOPICAUDIOLISTDATA = "KEY_AUDIOLISTDATA";
	public static final String KEY_MSGDATA = "KEY_MSGDATA";
	public static final String KEY_PRODUCTAUDIOLISTDATA = "KEY_PRODUCTAUDIOLISTDATA";
	public static final String KEY_RECOMMEDDATA = "KEY_RECOMMEDDATA";
	public static final String KEY_PLAY_AUDIOLISTDATA = "KEY_PLAY_AUDIOLISTDATA";
	public static final String KEY_PLAY_AUDIOLISTADAPTER = "KEY_PLAY_AUDIOLISTADAPTER";
	public static final String KEY_HOMEPAGEDATA = "homePageData";

	/**
	 * The first call creates the instance and every later call returns that same object, so stored
	 * values persist across screens until clearData runs.
	 */
	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	/**
	 * After this, every getter returns null until its setter is called again.
	 */
	public void clearData() {
		dataHashtable.clear();
		adapterHashtable.clear();
	}

	private DataManager() {

	}

	public void setTopicTopClassData(TTopicTopClasData topicTopClasData) {
		dataHashtable.put(KEY_TOPICTOPCLASSDATA, topicTopClasData);
	}

	public TTopicTopClasData getTopicTopClassData() {
		// The cast holds because only setTopicTopClassData writes this key.
		return (TTopicTopClasData) dataHashtable.get(KEY_TOPICTOPCLASSDATA);
	}

	public void setTProductInfoData(TProductInfoData productInfoData) {
		dataHashtable.put(KEY_PRODUCTINFODATA, productInfoData);
	}

	public TProductInfoData getTProductInfoData() {
		return (TProductInfoData) dataHashtable.get(KEY_PRODUCTINFODATA);
	}

	public void setAudioListAdapter(AudioListAdapter adapter) {
		dataHashtable.put(KEY_AUDIOLISTADAPTER, adapter);
	}

	public AudioListAdapter getAudioListAdapter() {
		return (AudioListAdapter) dataHashtable.get(KEY_AUDIOLISTADAPTER);
	}

	/**
	 * The table keeps the array reference itself, so later changes to the caller's array elements
	 * are seen by getDownloadFileDatas callers.
	 */
	public void setDownloadFileDatas(TDownloadRecordData[] datas) {
		dataHashtable.put(KEY_DOWNLOADFILEDATA, datas);
	}

	public TDownloadRecordData[] getDownloadFileDatas() {
		return (TDownloadRecordData[]) dataHashtable.get(KEY_DOWNLOADFILEDATA);
	}

	/**
	 * The key is named for topic audio lists, yet the value is a ProductListAdapter, and
	 * getTopicAudioListAdapter casts back to that same type.
	 */
	public void setTopicAudioListAdapter(ProductListAdapter adapter) {
		dataHashtable.put(KEY_TOPICAUDIOLISTADAPTER, adapter);
	}

	public ProductListAdapter getTopicAudioListAdapter() {
		return (ProductListAdapter) dataHashtable
				.get(KEY_TOPICAUDIOLISTADAPTER);
	}

	public void setTopicAudioListData(TTopicListData data) {
		dataHashtable.put(KEY_TOPICAUDIOLISTDATA, data);
	}

	public TTopicListData getTopicAudioListData() {
		return (TTopicListData) dataHashtable.get(KEY_TOPICAUDIOLISTDATA);
	}

	public void setMsgData(TMsgData msgData) {
		dataHashtable.put(KEY_MSGDATA, msgData);
	}

	public TMsgData getMsgData() {
		return (TMsgData) dataHashtable.get(KEY_MSGDATA);
	}

	public void setTProductAudioListData(TProductAudioListData data) {
		dataHashtable.put(KEY_PRODUCTAUDIOLISTDATA, data);
	}

	public TProductAudioListData getTProductAudioListData() {
		return (TProductAudioListData) dataHashtable
				.get(KEY_PRODUCTAUDIOLISTDATA);
	}

	public void setTRecommendClassData(TRecommendClassData tRecommendClassData) {
		dataHashtable.put(KEY_RECOMMEDDATA, tRecommendClassData);
	}

	public TRecommendClassData getTRecommendClassData() {
		return (TRecommendClassData) dataHashtable.get(KEY_RECOMMEDDATA);
	}

}
