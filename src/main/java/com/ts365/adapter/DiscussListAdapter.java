/*
 * Holds discussion entries in four parallel vectors and binds each entry to a recycled row showing
 * the content, a shortened nickname and a bracketed time with an optional source. addItem appends
 * to all four at once, which keeps one index pointing at the same entry in every vector.
 */
package com.ts365.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts365.R;

import java.util.Vector;

public class DiscussListAdapter extends BaseAdapter {

	public static class DiscussHodler {
		TextView content;
		TextView nickname;
		TextView time;
	}

	private Context context = null;
	private Vector<String> contentV;
	private Vector<String> nicknameV;
	private Vector<String> timeV;
	private Vector<String> fromV;

	private DiscussHodler hodler = null;

	public DiscussListAdapter(Context context) {
		this.context = context;
		contentV = new Vector<String>();
		nicknameV = new Vector<String>();
		timeV = new Vector<String>();
		fromV = new Vector<String>();
	}

	public void addItem(String content, String nickname, String time,
			String from) {
		this.contentV.add(content);
		this.nicknameV.add(nickname);
		this.timeV.add(time);
		this.fromV.add(from);
	}

	@Override
	public int getCount() {
		// Counting contentV alone is enough because addItem keeps all four vectors the same
		// length.
		return contentV.size();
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
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.discusslistitem, null);

			hodler = new DiscussHodler();

			hodler.content = (TextView) convertView
					.findViewById(R.id.DiscussContent);
			hodler.nickname = (TextView) convertView
					.findViewById(R.id.DiscussNickName);
			hodler.time = (TextView) convertView.findViewById(R.id.DiscussTime);

			convertView.setTag(hodler);
		} else {
			hodler = (DiscussHodler) convertView.getTag();
		}

		hodler.content.setText(contentV.elementAt(pos));
		hodler.nickname.setText(Limit12Num(nicknameV.elementAt(pos)));
		hodler.time.setText("(" + timeV.elementAt(pos) + ")");

		// When a source is present the time line becomes "(time 来自：from)", replacing the plain
		// "(time)" set just above.
		String from = fromV.elementAt(pos);
		if (!TextUtils.isEmpty(from)) {
			hodler.time.setText("(" + timeV.elementAt(pos) + " 来自："
					+ fromV.elementAt(pos) + ")");
		}
		return convertView;
	}

	/**
	 * Nicknames longer than 12 characters keep their first 12 and gain "...", so a 15-character
	 * name shows as 12 characters plus "...". Null, empty or short names are returned unchanged.
	 */
	public String Limit12Num(String str) {
		if (!TextUtils.isEmpty(str) && str.length() > 12) {
			String tmp = str.substring(0, 12);
			tmp += "...";
			return tmp;
		}
		return str;
	}
}
