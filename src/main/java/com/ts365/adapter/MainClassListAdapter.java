/*
 * Lists categories by name, each row with an arrow image and a thumbnail. The thumbnail comes from
 * a Photo registered for that position, or falls back to a default drawable. addItem appends names
 * and cover URLs in pairs, while photos are added separately by position. The position field
 * records the last row bound or the value last passed to setPosition.
 */
package com.ts365.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.application.NewApplication;
import com.ts365.data.Photo;

import java.util.Hashtable;
import java.util.Vector;

public class MainClassListAdapter extends BaseAdapter {

	private Context context =null;
	private NewApplication mApplication;
	private Vector<String> classNameV;
	private Vector<String> classCoverV;
	/**
	 * Keys are positions turned into strings, so addPhoto(3, p) stores under "3". getView looks
	 * photos up with the same position+"" form; a key of any other type would never match.
	 */
	private Hashtable<Object,Photo> photos;
	/**
	 * getView overwrites this on every call, so it holds the most recently drawn row unless
	 * setPosition is called afterwards.
	 */
	private int position;
	private ViewHolder viewHolder = null;
	
	public MainClassListAdapter(NewApplication application, Context context) {
		super();
		this.context = context;
		this.mApplication = application;
		classNameV = new Vector<String>();
		classCoverV = new Vector<String>();
		photos = new Hashtable<Object,Photo>();
	}
	
	public void addItem(String classname, String url)
	{
		this.classNameV.add(classname);
		this.classCoverV.add(url);
	}
	
	public void addPhoto(int pos, Photo photo)
	{
		photos.put(pos+"", photo);
	}

	@Override
	public int getCount() {
		return classNameV.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
	
	private static class ViewHolder{
		TextView flitem_classname;
		ImageView flitem_img;
		ImageView flitem_tag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.mainclassitem, null);
			viewHolder = new ViewHolder();
			viewHolder.flitem_classname = (TextView) convertView.findViewById(R.id.flitem_classname);
			viewHolder.flitem_img = (ImageView) convertView.findViewById(R.id.flitem_img);
			viewHolder.flitem_tag = (ImageView) convertView.findViewById(R.id.flitem_tag);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		this.position = position;
		
		viewHolder.flitem_classname.setText(classNameV
				.elementAt(position).toString());
		viewHolder.flitem_img.setImageResource(R.drawable.recommendarrow);
		
		// A Photo whose bitmap is still null shows the same default drawable as a position with no
		// Photo at all.
		if (photos.get(position+"") != null) {
			Bitmap bm = photos.get(position+"").getBm();
			if (bm != null) {
				viewHolder.flitem_tag.setImageBitmap(bm);
			} else {
				viewHolder.flitem_tag.setImageResource(R.drawable.mainclasscontentimg);
			}
		} else {
			viewHolder.flitem_tag.setImageResource(R.drawable.mainclasscontentimg);
		}
		
		return convertView;
	}
	
}
