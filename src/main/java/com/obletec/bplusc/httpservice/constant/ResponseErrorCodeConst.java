/*
 * Result codes for responses. Most are held as a string, and many also as an int with the same
 * digits, so callers can compare either the raw code text or a parsed number. All are final except
 * UPPLATFORM_UPGRADE_MSG, which is a mutable static shared by every user of the class.
 */
package com.obletec.bplusc.httpservice.constant;

public class ResponseErrorCodeConst {
	// 请求状态：0表示请求成功；-1表示请求状态未获取；-2表示发送请求失败；
	public static final String REQUEST_STATUS_SUCCESS = "0";
	/**
	 * Most _INT constants pair with a string constant of the same stem and digits, for example
	 * DUPLICATE_RECORDS "2017" and DUPLICATE_RECORDS_INT 2017.
	 */
	public static final int REQUEST_STATUS_SUCCESS_INT = 0;
	/**
	 * Int only, with no string twin, and not among the statuses in the comment above.
	 */
	public static final int REQUEST_STATUS_NOT_ZERO = 222;
	
	public static final String HAS_SCORED = "7101";
    public static final String DUPLICATE_RECORDS = "2017";
    public static final int DUPLICATE_RECORDS_INT = 2017;
    
	/**
	 * This and SENDREQUEST_ERROR, with NET_SWITCH_FORBIDDED further down, are the only negative
	 * codes here.
	 */
	public static final String REQUEST_STATUS_NULL = "-1";
	public static final int REQUEST_STATUS_NULL_INT = -1;
	public static final String SENDREQUEST_ERROR = "-2";
	public static final int SENDREQUEST_ERROR_INT = -2;

	// 更新返回结果码：2005
	public static final String UPDATE_RESULT_CODE = "2005";

	//bindPhoneNumber错误码
	public static final String INVALIDE_PHONENUMBER = "2010";
	
	public static final String FAVORITE_OUTMAX = "7018";
	public static final int FAVORITE_OUTMAX_INT = 7018;
	
	public static final String BOOK_TOKEN_NOT_ENOUGH_TO_PAY_STRING = "2053";
	/**
	 * The int form drops the _STRING suffix that the string form carries, the reverse of the usual
	 * _INT naming; match the pair by its digits, 2053.
	 */
	public static final int BOOK_TOKEN_NOT_ENOUGH_TO_PAY = 2053;

	// 重复收藏  2019
	public static final int DUPLICATE_FAVORITE = 2019;
	
	//KEY错误  30012
	public static final String MNPAPER_KEY_ERROR = "30012";
	public static final String MNPAPER_SUBSCRIBLED = "30016";

	// 订阅章节包月错误码 2045
	public static final String EXPIRED_BOOK = "2045";
	public static final int EXPIRED_BOOK_INT = 2045;

	//TOKEN不对  9002
	public static final String DISMATCH_TOKEN = "9002";
	public static final int DISMATCH_TOKEN_INT = 9002;
	//TOKEN失效  9003
	public static final String EXPIRED_TOKEN = "9003";
	public static final int EXPIRED_TOKEN_INT = 9003;

	//重复收藏或预定  2019
	public static final int FAVORITE_REPEATE_INT = 2019;

	/**
	 * Above, DUPLICATE_FAVORITE and FAVORITE_REPEATE_INT both hold 2019, so a check against either
	 * name matches the same code.
	 */
	public static final String INVALID_COUNTER = "9004";
	public static final int INVALID_COUNTER_INT = 9004;

	//没有权限下载付费书籍  9009
	public static final String OPERATION_FORBIDDEN = "9009";
	public static final int OPERATION_FORBIDDEN_INT = 9009;

	// 已经预定
	public static final String SUBSCRIBE_ERROR = "2016";
	public static final int    SUBSCRIBE_ERROR_INT = 2016;

