package com.ts365.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.controller.DownLoadFileFunc;
import com.ts365.data.TData;
import com.ts365.data.TDownloadRecordData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The downloaded files of one book, in the order of the records it is given. In edit mode each row
 * shows a delete button that asks the screen to remove that file.
 */
public class DownLoadFileAdapter extends BaseAdapter {
	private DownLoadFileFunc context = null;
	private List<TDownloadRecordData> records = null;
	private boolean isEdit = false;

	public DownLoadFileAdapter(DownLoadFileFunc context, TDownloadRecordData[] records) {
		this.context = context;
		this.records = new ArrayList<TDownloadRecordData>(Arrays.asList(records));
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void toogleEdit() {
		isEdit = !isEdit;
		notifyDataSetChanged();
	}

	/** Drops the row once its file is deleted; later rows move up one place. */
	public void deleteItem(int pos) {
		records.remove(pos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.downloadfileitem, null);
		}
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(records.get(pos).filename);
		// Marks the file that is playing now.
		View playNow = v.findViewById(R.id.playinglistitem_playnow);
		if (TextUtils.equals(TData.getInstance().getCurrentPlayAudioID(), records.get(pos).fileId)) {
			playNow.setVisibility(View.VISIBLE);
		} else {
			playNow.setVisibility(View.INVISIBLE);
		}
		View delete = v.findViewById(R.id.delete);
		if (isEdit) {
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.removeFile(pos);
			}
		});
		return v;
	}
}
