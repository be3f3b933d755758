/*
 * Shared channel, tab and link constants for the app, all static final, with no behaviour. Content
 * channels come as int codes (CHANNEL_INT_*) and as string tags (CHANNEL_TAG_*) with the same
 * number. For example, CHANNEL_INT_BOOK 1 pairs with CHANNEL_TAG_BOOK "1", so both forms have to
 * change together. Other string tags name pages that have no int code, and tab IDs name tabs
 * inside a channel. The GETLINK_* and PAYMENTLINK_* ints name kinds of order link and payment.
 */
package com.obletec.bplusc.util;

public class ChannelValueDef {
    //书籍
    public static final int CHANNEL_INT_BOOK = 1;
    //漫画
    public static final int CHANNEL_INT_COMIC = 2;
    //杂志
    public static final int CHANNEL_INT_MAGAZINE = 3;
    //语音
    public static final int CHANNEL_INT_LISTEN = 5;
    //图片/前时尚
    public static final int CHANNEL_INT_IMAGE = 6;
    public static final int CHANNEL_INT_PAPER = 7;
    /**
     * The integration and physical channels use 48 and 47, well above the 1 to 7 block, and they
     * match CHANNEL_TAG_INTEGRATION and CHANNEL_TAG_PHYSICAL below.
     */
    public static final int CHANNEL_INT_INTEGRATION = 48;  //电渠
    public static final int CHANNEL_INT_PHYSICAL = 47;  //实体库
    /**
     * Value 4 sits in the gap between magazine 3 and listen 5, so it does not equal any content
     * channel code; DOWNLOADNEWTEST_VALUE is the same number as a string.
     */
    public static final int DOWNLOADNEWTEST = 4; //下载新书标示
    public static final String DOWNLOADNEWTEST_VALUE = "4";
    /**
     * Tag "0" has no CHANNEL_INT_* counterpart.
     */
    public static final String CHANNEL_TAG_ALL = "0"; //全部
    public static final String CHANNEL_TAG_BOOK = "1"; //书籍频道标识，books
    public static final String CHANNEL_TAG_COMIC = "2"; //漫画频道标识，comic
    public static final String CHANNEL_TAG_MAGAZINE = "3"; //电子杂志频道标识，magazine
    public static final String CHANNEL_TAG_LISTEN = "5"; //有声读物频道标识，ListeningBooks
    public static final String CHANNEL_TAG_IMAGE = "6"; //图志频道标识，pictorial
    public static final String CHANNEL_TAG_PAPER = "7";
    /**
     * The tags from "11" to "21" name pages rather than content channels and have no CHANNEL_INT_*
     * partner; "11" to "20" run without gaps, and "21" is declared last, after the 48 and 47 tags.
     */
    public static final String CHANNEL_TAG_MEMBER = "11"; //会员标识，yonghuyiyou
    public static final String CHANNEL_TAG_RECENTREAD = "12"; //最近读过频道标识，recentread
    public static final String CHANNEL_TAG_GUESS_YOU_LOVE = "13";
    public static final String CHANNEL_TAG_MY_ORDER = "14"; //我的收藏频道标识: MyOrder
    public static final String CHANNEL_TAG_MY_PAPER = "15";  //我的期刊频道标识：Mypaper
    public static final String CHANNEL_TAG_APP_RECOMMOND = "16"; //应用推荐频道标识: JingPinTuiJian
    public static final String CHANNEL_TAG_RECHARGE = "17"; //充值频道标识: Chongzhi
    public static final String CHANNEL_TAG_SETTING = "18"; //设置频道标识: shezhi
    public static final String CHANNEL_TAG_BOOK_TICKET = "19"; //话费兑换书券频道标识：expendbook
    public static final String CHANNEL_TAG_SHAREAPP = "20"; // jxtj
    public static final String CHANNEL_TAG_INTEGRATION = "48"; //电信统购 
    public static final String CHANNEL_TAG_PHYSICAL = "47"; //实体书库
    public static final String CHANNEL_TAG_STEAL_BOOK = "21";

    /**
     * These three tags use their own names as values, so they can never equal one of the numeric
     * tags above.
     */
    public static final String CHANNEL_TAG_SEARCH = "CHANNEL_TAG_SEARCH";
    public static final String CHANNEL_TAG_MYSPACE = "CHANNEL_TAG_MYSPACE";
    public static final String CHANNEL_TAG_CHAPTERLIST = "CHANNEL_TAG_CHAPTERLIST"; //目录标识

