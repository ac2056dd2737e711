package com.quaranix.android.data;

public class Basic {
	public final static String url = "http://portal.example:6808/web/Service";
	public final static String noticInfoUrl = "http://portal.example:6808/web/WorkguidServlet";
	public final static String repairurl = "http://portal.example:6808/web/ConsumeDetails";
	public final static String pdurl = "http://portal.example:6808/web/PayDetailServlet";
	public static String UserID = "";
	public static String UserInfo = "";
	public static String LoginType = "";
	/** The password of this session's login, kept in memory only, for the profile's login check. */
	public static String LoginPwd = "";
	public static int LJPJ=1;
	public static int IntentIndex=0;
	public static String IsMsg="";
	
	public static String updateUrl="http://portal.example:6809/BPMES/version.xml";//点击版本更新时访问的地址
	public static String errorMsg="";
	
	/**
	 * Values are in degrees, applied to coordinates elsewhere.
	 */
	public static final double latitude=0.005118;//纬度偏移量
	public static final double longitude=0.006519;//经度偏移量
}
