/*
 * Defines constant keys and values shared across screens: string names for storing and reading
 * values, full action names, fixed codes for rankings and sharing, two content-type numbers, HTML
 * font fragments for colouring text, and PROJECTION, an ordered list of 25 column names whose
 * array index (0 to 24) is the position a reader of query results would use. Nothing here has
 * behaviour, so writer and reader agree only through equal string values, compared
 * case-sensitively. The value must match, not the field name. Several fields share one value, and
 * a few are not final and can be reassigned at runtime.
 */
package com.obletec.bplusc.util;

/**
 * Has only static fields and no methods, so every member is read through the class name and no
 * instance is ever needed.
 */
public class TagDef {
    
    /*********************收听消息提示框*************************/
    public static final String LISTENI_NOTIFACATION = "LISTENI_NOTIFACATION";
    
    /*********************TTS界面*************************/
    public static final String TTS = "TTS";
    //是否来自我的收听
    public static final String ISFROM_BOOKMARKLIST = "isFromBookMarkList";
    //是否来自书章节列表
    public static final String ISFROM_CHAPTERLIST = "isFromChaterList";
    //是否继续收听
    public static final String IS_CONTINUE_READ = "IS_CONTINUE_READ";
    //是否跟新收听数据
    public static final String NEED_UPDATE_SHELF_ITEM = "need_update_shelf_item";
    /**
     * Not final, unlike most fields around it: any code can assign a new string here, and every
     * later read sees that new value.
     */
    public static String BIG_LOGO = "big_logo";
    /**
     * Also not final; its value "book_name" is a different key from BOOKNAME_TAG's "BOOKNAME_TAG",
     * so a value stored under one is not found under the other.
     */
    public static String BOOK_NAME = "book_name";
    
    public static final String FLIP_ANIMATION = "FLIP_ANIMATION";
    /**
     * Lower-case value; string keys compare case-sensitively, so "open_book_animation" and
     * "OPEN_BOOK_ANIMATION" would be two separate keys.
     */
    public static final String OPEN_BOOK_ANIMATION = "open_book_animation";
    /**
     * Receivers match on the value, so keep the value unchanged.
     */
    public static final String NOT_COMPLETE_BOOK = "NOT_COMPLETE_BOOK";
    public static final String BSVIEW_FLAG = "BSVIEW_FLAG";
    public static final String MINIVIEWVIEW_FLAG = "MINIVIEWVIEW_FLAG";
    public static final String BOOKSHELF_ITEM_LOCATION = "bookshelf_item_location";
    public static final String PLUGIN_INFO_TAG = "PLUGIN_INFO_TAG";
    public static final String PLUGIN_ID_TAG = "PLUGIN_ID_TAG";
    public static final String LOADING_URL_TAG = "LOADING_URL_TAG";
    public static final String BOOKNAME_TAG = "BOOKNAME_TAG";
    public static final String BOOK_DESC_TAG = "BOOK_DESC_TAG";
    public static final String AUTHOR_NAME_TAG = "AUTHOR_NAME_TAG";
    public static final String TYPE_ID_TAG = "TYPE_ID_TAG";
    public static final String CONTENT_TAG = "CONTENT_TAG";
    public static final String CHAPTER_ID_TAG = "CHAPTER_ID_TAG";
    public static final String RECENTLYREAD_FLAG = "RECENTLYREAD_FLAG";
    public static final String CATALOG_ID_FLAG = "CATALOG_ID_FLAG";
    /**
     * CHAPTER_FIRST_NUM_TAG and CHAPTER_NUM_TAG are different keys even though one name contains
     * the other.
     */
    public static final String CHAPTER_FIRST_NUM_TAG = "CHAPTER_FIRST_NUM_TAG";
    public static final String CHAPTER_NUM_TAG = "CHAPTER_NUM_TAG";
    public static final String DIRECT_LOADING_TAG = "DIRECT_LOADING_TAG";
    /**
     * The stored key is "ISFIRSTIN", not the field name, so any code that spells the key out by
     * hand must use that text.
     */
    public static final String BOOKREADERFIRSTIN = "ISFIRSTIN";// 是否是第一次进入阅读器
    public static final String  SERIAL_COUNT_TAG = "SERIAL_COUNT_TAG";//序列数
    public static final String  CONTINUE_SHARE_TAG = "CONTINUE_SHARE_TAG";

