/*
 * Logs in by sending the login name and password as LN and PW in an asynchronous GET request. It
 * parses the XML reply into a TLoginData that holds either an error text or user details.
 * getLoginData builds the map, and getLogin records the callback and clears the previous result
 * before asyncConnect. taskexecute parses the reply and hands the result to the recorded
 * LoginCallback. The shared instance keeps only the most recent request's callback and result.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TLoginData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginConn extends HttpConnectionUtil{
	private static LoginConn loginClientConn = null;
	
	/**
	 * 主线程回调接口
	 */
	private LoginCallback mainCallback = null;
	/**
	 * 返回结果
	 */
	private TLoginData tLoginData = null;
	
	public static LoginConn getInstanct(){
		if(loginClientConn == null){
			loginClientConn = new LoginConn();
		}
		return loginClientConn;
	}
	
	/**
	 * 请求参数
	 * @param loginName
	 * @param passWord
	 * @param is_wifi
	 */
	public void getLoginData(String loginName,String passWord, LoginCallback mainCallback ,boolean is_wifi)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("LN", loginName);
		params.put("PW", passWord);
		String cmd = CONN_LOGINCLINET;
		// Routed through getInstanct(), so the request state is always stored on the shared
		// instance.
		getInstanct().getLogin(cmd, params,mainCallback, is_wifi);
	}
	
	/**
	 * 发起连接
	 * @param cmd
	 * @param params
	 */
	public void getLogin(String cmd, Map<String, String> params, LoginCallback mainCallback, boolean is_wifi) {
		this.mainCallback = mainCallback;
		this.tLoginData = null;
		asyncConnect(cmd, params, HttpMethod.GET, is_wifi);
	}
	
	/**
	 * 异步线程执行方法
	 * @param response
	 * @param isTimeOut
	 */
	public void taskexecute(String response, boolean isTimeOut) {
		// Null, empty or timed-out replies yield null. A parse exception is printed, and the
		// callback still gets the result built up to that point.
		if(response != null && !"".equals(response) && !isTimeOut) {
			// 直接处理返回结果
			try {
				xmlParser(response);
			} catch(Exception e) {
				e.printStackTrace();
			}
			mainCallback.loginResponse(tLoginData, isTimeOut);
		}
		else {
			mainCallback.loginResponse(null, isTimeOut);
		}
	}
	
	/**
	 * 解析登录返回的xml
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
				// The result object is made only on the first root tag; any field tag before it
				// would find a null result.
				if (parser.getName().equals("root")) {
					if (tLoginData == null)
						tLoginData = new TLoginData();
				}
				else if (parser.getName().equals("CW")) 
				{
					// A CW element marks a failed login: its text becomes loginError and userInfo
					// is set to null.
					tLoginData.loginError = parser.nextText();
					tLoginData.userInfo = null;
					Log.e("myError", "tLoginClientData.loginError = " + tLoginData.loginError);
				}
				else if (parser.getName().equals("UI")) {
					// UI marks success, so any earlier error text is cleared. The LN to XM tags
					// below write into tLoginData.userInfo, which must be non-null by then; after
					// a CW it is null, so such a write throws and ends the parse.
					tLoginData.loginError = null;
				}
				else if (parser.getName().equals("LN")) {
					tLoginData.userInfo.loginName = parser.nextText();
					Log.e("myError", "tLoginClientData.userInfo.loginName = " + tLoginData.userInfo.loginName);
				}
				else if (parser.getName().equals("NN")) {
					tLoginData.userInfo.nickName = parser.nextText();
					Log.e("myError", "tLoginClientData.userInfo.niceName = " + tLoginData.userInfo.nickName);
				}
				else if (parser.getName().equals("RTSJ")) {
					tLoginData.userInfo.registTime = parser.nextText();
					Log.e("myError", "tLoginClientData.userInfo.registTime = " + tLoginData.userInfo.registTime);
				}
				else if (parser.getName().equals("LSJ")) {
					tLoginData.userInfo.lastLoginTime = parser.nextText();
					Log.e("myError", "tLoginClientData.userInfo.loginName = " + tLoginData.userInfo.loginName);
				}
				else if (parser.getName().equals("XM")) {
					tLoginData.userInfo.xm = parser.nextText();
					Log.e("myError", "tLoginClientData.userInfo.xm = " + tLoginData.userInfo.xm);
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
