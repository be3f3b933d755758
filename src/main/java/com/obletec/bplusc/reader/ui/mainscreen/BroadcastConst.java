/*
 * Holds the action strings used to send and filter broadcast Intents across the reader. Most
 * values are a fixed literal followed by PACKAGE_NAME, so they are compile-time constants whose
 * final text is copied into every class that reads them. Changing PACKAGE_NAME or a prefix
 * therefore means recompiling both senders and receivers, because an IntentFilter matches only the
 * exact same action text.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 常量广播
 */
public class BroadcastConst {
    /**
     * Suffix appended to many action names below; it only has to be the same on the sending and
     * receiving side, as nothing here checks it against the installed package.
     */
    public static final String PACKAGE_NAME = "com.ixmerex.sdk";

    /**
     * 更新播放信息
     */
    public static final String ACTION_UPDATE_PLAYINFO = "action_update_playinfo_b+c" + PACKAGE_NAME;
    /**
     * 删除播放器插件
     */
    public static final String ACTION_DELETE_PLAYVEDIOPLUGIN = "action_delete_playvedioplugin" + PACKAGE_NAME;

    /**
     * The 'b+c' text sits inside the quotes, so its plus signs are characters of the action name
     * and only the final + concatenates PACKAGE_NAME.
     */
    public static final String ACTION_PLAYER_NOTIFACTION_PRE = "action_notifaction_pre_b+c" + PACKAGE_NAME;
    public static final String ACTION_PLAYER_NOTIFACTION_PLAY = "action_notifaction_play_b+c" + PACKAGE_NAME;
    public static final String ACTION_PLAYER_NOTIFACTION_NEXT = "action_notifaction_next_b+c+ PACKAGE_NAME";
    public static final String ACTION_PLAYER_NOTIFACTION_COLAPSE = "action_notifaction_b+c+ PACKAGE_NAME";

    // 开始tts 朗读
    public static final String ACTION_TTS_START = "action_tts_start" + PACKAGE_NAME;
    // 关闭tts 朗读
    public static final String ACTION_TTS_PAUSE = "action_tts_pause" + PACKAGE_NAME;

    // 心情提示信息请求成功
    public static final String GET_RECOMMENDMSG_SUCCESS = "GET_RECOMMENDMSG_SUCCESS" + PACKAGE_NAME;

    // 心情提示信息切换到夜间模式
    public static final String GET_RECOMMENDMSG_CHANGE_TO_NIGHT = "GET_RECOMMENDMSG_CHANGE_TO_NIGHT" + PACKAGE_NAME;

    // 网络连接变化广播
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"
            + PACKAGE_NAME;

    // 本地书架更多位置,书签管理,更新书签
    public static final String ACTION_LOCALBOOKMARK_UPDATE_DATA = "action_localbookmark_update_data"
            + PACKAGE_NAME;

    // 本地书架页面,更新图片
    public static final String ACTION_LOCALBOOKSHELF_UPDATE_IMAGE = "action_localbookshelf_update_image"
            + PACKAGE_NAME;

    // 自动登录,更新"我的最近信息"
    public static final String ACTION_GET_RECENTLY_INFO = "action_get_recently_info_b+c" + PACKAGE_NAME;

    // 系统音频焦点管理器获取
    public static final String ACTION_AUDIOFUCUSMANAGER_GET = "action_audiofucusnamager_get"
            + PACKAGE_NAME;
    // 系统音频焦点管理器丢失
    public static final String ACTION_AUDIOFOCUSMANAGER_LOST = "action_audiofucusmanager_lost"
            + PACKAGE_NAME;

    // 笔记加载失败
    public static final String ACTION_BOOKNOTE_LOAD_FAIL = "action_booknote_load_fail";
    // 笔记加载成功
    public static final String ACTION_BOOKNOTE_LOAD_SUCCESS = "action_booknote_load_success";

    /**
     * 加入PDF密码处理广播监听器
     */
    public static final String PDF_PASSWORD_BROADCAST = "pdf_password_broadcast" + PACKAGE_NAME;

