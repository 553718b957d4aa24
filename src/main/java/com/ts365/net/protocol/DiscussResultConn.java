/*
 * Posts a comment on a product through an HTTP GET and reports through a DiscussResultCallback
 * whether the server accepted it. getProductCommandResultData builds PID, content, nickname and an
 * optional LN. getProductCommandResult stores the callback and clears the old result before
 * asyncConnect. taskexecute parses the XML reply and calls back.
 */
package com.ts365.net.protocol;

import com.ts365.data.TDiscussResultData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DiscussResultConn extends HttpConnectionUtil{
	private static DiscussResultConn discussResultConn = null;
	private DiscussResultCallback mainCallback = null;
	private TDiscussResultData tDiscussResultData = null;
	
	/**
	 * Returns the shared instance, created on the first call.
	 */
	public static DiscussResultConn getInstanct(){
		if (discussResultConn == null) {
			discussResultConn = new DiscussResultConn();
		}
		return discussResultConn;
	}
	/**
	 * 添加评论
	 * @param productId
	 * @param content
	 * @param nickName
	 * @param LN
	 * @param mainCallback
	 * @param isWifi
	 */
	public void getProductCommandResultData(String productId,String content,String nickName,String LN,
			DiscussResultCallback mainCallback,boolean isWifi){
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("PID", productId);
		requestParams.put("content",content);
		requestParams.put("nickname", nickName);
		// LN is sent only when non-empty, so a comment without a login name goes out without that
		// key.
		if(!LN.equals(""))
			requestParams.put("LN", LN);
		// Goes through the shared instance rather than this, so the callback and result are held
		// by the singleton even if this object is a different one.
		getInstanct().getProductCommandResult(CONN_COMMEND, requestParams, mainCallback, isWifi);
	}
	
	public void getProductCommandResult(String cmd, Map<String, String> params,
			DiscussResultCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		tDiscussResultData = null;
		asyncConnect(cmd, params, HttpConnectionUtil.HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// Empty or timed-out replies give null. A parse exception is printed, and the partial
		// result is still delivered.
		if (result != null && !"".equals(result) && !isTimeOut) {
			try {
				xmlParser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.discussResultResponse(tDiscussResultData, isTimeOut);
		} else {
			mainCallback.discussResultResponse(null, isTimeOut);
		}
	}

	private void xmlParser(String param) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(param.getBytes());
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(tInputStringStream, "utf-8");
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("root")) {
					if (tDiscussResultData == null) {
						tDiscussResultData = new TDiscussResultData();
					}
				} else if (xmlPullParser.getName().equals("Commit")) {
					String result = xmlPullParser.nextText();
					// new Boolean(String) is true only for the text true in any letter case, so
					// TRUE gives true while yes or 1 give false. An empty Commit leaves result
					// unchanged.
					if(!"".equals(result) && result != null)
						tDiscussResultData.result = new Boolean(result);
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
