/*
 * Shows the audio tracks of one product as list rows, highlights the row whose id matches the
 * track now playing, and turns a tap on a row's load button into a queued download.
 * setmProductAudioListData must be called before the list draws, because getView reads the track
 * array directly. The one shared click listener reads the row index from the button's tag.
 * insertDownloadRecordSelect then writes a single-track record to the database unless one already
 * exists. After that DownloadUtils.startDownload runs, and the returned message is shown as a
 * toast.
 */
package com.ts365.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ts365.R;
import com.ts365.data.TData;
import com.ts365.data.TDownloadRecordData;
import com.ts365.data.TProductAudioListData;
import com.ts365.data.TProductInfoData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.DataManager;
import com.ts365.logic.IconManager;
import com.ts365.service.Constant;
import com.ts365.util.DownloadUtils;
import com.ts365.util.ToolUtils;

public class AudioListAdapter extends BaseAdapter {

	static String Tag = AudioListAdapter.class.getSimpleName();

	private Context mContext = null;

	public AudioListAdapter(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * Scratch reference only; each row's holder is kept in its own view tag and fetched back from
	 * there on reuse.
	 */
	private productHodler mHodler = null;
	
	private TProductAudioListData mProductAudioListData = null;
	
	public void setmProductAudioListData(
			TProductAudioListData mProductAudioListData) {
		this.mProductAudioListData = mProductAudioListData;
	}

	private AudioListAdapterOnClickListener mOnClickListener = new AudioListAdapterOnClickListener();
	
	@Override
	public int getCount() {
		// The row count comes from the data's count field, not from the array length, so count
		// must not exceed audios.length or getView will index past the end of the array.
		return mProductAudioListData == null ? 0 : mProductAudioListData.count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.productitem, null);
			mHodler = new productHodler();
			mHodler.bookName = (TextView) convertView.findViewById(R.id.productitem_audioname);
			mHodler.loadButton = (ImageView) convertView.findViewById(R.id.productitem_loadbutton);
			mHodler.playingTag = (ImageView) convertView.findViewById(R.id.productitem_tag);
			convertView.setTag(mHodler);
		} else {
			mHodler = (productHodler) convertView.getTag();
		}

		String bookName = mProductAudioListData.audios[pos].audioName
				.toString();

		mHodler.bookName.setText(ToolUtils.ToDBC(bookName));
		mHodler.loadButton.setOnClickListener(mOnClickListener);
		// The row index is stored on the button as an Integer so the shared listener can tell
		// which track was tapped. It is reset on every bind because recycled views move between
		// positions.
		mHodler.loadButton.setTag(Integer.valueOf(pos));
		// The alternate background marks the row whose audio id equals the currently playing id;
		// every other row gets the plain background explicitly so a recycled highlighted view is
		// cleared.
		if(TextUtils.equals(TData.getInstance().getCurrentPlayAudioID(), mProductAudioListData.audios[pos].id)){
			convertView.setBackgroundResource(R.drawable.myviewcontentbg21);
		}else{
			convertView.setBackgroundResource(R.drawable.myviewcontentbg2);
		}
		
		return convertView;
	}

	private void InsertDownLoadAudio(int position) {

		Toast.makeText(mContext, insertDownloadRecordSelect(position), 500).show();
		DownloadUtils.startDownload(mContext);
	}

	/**
	 * Returns a message naming the track: "<name>已存在" when the database already holds a
	 * single-track record for this file id, otherwise "<name>已添加到下载列表" after inserting one.
	 * Book-level fields are copied from the product held by DataManager, so that product must be
	 * the one this list belongs to.
	 */
	public String insertDownloadRecordSelect(int position) {

		boolean existFileId = false; // 单本是否存在

		DBAdapter dbAdapter = DBAdapter.getInstance();

		existFileId = dbAdapter.existDownLoderRecordSingle(mProductAudioListData.audios[position].id);
		String returnMsg = "";
		if (existFileId) {
			returnMsg = mProductAudioListData.audios[position].audioName + "已存在";
		} else {
			TDownloadRecordData downRecordData = new TDownloadRecordData();
			TProductInfoData mProductInfoData = DataManager.getInstance().getTProductInfoData();
			downRecordData.bookId = mProductInfoData.id;
			downRecordData.bookname = mProductInfoData.title;
			downRecordData.volumenum = mProductInfoData.audioCount;
			downRecordData.author = mProductInfoData.author;
			downRecordData.coverurl = mProductInfoData.cover;
			TProductAudioListData.Audio audioTmp = 
					mProductAudioListData.audios[position];
			downRecordData.fileId = audioTmp.id;
			downRecordData.filename = audioTmp.audioName;
			// The track size string must parse as a float; a non-numeric or null value throws out
			// of this method and so out of the click handler.
			downRecordData.filesize = Float.parseFloat(audioTmp.size);
			downRecordData.alltime = audioTmp.time;
			downRecordData.all = Constant.AllState.SINGLE; // 单本
			downRecordData.downsize = 0;
			downRecordData.status = 0;
			downRecordData.url = "";

			// Logged before the neighbour ids are filled in, so the logged record never shows
			// prevFileid or nextFileid.
			Log.i(Tag, "单本插入的recordData:"
					+ downRecordData);

			// Neighbour ids link the record to the adjacent tracks, and at either end the field is
			// left unset. For example, position 0 of 3 gets only nextFileid = audios[1].id, and
			// position 2 gets only prevFileid = audios[1].id.
			if ((position - 1) >= 0) {
				downRecordData.prevFileid = mProductAudioListData.audios[position - 1].id;
			}
			if ((position + 1) < mProductAudioListData.audios.length) {
				downRecordData.nextFileid = mProductAudioListData.audios[position + 1].id;
			}

			dbAdapter.insertDownloadRecord(downRecordData);
			IconManager.getInstance().saveListenCollectDownloadImage(downRecordData.url);

			returnMsg = mProductAudioListData.audios[position].audioName + "已添加到下载列表";
		}
		return returnMsg;
	}

	public static class productHodler {
		TextView bookName;
		ImageView loadButton;
		ImageView playingTag;
	}

	class AudioListAdapterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.productitem_loadbutton:
				// The tag was written in getView as an Integer, so toString followed by parseInt
				// gives back the row position.
				InsertDownLoadAudio(Integer.parseInt(v.getTag().toString()));
				break;
			}
		}
	}
}
