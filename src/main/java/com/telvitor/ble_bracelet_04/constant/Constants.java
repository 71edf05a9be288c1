/*
 * Holds the shared string and number constants the app uses: broadcast action names and intent
 * extra keys, the preferences file and database names, date patterns, step targets, height and
 * weight bounds, activity request and result codes, and server query strings with their error
 * results. Every member is public static final and initialised from a literal, so each one is a
 * compile-time constant that callers copy in when they are compiled. DBHelper reads DB_NAME to
 * name its SQLite file.
 */
package com.telvitor.ble_bracelet_04.constant;

public class Constants {
	/**
	 * Action strings carry a package-style prefix. An intent filter matches only the exact string,
	 * so any edit here must reach both the sender and the receiver.
	 */
	public static final String ACTION_SYNC_SUCCESS = "com.telvitor.bracelet_04.constant.ACTION_SYNC_SUCCESS";
	public static final String ACTION_SYNC_DATA = "com.telvitor.bracelet_04.constant.ACTION_SYNC_DATA";
	/**
	 * Unlike the other actions, this is Android's own Intent.ACTION_TIME_CHANGED value, so a
	 * receiver registered for it hears changes to the system clock rather than an app broadcast.
	 */
	public static final String ACTION_TIME_CHANGED = "android.intent.action.TIME_SET";

	public static final String ACTION_GATT_CONNECTED = "com.telvitor.bracelet_04.constant.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.telvitor.bracelet_04.constant.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_CONNECT_TIMEOUT = "com.telvitor.bracelet_04.constant.ACTION_GATT_CONNECT_TIMEOUT";
	public static final String ACTION_GATT_SERVICES_DISCOVERED =
			"com.telvitor.bracelet_04.constant.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE =
			"com.telvitor.bracelet_04.constant.ACTION_DATA_AVAILABLE";
	/**
	 * These are keys for extras attached to the broadcasts above; the reading side gets nothing
	 * back unless it uses the same key.
	 */
	public static final String EXTRA_DATA = "com.telvitor.bracelet_04.constant.EXTRA_DATA";
	public static final String EXTRA_UUID = "com.telvitor.bracelet_04.constant.EXTRA_UUID";
	public static final String EXTRA_MAC = "com.telvitor.bracelet_04.constant.EXTRA_MAC";
	public static final String ACTION_SLEEP_INIT = "com.telvitor.bracelet_04.constant.ACTION_SLEEP_INIT";
	public static final String ACTION_SPORT_INIT = "com.telvitor.bracelet_04.constant.ACTION_SPORT_INIT";
	public static final String ACTION_SETTING_INIT = "com.telvitor.bracelet_04.constant.ACTION_SETTING_INIT";
	public static final String ACTION_LOGIN_EXIT = "com.telvitor.bracelet_04.constant.ACTION_LOGIN_EXIT";
	
	public static final String ACTION_MAC_BOUNDED = "com.telvitor.bracelet_04.constant.ACTION_MAC_BOUNDED";
	public static final String ACTION_MAC_UNBOUND = "com.telvitor.bracelet_04.constant.ACTION_MAC_UNBOUND";
	public static final String ACTION_STOP_VIBRATE = "com.telvitor.bracelet_04.constant.ACTION_STOP_VIBRATE";
	public static final String ACTION_TAKE_PHOTO = "com.telvitor.bracelet_04.constant.ACTION_TAKE_PHOTO";
	
	public static final String UNBOUND_MAC = "000000000000";
	
	public static final String DEVICE_NAME = "TTC";
	
	//Share
	public static final String SHARED_FILE_NAME = "LOCK_SHAREDPREFERENCE_02";
	
	//Database
	public static final String DB_NAME = "hy_bracelet_02.db";
	
	//time
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * These are SimpleDateFormat patterns. yyyy-MM-dd and yyyy-MM-dd HH:mm:ss are also forms that
	 * SQLite's date() parses, and CurrentDB's day lookups pass the stored date strings through
	 * date().
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * MM/dd drops the year, so a string in this form cannot be parsed back to a single day.
	 */
	public static final String DATE_FORMAT_MMDD = "MM/dd";
	
