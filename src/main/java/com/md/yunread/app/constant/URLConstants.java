/*
 * Holds server host strings and a table of endpoint strings for the app's backend, plus two
 * helpers that store and resolve which host to use. Every endpoint built as NAMESPACE2 or
 * NAMESPACE3 plus a path is computed once, during class initialization, while both prefixes still
 * hold "", so each of those fields contains only its path. setType stores an int under "type" in
 * the private "config" preferences. getUrl reads the same store: a stored "url" string wins, type
 * 1 maps to NAMETEST, and any other value maps to NAMESPACE.
 */
package com.md.yunread.app.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文件名称：URLConstants.java
 * 内容摘要：URL信息
 */
public class URLConstants {
	// 服务器地址
	public static  String NAMESPACE = "http://www.books-portal.example";
	/**
	 * Non-final, so getUrl reads whatever value this field holds at call time; it returns this
	 * field only when the stored type is 1.
	 */
	public static  String NAMETEST = "http://203.0.113.10";
	/**
	 * This and the next field are final string literals, so they are compile-time constants: Java
	 * copies their text into any class that uses them when that class is compiled, and changing
	 * them means recompiling those classes. getUrl does not read either of them.
	 */
	public static final String NAMEWU = "http://192.168.1.168:8080/newASD/mobile";
	public static final String NAMESPACEJW = "http://192.168.1.199:8070/newASD/mobile";

