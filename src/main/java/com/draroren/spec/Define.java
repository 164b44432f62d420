/*
 * Central table of the app's configuration and protocol constants: server and service identifiers,
 * build switches, event and message codes, key codes, string keys, and two enums that turn int
 * codes into billing states. The static final primitives and strings with literal values are
 * compile-time constants, so Java copies them into every class that reads them. A changed value
 * therefore reaches those classes only after they are recompiled. The non-final static fields are
 * process-wide mutable state: they start at the value written here and any code may reassign them
 * at runtime.
 */
package com.draroren.spec;

/**
 * Every member is static and is read as Define.NAME; final only stops subclassing.
 */
public final class Define {
	/**
	 * SERVICE_PROVIDER_ANDROID is a compile-time constant, so this forward reference reads 3
	 * rather than the default 0. The field is not final, so code may switch the provider at
	 * runtime.
	 */
	public static int SERVICE_PROVIDER = Define.SERVICE_PROVIDER_ANDROID;
	/**
	 * The four provider codes are distinct, 0 to 3, so one int can hold any of them.
	 */
	public final static int SERVICE_PROVIDER_KT = 0;
	public final static int SERVICE_PROVIDER_SK = 1;
	public final static int SERVICE_PROVIDER_LG = 2;
	public final static int SERVICE_PROVIDER_ANDROID = 3;
	
	/**
	 * These four switches are constant booleans, so javac can drop any if block guarded by a false
	 * one.
	 */
	public final static boolean USE_KEYPAD = false;
	public final static boolean USE_BROWSER_TOOLBAR = false;
	public final static boolean DRM_CHECKING_ON = true;
	public final static boolean TEST_SERVER_SETTING = false;
	
	/**
	 * Stays null until some code assigns it, so readers must handle null.
	 */
	public static String APP_ID = null;
	public final static String BUILD_VERSION = "2";
	public final static boolean LOG_ON = false;
	public final static boolean PUSH_SERVICE_ON = false;//서비스 론칭후 반드시 true 바꿀것
	public final static boolean IS_PREMIUM_VERSION = true;//무료 서비스시 false로 바꿀것.
	public final static boolean IS_SIDE_VERSION_0 = false;// 사이드형
	public final static boolean IS_SIDE_VERSION_1 = false;// 사이드형
	public final static boolean IS_SIDE_VERSION_2 = false;// 사이드형
	/*live 사용*/
	public final static String NUGIS_RELEASE_SERVER_IP = "203.0.113.20";
	/**
	 * Port that goes with the release address above.
	 */
	public final static int NUGIS_RELEASE_SERVER_PORT = 12342;
	/*test 사용*/
	public final static String NUGIS_TEST_SERVER_IP = "203.0.113.10";
	/**
	 * Port that goes with the test address above; it differs from the release port by one.
	 */
	public final static int NUGIS_TEST_SERVER_PORT = 12343;
	
	/**
	 * These three start as null, 0 and 0 and hold nothing useful until assigned at runtime.
	 */
	public static String NUGIS_SERVER_IP = null;
	public static int NUGIS_SERVER_PORT = 0;
	public static int NUGIS_SERVER_AUTHKEY = 0;

	/**
	 * Auth keys are plain ints, so they can be assigned directly to NUGIS_SERVER_AUTHKEY.
	 */
	public final static int NUGIS_SERVER_AUTHKEY_FREE_LG = 466397;
	public final static int NUGIS_SERVER_AUTHKEY_PRO_LG	 = 789250;
	public final static int NUGIS_SERVER_AUTHKEY_SIDE1_LG = 548915;

	/*BP 서버 설정*/
	public final static String BP_SERVER_IP = "203.0.113.10";
	/**
	 * Port paired with BP_SERVER_IP above.
	 */
	public final static int BP_SERVER_PORT = 12348;
	
	
	/*
	 * 공용 사용 전시 서비스 번호 
	 */
	public final static String EVENT_TYPE		= "EVENT_TYPE";
	/**
	 * Each key's string value equals its field name, so the value is also what appears wherever
	 * the key is written out.
	 */
	public final static String APPLICATION_ID	= "APPLICATION_ID";
	public final static String SERVICE_NO		= "SERVICE_NO";
	public final static String RETURN_URL		= "RETURN_URL";
	
