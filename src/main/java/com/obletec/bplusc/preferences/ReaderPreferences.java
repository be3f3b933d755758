/*
 * Keeps the reader app's settings, login data and cached server values in one private
 * SharedPreferences file, and per-book abstract strings in a second file, all behind static
 * getters and setters. load has to run first: it opens the main file, creates the one shared
 * editor, and re-encrypts the stored account and password once when mNeedFixPwd is set;
 * loadBookAbstract opens the second file the same way. Most getters fall back to a default when
 * nothing is loaded and most setters then do nothing, but a few use the fields directly and need
 * load first. Many setters only stage a change on the shared editor, which reaches storage at the
 * next save() or at any setter that commits, because a commit writes every change staged on that
 * editor. The offline account and password and the CMCC name and password pass through
 * AesEncryptReader with mLocalEncryptPwd on the way in and out, and two helpers read and write
 * whole text files.
 */
package com.obletec.bplusc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.httpservice.util.AesEncryptReader;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Every member is static, so the loaded preferences and editors are shared by the whole process
 * and are replaced as a whole by each call to load or loadBookAbstract.
 */
public class ReaderPreferences {

    public static final boolean DEBUG = true;
    // preference名字
    private static final String PREFERENCE_FILE_NAME = "CMReader";

    private static final String BACK_BOOKMAIN = "book_bookmain";

    private static final String USER_TYPE = "user_type";

    // 渠道ID
    public static final String CHANNEL_ID = "channel_id";

    // 渠道名称
    public static final String EXCHANGED_CHANNEL_NAME = "exchanged_channel_name";

    // 渠道标签
    public static final String EXCHANGED_CHANNEL_TAG = "exchanged_channel_tag";

    public static final String GET_PRESET_BOOKS_NEXT_TIME = "GET_PRESET_BOOKS_NEXT_TIME";

    // 阅读器存储预置书籍的个数
    public static final String PRESETBOOK_NUM = "presetbook_number";

    // 是否需要提示云同步
    public static final String NEED_PROMPT_CLOUD_SYN = "is_prompT_cloud_syn";

    protected static SharedPreferences.Editor mNavigationMoreEditor;

    protected static SharedPreferences mNavigationMorePreferences;

    // 是否播放动画
    public static final String OPEN_ANIMATION = "open_animation";

    public static final String MISDN = "misdn";

    // 用于解密同步bookAbstract密码的密钥来源
    public static final String PAYMISDN = "pay_misdn";

    public static final String SETTING_DEFAULT = "setting_default";

    /**
     * Absolute directory used as the base of RES_ANUTH2_FILE below.
     */
    public static final String TEMP_PATH = "/data/data/com.obletec.bplusc/temp";

    // isim 地址电话号码
    private static final String PHONE_ISIM = "Isim";

    // save host address
    private static final String HOST_ADDRESS = "HostAddress";

    // DRM key server address (host[:port], no scheme)
    private static final String DRM_HOST_ADDRESS = "DrmHostAddress";

    public static final String IS_HAVE_BIND_STATE = "is_have_bind_state";

    public static final String NAVIGATION_MORE_FILE_NAME = "Navigation_More";

    public static final String LAST_VIEW_CLASSIC = "last_view";
    // 是否离线登录模式
    public static final String IS_OFFLINE = "is_offline";
    // 首次进入猜词游戏的判别值
    public static final String IS_FIRST_IN_GUESS = "is_first_in_guess";

    // 老用户
    public static final int OLD_USER = 1;
    // 新用户
    public static final int NEW_USER = 0;

    // 白天模式文字颜色
    public static final int DAYMODE_TEXTCOLOR = -11913167;
    // 夜间模式文字颜色
    public static final int NIGHTMODEL_TEXTCOLOR = -12434110;

    // 本地加密密码
    private static final String mLocalEncryptPwd = "vendor001";
    /**
     * The four older local keys; getOldEncPwd picks one of them from a marker in the client
     * version string, and fix1741EncryptedPwd uses it to decrypt values written under it.
     */
    static final String LOCALENCRYTPWD_174_1 = "d0AE4r7m1C";
    static final String LOCALENCRYTPWD_174_1_ICS = "d1AE7r4M0c";
    static final String LOCALENCRYTPWD_174_1_360 = "D1aE74Rm0C";
    static final String LOCALENCRYTPWD_174_1_prein = "D1ae7R4m1C";
    
    private static final String BIND_WEIBO_LIST = "bind_weibo_list";

    private static final String READER_MODE_VALUE = "Setting_reader_mode";  //阅读器模式设置，默认是单页模式
    private static final String EYE_PROTECTION_COLOR_COLOR = "eye_protection_color_color";  //护眼模式颜色
    private static final String EYE_PROTECTION_COLOR_ALPHA = "eye_protection_color_alpha";  //护眼模式透明度
    private static final String EYE_PROTECTION = "eye_protection_theme";
    private static final String EYE_PROTECTION_BRIGHTNESS = "eye_protection_brightness";  //护眼模式亮度
    private static final String EYE_PROTECTION_BLUE_FILTER = "eye_protection_blue_filter";  //护眼模式蓝光过滤
    private static final String FONT_SIZE = "setting_fontsize";  //字号大小
    private static final String STATUSBAR_HEIGHT = "status_bar_height";  //状态栏高度
    private static final String BTOC_SHORTCUT = "bplusc_shortcut";  //是否添加BTOC快捷方式
    // 阅读器设置所选用的字体
    private static final String DEFAULT_FONT = "default_font"; // 当前显示的字体
    private static final String INIT_DATA = "init_data";
    // 是否记住密码
    private static final String REMEMBER_PASSWORD = "remember_password";
    // 是否自动登录
    private static final String AUTO_LOGIN = "auto_login";
    // 当前阅读器版本号
    private static final String CLIENT_VERSION = "client_version";
    private static final String STORE_POSITION = "setting_store_position";
    // 翻页模式
    private static final String FLIPPING_MODE = "flipping_mode";
    private static final String UPDATE_COUNTER = "update_counter";
    private static final String UPDATE_VERSION = "update_version";
    private static final String UPDATE_URL = "update_url";
    private static final String UPDATE_MUST = "update_must";
    private static final String UPDATE_MESSAGE = "update_message";
    public static final String UPDATE_HAS_RESERVE = "1";
    public static final String UPDATE_NO_RESERVE = "0";
    // 登录次数
    private static final String COUNTER = "counter";
    // 是否点击过更新按钮
    private static final String CLICK_UPDATE_BUTTON = "click_update_button";
    // 同步bookAbstract所用的加密密码
    public static final String AESPASSWORD = "aespassword";
    // 全局时间戳
    private static final String TIMESTAMP = "timestamp";
    private static final String PAPERTIMESTAMP = "paper_timestamp";
    // 是否预置书籍
    private static final String PRESET_BOOKS = "preset_books";
    // 发现内容更新时间戳
    private static final String DISCOVERY_CONTENT_UPDATE_TIME = "discovery_content_update_time";
    // 动态密码登录状态
    private static final String DYM_PWD_LOGIN = "dym_pwd_login";
    // 记住CMCC登录名
    private static final String CMCC_DYM_SAVE_NAME = "cmcc_dym_save_name";
    // 记住CMCC登录名
    private static final String CMCC_REM_USER_NAME = "cmcc_rem_user_name";
    // 记住cmcc登陆名密码
    private static final String CMCC_REM_USER_PWD = "cmcc_rem_user_pwd";
    // CMCC自动登录状态
    private static final String CMCC_AUTO_LOGIN = "cmcc_auto_login";
    // 企业ID
    private static final String ENTERPRISE_ID = "enterprise_id";
    private static final String TOKEN = "token";
    private static final String TOTAL_AMOUNT = "total_amount";
    // 频道信息备份
    private static final String IS_USER_CLICK_THE_CHANNEL = "is_user_click_the_channel";
    private static final String USER_ID = "user_id";
    private static final String GUEST_ID = "guest_id";
    // 播放模式
    private static final String MODE = "setting_play_mode";
    /** 记录播放器字间距 */
    private static final String HORIZONTAL_SPACE = "setting_horizontal_space";
    /** 记录播放器行间距 */
    private static final String VERTICAL_SPACE = "setting_vertical_space";
    /** 记录播放器行行间距 */
    private static final String LINE_SPACE = "setting_line_space";
    /** 记录播放器段落间距 */
    private static final String PARAGRAPH_SPACE = "setting_paragraph_space";
    /** 记录播放器页面横积百分比 */
    private static final String READER_USER_DEFINED_HORIZONTAL_PERCENT = "reader_user_defined_horizontal_percent";
    /** 记录播放器页面竖向百分比 */
    private static final String READER_USER_DEFINED_VERTICAL_PERCENT = "reader_user_defined_vertical_percent";
    /** 记录播放器行间距百分比 */
    private static final String READER_USER_DEFINED_LINE_PERCENT = "reader_user_defined_line_percent";
    /** 记录播放器段落间距百分比 */
    private static final String READER_USER_DEFINED_PARAGRAPH_PERCENT = "reader_user_defined_paragraph_percent";
    /** 记录阅读器日夜模式背景取值 */
    private static final String NIGHT_VALUE = "Setting_night";
    /** 记录是否设置为日夜模式 */
    private static final String NIGHTTHEME = "night_theme";
    /** 记录播放器自动播放设置 */
    private static final String AUTO_PLAY = "setting_auto_play";
    /** 记录播放器书籍自动下章 */
    private static final String AUTOPLAY_MODE_ON = "autoplay_mode_on";
    /** 记录播放器下章速度 */
    private static final String AUTOPLAY_VELOCITY = "autoplay_velocity";
    /** 记录阅读器布局类型 */
    private static final String READER_FORMAT_TYPE = "reader_format_type";
    /** 记录离线阅读账号 */
    private static final String EPT_ACCOUNTNUMBER = "eptAccountnumber";
    /** 记录离线阅读账号密码 */
    private static final String EPT_PASSWORD = "eptPassword";
    /** 记录离线下载设置（true:仅在wifi状态下载，false:允许联网状态下载） */
    private static final String OFFLINE_DOWNLOAD_SETTING = "offline_download_setting";
    /** 记录离线下载提示标志 */
    private static final String OFFLINE_DOWNLOAD_REMIND = "offline_download_remind";
    /** 记录系统亮度模式 */
    private static final String SYSTEM_SCREEN_BRIGHTNESS_MODE = "system_screen_brightness_mode";
    /** 记录播放器翻页时是否有声音提示 */
    private static final String SOUND_BUTTON_FLIP_PAGE = "sound_button_flip_page";
    /** 记录系统休眠时间 */
    private static final String SYSTEM_SCREEN_OFF_TIMEOUT = "system_screen_off_timeout";
    /** 记录屏幕关闭时间 */
    private static final String SCREEN_OFF_TIMEOUT = "screen_off_timeout";
    /** MNPaper */
    public static final int SPEED_MIN = 1;
    public static final int SPEED_MEDIUM = 5;
    public static final int SPEED_MAX = 9;

    public static final int MIN_FONT_SIZE = 12;
    public static final int DEFAULT_FONT_SIZE = 21;
    public static final int HIGHT_DENSITY_FONT_SIZE = 21;
    public static final int MAX_FONT_SIZE = 35;