	/**
	 * Copies the reference held by Constants.AppConfig.waiwang once, at class initialization; a
	 * later assignment to either field is not mirrored in the other.
	 */
	public static  String SPACEFACTORY = Constants.AppConfig.waiwang;
	/**
	 * Non-final and empty; each final endpoint built from it captured "" at initialization, so
	 * assigning NAMESPACE2 later changes none of them, e.g. USER_LOGIN_URL stays
	 * "/mobile/login4Mobile.action?".
	 */
	public static String NAMESPACE2="";
	/**
	 * Same rule as NAMESPACE2: the endpoints built from it keep the empty prefix, e.g. CY_ORDER is
	 * just "/admin/CyindentAction.action?" however NAMESPACE3 is changed afterwards.
	 */
	public static String NAMESPACE3="";
	// 反馈内容接口
	public static final String FEED_BACK_URL = "XXX";
	/**
	 * A final int literal, so it is a compile-time constant inlined into every class that uses it;
	 * changing 20 takes effect only where those classes are recompiled.
	 */
	public static final int BOOK_SEARCH_PAGE_SIZE = 20;
	/**
	 * Has no host prefix at all, and ends with "?" so query parameters can be added straight after
	 * it.
	 */
	public static final String PhoneInfo = "/admin/CyzcInfoAction.action?";
	/**
	 * NAMESPACE3 is not final, so this expression is not a compile-time constant. Java evaluates
	 * it in declaration order when the class initializes, by which time NAMESPACE3 already holds
	 * "". The same holds for every NAMESPACE3 field that follows.
	 */
	public static final String Phonecode = NAMESPACE3
			+ "/admin/CyiphoneupdateAction.action?";
	public static final String User_register = NAMESPACE3
			+ "/admin/CyuserInfoAction.action?";
	public static final String CY_RULE_STRING = NAMESPACE3
			+ "/admin/CyrulevalueAction.action?";
	public static final String CY_MAIL_STRING = NAMESPACE3
			+ "/admin/CymailinfoAction.action?";
	/**
	 * Like PhoneInfo, this is a bare path with no prefix field, so it reads the same whether or
	 * not NAMESPACE3 is ever changed.
	 */
	public static final String BookInfoCaiyun = "/admin/CybookInfoAction.action?";
	public static final String CY_ADDRESS_MANAGE = NAMESPACE3
			+ "/admin/CyaddressAction.action?";
	public static final String CY_SUCCESS = NAMESPACE3
			+ "/admin/CycreatedeliveryAction.action?";
	public static final String CY_UPDATA_ADDRESS = NAMESPACE3
			+ "/admin/CyupdateAddressAction.action?";
	public static final String CY_ADD_ADDRESS = NAMESPACE3
			+ "/admin/CysaveAddressAction.action?";
	public static final String CY_ACCOUNT = NAMESPACE3
			+ "/admin/CyselectlibuserinfoAction.action?";
	public static final String CY_SUBMIT = NAMESPACE3
			+ "/admin/CycyyzuserinfoAction.action?";
	public static final String CY_ORDER = NAMESPACE3
			+ "/admin/CyindentAction.action?";
	public static final String CY_LogisticsInfo = NAMESPACE3
			+ "/admin/trueGetBookAction.action?";
	public static final String CY_Address_Delete = NAMESPACE3
			+ "/admin/CyaddressdeleteAction.action?";
	public static final String CY_flagYydAction = NAMESPACE3
			+ "/admin/flagYydAction.action?";
	/**
	 * The NAMESPACE2 group starts here; these fields are evaluated in declaration order at
	 * initialization, so each one holds only its path, here "/mobile/ebookspecifics.action?".
	 */
	public static final String CY_RECOMMEND = NAMESPACE2
			+ "/mobile/ebookspecifics.action?";
	public static final String CY_LOGISTICSINFO = NAMESPACE3
			+ "/admin/logisticsAction.action?";
	/**
	 * Ends with "bookid=" rather than "?", so the book id value goes directly after it, e.g.
	 * appending 42 gives "/mobile/downloadsEbook.action?bookid=42".
	 */
	public static final String EBOOK_URL = NAMESPACE2
			+ "/mobile/downloadsEbook.action?bookid=";
	public static final String CyforgotPasswordAction = NAMESPACE3
			+ "/admin/CyforgotPasswordAction.action?";
	public static final String CY_libtelbinding = NAMESPACE3
			+ "/admin/libtelbinding.action?";
	/**
	 * Like USER_LOGIN_URL it ends in "?", so any parameters follow the question mark directly.
	 */
	public static final String UPLOGIN4MOBILE = NAMESPACE2
			+ "/mobile/uplogin4Mobile.action?";
	// 版本升级接口
	public static final String VERSION_UPDATE_URL = NAMESPACE2
			+ "/mobile/getVersionsMessage.action?";
	/**
	 * Holds only "/mobile/getyunReadVersionsMessage.action?" for the same reason as the other
	 * NAMESPACE2 fields.
	 */
	public static final String YYDVERSION_UPDATA = NAMESPACE2
			+ "/mobile/getyunReadVersionsMessage.action?";
	// 用户登录接口
	public static final String USER_LOGIN_URL = NAMESPACE2
			+ "/mobile/login4Mobile.action?";
	// 用户注册接口
	public static final String USER_REGISTER_URL = NAMESPACE2
			+ "/mobile/register4Mobile.action?";
	// 获取图书馆编号接口
	public static final String LIBRARY_ID_URL = NAMESPACE2
			+ "/mobile/getAllLibrary4Mobile.action?";
	// 我的收藏接口
	public static final String MY_COLLECTIONS_URL = NAMESPACE2
			+ "/mobile/myCollections4Mobile.action?";
	// 取消荐购接口
	public static final String CANCEL_RECOMMENDATE_URL = NAMESPACE2
			+ "/mobile/cancelRecommendBook4Mobile.action?";
	// 图书荐购接口
	public static final String Recommendate_BOOK_URL = NAMESPACE2
			+ "/mobile/recommendBook4Mobile.action?";
	// 图书列表－搜索接口
	public static final String SEARCH_BOOK_URL = NAMESPACE2
			+ "/mobile/searchBook4Mobile.action?";
	// 电子图书列表－搜索接口
	public static final String SEARCH_EBOOK_URL = NAMESPACE2
			+ "/mobile/searcheBook4Mobile.action?";
	// 图书列表－图书详细信息接口4PC
	public static final String BOOK_DETAILS_INFO_URL = NAMESPACE2
			+ "/mobile/bookInfoPC4Mobile.action?";
	// 电子图书详细信息接口
	public static final String EBOOK_INFO_URL = NAMESPACE2
			+ "/mobile/ebookInfo4Mobile.action?";
	// 图书详细信息接口4Mobile
	public static  String BOOK_INFO_URL = "/mobile/bookInfo4Mobile.action?";
	// 添加电子图书到藏书架接口
	public static final String ADD_BOOKSHELF_URL = NAMESPACE2
			+ "/mobile/collectBook4Mobile.action?";
	// 从藏书阁删除某一本电子图书
	public static final String REMOVE_BOOKSHELF_URL = NAMESPACE2
			+ "/mobile/deleteBook4Mobile.action?";
	// 扫一扫详细信息接口4Mobile
	public static final String SAO_Y_SAO_URL = NAMESPACE2
			+ "/mobile/bookInfoisbnPC4Mobile.action?";
	// 扫一扫详细书籍属性接口4Mobile
	public static final String BOOKINFO_URL = NAMESPACE2
			+ "/mobile/bookInfoIsbn4Mobile.action?";
	// 收藏图书
	public static final String COLLECT_BOOK_URL = NAMESPACE2
			+ "/mobile/collectBook4Mobile.action?";
	// 删除图书
	public static final String DELETE_BOOK_URL = NAMESPACE2
			+ "/mobile/deleteBook4Mobile.action?";
	// 查询分类名称
	public static final String SORT_NAME_URL = NAMESPACE2
			+ "/mobile/querySortType4Mobile.action?";
	// 新添加名称
	public static final String ADD_SORT_NAME_URL = NAMESPACE2
			+ "/mobile/addSortType4Mobile.action?";
	// 删除名称
	public static final String DELETE_SORT_NAME_URL = NAMESPACE2
			+ "/mobile/deleteSortType4Mobile.action?";
	// 更改名称
	public static final String UPDATE_SORT_NAME_URL = NAMESPACE2
			+ "/mobile/updateSortType4Mobile.action?";
	// 添加新图书的图书架信息
	public static final String NEW_SORT_NAME_URL = NAMESPACE2
			+ "/mobile/updateBookRackMobile.action?";
	// 电子图书－－最新接口
	public static final String EBOOK_NEW_URL = NAMESPACE2
			+ "/mobile/newEbook4Mobile.action?";
	// 电子图书－最新图书－热门推荐接口
	public static final String EBOOK_HOT_URL = NAMESPACE2
			+ "/mobile/epubhotBooklist.action?";
	// 电子图书下载次数统计接口
	public static final String COUNT_EBOOK_DOWNLOAD_URL = NAMESPACE2
			+ "/mobile/epubLoad4Mobile.action?";
	// 扫一扫无结果上传接口
	public static final String SAOYSAO_NORESULT_NAME_URL = NAMESPACE2 + "/mobile/servlet/UploadImage";
	// 电子图书分类列表接口
	public static final String GET_EBOOKSORT_URL = NAMESPACE2
			+ "/mobile/bookSort4Mobile.action?";
	// 通过分类获取电子图书列表接口
	public static final String GET_EBOOKLIST_URL = NAMESPACE2
			+ "/mobile/ebookList4Mobile.action?";
	// 每周新书接口
	public static final String GET_NEWBOOKLIST = NAMESPACE2
			+ "/mobile/newweek4Mobile.action?";
	// 获取云台阁书籍列表
	public static final String GET_YTGBOOKLIST = NAMESPACE2
			+ "/mobile/yunreadMobile.action?&";
	// 获取图书列表接口
	public static final String GET_BOOKLIST_URL = NAMESPACE2
			+ "/mobile/bookList4Mobile.action?";
	// 学科分类接口
	public static final String GET_XK_SORT_URL = NAMESPACE2
			+ "/mobile/subjectType4Mobile.action?";
	// 通过学科分类获取图书列表接口
	public static final String GET_BOOKLIST_BYXKSORT_URL = NAMESPACE2
			+ "/mobile/subjectTypeBookList4Mobile.action?";
	// 中图法分类接口
	public static final String GET_ZTSORT_URL = NAMESPACE2
			+ "/mobile/bookClc.action?";
	// 中图法分类下的图书列表接口
	public static final String GET_BOOKLIST_BYZTFSORT_URL = NAMESPACE2
			+ "/mobile/ClcBookList4Mobile.action?";
	// 查询加入书架接口
	public static final String CHECK_ADDBOOKSHELFSTATE_URL = NAMESPACE2
			+ "/mobile/getBookRack4Mobile.action?";
	// 查询借阅状态接口
	public static final String CHECK_BORROWEDSTATE_URL = NAMESPACE2
			+ "/mobile/borrowStatus4Mobile.action?";
	// 查询藏书状态接口
	public static final String CHECK_SETCOLLECTBOOKSTATE_URL = NAMESPACE2
			+ "/mobile/getCollectbookStatus4Mobile.action?";
	// 根据ISBN查询图书ID接口
	public static final String GET_BOOKID_BY_ISBN_URL = NAMESPACE2
			+ "/mobile/bookinfo3party4Mobile.action?";
	// 我的借阅接口
	public static final String MY_BORROWED_URL = NAMESPACE2
			+ "/mobile/borrowRecord4Mobile.action?";
	// 我的荐购
	public static final String MY_RECOMMEN_URL = NAMESPACE2
			+ "/mobile/myRecommends4Mobile.action?";

