/*
 * Abstract base for the book-room screens, which fetch the category list and the rank list.
 * getMainClass and getRank show the loading bar and ask the network singletons for data, with this
 * activity as the callback. Each response fills a list adapter and passes it to an abstract update
 * method for the subclass to show. Category covers are then downloaded on an AsyncTask and added
 * to the adapter as they arrive. gotoProductList and gotoSecondClass use the stored response data,
 * so they depend on a response having already been received.
 */
package com.ts365.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ts365.adapter.MainClassListAdapter;
import com.ts365.adapter.RankAdapter;
import com.ts365.data.Photo;
import com.ts365.data.TMainClassData;
import com.ts365.data.TRankData;
import com.ts365.download.DownLoader;
import com.ts365.net.protocol.MainClassCallback;
import com.ts365.net.protocol.MainClassConn;
import com.ts365.net.protocol.RankCallback;
import com.ts365.net.protocol.RankConn;
import com.ts365.ui.RankList;
import com.ts365.ui.SecondClass;

import java.util.Vector;

public abstract class BookRoomFunc extends BaseActivity implements
		MainClassCallback, RankCallback {

	private static String Tag = BookRoomFunc.class.getSimpleName();

	public MainClassListAdapter mainClassListAdapter = null;
	private RankAdapter rankAdapter = null;
	public TMainClassData tMainClassData = null;
	public TRankData tRankData = null;
	private DownLoader mainClassDown = null;

	// 获取栏目
	public void getMainClass() {
		showLoadingBar(true, "");
		// The second argument is a network check with no toast; the result arrives through
		// mainClassResponse.
		MainClassConn.getInstance().getMainClassData(this, isWifi(this, false));
	}

	// 获取榜单
	public void getRank() {
		showLoadingBar(true, "");
		RankConn.getInstance().getRankData(this, isWifi(this, false));
	}

	/**
	 * position indexes tRankData.ranks, so rankResponse must have stored data first.
	 */
	public void gotoProductList(int position) {

		Intent intent = new Intent(getApplicationContext(), RankList.class);
		intent.putExtra("productListID", tRankData.ranks[position].id);
		intent.putExtra("productListTitle", tRankData.ranks[position].title);
		startActivity(intent);

	}

	// 进入所选栏目的二级分类
	public void gotoSecondClass() {
		// The second-level class page opens inside the current tab through addView and replaces
		// the tab's content; when offline, isWifi shows a toast instead.
		if (isWifi(BookRoomFunc.this)) {
			Intent intent = new Intent(BookRoomFunc.this, SecondClass.class);
			intent.putExtra("classname", getClassifyname());
			intent.putExtra("classifyID", getClassifyID());
			Log.e(Tag, "classname = " + getClassifyname() + " classifyID = "
					+ getClassifyID());
			addView(mTData.getmCurrentIndexStr(), SecondClass.class
					.getSimpleName(), intent);
		}
	}

	private String getClassifyname() {
		// The name comes from the row the adapter reports as selected; it is an empty string when
		// no category data has arrived.
		return tMainClassData != null ? tMainClassData.types[mainClassListAdapter
				.getPosition()].className
				: "";
	}

	public String getClassifyID() {
		return tMainClassData != null ? tMainClassData.types[mainClassListAdapter
				.getPosition()].id
				: "";
	}

	@Override
	public void mainClassResponse(TMainClassData data, boolean isTimeOut) {
		// The loading bar is hidden in every case; a timeout or null data then shows the failure
		// panel with its default texts.
		hideLoadingBar();
		if (!isTimeOut && data != null) {
			tMainClassData = data;
			mainClassListAdapter = new MainClassListAdapter(mApplication, this);

			mainClassDown = new DownLoader(data.count, 0);

			// Each category name and cover goes into the adapter, and the same cover is queued for
			// download. This runs before the task starts, so every downloaded photo already has a
			// row to land in.
			for (int i = 0; i < data.count; i++) {
				mainClassListAdapter.addItem(data.types[i].className,
						data.types[i].cover);
				mainClassDown.addItem(data.types[i].cover, data.count);
			}

			new MainClassDownloadTask(mainClassListAdapter, mainClassDown)
					.execute();
			// The adapter is handed over before any covers arrive; rows get their images later
			// through notifyDataSetChanged.
			updateMainClassData(mainClassListAdapter);
		} else {
			showLoadingBar(false, "");
		}

	}

	/**
	 * Runs the cover downloads in the background and adds each photo to the adapter on the UI
	 * thread. nPos is a synchronized Vector because the listener adds positions to it while
	 * onProgressUpdate removes them.
	 */
	class MainClassDownloadTask extends AsyncTask<Void, Photo, Void> implements
			Photo.PhotoDownloadListener {

		private MainClassListAdapter adapter;
		private Vector<Integer> nPos;
		private DownLoader down;

		public MainClassDownloadTask(MainClassListAdapter adapter,
				DownLoader downLoader) {
			super();
			this.adapter = adapter;
			this.down = downLoader;

			nPos = new Vector<Integer>();

		}

		@Override
		protected Void doInBackground(Void... params) {
			down.downLoadImage(this);
			return null;
		}

		@Override
		public void onPhotoDownloadListener(int pos, Photo photo) {

			// A null photo or a cancelled task records no position, which keeps nPos in step with
			// the published photos.
			if (photo != null && !isCancelled()) {
				nPos.add(pos);
				this.publishProgress(photo);
			}

		}

		@Override
		public void onProgressUpdate(Photo... values) {

			for (Photo bmp : values) {

				// Photos are matched to positions in arrival order. For example, if row 2 finishes
				// before row 0, nPos holds [2, 0] and the first photo goes to row 2.
				adapter.addPhoto(nPos.elementAt(0), bmp);
				nPos.remove(0);

			}
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void rankResponse(TRankData data, boolean isTimeOut) {
		hideLoadingBar();
		if (!isTimeOut && data != null) {
			tRankData = data;

			// No image task runs here; only the cover values go to RankAdapter with each rank's
			// title and three programs.
			rankAdapter = new RankAdapter(mApplication, this);
			for (int i = 0; i < data.count; i++) {
				rankAdapter.addItem(data.ranks[i].title,
						data.ranks[i].program1, data.ranks[i].program2,
						data.ranks[i].program3, data.ranks[i].cover);
			}
			 updateRankData(rankAdapter);
		} else {
			showLoadingBar(false, "");
		}
	}

	/**
	 * Subclasses put the finished adapter into their own list view.
	 */
	public abstract void updateMainClassData(
			MainClassListAdapter mainClassListAdapter);

	public abstract void updateRankData(RankAdapter rankAdapter);

}
