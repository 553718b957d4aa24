/*
 * Shows the download queue as one row per record, with a progress percent and a state icon, or a
 * delete button when delete mode is on. Each record is wrapped in a PageData that adds its percent
 * and delete flag. The record's iconState picks the loading, paused or waiting look, and its all
 * field picks the single-track or whole-book look. Callers drive the display through updateData,
 * setPause, tooglePauseAndWaiting and changeIconState, and each of these redraws the list. Tapping
 * delete hands the position back to the hosting context by reflection.
 */
package com.ts365.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.data.TDownloadRecordData;
import com.ts365.service.Constant;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadingAdapter extends BaseAdapter {
	private Context context =null;
	/**
	 * Per-row state, kept in the same order as the record list given to the constructor, so a
	 * position here matches a position there.
	 */
	List<PageData> pageDatas;
	
	private ViewHolder viewHolder;
	
	final static String Tag = "DownloadingAdapter";
	
	/**
	 * Pairs a record with display-only state: the shown percent and whether the row is in delete
	 * mode.
	 */
	static class PageData{
		TDownloadRecordData data;
		int percents;
		boolean isDelete;
	}
	
	public DownloadingAdapter(Context context, List<TDownloadRecordData> datas) {
		super();
		this.context = context;
		pageDatas = new ArrayList<DownloadingAdapter.PageData>();
		for(int i = 0; i < datas.size(); i++){
			TDownloadRecordData data = datas.get(i);
			PageData p = new PageData();
			// The starting percent is downsize over filesize times 1048576, times 100; for example
			// downsize 524288 with filesize 1.0 gives 0.5 * 100 = 50. The division is floating
			// point, so a filesize of 0 gives NaN or infinity, which the int cast turns into 0 or
			// Integer.MAX_VALUE.
			p.percents = (int) (data.downsize/(data.filesize*1024*1024)*100);
			p.data = data;
			p.isDelete = false;
			pageDatas.add(p);
		}
	}
	
	/**
	 * Out-of-range positions are ignored. A valid update also forces the row into the loading
	 * state, so a progress report alone switches the icon to loading.
	 */
	public void updateData(int position, int percent) {
		if(pageDatas == null)
			return;
		if(pageDatas.size()<= position)
			return;
		PageData pd = pageDatas.get(position);
		pd.data.iconState = Constant.LoadIconState.LOADING;
		pd.percents = percent;
		notifyDataSetChanged();
	}

	/**
	 * Swaps the record behind a row without redrawing; a position past the end is ignored.
	 */
	public void replaceData(TDownloadRecordData data, int position) {
		if(position < pageDatas.size()){
			pageDatas.get(position).data = data;
		}
	}

	public void setAllDelete() {
		for(int i = 0; i < pageDatas.size(); i++){
			pageDatas.get(i).isDelete = true;
		}
		notifyDataSetChanged();
	}
	
	public void setAllNormal() {
		for(int i = 0; i < pageDatas.size(); i++){
			pageDatas.get(i).isDelete = false;
		}
		notifyDataSetChanged();
	}	
	
	/**
	 * Unlike updateData there is no bounds check here, so an out-of-range position throws from
	 * List.get.
	 */
	public void setPause(int position) {
		PageData pd = pageDatas.get(position);
		pd.data.iconState = Constant.LoadIconState.PAUSE;
		notifyDataSetChanged();	
	}

	/**
	 * Flips only between paused and waiting; a row in any other state, such as loading, keeps it
	 * but still triggers a redraw.
	 */
	public void tooglePauseAndWaiting(int position) {
		PageData pd = pageDatas.get(position);
		if(pd.data.iconState == Constant.LoadIconState.PAUSE){//暂停
			pd.data.iconState = Constant.LoadIconState.WAITING;//等待
		}else if(pd.data.iconState == Constant.LoadIconState.WAITING){//等待
			pd.data.iconState = Constant.LoadIconState.PAUSE;//暂停
		}
		notifyDataSetChanged();
	}

	public void changeIconState(int position, int iconState) {
		PageData pd = pageDatas.get(position);
		pd.data.iconState = iconState;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return pageDatas.size();
	}
	
	// Asks the hosting context to remove the item through its delect(int, boolean) method
	private void removeLoad(int position){
        try{
        	// getMethod finds only public methods, so the context must declare a public
        	// delect(int, boolean) (DownLoadFunc's). Any failure is only printed.
        	Method delect = context.getClass().getMethod("delect",
            		int.class, boolean.class);
        	boolean all = false;
        	// all stays false for every value other than ALL, including SINGLE and any unknown
        	// value.
        	switch (pageDatas.get(position).data.all) {
        	case Constant.AllState.SINGLE:
        		all = false;
        		break;
        	case Constant.AllState.ALL:
        		all = true;
        		break;
        	}
        	delect.invoke(context, position, all);
        }catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void remove(int position){
		Log.i(Tag, "Adapter remove:" + position);
		// An empty list or a position past the end makes removal a no-op.
		if(pageDatas.size() == 0)return ;
		if(position >= pageDatas.size())return;
		pageDatas.remove(position);
		notifyDataSetChanged();
	}
	
	public void removeAll(){
		Iterator<PageData> ite = pageDatas.iterator();
		while(ite.hasNext()){
			ite.next();
			ite.remove();
		}
		notifyDataSetChanged();
	}
	

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	static class ViewHolder{
		ImageView bookImg;
		TextView bookName;
		TextView fileName;
		TextView percent;
		ImageView stateImg;
		Button delete;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.loadingitem, null);
			viewHolder = new ViewHolder();
			viewHolder.bookImg = (ImageView) convertView.findViewById(R.id.bookImg);
			viewHolder.bookName = (TextView) convertView.findViewById(R.id.bookName);
			viewHolder.fileName = (TextView) convertView.findViewById(R.id.fileName);
			viewHolder.percent = (TextView) convertView.findViewById(R.id.loadPercent);
			viewHolder.stateImg = (ImageView) convertView.findViewById(R.id.loadStateImg);
			viewHolder.delete = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PageData pd = pageDatas.get(position);
		
		// In delete mode the percent and state icon are hidden whatever the state. Outside delete
		// mode, an iconState other than the three handled leaves the views as the recycled row
		// last had them.
		if(!pd.isDelete){
			int iconState = pd.data.iconState;
			if(iconState==Constant.LoadIconState.LOADING){//正在下载
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.percent.setVisibility(View.VISIBLE);
				viewHolder.percent.setText(pd.percents + "%");
				viewHolder.stateImg.setVisibility(View.VISIBLE);
				viewHolder.stateImg.setBackgroundResource(R.drawable.download_loading);
			} else if(iconState==Constant.LoadIconState.PAUSE){//下载暂停
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.percent.setVisibility(View.VISIBLE);
				viewHolder.percent.setText(pd.percents + "%");
				viewHolder.stateImg.setVisibility(View.VISIBLE);
				viewHolder.stateImg.setBackgroundResource(R.drawable.download_pause);
			}else if (iconState==Constant.LoadIconState.WAITING) {//等待
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.percent.setVisibility(View.GONE);
				viewHolder.stateImg.setVisibility(View.VISIBLE);
				viewHolder.stateImg.setBackgroundResource(R.drawable.download_wait);
			}
			
		}else{
			viewHolder.percent.setVisibility(View.GONE);
			viewHolder.stateImg.setVisibility(View.GONE);
			viewHolder.delete.setVisibility(View.VISIBLE);
		}
		
		// Single-track rows hide the book name and show only the file name. Whole-book rows show
		// the book name above the file name, and each kind has its own cover drawable.
		switch(pd.data.all){
			case Constant.AllState.SINGLE://单本专辑
				viewHolder.bookName.setVisibility(View.GONE);
				viewHolder.bookImg.setBackgroundResource(R.drawable.downloadlone);
				viewHolder.fileName.setText(pd.data.filename);
				break;
			case Constant.AllState.ALL://整本专辑
				viewHolder.bookName.setVisibility(View.VISIBLE);
				viewHolder.bookImg.setBackgroundResource(R.drawable.downloadall);
				viewHolder.bookName.setText(pd.data.bookname);
				viewHolder.fileName.setText(pd.data.filename);
				break;
		}
		
		// A new listener is attached on every bind so that a recycled row deletes the position it
		// now shows, not the one it was first built for.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeLoad(position);
			}
		});
		Resources res = context.getResources();
		int bottom = res.getDimensionPixelOffset(R.dimen.download_padding_bottom);
		// Only the last row gets bottom padding. The others are reset to zero because a recycled
		// view may still carry padding from an earlier bind as the last row.
		if(position == getCount() - 1) {
			convertView.setPadding(0, 0, 0, bottom);
		} else {
			convertView.setPadding(0, 0, 0,  0);
		}
		
		return convertView;
	}
	
	
}
