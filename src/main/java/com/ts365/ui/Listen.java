/*
 * Shows the listening history: a title bar with back and edit buttons, a list of play records and
 * a bottom bar holding a clear button. Records are requested through getPlayRecord on every resume
 * and again from the retry listener handed to setLoadingView, and a ready list is applied through
 * updateRecordList. The right button's background and the bottom bar's visibility change together
 * in hideCleanBtn and showCleanBtn. Both confirmation dialogs are built the same way: pinned to
 * the top, stretched to the display width, with this screen as the last argument.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.ListenRecordAdapter;
import com.ts365.controller.ListenFunc;
import com.ts365.data.TData;
import com.ts365.window.BackDialog;
import com.ts365.window.DelDialog;

public class Listen extends ListenFunc implements View.OnClickListener,BackDialog.BackCallback{

	private TextView mTitle = null;
	private Button   mBack  = null;
	private Button   mRight = null;
	private RelativeLayout mBottom = null;
	private ImageButton mClean = null;
	private ListView mList = null;
	/**
	 * Runs at construction, before onCreate, passing this instance and its simple class name to
	 * addView.
	 */
	public Listen() {
		addView(Listen.class.getSimpleName(), this);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listen);
		getWindow().setBackgroundDrawable(null);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so the list is requested again each time the
		// screen comes back to the foreground.
		getPlayRecord();
	}
	
	private void init(){
		mBack = (Button) findViewById(R.id.LeftButton);
		mBack.setOnClickListener(this);
		
		mRight = (Button) findViewById(R.id.RightButton);
		mRight.setVisibility(View.VISIBLE);
		mRight.setOnClickListener(this);
		mRight.setBackgroundResource(R.drawable.downloadeditrightbt);
		
		mBottom = (RelativeLayout) findViewById(R.id.bottom);
		
		mClean = (ImageButton) findViewById(R.id.clean);
		mClean.setOnClickListener(this);
		
		
		mTitle = (TextView)findViewById(R.id.Title);
		mTitle.setText("历史收听");
		
		mList = (ListView) findViewById(R.id.ListenList);
		mList.setVerticalScrollBarEnabled(false);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Forwards only the row position to onClick(int), which is a different overload
				// from onClick(View) in this class.
				onClick(position);
			}
			
		});
		
		setLoadingView(findViewById(R.id.loadingbar),new View.OnClickListener(){

			public void onClick(View view) {
				getPlayRecord();
			}
			
		});
	}


	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LeftButton:
			gotoBack(this);
			break;
		case R.id.RightButton:
			delClick();
			break;
		case R.id.clean:
		{
			// A clear request passes position -1 with the flag true, while dialog() passes a row
			// position and the caller's own flag.
			DelDialog mDialog = new DelDialog(this, R.style.MyDialog,"是否清空列表？",
					-1, true, this);

			mDialog.getWindow().setGravity(Gravity.TOP);
			mDialog.show();

			// The width comes from TData's display width and the height wraps the content; the
			// layout is set after show().
			mDialog.getWindow().setLayout(
					TData.getInstance().getDisplayWidth(),
					LayoutParams.WRAP_CONTENT);
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void dialog(int position, boolean all) {
		DelDialog mDialog = new DelDialog(this, R.style.MyDialog,"是否删除该条收听记录？",
				position, all, this);

		mDialog.getWindow().setGravity(Gravity.TOP);
		mDialog.show();

		mDialog.getWindow().setLayout(
				TData.getInstance().getDisplayWidth(),
				LayoutParams.WRAP_CONTENT);
	}

	
	public void BackCallbackResponse(int type, Boolean b) {
		
	}

	@Override
	public void updateRecordList(ListenRecordAdapter adapter) {
		// A null adapter leaves the current adapter and rows in place.
		if (null != adapter) {
			mList.setAdapter(adapter);
		}
	}
	
	
	@Override
	public void hideCleanBtn() {
		// Each of these two methods sets the button background and the bottom bar together, so
		// they stay paired: GONE with downloadeditright, VISIBLE with downloadeditright1.
		mRight.setBackgroundResource(R.drawable.downloadeditright);
		mBottom.setVisibility(View.GONE);
	}
	@Override
	public void showCleanBtn() {
		mRight.setBackgroundResource(R.drawable.downloadeditright1);
		mBottom.setVisibility(View.VISIBLE);
	}
}
