/*
 * Builds the server endpoint addresses as string constants by appending a page path to one base
 * host address. The base is read from the system property "ts365.host" and falls back to a
 * built-in default, and every other constant is derived from it.
 */
package com.ts365.net.http;

/**
 * 表示连接类型的类
 */
public class HttpConnCmd {

	/**
	 * Read once when the class initializes, so setting the property later has no effect on any
	 * constant. Paths are appended with no separator, so the value must end in "/", as the default
	 * does.
	 */
	public static final String HOST = System.getProperty("ts365.host", "http://api.service.example/");

	public static final String CONN_CHANNELCLASS = HOST + "TypeClass.aspx";
	public static final String CONN_RECOMMENDCLASSDATA = HOST
			+ "index_tj.aspx";// 推荐-元数据
	public static final String CONN_MAINCLASSLIST = HOST
			+ "ProductList_zq.aspx";
	public static final String CONN_PROGRAM = HOST + "ProgramList.aspx";
	public static final String CONN_TOPIC = HOST + "TopicList.aspx";
	public static final String CONN_COMMEND = HOST + "CommentsList.aspx";
	public static final String CONN_SEARCH = HOST + "Search.aspx"; // 搜索
	public static final String CONN_LOGINCLINET = HOST + "LoginClient.aspx";
	public static final String CONN_REPASSWORD = HOST + "GetBackPassWord.aspx";
	// 用户收藏
	public static final String CONN_COLLECT = HOST + "Collect.aspx";
	public static final String CONN_MYBUYLIST = HOST + "MyBuy.aspx"; // 我购买的列表
	public static final String CONN_VERSIONCHECK = HOST + "Versioncheck.aspx"; // 获取版本号
	public static final String CONN_REPORT = HOST + "ReportLog.aspx";
	public static final String CONN_USERREGISTER = HOST + "UserRegister.aspx";
	/**
	 * Paths may include a subdirectory, such as "open/" here or "Alipay/" below. These resolve
	 * under the same base host.
	 */
	public static final String CONN_WEIBOREGISTER = HOST
			+ "open/WBRegister.aspx"; // 微博注册
	public static final String CONN_GUESSLIKE = HOST + "Guessyoulike.aspx";
	public static final String CONN_PRODUCTINFO = HOST + "ProductInfo.aspx";
	public static final String CONN_PRODUCTAUDIOLIST = HOST
			+ "ProductAudioList.aspx"; // 节目列表（音频）
	public static final String CONN_PLAYREPORT = HOST + "PlayReport.aspx";
	public static final String CONN_PLAYAUDIO = HOST + "PlayDownAudio.aspx";
	public static final String CONN_SOFTLIST = HOST + "SoftList.aspx";
	public static final String CONN_GETMSGDATA = HOST + "usernews.aspx";
	public static final String CONN_RANK = HOST + "BangdanList.aspx";
	public static final String CONN_RADIONOTE = HOST + "zhitiao.aspx";
	public static final String CONN_BUYPRODUCT = HOST + "Alipay/BuyProduct.aspx";
	public static final String CONN_SHARE = HOST + "Share.aspx";
	public static final String CONN_FEEDBACK = HOST + "Feedback.aspx";
	public static final String CONN_PRODUCTLIST = HOST + "Productlist.aspx"; // 专辑列表
	public static final String CONN_FEERESULT = HOST + "Fee_Success.aspx"; // 订购结果
	/**
	 * A few constants are written without spaces around "+", but they are built in the same way as
	 * the rest.
	 */
	public static final String CONN_FINDINTEGRAL = HOST+"FindIntegral.aspx";
	public static final String CONN_SELECTALIPAY = HOST+"Alipay/SelectAlipay.aspx";
	public static final String CONN_SHAREINTEGRAL = HOST + "Alipay/ShareIntegral.aspx"; //  分享获取积分
}