	public final static String SK_FREE_APPLICATION_ID = "YOUR_SK_FREE_APP_ID";
	public final static String SK_PRO_APPLICATION_ID = "YOUR_SK_PRO_APP_ID";
	public final static String SK_SIDE_VERSION_0_APPLICATION_ID = "YOUR_SK_SIDE0_APP_ID";
	public final static String SK_SIDE_VERSION_1_APPLICATION_ID = "YOUR_SK_SIDE1_APP_ID";
	public final static String SK_SIDE_VERSION_2_APPLICATION_ID = "YOUR_SK_SIDE2_APP_ID";
	
	public final static String KT_FREE_APPLICATION_ID = "YOUR_KT_FREE_APP_ID";
	public final static String KT_SIDE_VERSION_1_APPLICATION_ID = "YOUR_KT_SIDE1_APP_ID";
	public final static String KT_PRO_APPLICATION_ID = "YOUR_KT_PRO_APP_ID";
	
	public final static String LG_FREE_APPLICATION_ID = "YOUR_LG_FREE_APP_ID";
	public final static String LG_SIDE_VERSION_1_APPLICATION_ID = "YOUR_LG_SIDE1_APP_ID";
	public final static String LG_PRO_APPLICATION_ID = "YOUR_LG_PRO_APP_ID";
	public final static String LGARM_ID = "YOUR_LGARM_ID";
	
	public final static String AND_FREE_APPLICATION_ID = "";
	public final static String AND_PRO_APPLICATION_ID = "";
	
	/**
	 * Null until assigned, unlike the fixed service numbers below.
	 */
	public static String BASEBALL_SERVICE_NO = null;
	
	/**
	 * Service numbers are digit strings, not ints, so compare them with equals rather than ==.
	 */
	public final static String DRAROREN_LOGIN_SERVICE_NO = "202001";
	public final static String DRAROREN_PUSH_SERVICE_NO = "102004";
	public final static String IRA_SERVICE_NO = "202002";
	
	/*
	 * 2011년 야구버전 
	 */
	public final static String BASEBALL_2011_FREE_SK_SERVICE_NO 		= "102008";
	/**
	 * One service number per edition (FREE, PRO, SIDE0/1/2) and provider; the SIDE0 and SIDE2
	 * entries exist only for SK.
	 */
	public final static String BASEBALL_2011_FREE_KT_SERVICE_NO 		= "102054";
	public final static String BASEBALL_2011_FREE_LG_SERVICE_NO 		= "102037";
	public final static String BASEBALL_2011_FREE_AND_SERVICE_NO 		= "102095";
	public final static String BASEBALL_2011_PRO_SK_SERVICE_NO 			= "102017";
	public final static String BASEBALL_2011_PRO_KT_SERVICE_NO 			= "102035";
	public final static String BASEBALL_2011_PRO_LG_SERVICE_NO 			= "102038";
	public final static String BASEBALL_2011_PRO_AND_SERVICE_NO 		= "102096";
	public final static String BASEBALL_2011_SIDE1_SK_SERVICE_NO 		= "102070";
	public final static String BASEBALL_2011_SIDE1_KT_SERVICE_NO 		= "102086";
	public final static String BASEBALL_2011_SIDE1_LG_SERVICE_NO 		= "102091";
	public final static String BASEBALL_2011_SIDE1_AND_SERVICE_NO 		= "102095";
	public final static String BASEBALL_2011_SIDE0_SK_SERVICE_NO 		= "102059";// 사이드형
	public final static String BASEBALL_2011_SIDE2_SK_SERVICE_NO 		= "102109";// 사이드형
	
