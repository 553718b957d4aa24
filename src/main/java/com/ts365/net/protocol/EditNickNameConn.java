/*
 * Sends a login name and a new nickname as the LN and NN parameters of an asynchronous GET
 * request, then turns the XML reply into a TEditNickNameData for an EditNickNameCallback.
 * getEditNickNameData builds the parameter map. getEditNickName stores the callback and clears the
 * last result before asyncConnect. taskexecute parses the reply text and hands the outcome to that
 * stored callback. One shared instance keeps the callback and the result in fields, so each new
 * request replaces what the previous one left there.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TEditNickNameData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EditNickNameConn extends HttpConnectionUtil{
private static EditNickNameConn editNickNameConn = null;
	
	/**
	 * 主线程回调接口
	 */
	private EditNickNameCallback mainCallback = null;
	/**
	 * 返回结果
	 */
	private TEditNickNameData tEditNickNameData = null;
	
	/**
	 * Creates the single shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static EditNickNameConn getInstanct() {
		if (editNickNameConn == null) {
			editNickNameConn = new EditNickNameConn();
		}
		return editNickNameConn;
	}
	public void getEditNickNameData(String loginName,
			String nickName,EditNickNameCallback mainCallback,boolean is_wifi) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("LN", loginName);
		params.put("NN", nickName);
		String cmd = CONN_REPASSWORD;
		getEditNickName(cmd, params, mainCallback, is_wifi);
			
	}
	
	/**
	 * 发起连接
	 * @param cmd
	 * @param params
	 */
	public void getEditNickName(String cmd, Map<String, String> params,
			EditNickNameCallback mainCallback,boolean is_wifi) {
		this.mainCallback = mainCallback;
		// Cleared so that xmlParser builds a fresh object at the root tag instead of reusing the
		// previous reply's data.
		this.tEditNickNameData = null;
		asyncConnect(cmd, params, HttpMethod.GET,is_wifi);
	}
	
	/**
	 * 异步线程执行方法
	 * @param response
	 * @param isTimeOut
	 */
	public void taskexecute(String response, boolean isTimeOut) {
		// A null, empty or timed-out reply is reported as null with the timeout flag. Otherwise
		// the parsed result is sent even if parsing threw, and it then holds whatever was filled
		// before the failure, or null.
		if(response != null && !"".equals(response) && !isTimeOut) {
			// 直接处理返回结果
			try {
				xmlParser(response);
			} catch(Exception e) {
				e.printStackTrace();
			}
			mainCallback.EditNickNameResponse(tEditNickNameData, isTimeOut);
		}
		else {
			mainCallback.EditNickNameResponse(null, isTimeOut);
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
					if (tEditNickNameData == null)
						tEditNickNameData = new TEditNickNameData();
				}
				else if (parser.getName().equals("JG")) 
				{
					// new Boolean(text) is true only for "true" in any letter case, so "TRUE"
					// gives true and "1" or "" gives false.
					tEditNickNameData.result = new Boolean(parser.nextText());
					Log.e("myError", "tReNiceNameData.result = " + tEditNickNameData.result);
				}
				else if (parser.getName().equals("SM"))
				{
					tEditNickNameData.word = parser.nextText();
					Log.e("myError", "tReNiceNameData.word = " + tEditNickNameData.word);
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
