/*
 * Requests one page of the user's collection list over HTTP GET and parses the XML reply into a
 * TCollectListData for a CollectListCallback. getCollectListData builds the LN, Top and NP
 * parameters. getCollectList stores the callback, clears the previous result and starts
 * asyncConnect. taskexecute later receives the response text and runs xmlParser before calling
 * back. The shared instance holds one callback and one result at a time, so a new request replaces
 * both.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TCollectListData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CollectListConn extends HttpConnectionUtil{
	/**
	 * Created lazily by getInstance and then reused for every request.
	 */
	private static CollectListConn collectListConn = null;
	private CollectListCallback mainCallback = null;
	private TCollectListData tCollectListData = null;

	/**
	 * Returns the one shared connection, creating it on the first call.
	 */
	public static CollectListConn getInstance() {
		if (collectListConn == null)
			collectListConn = new CollectListConn();
		return collectListConn;
	}
	/**
	 * 请求收藏列表的一页
	 * @param loginName
	 * @param pC
	 * @param nP
	 * @param mainCallback
	 * @param isWifi
	 */
	public void getCollectListData(String loginName,String pC, String nP,
			CollectListCallback mainCallback, boolean isWifi) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("LN", loginName);
		// The pC argument travels under the Top key, not under PC.
		requestParams.put("Top", pC);
		requestParams.put("NP", nP);
		getCollectList(CONN_COLLECT, requestParams,
				mainCallback, isWifi);
	}
	public void getCollectList(String cmd, Map<String, String> params,
			CollectListCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Cleared so that a reply without a Books element reports null rather than the previous
		// page.
		tCollectListData = null;
		asyncConnect(cmd, params, HttpConnectionUtil.HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// Parsing runs only for a non-empty reply that did not time out; otherwise the callback
		// gets null along with the time-out flag. A parse exception is printed, and the callback
		// still fires with whatever was filled in before the failure, which may be null.
		if (result != null && !"".equals(result) && !isTimeOut) {
			try {
				xmlParser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.collectListResponse(tCollectListData, isTimeOut);
		} else {
			mainCallback.collectListResponse(null, isTimeOut);
		}
	}

	private void xmlParser(String param) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(param.getBytes());
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(tInputStringStream, "utf-8");
		int eventType = xmlPullParser.getEventType();
		int j = -1;
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				// The root element holds nothing to store and is skipped.
				if (!xmlPullParser.getName().equals("root")) {
					if (xmlPullParser.getName().equals("Books")) {
						if (tCollectListData == null) {
							tCollectListData = new TCollectListData();
						} 
						Log.e("myError", " count =" + xmlPullParser.getAttributeValue(0) + "tCollectListData = " + tCollectListData);
						// Attributes are read by position: 0 is the total count passed to init, 1
						// the current page and 2 the page total. For example, attributes 25, 2 and
						// 3 give count=25, nowPage=2 and sumPage=3. With a count of 0 the page
						// attributes are not read, so this parse leaves nowPage and sumPage
						// untouched.
						tCollectListData.init(Integer.parseInt(xmlPullParser.getAttributeValue(0)));
						tCollectListData.count = Integer.parseInt(xmlPullParser.getAttributeValue(0));
						if(tCollectListData.count != 0){
							tCollectListData.nowPage = Integer.parseInt(xmlPullParser.getAttributeValue(1));
							tCollectListData.sumPage = Integer.parseInt(xmlPullParser.getAttributeValue(2));
						}
					} else if (xmlPullParser.getName().equals("I")) {
						j++;
					}else if (xmlPullParser.getName().equals("ID")) {
						// nextText consumes the element's text and leaves the parser on its end
						// tag, so the loop's next() continues after this element.
						tCollectListData.books[j].id = xmlPullParser.nextText();
						Log.e("myError", "tCollectListData.books[" + j + "].id" + tCollectListData.books[j].id);
					} else if (xmlPullParser.getName().equals("FM")) {
						tCollectListData.books[j].cover = xmlPullParser
								.nextText();
						Log.e("myError", "tCollectListData.books[" + j + "].cover" + tCollectListData.books[j].cover);
					} else if (xmlPullParser.getName().equals("SM")) {
						tCollectListData.books[j].title = xmlPullParser
								.nextText();
						Log.e("myError", "tCollectListData.books[" + j + "].title" + tCollectListData.books[j].title);
					} else if (xmlPullParser.getName().equals("ZZ")) {
						tCollectListData.books[j].author = xmlPullParser
								.nextText();
						Log.e("myError", "tCollectListData.books[" + j + "].author" + tCollectListData.books[j].author);
					} else if (xmlPullParser.getName().equals("BY")) {
						tCollectListData.books[j].audio = xmlPullParser
								.nextText();
						Log.e("myError", "tCollectListData.books[" + j + "].audio" + tCollectListData.books[j].audio);
					} 
					// 状态
					else if (xmlPullParser.getName().equals("ZT")) {
						tCollectListData.books[j].state = xmlPullParser
								.nextText();
						Log.e("myError", "tCollectListData.books[" + j + "].state" + tCollectListData.books[j].state);
					} 
					// 更新到的集数
					else if (xmlPullParser.getName().equals("AC")) {
						tCollectListData.books[j].num = xmlPullParser
								.nextText();
						Log.e("myError", "tCollectListData.books[" + j + "].num" + tCollectListData.books[j].num);
					} else if (xmlPullParser.getName().equals("DBL")) {
						tCollectListData.books[j].click = xmlPullParser
								.nextText();
						Log.e("myError", "tCollectListData.books[" + j + "].click" + tCollectListData.books[j].click);
					} else if (xmlPullParser.getName().equals("isu")) {
						tCollectListData.books[j].isUpdate = xmlPullParser
								.nextText();
						Log.e("myError", "tCollectListData.books[" + j + "].isUpdate" + tCollectListData.books[j].isUpdate);
					} else if (xmlPullParser.getName().equals("CID")) {
						tCollectListData.books[j].cid = xmlPullParser
								.nextText();
						Log.e("myError", "tCollectListData.books[" + j + "].from" + tCollectListData.books[j].cid);
					}
				}

				break;
			case XmlPullParser.END_TAG:

				break;
			}
			eventType = xmlPullParser.next();
		}
		if (tInputStringStream != null) {
			tInputStringStream.close();
		}
	}
}