    /**
     * Kept distinct from PDF_PASSWORD_BROADCAST, so a receiver registered for one PDF action does
     * not get the others.
     */
    public static final String PDF_FINISH_BROADCAST = "pdf_finish_broadcast" + PACKAGE_NAME;

    public static final String PDF_BROADCAST_RECEIVER = "pdf_broadcast_receiver" + PACKAGE_NAME;

    /**
     * 插件安装成功广播
     */
    public static final String PLUGIN_INSTALL_ACTION = "PLUGIN_INSTALL_ACTION" + PACKAGE_NAME;
    /**
     * 弹出解压提示框广播
     */
    public static final String PLUGIN_UNZIP_ACTION = "PLUGIN_UNZIP_ACTION" + PACKAGE_NAME;
    /**
     * 更新插件安装和解压等页面广播
     */
    public static final String PLUGIN_UNZIP_COMPLETED = "PLUGIN_UNZIP_COMPLETED" + PACKAGE_NAME;

    // 更新预置书的书架数据广播
    public static final String ACTION_PRESET_BOOK_DEL = "action_preset_book_del" + PACKAGE_NAME;

    //修改本地书架和书城用户头像和背景
    public static final String ACTION_MEMBERZONEIMAGE_UPDATE = "action_memberZoneImage_update" + PACKAGE_NAME;
    
    /**
     * 后台下载封面成功，刷新列表广播
     */
    public static final String COVER_DOWNLOAD_FINISH = "cover_download_finish_b+c" + PACKAGE_NAME;
    
    public static final String ACTION_LOCAL_ADVERTISE_UPDATE = "action_local_advertise_update" + PACKAGE_NAME;
    
	/**
	 * Declared as a compile-time constant like its neighbours, so a switch over action strings can
	 * use it as a case label.
	 */
	public static final String ACTION_LOCAL_MEMBER_UPDATE = "action_local_member_update" + PACKAGE_NAME;
    // 图书下载完成广播
    public static final String ACTION_DOWNLOAD_FINISH  = "action_download_finish" + PACKAGE_NAME;
    
    /**
     * 客户端下载Broadcast
     */
    public static final String CLIENT_DOWNLOAD_BROADCAST = "CLIENT_DOWNLOAD_BROADCAST" + PACKAGE_NAME;
    
    /**
     * 客户端下载报纸并加入书架
     */
    public static final String CLIENT_DOWNLOAD_NEWSPAPER_BROADCAST = "CLIENT_DOWNLOAD_NEWSPAPER_BROADCAST" + PACKAGE_NAME;
    
    /**
     * 客户端下载插件
     */
    public static final String CLIENT_DOWNLOAD_PLUGIN_BROADCAST = "CLIENT_DOWNLOAD_PLUGIN" + PACKAGE_NAME;
    
    /**
     * Paired with MAIN_SCREEN_RECOVER_INTERCEPT_ACTION below; the two values differ only in the
     * leading word.
     */
    public static final String MAIN_SCREEN_ABANDON_INTERCEPT_ACTION = "MAIN_SCREEN_ABANDON_INTERCEPT_ACTION" + PACKAGE_NAME; 
    
    /**
     * Counterpart of the abandon action; a receiver that handles both must list each string in its
     * filter.
     */
    public static final String MAIN_SCREEN_RECOVER_INTERCEPT_ACTION = "MAIN_SCREEN_RECOVER_INTERCEPT_ACTION" + PACKAGE_NAME; 
    
    public static final String LOCAL_BOOKSHELF_DISMISS_POPUPWINDOW_ACTION = "LOCAL_BOOKSHELF_DISMISS_POPUPWINDOW_ACTION" + PACKAGE_NAME; 
    
    public static final String MEMORY_RESIDENT_UPGRADE = "MEMORY_RESIDENT_UPGRADE" + PACKAGE_NAME; 
    
    public static final String CLIENT_UPDATE_BROADCAST = "CLIENT_UPDATE_BROADCAST" + PACKAGE_NAME; 
    /**
     * Android's own SMS-received action, left without the suffix so it matches what the system
     * sends.
     */
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED"; 
    
