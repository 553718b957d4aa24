/*
 * Checks a password-recovery answer by sending the user name, question id and answer as LN, QTID
 * and DA in an asynchronous GET request. It then reads the JG flag and the SM message from the XML
 * reply into a TFindPwData. getFindPwData builds the map, and getFindPw stores the callback and
 * clears the old result before asyncConnect. taskexecute parses the reply text and delivers the
 * result to the stored FindPwCallback.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TFindPwData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FindPwConn extends HttpConnectionUtil{
	private static FindPwConn findPwConn = null;
	
	/**
	 * 主线程回调接口
	 */
	private FindPwCallback mainCallback = null;
	/**
	 * 返回结果
	 */
	private TFindPwData tFindPwData = null;
	
	public static FindPwConn getInstanct(){
		if(findPwConn == null){
			findPwConn = new FindPwConn();
		}
		return findPwConn;
	}
	
	public void getFindPwData(String userName, String questionId,
			String answer, FindPwCallback mainCallback, boolean is_wifi)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("LN", userName);
		params.put("QTID", questionId);
		params.put("DA", answer);
		String cmd = CONN_REPASSWORD;
		// Goes through getInstanct(), so the callback and result are stored on the shared instance
		// even when this method is called on another FindPwConn.
		getInstanct().getFindPw(cmd, params, mainCallback, is_wifi);
	}
	
	/**
	 * 发起连接
	 * @param cmd
	 * @param params
	 */
	public void getFindPw(String cmd, Map<String, String> params, FindPwCallback mainCallback, boolean is_wifi) {
		this.mainCallback = mainCallback;
		this.tFindPwData = null;
		asyncConnect(cmd, params, HttpMethod.GET, is_wifi);
	}

	/**
	 * 异步线程执行方法
	 * @param response
	 * @param isTimeOut
	 */
	public void taskexecute(String response, boolean isTimeOut) {
		// A null, empty or timed-out reply is reported as null. Otherwise the result is reported
		// after parsing, and a parse failure leaves it partial or null.
		if(response != null && !"".equals(response) && !isTimeOut) {
			// 直接处理返回结果
			try {
				xmlParser(response);
			} catch(Exception e) {
				e.printStackTrace();
			}
			mainCallback.FindPwResponse(tFindPwData, isTimeOut);
		}
		else {
			mainCallback.FindPwResponse(null, isTimeOut);
		}
	}
	
	/**
	 * 解析返回的xml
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
					if (tFindPwData == null)
						tFindPwData = new TFindPwData();
				}
				else if (parser.getName().equals("JG")) 
				{
					// The Boolean conversion accepts only "true", ignoring case, so "True" gives
					// true and "yes" gives false.
					tFindPwData.result = new Boolean(parser.nextText());
					Log.e("myError", "tCheckQuestionData.result" + tFindPwData.result);
				}
				else if (parser.getName().equals("SM")) 
				{
					// nextText reads the element's text and stops on its end tag, so the loop's
					// next call moves past SM.
					tFindPwData.word = parser.nextText();
					Log.e("myError", "tCheckQuestionData.word" + tFindPwData.word);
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
