/*
 * Backs the favourites screen, leaving the views to a subclass through the abstract hooks.
 * gotoGetCollect and next request 20-item pages for the logged-in user. Each collectListResponse
 * merges its page into collectListData, rebuilds books from it and appends the page's rows to a
 * shared ProductListAdapter. Row taps open the product page, or the delete dialog while delete
 * mode is on. A delete removes the row at once and sends the request; deleting all repeats this on
 * row 0 each time the previous answer arrives.
 */
package com.ts365.controller;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ts365.R;
import com.ts365.adapter.ProductListAdapter;
import com.ts365.data.TCollectListData;
import com.ts365.data.TCollectResultData;
import com.ts365.logic.IconManager;
import com.ts365.net.protocol.CollectListCallback;
import com.ts365.net.protocol.CollectListConn;
import com.ts365.net.protocol.CollectResultCallback;
import com.ts365.net.protocol.CollectResultConn;
import com.ts365.ui.Product;
import com.ts365.window.DelDialog;

import java.util.Vector;

/**
 *	打开 "已收藏" 界面的功能
 */
public abstract class CollectFunc extends BaseActivity implements CollectListCallback, DelDialog.DelDialogCallback, CollectResultCallback{
	
	/**
	 * Delete mode, flipped by delClick; while true, onClick opens the delete dialog instead of the
	 * product page.
	 */
	private boolean m_bDel;
	/**
	 * Set while "clean" deletes the favourites one by one: the next delete is sent when the
	 * previous one is answered, since the Conn carries one request at a time.
	 */
	private boolean m_bDelAll;
	/**
	 * Page to request, starting at 1; next increments it before checking it against sumPage.
	 */
	private int pageNum = 1;
	public TCollectListData collectListData = null; //已收藏数据实体(服务器返回)
	/**
	 * Row positions given to delect and getProductInfo index this vector, so it must stay in step
	 * with the adapter's rows.
	 */
	private Vector<TCollectListData.Book> books = new Vector<TCollectListData.Book>();
	/**
	 * Stays null until the first non-empty page arrives; collectListResponse uses null to tell the
	 * first page from later ones.
	 */
	private ProductListAdapter adapter = null;
	

	/**
	 * 获取已收藏的项目数据
	 */
	public void gotoGetCollect(){
		// The bar is hidden again by collectListResponse.
		showLoadingBar(true, "");
		CollectListConn.getInstance().getCollectListData(
				mTData.getLoginName(), "20",""+pageNum, this, isWifi(this,false));
	}
	