	// 上传头像接口
	public static String UPLOAD_HEADIMG_URL = NAMESPACE2
			+ "/servlet/UploadHeadImages";
	// 上传推荐图片接口
	public static String UPLOAD_COLLECTBOOK_URL = NAMESPACE2
			+ "/servlet/UploadBookImages";

	// 更新头像接口
	public static String UPDATE_HEADIMG_URL = NAMESPACE2
			+ "/servlet/UploadUserImage";
	// 更改密码
	public static final String UPDATE_PASSWORD_URL = NAMESPACE2
			+ "/mobile/updatePassword4Mobile.action?";
	// 云读设置更改昵称
	public static final String UPDATE_NICKNAME_URL = NAMESPACE2
			+ "/mobile/updateNickname4Mobile.action?";
	// 修改email接口
	public static final String UPDATE_EMAIL_URL = NAMESPACE2
			+ "/mobile/updateEmail4Mobile.action?";
	// 更改图书名称接口
	public static final String UPDATE_BOOKTITLE_URL = NAMESPACE2
			+ "/mobile/xx.action?";
	// 更换作者接口
	public static final String UPDATE_AUTHOR_URL = NAMESPACE2
			+ "/mobile/xx.action?";
	// 更改图书出版社接口
	public static final String UPDATE_PUBLISH_URL = NAMESPACE2
			+ "/mobile/xx.action?";
	// 更改备注接口
	public static final String UPDATE_NOTE_URL = NAMESPACE2
			+ "/mobile/xx.action?";
	// 推荐