	public final static String ORDER_NUMBER			= "ORDER_NUMBER";
	/**
	 * The stored key is "ORDER_STATE", not "ORDER_RESULT", so code reading the raw string must use
	 * the value.
	 */
	public final static String ORDER_RESULT			= "ORDER_STATE";	
	/*
	 * 웹 과 공용 사용 전시 서비스 번호
	 */
	public final static String EXTERNAL_ID	= "EXTERNAL_ID";
	// 2011_baseball 1_start_url
	public final static String URL_START	= "http://wr.gameportal.example/";
	
	public final static String URL_HOME				= "http://wr.gameportal.example/hotkey.jsp?PAGEKEY=HOME";
	public final static String URL_REDIRECTED_HOME		= "PAGEKEY=RhMK1ZMywhRXAukhqfFighmigrq1epMmljiN1ighMSSKLtigKmihWXamZYKbpYh2ua6Lra2sZCVVm3NGinjNDZr.2BVt%2FVn1p6S2eQ8RVpAh3seLkhhpj2gLVmLgVhoLIVnnfgi0anNmphqW6w7rFLiqYDigRfTUeMeihfS%3ASUpeigRWKzjpi4L%2BXLliFwCFCOSpep3sXCeLliiwPsFfri0i5cnQrhgjh0cjNprbmzrmM5ukfin0YgUmjpj%3A2e%3ArF2iqSDAS_vLFZYzjQFQLtGf8mfWksfuo_2IIeZlmlcZiUmimJI7ChOmhioJ4D";
	// 2011_baseball 2_home_url
	public final static String URL_EXECUTE_WEBVIEW 		= "http://wr.gameportal.example/";
	public final static String COOKIE_URL				= "wr.gameportal.example";
	public final static String URL_IRA_NOTICE			= "http://p.publisher.example/manage/notice.jsp?service_no=";
	// 2011; REAL_BILL;
	public final static String URL_REAL_BILL				= "http://bill.gameportal.example/bill.etz";
	public final static String URL_TEST_BILL				= "http://203.0.113.11/bill.etz";
	
	// 2011_baseball 3_request_purchase_url
	public final static String URL_TEST_REQUEST_PURCHASE = "file:///android_asset/purchase_test.html";
	public final static String URL_PURCHASE_FAIL		= "http://wr.gameportal.example/form.jsp?PAGEKEY=xGJKlZMywhRXAukhqfFighmigrq1epMmljiN1ighMSSKLtigYoNhWXamZYKbpYh2ua6Lr92sZCVVm3QOJlighKSYXq_7Q2baXSfpZiPlKfQl8-YLpljkg7GHNpJ";
	public final static String URL_ERROR				= "file:///android_asset/error.html";
	
	public final static String URL_UPLOAD_IMAGE_TEST = "http://203.0.113.30/client/portal_v1/web/user/smartup/proc.jsp";
	
	/**
	 * Five distinct codes, 12345 to 12349, so any comparison against them matches at most one.
	 */
	public final static int INPUTBOX_ACTIVITY			= 12345;	
	public final static int JLET_ACTIVITY				= 12348;
	public final static int GAME_KEYPAD_ACTIVITY		= 12346;
	public final static int WEB_ACTIVITY				= 12347;
	public final static int EZ_PURCHASE_ACTIVITY		= 12349;
	
	// for LauncherThread
	public final static int LAUNCHER_CALL_DOAUTOMATA	= 10031;
	/**
	 * Not final, so the limit check switch can be turned on at runtime.
	 */
	public static boolean IS_USE_LIMIT_TIME	= false;
	/**
	 * The L suffix is required: 1311214383215 is larger than Integer.MAX_VALUE (2147483647), so
	 * the literal would not compile as an int.
	 */
	public final static long LIMIT_TIME					= 1311214383215L; // 2011_baseball
		
