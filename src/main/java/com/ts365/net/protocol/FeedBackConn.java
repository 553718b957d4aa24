/*
 * Sends feedback text and a type as the YJ and LX parameters of an asynchronous GET request and
 * reduces the XML reply to a TFeedBackData that carries only the JG success flag. getFeedBackData
 * builds the map. getFeedBack records the callback and clears the previous result before
 * asyncConnect. taskexecute parses the reply and passes the result to the recorded
 * FeedBackCallback. The shared instance's fields belong to whichever request was started last.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TFeedBackData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedBackConn extends HttpConnectionUtil{
	private static FeedBackConn feedBackConn = null;
	
	/**
	 * 主线程回调接口
	 */
	private FeedBackCallback mainCallback = null;
	/**
	 * 返回结果
	 */
	private TFeedBackData tFeedBackData = null;
	
	/**
	 * Returns the one lazily created instance, so all callers share its callback and result
	 * fields.
	 */
	public static FeedBackConn getInstance(){
		if(feedBackConn == null){
			feedBackConn = new FeedBackConn();
		}
		return feedBackConn;
	}
	
	/**
	 * 获得参数
	 * @param YJ
	 * @param LX
	 */
	public void getFeedBackData(String YJ, String LX, FeedBackCallback mainCallback, boolean is_wifi) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("YJ", YJ);
		params.put("LX", LX);
		String cmd = CONN_FEEDBACK;
		getFeedBack(cmd, params, mainCallback, is_wifi);
	}
	
	/**
	 * 发起连接
	 * @param cmd
	 * @param params
	 */
	public void getFeedBack(String cmd, Map<String, String> params,	FeedBackCallback mainCallback, boolean is_wifi) {
		this.mainCallback = mainCallback;
		this.tFeedBackData = null;
		asyncConnect(cmd, params, HttpMethod.GET, is_wifi);
	}

	/**
	 * 异步线程执行方法
	 * @param response
	 * @param isTimeOut
	 */
	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		// Null, empty or timed-out replies go to the callback as null. A parse exception is only
		// printed, and the callback still receives the partly filled result, or null.
		if(response != null && !"".equals(response) && !isTimeOut) {
			// 直接处理返回结果
			try {
				xmlParser(response);
			} catch(Exception e) {
				e.printStackTrace();
			}
			mainCallback.FeedBackResponse(tFeedBackData, isTimeOut);
		}
		else {
			mainCallback.FeedBackResponse(null, isTimeOut);
		}
	}
	
	/**
	 * 
	 *
	 * @param response
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void xmlParser(String response) throws XmlPullParserException, IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		// 拿到解析工厂
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// 生产解析器
		XmlPullParser parser = factory.newPullParser();
		// 设置xml文件和编码，拿到他的装载数据的容器
		parser.setInput(is, "utf-8");
		
		// 拿到事件类型 根据事件类型去做操作
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("root")) {
					// Only the first root tag creates the result object; a JG tag seen before any
					// root would hit a null result and throw.
					if (tFeedBackData == null)
						tFeedBackData = new TFeedBackData();
				}
				else if (parser.getName().equals("JG")) 
				{
					// Text equal to "true", ignoring case, gives true; anything else, such as
					// "ok", gives false.
					tFeedBackData.result = new Boolean(parser.nextText());
					Log.e("myError", "tFeedBackData.result" + tFeedBackData.result);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventType = parser.next();
		}


		if (is != null) {
			is.close();
		}
	}
	
}