	// 获取我的推荐列表接口
	public static final String GET_COLLECTBOOK_URL = NAMESPACE2
			+ "/mobile/collectBookList4Mobile.action?";
	// 获取推荐的某一本图书信息接口
	public static final String GET_COLLECTBOOKINFO_URL = NAMESPACE2
			+ "/mobile/collectBookInfo4Mobile.action?";
	// 修改推荐的某一本图书的信息接口
	public static final String MODIFY_COLLECTBOOK_URL = NAMESPACE2
			+ "/mobile/updateCollectBook4Mobile.action?";
	// 删除推荐的某一本图书
	public static final String DELETE_COLLECTBOOK_URL = NAMESPACE2
			+ "/mobile/deleteCollectBook4Mobile.action?";
	// 标记为已取书接口
	public static final String SET_COLLECTBOOK_URL = NAMESPACE2
			+ "/mobile/mark2CollectBook4Mobile.action?";
	// 查询图书是否被预定接口
	public static final String CHECK_HOLDSTATE_URL = NAMESPACE2
			+ "/mobile/getRecommendStautsMobile.action?";
	// 云读---查询已借电子图书
	public static  String borrowed_EBook_URL = NAMESPACE2
			+ "/mobile/borrowBook4Mobile.action?";
	// 云读---删除已借电子图书
	public static  String backBorrowed_EBook_URL = NAMESPACE2
			+ "/mobile/returnBook4Mobile.action?";
	// 云读---解除图书馆账号绑定
	public static  String cancel_bind_URL = NAMESPACE2
			+ "/mobile/removeLashLibrary.action?";
	// 云读-----绑定图书馆账号
	public static final String BOOK_bing_School_Account_URL = NAMESPACE3
			+ "/admin/lashLibrary4Mobile.action?";
	// 添加推荐图片接口
	public static final String ADD_COLLECTBOOK_IMG_URL = NAMESPACE2
			+ "/servlet/UploadBookImages";
	// 添加推荐内容
	public static final String ADD_COLLECTBOOK_TEXT_URL = NAMESPACE2
			+ "/mobile/addCollectBook4Mobile.action?";
	// 同步所有数据接口
	public static final String SYN_ALL_DATAS_URL = NAMESPACE2
			+ "/mobile/uploadDate4Mobile.action?";
	// 添加笔记信息接口
	public static final String ADD_NOTE_INFOR_URL = NAMESPACE2
			+ "/mobile/updatebookRemark4Mobile.action?";
	// 更改个人信息接口
	public static final String UPDATE_USERINFO_URL = NAMESPACE2
			+ "/mobile/updateUserinfo4Mobile.action?";
	// 获取身份类别列表
	public static final String GET_SHENFENG_LIST_URL = NAMESPACE2
			+ "/mobile/userIdentity4Mobile.action?";
	// 获取关注学科列表
	public static final String GET_XUEKE_LIST_URL = NAMESPACE2
			+ "/mobile/userFocusDepartment4Mobile.action?";
	// 获取院系列表
	public static final String GET_YUANXIXUEKE_LIST_URL = NAMESPACE2
			+ "/mobile/userAcademy4Mobile.action?";