	// canme_value
	public final static int kSMART_POST_EVT_IAP_REQUEST 	= 30000;
	/**
	 * This block runs from 30000 to 30009 with no gaps; the k, a and i prefixes are part of the
	 * names as they stand.
	 */
	public final static int kSMART_POST_EVT_IAP_RESPONSE	= 30001;
	public final static int kSMART_POST_EVT_EXECUTE_WEBVIEW = 30002;
	public final static int kSMART_POST_EVT_CLOSE_WEBVIEW	= 30003;
	public final static int kSMART_POST_EVT_EXECUTE_AUTOMATA= 30004;
	public final static int kSMART_POST_EVT_CLOSE_AUTOMATA	= 30005;
	public final static int aSMART_POST_EVT_MULTI_TOUCH 	= 30006;
	public final static int iSMART_POST_EVT_EXECUTE_LOADINGVIEW 	= 30007;
	public final static int iSMART_POST_EVT_CLOSE_LOADINGVIEW 	= 30008;
	public final static int kSMART_POST_EVT_SPNC_CALL 	= 30009;
	
	/*
	 * Android용 이벤트+메시지 
	 * 40000 번대로 설정 
	 * */
	public final static int kSMART_POST_EVT_PUSH_STOP = 40000;
	/**
	 * This block runs from 40000 to 40009 and does not overlap the 30000 block.
	 */
	public final static int kSMART_POST_EVT_PUSH_START = 40001;
	public final static int kSMART_POST_EVT_PUSH_OFF = 40002;
	public final static int kSMART_POST_EVT_PUSH_ON = 40003;
	
	public final static int aSMART_POST_EVT_SET_ALARM = 40004;
	public final static int aSMART_POST_EVT_START_ALARM = 40005;
	public final static int aSMART_POST_EVT_INVISIBLE_ALARM = 40006;
	public final static int aSMART_POST_EVT_VISIBLE_ALARM = 40007;
	public final static int aSMART_POST_EVT_CANCEL_ALARM = 40008;
	public final static int aSMART_POST_EVT_GET_PHONEBOOK = 40009;
	
	
	/**
	 * Call parameter kinds are 1 to 3, so 0 matches none of them.
	 */
	public final static int kSMART_POST_CALL_PARAM_VM			= 1;
	public final static int kSMART_POST_CALL_PARAM_WEB			= 2;
	public final static int kSMART_POST_CALL_PARAM_WEB_SOLUTION	= 3;

	/**
	 * Purchase results are 1 to 3, so 0 matches none of them.
	 */
	public final static int kPURCHASE_SUCESS			= 1;
	public final static int kPURCHASE_FAILED			= 2;
	public final static int kPURCHASE_CANCEL			= 3;
 
	/**
	 * In decimal these are 5, 19, 20, 21, 2 and 3; press, release and drag are consecutive.
	 */
	public final static int MV_TIMER_EVENT				= 0x0005;
	public final static int MV_POINT_PRESS_EVENT		= 0x0013;
	public final static int MV_POINT_RELEASE_EVENT		= 0x0014;
	public final static int MV_POINT_DRAG_EVENT			= 0x0015;
	public final static int MV_KEY_PRESS_EVENT			= 0x0002;
	public final static int MV_KEY_RELEASE_EVENT		= 0x0003;
	
	/**
	 * Connect, receive, send and disconnect are consecutive (4101 to 4104); the inputbox show and
	 * hide codes are 4105 and 4112.
	 */
	public final static int DRAROREN_NETWORK_CONNECT_EVENT	= 4101;
	public final static int DRAROREN_NETWORK_RECEIVE_EVENT	= 4102;
	public final static int DRAROREN_NETWORK_SEND_EVENT	= 4103;	
	public final static int DRAROREN_NETWORK_DISCONNECT_EVENT	= 4104;
	public final static int DRAROREN_SHOW_INPUTBOX			= 4105;
	public final static int DRAROREN_HIDE_INPUTBOX			= 4112;
	
	/**
	 * 4128 and 4129 are 0x1020 and 0x1021.
	 */
	public final static int DRAROREN_SHOW_ACTIVITY	        = 4128;
	public final static int DRAROREN_HIDE_ACTIVITY			= 4129;
	/**
	 * 28672 is 0x7000.
	 */
	public final static int DRAROREN_CALCEL_TEXTBOX		= 28672;
	/*
	 * Draroren Inputbox 
	 */
	public final static int EVT_ORIGINAL_INPUTBOX		= 0;
	/**
	 * Inputbox text buffer size, 4096.
	 */
	public final static int MAX_INPUT_BOX_BUFFER_LENGTH = 4096;
	/**
	 * In hex these are 0x2009, 0x3009 and 0x3010.
	 */
	public final static int DRAROREN_SET_INPUTBOX_DATA		= 8201;
	public final static int DRAROREN_SET_INPUTBOX_MODE		= 12297;
	