    /**
     * Each is a product of two sides rather than a single length: 1920 * 1080 = 2073600 here and
     * 1280 * 720 = 921600 on the next line.
     */
    public static final int HIGHT_DENSITY_DEVICE2 = 1920 * 1080;
    public static final int HIGHT_DENSITY_DEVICE = 1280 * 720;
    
    public static final int FONT_SIZE_DELTA = 2;

    private static final String MNPAPER_FONT_LEVEL = "mnpaper_font_level";
    // 半人马首次进入标志
    private static final String SETTING_MNPAPER_READER_FIRST_IN = "SETTING_MNPAPER_READER_FIRST_IN";

    private static final String IS_UPLOAD_LOCATION_SUC = "is_Upload_Location_Suc"; // 已上传过了经纬度；

    // 上一次的登录类型，联通：1，移动：2，微信3， 微博：4，其他：0
    private static final String LAST_LOGIN_TYPE = "last_login_type";

    // 第三方登录类型
    private static final String TP_LOGIN_TYPE = "tp_login_type";

    // 第三方登录token
    private static final String TP_TOKEN = "tp_auth_token";

    // 添加阅读器登录图片显示

    private static final String LOGIN_IMAGE_ID = "LoginImageId";

    private static final String LOCALPAGEID = "local_pageid"; // 上次打开的Tab页
    private static final String MY_PROGRESS_ID = "myprogressid";

    private static final String LOCALPAGENAME = "local_pagename"; // 上次打开的本地书页面
                                                                  // Tab的名字
    private static final String SETTINGPAGENAME = "setting_pagename"; // 进入设置界面点击返回时候的对应Tab的名字

    /**
     * Concatenates to /data/data/com.obletec.bplusc/temp/Res_authenticate2.xml, a path that
     * readDataFromFile and saveFile can take.
     */
    public static final String RES_ANUTH2_FILE = TEMP_PATH + "/Res_authenticate2.xml";

    private static final String TYPE_VERSION_POSITION = "type_version_position";

    private static final String SDK_USER_NAME = "sdk_user_name"; // SDK的用户名

    private static final String BOOK_CATALOGID = "book_catalogid";

    private static final String MAGZINE_CATALOGID = "magzine_catalogid"; // 原刊分类ID

    private static final String COMIC_CATALOGID = "comic_catalogid"; // 连环分类ID

    private static final String LISTENBOOK_CATALOGID = "listenbook_catalogid"; // 听书分类ID

    private static final String LOCAL_BOOK_SORT_TYPE = "local_book_sort_type"; // 本地书籍排序类型   1.按照最后阅读时间排序 2.按照购买时间排序  3.按照增量时间排序  4.按最后更新时间排序

    private static final String LOCAL_BOOK_FILTER_TYPE = "local_book_filter_type"; // 本地书籍筛选类型  1. 全部书  2.所有已购买的书   3. 免费书   4.试读书

    private static final String BOOK_READER_THEME = "BOOK_READER_THEME";   //书籍阅读主题

    private static final String BOOK_READER_CATALOGUE_GUIDE = "BOOK_READER_CATALOGUE_GUIDE";   //书籍阅读目录引导

    /**
     * Returned by getAutoplayVelocity when nothing is stored; it lies inside the 1 to 15 range of
     * MIN_AUTOPLAY_VELOCITY and MAX_AUTOPLAY_VELOCITY, though setAutoplayVelocity stores any int
     * it is given.
     */
    public static final int DEFAULT_AUTOPLAY_VELOCITY = 3;

    public static final boolean DEFAULT_AUTOPLAY_MODE_ON = false;

    // 默认书籍阅读主题
    public static final int DEFAULT_READER_THEME = 2;

    public static final int DEFAULT_LISTENBOOK_QUALITY = 32;

    public static final int BRIGHTNESS_DELTA = 5;

    public static final int MAX_BRIGHTNESS = 255;

    public static final int MIN_BRIGHTNESS = 30;

    /**
     * Lies between MIN_BRIGHTNESS (30) and MAX_BRIGHTNESS (255) and is also what getNightValue
     * returns when no night value is stored.
     */
    public static final int DEFAULT_BRIGHTNESS = 120;
    
    /**
     * 60 * 1000 = 60000; the fallback of getScreenOffTimeout, getScreenOffTimerBak and
     * getSystemScreenOffTimeout in both the unloaded and the unset case.
     */
    public static final int DEFAULT_SCREEN_OFF_TIME = 60 * 1000;

    public static final int CONTINUE_PLAY = 0;

    // 预置书籍倒数第二次刷新时间
    private static final String PRE_LAST_ENTRY_TIME = "pre_last_entry_time";

    private static final String LATEST_ENTERED_CHANNEL = "latest_entered_channel";

    private static final String LAST_ENTRY_TIME = "last_entry_time";

    private static final String PRECEDE_UPDATE_VERSION = "PRECEDE_UPDATE_VERSION";

    // 是否自动订阅的标志
    private static final String IS_AUTO_SUBSCRIBE = "isAutoSubscribe";
    private static final String FLOAT_COOR_X = "float_coor_x";
    private static final String FLOAT_COOR_Y = "float_coor_y";

    // 记录搜索接口是否为一级搜索 判定 
    private static final String SEARCHTYPE = "search_type";
    
    // 二级搜索分类 
    private static final String SEARCH_CATAGORY_FILTER = "search_catagory_filter";
    // 二级搜索CP 
    private static final String SEARCH_CP_FILTER = "search_cp_filter";
    private static final String LOGIN_DAY="login_day";
    
    private static final String IS_SHOW_DEFAULT_LOGIN_IMAGE= "isShowDefaultLoginImage";
    
    // 最近一次主题是否为夜间
    private static final String IS_LATEST_THEME_NIGHT = "is_latest_theme_night";
    
    private static final String IS_AUTOBRIGHT = "is_autobright";
    
    private static final String OPEN_AUDIO = "setting_open_audio";

    private static final String OPEN_VIBRA = "setting_open_vibra";

    private static final String ISOFFLINEREADLOGIN = "offline_read_login";
    
    private static final String ISFIRSTINREADER = "first_in_reader";
    public static final String SCREEN_OFF_TIMER_BAK = "screen_off_timer";
    /** 是否后台常驻 */
    private static final String RESIDENT_MEMORY_SETTING = "memory_always_setting";
    /** 记录用户是否已经点击过听书的渠道 **/
    private static final String FIRST_IN_LISTENBOOK_CHANNEL = "first_in_listenbook_channel";
    /** 是否删除配置文件 */
    private static final String DEL_CONFIG_FILES = "del_config_files";

    /** 保存预置书籍 */
    private static final String BOOKABSTRACT_FILE_NAME = "BookAbstract";

    // 改变用户状态
    private static final String SHOW_VIP_DIALOG = "show_vip_dialog";

    // 是否不再提示
    private static final String NOT_PROMPT = "not_prompt";

    /**
     * Assigned in this class only by load; null until load succeeds, which is what the many null
     * checks in the getters test for.
     */
    protected static SharedPreferences mPreferences;

    /**
     * The single editor every setter writes into; put calls are only staged here and nothing
     * reaches the file until commit runs, through save() or inside a setter that commits itself,
     * and that commit writes the staged changes of every setter together.
     */
    protected static SharedPreferences.Editor mEditor;

    /** 保存预置书籍数据flag */
    protected static SharedPreferences mBookAbstractPreferences;

    /** 保存预置书籍数据editor的flag */
    protected static SharedPreferences.Editor mBookAbstractEditor;

    /** 是否需要用旧版本本地加密密码修复账号密码，只需做一次 */
    public static boolean mNeedFixPwd = false;
    
    public static final int MIN_AUTOPLAY_VELOCITY = 1;

    public static final int MAX_AUTOPLAY_VELOCITY = 15;

    private static final String PREFS_RANDOM_ID = "random_id";

    private static final String PREFS_DEVICE_ID = "device_id";

    private static final String IS_BIND_SINAWIBO = "is_bind_sina_wibo";

    private static final String IS_BIND_TENCENTWIBO = "is_bind_tencent_wibo";

    private static final String IS_BIND_RENRENWIBO = "is_bind_renren_wibo";

    private static final String IS_BIND_KAIXINWIBO = "is_bind_kaixin_wibo";

    private static final String IS_BIND_SHOUKE = "is_bind_shuoke";

    private static final String IS_SHOW_HINT_WINDOW = "show_hint_window";

    // 清空预置书籍数据
    public static void Clear() {
        // Removes every entry of the BookAbstract file and writes at once; without
        // loadBookAbstract the editor is null and the call does nothing.
        if (mBookAbstractEditor != null) {
            mBookAbstractEditor.clear();
            mBookAbstractEditor.commit();
        }
    }

    // 密码修复流程公共方法
    public static void fix1741EncryptedPwd(){
        // Needs the editor and preferences for the read and the re-save, and the flag so the work
        // runs once; if any check fails the method returns without touching the flag.
        if (null != mEditor && null != mPreferences && mNeedFixPwd) {
            // Both values are still cipher text here, written under the old key; a missing entry
            // yields an empty string because of the empty default.
            String encoderAccountnumber = mPreferences.getString(EPT_ACCOUNTNUMBER, "");
            String encoderPassword = mPreferences.getString(EPT_PASSWORD, "");
            // 获取老版本本地加密密码的值
            String userDefineLocalEncryPwd = getOldEncPwd();
            
            // getOldEncPwd assigns one of the four constants on every path shown, so this test
            // passes whenever that method returns.
            if (userDefineLocalEncryPwd != null) {
                // 用老密码解密账号、密码，再用当前本地加密密码重新加密保存
                if (encoderAccountnumber != null && encoderPassword != null ) {
                    // Decrypts each value with the old key's bytes, giving the plain account and
                    // password that are then written back under the current key.
                    encoderAccountnumber = AesEncryptReader.decrypt(encoderAccountnumber,
                            userDefineLocalEncryPwd.getBytes());
                    encoderPassword = AesEncryptReader.decrypt(encoderPassword,
                            userDefineLocalEncryPwd.getBytes());
                    // saveAccount and savePassword encrypt the plain text again with
                    // mLocalEncryptPwd and only stage it; save() then commits both entries in one
                    // write.
                    saveAccount(encoderAccountnumber);
                    savePassword(encoderPassword);
                    save();
                }
            }
            // Cleared even when nothing was re-encrypted, so a second call in the same process
            // does nothing until the flag is set again.
            mNeedFixPwd = false;
        }
    }

    public static String getAbstractValue(String bookId) {
        // Returns the literal string value when the book id has no entry, not null; the
        // preferences field is used without a check, so loadBookAbstract must have run.
        return ReaderPreferences.mBookAbstractPreferences.getString(bookId, "value");
    }

    public static String getAccount() {
        // 密文解密后返回给上层
        String encoderAccountnumber = "";
        // Three outcomes: an empty string when not loaded, an empty string when nothing is stored
        // (returned without decrypting), otherwise the stored cipher text decrypted with
        // mLocalEncryptPwd as written by saveAccount.
        if (mPreferences == null) {
            return "";
        } else {
            encoderAccountnumber = mPreferences.getString(EPT_ACCOUNTNUMBER, "");
            if (null != encoderAccountnumber && !"".equals(encoderAccountnumber)) {
                encoderAccountnumber = AesEncryptReader.decrypt(encoderAccountnumber,
                        mLocalEncryptPwd.getBytes());
            } else {
                return encoderAccountnumber;
            }
            return encoderAccountnumber;
        }
    }

