/*
 * Backs a list of rank lists in which each row shows a cover, a title and the first three program
 * names. The data is held in five parallel vectors that addItem fills together at one index.
 * getView inflates a row only when no view is offered for reuse. It then looks up the child views
 * on every call, fills them by position and loads the cover through the application's shared
 * bitmap loader.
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

import java.util.Vector;

public class RankAdapter extends BaseAdapter {
	private Context context 					= null;
	private Vector<String> titleV				= null;
	private Vector<String> programV1			= null;
	private Vector<String> programV2			= null;
	private Vector<String> programV3			= null;
	private NewApplication mApplication 	= null;
	private ViewHolder viewHolder			= null;
	private Vector<String> covers			= null;          //图书封面地址
	public RankAdapter(NewApplication application, Context context){
		super();
		this.context = context;
		mApplication = application;
		titleV = new Vector<String>();
		programV1 = new Vector<String>();
		programV2 = new Vector<String>();
		programV3 = new Vector<String>();
		covers = new Vector<String>();
		
	}
	
	public void addItem(String title, String program1, String program2, String program3, String imgUrl){
		titleV.add(title);
		programV1.add(program1);
		programV2.add(program2);
		programV3.add(program3);
		covers.add(imgUrl);
	}
	
	@Override
	public int getCount() {
		return titleV.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; no stored item is exposed.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		if(v == null){
			v = LayoutInflater.from(context).inflate(R.layout.rankitem1, null);
		}
		// A new holder is built on every call and never stored in the tag, so this field only
		// points at the row drawn last.
		viewHolder = new ViewHolder();
		viewHolder.cover = (ImageView)v.findViewById(R.id.RankCover);
		viewHolder.title = (TextView)v.findViewById(R.id.RankTitle);
		viewHolder.program1 = (TextView)v.findViewById(R.id.RankProgram1);
		viewHolder.program2 = (TextView)v.findViewById(R.id.RankProgram2);
		viewHolder.program3 = (TextView)v.findViewById(R.id.RankProgram3);
		//显示图片
		if(!TextUtils.isEmpty(covers.get(pos))){
			mApplication.mAudioListBitmap.display(viewHolder.cover, covers.get(pos));	
		}else{
			// A recycled row does not keep another rank list's cover.
			viewHolder.cover.setImageBitmap(null);
		}
		
		viewHolder.title.setText(titleV.elementAt(pos).toString());
		// Each entry must be non-null, since toString is called on it. The place number goes in
		// front, so a program1 of "Story" shows as "1.Story".
		viewHolder.program1.setText("1."+programV1.elementAt(pos).toString());
		viewHolder.program2.setText("2."+programV2.elementAt(pos).toString());
		viewHolder.program3.setText("3."+programV3.elementAt(pos).toString());
		
		return v;
	}
	
	public static class ViewHolder{
		ImageView cover;
		TextView title;
		TextView program1;
		TextView program2;
		TextView program3;
	}
}
