/*
 * Backs a book list with six parallel vectors: title, author, announcer, count, cover address and
 * update flag. addItem, removeItem and removeAll each touch all six together, so they stay
 * index-aligned. The shorter addItem overloads store a null count and a false update flag. getView
 * fills an inflated or recycled homepage row through a HomepageHolder kept in the view's tag and
 * loads the cover through the application's shared bitmap loader. It then sets the rank badge,
 * count badge, new marker and trailing icon per row, and the constructor's flag decides whether
 * rank badges are handled at all.
 */
package com.ts365.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.application.NewApplication;

import java.util.Vector;

public class ProductListAdapter extends BaseAdapter {
	private Context context 					= null;
	private Vector<String> titleV				= null;
	private Vector<String> authorV				= null;
	private Vector<String> announcerV			= null;
	private Vector<String> bookNums		=	null;
	private NewApplication mApplication = null;
	/**
	 * Holds the holder of the row drawn last; getView reassigns it on each call, so it is only
	 * meaningful inside that call.
	 */
	private HomepageHolder Holder = null;
	private Vector<String> covers				= null;          //图书封面地址
	private boolean	m_bDel					= false;
	private Vector<Boolean> isUpdates			= null;
	/**
	 * Set once in the constructor; when false, getView never touches the rank image's visibility.
	 */
	private boolean bRankList 					= false;
	public ProductListAdapter(NewApplication application, Context context, boolean RankList){
		super();
		this.context = context;
		mApplication = application;
		titleV = new Vector<String>();
		authorV = new Vector<String>();
		announcerV = new Vector<String>();
		bookNums		=	new Vector<String>();
		covers = new Vector<String>();
		isUpdates = new Vector<Boolean>();
		bRankList = RankList;
	}
	
	public void addItem(String title, String author, String announcer, String imgUrl){
		addItem(title, author, announcer, null, imgUrl);
	}
	
	public void addItem(String title, String author, String announcer, String bookNum, String imgUrl){
		addItem(title, author, announcer, bookNum, imgUrl, false);
	}
	
	public void addItem(String title, String author, String announcer,
			String bookNum, String imgUrl, boolean bUpdates) {
		titleV.add(title);
		authorV.add(author);
		announcerV.add(announcer);
		bookNums.add(bookNum);
		covers.add(imgUrl);
		isUpdates.add(bUpdates);
	}
	
	/**
	 * 列表内删除项
	 * @param pos
	 */
	public void removeItem(int pos)
	{
		titleV.remove(pos);
		authorV.remove(pos);
		announcerV.remove(pos);
		bookNums.remove(pos);
		isUpdates.remove(pos);
		covers.remove(pos);
	}
	
	public void removeAll(){
		titleV.removeAllElements();
		authorV.removeAllElements();
		announcerV.removeAllElements();
		bookNums.removeAllElements();
		isUpdates.removeAllElements();
		covers.removeAllElements();
	}
	