    /**
     * 获得同步bookAbstract的值
     * 
     * @return
     */
    public static String getAespassword() {
        String strAespassword = null;
        // Uses mPreferences without a null check, so load must already have run; the result is
        // null when no entry exists and also when the key source is missing or shorter than five
        // characters.
        String encryptString = mPreferences.getString(AESPASSWORD, null);
        if (encryptString != null) {
            String dymPwdKey = getDymPwdKey();
            if (dymPwdKey != null && dymPwdKey.length() >= 5) {
                // Drops the first five characters of the stored key source; for example an
                // 11-character value abcdefghijk leaves fghijk as the key passed to
                // decryptAesPassword.
                String key = dymPwdKey.substring(5);
                strAespassword = AesEncryptReader.decryptAesPassword(encryptString, key);
            }
        }
        return strAespassword;
    }

    public static boolean getAnimation() {
        if (mPreferences == null) {
            return false;
        } else {
            // The two fallbacks differ: true when loaded but never set, false when preferences are
            // not loaded at all.
            return mPreferences.getBoolean(OPEN_ANIMATION, true);
        }
    }

    /**
     * 返回记住自动登录的值
     * 
     * @return
     */
    public static boolean getAutoLogin() {
        if (mPreferences != null) {

            return mPreferences.getBoolean(AUTO_LOGIN, false);

        }
        return false;
    }

    /**
     * 返回自动播放设置的值
     * 
     * @return
     */
    public static String getAutoPlay() {
        if (mPreferences == null) {
            return "second2";
        } else {
            return mPreferences.getString(AUTO_PLAY, "second2");
        }
    }

    /**
     * 获取autoplayModel
     * 
     * @return
     */
    public static boolean getAutoplayModeOn() {
        if (mPreferences != null) {

            return mPreferences.getBoolean(AUTOPLAY_MODE_ON, DEFAULT_AUTOPLAY_MODE_ON);

        }
        return DEFAULT_AUTOPLAY_MODE_ON;
    }

    /**
     * 获取autopalyVelocity
     * 
     * @return
     */
    public static int getAutoplayVelocity() {
        if (mPreferences != null) {

            // Returns whatever int was committed, even outside 1 to 15, because
            // setAutoplayVelocity stores its argument unchecked.
            return mPreferences.getInt(AUTOPLAY_VELOCITY, DEFAULT_AUTOPLAY_VELOCITY);

        }
        return DEFAULT_AUTOPLAY_VELOCITY;
    }

    public static boolean getBackBookMain() {
        if (mPreferences == null) {
            return false;
        } else {
            return mPreferences.getBoolean(BACK_BOOKMAIN, false);
        }
    }

    public static boolean getBackstageService() {
        if (mPreferences != null) {
            // True in both fallback cases, so the setting counts as on until
            // setBackstageService(false) has been saved.
            return mPreferences.getBoolean(RESIDENT_MEMORY_SETTING, true);
        }
        return true;
    }

