/*
 * Backs a book's comment screen, with the views left to a subclass. getDiscuss reads the book id
 * from the launching intent and requests page 1. gotoNext requests later pages of 20 while they
 * stay within the page count. Each discussListResponse appends its comments to one
 * DiscussListAdapter and merges the data into discussData. Posting sends the comment under the
 * user's login and nickname, falling back to guest. A successful post drops the adapter so the
 * next response starts a fresh list.
 */
package com.ts365.controller;

import android.content.Intent;
import android.text.TextUtils;

import com.ts365.R;
import com.ts365.adapter.DiscussListAdapter;
import com.ts365.data.TDiscussData;
import com.ts365.data.TDiscussResultData;
import com.ts365.net.protocol.DiscussCallback;
import com.ts365.net.protocol.DiscussConn;
import com.ts365.net.protocol.DiscussResultCallback;
import com.ts365.net.protocol.DiscussResultConn;

/**
 * 打开 "书本评论" 界面的功能
 */
public abstract class DiscussFunc extends BaseActivity implements DiscussCallback,DiscussResultCallback{
	
	/**
	 * First page as received, with later pages merged in; gotoNext reads its sP.
	 */
	public TDiscussData discussData = null; //已评论-数据实体(服务器返回)
	public DiscussListAdapter adapter = null;
	
	public boolean bResult  = false;
	/**
	 * Cleared by every list response.
	 */
	public boolean bLoading = false;
	
	private int pageNum = 1;
	/**
	 * Taken from the intent's "bookid"; used for both loading and posting.
	 */
	private String bookId = "";
	public abstract void updateDiscussData(DiscussListAdapter adapter);
	public abstract void updateDiscusstResultData();
	public abstract void cancelFooterView();
	public abstract void addFooterView();
	public abstract void cleanEditText();
	
	public DiscussFunc(){
	}	
	
	/**
	 * 获取已评论的项目数据
	 */
	public void getDiscuss(){
		// The bar is shown even when bookId is empty, in which case no request is sent.
		showLoadingBar(true, "");
		Intent intent = getIntent();
		bookId = intent.getStringExtra("bookid"); //书本ID
		
		if(!TextUtils.isEmpty(bookId)){
			pageNum = 1;
			addFooterView();
			
			gotoDiscuss(pageNum); //获取评论
		}
	}

	/**
	 * 获取书本评论
	 */
	public void gotoDiscuss(int pageNum) {
		
		// Arguments go page first, then page size "20".
		DiscussConn.getInstance().getDiscussListData(bookId,""+pageNum,"20",this, isWifi(this,false));
	}
	/**
	 * Keeps the text before the last space, so "a b c" gives "a b"; empty or null input is
	 * returned unchanged.
	 */
	public String getYMD(String time){
		if(!TextUtils.isEmpty(time)){
			int end = time.lastIndexOf(" ");
			time = time.substring(0, end);
		}
		return time;
	}
	public boolean gotoNext(){//下一页
		boolean bResult =false;
		// Needs discussData from an earlier response.
		System.out.println("pageNum == "+ pageNum+"/"+discussData.sP);
		pageNum++;
		// The next page is requested only while it is at most sP; otherwise pageNum is rolled
		// back. For example, with sP 3, pages 2 and 3 are fetched and then the next call returns false.
		if(pageNum <= discussData.sP){
			gotoDiscuss(pageNum);
			bResult = true;
		}else{
			pageNum--;
			bResult = false;
		}
		return bResult;
	}
	/**
	 * 发表（评论）书本
	 */

	public void gotoDiscuss(String content){
		String sNickname	= "游客";
		String sLoginName	= "";
		
		// Empty or over-100-character input only shows a toast; no request is sent and the text
		// box keeps its text.
		if(content.equals("")) { gotoToast(this, "您尚未输入评论内容。"); }
		else if(content.length() >100) { gotoToast(this, "评论内容请不要超过100个字。"); }
		else
		{
			// The box is cleared before the server answers, so a failed post loses the text.
			cleanEditText();
			//获取loginName
			
	        if(!mTData.getLoginName().equals("")) { sLoginName = mTData.getLoginName();}
	        if(!mTData.getNickName().equals("")) { sNickname = mTData.getNickName();}	
			//评论书本
			DiscussResultConn.getInstanct().
				getProductCommandResultData(bookId, content, sNickname, sLoginName, this, isWifi(this,false));
		}
	}
	
	@Override
	public void discussListResponse(TDiscussData mData, boolean isTimeOut) {
		
		hideLoadingBar();
		bLoading = false;
		// A timeout and a null response both show the no-comment placeholder.
		if(isTimeOut || mData == null){
			//网络超时处理
			showLoadingBar(false, "", 
					getResources().getString(R.string.fail_get_discuss_text1), 
					getResources().getString(R.string.fail_get_discuss_text2), 
					R.drawable.nodiscuss);
		}else{
			if(mData.count > 0){
				
				if (adapter == null) {
					discussData= mData;
					adapter = new DiscussListAdapter(this);
				} else {
					discussData.addList(mData);
				}
				for(int i=0; i<mData.count; i++){
					// Times are cut with getYMD before display.
					adapter.addItem(
							mData.discusses[i].content, 
							mData.discusses[i].nickName, 
							getYMD(mData.discusses[i].time),
							mData.discusses[i].from);
					}
				if(mData.nP==1)
					updateDiscussData(adapter); //第一页时刷新列表
				if(mData.sP==1)
					cancelFooterView();
				
				adapter.notifyDataSetChanged();
				
				
			}else if(mData.count == 0){
				showLoadingBar(false, "", 
				getResources().getString(R.string.fail_get_discuss_text1), 
				getResources().getString(R.string.fail_get_discuss_text2), 
				R.drawable.nodiscuss);
			}
		}
	}
	
	@Override
	public void discussResultResponse(TDiscussResultData mData,boolean isTimeOut) {
		// A timeout or null answer is ignored without any message.
		if(isTimeOut ||(mData == null)){

		}else{
			if(mData.result){
				//评论后更新界面
				adapter = null;
				updateDiscusstResultData();
			}else{
				gotoToast(this, "评论失败。请稍后再试。");
			}
		}
	}

}