	// 云读---添加电子图书笔记
	public static final String ADD_BOOKNOTE_URL = NAMESPACE2
			+ "/mobile/bookNote4Mobile.action?";
	// 云读---删除电子图书笔记
	public static final String DELETE_BOOKNOTE_URL = NAMESPACE2
			+ "/mobile/deleteBookNote4Mobile.action?";
	// 云读---添加电子图书书签
	public static final String ADD_BOOKMARK_URL = NAMESPACE2
			+ "/mobile/bookMark4Mobile.action?";
	// 云读---删除电子图书书签
	public static final String DELETE_BOOKMARK_URL = NAMESPACE2
			+ "/mobile/deleteBookMark4Mobile.action?";
	
	//云读      云数 接口
	//加入购书车
	public static final String ADDSHOPCARITEM=NAMESPACE2+"/mobile/addborrowcart.action?";
	//判断购书车是否有这本书
	public static final String IFCARHAVE=NAMESPACE2+"/mobile/checkborrowcart.action?";
	
	//购书车列表
	public static final String CARLIST=NAMESPACE2+"/mobile/dispcartlist.action?";
	
	//删除购书车商品
	public static final String DELSHOPCARITEM=NAMESPACE2+"/mobile/delborrowcart.action?";
	
	//配送方式
	public static final String ShoppingDelivery=NAMESPACE2+"/mobile/ShoppingDeliveryAction.action?";
    
	//续借已经借阅的书籍
	public static final String GETDATAREADBOOK=NAMESPACE2+"/mobile/yydRenew.action?";
	
	//取消订单
	public static final String CancelOrder=NAMESPACE2+"/mobile/CancelOrder.action?";
	
	//猜你喜欢
	public static final String BlanketOrder=NAMESPACE2+"/mobile/BlanketOrderAction.action?";
	
	//云数  获取全部订单
	public static final String SearchCYorder=NAMESPACE2+"/mobile/searchCyorder.action?";
	
	//领取云数（云台购）
	public static final String GetBook=NAMESPACE2+"/mobile/ytgGetBookAction.action?";
	