    // WebView刷新用的广播的KEY 
    public static final String WEB_VIEW_REFRESH_ACTION = "WEB_VIEW_REFRESH_ACTION" + PACKAGE_NAME; 
    
    // 切换城市刷新用的广播的KEY 
    public static final String CHANGE_CITY_REFRESH_ACTION = "CHANGE_CITY_REFRESH_ACTION" + PACKAGE_NAME; 
    public static final String AUTHENTICATE_SUCCESS = "AUTHENTICATE_SUCCESS" + PACKAGE_NAME;
    public static final String PERSONAL_PAGE_UNBIND_BROADCAST = "PERSONAL_PAGE_BIND_BROADCAST" + PACKAGE_NAME;
    public static final String FINISH_COMMON_WEB_PAGE = "FINISH_COMMON_WEB_PAGE" + PACKAGE_NAME;
    public static final String OFFLINE_DOWNLOAD_BROADCAST = "OFFLINE_DOWNLOAD_BROADCAST" + PACKAGE_NAME;
    
    /**
     * Lowercase prefix followed directly by the suffix, e.g. 'action_identity_change' then
     * PACKAGE_NAME, with no separator between them.
     */
    public static final String ACTION_IDENTITY_CHANGE = "action_identity_change" + PACKAGE_NAME;

    
    public static final String PLAY_MEDIAPLAYER = "PLAY_MEDIAPLAYER" + PACKAGE_NAME;
    /**
     * The literal's spelling is part of the contract: senders and receivers must use this
     * constant, not retyped text, to stay in step.
     */
    public static final String USER_INFO_MODIFYED_ACTION = "USER_INFO_MODIFYED_ACTION" + PACKAGE_NAME;
    
	public static final String USER_SCORE_EXCHANGED_ACTION = "USER_SCORE_EXCHANGED_ACTION" + PACKAGE_NAME;
    
	public static final String NEWSPAPER_TAB_URL_AVAILABLE = "NEWSPAPER_TAB_URL_AVAILABLE" + PACKAGE_NAME;
	
	/**
	 * A fully qualified class name kept as-is, with no PACKAGE_NAME suffix, so it can be used
	 * where a component class name is expected.
	 */
	public static final String OFFICE_MAIN_ACTIVTIY = "com.ophone.reader.ui.office.OfficeReader";
	
    //添加Office文件关联打开广播
	public static final String OFFICE_BROADCAST_RECEIVER = "office_broadcast_receiver" + PACKAGE_NAME;
	
	//office广播接收器的ID
	public static final String OFFICE_BRIGHT_BROADCAST_RECEIVER = "office_bright_broadcast_receiver";
	
	//Office 信息 
	public static final String OFFICE_APP_PACKAGE = "com.ophone.reader.office";
	
	/**
	 * Ends in fixed package-style text instead of PACKAGE_NAME, so it stays the same if
	 * PACKAGE_NAME changes.
	 */
	public static final String PLUGIN_SETUP_COMPLETE_NOTIFY_OFFICE_CONTINUE = "plugin_setup_complete_notify_office_continue_com.ophone.reader.ui";
	
    /**
     * Unsuffixed: the literal alone is the whole action name.
     */
    public static final String SEND_SMS_BROADCAST_RECEIVER = "send_sms_broadcast_receiver";

    /**
     * Also unsuffixed; its casing must match the sender exactly, since action matching compares
     * strings case-sensitively.
     */
    public static final String OFFICE_ONPAUSE_ACTION = "office_onPause";
    
    //Office  通知P 插件“书籍阅读页面关闭”广播
    public static final String FINISH_OFFICE_ACTION = "com.ophone.reader.ui.office.finish";
    
	//Office  通知P 插件“章节列表页面打开”广播
	public static final String CHAPTER_LIST_PAGE = "CHAPTER_LIST_PAGE" + PACKAGE_NAME;

	//Office  通知P 插件“阅读页面打开”广播
	public static final String READER_PAGE = "READER_PAGE" + PACKAGE_NAME;

}