    /**
     * 显示书架
     */
    public static final String REBACKTOBOOKACTION = "com.obletec.bplusc.ACTION_REBACKTOBOOK";
    /**
     * 显示空间
     */
    public static final String REBACKTOSPACEACTION = "com.obletec.bplusc.ACTION_REBACKTOSPACE";
    /**
     * 显示纸质图书
     */
    public static final String REBACKTOPHYSICALBOOKACTION = "com.obletec.bplusc.ACTION_REBACKTOPHYSICALBOOK";

    /**
     * 在线书籍Tag
     */
    public static final String IS_ONLINE = "isonline";
    /**
     * 上一个界面中从窗口传递的路径Tag
     */
    public static final String PATH = "PATH";
    
    /**
     * Distinct from START_FROM_FASCICLE_LIST below; the two values differ, so each marks its own
     * entry.
     */
    public static final String COME_FROM_FASCICLE_LIST = "COME_FROM_FASCICLE_LIST";

    /**
     * The value keeps the "m" prefix and its mixed case exactly; both this key and HOTWORDS_NAME
     * must be read back with these same strings.
     */
    public static final String HOTWORDS_ID = "mHotwordsId";
    public static final String HOTWORDS_NAME = "mHotwordsName";

    /**
     * The three COME_FROM values here differ from each other, so one source flag never reads as
     * another.
     */
    public static final String COME_FROM_DOWNLOADCOMPLETEDNOTICE = "COME_FROM_DOWNLOADCOMPLETEDNOTICE";
    public static final String COME_FROM_DOWNLOADCOMPLETED = "COME_FROM_DOWNLOADCOMPLETED";
    public static final String COME_FROM_OFFLINE = "COME_FROM_OFFLINE";
    public static final String IS_PRESET = "IS_PRESET";//预制标志位
    public static final String COME_FROM_CHAPTER_PRODUCT_INFO = "COME_FROM_CHAPTER_PRODUCT_INFO";
    // 表示是否执行显示全本下载
    public static final String START_FROM_FASCICLE_LIST = "START_FROM_FASCICLE_LIST";
    public static final String CHANGE_TITLE = "CHANGE_TITLE";// 修改标题
    public static final String DOWNLOAD_FLAG = "DOWNLOAD_FLAG";// 下载标识
    /**
     * Same text as the "image_path" column at index 11 of PROJECTION, so one string serves both as
     * a key and as that column name.
     */
    public static final String IMAGE_PATH = "image_path";
    public static final String PRODUCT_CATALOG_ID = "PRODUCT_CATALOG_ID";

    /**
     * Concatenated around text to grey it: LIGHT_START_FONT_COLOR + "abc" + LIGHT_END_FONT wraps
     * abc in a font element whose color attribute is #868686.
     */
    public static final String LIGHT_START_FONT_COLOR = "<font color='#868686'>";
    /**
     * Same pattern with colour #d32525 for hot words; the closing text comes from
     * HOTWORDS_END_FONT.
     */
    public static final String HOTWORDS_START_FONT_COLOR = "<font color='#d32525'>";
    public static final String LIGHT_END_FONT = "</font>";
    /**
     * Identical to LIGHT_END_FONT, so either end constant closes either start constant.
     */
    public static final String HOTWORDS_END_FONT = "</font>";
    
    public static final String BOOKSTOREACTIVITY = "BookstoreActivity";
    public static final String CMTABACTIVITY = "CMTabActivity";  
    public static final String SCREENMANAGER = "ScreenManager";
    /**
     * These four values are plain mixed-case names; equality is case-sensitive, so they match only
     * when written exactly as here.
     */
    public static final String SEARCHMAINPAGE = "SearchMainPage";

    /*********************** Preference相关区域begin *******************************************/
    public static final String PICKER_CONTACT_NAME = "PICKER_CONTACT_NAME";
    public static final String PICKER_CONTACT_NUMBER = "PICKER_CONTACT_NUMBER";

    /*********************** Preference相关区域end *******************************************/
    /**
     * 欲打开的cmlb文件路径
     */
    public static final String UNZIP_PATH = "UNZIP_PATH";

    /*********************** 欲打开的图书内容类型 begin ********************************************/
    /**
     * 书籍类型（电子书/有声书）
     */
    public static final int CONTENT_TYPE_EBOOK = 0;
    /**
     * 有声书
     */
    public static final int CONTENT_TYPE_VOICEBOOK = 1;
    /*********************** 欲打开的图书内容类型 end ********************************************/

