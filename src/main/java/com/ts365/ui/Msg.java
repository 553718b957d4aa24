/*
 * Lists messages. They are fetched on create, or on retry through the loading view, and each row
 * shows one message's text. updateMsg stores the data in mDataManager, saves its count under "num"
 * in the private "MsgNum" preferences, and builds one row per message from its content. The back
 * button and the hardware back key both go through gotoBack.
 */
package com.ts365.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.controller.MsgFunc;
import com.ts365.data.TMsgData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Msg extends MsgFunc implements View.OnClickListener {

	private TextView mTitle = null;
	private ListView mListView = null;
	private Button   mBack  = null;
	private Button   mRight = null;
	
	public Msg() {
		addView(Msg.class.getSimpleName(), this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg);
		getWindow().setBackgroundDrawable(null);
		init();
		// getMsgData is called after init, so mListView is already assigned by the time updateMsg
		// sets its adapter.
		getMsgData();
	}

	private void init(){
		mTitle = (TextView)findViewById(R.id.Title);
		mTitle.setText("信息");
		mBack = (Button) findViewById(R.id.LeftButton);
		mBack.setOnClickListener(this);
		mRight = (Button) findViewById(R.id.RightButton);
		mRight.setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.MsgList);
		setLoadingView(findViewById(R.id.LoadingBar),new View.OnClickListener(){

			public void onClick(View view) {
				getMsgData();
			}
			
		});
	}
	
	
	@Override
	public void updateMsg(TMsgData msgData) {
		// A null result changes nothing: the stored data, the saved count and the list all stay as
		// they were.
		if(null != msgData){
			mDataManager.setMsgData(msgData);
			SharedPreferences mNumPf = getSharedPreferences("MsgNum", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mNumPf.edit();
			editor.putInt("num", msgData.count);
			editor.commit();
			
			List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
			
			// The loop runs up to count, not msgs.length, so msgs must hold at least count
			// entries; for count 3 the rows come from msgs[0], msgs[1] and msgs[2].
			for(int i = 0 ;i < msgData.count; i++){
				HashMap<String, String> mapData = new HashMap<String, String>();
				mapData.put("content", msgData.msgs[i].content);
				datas.add(mapData);
			}
			
			// Each map's "content" value is bound to the R.id.content view inside every msgitem
			// row.
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, datas, R.layout.msgitem,
					new String[] { "content" }, new int[] { R.id.content });
			
			mListView.setAdapter(simpleAdapter);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LeftButton:
			gotoBack(this);
		break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up and returns true without calling super, so the activity's
		// default back handling does not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			gotoBack(this);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
