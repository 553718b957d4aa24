/*
 * Requests the message list with an asynchronous GET that has no parameters and parses the XML
 * reply into a TMsgData of id and content pairs. The public getMsgData supplies the command and an
 * empty map. The private overload records the callback and clears the old result before
 * asyncConnect. taskexecute parses the reply and passes it to the recorded MsgCallback. The fields
 * are public, so other code can read or replace this shared state.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TMsgData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MsgConn extends HttpConnectionUtil{
	
	public static MsgConn msgConn = null;
	/**
	 * 主活动回调函数
	 */
	public MsgCallback mainCallback = null;
	/**
	 * 获得收到的信息
	 */
	public TMsgData tMsgData = null;
	
	public static MsgConn getInstance() {
		if (msgConn == null) {
			msgConn = new MsgConn();
		}
		return msgConn;
	}
	
	public void getMsgData(MsgCallback mCallback,boolean is_wifi)
	{
		Map<String, String> params = new HashMap<String, String>();
		String cmd = CONN_GETMSGDATA;
		getMsgData(cmd, params, mCallback, is_wifi);
	}
	
	/**
	 * 
	 * 开始连接
	 * @param cmd
	 * @param params
	 */
	private void getMsgData(String cmd,Map<String, String> params,MsgCallback mCallback, boolean is_wifi)
	{
		this.mainCallback = mCallback;
		this.tMsgData = null;
		asyncConnect(cmd, params, HttpMethod.GET,is_wifi);
	}
	
	public void taskexecute(String response, boolean isTimeOut) {
		if(response != null && !"".equals(response) && !isTimeOut)
		{
			try
			{
				xmlParser(response);
			}catch(Exception e)
			{
				e.printStackTrace();
				// Drops any partly built data, so a failed parse reaches the callback as null.
				tMsgData = null;
			}
			mainCallback.MsgResponse(tMsgData, isTimeOut);
		}
		else
		{
			mainCallback.MsgResponse(null, isTimeOut);
		}
	}
	
	/**
	 * 解析webService信息
	 * @param response
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void xmlParser(String response) throws XmlPullParserException, IOException
	{
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory fc = XmlPullParserFactory.newInstance();
		XmlPullParser parser = fc.newPullParser();
		parser.setInput(is, "utf-8");
		
		int eventType = parser.getEventType();
		// Starts at -1 so that the first AI tag moves it to index 0 before any ID or BT is stored.
		int count = -1;
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			switch(eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if(parser.getName().equals("root"))
				{
					if(tMsgData == null)
					{
						tMsgData = new TMsgData();
					}
				}
				else if(parser.getName().equals("XW"))
				{
					// The first attribute of XW is the message total; for example, "3" is passed
					// to init as 3. A non-numeric value throws NumberFormatException and ends the
					// parse.
					String msgCount = parser.getAttributeValue(0);
					tMsgData.init(Integer.parseInt(msgCount));
				}
				else if(parser.getName().equals("AI"))
				{
					count += 1;
				}
				else if(parser.getName().equals("ID"))
				{
					// ID and BT fill the entry of the latest AI tag. Without an earlier root or AI
					// tag, the write throws, and taskexecute then reports null.
					tMsgData.msgs[count].id = parser.nextText();
					Log.e("myError", "tMsgData.msgs[index].id = " + tMsgData.msgs[count].id);
				}
				else if(parser.getName().equals("BT"))
				{
					tMsgData.msgs[count].content = parser.nextText();
					Log.e("myError", "tMsgData.msgs[index].content = " + tMsgData.msgs[count].content);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		
		if(is != null)
		{
			is.close();
		}
	}
}