    public static final String CONTENT_TYPE_TAG = "CONTENT_TYPE_TAG";

    public static final String CHARGE_FEE = "CHARGE_FEE";
    public static final String CHARGE_FSRC = "CHARGE_FSRC";

    // 跳转到我的账号tag
    public static final String TAB_SELECT = "TAB_SELECT";

    /*********************** 主界面 begin ********************************************/
    public static final String CLASSIFICATION = "Classification";
    public static final String RankMetadata = "RankMetadata";
    public static final String RANKTYPE = "RANKTYPE";
    /**
     * Shares "1" with RANKLEFT below and with SHARE_BOOK, so comparing a value against one of them
     * also matches the others.
     */
    public static final String RANKCOMMENT = "1";
    // 单月
    public static final String RANKMonth = "10";
    // 上升
    public static final String RANKUP = "9";
    // 左边
    public static final String RANKLEFT = "1";
    // 右边
    public static final String RANKRIGHT = "2";
    /*********************** 主界面 end ********************************************/

    /*********************** 阅读界面 begin ********************************************/
    /**
     * mark用来表示跳入到阅读界面显示的内容是否是首个章节，以及做为书摘时的数据
     */
    public static final String MARK = "mark";
    /**
     * The value "contentId" ends in a lower-case d, while CONTENT_ID uses "contentID";
     * case-sensitive matching makes them two different keys.
     */
    public static final String MARK_CONTENTID = "contentId";
    //跳入到阅读页面的时候，有时候需要显示更简易的页面（比如在search和他人分享界面处，不需要显示一些阅读功能，如TTS和阅读页面的时候）
    public static final String SIMPLE_PAGE_CLOSE_TAG = "SIMPLE_PAGE_CLOSE_TAG";
    /*********************** 阅读界面 end ********************************************/


    /*********************** 阅读器相关区域begin *******************************************/
    /**
     * 阅读器固定模板的sp文件名
     */
    public static final String BookReader = "BookReader";
    public static final String MySpaceNote = "MySpaceNote";
    /**
     * MyspaceNote界面跳转到bookReader中时PagerId
     */
    public static final String PAGE_ID_TAG = "PAGE_ID_TAG";
    /**
     * MyspaceNote界面跳转到bookReader中时NoteId
     */
    public static final String NOTE_ID_TAG = "NOTE_ID_TAG";
    /**
     * MySpaceBookNote界面跳转到bookReader中时书摘内容
     */
    public static final String NOTE_CONTENT_TAG = "NOTE_CONTENT_ID";

    /**
     * 书摘操作选项标签
     */
    public static final String DELETE_BOOKNOTES = "operate";

    /**
     * 发送书摘时书摘操作选项标签
     */
    public static final String BOOKNOTE_OPERATE = "operate";
    /**
     * 发送书摘时书摘内容标签
     */
    public static final String BOOKNOTE_CONTENT = "content";
    /**
     * 发送书摘时分享时摘要标签
     */
    public static final String BOOKNOTE_DIGEST = "digest";
    /**
     * The value "startPosition" is the key that is actually stored. Pairs with END_POSITION to
     * mark a range.
     */
    public static final String START_POSITION = "startPosition";
    /**
     * The stored key is exactly "endPosition"; it must stay distinct from START_POSITION's value,
     * or the two ends of the range would overwrite each other.
     */
    public static final String END_POSITION = "endPosition";
    /*检查通行证时跳转过来时的转态标识，表示是否需要显示彩信*/
    public static final String PLUGIN_STATUS = "PLUGINSTATUS";
    
    public static final String PLUGIN_IS_SUCCESS = "PLUGIN_IS_SUCCESS";
    
    /**
     *书籍点击多媒体的检查通行证 
     */
    public static final String CHARGEMODE = "CHARGEMODE";
    /**
     * A separate key from CHARGEMODE, so a charge mode stored for comics does not replace the one
     * stored under CHARGEMODE in the same map.
     */
    public static final String COMIC_CHARGEMODE = "COMIC_CHARGEMODE";
    public static final String WEIBO_LIST_TAG = "WEIBO_LIST_TAG";
    public static final String CONTENT_PRODUCT_INFO = "CONTENT_PRODUCT_INFO";
    public static final String CHAPTER_PRODUCT_INFO_URL_TAG = "CHAPTER_PRODUCT_INFO_URL_TAG";
    
