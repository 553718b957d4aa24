/*
 * Shows stored search records from a cursor and wires two actions into each row. Tapping a row
 * copies its book name into the given search box. Its delete button removes the record with that
 * name from the database, swaps in a freshly queried cursor, resizes the given list view to its
 * rows, and tells the registered listener when no records remain. deleteAll clears every record
 * and swaps the cursor, but it neither resizes the list nor notifies the listener.
 */
package com.ts365.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.database.DBAdapter;
import com.ts365.util.ToolUtils;

public class SearchSimpleCursorAdapter extends SimpleCursorAdapter{

	static final String Tag = SearchSimpleCursorAdapter.class.getSimpleName();
	private EditText mEditText;
	private ListView mListView;
	
	public SearchSimpleCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, EditText editText, ListView listView) {
		super(context, layout, c, from, to);
		mEditText = editText;
		mListView = listView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final TextView bookname = (TextView) view.findViewById(R.id.bookname);
		Button delete = (Button) view.findViewById(R.id.delete);
		// Listeners are set again on every call, so a recycled row always acts on the name it
		// currently shows.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(Tag, "bookname.getText().toString() = " + bookname.getText().toString());
				DBAdapter.getInstance().deleteSearchRecord(bookname.getText().toString());
				// changeCursor closes the previous cursor. The list height is then recomputed from
				// the new rows before the emptiness check runs on a separate query.
				changeCursor(DBAdapter.getInstance().getSearchRecord());
				notifyDataSetChanged();
				ToolUtils.setListViewHeightBasedOnChildren(mListView);
				Cursor mCursor = DBAdapter.getInstance().getSearchRecord();
				if (mCursor == null || mCursor.getCount() <= 0) {
					if (mCursorListener != null) {
						mCursorListener.searchListen();
					}
				}
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditText.setText(bookname.getText().toString());
				
			}
		});
		
		
		return view;
	}


	
	public void deleteAll(){
		Log.e(Tag, "deleteAll");
		DBAdapter.getInstance().deleteAllSearchRecord();
		changeCursor(DBAdapter.getInstance().getSearchRecord());
		notifyDataSetChanged();
		
	}
	
	private SearchSimpleCursorListener mCursorListener;
	

	public SearchSimpleCursorListener getmCursorListener() {
		return mCursorListener;
	}

	public void setmCursorListener(SearchSimpleCursorListener mCursorListener) {
		this.mCursorListener = mCursorListener;
	}

	public interface SearchSimpleCursorListener {
		public void searchListen();
	}
}
