/*
 * Lists listening-history entries using the same row layout as downloads: a cover, a title cut to
 * ten characters, a filtered status line and a delete or arrow icon. Titles, texts and cover URLs
 * are three parallel vectors, and every mutating method changes all three together so one index
 * names one entry. getView inflates a fresh row on every call instead of recycling.
 */
package com.ts365.adapter;

import android.content.Context;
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

public class ListenRecordAdapter extends BaseAdapter
{
	private Context context = null;
    private NewApplication mApplication = null;
    private Vector<String> titleV;
	private Vector<String> textV;
	
	private Vector<String> covers;
	private boolean m_bDel;
	
	public ListenRecordAdapter(NewApplication application, Context context)
	{
		this.context = context;
        this.mApplication = application;
		titleV = new Vector<String>();
		textV = new Vector<String>();
		
		covers = new Vector<String>();
	}
	
	public void addItem(String title, String text, String url)
	{
		this.titleV.add(title);
		this.textV.add(text);
		
		this.covers.add(url);
	}
	
	public void removeItem(int pos)
	{
		this.titleV.remove(pos);
		this.textV.remove(pos);

		this.covers.remove(pos);
	}
	
	public void removeAll()
	{
		this.titleV.removeAllElements();
		this.textV.removeAllElements();

		this.covers.removeAllElements();
	}
	
	/**
	 * Only stores the flag; rows pick up the matching icon when they are next drawn.
	 */
	public void setDel(boolean b)
	{
		this.m_bDel = b;
	}

	public int getCount()
	{
		return titleV.size();
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}
	

	public View getView(int pos, View convertView, ViewGroup parent)
	{	
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View view = inflater.inflate(R.layout.downloaditem, null);
		
		ImageView mylisten_img = (ImageView) view
				.findViewById(R.id.myload_img);
		// An empty cover URL skips loading and leaves the layout's default image.
		if (!TextUtils.isEmpty(covers.get(pos))) {
			mApplication.mAudioListBitmap.display(mylisten_img, covers.get(pos));
		}
		
		TextView mylisten_bookname = (TextView) view
				.findViewById(R.id.myload_bookname);
		// The cut title is stored back into titleV. A 12-character title becomes its first 10
		// characters plus "...", and that shorter string is what later binds read.
		if(titleV.elementAt(pos).toString().length() > 10){
			titleV.set(pos, titleV.elementAt(pos).toString().substring(0, 10) + "...");
		}
		
		mylisten_bookname.setText(titleV.elementAt(pos).toString());
		TextView mylisten_finish = (TextView) view
				.findViewById(R.id.myload_finish);
		// Unlike the download list, the filtered text is shown as plain text, so any markup in it
		// appears literally.
		mylisten_finish.setText(ToolUtils.stringFilter(textV.elementAt(pos).toString()));
		ImageView mylisten_delete = (ImageView) view
				.findViewById(R.id.myload_arrow);
		if(m_bDel)
		{
			mylisten_delete.setBackgroundResource(R.drawable.shanchubt);
		}
		else
		{
			mylisten_delete.setBackgroundResource(R.drawable.recommendarrow);
		}
		
		return view;
	}


}