	/**
	 * Only read in getView, so the list must be redrawn, for example with notifyDataSetChanged,
	 * before the trailing icon changes.
	 */
	public void setDel(boolean del){
		m_bDel = del;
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
	public View getView(int pos, View v, ViewGroup parent) {
		if(v == null){
			v = LayoutInflater.from(context).inflate(R.layout.homepageitem, null);
			Holder = new HomepageHolder();
			Holder.bookimg = (ImageView)v.findViewById(R.id.bookimg);
			
			Holder.bookname = (TextView)v.findViewById(R.id.bookname);
			Holder.author = (TextView)v.findViewById(R.id.author);
			Holder.announcer = (TextView)v.findViewById(R.id.audio);
			Holder.intoimg = (ImageView)v.findViewById(R.id.intoimg);
			Holder.rankIV = (ImageView)v.findViewById(R.id.Rank);
			Holder.bookNum = (TextView)v.findViewById(R.id.bookNum);
			Holder.bookNew = (ImageView)v.findViewById(R.id.booknew);
			v.setTag(Holder);
		}else{
			// A reused view may carry no holder in its tag. In that case the child views are
			// looked up again and the new holder is stored on the view, so the next reuse skips
			// the lookups.
			Holder = (HomepageHolder) v.getTag();
			if(Holder == null){
				Holder = new HomepageHolder();
				Holder.bookimg = (ImageView)v.findViewById(R.id.bookimg);
				
				Holder.bookname = (TextView)v.findViewById(R.id.bookname);
				Holder.author = (TextView)v.findViewById(R.id.author);
				Holder.announcer = (TextView)v.findViewById(R.id.audio);
				Holder.intoimg = (ImageView)v.findViewById(R.id.intoimg);
				Holder.rankIV = (ImageView)v.findViewById(R.id.Rank);
				Holder.bookNum = (TextView) v.findViewById(R.id.bookNum);
				Holder.bookNew = (ImageView) v.findViewById(R.id.booknew);
				v.setTag(Holder);
			}
		}
		//显示图片
		if(!TextUtils.isEmpty(covers.get(pos))){
			mApplication.mAudioListBitmap.display(Holder.bookimg, covers.get(pos));	
			
		}else{
			// A recycled row does not keep another book's cover.
			Holder.bookimg.setImageBitmap(null);
		}
		
		// Position 0 gets rank1, 1 gets rank2 and 2 gets rank3. Every later position hides the
		// badge with GONE, so a recycled row drops a medal it showed before.
		if(bRankList)
		{
			if(pos==0)
			{
				Holder.rankIV.setVisibility(View.VISIBLE);
				Holder.rankIV.setBackgroundResource(R.drawable.rank1);
			}
			else if(pos==1)
			{
				Holder.rankIV.setVisibility(View.VISIBLE);
				Holder.rankIV.setBackgroundResource(R.drawable.rank2);
				
			}
			else if(pos==2)
			{
				Holder.rankIV.setVisibility(View.VISIBLE);
				Holder.rankIV.setBackgroundResource(R.drawable.rank3);
				
			}
			else
			{
				Holder.rankIV.setVisibility(View.GONE);
				
			}
		}
		
						
		Holder.bookname.setText(titleV.elementAt(pos).toString());
		Holder.author.setText(authorV.elementAt(pos).toString());
		Holder.announcer.setText(announcerV.elementAt(pos).toString());
		Holder.intoimg.setImageResource(R.drawable.recommendarrow);
		
		// A null or empty count clears the badge text and background. Otherwise the count sits on
		// black at alpha 135 of 255, about 53% opaque.
		if(!TextUtils.isEmpty(bookNums.get(pos))){
			Holder.bookNum.setText(bookNums.get(pos));
			Holder.bookNum.setBackgroundColor(Color.argb(135, 0, 0, 0));
		}else{
			Holder.bookNum.setText("");
			Holder.bookNum.setBackgroundDrawable(null);
		}
		
		// Each addItem stores a primitive boolean here, so the unboxed value is never null.
		if(isUpdates.get(pos)){
			Holder.bookNew.setVisibility(View.VISIBLE);
		}else{
			Holder.bookNew.setVisibility(View.INVISIBLE);
		}
		
		// Replaces the icon set a few lines above: delete mode shows the delete image, otherwise
		// the arrow is set again.
		if(m_bDel)
		{
			Holder.intoimg.setImageResource(R.drawable.shanchubt);
		}
		else{
			Holder.intoimg.setImageResource(R.drawable.recommendarrow);
		}
		return v;
	}
	/**
	 * Caches a row's child views so getView looks them up only once per inflated or untagged view.
	 */
	public static class HomepageHolder{
		ImageView bookimg;
		ImageView rankIV;
		TextView bookname;
		TextView author;
		TextView announcer;
		ImageView intoimg;
		TextView bookNum;
		ImageView bookNew;
	}
	

}
