/*
 * Loads the play-history records from the database into a ListenRecordAdapter and handles taps,
 * delete mode and deletion on that list, while the subclass owns the views through the abstract
 * hooks. recordDatas and the adapter are filled in the same order, so one position indexes both,
 * and each removal updates both together with the database. A tap either opens playback or, in the
 * delete mode toggled by delClick, asks the subclass to confirm, and that confirmation comes back
 * through delect.
 */
package com.ts365.controller;

import android.content.Intent;

import com.ts365.R;
import com.ts365.adapter.ListenRecordAdapter;
import com.ts365.data.TPlayRecordData;
import com.ts365.database.DBAdapter;
import com.ts365.logic.IconManager;
import com.ts365.logic.TagUtil;
import com.ts365.ui.Play;
import com.ts365.util.ToolUtils;
import com.ts365.window.DelDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenFunc extends BaseActivity implements
		DelDialog.DelDialogCallback {
	private static final String Tag = TagUtil.getTag(ListenFunc.class);
	/**
	 * Kept in database order, so an index here is also the adapter position of the same record,
	 * which delect and gotoPlay rely on.
	 */
	private List<TPlayRecordData> recordDatas;
	private ListenRecordAdapter adapter;
	private boolean m_bDel;

	public ListenFunc() {
		super();
	}

	public void getPlayRecord() {
		showLoadingBar(true, "");
		TPlayRecordData[] recordData = DBAdapter.getInstance()
				.selectPlayRecordRow();
		// With no rows, no adapter is built; the empty-data bar is shown and the subclass receives
		// null.
		if (recordData != null && recordData.length > 0) {
			recordDatas = getRecordDatas(recordData);
			adapter = new ListenRecordAdapter(mApplication, this);
			for (int i = 0; i < recordData.length; i++) {
				// Each row gets the book name, then the file name and the formatted play time
				// separated by a line break, plus the cover url.
				adapter.addItem(recordDatas.get(i).bookname,
						recordDatas.get(i).filename + "\n"
								+ ToolUtils.getText(recordDatas.get(i).playtime),
						recordDatas.get(i).url);
			}
			hideLoadingBar();
			updateRecordList(adapter);
		} else {
			showLoadingBar(false, "",
					getResources()
							.getString(R.string.listen_fail_get_discuss_text1),
					getResources()
							.getString(R.string.listen_fail_get_discuss_text2),
					R.drawable.nodataimg);
			updateRecordList(null);
		}
	}

	private List<TPlayRecordData> getRecordDatas(TPlayRecordData[] recordData) {
		if (recordData != null) {
			List<TPlayRecordData> l = new ArrayList<TPlayRecordData>();
			for (TPlayRecordData t : recordData) {
				l.add(t);
			}
			return l;
		}
		return null;
	}

	public abstract void updateRecordList(ListenRecordAdapter adapter);

	private String getTime(int time) {
		String minute = time / 60 + "";
		String seconds = time % 60 + "";
		return minute + ":" + seconds;
	}

	/**
	 * Does nothing until getPlayRecord has built an adapter; each call flips delete mode, shows or
	 * hides the clean button to match and redraws the rows.
	 */
	public void delClick() {
		if (adapter != null) {
			if (m_bDel) {
				m_bDel = false;
				hideCleanBtn();
			} else {
				m_bDel = true;
				showCleanBtn();
			}
			adapter.setDel(m_bDel);
			adapter.notifyDataSetChanged();
		}
	}

	public abstract void showCleanBtn();

	public abstract void hideCleanBtn();

	public void onClick(int position) {
		if (!m_bDel) {
			gotoPlay(position);
		} else {
			dialog(position, false);
		}
	}

	public abstract void dialog(int pos, boolean isClean);

	@Override
	public void delect(int pos, boolean isClean) {
		if (!isClean) {
			// the record is removed below, so keep its cover url first
			String url = recordDatas.get(pos).url;
			// The database row goes by book id, then the same index is dropped from both the list
			// and the adapter so they stay aligned; an emptied list hands the subclass null.
			DBAdapter.getInstance().deletePlayRecord(recordDatas.get(pos).bookId);
			recordDatas.remove(pos);
			adapter.removeItem(pos);
			adapter.notifyDataSetChanged();
			if (adapter.getCount() == 0) {
				updateRecordList(null);
			}
			IconManager.getInstance().deleteListenCollectDownloadIcon(IconManager.LISTEN, url);
		} else {
			adapter.removeAll();
			adapter.notifyDataSetChanged();
			DBAdapter.getInstance().deletePlayRecord();
			updateRecordList(null);
			for (TPlayRecordData data : recordDatas) {
				IconManager.getInstance().deleteListenCollectDownloadIcon(IconManager.LISTEN,
						data.url);
			}
		}
	}

	/**
	 * Nothing happens unless isWifi(this) returns true; REORDER_TO_FRONT brings an already running
	 * Play activity forward instead of stacking a new one.
	 */
	private void gotoPlay(int position) {
		if (isWifi(this)) {
			Intent intent = new Intent(this, Play.class);
			intent.putExtra("audioId", recordDatas.get(position).fileId);
			intent.putExtra("cover", recordDatas.get(position).url);
			intent.putExtra("productid", recordDatas.get(position).bookId);
			intent.putExtra("productname", recordDatas.get(position).bookname);
			intent.putExtra("seconds", recordDatas.get(position).playtime);
			intent.putExtra("volumenum", recordDatas.get(position).volumenum);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			System.out.println("fileId === " + recordDatas.get(position).fileId);
		}
	}

}
