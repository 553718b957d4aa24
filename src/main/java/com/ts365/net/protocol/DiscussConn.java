/*
 * Fetches one page of comments for a product via HTTP GET and turns the XML reply into a
 * TDiscussData for a DiscussCallback. getDiscussListData packs PID, NP and PC. getDiscussList
 * records the callback and clears the previous result before asyncConnect. taskexecute parses the
 * reply with xmlParser and then calls back. The shared instance holds only one request's callback
 * and result at a time.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TDiscussData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DiscussConn extends HttpConnectionUtil {
	private static DiscussConn discussConn = null;
	private DiscussCallback mainCallback = null;
	private TDiscussData tDiscussListData = null;
	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static DiscussConn getInstance(){
		if (discussConn==null) {
			discussConn = new DiscussConn();
		}
		return discussConn;
	}
	/**
	 * 请求评论列表的一页
	 * @param productId
	 * @param nP
	 * @param pC
	 * @param mainCallback
	 * @param isWifi
	 */
	public void getDiscussListData(String productId,String nP,String pC,
			DiscussCallback mainCallback,boolean isWifi) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("PID", productId);
		requestParams.put("NP", nP);
		requestParams.put("PC", pC);
		getDiscussList(CONN_COMMEND,requestParams, mainCallback, isWifi);
	}
	public void getDiscussList(String cmd, Map<String, String> params,
			DiscussCallback mainCallback,boolean isWifi){
		this.mainCallback = mainCallback;
		// Reset so that a reply without a CPC element is reported as null instead of the previous
		// page.
		tDiscussListData = null;
		asyncConnect(cmd, params, HttpConnectionUtil.HttpMethod.GET,isWifi);
	}	
	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// Empty or timed-out replies produce null. A parse exception is printed, and the partially
		// filled result is still passed on.
		if (result != null && !"".equals(result) && !isTimeOut) {
			try {
				xmlParser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.discussListResponse(tDiscussListData, isTimeOut);
		} else {
			mainCallback.discussListResponse(null, isTimeOut);
		}
	}
	private void xmlParser(String param) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(param.getBytes());
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(tInputStringStream, "utf-8");
		int eventType = xmlPullParser.getEventType();
		// Current comment index. Each C element advances it from -1, so the first comment fills
		// discusses[0], and the NN, PN, SJ and LY tags after it write into the entry of the latest
		// C.
		int j = -1;
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if (!xmlPullParser.getName().equals("root")) {
					if (xmlPullParser.getName().equals("CPC")) {
						if (tDiscussListData == null) {
							tDiscussListData = new TDiscussData();
						} 
						Log.e("myError", " count =" + xmlPullParser.getAttributeValue(0) + "tProductCommandListData = " + tDiscussListData);
						// CPC attributes are positional: 0 is the comment count handed to init, 1
						// the current page nP and 2 the page total sP. For example, attributes 12,
						// 1 and 2 give count 12 on page 1 of 2. With a count of 0 the page values
						// are not read in this parse.
						tDiscussListData.init(Integer.parseInt(xmlPullParser.getAttributeValue(0)));
						tDiscussListData.count = Integer.parseInt(xmlPullParser.getAttributeValue(0));
						if(tDiscussListData.count != 0){
							tDiscussListData.nP = Integer.parseInt(xmlPullParser.getAttributeValue(1));
							tDiscussListData.sP = Integer.parseInt(xmlPullParser.getAttributeValue(2));
						}
					}  else if (xmlPullParser.getName().equals("C")) {
						j++;
					}else if (xmlPullParser.getName().equals("NN")) {
						// nextText reads the text and leaves the parser on the end tag, so the
						// following next() resumes after this element.
						tDiscussListData.discusses[j].nickName = xmlPullParser
								.nextText();
						Log.e("myError", "tProductCommandListData.commends[" + j + "].nickName" + tDiscussListData.discusses[j].nickName);
					} else if (xmlPullParser.getName().equals("PN")) {
						tDiscussListData.discusses[j].content = xmlPullParser
								.nextText();
						Log.e("myError", "tProductCommandListData.commends[" + j + "].content" + tDiscussListData.discusses[j].content);
					} else if (xmlPullParser.getName().equals("SJ")) {
						tDiscussListData.discusses[j].time = xmlPullParser
								.nextText();
						Log.e("myError", "tProductCommandListData.commends[" + j + "].time" + tDiscussListData.discusses[j].time);
					} else if (xmlPullParser.getName().equals("LY")) {
						tDiscussListData.discusses[j].from = xmlPullParser
								.nextText();
						Log.e("myError", "tProductCommandListData.commends[" + j + "].from" + tDiscussListData.discusses[j].from);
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
