/*
 * Fetches the category list with a parameterless asynchronous GET request and parses the XML reply
 * into a TMainClassData of id, name and picture-URL entries. getMainClassData supplies an empty
 * map. The private getMainClass stores the callback and clears the old result before asyncConnect.
 * taskexecute parses the reply and passes the result to the stored MainClassCallback.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TMainClassData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainClassConn extends HttpConnectionUtil{
	private static MainClassConn mainClassConn = null;
	
	/**
	 * 主线程回调接口
	 */
	private MainClassCallback mainCallback = null;
	/**
	 * 返回结果
	 */
	private TMainClassData tMainClassData = null;
	
	public static MainClassConn getInstance() {
		if (mainClassConn == null) {
			mainClassConn = new MainClassConn();
		}
		return mainClassConn;
	}
	
	/**
	 * 获取分类列表
	 * @param mainCallback
	 * @param is_wifi
	 */
	public void getMainClassData(MainClassCallback mainCallback, boolean is_wifi) {
		Map<String, String> params = new HashMap<String, String>();
		String cmd = CONN_CHANNELCLASS;
		getMainClass(cmd, params, mainCallback, is_wifi);
	}
	
	/**
	 * 开始连接
	 * @param cmd
	 * @param params
	 */
	private void getMainClass(String cmd, Map<String, String> params,
			MainClassCallback mainCallback, boolean is_wifi) {
		this.mainCallback = mainCallback;
		this.tMainClassData = null;
		asyncConnect(cmd, params, HttpMethod.GET, is_wifi);
	}
	
	/**
	 * 异步线程执行方法
	 * @param response
	 * @param isTimeOut
	 */
	public void taskexecute(String response, boolean isTimeOut) {
		// Null, empty or timed-out replies give null. After a parse exception the callback still
		// gets the partial result, or null if no TS tag was read.
		if(response != null && !"".equals(response) && !isTimeOut) {
			// 直接处理返回结果
			try {
				xmlParser(response);
			} catch(Exception e) {
				e.printStackTrace();
			}
			mainCallback.mainClassResponse(tMainClassData, isTimeOut);
		}
		else {
			mainCallback.mainClassResponse(null, isTimeOut);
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
		// Index of the current entry. It starts at -1 and each T tag adds one, so the first T
		// fills types[0] and the second fills types[1].
		int count = -1;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// The root tag is skipped here; the result object is created at the TS tag
				// instead.
				if (!parser.getName().equals("root")) 
				{	
					if (parser.getName().equals("TS")) 
					{
						if (tMainClassData == null)
							tMainClassData = new TMainClassData();
						
						Log.e("myError", " count =" + parser.getAttributeValue(0) + "tChannelClassData = " + tMainClassData);
						// The first attribute of TS is parsed as the entry total, given to init
						// and kept in count. A non-numeric value, or a TS without attributes,
						// throws and ends the parse.
						tMainClassData.init(Integer.parseInt(parser.getAttributeValue(0)));
						tMainClassData.count = Integer.parseInt(parser.getAttributeValue(0));
					}
					else if (parser.getName().equals("T")) {
						count += 1;
					}
					else if (parser.getName().equals("ID")) 
					{
						// ID, CN and PicUrl fill the entry chosen by the latest T tag, so any of
						// them before the first T would use index -1 and throw.
						tMainClassData.types[count].id = parser.nextText();
						Log.e("myError", "tMainClassData.Types[" + count + "].id" + tMainClassData.types[count].id);
					}
					else if (parser.getName().equals("CN")) {
						tMainClassData.types[count].className = parser.nextText();
						Log.e("myError", "tMainClassData.Types[" + count + "].className" + tMainClassData.types[count].className);
					}
					else if (parser.getName().equals("PicUrl")) {
						tMainClassData.types[count].cover = parser.nextText();
						Log.e("myError", "tMainClassData.Types[" + count + "].cover" + tMainClassData.types[count].cover);
					}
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