	//云数  物流信息
	public static final String YTGWL=NAMESPACE2+"/mobile/ytgwlAction.action?";
	
	
	//云数 续借全部书籍
	public static final String YYRENEW=NAMESPACE2+"/mobile/yydRenew.action?";
	
	//删除购书车商品
	public static final String DELborrowcart_1 =NAMESPACE2+"/mobile/delborrowcart_1.action?";
	
	//书籍类型
	public static final String BOOKTYPE=NAMESPACE2+"/mobile/booktypeMobile.action?";
	
	//云读书籍列表
	public static final String YUNBOOKLIST=NAMESPACE2+"/mobile/yunbooklistMobile.action?";
	
	//首页长期热门书籍
	public static final String HOTYBOOK=NAMESPACE2+"/mobile/hotyunbookMobile.action?";
	
	//设置默认地址
	public static final String SetDefaultAddres=NAMESPACE3+"/admin/CydefaultAddressAction.action?";
	//判断货到付款
	public static final String CheckAddress=NAMESPACE2+"/mobile/ChecksendAddress.action?";
	//删除购物车的书
	public static final String DELETEBOOK=NAMESPACE2+"/mobile/deleteBookAction.action?";
	//云联支付----云借订单
	public static final String YL_yinlian=NAMESPACE2+"/mobile/payaction.action?";
	
	//----云借支付宝支付
	public static final String YL_alipay=NAMESPACE2+"/mobile/xhpayaction.action?";
	//----云借微信支付
	public static final String YL_weixin=NAMESPACE2+"/weixin/xhwxpayaction.action?";
	
	//--云借退款
	public static final String YL_cancel=NAMESPACE2+"/mobile/payrefund.action?";
	
	//---获取学校列表接口
	public static final String LIBSCHOOL=NAMESPACE2+"/mobile/librarySchoolAction.action?";
	
	//----------搜索云借图书
	public static final String YBOOKLIST=NAMESPACE2+"/mobile/searchyunbooklist.action?";
	
	//----------查看购买规则
	public static final String BUYRULE_URL=NAMESPACE2+"/mobile/buyrule.action?";
	
	//----------查询邮费
	public static final String CHECKEMAIL_URL=NAMESPACE2+"/mobile/checkmailmoney.action?";

	private static boolean isStartGuide;

	/***
	 * 保存服务器类型
	 * @param context
	 * @param type
	 */
	public static void setType(Context context, int type) {
		// The file name "config" and MODE_PRIVATE must match what getUrl opens, or the stored type
		// would never be read back.
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Changes are staged on the editor and are not visible to readers until commit runs.
		SharedPreferences.Editor editor = sp.edit();
		// getUrl gives the key "type" meaning: 1 selects NAMETEST, and 0 or any other int selects
		// NAMESPACE.
		editor.putInt("type", type);
		// commit writes synchronously and returns whether the write succeeded; that boolean is not
		// checked here.
		editor.commit();
	}

	/**
	 * Preferences are read on every call, so a new type or a stored "url" takes effect on the next
	 * call. Each result is one host string with no trailing slash.
	 */
	public static String getUrl(Context context) {
		// Opens the same private "config" file that setType writes.
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Falls back to 0 when setType has never run, so a fresh install resolves to NAMESPACE.
		int type = sp.getInt("type", 0);
		// A server set under "url" (e.g. a stand-in on this machine) takes the place of both hosts.
		if (sp.getString("url", null) != null) {
			// Any non-null stored string is returned unchanged, with no check that it is a URL; no
			// method in this class writes the "url" key.
			return sp.getString("url", null);
		}
		// Reads NAMESPACE when called, not at class initialization, so unlike the endpoint fields
		// a runtime assignment to NAMESPACE changes what this method returns.
		String namespace=NAMESPACE;
		// Only type 1 selects the test host; for example a stored 2 goes through the later
		// branches and still yields NAMESPACE.
		if (type == 0) {
			namespace=NAMESPACE;
		} else if (type == 1) {
			namespace=NAMETEST;
		} else if (sp==null) {
			namespace=NAMESPACE;
		} else {
			namespace=NAMESPACE;
		}
		return namespace;
	}

}