    //以下是频道内的Tab页ID: tabID

    //频道内的Tab页: 为您推荐
    public static final String TAB_TAG_RECOMMEND = "TAB_TAG_RECOMMEND"; //为您推荐
    //频道内的Tab页: 收藏
    public static final String TAB_TAG_COLLECTION = "TAB_TAG_COLLECTION"; //收藏
    //频道内的Tab页: 推荐商店
    public static final String TAB_TAG_INFO = "TAB_TAG_INFO"; //推荐商店
    //频道内的Tab页:个人资料信息
    public static final String TAB_TAG_PERSONAL = "TAB_TAG_PERSONAL"; //个人资料信息
    //频道内的Tab页:预约书籍
    public static final String TAB_TAG_RESERVE = "TAB_TAG_RESERVE"; //预约书籍
    //频道内的Tab页:我的订阅
    public static final String TAB_TAG_MYORDER = "TAB_TAG_MYORDER"; //我的订阅
    /**
     * This tab tag and the pub_* ones further down hold lowercase catalog id keys, unlike the
     * other tab tags, whose value repeats the constant's name.
     */
    public static final String TAB_TAG_PAPER_PICTURE = "pub_picture_catalog_id"; //图志
    public static final String TAB_TAG_MAGAZINE_COLUMN = "TAB_TAG_MAGAZINE_COLUMN"; //电子杂志专栏
    public static final String TAB_TAG_MAGAZINE_BRAND = "TAB_TAG_MAGAZINE_BRAND"; //电子杂志动漫品牌
    public static final String TAB_TAG_COMIC_ACTIVITY = "TAB_TAG_COMIC_ACTIVITY"; //漫画活动
    public static final String TAB_TAG_BOOKSTORE = "TAB_TAG_BOOKSTORE"; //书城
    public static final String TAB_TAG_BOOKSHELF = "TAB_TAG_BOOKSHELF"; //书架
    public static final String TAB_TAG_FREE = "TAB_TAG_FREE"; //免费
    public static final String TAB_TAG_CLASSIFICATION = "TAB_TAG_CLASSIFICATION"; //分类
    public static final String TAB_TAG_RANK = "TAB_TAG_RANK"; //推荐排行
    public static final String TAB_TAG_FIND = "TAB_TAG_FIND"; //发现
    public static final String TAB_TAG_MINGJIA = "TAB_TAG_MINGJIA "; //名家
    public static final String TAB_TAG_SHOPPINGCART = "TAB_TAG_SHOPPINGCART"; //购物车
    public static final String TAB_TAG_MAGAZINE_FOCUS = "TAB_TAG_MAGAZINE_FOCUS";//焦点

    public static final String TAB_TAG_PAPER_FOCUS = "pub_foci_catalog_id"; //焦点
    public static final String TAB_TAG_PAPER_VIDEO = "pub_video_catalog_id"; //视频
    /**
     * This tag shares the pub_*_id form of the paper tabs although its name says magazine.
     */
    public static final String TAB_TAG_MAGAZINE_NEWS = "pub_subscription_magazine_news_id";
    public static final String TAB_TAG_PAPER_TOPIC = "pub_topic_catalog_id";
    public static final String TAB_TAG_PAPER_SUBSCRIPTION = "pub_subscription_catalog_id";

    //搜索界面中的TAB_TAG: 电子书/实体书的Tag
    public static final String SEARCH_TAB_ELECTRONIC_BOOK_NAME = "electronicbook";
    public static final String SEARCH_TAB_ENTITY_BOOK_NAME = "entitybook";
    
    /**
     * Differs in value from TAB_TAG_SHOPPINGCART, so a check against one of them does not match
     * the other.
     */
    public static final String TAB_TAG_MYSHOPPINGCART = "TAB_TAG_MYSHOPPINGCART";

    //获取订购链接类型定义
    public static final int GETLINK_BOOK = 1;//书籍
    public static final int GETLINK_AUTHOR = 2;//名家
    /**
     * PAYMENTLINK_EXTERNAL below takes 4, the next value after this 3, so link kinds and payment
     * kinds never share a number.
     */
    public static final int GETLINK_BSBLOCK=3;//BSBlock
    
    //购买支付类型定义
    public static final int PAYMENTLINK_EXTERNAL=4;//外部调用鉴权
    
    public static final String JSWebView_TAG = "JSWebViewActivity";
    public static final String CHAPTER_PRODUCTINFO_TAG = "chapterProductInfoActivity";
}