    /*********************** 阅读器相关区域end *******************************************/

    /*********************** 跳转直接分享标签 begin *******************************************/
    public static String CONTENT = "content";
    /**
     * 分享对象</br>
     */
    public static String SHAREOBJ = "shareObj";
    /**
     * This group, like CONTENT and SHAREOBJ above, is not final; reassigning one changes the key
     * for every caller that reads it afterwards.
     */
    public static String RTID = "rtid";
    public static String PPID = "ppid";
    public static String STD = "std";
    /**
     * The value "type" matches the PROJECTION column name at index 2.
     */
    public static String TYPE = "type";
    public static String URL = "url";
    public static String STATUS = "status";
    public static String EXTEND = "extend";
    /*********************** 跳转直接分享标签 end *******************************************/

    /*********************** 杂志 begin *******************************************/
    /**
     * 杂志的发行序列号的TAG<br>
     */
    public static final String ORDER_NUM = "ORDER_NUM";

    /*********************** 杂志 end *******************************************/

    /*********************** 登录页面 begin *******************************************/
    public static final String LOGINPAGE = "LoginPage.png";
    /**
     * Unlike LOGINPAGE, whose value ends in .png and so names a file, this value is a plain key.
     */
    public static final String SHOWQUITALERT = "ShowQuitAlert";
    /*********************** 登录页面 end *******************************************/


    /*********************** 音频插件 begin *******************************************/
    public static final String CONTENT_ID_TAG = "CONTENT_ID_TAG";
    public static final String FASCICLE_ID_TAG = "FASCICLE_ID_TAG";
    public static final String FASCICLE_NAME_TAG = "FASCICLE_NAME_TAG";
    /**
     * Same "chapterID" text as RECOMMEND_CHAPTERID, so both fields name one entry wherever both
     * are used as keys in the same map.
     */
    public static final String CHAPTER_ID = "chapterID";
    public static final String CHAPTER_NAME_TAG = "CHAPTER_NAME_TAG";
    /**
     * Same "contentID" text as RECOMMEND_CONTENTID; it differs in case from MARK_CONTENTID's
     * "contentId".
     */
    public static final String CONTENT_ID = "contentID";
    public static final String BLOCK_ID = "blockID";
    /**
     * BLOCK_ID ("blockID") and BLOCK_ID_TAG ("BLOCK_ID_TAG") are separate keys; a value put under
     * one is not found under the other.
     */
    public static final String BLOCK_ID_TAG = "BLOCK_ID_TAG";
    public static final String IS_FINISHED = "isFinished";
    
    public static final String CHAPTER_FETCHREMAINING_TAG = "CHAPTER_FETCHREMAINING_TAG";

    public static final String BIG_LOGO_TAG = "BIG_LOGO_TAG";

    public static final String SMALL_LOGO_TAG = "SMALL_LOGO_TAG";

    public static final String BLOCK_NAME = "blockName";
    public static final String BLOCK_TYPE = "blockType";
    public static final String NAME_TAG = "NAME_TAG";

    public static final String ORDER_ORDER_ID_TAG = "ORDER_ORDER_ID_TAG";
    /**
     * Separate from BIG_LOGO_TAG and from BIG_LOGO's lower-case "big_logo": three distinct keys.
     */
    public static final String BIG_LOGO_TAG_URL = "BIG_LOGO_TAG_URL";
    public static final String SEARCH_TYPE_TAG = "SEARCH_TYPE_TAG";
    /*********************** 音频插件 end *******************************************/

    /*********************** 数据库相关区域begin *******************************************/
    /** 分页查询的默认每页记录数*/
    public static final String DEFAULT_RECORD_NUM = "20";

    /* 查询获取的字段列表 */
    public static final String[] PROJECTION = new String[] { "_id", // 0
            "name", // 1
            "type", // 2
            "size", // 3
            "uri", // 4
            "content_id", // 5
            "content_name", // 6
            "download_time", // 7
            "path", // 8
            "send_url", // 9
            "download_size", // 10
            "image_path", // 11
            "charge_mode", // 12
            "content_type", // 13
            "chapter_id", // 14
            "speed", // 15
            "image_uri", // 16
            "chapter_name", // 17
            "page", // 18
            "desc", // 19
            "initial", // 20
            "update_order", // 21
            "mime_type", // 22
            "read_progress",// 23
            "is_ordered"};// 24

