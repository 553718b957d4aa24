/*
 * Drives a two-level list screen of books, in which each sort type (recommended, newest, hottest)
 * owns a map from page index to PageData, and the page getters read the map of the current type. A
 * list request goes through getProductList, which records requestTypeIndex. productListResponse
 * merges the answer into its page, refreshes that page's adapter, asks for the key list while none
 * has arrived and starts DownloadPhotosTask to fetch covers. searchKeyResponse creates one page
 * per key in every type, so the key-based calls depend on it. Subclasses supply the view work and
 * must register each page's adapter with addBookListAdapter, or answers are stored without being
 * shown.
 */
package com.ts365.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.ts365.adapter.SecondClassBookListAdapter;
import com.ts365.data.Photo;
import com.ts365.data.TProductListData;
import com.ts365.data.TSearchKeyData;
import com.ts365.download.DownLoader;
import com.ts365.net.protocol.SearchKeyCallback;
import com.ts365.net.protocol.SecondClassKeyConn;
import com.ts365.net.protocol.SecondClassListCallBack;
import com.ts365.net.protocol.SecondClassListConn;
import com.ts365.ui.Product;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * SecondClassActivity基类
 * 给二级目录里面的activity分配同样的资源
 *****/
public abstract class SecondClassFunc extends BaseActivity implements
		SearchKeyCallback, SecondClassListCallBack {

	private static final String Tag = "SecondClassFunc";

	/**
	 * Index of the page (one per key) that is shown; the getters that take no page argument read
	 * this page.
	 */
	private int currentPageIndex = 0;
	private int typeIndex = 0;// 0推荐1最新2最热
	/**
	 * Category id used for requests while no key list has arrived; getClassname fills it from the
	 * launching intent.
	 */
	private int cId = 0;// 类别id
	private static final int LOAD_LIST_WITH_TAG = 1;
	private static final int LOAD_LIST_WITHOUT_TAG = 2;
	/**
	 * Sort value sent with keyed requests; setTypeIndex keeps it in step with typeIndex.
	 */
	private String Sorder = "";
	/**
	 * Key sent with keyed requests before any key list has arrived.
	 */
	private String defaultKey = "全部";
	/** The sort type of the list request in flight; its answer belongs to that type only. */
	private int requestTypeIndex = 0;
	protected static final int TUIJIAN = 0;
	protected static final int NEW = 1;
	protected static final int HOT = 2;

	/**
	 * Sort type to page index to PageData. Most methods dereference both levels without a check,
	 * so the type map and the page must exist before they run.
	 */
	protected Map<Integer, Map<Integer, PageData>> pageDatasMaps = new HashMap<Integer, Map<Integer, PageData>>();
	private TSearchKeyData keysData;

	public SecondClassFunc() {
		// 为默认类型准备第一页的数据
		HashMap<Integer, PageData> pageDatas = new HashMap<Integer, PageData>();
		// typeIndex still holds 0 here, so only the TUIJIAN type starts with a page 0; the other
		// types get their maps from searchKeyResponse or addTypePageData.
		PageData firstPageData = new PageData();
		pageDatas.put(currentPageIndex, firstPageData);
		pageDatasMaps.put(getTypeIndex(), pageDatas);
	}

	public String getSorder() {
		return Sorder;
	}

	public void setSorder(String sorder) {
		Sorder = sorder;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public void setTypeIndex(int typeIndex) {
		this.typeIndex = typeIndex;
		// TUIJIAN sends an empty order, NEW sends "0" and HOT sends "1".
		switch (typeIndex) {
		case TUIJIAN:
			setSorder("");
			break;
		case NEW:
			setSorder("0");
			break;
		case HOT:
			setSorder("1");
			break;
		// Any other value changes typeIndex but keeps the previous Sorder.
		default:
			break;
		}
	}

	public abstract void updateClassKey();

	public abstract void updatePageListViewByType();

	/****
	 * 是否已加载键值对
	 *****/
	public boolean hasLoadKeys() {
		return keysData == null ? false : true;
	}

	/*****
	 * 获取二级目录的关键字
	 *****/
	private void getSecondClassKey(int cID) {

		SecondClassKeyConn.getInstanct().getSecondClassKey(
				Integer.toString(cID), this, isWifi(this));
	}

	public abstract void initPageListView(int responsePageIndex);

	public abstract void cancelFooter(int currentPageIndex);

	// 按类别id得到图书列表数据
	public void getListByCId(int cId) {
		// PC is the page size and NP the 1-based page number to ask for; a page with no data yet
		// asks for page 1.
		int PC = 20;
		int NP = 1;
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() == null) {
			getProductList(LOAD_LIST_WITHOUT_TAG, currentPageIndex, null, cId,
					PC, NP);
		} else {
			// The next page follows the last loaded one. With nP 2 and sP 3, NP becomes 3 and is
			// requested; with nP 3 and sP 3, NP is 4, past the page total, so the footer is
			// removed instead.
			NP = pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().nP + 1;
			if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().sP >= NP) {
				getProductList(LOAD_LIST_WITHOUT_TAG, currentPageIndex, null,
						cId, PC, NP);
			} else {
				cancelFooter(currentPageIndex);

			}
		}
	}

	// 按关键字得到图书列表数据
	public void getListByKey(int currentPageIndex) {
		// Uses the same paging rule as getListByCId. The key comes from keysData.keys and the
		// category from keysData.cid when the key list exists; otherwise defaultKey and the cId
		// field are used.
		int PC = 20;
		int NP = 1;
		if (keysData != null) {
			// The parameter shadows the currentPageIndex field and must be below
			// keysData.keys.length.
			String key = keysData.keys[currentPageIndex];
			int cId = Integer.parseInt(keysData.cid);
			if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData() == null) {
				getProductList(LOAD_LIST_WITH_TAG, currentPageIndex, key, cId,
						PC, NP);
			} else {
				Log.e(Tag,
						"getListByKey pageDatasMaps.get(getTypeIndex()).get(currentPageIndex).getListData() != null");
				NP = pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
						.getListData().nP + 1;
				if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
						.getListData().sP >= NP) {
					getProductList(LOAD_LIST_WITH_TAG, currentPageIndex, key,
							cId, PC, NP);
				} else {
					cancelFooter(currentPageIndex);

				}

			}
		} else {
			// With no key list, the cId field is sent; it stays 0 until getClassname or setcId
			// sets it.
			if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData() == null) {
				getProductList(LOAD_LIST_WITH_TAG, currentPageIndex, defaultKey,
						cId, PC, NP);
			} else {
				NP = pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
						.getListData().nP + 1;
				if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
						.getListData().sP >= NP) {
					getProductList(LOAD_LIST_WITH_TAG, currentPageIndex,
							defaultKey, cId, PC, NP);
				} else {
					cancelFooter(currentPageIndex);

				}

			}
		}
	}

	// 按排序类型得到图书列表数据
	public void getListByType() {
		int PC = 20;
		int NP = 1;
		// Runs after a sort type change. A page that already has data for the new type is only
		// redrawn, not extended; a page without data is loaded from page 1.
		if (keysData != null) {
			Log.e(Tag, "currentPageIndex = " + currentPageIndex);
			String key = keysData.keys[currentPageIndex];
			int cId = Integer.parseInt(keysData.cid);
			if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData() == null) {
				getProductList(LOAD_LIST_WITH_TAG, currentPageIndex, key, cId,
						PC, NP);
			} else {

				updatePageListViewByType();

			}
		} else {
			// Unlike the keyed branch, this one checks that the page exists in the new type's map
			// and does nothing when it is missing.
			if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex) != null) {
				if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
						.getListData() == null) {
					getProductList(LOAD_LIST_WITH_TAG, currentPageIndex,
							defaultKey, cId, PC, NP);
				} else {

					updatePageListViewByType();

				}
			}
		}
	}

	public String getBookcoverUrl(int responsePageIndex, int itemIndex) {
		// Checks the item index against the loaded books and returns an empty string when the page
		// has no data or the index is past the end.
		if (pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
				.getListData() != null
				&& itemIndex < pageDatasMaps.get(getTypeIndex())
						.get(responsePageIndex).getListData().books.length)
			return pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
					.getListData().books[itemIndex].cover;
		else
			return "";
	}

	public int getBookSumPage() {
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null)
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().sP;
		else
			return 0;
	}

	public int getBookNowPage() {
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null)
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().nP;
		else
			return 0;
	}

	public int getKeyCount() {
		return keysData != null ? keysData.count : 0;
	}

	public String getKeyname(int currentPageIndex) {
		return keysData != null ? keysData.keys[currentPageIndex] : "";
	}

	/****
	 * 得到演播者
	 *****/
	public String getBookannouncer(int itemIndex) {
		// Only a page without data gives an empty string; itemIndex must be below books.length.
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null)
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().books[itemIndex].announcer;
		else
			return "";
	}

	/****
	 * 得到作者
	 *****/
	public String getBookauthor(int itemIndex) {
		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null)
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().books[itemIndex].author;
		else
			return "";
	}

	/****
	 * 得到图书名
	 *****/
	public String getBookname(int itemIndex) {

		if (pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
				.getListData() != null)
			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().books[itemIndex].title;
		else
			return "";

	}

	// 得到分类名字
	public String getClassname() {
		// As a side effect, sets cId from the "classifyID" extra, which Integer.parseInt requires
		// to be numeric. Returns null when the intent carries no extras.
		String classname = null;

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			cId = Integer.parseInt(bundle.getString("classifyID"));

			classname = bundle.getString("classname");

		}
		return classname;

	}

	public void notifyBookListAdapter(int index) {
		// Requires both the page and its adapter to exist for the current type.
		pageDatasMaps.get(getTypeIndex()).get(index)
				.getSecondClassBookListAdapter().notifyDataSetChanged();
	}

	public void addBookListAdapter(int index, SecondClassBookListAdapter adapter) {
		// A page missing from the current type gets no adapter; productListResponse then stores
		// its data but skips the refresh and cover loading.
		if (pageDatasMaps.get(getTypeIndex()).get(index) != null) {
			pageDatasMaps.get(getTypeIndex()).get(index)
					.setSecondClassBookListAdapter(adapter);
		}
	}

	public SecondClassBookListAdapter getBookListAdapter(int index) {

		return pageDatasMaps.get(getTypeIndex()).get(index)
				.getSecondClassBookListAdapter();
	}

	/********
	 * 得到产品列表
	 ********/
	private void getProductList(int loadKind, int currentPageIndex,
			String key, int cId, int PC, int NP) {
		// Only one list request runs at a time. While the connection singleton reports loading,
		// the new request is dropped with a toast and is not retried.
		if (SecondClassListConn.getInstanct().isLoading()) {
			gotoToast(this, "正在加载数据,请稍后重试.");
		} else {
			// Recorded before sending so that productListResponse can discard an answer that
			// arrives after the user has switched type.
			requestTypeIndex = getTypeIndex();
			switch (loadKind) {
			case LOAD_LIST_WITH_TAG:
				getProductListWithKey(currentPageIndex, key, cId, PC, NP, this);
				break;
			case LOAD_LIST_WITHOUT_TAG:
				getProductListWithoutKey(currentPageIndex, cId, PC, NP, this);
				break;

			default:
				break;
			}
		}
	}

	/***
	 * 获取二级列表，无key无order
	 ***/
	private void getProductListWithoutKey(int currentPageIndex, int cID, int PC,
			int NP, SecondClassListCallBack callBack) {

		SecondClassListConn.getInstanct().getProductListWithoutTag(
				currentPageIndex, cID, PC, NP, callBack, isWifi(this));
	}

	/***
	 * 获取二级列表,有key有order
	 ***/
	private void getProductListWithKey(int currentPageIndex, String key,
			int cID, int PC, int NP, SecondClassListCallBack callBack) {

		SecondClassListConn.getInstanct().getProductListWithTag(
				currentPageIndex, key, cID, PC, NP, getSorder(), callBack,
				isWifi(this));
	}

	@Override
	public void productListResponse(int responsePageIndex,
			TProductListData data, boolean isTimeOut) {
		// A timeout or null data leaves the page unchanged, and so does an answer for a sort type
		// that the user has left meanwhile (it is asked again when that type is chosen).
		if (!isTimeOut && data != null && requestTypeIndex == getTypeIndex()) {
			// The first page resets the list view before its data is merged in.
			if (data.nP == 1) {
				initPageListView(responsePageIndex);

			}
			if (pageDatasMaps.get(getTypeIndex()).get(responsePageIndex) != null) {
				pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
						.addListData(data);

				if (pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
						.getSecondClassBookListAdapter() != null) {
					pageDatasMaps
							.get(getTypeIndex())
							.get(responsePageIndex)
							.getSecondClassBookListAdapter()
							.setTProductListData(
									pageDatasMaps.get(getTypeIndex())
											.get(responsePageIndex)
											.getListData());
					pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
							.getSecondClassBookListAdapter()
							.notifyDataSetChanged();

					// Keys are requested after each applied answer until searchKeyResponse stores
					// them.
					if (!hasLoadKeys()) {
						// 获取关键字列表
						getSecondClassKey(data.cId);
					}
					loadBookPic(responsePageIndex);

					// A page with fewer than 20 books is treated as the last page, so the footer
					// is removed.
					if (data.count < 20) {
						cancelFooter(responsePageIndex);
					}
				}
			}
		}

	}

	// 请求当前页图书封面图片
	private void loadBookPic(int responsePageIndex) {
		DownLoader downLoader = new DownLoader(20, 1);

		TProductListData tl = pageDatasMaps.get(getTypeIndex())
				.get(responsePageIndex).getListData();
		int count = tl.count;
		int nP = tl.nP;
		// FP is the index of the first item on the newest page, and loadCount is the number of
		// items from FP up to tl.count. With count 45 and nP 3, FP is 40 and the covers of items
		// 40 to 44 are queued.
		int FP = (nP - 1) * 20;
		int loadCount = count - FP;

		for (int j = 0; j < loadCount; j++) {
			String url = getBookcoverUrl(responsePageIndex, FP + j);
			downLoader.addItem(url, -1);
		}
		// Covers are fetched in doInBackground and applied on the UI thread in onProgressUpdate.
		new DownloadPhotosTask(responsePageIndex, downLoader).execute();
	}

	// 下载图书封面图片的Task
	class DownloadPhotosTask extends AsyncTask<Void, Photo, Void> implements
			Photo.PhotoDownloadListener {
		private int responsePageIndex;
		private DownLoader downLoader;
		private int itemIndex;
		/**
		 * Target item indexes, added in the download callback and taken in the same order by
		 * onProgressUpdate; Vector's methods are synchronized.
		 */
		private Vector<Integer> nPos = new Vector<Integer>();

		public DownloadPhotosTask(int responsePageIndex, DownLoader downLoader) {
			super();
			this.responsePageIndex = responsePageIndex;
			this.downLoader = downLoader;
			// The first item of the newest page; each photo lands at this plus its index in
			// downLoader, which nPos keeps in the order the photos are published.
			this.itemIndex = (pageDatasMaps.get(getTypeIndex())
					.get(responsePageIndex).getListData().nP - 1)
					* 20;
		}

		@Override
		protected Void doInBackground(Void... params) {
			downLoader.downLoadImage(this);
			return null;
		}

		@Override
		public void onPhotoDownloadListener(int itemIndex, Photo photo) {
			if (photo != null && !isCancelled()) {
				// A null photo or a cancelled task skips both the index and the publish, so nPos
				// and the published photos stay paired one to one.
				nPos.add(this.itemIndex + itemIndex);
				publishProgress(photo);
			}
		}

		@Override
		public void onProgressUpdate(Photo... photo) {
			// Runs on the UI thread. If the type map, page or adapter is gone, the photo is
			// dropped.
			int itemIndex = nPos.remove(0);
			if (pageDatasMaps.get(getTypeIndex()) == null
					|| pageDatasMaps.get(getTypeIndex()).get(responsePageIndex) == null
					|| pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
							.getSecondClassBookListAdapter() == null) {

			} else {
				pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
						.addListPhoto(itemIndex, photo[0]);
				pageDatasMaps.get(getTypeIndex()).get(responsePageIndex)
						.getSecondClassBookListAdapter()
						.addPhoto(itemIndex, photo[0]);
				notifyBookListAdapter(responsePageIndex);
			}
		}
	}

	@Override
	public void searchKeyResponse(TSearchKeyData data, boolean isTimeOut) {
		if (!isTimeOut) {
			if (data != null) {

				// New NEW and HOT maps replace any earlier ones, dropping their loaded pages and
				// adapters; the TUIJIAN map is kept and extended.
				Map<Integer, PageData> pageMap2 = new HashMap<Integer, PageData>();
				PageData pageData2 = new PageData();
				pageMap2.put(0, pageData2);

				Map<Integer, PageData> pageMap3 = new HashMap<Integer, PageData>();
				PageData pageData3 = new PageData();
				pageMap3.put(0, pageData3);
				pageDatasMaps.put(NEW, pageMap2);
				pageDatasMaps.put(HOT, pageMap3);

				keysData = data;
				// Page 0 already exists in each type, so pages 1 to count-1 are added. With 4
				// keys, each type ends with pages 0 to 3. The TUIJIAN map must already exist, and
				// the constructor creates it.
				for (int i = 1; i < keysData.count; i++) {

					PageData pageDataNew = new PageData();
					PageData pageData1New = new PageData();
					PageData pageData2New = new PageData();
					pageDatasMaps.get(TUIJIAN).put(i, pageDataNew);
					pageDatasMaps.get(NEW).put(i, pageData1New);
					pageDatasMaps.get(HOT).put(i, pageData2New);

				}
			}
			// Runs for a null answer too, but not after a timeout.
			updateClassKey();

		}
	}

	public void gotoMyListen() {
	}

	public void gotoMyDownload() {
	}

	@Override
	public void gotoTimeExit() {
	}

	@Override
	public void gotoExit() {
	}

	public void gotoProduct(int itemIndex) {
		// The detail page opens only when isWifi returns true; otherwise the tap does nothing
		// here.
		if (isWifi(this)) {
			Intent intent = new Intent(this, Product.class);
			intent.putExtra("bookid", getBookid(itemIndex));
			// REORDER_TO_FRONT brings a running Product activity to the front instead of starting
			// a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	private String getBookid(int itemIndex) {
		// Every level is null-checked and an empty id is returned when one is missing; itemIndex
		// must still be below books.length.
		if (null != pageDatasMaps.get(getTypeIndex())
				&& null != pageDatasMaps.get(getTypeIndex()).get(
						currentPageIndex)
				&& null != pageDatasMaps.get(getTypeIndex())
						.get(currentPageIndex).getListData()) {

			return pageDatasMaps.get(getTypeIndex()).get(currentPageIndex)
					.getListData().books[itemIndex].id;
		} else
			return "";
	}

	protected void addTypePageData(int typeIndex) {
		// Creates only an empty page map for the type; its pages come from searchKeyResponse or
		// putPageData.
		if (pageDatasMaps.get(typeIndex) == null) {
			Map<Integer, PageData> pageMap = new HashMap<Integer, PageData>();
			pageDatasMaps.put(typeIndex, pageMap);
		}
	}

	public void gotoPlay() {
	}

	/**
	 * Per-page state: the merged list data, the adapter that shows it and the downloaded covers
	 * keyed by item index.
	 */
	public class PageData {
		TProductListData listData;
		SecondClassBookListAdapter secondClassBookListAdapter;
		/**
		 * Hashtable rejects null keys and values; onPhotoDownloadListener filters out null photos
		 * before they reach addListPhoto.
		 */
		Map<Integer, Photo> listPhotos = new Hashtable<Integer, Photo>();

		public TProductListData getListData() {
			return listData;
		}

		public void setListData(TProductListData listData) {
			this.listData = listData;
		}

		public void addListData(TProductListData listData) {
			// The first answer becomes the page's data; later answers are merged into it with
			// addList.
			if (this.listData == null)
				this.listData = listData;
			else
				this.listData.addList(listData);
		}

		public SecondClassBookListAdapter getSecondClassBookListAdapter() {
			return secondClassBookListAdapter;
		}

		public void setSecondClassBookListAdapter(
				SecondClassBookListAdapter secondClassBookListAdapter) {
			this.secondClassBookListAdapter = secondClassBookListAdapter;
		}

		public Map<Integer, Photo> getListPhotos() {
			return listPhotos;
		}

		public void setListPhotos(Map<Integer, Photo> listPhotos) {
			this.listPhotos = listPhotos;
		}

		public void addListPhoto(Integer key, Photo value) {
			// After setListPhotos(null), photos are dropped without error.
			if (listPhotos != null) {
				listPhotos.put(key, value);
			}
		}

	}

	/**
	 * Both this method and putPageData use the page map of the current sort type, which must
	 * exist.
	 */
	public PageData getPageData(int currentPageIndex) {
		return pageDatasMaps.get(getTypeIndex()).get(
				currentPageIndex);
	}

	public void putPageData(int currentPageIndex, PageData pageData) {
		pageDatasMaps.get(getTypeIndex()).put(
				currentPageIndex, pageData);
	}

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

}
