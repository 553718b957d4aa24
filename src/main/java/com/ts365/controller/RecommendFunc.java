/*
 * Abstract activity base that loads two data sets from the network, the top topics and the
 * recommended classes, and opens topic, product, class or web pages from them. Each request goes
 * through a singleton connection object with this activity as the callback. The callbacks drop
 * results while the activity is not shown and store good data in mDataManager. They then post a
 * message to mHandler, which hides or resets the loading bar and passes the stored data to the
 * abstract subclass methods. Navigation happens only when isWifi returns true.
 */
package com.ts365.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ts365.data.TRecommendClassData;
import com.ts365.data.TTopicTopClasData;
import com.ts365.net.protocol.RecommendClassCallback;
import com.ts365.net.protocol.RecommendClassConn;
import com.ts365.net.protocol.TopicTopClassCallback;
import com.ts365.net.protocol.TopicTopClassConn;
import com.ts365.ui.SecondClass;
import com.ts365.ui.Topic;

/**
 * 热门分类Controller
 *
 */
public abstract class RecommendFunc extends BaseActivity implements
		TopicTopClassCallback, RecommendClassCallback {
	private static String Tag = RecommendFunc.class.getSimpleName();
	/**
	 * Failures of both the topic-top request and the recommend request post this same code, so
	 * either one shows the retry bar.
	 */
	private final static int FAIL_GETRECOMMENDDATA = 3;
	private final static int SUCCESS_GETRECOMMENDDATA = 4;
	private final static int UPDATECOVER = 5;
	protected boolean bGoTopic = false;

	/**
	 * The loading bar shown here stays up until mHandler gets a success message that hides it, or
	 * a failure message that turns it into a retry bar.
	 */
	protected void getTopicTop() {
		showLoadingBar(true, "");
		getTopicTopFromConn();
	}

	public void goProduct(TRecommendClassData.Product data) {
		// 判断网络连接
		if (isWifi(RecommendFunc.this)) {
			Intent i = new Intent(this, com.ts365.ui.Product.class);
			i.putExtra("bookid", data.id);
			startActivity(i);
		}
	}

	/**
	 * id indexes the infos array stored by recommendResponse, so recommend data must already be
	 * loaded and id must be within its length. Index 0 opens Topic and any other index opens
	 * SecondClass, both through addView under the current index string.
	 */
	public void goMore(int id) {
		// 判断网络连接
		if (isWifi(RecommendFunc.this)) {
			// 如果是专题名称的话
			if (id == 0) {
				Intent i = new Intent(RecommendFunc.this, com.ts365.ui.Topic.class);
				i.putExtra("topicid", mDataManager.getTRecommendClassData().infos[id].classID);
				i.putExtra("topicname", mDataManager.getTRecommendClassData().infos[id].className);
				addView(mTData.getmCurrentIndexStr(), Topic.class.getSimpleName(), i);
			} else {
				Intent i = new Intent(this, com.ts365.ui.SecondClass.class);
				i.putExtra("classname", mDataManager.getTRecommendClassData().infos[id].className);
				i.putExtra("classifyID",mDataManager.getTRecommendClassData().infos[id].classID);
				addView(mTData.getmCurrentIndexStr(), SecondClass.class.getSimpleName(), i);
			}
		}
	}

	/**
	 * type must be non-null because equals is called on it. "1" opens a Topic page and "4" opens a
	 * Product. Any other value, for example "2", hands httpUrl to an ACTION_VIEW intent. bGoTopic
	 * is cleared only after a non-null topic was handled.
	 */
	public void gotoTopic(TTopicTopClasData.TopicInfo topic) {
		if (isWifi(RecommendFunc.this)) {
			if (topic != null) {
				if (topic.type.equals("1")) {// 查看专题详情
					Intent i = new Intent(RecommendFunc.this, com.ts365.ui.Topic.class);
					i.putExtra("topicid", topic.id);
					i.putExtra("topicname", topic.topicName);
					i.putExtra("topicbrief", topic.brief);
					addView(mTData.getmCurrentIndexStr(), com.ts365.ui.Topic.class.getSimpleName(), i);
				} else if (topic.type.equals("4")) { // 查看商品详情
					Intent i = new Intent(RecommendFunc.this, com.ts365.ui.Product.class);
					i.putExtra("bookid", topic.productID);
					startActivity(i);
				} else { // 用浏览器打开WEB网页
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(topic.httpUrl));
					startActivity(it);
				}
				bGoTopic = false;
			}
		}
	}

	public void getRecommendClassData() {
		getRecommendDataFromConn();
	}

	public abstract void initViewPageParameter(TTopicTopClasData data);

	/**
	 * The request always uses the fixed type "10", and passes isWifi(this, false) as the last
	 * argument.
	 */
	protected void getRecommendDataFromConn() {
		String type = "10";
		RecommendClassConn.getInstanct().getRecommendData(type, RecommendFunc.this,isWifi(RecommendFunc.this, false));
	}

	public abstract void updateRecommendClassData(
			TRecommendClassData mData);

	/**
	 * Asks for the top topics with the fixed count string "5"; the reply arrives in
	 * topicTopResponse.
	 */
	protected void getTopicTopFromConn() {
		String preNum = "5";
		TopicTopClassConn.getInstanct().getTopicTop(preNum, this,
				isWifi(RecommendFunc.this, false));
	}
	
	private final static int SUCCESS_GETTOPICTOPDATA = 6;
	
	/**
	 * A Handler built without a looper binds to the thread that constructs the activity, so the
	 * subclass update methods run there rather than on whatever thread delivers the callbacks.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAIL_GETRECOMMENDDATA:
				showLoadingBar(false, "再试一次");
				break;
			case SUCCESS_GETTOPICTOPDATA:
				hideLoadingBar();
				initViewPageParameter(mDataManager.getTopicTopClassData());
				break;
			case SUCCESS_GETRECOMMENDDATA:
				hideLoadingBar();
				updateRecommendClassData(mDataManager.getTRecommendClassData());
				break;
			// After showPlayButton this case falls into default, which only breaks.
			case SHOWPALYBUTTON:
				showPlayButton();
				
			default:
				break;
			}
		}
	};
	
	public abstract void showPlayButton();

	private final static int SHOWPALYBUTTON = 8;
	
	private final static int UPDATETOPICTOPCOVER = 7;

	/**
	 * A null result, a zero topicInfoCount or a timeout counts as failure. The data is stored
	 * before the success message is sent, so the handler reads the new value through
	 * getTopicTopClassData.
	 */
	@Override
	public void topicTopResponse(TTopicTopClasData TResponse, boolean isTimeOut) {
		if (!isActivityShow()) {
			return;
		}

		if (TResponse == null || TResponse.topicInfoCount == 0 || isTimeOut) {
			mHandler.sendEmptyMessage(FAIL_GETRECOMMENDDATA);
			return;
		}

		mDataManager.setTopicTopClassData(TResponse);

		mHandler.sendEmptyMessage(SUCCESS_GETTOPICTOPDATA);
	}

	/**
	 * Works like topicTopResponse, but success needs a non-zero count, and the data is stored
	 * through setTRecommendClassData for the handler to read.
	 */
	@Override
	public void recommendResponse(TRecommendClassData TResponse,
			boolean isTimeOut) {
		if (!isActivityShow()) {
			return;
		}

		if (TResponse == null || TResponse.count == 0 || isTimeOut) {
			mHandler.sendEmptyMessage(FAIL_GETRECOMMENDDATA);
			return;
		}
		mDataManager.setTRecommendClassData(TResponse);

		mHandler.sendEmptyMessage(SUCCESS_GETRECOMMENDDATA);

	}


}