    /**
     * The value "Loading" is capitalised and matches only that exact text.
     */
    public static final String LOADING = "Loading";

    /**
     * 区分是从我上次阅读过来还是直接从阅读器过来
     */
    public static final String FROM_BOOKSHELF = "from_bookshelf";
    /**
     * Mixed-case value "from_Where"; a lookup with "from_where" would not match.
     */
    public static final String FROM_WHERE = "from_Where";
    /**阅读器用口令穿越传参标识*/
    public static String FROM = "from_bplusc";
    /**C网用口令穿越传参标识*/
    public static String FROM_C = "from_c";

    /////////////////特殊处理////////////////////
    public static final String NEWMAINSCREEN = "NewMainScreen";
    public static final String MAINPAGEFROMONLINE = "mainpagefromonline";
    
    //////////////////霸屏////////////////////
    public static final String BROADCAST_ORDER_NUM = "BROADCAST_ORDER_NUM";
    public static final String SET_COMMENT_IDS = "SET_COMMENT_IDS";
    //////////////////分享////////////////////
    public static final String SHARE_APP = "5";
    /**
     * Share codes SHARE_APP "5", SHARE_BOOK "1", SHARE_BOOK_LIST "6" and SHARE_LETTER "7" are all
     * different, so each one selects a single share kind by equality.
     */
    public static final String SHARE_BOOK = "1";
    public static final String SHARE_BOOK_LIST = "6";
    public static final String SHARE_LETTER = "7";
    //////////////////电子PK////////////////////
    public static final String MENU_BACKTOMAINPAGE = "menu_backtomainpage";
    //////////////////公共推荐////////////////////
    public static final String RECOMMEND_CHAPTERID = "chapterID";
    /**
     * Duplicates CONTENT_ID's value, just as RECOMMEND_CHAPTERID duplicates CHAPTER_ID's.
     */
    public static final String RECOMMEND_CONTENTID ="contentID";
    public static final String RECOMMEND_MSISDN = "msisdn";
    public static final String RECOMMEND_LAT = "lat";
    public static final String RECOMMEND_LONG = "long";
    public static final String RECOMMEND_ISSHARESINA = "isShareSina";
    public static final String RECOMMEND_MESSAGE = "message";
    public static final String RECOMMEND_WEIBOLIST ="weiboList";

    public static final String LINK_TYPE = "LINK_TYPE";
    public static final String PAYMENT_LINK_TYPE = "PAYMENT_LINK_TYPE";
    public static final String PERSONAL_LINK_TYPE = "PERSONAL_LINK_TYPE";
    public static final String PERSONAL_LINK_DESCRIPTION = "PERSONAL_LINK_DESCRIPTION";
    /**
     * The stored key is "PRICEDESC", shorter than the field name; the same holds for the next
     * line's "TICKETCODE".
     */
    public static final String BOOKABSTRACTPRICEDESC = "PRICEDESC";
    public static final String BOOKABSTRACTTICKETCODE = "TICKETCODE";
    /**
     * Mixed-case values "ProductName" and "ProductId", unlike the upper-case PRODUCT_PRICE beside
     * them; each must be matched exactly.
     */
    public static final String PRODUCT_NAME = "ProductName";
    public static final String PRODUCT_ID = "ProductId";
    public static final String PRODUCT_PRICE = "PRODUCT_PRICE";
    public static final String HAD_CHAPTERINFO = "HAD_CHAPTERINFO";

    public static final String SHARE_CONTENT_SR = "SHARE_CONTENT_SR";
    public static final String SHARE_CONTENT_PIC_URL = "SHARE_CONTENT_PIC_URL";
    public static final String SHARE_CONTENT_SHARE_URL = "SHARE_CONTENT_SHARE_URL";

    /**
     * The field name starts upper-case but the value starts lower-case: "clientVerType".
     */
    public static final String ClientVerType = "clientVerType";
    
    public static final String MORE_THAN_ONEPAGE = "MORE_THAN_ONEPAGE";

    public static final String TAG_FROM_BOOKSHELF_FROTRACK = "TAG_FROM_BOOKSHELF_FROTRACK";
    public static final String TAG_FROM_DETAIL_FORTRACK = "TAG_FROM_DETAIL_FORTRACK";
}
