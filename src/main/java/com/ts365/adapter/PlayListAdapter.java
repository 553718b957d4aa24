/*
 * Backs a play-list view with three parallel vectors of title, time and id. addItem and removeItem
 * both touch all three at the same index, so the vectors stay the same length. getView reads each
 * row from those vectors by position and shows the marker image only on the row whose id equals
 * the id given to setPlayAudioId. It also shows or removes the delete icon according to the flag
 * from setDel. Only setPlayAudioId refreshes the list itself; after setDel, addItem or removeItem
 * the caller must call notifyDataSetChanged.
 */
package com.ts365.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts365.R;

import java.util.Vector;

public class PlayListAdapter extends BaseAdapter{
	private Context context							= null;
	private Vector<String> titleV					= null;
	private Vector<String> timeV					= null;
	private Vector<String> idV						= null;
	private String audioId							= null;
	private boolean m_bDel;
	public PlayListAdapter(Context context){
		super();
		this.context = context;
		titleV = new Vector<String>();
		timeV = new Vector<String>();
		idV = new Vector<String>();
	}
	
	/**
	 * 插入播放器列表数据
	 * @param title
	 * @param time
	 * @param id
	 */
	public void addItem(String title, String time, String id){
		titleV.add(title);
		timeV.add(time);
		idV.add(id);
	}
	
	/**
	 * 播放列表内删除项
	 * @param pos
	 */
	public void removeItem(int pos)
	{
		titleV.remove(pos);
		timeV.remove(pos);
		idV.remove(pos);
	}
	
	public void setDel(boolean del){
		m_bDel = del;
	}
	
	/**
	 * 根据id号判断播放文件
	 * @param id
	 */
	public void setPlayAudioId(String id){
		audioId = id;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return titleV.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than a stored object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		if(v == null){
			v = LayoutInflater.from(context).inflate(R.layout.playinglistitem, null);
		}
		ImageView playinglistitem_tag = (ImageView)v.findViewById(R.id.playinglistitem_biaoji);
		TextView playinglistitem_name = (TextView)v.findViewById(R.id.playinglistitem_audioname);
		playinglistitem_name.setText(titleV.elementAt(pos).toString());
		TextView timeTV = (TextView)v.findViewById(R.id.playinglistitem_time);
		timeTV.setText(timeV.elementAt(pos).toString());
		timeTV.setVisibility(View.VISIBLE);
		// audioId must be set through setPlayAudioId before any row is drawn, because this
		// comparison is made on it. The matching row shows the marker; every other row hides it
		// with INVISIBLE, so the space is kept.
		if(audioId.equals(idV.elementAt(pos).toString())){
			playinglistitem_tag.setVisibility(View.VISIBLE);
		}else{
			playinglistitem_tag.setVisibility(View.INVISIBLE);
		}
		
		ImageView mylisten_delete = (ImageView)v.findViewById(R.id.playinglistitem_del);
		if(m_bDel){
			mylisten_delete.setVisibility(View.VISIBLE);
		}else{
			mylisten_delete.setVisibility(View.GONE);
		}
		
		return v;
	}

}