	public boolean next(){//下一页
		boolean bResult =false;
		// pageNum grows even when no request is sent: with sumPage 2, the first call asks for page
		// 2 and later calls return false as pageNum passes 2. This needs collectListData from an
		// earlier response.
		pageNum++;
		if(pageNum <= collectListData.sumPage){
			CollectListConn.getInstance().getCollectListData(
					mTData.getLoginName(), "20",""+pageNum, this, isWifi(this,false));
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * True whenever sumPage is not 1, so 3 gives true and 1 gives false.
	 */
	public boolean addFooter(int sumPage){
		boolean bWork = false;
		if(sumPage == 1)bWork = false;
		else bWork = true;
		return bWork;
	}

	public abstract void updateCollectList(ProductListAdapter adapter);
	
	public abstract void showCleanBtn();
	
	public abstract void hideCleanBtn();

	public abstract void cancelFooterView();
	
	public abstract void dialog(int position, boolean isDelAll);

	
	@Override
	public void delect(int pos, boolean isDelAll) {
		// A single delete removes its row at once; isDelAll deletes every row the same way, one
		// after another (see collectResultResponse).
		if(!isDelAll){ //单个删除
			if(mTData.getLoginName() == null){
				gotoToast(this, "请先登录");
			}else{
				// 移除前先记下封面，之后用于删除图标
				String cover = books.get(pos).cover;
				// The request reads cid before the row is removed, and the row goes without
				// waiting for the server's answer.
				CollectResultConn.getInstance().getCollectResultData(mTData.getLoginName(), "", 
					books.get(pos).cid, "", this, isWifi(this,false));
				
				books.remove(pos);
				// Keeps the merged data in step, so the rebuild after a later page does not bring
				// back this row.
				collectListData.books = books.toArray(new TCollectListData.Book[books.size()]);
				adapter.removeItem(pos);
				adapter.notifyDataSetChanged();
				
				if(adapter.getCount() == 0)
				{
					updateCollectList(null);
				}

				// Uses the cover saved before the remove, since books.get(pos) would now return
				// the next row.
				IconManager.getInstance().deleteListenCollectDownloadIcon(IconManager.COLLECT,cover);
				
			}
		}else if(!books.isEmpty()){ //全部删除
			m_bDelAll = true;
			// Starts the chain with row 0; collectResultResponse sends each following delete.
			delect(0, false);
		}
		
	}
	
	/**
	 * 列表控件的点击事件
	 */
	public void onClick(int position){
		if(!m_bDel){
			getProductInfo(position); //获得产品信息
		}else{
			dialog(position, false);
		}
	}
	
	/**
	 * 切换删除模式
	 */
	public void delClick(){
		if(adapter != null){
			if(m_bDel){
				m_bDel = false;
				hideCleanBtn();
			}else{
				m_bDel = true;
				showCleanBtn();
			}
			adapter.setDel(m_bDel);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 进入产品详细内容
	 */
	public void getProductInfo(int position){
		// The product page opens only when isWifi(this) returns true; otherwise the tap does
		// nothing.
		if(isWifi(this)){
			Intent intent = new Intent(this, Product.class);
			intent.putExtra("bookid", books.get(position).id);
			startActivity(intent);
		}
	}

	@Override
	public void collectListResponse(TCollectListData mData, boolean isTimeOut) {
		hideLoadingBar();
		if(isTimeOut){
			//网络超时处理
			showLoadingBar(false, "", 
					getResources().getString(R.string.collect_fail_get_discuss_text1), 
					getResources().getString(R.string.collect_fail_get_discuss_text2), 
					R.drawable.nodataimg);
		}else{
			//如果数据为空就不执行下面
			if(!isTimeOut&&mData == null){
				//数据为空
				showLoadingBar(false, "", 
						getResources().getString(R.string.collect_fail_get_discuss_text1), 
						getResources().getString(R.string.collect_fail_get_discuss_text2), 
						R.drawable.nodataimg);
			}
			else if(mData.count != 0){	
				
				// The first page becomes collectListData and later pages are merged into it, so
				// the adapter keeps growing across pages.
				if (adapter == null) {
	                this.collectListData = mData;
	                adapter = new ProductListAdapter(mApplication, this, false);
				} else {

					collectListData.addList(mData);
				}
				// Rebuilds books from all merged pages, not just this one.
				getCollectData(collectListData);
				
				for(int i=0; i<mData.count; i++){
					
					// For example, num 12 with state 已完结 gives "12集全".
					String sCollectCount =  mData.books[i].num+"集";
					
					if(TextUtils.equals(mData.books[i].state, "已完结"))
						sCollectCount = sCollectCount+"全";
					
					boolean isUpdate ;
					// Only the exact text "true" marks a row as updated.
					if(TextUtils.equals(mData.books[i].isUpdate, "true"))
						isUpdate = true;
					else
						isUpdate = false;
					
					Log.i(CollectFunc.class.getSimpleName(), "data.books[i].cover = "+mData.books[i].cover);
					adapter.addItem(mData.books[i].title, 
							getResources().getString(R.string.author)+mData.books[i].author, 
							getResources().getString(R.string.audio)+mData.books[i].audio,
							sCollectCount,
							mData.books[i].cover,
							isUpdate);
					}
					//第一页时刷新列表
					if(mData.nowPage==1){
						// Only the first page hands the adapter to the subclass; later pages just
						// append rows to it.
						updateCollectList(adapter);
					}
					if(mData.sumPage==1){	
						cancelFooterView();
					}
					adapter.notifyDataSetChanged();
				}
			else{
				//没有"已收藏"的数据
				showLoadingBar(false, "", 
						getResources().getString(R.string.collect_fail_get_discuss_text1), 
						getResources().getString(R.string.collect_fail_get_discuss_text2), 
						R.drawable.nodataimg);
			}
		}
	}

	//---------------------已收藏的数据存在books中-------------------------
	private Vector<TCollectListData.Book> getCollectData(TCollectListData mData){
		if (mData != null) {
			books.removeAllElements();
			for (TCollectListData.Book book : mData.books) {
				books.add(book);
			}
			return books;
		} else {
			return null;
		}
	}

	@Override
	public void collectResultResponse(TCollectResultData mData,
			boolean isTimeOut) {
		if(mData != null){
			// A result of 0, 1 or 2 shows its toast, and any other number shows nothing.
			switch(Integer.parseInt(mData.result)){
			case 0:
				//失败
				gotoToast(this, "删除失败");
				break;
			case 1:
				//成功
				gotoToast(this, "删除成功");
				break;
			case 2:
				//参数错误
				gotoToast(this, "参数错误");
				break;
			default:
				break;
			}
		}
		// The chain stops on a null response or when no rows remain: with 3 rows, the third answer
		// finds books empty and clears the flag.
		m_bDelAll = m_bDelAll && mData != null && !books.isEmpty();
		if(m_bDelAll){
			delect(0, false);
		}
	}

}
