/*
 * Holds app-wide constants: server ports and endpoints, the preferences name, key strings for send
 * statistics and user profile values, timing values and the QR code color. APPFOLDER is the only
 * field with no initial value and must be assigned at runtime.
 */
package com.ixvatia.tools;

public class Constant {

	public static final String SEND_FILE = "send_file";
	public static final String TAG = "IxvaTia";
	public static final boolean debug = true;

	/**缺省短链所在服务器地址*/
	public static final String DEFAULTIP = "192.168.43.1";
	/**服务器端端口*/
	public static final int SHARE_SERVER_PORT = 12301;
	/**
	 * There are three separate ports: 12301 for the share server, 1234 for HTTP sharing and 12302
	 * for the file server.
	 */
	public static final int HTTP_SHARE_PROT = 1234;
	public static final int FILE_SERVER_PORT = 12302;
	/**升级软件*/
	public static final String UPDATE_URL= "http://server.example/android/clientUpdate.htm";
	public static final String FEEDBACK_URL = "http://server.example/android/userFeedback.htm";
	public static final String UPLOAD_URL = "http://server.example/android/resourceRecord.htm";

	public static final String PREFS_NAME = "ixvatia_prefs";
	
	//向服务器上传数据的最长等待时间
	public static int REQUEST_DATA_TIMEOUT = 30*1000; 
	//是否需要记录日志
	public static final boolean NEEDLOG = true;
	/**
	 * 最多显示的搜索结果
	 */
	public static final int DEFAULT_PICTURE_BMP = 20;

	public static final long SCAN_DELAY_MILLIS = 10000;
	/**
	 * 搜索结果中App路径的相对位置
	 */
	public static final int COLUMN_PATH = 1;

	/**
	 * 二维码生成的颜色
	 */
	public static final int QRCOLOR = 0xff000000;

	/**
	 * Not initialized here; it must be set before AnalysisDataModule reads or writes ixvatia.uuid.
	 */
	public static String APPFOLDER;

	/**
	 * These are key strings, not values. Each one's text is its own field name in lower case.
	 */
	public static final String SEND_SIZE = "send_size";
	public static final String RECEIVE_NUM = "receive_num";	
	public static final String SEND_TIME = "send_time";	
	public static final String SEND_UNIT = "send_unit";	
		
	public static final String UHEAD = "uhead";
	public static final String UNAME = "uname";
	/**
	 * A prefix, not a complete name.
	 */
	public static final String C_SHARE = "IxvaTia_";
	public static final int WIFI_SEND_RETRY_TIME = 20*1000;
	/**
	 * Begins and ends with a slash.
	 */
	public static final String F_CACHE_ROOTPATH = "/ixvatia/cache/";

}
