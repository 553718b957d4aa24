/*
 * Shows a set of books from a TProductListData given through setTProductListData, with
 * per-position photos added through addPhoto. getCount is zero until data is set and otherwise
 * reads the data's count field. getView indexes the books array with that same position, so count
 * must not exceed the array length. Each row shows the photo for its position after
 * ToolUtils.getRoundCornerBitmap, the title, demand and announcer lines prefixed by string
 * resources, a count badge and a new-book marker.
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
import com.ts365.data.Photo;
import com.ts365.data.TProductListData;
import com.ts365.util.ToolUtils;

import java.util.HashMap;
import java.util.Map;

public class SecondClassBookListAdapter extends BaseAdapter {
	private Context context = null;
	private TProductListData listData;
	/**
	 * Keyed by list position. A later addPhoto for the same position replaces the earlier photo,
	 * and positions without one show no cover.
	 */
	private Map<Integer, Photo> photos;
	ViewHolder viewHolder = null;

	public SecondClassBookListAdapter(Context context) {
		super();
		this.context = context;
		photos = new HashMap<Integer, Photo>();
	}

	public void setTProductListData(TProductListData lst) {
		listData = lst;
	}
	public void addPhoto(int position, Photo photo){
		photos.put(Integer.valueOf(position), photo);
	}
	@Override
	public int getCount() {
		return listData == null ? 0: listData.count;
	}

	/**
	 * No item object or id is exposed; callers work from the position alone.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.secondclassitem, null);
			viewHolder = new ViewHolder();
			viewHolder.bookimg = (ImageView) convertView
					.findViewById(R.id.bookimg);
			viewHolder.bookname = (TextView) convertView
					.findViewById(R.id.bookname);
			viewHolder.audio = (TextView) convertView
					.findViewById(R.id.author);
			// The holder's names and the layout ids are crossed: audio is bound to R.id.author and
			// renqi to R.id.audio.
			viewHolder.renqi = (TextView) convertView.findViewById(R.id.audio);
			viewHolder.intoimg = (ImageView) convertView.findViewById(R.id.intoimg);
			viewHolder.bookNum = (TextView) convertView.findViewById(R.id.bookNum);
			viewHolder.bookNew = (ImageView) convertView.findViewById(R.id.booknew);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (photos.get(Integer.valueOf(position))!=null) {
			viewHolder.bookimg.setImageBitmap(ToolUtils.getRoundCornerBitmap(photos
					.get(Integer.valueOf(position)).getBm()));
		} else {
			// Clearing the image stops a recycled row from showing the cover of the position it
			// held before.
			viewHolder.bookimg.setImageBitmap(null);
		}
		

		
		viewHolder.bookname.setText(listData.books[position].title);
		viewHolder.renqi.setText(context.getResources().getText(R.string.renqi)+listData.books[position].demand);
		viewHolder.audio.setText(context.getResources().getText(R.string.audio)+listData.books[position].announcer);
		viewHolder.intoimg.setImageResource(R.drawable.recommendarrow);
		String bookNum;
		// A non-empty count becomes "<count>集", and "全" is added for finished books. Count "20"
		// with state "已完结" shows "20集全". An empty count clears the badge text and background.
		if(!TextUtils.equals(listData.books[position].count, "")){
			bookNum = listData.books[position].count + "集";
			if(TextUtils.equals(listData.books[position].state, "已完结")){
				bookNum += "全";
			}
			viewHolder.bookNum.setText(bookNum);
			viewHolder.bookNum.setBackgroundColor(Color.argb(135, 0, 0, 0));
		}else{
			viewHolder.bookNum.setText("");
			viewHolder.bookNum.setBackgroundDrawable(null);
		}
		
		// The update field is a string. Only the exact text "true" shows the marker; any other
		// value, null included, hides it.
		if(TextUtils.equals(listData.books[position].update, "true")){
			viewHolder.bookNew.setVisibility(View.VISIBLE);
		}else{
			viewHolder.bookNew.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView bookimg;
		TextView bookname;
		TextView audio;
		TextView renqi;
		ImageView intoimg;
		TextView bookNum;
		ImageView bookNew;
	}


}