    public static String getBindWeiboList() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(BIND_WEIBO_LIST, "");
        }
    }

	/**
     * 获得书籍阅读模式
     * 
     * @return
     */
    /**
     * Whether the book reader opens its chapter list as a guide on first layout; off unless set.
     */
    public static boolean getBookReaderCatalogueGuide() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(BOOK_READER_CATALOGUE_GUIDE, false);
        }
        return false;
    }

    public static int getBookReaderTheme() {
        if (mPreferences != null) {
            // DEFAULT_READER_THEME (2) is returned both when preferences are not loaded and when
            // no theme has been committed.
            return mPreferences.getInt(BOOK_READER_THEME, DEFAULT_READER_THEME);
        } else {
            return DEFAULT_READER_THEME;
        }
    }

    public static String getChInfoBak() {
        // Reads without a null check, so calling it before load throws NullPointerException; null
        // when setChInfoBak has never stored a value.
        return mPreferences.getString(IS_USER_CLICK_THE_CHANNEL, null);
    }

    // 获取是否更改用户状态
    public static boolean getChangeUserState() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(SHOW_VIP_DIALOG, false);
        }
        return false;
    }

    /**
     * 获取channel ID
     * 
     * @return
     */
    public static String getChannelId() {
        // Needs load first, as there is no null check; null until setChannelId has committed a
        // value.
        return mPreferences.getString(CHANNEL_ID, null);
    }

    /**
     * 根据tab 页面获取catalogID
     * 
     * @param tabtype
     * @return
     */
    public static String getClassifyColumnCatalogId(String tabtype) {

        if (mPreferences != null) {
            // The key name comes from getCatalogIdName, so a tab type without a mapping there
            // passes a null key, and a null tabtype throws inside that method.
            return mPreferences.getString(getCatalogIdName(tabtype), null);
        }
        return null;
    }

    /**
     * 根据tab 页面获取catalogID and Named
     * 
     * @param tabtype
     * @return
     */
    private static String getCatalogIdName(String tabtype) {
        // Maps tab codes to keys: 1 to BOOK_CATALOGID, 2 to COMIC_CATALOGID, 3 to
        // MAGZINE_CATALOGID and 5 to LISTENBOOK_CATALOGID; any other code, 4 included, leaves
        // null. The comparisons call tabtype.equals, so a null tabtype throws
        // NullPointerException.
        String mFile = null;
        // tab页面文件匹配
        if (tabtype.equals("1")) {
            mFile = BOOK_CATALOGID;
        } else if (tabtype.equals("2")) {
            mFile = COMIC_CATALOGID;
        } else if (tabtype.equals("3")) {
            mFile = MAGZINE_CATALOGID;
        } else if (tabtype.equals("5")) {
            mFile = LISTENBOOK_CATALOGID;
        }
        return mFile;
    }

    /**
     * 返回是否点击过更新按钮
     */
    public static boolean getClickUpdateButton() {
        if (mPreferences == null) {
            return false;
        } else {
            // Opposite fallbacks again: true when loaded but never set, false when preferences are
            // not loaded.
            return mPreferences.getBoolean(CLICK_UPDATE_BUTTON, true);
        }
    }

    public static String getClientVersion() {
        if (mPreferences != null) {
            return mPreferences.getString(CLIENT_VERSION, null);
        }
        return null;
    }

    /**
     * 获取CMCC自动登录状态
     * 
     * @return
     */
    public static boolean getCmccAutoLogin() {
        if (mPreferences != null) {

            // Both fallbacks are true, so CMCC auto login counts as on until a false value from
            // setCmccAutoLogin has been committed.
            return mPreferences.getBoolean(CMCC_AUTO_LOGIN, true);
        }
        return true;
    }

    /**
     * 获取CMCC是否保存登录名
     * 
     * @return
     */
    public static boolean getCmccCbSaveUserName() {
        if (mPreferences != null) {

            return mPreferences.getBoolean(CMCC_DYM_SAVE_NAME, true);
        }
        return true;
    }

    /**
     * 获取CMCC登陆名
     * 
     * @return
     */
    public static String getCmccUserName() {
        String decodeUsername = "";
        if (mPreferences == null) {
            return decodeUsername;
        } else {
            // An empty stored value is returned as an empty string without decrypting; otherwise
            // the cipher text written by setCmccUserName is decrypted with mLocalEncryptPwd.
            final String encode = mPreferences.getString(CMCC_REM_USER_NAME, "");
            if (null != encode && !"".equals(encode)) {
            	decodeUsername = AesEncryptReader.decrypt(encode,
                        mLocalEncryptPwd.getBytes());
            }
            return decodeUsername;
        }
    }

    /**
     * 返回CMCC记住密码的值
     */
    public static String getCmccUserPwd() {
        String decodePassword = "";
        if (mPreferences == null) {
            return decodePassword;
        } else {
            // Same path as getCmccUserName, reading the cipher text that setCmccPassword stored
            // under CMCC_REM_USER_PWD.
            final String encode = mPreferences.getString(CMCC_REM_USER_PWD, "");
            if (null != encode && !"".equals(encode)) {
            	decodePassword = AesEncryptReader.decrypt(encode,
                        mLocalEncryptPwd.getBytes());
            }
            return decodePassword;
        }
    }

    // 获取登录次数
    public static String getCounter() {
        if (mPreferences == null) {
            return "0";
        } else {
            // The login count is kept as a string, not an int, so callers parse it themselves; "0"
            // in both fallback cases.
            return mPreferences.getString(COUNTER, "0");
        }
    }

    public static String getDefaultFont() {
        if (mPreferences == null) {
            return "normal";
        } else {
            return mPreferences.getString(DEFAULT_FONT, "normal");
        }
    }

    public static boolean getDelConfigFiles() {
        // No null check, so load has to run first; true until setDelConfigFiles has stored another
        // value.
        return mPreferences.getBoolean(DEL_CONFIG_FILES, true);
    }

    /**
     * @Title: getDeviceId
     * @Description: 获取设备id
     * @return
     */
    public static String getDeviceId() {
        // Unlike most string getters here, this returns null when preferences are not loaded and
        // an empty string when loaded but unset, so a caller can tell the two cases apart.
        if (null != mPreferences) {
            return mPreferences.getString(PREFS_DEVICE_ID, "");
        } else {
            return null;
        }
    }

    //发现内容更新时间戳
    public static String getDisUpdateTime() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(DISCOVERY_CONTENT_UPDATE_TIME, "");
        }
    }

    /**
     * 获取密钥 misdn
     * 
     * @return
     */
    public static String getDymPwdKey() {

        // Returns the raw stored key source, null when unset; needs load first. getAespassword
        // uses only the part from index 5 onward.
        return mPreferences.getString(PAYMISDN, null);
    }

    public static boolean getDymPwdLoginStatus() {
        // No null check, so load has to run first; false until setDymPwdLoginStatus commits a
        // value.
        return mPreferences.getBoolean(DYM_PWD_LOGIN, false);
    }

    /**
     * 获取Enterprise_ID
     * 
     * @return
     */
    public static String getEnterpriseID() {
        if (mPreferences != null) {
            return mPreferences.getString(ENTERPRISE_ID, null);
        }
        return null;
    }

    /** 蓝光 */
    public static int getEyeProtectionBlueFilter() {
        if (mPreferences != null) {
            // Each eye-protection getter returns the same constant in the unloaded and the unset
            // case, and each matching setter below commits at once.
            return mPreferences.getInt(EYE_PROTECTION_BLUE_FILTER, 0x28);
        }
        return 0x28;
    }

    /** 亮度 */
    public static int getEyeProtectionBrightness() {
        if (mPreferences != null) {
            return mPreferences.getInt(EYE_PROTECTION_BRIGHTNESS, 0x1E);
        }
        return 0x1E;
    }

    /** 透明度 */
    public static int getEyeProtectionColorAlpha() {
        if (mPreferences != null) {
            return mPreferences.getInt(EYE_PROTECTION_COLOR_ALPHA, 0x4D000000);
        }
        return 0x4D000000;
    }

    /** 颜色 */
    public static int getEyeProtectionColorColor() {
        if (mPreferences != null) {
            return mPreferences.getInt(EYE_PROTECTION_COLOR_COLOR, 0x1AFF3000);
        }
        return 0x1AFF3000;
    }

    /** 护眼 */
    public static boolean getEyeProtectionTheme() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(EYE_PROTECTION, false);
        }
        return false;
    }

    /**
     * 获取用户是否第一次进入听书频道
     * @return
     */
    public static boolean getFirstInListenBookChannel() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(FIRST_IN_LISTENBOOK_CHANNEL, false);
        }
        return false;
    }

    // 半人马首次进入
       public static boolean getFirstInMnpaper() {
           if (mPreferences != null) {
               // True in both fallback cases, so it stays true until setFirstInMnpaper(false) is
               // staged and committed.
               return mPreferences.getBoolean(SETTING_MNPAPER_READER_FIRST_IN, true);
           }
           return true;
       }
       
    /**
     * 用于判定是否是第一次进入阅读器
     * @return
     */
    public static boolean getFirstInReader() {
        if (mPreferences != null) {

            // True until setFirstInReader(false) has been staged and then committed by a later
            // save or committing setter.
            return mPreferences.getBoolean(ISFIRSTINREADER, true);
        }
        return true;
    }

    public static int getFlippingMode() {
        if (mPreferences == null) {
            return 2;
        } else {
            // Mode 2 is the fallback in both cases; setFlippingMode commits through save() right
            // after storing.
            return mPreferences.getInt(FLIPPING_MODE, 2);
        }
    }

    public static int getFloatCoorX() {
        if (mPreferences != null) {
            // Both coordinates fall back to 1 when unloaded or unset, and their setters only
            // stage, so a new position shows here only after a commit.
            return mPreferences.getInt(FLOAT_COOR_X, 1);
        } else {
            return 1;
        }
    }

    public static int getFloatCoorY() {
        if (mPreferences != null) {
            return mPreferences.getInt(FLOAT_COOR_Y, 1);
        } else {
            return 1;
        }
    }

    /**
     * 获取字体大小
     * 
     * @return
     */
    public static int getFontSize() {
        if (mPreferences != null) {
            // 0 when unset or unloaded, which lies outside the MIN_FONT_SIZE to MAX_FONT_SIZE
            // range of 12 to 35.
            return mPreferences.getInt(FONT_SIZE, 0);
        }
        return 0;
    }

    /**
     * 获取guest_id值
     * @return
     */
    public static String getGuestId() {
        if (mPreferences == null) {
            return "";
        } else {
            // Logs the stored value through NLog and then reads it a second time for the return
            // value.
            NLog.e("devtag", "getGuestId:"+mPreferences.getString(GUEST_ID, ""));
            return mPreferences.getString(GUEST_ID, "");
        }
    }

    public static boolean getHaveBindState() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(IS_HAVE_BIND_STATE, false);
        }
        return false;
    }

    /** 根据屏幕宽高，动态设置字间距 */
    public static int getHorizontalPercent() {
        if (mPreferences != null) {
        	//默认标识-1代表还没设置，需要赋值一个默认值
            return mPreferences.getInt(READER_USER_DEFINED_HORIZONTAL_PERCENT, -1);
        }
        return -1;
    }

    /** 获得字间距 */
    public static float getHorizontalSpace() {
        if (mPreferences != null) {
            // A float -1 comes back when no spacing has been committed or preferences are not
            // loaded; setHorizontalSpace only stages its value.
            return mPreferences.getFloat(HORIZONTAL_SPACE, -1);
        }
        return -1;
    }

    // hostaddress returned by initialize service
    public static String getHostAddress() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(HOST_ADDRESS, "");
        }
    }

    // DRM server address set beside HostAddress; empty when none is set
    public static String getDrmHostAddress() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(DRM_HOST_ADDRESS, "");
        }
    }

    public static boolean getInitData() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(INIT_DATA, false);
        }
        return false;
    }

    public static boolean getIsAutoBright() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(IS_AUTOBRIGHT, true);
        } else {
            return true;
        }
    }

    /**
     * 获取是否自动订阅的标志
     * 
     * @return
     */
    public static String getIsAutoSubscribe() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(IS_AUTO_SUBSCRIBE, "");
        }
    }

    public static boolean getIsBindKaixinwibo() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(IS_BIND_KAIXINWIBO, false);
        }
        return false;
    }

    public static boolean getIsBindRenrenwibo() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(IS_BIND_RENRENWIBO, false);
        }
        return false;
    }

    public static boolean getIsBindShuoKe() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(IS_BIND_SHOUKE, false);
        }
        return false;
    }

    /**
     * 返回是否绑定新浪微博
     */
    public static boolean getIsBindSinawibo() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(IS_BIND_SINAWIBO, false);
        }
        return false;
    }

    public static boolean getIsBindTencentwibo() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(IS_BIND_TENCENTWIBO, false);
        }
        return false;
    }

    // 获取用户是否第一次猜词游戏
    public static boolean getIsFirstInGuess() {
        // No null check, so load has to run first; true until setIsFirstInGuess commits false.
        return mPreferences.getBoolean(ReaderPreferences.IS_FIRST_IN_GUESS, true);
    }

    // 获取是否切换主题；
    public static boolean getIsLatestThemeNight() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(IS_LATEST_THEME_NIGHT, false);
        }
        return false;
    }

    /**
     * 返回是否为纯离线用户
     */
    public static boolean getIsOfflineReadLogin() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(ISOFFLINEREADLOGIN, false);
        }
        return false;
    }

    public static boolean getIsShowDefaultLoginImage() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(IS_SHOW_DEFAULT_LOGIN_IMAGE, true);
        }
        return true;
    }

    public static boolean getIsUpLoadLocationSuc() {
        // No null check, so load has to run first; false until a committed true from
        // setIsUploadLocationSuc.
        return mPreferences.getBoolean(IS_UPLOAD_LOCATION_SUC, false);
    }

    /**
     * 获取最近一次进入的时间
     * 
     * @return
     */
    public static String getLastEntryTime() {

        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(LAST_ENTRY_TIME, "");
        }
    }

    /**
     * 获取上一次登录的类型， 联通：1，移动：2，微信3， 微博：4，其他：0
     * @return
     */
    public static int getLastLoginType() {
        if (mPreferences != null) {
            // -1 means nothing is stored, distinct from every type code listed for
            // LAST_LOGIN_TYPE, including 0.
            return mPreferences.getInt(LAST_LOGIN_TYPE, -1);
        }
        return -1;
    }

    public static String getLatestEnteredChannel() {

        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(LATEST_ENTERED_CHANNEL, "");
        }
    }

    public static int getLinePercent() {
        if (mPreferences != null) {
            //默认标识-1代表还没设置，需要赋值一个默认值
            return mPreferences.getInt(READER_USER_DEFINED_LINE_PERCENT, -1);
        }
        return -1;
    }

    /** 获得行间距 */
    public static float getLineSpace() {

        if (mPreferences != null) {

            return mPreferences.getFloat(LINE_SPACE, -1);
        }
        return -1;
    }

    /**
     * 返回本地书籍筛选类型
     */
    public static int getLocalBookFilterType() {
        if (mPreferences == null) {
            return 1;
        } else {
            return mPreferences.getInt(LOCAL_BOOK_FILTER_TYPE, 1);
        }
    }

    /**
     * 获得排序类型，始终按最后阅读时间排序
     * 
     * @return
     */
    public static int getLocalBookSortType() {
        // Both branches return 1 whatever the load state or whatever setLocalBookSortType has
        // stored.
        if (mPreferences != null) {
            return 1;
        }
        return 1;
    }

    /**
     *  获取客户端登录图片id
     *  
     * @return
     */
    public static String getLoginImageId() {
        if (mPreferences == null) {
            return "";
        }
        return mPreferences.getString(
                LOGIN_IMAGE_ID, "");
    }

    public static boolean getLoginMode() {

        if (mPreferences != null) {

            // Reads the IS_OFFLINE flag that setLoginMode commits; false when unset or not loaded.
            return mPreferences.getBoolean(IS_OFFLINE, false);
        }
        return false;
    }

    public static SharedPreferences getMPreferences() {
        // Hands out the shared instance itself, null before load; reads through it see only
        // committed values, not changes still staged on mEditor.
        return mPreferences;
    }

    /**
     * 获取阅读器的自动播放模式
     */
    public static int getMode() {
        if (mPreferences != null) {
            return mPreferences.getInt(MODE, 1);
        }
        return 1;
    }

    /**
     * 返回进度ID
     */
    public static int getMyProgressId() {
        if (mPreferences != null) {
            // -99 marks that no progress id has been stored, in both fallback cases.
            return mPreferences.getInt(MY_PROGRESS_ID, -99);
        }
        return -99;
    }

    /**
     * 返回日夜模式的值
     * 
     * @return
     */
    public static boolean getNightTheme() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(NIGHTTHEME, false);
        }
        return false;
    }

    public static int getNightValue() {
        // No null check, so load has to run first; DEFAULT_BRIGHTNESS (120) when setNightValue has
        // not been committed.
        return mPreferences.getInt(NIGHT_VALUE, DEFAULT_BRIGHTNESS);
    }

    /**
     * 获取是否不再提示
     */
    public static boolean getNotPrompt() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(NOT_PROMPT, false);
        }
        return false;
    }

    /**
     * 获取离线下载提示标志
     * @return
     */
    public static boolean getOfflineDownloadRemind() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(OFFLINE_DOWNLOAD_REMIND, false);
        }
        return false;
    }

    /**
     * 获取离线下载设置
     * @return
     */
    public static boolean getOfflineDownloadStatus() {
        if (mPreferences != null) {
            // True in both fallback cases, so the setting counts as on until
            // setOfflineDownloadStatus(false) has been committed.
            return mPreferences.getBoolean(OFFLINE_DOWNLOAD_SETTING, true);
        }
        return true;
    }

	// 旧版本的本地加密密码，按客户端版本区分
    public static String getOldEncPwd() {
    	// Fills BPlusCApp.mClientVersion on first use so the contains checks below have a string
    	// to test.
    	if(BPlusCApp.mClientVersion == null){
    		BPlusCApp.initClientVersion();
    	}
        String userDefineLocalEncryPwd = null;
        // Markers are tested in the order _prein_, _ICS_, _360_ and the first match wins; a
        // version containing none of them falls through to LOCALENCRYTPWD_174_1. For example a
        // version with both _ICS_ and _360_ picks the ICS key, and one containing only 360 without
        // both underscores picks the default.
        if (BPlusCApp.mClientVersion.contains("_prein_")) {
            userDefineLocalEncryPwd = LOCALENCRYTPWD_174_1_prein;
        } else if (BPlusCApp.mClientVersion.contains("_ICS_")) {
            userDefineLocalEncryPwd = LOCALENCRYTPWD_174_1_ICS;
        } else if (BPlusCApp.mClientVersion.contains("_360_")) {
            userDefineLocalEncryPwd = LOCALENCRYTPWD_174_1_360;
        } else {
            userDefineLocalEncryPwd = LOCALENCRYTPWD_174_1;
        }
        return userDefineLocalEncryPwd;
    }

    public static boolean getOpenAudio() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(OPEN_AUDIO, true);
        } else {
            return true;
        }
    }

    public static boolean getOpenVibra() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(OPEN_VIBRA, false);
        } else {
            return false;
        }
    }

    public static String getPageIdForLocal() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(LOCALPAGEID, "");
        }
    }

    public static String getPageNameForLocal() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(LOCALPAGENAME, "");
        }
    }

    public static String getPageNameForSetting() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(SETTINGPAGENAME, "");
        }
    }

    public static String getPaperTimestamp() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(PAPERTIMESTAMP, "");
        }
    }

    public static int getParagraphPercent() {
        if (mPreferences != null) {
        	//默认标识-1代表还没设置，需要赋值一个默认值
            return mPreferences.getInt(READER_USER_DEFINED_PARAGRAPH_PERCENT, -1);
        }
        return -1;
    }

    /** 获得段间距 */
    public static float getParagraphSpace() {
        if (mPreferences != null) {
            return mPreferences.getFloat(PARAGRAPH_SPACE, -1);
        }
        return -1;
    }

    /**
     * 返回解密后的离线阅读密码
     */
    public static String getPassword() {
        String encoderPassword = "";
        if (mPreferences == null) {
            return encoderPassword;
        } else {
            encoderPassword = mPreferences.getString(EPT_PASSWORD, "");
            // Mirrors getAccount: an empty stored value comes back unchanged, anything else is
            // decrypted with mLocalEncryptPwd as written by savePassword.
            if (null != encoderPassword && !"".equals(encoderPassword)) {
                encoderPassword = AesEncryptReader.decrypt(encoderPassword,
                        mLocalEncryptPwd.getBytes());
            } else {
                return encoderPassword;
            }
            return encoderPassword;
        }
    }

    public static String getPhoneIsim() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(PHONE_ISIM, "");
        }
    }

    /**
     * 获取预置书籍倒数第二次刷新时间
     * 
     * @return
     */
    public static String getPreLastEntryTime() {

        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(PRE_LAST_ENTRY_TIME, "");
        }
    }

    public static String getPrecedeUpdateVersion() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(PRECEDE_UPDATE_VERSION, "");
        }
    }

    public static boolean getPresetBooks() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(PRESET_BOOKS, true);
        }
        return true;
    }

    public static boolean getQuitBookReaderUnAlert() {
        if (mPreferences == null) {
            return false;
        }
        // Worked case: setQuitBookReaderUnAlert(true) writes false under IS_SHOW_HINT_WINDOW, so
        // getShowHintWindow then returns false and this returns true; with nothing stored the
        // default true makes this false.
        return !mPreferences.getBoolean(IS_SHOW_HINT_WINDOW, true);// 意义与{@code getShowHintWindow}意义相反
    }

    /**
     * 获取随机数
     * 
     * @return
     */
    public static String getRandom() {
        if (mPreferences != null) {
            // Null both when unloaded and when setRandom has never committed a value.
            return mPreferences.getString(PREFS_RANDOM_ID, null);
        }
        return null;

    }

    public static int getReaderFormat() {
        if (mPreferences != null) {
            // -1 marks that no layout type has been stored; setReaderFormat commits at once.
            return mPreferences.getInt(READER_FORMAT_TYPE, -1);
        }
        return -1;
    }

    public static boolean getReaderModeValue() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(READER_MODE_VALUE, false);
        } else {
            return false;
        }
    }

    /**
     * 返回记住密码的值
     */
    public static boolean getRememberPassword() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(REMEMBER_PASSWORD, false);
        }
        return false;
    }

    public static String getSDKUserName() {
        if (mPreferences != null) {
            return mPreferences.getString(SDK_USER_NAME, null);
        }
        return null;
    }

    /**
     * 屏幕关闭时间
     * 
     * @return int
     */
    public static int getScreenOffTimeout() {
        if (mPreferences != null) {

            // Falls back to DEFAULT_SCREEN_OFF_TIME (60000) when unset or unloaded;
            // setScreenOffTimeout only stages.
            return mPreferences.getInt(SCREEN_OFF_TIMEOUT, DEFAULT_SCREEN_OFF_TIME);

        }
        return DEFAULT_SCREEN_OFF_TIME;
    }

    /**
     * 获得屏幕休眠时间备份
     * 
     * @return
     */
    public static int getScreenOffTimerBak() {
        if (mPreferences != null) {
            // Same 60000 fallback; setScreenOffTimerBak commits at once and needs load first.
            return mPreferences.getInt(SCREEN_OFF_TIMER_BAK, DEFAULT_SCREEN_OFF_TIME);
        }
        return DEFAULT_SCREEN_OFF_TIME;
    }

    /**
     * 获取线上搜索的分类条件
     * 
     * @return
     */
    public static String getSearchCatagoryFilter() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(SEARCH_CATAGORY_FILTER, "");
        }
    }

    /**
     * 获取线上搜索的CP条件
     * 
     * @return
     */
    public static String getSearchCpFilter() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(SEARCH_CP_FILTER, "");
        }
    }

    /**
     * 获取搜索接口-走一级搜索还是二级搜索
     * 
     * @return
     */
    public static String getSearchType() {
        //默认为一级搜索 electronicbook
        if (mPreferences == null) {
            return "electronicbook";
        } else {
            return mPreferences.getString(SEARCHTYPE, "electronicbook");
        }
    }

    public static boolean getSettingDefault() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(SETTING_DEFAULT, false);
        }
        return false;
    }

	/**
	 * 是否加过快捷方式
	 * @return
	 */
	public static boolean getShortcut() {
    	if (mPreferences != null) {
			return mPreferences.getBoolean(BTOC_SHORTCUT, false);
		} else {
			return false;
		}
    }

    public static boolean getShowHintWindow() {
        if (mPreferences != null) {
            return mPreferences.getBoolean(IS_SHOW_HINT_WINDOW, true);
        }
        return true;
    }

    public static boolean getSoundButtonFlipPage() {
        if (mPreferences != null) {

            return mPreferences.getBoolean(SOUND_BUTTON_FLIP_PAGE, true);
        }
        return true;
    }

    /**
     * 获取存储的statusbar 高度
     */
    public static int getStatusbarHeight() {
        if (mPreferences != null) {

            // 38 is returned when no height has been committed or when preferences are not loaded.
            return mPreferences.getInt(STATUSBAR_HEIGHT, 38);

        }
        return 38;
    }

    public static String getStorePosition() {
        if (mPreferences == null) {
            return "";
        } else {
            return mPreferences.getString(STORE_POSITION, "");
        }
    }

    public static int getSystemScreenBrightness() {
        if (mPreferences != null) {
            return mPreferences.getInt(SYSTEM_SCREEN_BRIGHTNESS_MODE, 0);
        } else {
            return 0;
        }
    }

    /**
     * 系统休眠时间
     * 
     * @return
     */
    public static int getSystemScreenOffTimeout() {
        if (mPreferences != null) {

            return mPreferences.getInt(SYSTEM_SCREEN_OFF_TIMEOUT, DEFAULT_SCREEN_OFF_TIME);

        }
        return DEFAULT_SCREEN_OFF_TIME;
    }

    public static String getTimestamp() {
        if (mPreferences == null) {
            return "19700101000000";
        } else {
            // The same fixed string is returned in both branches until setTimestamp has been
            // staged and committed.
            return mPreferences.getString(TIMESTAMP, "19700101000000");
        }
    }

    /**
     * 返回token
     * 
     * @return
     */
    public static String getToken() {
        if (null != mPreferences) {
            return mPreferences.getString(TOKEN, "");
        }
        return "";
    }

    public static int getTotalAmount() {
        if (mPreferences != null) {
            return mPreferences.getInt(TOTAL_AMOUNT, 0);
        }
        return 0;
    }

    public static int getTpLoginType() {
        if (mPreferences != null) {
            return mPreferences.getInt(TP_LOGIN_TYPE, -1);
        }
        return -1;
    }

    public static String getTpToken() {
        if (mPreferences == null)
            return "";
        else {
            return mPreferences.getString(TP_TOKEN, "");
        }

    }

    public static String getUpdateCounter() {
        if (mPreferences == null) {
            return "1";
        } else {
            return mPreferences.getString(UPDATE_COUNTER, "1");
        }
    }

    public static String getUpdateMessage() {
        if (mPreferences != null) {
            return mPreferences.getString(UPDATE_MESSAGE, null);
        }
        return null;
    }

    public static Boolean getUpdateMust() {
        if (mPreferences == null) {
            // Wraps the stored flag in a Boolean, so the result is never null.
            return Boolean.valueOf(false);
        } else {
            return Boolean.valueOf(mPreferences.getBoolean(UPDATE_MUST, false));
        }
    }

    public static String getUpdateUrl() {
        if (mPreferences != null) {
            return mPreferences.getString(UPDATE_URL, null);
        }
        return null;
    }

    public static String getUpdateVersion() {
        // No null check, so load has to run first; an empty string until setUpdateVersion is
        // committed.
        return mPreferences.getString(UPDATE_VERSION, "");
    }

    // 登录成功的第一天
    public static String getUploadSucDay() {
        // No null check, so load has to run first; the string "0" until setUploadSucDay is
        // committed.
        return mPreferences.getString(LOGIN_DAY, "0");
    }

    /**
     * 获取用户的ID
     * 
     * @return
     */
    public static String getUserID() {
        if (mPreferences == null) {
            return "00001";
        } else {
            return mPreferences.getString(USER_ID, "00001");
        }
    }

    /**
     * true:付费用户，即可以看vip内容，自动订阅；false:非p用户
     * 
     * @return
     */
    public static boolean getUserType() {
        if (mPreferences != null) {
            // True in both fallback cases, so a user counts as paying until setUserType(false) has
            // been committed.
            return mPreferences.getBoolean(USER_TYPE, true);
        }
        return true;
    }

    public static int getVersionTypePosition() {
        if (mPreferences != null) {
            return mPreferences.getInt(TYPE_VERSION_POSITION, -1);
        }
        return -1;
    }

    public static int getVerticalPercent() {
        if (mPreferences != null) {
        	//默认标识-1代表还没设置，需要赋值一个默认值
            return mPreferences.getInt(READER_USER_DEFINED_VERTICAL_PERCENT, -1);
        }
        return -1;
    }

    /** 获得行间距 */
    public static float getVerticalSpace() {
        if (mPreferences != null) {
            return mPreferences.getFloat(VERTICAL_SPACE, -1);
        }
        return -1;
    }
    
    public static boolean isLoaded() {
        // True only when both the preferences and the editor exist; since load swallows its
        // exceptions, this is the way to learn whether it succeeded.
        return mPreferences != null && mEditor != null;
    }
    /**
     * Call this once on startup before using preferences.
     * 
     * @param context
     */
    public static void load(Context context) {
        // Any exception is swallowed without logging; isLoaded and the getters' fallbacks are the
        // only signs that loading failed.
        try {
            // MODE_PRIVATE keeps the file to this app; calling load again replaces both fields,
            // and changes still staged on the old editor are not written unless committed before.
            mPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
            mEditor = mPreferences.edit();
            // Runs only after both fields are set, because fix1741EncryptedPwd reads the stored
            // cipher text and re-saves through mEditor; the flag is cleared here as well as inside
            // that method.
            if (mNeedFixPwd) {
                fix1741EncryptedPwd();
                mNeedFixPwd = false;
            }
        } catch (Exception e) {

        }

    }

    public static void loadBookAbstract(Context context) {
        try {
            // Opens the separate file holding per-book abstract strings keyed by book id; a
            // failure is logged through NLog and leaves the fields as they were.
            mBookAbstractPreferences = context.getSharedPreferences(BOOKABSTRACT_FILE_NAME, Context.MODE_PRIVATE);
            mBookAbstractEditor = mBookAbstractPreferences.edit();
        } catch (Exception e) {
            NLog.e("ReaderPreferences", "Neu0001943 load(Activity a)=" + e);
        }
    }

    /**
     * 读取文件
     * 
     * @param filePath
     * @return
     */

    public static String readDataFromFile(String filePath) {
        FileInputStream is;
        StringBuffer stringBuffer = new StringBuffer();
        File file = new File(filePath);
        try {
            is = new FileInputStream(file);
            // Reads 1024 bytes at a time into an in-memory buffer until read returns -1, so a file
            // of any length is joined in full before conversion.
            byte[] readBuffer = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The first read happens before the loop, so an empty file skips the loop and yields
            // an empty string.
            int byteCount = is.read(readBuffer); // Read characters
            while (byteCount != -1) {
                bytes.write(readBuffer, 0, byteCount);
                byteCount = is.read(readBuffer);
            }
            // bytes.toString() decodes with the platform default charset; text is appended only
            // after the whole file is read, so a missing file or a failed read returns an empty
            // string.
            stringBuffer.append(bytes.toString()); // Append to StringBuffer
            is.close(); // Close the stream
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    /**
     * Writes through any changes to the preference table.
     * 
     * @return Returns true if the write was successful, false otherwise.
     */
    public static boolean save() {
        // False when load never set the editor; otherwise the synchronous result of commit, which
        // covers every change staged by any setter since the last commit.
        if (mEditor == null) {
            return false;
        }
        return mEditor.commit();
    }

    /**
     * 保存账号
     *
     * @param aName
     */
    public static void saveAccount(String aName) {
        // 将明文加密，然后存储
        if (mEditor != null) {
            // Null or empty input stores an empty string instead of cipher text, which getAccount
            // returns as is; the entry is only staged until save() or a committing setter.
            if (null != aName && !"".equals(aName)) {
                aName = AesEncryptReader.encrypt(aName,
                        mLocalEncryptPwd.getBytes());
                mEditor.putString(EPT_ACCOUNTNUMBER, aName);

            } else {
                mEditor.putString(EPT_ACCOUNTNUMBER, "");
            }

        }

    }

    /**
     * Writes through any changes to the preference table.
     * 
     * @return Returns true if the write was successful, false otherwise.
     */
    public static boolean saveBookAbstract() {

        // Uses the BookAbstract editor without a check, so loadBookAbstract has to run first;
        // writes everything staged by setAbstractValue.
        return mBookAbstractEditor.commit();

    }

    // 保存文件
    public static void saveFile(String data, String filePath) {
        File file = new File(filePath);
        try {
            // Deleting and recreating the file means the append-mode stream below starts from an
            // empty file, so the result holds only the new data.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file, true);
            // Bytes use the platform default charset, matching readDataFromFile's decoding; any
            // failure, including a null data or a missing parent directory, is printed and
            // swallowed.
            fos.write(data.getBytes());
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 保存密码
     *
     * @param aPwd
     */
    public static void savePassword(String aPwd) {
        // 将明文加密，然后存储
        if (mEditor != null) {
            // Same scheme as saveAccount: null or empty stores an empty string, anything else is
            // encrypted with mLocalEncryptPwd and only staged.
            if (null != aPwd && !"".equals(aPwd)) {
                aPwd = AesEncryptReader.encrypt(aPwd, mLocalEncryptPwd.getBytes());
                mEditor.putString(EPT_PASSWORD, aPwd);
            } else {
                mEditor.putString(EPT_PASSWORD, "");
            }
        }
    }

    public static void setAbstractValue(String bookId, String abstractValue) {
        // Staged only and without a null check; saveBookAbstract writes it, and loadBookAbstract
        // must have run.
        ReaderPreferences.mBookAbstractEditor.putString(bookId, abstractValue);

    }

    /**
     * 设置同步bookAbstract的值
     * 
     * @param aespassword
     */
    public static void setAespassword(String aespassword) {
        // Stores the value as passed and commits at once, needing load first; getAespassword
        // decrypts it with a key cut from PAYMISDN, so it has to be written in that encrypted
        // form.
        mEditor.putString(AESPASSWORD, aespassword);
        mEditor.commit();
    }

    public static void setAnimation(boolean stauts) {
        if (mEditor != null) {

            mEditor.putBoolean(OPEN_ANIMATION, stauts);
            // save() commits this together with anything else already staged on the shared editor.
            save();
        }
    }

    /**
     * 设置记住自动的值
     * 
     * @param b
     */
    public static void setAutoLogin(boolean b) {
        if (mEditor != null) {
            // Staged only; the value is lost if the process ends before save() or another
            // committing setter runs.
            mEditor.putBoolean(AUTO_LOGIN, b);
        }
    }

    /**
     * 设置自动播放的值
     * 
     * @param auto
     */
    public static void setAutoPlay(String auto) {
        if (mEditor != null) {
            mEditor.putString(AUTO_PLAY, auto);
        }
    }

    /**
     * 设置autoplayModel
     * 
     * @param b
     */
    public static void setAutoplayModeOn(boolean b) {
        if (mEditor != null) {

            mEditor.putBoolean(AUTOPLAY_MODE_ON, b);
            return;
        }
    }

    /**
     * 设置autopalyVelocity
     * 
     * @param t
     */
    public static void setAutoplayVelocity(int t) {
        if (mEditor != null) {

            mEditor.putInt(AUTOPLAY_VELOCITY, t);
            return;
        }
    }

    public static void setBackBookMain(boolean back) {
        if (mEditor != null) {
            mEditor.putBoolean(BACK_BOOKMAIN, back);
        }
    }

    public static void setBackstageService(boolean isCachList) {
        if (mEditor != null) {

            mEditor.putBoolean(RESIDENT_MEMORY_SETTING, isCachList);
            save();
        }
    }

    public static void setBindWeiboList(String userInfo) {
        if (mEditor != null) {
            mEditor.putString(BIND_WEIBO_LIST, userInfo);
        }
    }

	 /**
     * 保存书籍阅读模式
     * @param bookReaderTheme
     */
    public static void setBookReaderTheme(int bookReaderTheme) {
        if (mEditor != null) {
            mEditor.putInt(BOOK_READER_THEME, bookReaderTheme);
        }

    }

    public static void setChInfoBak(String strInfo) {
        // No null check, so load has to run first; commits immediately along with any other staged
        // changes.
        mEditor.putString(IS_USER_CLICK_THE_CHANNEL, strInfo);
        mEditor.commit();
    }

    // 设置是否更改用户状态
    public static void setChangeUserState(boolean changeUser) {
        if (mEditor != null) {
            mEditor.putBoolean(SHOW_VIP_DIALOG, changeUser);
            mEditor.commit();
        }
    }

    /**
     * 存储客户端的channel ID
     * 
     * @param channelId
     */
    public static void setChannelId(String channelId) {
        // No null check, so load has to run first; getChannelId sees the new id as soon as this
        // commit returns.
        mEditor.putString(CHANNEL_ID, channelId);
        mEditor.commit();
    }

    /**
     * 根据Tab设置页面存储catalogID
     * 
     * @param id
     * @param tabtype
     */
    public static void setClassifyColumnCatalogId(String id, String tabtype) {
        if (mEditor != null) {
            // Writes under the key from getCatalogIdName, so only tab types 1, 2, 3 and 5 reach a
            // named entry.
            mEditor.putString(getCatalogIdName(tabtype), id);
        }

    }

    /**
     * 设置是否点击过更新按钮
     * 
     * @param click_update
     */
    public static void setClickUpdateButton(boolean click_update) {
        if (mEditor != null) {
            mEditor.putBoolean(CLICK_UPDATE_BUTTON, click_update);
            mEditor.commit();
        }
    }

    public static void setClientVersion(String imei) {
        if (mEditor != null) {
            // Staged only; getClientVersion keeps returning the last committed value, or null,
            // until a commit.
            mEditor.putString(CLIENT_VERSION, imei);
        }
    }

    /**
     * 设置CMCC登陆自动登陆
     *
     * @param login
     */
    public static void setCmccAutoLogin(boolean login) {
        if (mEditor != null) {
            mEditor.putBoolean(CMCC_AUTO_LOGIN, login);
        }
    }

    /**
     * 设置CMCC登陆名保存状态
     * 
     * @param login
     */
    public static void setCmccCbSaveUserName(boolean login) {
        if (mEditor != null) {
            mEditor.putBoolean(CMCC_DYM_SAVE_NAME, login);
        }
    }

    /**
     * 保存CMCC密码
     * @param aPwd
     */
    public static void setCmccPassword(String aPwd) {
        // 将明文加密，然后存储
        if (mEditor != null) {
            // Same scheme as savePassword but under CMCC_REM_USER_PWD, read back and decrypted by
            // getCmccUserPwd.
            if (null != aPwd && !"".equals(aPwd)) {
                aPwd = AesEncryptReader.encrypt(aPwd, mLocalEncryptPwd.getBytes());
                mEditor.putString(CMCC_REM_USER_PWD, aPwd);
            } else {
                mEditor.putString(CMCC_REM_USER_PWD, "");
            }
        }
    }

    /**
     * 保存CMCC登录名
     * @param userName
     */
    public static void setCmccUserName(String userName) {
        // 将明文加密，然后存储
        if (mEditor != null) {
            // Same scheme as saveAccount but under CMCC_REM_USER_NAME, read back and decrypted by
            // getCmccUserName.
            if (null != userName && !"".equals(userName)) {
                userName = AesEncryptReader.encrypt(userName,
                        mLocalEncryptPwd.getBytes());
                mEditor.putString(CMCC_REM_USER_NAME, userName);
            } else {
                mEditor.putString(CMCC_REM_USER_NAME, "");
            }
        }
    }

    // 存储登录次数
    public static void setCounter(String var) {
        if (mEditor != null) {
            mEditor.putString(COUNTER, var);
        }
    }

    public static void setDefaultFont(String path) {
        if (mEditor != null) {
            mEditor.putString(DEFAULT_FONT, path);
        }
    }

    public static void setDelConfigFiles(boolean hasDelete) {
        // No null check, so load has to run first; commits immediately.
        mEditor.putBoolean(DEL_CONFIG_FILES, hasDelete);
        mEditor.commit();
    }

    /**
     * @Title: setDeviceId
     * @Description: 存储deviceid
     * @param deviceId
     */
    public static void setDeviceId(String deviceId) {
        if (null != mEditor) {
            // Commits at once, so getDeviceId returns the new id right after this call.
            mEditor.putString(PREFS_DEVICE_ID, deviceId);
            mEditor.commit();
        }
    }

    /**
     * 保存发现内容更新时间戳
     * 
     * @param discovery
     */
    public static void setDisUpdateTime(String discovery) {
        if (mEditor != null) {
            mEditor.putString(DISCOVERY_CONTENT_UPDATE_TIME, discovery);
        }
    }

    public static void setDymPwdKey(String misdn) {
        // Writes the key source from which getAespassword takes everything after the first five
        // characters; commits at once and needs load first.
        mEditor.putString(ReaderPreferences.PAYMISDN, misdn);
        mEditor.commit();
    }

    public static void setDymPwdLoginStatus(boolean dynPwd) {
        // No null check, so load has to run first; commits immediately.
        mEditor.putBoolean(DYM_PWD_LOGIN, dynPwd);
        mEditor.commit();
    }

    /**
     * 存储Enterprise_ID
     * 
     * @param enpriseID
     */
    public static void setEnterpriseID(String enpriseID) {
        if (mEditor != null) {
            mEditor.putString(ENTERPRISE_ID, enpriseID);
            mEditor.commit();
        }
    }

    public static void setEyeProtectionBlueFilter(int b) {
        if (mEditor != null) {
            // Each eye-protection setter commits at once, so its getter sees the new value
            // immediately.
            mEditor.putInt(EYE_PROTECTION_BLUE_FILTER, b);
            mEditor.commit();
        }
    }

    public static void setEyeProtectionBrightness(int b) {
        if (mEditor != null) {
            mEditor.putInt(EYE_PROTECTION_BRIGHTNESS, b);
            mEditor.commit();
        }
    }

    
    public static void setEyeProtectionColorAlpha(int b) {
        if (mEditor != null) {
            mEditor.putInt(EYE_PROTECTION_COLOR_ALPHA, b);
            mEditor.commit();
        }
    }

    public static void setEyeProtectionColorColor(int b) {
        if (mEditor != null) {
            mEditor.putInt(EYE_PROTECTION_COLOR_COLOR, b);
            mEditor.commit();
        }
    }

    public static void setEyeProtectionTheme(boolean b) {
        if (mEditor != null) {
            mEditor.putBoolean(EYE_PROTECTION, b);
            mEditor.commit();
        }
    }

    /**
     * 设置用户是否第一次进入听书频道
     * @param isFirst
     */
    public static void setFirstInListenBookChannel(boolean isFirst) {
        if (mEditor != null) {
            mEditor.putBoolean(FIRST_IN_LISTENBOOK_CHANNEL, isFirst);
        }
    }

    // 半人马是否首次进入

    public static void setFirstInMnpaper(boolean flag) {
        if (mEditor != null) {
            mEditor.putBoolean(SETTING_MNPAPER_READER_FIRST_IN, flag);
        }
    }

    /**
     * 设置阅读器第一次进入标志位
     * @param flag
     */
    public static void setFirstInReader(boolean flag) {
        if (mEditor != null) {            
            mEditor.putBoolean(ISFIRSTINREADER, flag);
        }
    }

    public static void setFlippingMode(int mode) {
        if (mEditor != null) {
            // Committed through save(), which also writes any other changes staged so far.
            mEditor.putInt(FLIPPING_MODE, mode);
            save();
        }
    }

    /**
     * 悬浮按钮X坐标值
     * @param x
     */
    public static void setFloatCoorX(int x) {
        if (mEditor != null) {
            mEditor.putInt(FLOAT_COOR_X, x);
        }
    }

    public static void setFloatCoorY(int y) {
        if (mEditor != null) {
            mEditor.putInt(FLOAT_COOR_Y, y);
        }
    }
    /**
     * 设置字体大小
     * 
     * @param size
     */
    public static void setFontSize(int size) {
        if (mEditor != null) {
            mEditor.putInt(FONT_SIZE, size);
        }
    }

    public static void setGuestId(String guestId) {
        if (mEditor != null) {
            // Logs the id through NLog, then commits so getGuestId sees it at once.
            NLog.e("devtag", "setGuestId:" + guestId);
            mEditor.putString(GUEST_ID, guestId);
            mEditor.commit();
        }
    }

    public static void setHaveBindState(boolean isBind) {
        if (mEditor != null) {
            mEditor.putBoolean(IS_HAVE_BIND_STATE, isBind);
            mEditor.commit();
        }
    }

    /** 根据屏幕宽高，动态设置字间距 */
    public static void setHorizontalPercent(int horizontalPercent) {
        if (mEditor != null) {
            mEditor.putInt(READER_USER_DEFINED_HORIZONTAL_PERCENT, horizontalPercent);
            mEditor.commit();
        }
    }

    /** 设置字间距 */
    public static void setHorizontalSpace(float horizontalSpace) {
        if (mEditor != null) {
            // Staged only; getHorizontalSpace keeps returning -1 or the last committed value until
            // a commit.
            mEditor.putFloat(HORIZONTAL_SPACE, horizontalSpace);
        }
    }

    // save hostaddress returned by initialize service
    public static void setHostAddress(String hostaddress) {
        if (mEditor != null) {
            // Staged only; getHostAddress keeps returning the previous committed value, or an
            // empty string, until a commit.
            mEditor.putString(HOST_ADDRESS, hostaddress);
        }
    }

    public static void setInitData(boolean status) {
        if (mEditor != null) {
            mEditor.putBoolean(INIT_DATA, status);
        }
    }

    public static void setIsAutoBright(boolean auto) {
        if (mEditor != null) {
            mEditor.putBoolean(IS_AUTOBRIGHT, auto);
        }
    }

    /**
     * 保存是否自动订阅的标志
     * 
     * @param autoSubscribe
     */
    public static void setIsAutoSubscribe(String autoSubscribe) {
        if (mEditor != null) {
            mEditor.putString(IS_AUTO_SUBSCRIBE, autoSubscribe);
            mEditor.commit();
        }
    }

    public static void setIsBindKaixinwibo(boolean isBup) {
        if (mEditor != null) {
            mEditor.putBoolean(IS_BIND_KAIXINWIBO, isBup);
        }
    }

    public static void setIsBindRenrenwibo(boolean isBup) {
        if (mEditor != null) {
            mEditor.putBoolean(IS_BIND_RENRENWIBO, isBup);
        }

    }

    public static void setIsBindShuoKe(boolean isBup) {
        if (mEditor != null) {
            mEditor.putBoolean(IS_BIND_SHOUKE, isBup);
        }
    }

    public static void setIsBindSinawibo(boolean isBup) {
        if (mEditor != null) {
            mEditor.putBoolean(IS_BIND_SINAWIBO, isBup);
        }
    }

    /**
     * 设置是否绑定腾讯微博
     * 
     * @param isBup
     */
    public static void setIsBindTencentwibo(boolean isBup) {
        if (mEditor != null) {
            mEditor.putBoolean(IS_BIND_TENCENTWIBO, isBup);
        }
    }

    // 存储游戏 是不是第一次进入字库游戏 false为不是第一次
    public static void setIsFirstInGuess(boolean isfirst) {
        // No null check, so load has to run first; commits immediately.
        mEditor.putBoolean(ReaderPreferences.IS_FIRST_IN_GUESS, isfirst);
        mEditor.commit();
    }

    public static void setIsLatestThemeNight(boolean stauts) {
        if (mEditor != null) {
            mEditor.putBoolean(IS_LATEST_THEME_NIGHT, stauts);
            mEditor.commit();
        }
    }

    /**
     *  是否为纯离线用户
     *  
     * @param status
     */
    public static void setIsOfflineReadLogin(boolean status) {
        if (mEditor != null) {
            mEditor.putBoolean(ISOFFLINEREADLOGIN, status);
            mEditor.commit();
        }
    }

    public static void setIsShowDefaultLoginImage(boolean isshow) {
        if (mEditor != null) {
            mEditor.putBoolean(IS_SHOW_DEFAULT_LOGIN_IMAGE, isshow);
            mEditor.commit();
        }
    }

    public static void setIsUploadLocationSuc(boolean isupload) {
        // Staged only and without a null check; needs load, and a later commit for the value to
        // persist.
        mEditor.putBoolean(IS_UPLOAD_LOCATION_SUC, isupload);
    }

    /**
     * 存储最近一次进入的时间
     * 
     * @param lastTime
     */
    public static void setLastEntryTime(String lastTime) {
        // The early return behaves like the null checks elsewhere; the value is only staged.
        if (mEditor == null) {
            return;
        }
        mEditor.putString(LAST_ENTRY_TIME, lastTime);
    }

    public static void setLastLoginType(int type) {
        if (mEditor != null) {
            mEditor.putInt(LAST_LOGIN_TYPE, type);
            // Commits at once, so getLastLoginType no longer returns -1 after this call.
            mEditor.commit();
        }
    }

    public static void setLatestEnteredChannel(String entryTime) {
        if (mEditor == null) {
            return;
        }
        mEditor.putString(LATEST_ENTERED_CHANNEL, entryTime);
    }

    /** 根据屏幕宽高，动态设置行间距 */
    public static void setLinePercent(int linePercent) {
        if (mEditor != null) {
            mEditor.putInt(READER_USER_DEFINED_LINE_PERCENT, linePercent);
            mEditor.commit();
        }
    }

    /** 设置行间距 */
    public static void setLineSpace(float lineSpace) {
        if (mEditor != null) {
            mEditor.putFloat(LINE_SPACE, lineSpace);
        }
    }

    public static void setLocalBookFilterType(int type) {
        if (mEditor != null) {
            mEditor.putInt(LOCAL_BOOK_FILTER_TYPE, type);
        }
    }

    public static void setLocalBookSortType(int type) {
        if (mEditor != null) {
            // Stored for the sort type, but getLocalBookSortType returns 1 without reading this
            // entry.
            mEditor.putInt(LOCAL_BOOK_SORT_TYPE, type);
        }
    }

    /**
     *  设置客户端登录图片id
     *  
     * @param loginImageId
     */
    public static void setLoginImageId(String loginImageId) {
        if (mEditor != null) {
            mEditor.putString(LOGIN_IMAGE_ID, loginImageId);
            mEditor.commit();
        }
    }

    public static void setLoginMode(boolean isOffLine) {
        if (mEditor != null) {

            mEditor.putBoolean(IS_OFFLINE, isOffLine);
            mEditor.commit();
        }
    }

    // 半人马字体级别
    public static void setMnpaperFontLevel(int size) {
        if (mEditor != null) {
            mEditor.putInt(MNPAPER_FONT_LEVEL, size);
        }
    }

    /**
     * 设置阅读器的自动播放模式
     * 
     * @param mode
     */
    public static void setMode(int mode) {
        if (mEditor != null) {
            mEditor.putInt(MODE, mode);
        }
    }

    /**
     * 存储进度ID
     * 
     * @param bookId
     */
    public static void setMyProgressId(int bookId) {
        if (mEditor != null) {
            mEditor.putInt(MY_PROGRESS_ID, bookId);
        }
    }

    public static void setNightTheme(boolean stauts) {
        if (mEditor != null) {
            mEditor.putBoolean(NIGHTTHEME, stauts);
            mEditor.commit();
        }
    }

    public static void setNightValue(int brightness) {
        if (mEditor != null) {
            // Staged only; getNightValue returns DEFAULT_BRIGHTNESS until the value is committed.
            mEditor.putInt(NIGHT_VALUE, brightness);
        }
    }

    public static void setNotPrompt(boolean isnotPrompt) {
        if (mEditor != null) {
            mEditor.putBoolean(NOT_PROMPT, isnotPrompt);

        }
    }

    /**
     * 存储离线提示标志
     * @param isRemind
     */
    public static void setOfflineDownloadRemind(boolean isRemind) {
        if (mEditor != null) {
            mEditor.putBoolean(OFFLINE_DOWNLOAD_REMIND, isRemind);
        }
    }

    /**
     * 存储离线下载设置
     * @param onlyWifiDownload
     */
    public static void setOfflineDownloadStatus(boolean onlyWifiDownload) {
        if (mEditor != null) {            
            mEditor.putBoolean(OFFLINE_DOWNLOAD_SETTING, onlyWifiDownload);
        }
    }

    public static void setOpenAudio(boolean isOpen) {
        if (mEditor != null) {
            mEditor.putBoolean(OPEN_AUDIO, isOpen);
        }
    }

    public static void setOpenVibra(boolean isOpen) {
        if (mEditor != null) {
            mEditor.putBoolean(OPEN_VIBRA, isOpen);
        }
    }

    public static void setPageIdForLocal(String PageID) {
        if (mEditor != null) {
            mEditor.putString(LOCALPAGEID, PageID);
        }
    }

    public static void setPageNameForLocal(String PageName) {
        if (mEditor != null) {
            mEditor.putString(LOCALPAGENAME, PageName);
        }
    }

    public static void setPageNameForSetting(String PageName) {
        if (mEditor != null) {
            mEditor.putString(SETTINGPAGENAME, PageName);
        }
    }

    public static void setPaperTimestamp(String nowPeriodicTime) {
        if (mEditor != null) {
            mEditor.putString(PAPERTIMESTAMP, nowPeriodicTime);
        }
    }

    public static void setParagraphPercent(int paragraphPercent) {
        if (mEditor != null) {
            mEditor.putInt(READER_USER_DEFINED_PARAGRAPH_PERCENT, paragraphPercent);
            mEditor.commit();
        }
    }

    /** 设置段落间距 */
    public static void setParagraphSpace(float paragraphSpace) {
        if (mEditor != null) {
            mEditor.putFloat(PARAGRAPH_SPACE, paragraphSpace);
        }
    }

    public static void setPhoneIsim(String isim) {
        if (mEditor != null) {
            mEditor.putString(PHONE_ISIM, isim);
        }
    }

    /**
     * 存储预置书籍倒数第二次刷新时间
     * 
     * @param aPreLastTime
     */
    public static void setPreLastEntryTime(String aPreLastTime) {
        if (mEditor == null) {
            return;
        }
        mEditor.putString(PRE_LAST_ENTRY_TIME, aPreLastTime);
    }

    public static void setPrecedeUpdateVersion(String version) {
        if (mEditor != null) {
            mEditor.putString(PRECEDE_UPDATE_VERSION, version);
        }

    }

    public static void setPresetBooks(boolean status) {
        if (mEditor != null) {
            mEditor.putBoolean(PRESET_BOOKS, status);
        }
    }

    public static void setQuitBookReaderUnAlert(boolean unAlerted) {
        if (mEditor == null) {
            return;
        }
        // Passing true writes false under IS_SHOW_HINT_WINDOW, the same entry setShowHintWindow
        // writes directly, so whichever of the two calls runs last decides both getters.
        mEditor.putBoolean(IS_SHOW_HINT_WINDOW, !unAlerted);// 意义与{@code setShowHintWindow}意义相反
    }

    // 存储随机数
    public static void setRandom(String random) {
        if (mEditor != null) {
            mEditor.putString(PREFS_RANDOM_ID, random);
            mEditor.commit();
        }
    }

    // 阅读器布局格式
    public static void setReaderFormat(int flag) {
        if (mEditor != null) {
            mEditor.putInt(READER_FORMAT_TYPE, flag);
            mEditor.commit();
        }
    }

    public static void setReaderModeValue(boolean isMultPage) {
        if (mEditor != null) {
            mEditor.putBoolean(READER_MODE_VALUE, isMultPage);
        }
    }

    /**
     * 设置记住密码的值
     * 
     * @param b
     */
    public static void setRememberPassword(boolean b) {
        if (mEditor != null) {
            mEditor.putBoolean(REMEMBER_PASSWORD, b);
        }
    }

    public static void setSDKUserName(String userName) {
        if (mEditor != null) {
            mEditor.putString(SDK_USER_NAME, userName);
            mEditor.commit();
        }

    }

    /**
     * 屏幕关闭时间
     * 
     * @param timeout
     */
    public static void setScreenOffTimeout(int timeout) {
        if (mEditor != null) {
            mEditor.putInt(SCREEN_OFF_TIMEOUT, timeout);
        }
    }

    public static void setScreenOffTimerBak(int screenTimer) {
        // No null check, so load has to run first; commits immediately.
        mEditor.putInt(SCREEN_OFF_TIMER_BAK, screenTimer);
        mEditor.commit();
    }

    /**
     * 存储线上搜索的分类条件
     * 
     * @param param
     */
    public static void setSearchCatagoryFilter(String param) {
        if (mEditor != null) {
            mEditor.putString(SEARCH_CATAGORY_FILTER, param);
        }
    }

    /**
     * 存储线上搜索的CP条件
     * 
     * @param param
     */
    public static void setSearchCpFilter(String param) {
        if (mEditor != null) {
            mEditor.putString(SEARCH_CP_FILTER, param);
        }
    }

    /**
     * 存储搜索类型值
     */
    public static void setSearchType(String param) {
        if (mEditor != null) {
            mEditor.putString(SEARCHTYPE, param);
        }
    }

    public static void setSettingDefault(boolean isSetting) {
        if (mEditor != null) {

            mEditor.putBoolean(SETTING_DEFAULT, isSetting);
        }
    }

    public static void setShortcut(boolean isAdded) {
        if (mEditor != null) {

            mEditor.putBoolean(BTOC_SHORTCUT, isAdded);
        }
    }

    public static void setShowHintWindow(boolean show) {
        if (mEditor == null) {
            return;
        }
        // Writes the same entry as setQuitBookReaderUnAlert, without the negation; staged only.
        mEditor.putBoolean(IS_SHOW_HINT_WINDOW, show);
    }

    public static void setSoundButtonFlipPage(boolean isOpened) {
        if (mEditor != null) {
            mEditor.putBoolean(SOUND_BUTTON_FLIP_PAGE, isOpened);
        }
    }

    /**
     * 存储statusbar的高度
     * 
     * @param statusbarheight
     */
    public static void setStatusbarHeight(int statusbarheight) {
        if (mEditor != null) {

            mEditor.putInt(STATUSBAR_HEIGHT, statusbarheight);
        }
    }

    public static void setStorePosition(String position) {
        if (mEditor != null) {
            mEditor.putString(STORE_POSITION, position);
        }
    }

    public static void setSystemScreenBrightness(int mode) {
        if (mEditor != null) {
            mEditor.putInt(SYSTEM_SCREEN_BRIGHTNESS_MODE, mode);
        }
    }

    /**
     * 系统屏幕关闭时间
     * 
     * @param timeout
     */
    public static void setSystemScreenOffTimeout(int timeout) {
        if (mEditor != null) {
            mEditor.putInt(SYSTEM_SCREEN_OFF_TIMEOUT, timeout);
        }
    }

    // 存储全局时间戳
    public static void setTimestamp(String timeStamp) {
        if (mEditor != null) {
            // Staged only; getTimestamp keeps its fixed fallback until a commit.
            mEditor.putString(TIMESTAMP, timeStamp);
        }

    }

    /**
     * 存储token
     * 
     * @param token
     */
    public static void setToken(String token) {
        if (mEditor != null) {
            // Staged only, unlike setTpToken below, which commits at once.
            mEditor.putString(TOKEN, token);
        }
    }

    public static void setTotalAmount(int amount) {
        if (mEditor != null) {

            mEditor.putInt(TOTAL_AMOUNT, amount);
            // Commits immediately, so getTotalAmount sees the new amount right away.
            mEditor.commit();
        }
    }

    public static void setTpLoginType(int type) {
        if (mEditor != null) {
            mEditor.putInt(TP_LOGIN_TYPE, type);
            mEditor.commit();
        }
    }

    public static void setTpToken(String tpToken) {
        if (mEditor != null) {
            mEditor.putString(TP_TOKEN, tpToken);
            mEditor.commit();
        }
    }

    public static void setUpdateCounter(String counter) {
        if (mEditor != null) {
            mEditor.putString(UPDATE_COUNTER, counter);
        }
    }

    /**
     * @param message
     */
    public static void setUpdateMessage(String message) {
        if (mEditor != null) {
            mEditor.putString(UPDATE_MESSAGE, message);

        }
    }

    /**
     * @param update_must
     */
    public static void setUpdateMust(boolean update_must) {
        if (mEditor != null) {
            // Staged only; getUpdateMust returns the last committed flag, or false, until a
            // commit.
            mEditor.putBoolean(UPDATE_MUST, update_must);

        }
    }

    /**
     * @param url
     */
    public static void setUpdateUrl(String url) {
        if (mEditor != null) {
            mEditor.putString(UPDATE_URL, url);

        }
    }

    /**
     * @param version
     */
    public static void setUpdateVersion(String version) {
        if (mEditor != null) {
            mEditor.putString(UPDATE_VERSION, version);

        }
    }

    // 存储登录成功的第一天
    public static void setUploadSucDay(String day) {
        // Staged only and without a null check; needs load and a later commit to persist.
        mEditor.putString(LOGIN_DAY, day);
    }

    /**
     * 存储用户的ID
     * 
     * @param userId
     */
    public static void setUserID(String userId) {
        if (mEditor != null) {
            mEditor.putString(USER_ID, userId);

            // Commits at once, so getUserID stops returning its default right after this call.
            mEditor.commit();
        }
    }

    /**
     * 存储付费用户的状态, true:付费用户，即可以看vip内容，自动订阅；false:非p用户
     * 
     * @param isPay
     */
    public static void setUserType(boolean isPay) {
        if (mEditor != null) {
           
            // Staged only; getUserType returns true until a false value has been committed.
            mEditor.putBoolean(USER_TYPE, isPay);
        }
    }

    public static void setVersionTypePosition(int versionPosition) {
        if (mEditor != null) {
            mEditor.putInt(TYPE_VERSION_POSITION, versionPosition);
        }
    }

    /** 根据屏幕宽高，动态设置行间距 */
    public static void setVerticalPercent(int verticalPercent) {
        if (mEditor != null) {
            // Commits right away, unlike setVerticalSpace below, which only stages.
            mEditor.putInt(READER_USER_DEFINED_VERTICAL_PERCENT, verticalPercent);
            mEditor.commit();
        }
    }

    /** 设置行间距 */
    public static void setVerticalSpace(float verticalSpace) {
        if (mEditor != null) {
            // Staged float read back by getVerticalSpace, which returns -1 until a commit has
            // written it.
            mEditor.putFloat(VERTICAL_SPACE, verticalSpace);
        }
    }
}
