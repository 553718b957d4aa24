/*
 * Lists books as rows with a cover image, a shortened title, an HTML-formatted status line and
 * either a delete icon or an arrow, depending on delete mode. Titles, texts and cover URLs live in
 * three parallel vectors. addItem, removeItem and removeAll change all three together, so one
 * index names one row. getView inflates a fresh row on every call, so no view holder is kept.
 */
package com.ts365.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.application.NewApplication;
import com.ts365.util.ToolUtils;

import java.util.Vector;

public class DownLoadListAdapter extends BaseAdapter {
	private Context context = null;
	private NewApplication mApplication;
	private Vector<String> titleV;
	private Vector<String> textV;
	private Vector<String> covers;
	private boolean m_bDel;

	public DownLoadListAdapter(NewApplication application, Context context) {
		this.context = context;
		this.mApplication = application;
		titleV = new Vector<String>();
		textV = new Vector<String>();

		covers = new Vector<String>();
	}

	public void addItem(String title, String text, String url) {
		this.titleV.add(title);
		this.textV.add(text);

		this.covers.add(url);
	}

	public void removeItem(int pos) {
		this.titleV.remove(pos);
		this.textV.remove(pos);

		this.covers.remove(pos);
	}

	public void removeAll() {
		this.titleV.removeAllElements();
		this.textV.removeAllElements();

		this.covers.removeAllElements();
	}

	/**
	 * Only changes the flag; rows show the new icon the next time they are drawn, since no redraw
	 * is triggered here.
	 */
	public void setDel(boolean b) {
		this.m_bDel = b;
	}

	@Override
	public int getCount() {
		return titleV.size();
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

		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.downloaditem, null);

		ImageView mylisten_img = (ImageView) view.findViewById(R.id.myload_img);
		// Covers load through the application's mAudioListBitmap only when the URL is non-empty;
		// an empty one leaves the layout's default image.
		if (!TextUtils.isEmpty(covers.get(pos))) {
			mApplication.mAudioListBitmap.display(mylisten_img,
					covers.get(pos));
		}

		TextView mylisten_bookname = (TextView) view
				.findViewById(R.id.myload_bookname);
		// The shortened title is written back into titleV, so the change persists. A 14-character
		// title becomes 10 characters plus "..." (13 in all), and later binds cut it again to the
		// same string.
		if (titleV.elementAt(pos).toString().length() > 10) {
			titleV.set(pos,
					titleV.elementAt(pos).toString().substring(0, 10) + "...");
		}

		mylisten_bookname.setText(titleV.elementAt(pos).toString());
		TextView mylisten_finish = (TextView) view
				.findViewById(R.id.myload_finish);
		// The text is passed through ToolUtils.stringFilter and then parsed as HTML, so markup in
		// it renders as formatting rather than showing as tags.
		mylisten_finish.setText(Html.fromHtml(ToolUtils
				.stringFilter(textV.elementAt(pos).toString())));
		ImageView mylisten_delete = (ImageView) view
				.findViewById(R.id.myload_arrow);
		if (m_bDel) {
			mylisten_delete.setBackgroundResource(R.drawable.shanchubt);
		} else {
			mylisten_delete.setBackgroundResource(R.drawable.recommendarrow);
		}
		
		Resources res = context.getResources();
		int bottom = res.getDimensionPixelOffset(R.dimen.download_padding_bottom);
		// Only the last row gets the extra bottom padding from resources; every other row is set
		// to zero.
		if(pos == getCount() - 1) {
			view.setPadding(0, 0, 0, bottom);
		} else {
			view.setPadding(0, 0, 0,  0);
		}

		return view;
	}

}