	// 书籍重复订阅
    public static final String DUPLICATE_SUBSCRIBE_ERROR = "2022";
    public static final int DUPLICATE_SUBSCRIBE_ERROR_INT = 2022;

	public static final String 	ADD_Y_AND_QUERY_N	= "3109";
	public static final int 	ADD_Y_AND_QUERY_N_INT	= 3109;

    // session 过期
	public static final String SESSION_TIMEOUT = "7071";
	public static final int SESSION_TIMEOUT_INT = 7071;

	// tp登录失效
	public static final String TP_LOGIN_EXPIRED = "9011";
	public static final int TP_LOGIN_EXPIRED_INT = 9011;

	//4001 请求认证失败
	public static final String REQUEST_AUTHENTICATE_FAILED = "4001";
	public static final int REQUEST_AUTHENTICATE_FAILED_INT = 4001;
	
    /**
     * The bookmark duplicate exists only as an int, while the bookmark limit below has both forms.
     */
    public static final int BOOKMARK_DUPLICATE = 3124;
    
    public static final String BOOKMARK_OUTMAX = "3125";
    public static final int BOOKMARK_OUTMAX_INT = 3125;
    
    public static final String BS_CAUSE_ERROR = "8001";

	// 非移动用户订阅的限制
	public static final int SUBSCRIBE_LIMIT_FOR_NON_CHINAMOBILE_USER = 2027;
	public static final String SUBSCRIBE_LIMIT_FOR_NON_CHINAMOBILE_USER_STRING = "2027";

	/**
	 * Here the string twin takes a _String suffix, not _STRING or _INT; the digits, 2049, tie the
	 * pair.
	 */
	public static final int    SUBSCRIBE_LIMIT = 2049;
	public static final String SUBSCRIBE_LIMIT_String = "2049";
    public static final String 	NON_WAP_NETGATE = "6000";
    
    public static final String NET_SWITCH_FORBIDDED = "-3";

	public static final String PHONE_NUMBER_HAD_REGISTED = "7072";
	public static final String PHONE_NUMBER_NOT_REGISTED = "7073";
	public static final String NONCM_PHONENUMBER = "3232";
	public static final String CHECK_VERIFYCODE_FAILED = "7110";
	public static final String GET_VERIFY_CODE_FAILED = "7188";
	// 用户名非法
    public static final String 	INVALID_USERNAME	= "7119";
    // 密码非法
    public static final String 	PASSWORD_LENGHT_INVALID	= "7118";
    // 赠送书籍失败 7034
    public static final String 	PRESENT_BOOK_FAILED	= "7034";
	// 获取验证码次数达上线
	public static final String GETVERIFYCODE_LIMIT = "7124";
	// 绑定手机号失败
	public static final String BINDPHONENUMBER_FAILED = "7122";
	// 注册错误
	public static final String REGISTER_ERROR = "4003";
	public static final String CHARGE_BOOKCOUPON = "7114";
	
	public static final String STOP_ERROR_CODE = "7187";
	public static final int STOP_ERROR_CODE_INT = 7187;
	
	// 不支持的手机号 7125
	public static final String CM_PHONENUMBER_NOT_SUPPORT = "7125";

    // 订阅目录失败 7086
	public static final int SUBSCRIBE_CATALOG_FAILED = 7086;
	/**
	 * The int form is the bare name and the string form takes _STR, another suffix style.
	 */
	public static final String SUBSCRIBE_CATALOG_FAILED_STR = "7086";
	/**
	 * Int only, with no string twin.
	 */
	public static final int HAS_SUBSCRIBED_CATALOG_INT = 2023;
	
	/**
	 * Not final: a mutable static that starts null, so any reader must handle null until some code
	 * assigns it.
	 */
	public static String UPPLATFORM_UPGRADE_MSG = null;
	/**
	 * Final, unlike the message above, so only the message can change at run time.
	 */
	public static final String UPPLATFORM_UPGRADE_CODE = "7070";
}
