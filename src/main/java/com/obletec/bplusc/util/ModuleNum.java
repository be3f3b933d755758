/*
 * Two-digit module codes as strings from "01" to "19", one per app area named in the comments,
 * plus three int bases spaced 10000 apart. None of the fields is final, so any code can reassign
 * them at runtime.
 */
package com.obletec.bplusc.util;

public class ModuleNum {
   
    public static String BOOK_SHELF = "01"; //书架
    public static String LOG_IN = "02"; //登录
    public static String DOWNLOAD = "03"; //下载
    public static String DATABASE = "04"; //数据库
    public static String WEB_PAGE = "05"; //web页面
    public static String MESSAGE_PUSH = "06"; //消息推送
    public static String CLOUD_SYNC = "07"; //云同步
    public static String DOWNLOAD_MANAGE = "08";  //下载管理
    public static String SHAKE = "09";  //摇一摇
    public static String VOICE_SEARCH = "10"; //声音搜索
    public static String MEB_SERVICE = "11"; //会员服务
    public static String BOOK_READER = "12"; //书籍阅读
    public static String COMIC_READER = "13"; //漫画阅读
    public static String LISTEN_READER = "14"; //语音播放
    public static String MAGAZINE_READER = "15"; //期刊阅读
    public static String PAPER_READER = "16"; //报刊阅读
    public static String CATALOG = "17"; //目录
    public static String VIDEO_PLUGIN = "18"; //视频插件
    public static String RECENTLYREAD_BLOCK = "19";   //最近在读block
    /**
     * Unlike the module codes above, these bases are ints rather than zero-padded strings.
     */
    public static int EXCEPTION_CODE_BASE_10000= 10000;
    public static int EXCEPTION_CODE_BASE_20000 = 20000;
    public static int EXCEPTION_CODE_BASE_30000 = 30000;

}