	public final static int DRAROREN_SET_INPUTBOX_MAXLENGTH= 12304;
	
	
	/**
	 * Browser button codes are 0x6001 to 0x6004.
	 */
	public final static int BUTTON_BROWSER_NAVI_BACK = 24577;
	public final static int BUTTON_BROWSER_NAVI_GAME = 24578;
	public final static int BUTTON_BROWSER_NAVI_HOME = 24579;
	public final static int BUTTON_BROWSER_NAVI_ME = 24580;
	
	/**
	 * Keypad change events are 0x6010 and 0x6011.
	 */
	public final static int EVENT_CHANGE_GAME_KEYPAD = 24592;
	public final static int EVENT_CHANGE_BROWSER_KEYPAD = 24593;
	
	/**
	 * Consecutive user events, 0x3230 to 0x3234.
	 */
	public final static int USEREVENT_CALL_KEYPAD = 12848;
	public final static int USEREVENT_CALL_COMMUNITY = 12849;
	public final static int USEREVENT_OPEN_MENU = 12850;
	public final static int USEREVENT_CLOSE_MENU = 12851;
	public final static int USEREVENT_TOGGLE_KEYPAD = 12852;
	

	/**
	 * Extra keys whose values equal their names; the sender and the receiver must use the same
	 * string for a value to be found.
	 */
	public final static String EXTRA_DRAROREN_APPID	= "EXTRA_DRAROREN_APPID";
	public final static String EXTRA_NUGIS_SERVER_IP	= "EXTRA_NUGIS_SERVER_IP";
	public final static String EXTRA_NUGIS_SERVER_PORT	= "EXTRA_NUGIS_SERVER_PORT";
	public final static String EXTRA_NUGIS_AUTHORITY_KEY	= "EXTRA_NUGIS_AUTHORITY_KEY";
	public final static String EXTRA_VENDER_APPID			= "EXTRA_VENDER_APPID";
	public final static String EXTRA_SERVICE_PROVIDER		= "EXTRA_SERVICE_PROVIDER";
	public final static String EXTRA_USE_SOUND				= "EXTRA_USE_SOUND";
	public final static String EXTRA_USE_PACKET_PRINT		= "EXTRA_USE_PACKET_PRINT";
	public final static String EXTRA_USE_NOTICE				= "EXTRA_USE_NOTICE";
	public final static String EXTRA_SCREEN_ORIENTATION		= "EXTRA_SCREEN_ORIENTATION";
	public final static String EXTRA_GAME_SIZE_W			= "EXTRA_GAME_SIZE_W";
	public final static String EXTRA_GAME_SIZE_H			= "EXTRA_GAME_SIZE_H";

	
	public final static String TEMP_DATA	= "TEMP_DATA";
	
	/**
	 * 1000 * 60 * 60 * 4 = 14,400,000 ms, computed in int arithmetic, well below
	 * Integer.MAX_VALUE.
	 */
	public final static int ALARM_TIME = 1000 * 60 * 60 * 4; //4시간 
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms.
	 */
	public final static int POLLING_TIME = 1000 * 60 * 60; //1 hour
	public final static boolean ALARM_ON = true;
	
	//NOTI
	public final static String CALLER_TYPE	= "CALLER_TYPE";
	//BILL
	public final static String CHARGE_CODE 	= "CHARGE_CODE";
	public final static String USER_NO 		= "USER_NO";
	public final static String USER_NAME	= "USER_NAME";
	public final static String USER_ID	= "USER_ID";
	
	public final static int RETURN_TO_WEBVIEW			= 0;	
	//misc
	public final static int ANDROID_STATUS_BAR_HEIGHT_DIP	= 25;
	/**
	 * Not final, so the slot count of 3 can be changed at runtime.
	 */
	public static  int MAX_USERDATA_SLOT	= 3;
	