	//目标
	public static final int[] TARGET_ARRAY = new int[]{2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 
														12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000, 20000,
														21000, 22000, 23000, 24000, 25000, 26000, 27000, 28000, 29000, 30000};
	
	//身高
	public static final int HEIGHT_MIN = 90;
	/**
	 * Each upper bound pairs with the MIN constant above it, giving a height span of 140 and a
	 * weight span of 210.
	 */
	public static final int HEIGHT_MAX = 230;
	//体重
	public static final int WEIGHT_MIN = 20;
	public static final int WEIGHT_MAX = 230;

	//获取手机联系人
	public final static int RESULT_CODE_PHONE = 2001;
	public final static int RESULT_CODE_SMS = 2002;
	/**
	 * REQUEST_CODE 2000 and the result codes 2001 and 2002 differ from the 1001 to 1004 codes
	 * below, so one onActivityResult can tell every one of them apart by value.
	 */
	public final static int REQUEST_CODE = 2000;
	public final static String RESPONSE_DATA = "remind_response_data";
	
	//年月周数据
	public static final int CURRENT_ACTIVITY_SPORT = 1001;
	public static final int CURRENT_ACTIVITY_SLEEP = 1002;
	public static final int CURRENT_ACTIVITY_CAMERA = 1003;
	
	//退出登录
	public final static int LOGIN_EXIT = 1004;
	
	//HTTP
	public static final String HTTP_URL_APP_VERSION = "g=Api&m=User&a=Appversion";
	public static final String HTTP_URL_FIRMWARE_REVISION = "g=Api&m=User&a=Bluetoothversion";
	/**
	 * The base ends with '?', so a full request is this string followed directly by one of the
	 * g=...&m=...&a=... query strings in this class, with no separator added.
	 */
	public static final String HTTP_URL_MAIN = "https://api.bracelet-vendor.example/index.php?";

	/**
	 * These error results are Strings rather than ints, so they have to be compared as strings
	 * against a String result.
	 */
	public static final String HTTP_WRONG_CALL_BACK = "-1";
	public static final String HTTP_TIME_OUT = "-2";
	
	public static final String HTTP_SIGN_HEAD = "smartphone";
	public static final String HTTP_PRODUCT_KEY = "YOUR_PRODUCT_KEY";
	
	public static final String HTTP_URL_GET_IDENTIFY_CODE = "g=Api&m=User&a=Captcha";
	public static final String HTTP_URL_REGISTER = "g=Api&m=User&a=Register";
	public static final String HTTP_URL_RESET_PASSWORD = "g=Api&m=User&a=Resetpass";
	public static final String HTTP_URL_LOGIN = "g=Api&m=User&a=Login";
	
	public static final String HTTP_URL_POST_SLEEP = "g=Api&m=User&a=Sleep";
	public static final String HTTP_URL_GET_SLEEP = "g=Api&m=User&a=GetSleep";
	public static final String HTTP_URL_POST_SPORT = "g=Api&m=User&a=Pedometer";
	public static final String HTTP_URL_GET_SPORT = "g=Api&m=User&a=GetPedometer";
	public static final String HTTP_URL_POST_HEART_RATE = "g=Api&m=User&a=Heart";
	public static final String HTTP_URL_GET_HEART_RATE = "g=Api&m=User&a=GetHeart";

	public static final String HTTP_URL_CHANGE_BASEINFO = "g=Api&m=User&a=BaseInfo";
	public static final String HTTP_URL_CHANGE_PASSWORD= "g=Api&m=User&a=Changepass";

	//图片存储路径
	public static final String IMAGES_PATH = "/HY_Bracelet/pictures/";

	/**
	 * Both paths start and end with '/', so each can sit between a storage root and a file name
	 * without extra separators. The two folder names are not the same.
	 */
	public static final String SD_PATH=  "/HYBracelet/";
}