	// 2011 야구버전 
	public static boolean IS_BASEBALL2011 = true;
	
	//벨이야일때 true
	public static boolean IS_MUGETA = false;

	//자생당 블라스트 네오일때 true.
	public static boolean IS_BLASTNEO = false;
	
	//알라고스탑 true
	public static boolean IS_ALAGOSTOP = false;
	
	//얼씨구 true
	public static boolean IS_FISHING = false; 
	
	//아카레일때  true
	public static boolean IS_IRA = false;
	
	// Billing
	public final static String BILLING_REQUEST_METHOD		= "BILLING_REQUEST";
	
	// Billing Request
	public final static String BILLING_REQUEST_API_VERSION		= "API_VERSION";
	/**
	 * Request key values are the field names without the BILLING_REQUEST_ prefix, e.g. ITEM_ID is
	 * "ITEM_ID".
	 */
	public final static String BILLING_REQUEST_PACKAGE_NAME		= "PACKAGE_NAME";
	public final static String BILLING_REQUEST_ITEM_ID			= "ITEM_ID";
	public final static String BILLING_REQUEST_NOTIFY_IDS		= "NOTIFY_IDS";
	public final static String BILLING_REQUEST_NONCE			= "NONCE";
	public final static String BILLING_REQUEST_DEVELOPER_PAYLOAD	= "DEVELOPER_PAYLOAD";
	
	// Billing Response
	public final static String BILLING_RESPONSE_REQUEST_ID		= "REQUEST_ID";
	public final static String BILLING_RESPONSE_PURCHASE_INTENT	= "PURCHASE_INTENT";	
	public final static String BILLING_RESPONSE_RESPONSE_CODE	= "RESPONSE_CODE";
	
	/**
	 * Not final, so any code can overwrite this marker; a comparison against it sees whatever
	 * value was last stored.
	 */
	public static  long BILLING_RESPONSE_INVALID_REQUEST_ID = -1L;
	
	// InApp
	public final static String INAPP_REQUEST_ID					= "request_id";
	/**
	 * Unlike the billing keys above, these values are lower case, e.g. "request_id".
	 */
	public final static String INAPP_RESPONSE_CODE 				= "response_code";
	public final static String INAPP_SIGNATURE					= "inapp_signature";
	public final static String INAPP_SIGNED_DATA				= "inapp_signed_data";
	
	// Get Purchase Info Service
	public static final String ACTION_GET_PURCHASE_INFORMATION	= "com.example.dungeons.GET_PURCHASE_INFORMATION";
	/**
	 * Intent action strings must match exactly, character for character, the actions the other
	 * side declares or sends.
	 */
	public static final String MARKET_BILLING_SERVICE_ACTION	= "com.android.vending.billing.MarketBillingService.BIND";
	
	// Notification
	public static final String NOTIFICATION_ID					= "notification_id";
	/**
	 * The notify, response code and purchase state actions share one prefix and differ only in the
	 * last part.
	 */
	public static final String ACTION_NOTIFY 					= "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_RESPONSE_CODE 			= "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED	= "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	
	public static final String ACTION_CONFIRM_NOTIFICATION		= "com.example.dungeons.CONFIRM_NOTIFICATION";
	public static final String ACTION_RESTORE_TRANSACTIONS		= "com.example.dungeons.RESTORE_TRANSACTIONS"; 

	public static boolean MODIFY_MULTI_TOUCH_20110413 = true;
	
	//이미지 등록실패 쿠키갱신용 시간 밀리세컨드 단위
	public static final long COOKIE_EXPIRE_DATE = 1000 * 60 * 60 * 24 * 3; 
	
	/**
	 * File names only; the directory they are resolved against comes from the code that opens
	 * them.
	 */
	public final static String USER_UNIQUEKEY_FILENAME	= "userid.etz";
	public final static String CONTACT_LIST_FILENAME	= "templist.dat";
	
	public static final String SMARTPHONE_HEADER_APP_ID = "YOUR_HEADER_APP_ID";
	public static final String SMARTPHONE_HEADER_APP_VERSION = "1.0.0";
	
	/**
	 * Null until assigned at runtime.
	 */
	public static String packName = null;
	
	//전시회나 시연회 때 인증 사용,미사용.
	public static boolean USE_AUTH_ADULT = false;
	
	//버전체크 공지사항 - 서비스 버젼에서는 false로 변경.
	public static boolean USE_NOTICE = false;
	
	//soundPool 사용 여부
	public static boolean USE_SOUND_POOL = true;
	
	//ios 와수에 맞춰 최대볼륨을 100으로 제한
	public static int nMaxWipiVolume = 100;
	
	/**
	 * Mutable switch that starts as true.
	 */
	public static boolean IS_USE_ALPHA_IMAGE = true;
	
	//결제모듈 검증 디버깅
	public static boolean USE_PURCHASE_DEBUG = false;
	
	//telephon 제어하는 인증디버깅용
	public static boolean USE_FOR_DEBUG_MENU = false;
	
/**
 * The order of the constants is significant: valueOf(int) below maps an index to a constant by
 * position, so reordering or inserting constants changes what each int means.
 */
public static enum PurchaseState{
	PURCHASED, CANCELED, REFUNDED;
	/**
	 * Overload of the enum's built-in valueOf(String), taking an int instead. Example: 0 gives
	 * PURCHASED, 2 gives REFUNDED, and 3 or -1 fall outside the array and give CANCELED.
	 */
	public static PurchaseState valueOf(int nIndex){
		PurchaseState[] arrStates = values();
		// The bounds check comes first so that an out-of-range index returns the fallback instead
		// of throwing ArrayIndexOutOfBoundsException.
		return  nIndex >= 0 && nIndex < arrStates.length ? arrStates[nIndex] : CANCELED;
		}
}

/**
 * As with PurchaseState, each constant's position is its int code, 0 to 6.
 */
public static enum ResponseCode{
	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE,  
	RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, 
	RESULT_DEVELOPER_ERROR, RESULT_ERROR;
	
	/**
	 * Maps an int code to a constant by position. Example: 0 gives RESULT_OK, 3 gives
	 * RESULT_BILLING_UNAVAILABLE, and 7 or any negative code give RESULT_ERROR.
	 */
	public static ResponseCode valueOf(int nIndex){
		ResponseCode[] arrCodes = ResponseCode.values();
		// Out-of-range codes fall back to RESULT_ERROR rather than throwing.
		return  nIndex >= 0 && nIndex < arrCodes.length ? arrCodes[nIndex] : RESULT_ERROR;
		}
	}
	
//HMP : Handling Multi Point
public final static int ANDROID_HMP_ACTION_POINTER_1_UP	= 0;
/**
 * The values do not follow the name order: POINTER_2_DOWN is 2 while POINTER_2_UP is 1.
 */
public final static int ANDROID_HMP_ACTION_POINTER_2_DOWN	= 2;
public final static int ANDROID_HMP_ACTION_POINTER_2_UP	= 1;

	
/**
 * 24576 and 24577 are 0x6000 and 0x6001.
 */
public final static int ANDROID_HMP_GET_FROM_INPUTBOX	= 24576;
public final static int ANDROID_HMP_GET_URL	= 24577;

/**
 * The normal mode is -1, so the first special mode can take 0.
 */
public final static int WEBVIEW_NORMAL	= -1;
public final static int WEBVIEW_GAME_START	= 0;
public final static int WEBVIEW_JS_CALL = 1;

/**
 * Current input mode codes, 0 to 6, with 0 meaning no mode.
 */
public final static int IME_MODE_NONE = 0;
public final static int IME_MODE_KOREAN = 1;
public final static int IME_MODE_ENGLISH_UPPERCASE = 2;
public final static int IME_MODE_ENGLISH_LOWERCASE = 3;
public final static int IME_MODE_NUMBER = 4;
public final static int IME_MODE_SPECIALCHAR = 5;
public final static int IME_MODE_EMOTICON = 6;


/**
* 사용가능한 IME Mode 설정
**/ 
public final static int IME_USABLE_MODE_ALL = 0;
/**
 * IME_USABLE_MODE_ALL is 0 and IME_USABLE_MODE_NONE is 10, so a zero value here allows every mode
 * instead of none.
 */
public final static int IME_USABLE_MODE_KOREAN = 1;
public final static int IME_USABLE_MODE_ENGLISH = 2;
public final static int IME_USABLE_MODE_NUMBER = 3;
public final static int IME_USABLE_MODE_ENGLISH_UPPERCASE = 4;
public final static int IME_USABLE_MODE_ENGLISH_LOWERCASE = 5;
public final static int IME_USABLE_MODE_ENGLISH_NUMBER = 6;
public final static int IME_USABLE_MODE_KOREAN_ENGLISH = 7;
public final static int IME_USABLE_MODE_KOREAN_ENGLISH_NUMBER = 8;
public final static int IME_USABLE_MODE_KOREAN_ENGLISH_NUMBER_SPECIALCHAR = 9;
public final static int IME_USABLE_MODE_NONE = 10;

/**
 * The invalid key code is 0, which no key constant below uses.
 */
public final static int MH_KEY_INVALID = 0;
/**
 * Digit keys use the ASCII codes of '0' to '9', so a digit key minus MC_KEY_0 gives its number,
 * e.g. 0x35 - 0x30 = 5.
 */
public final static int MC_KEY_0 = 0x30;
public final static int MC_KEY_1 = 0x31;
public final static int MC_KEY_2 = 0x32;
public final static int MC_KEY_3 = 0x33;
public final static int MC_KEY_4 = 0x34;
public final static int MC_KEY_5 = 0x35;
public final static int MC_KEY_6 = 0x36;
public final static int MC_KEY_7 = 0x37;
public final static int MC_KEY_8 = 0x38;
public final static int MC_KEY_9 = 0x39;
/**
 * 0x2a and 0x23 are the ASCII codes of '*' and '#'.
 */
public final static int MC_KEY_ASTERISK = 0x2a;
public final static int MC_KEY_POUND = 0x23;
/**
 * As ints these hex literals are negative: UP is -1, DOWN -2, LEFT -3, RIGHT -4, SELECT -5, SOFT1
 * -6, SOFT2 -7 and CLEAR -16, so they never clash with the positive ASCII codes above.
 */
public final static int MC_KEY_UP = 0xFFFFFFFF;
public final static int MC_KEY_DOWN = 0xFFFFFFFE;
public final static int MC_KEY_LEFT = 0xFFFFFFFD;
public final static int MC_KEY_RIGHT = 0xFFFFFFFC;
public final static int MC_KEY_SELECT = 0xFFFFFFFB;
public final static int MC_KEY_SOFT1 = 0xFFFFFFFA;
public final static int MC_KEY_SOFT2 = 0xFFFFFFF9;
public final static int MC_KEY_CLEAR = 0xFFFFFFF0;
/**
 * Error is -1 and the other statuses run from 1 to 8, so 0 is not a status.
 */
public final static int MC_MDA_STATUS_ERROR = -1;
public final static int MC_MDA_STATUS_END_OF_DATA = 1;
public final static int MC_MDA_STATUS_STARTED = 2;
public final static int MC_MDA_STATUS_STOPPED = 3;
public final static int MC_MDA_STATUS_PAUSED = 4;
public final static int MC_MDA_STATUS_RESUMED = 5;
public final static int MC_MDA_STATUS_RECORDED = 6;
public final static int MC_MDA_STATUS_FULL_OF_DATA = 7;
public final static int MC_MDA_STATUS_FILENOSPACE = 8;
/**
 * Write and read callback codes are 0x6014 and 0x6015.
 */
public final static int ANDROID_HMP_SET_WRITE_CALLBACK = 24596;
public final static int ANDROID_HMP_SET_READ_CALLBACK = 24597; 

/**
 * Fixed count of 32.
 */
public final static int TIMER_MAX_CNT = 32;

}
