package com.obletec.bplusc.reader;

/**
 * 阅读界面的按钮类型
 */
public enum ButtonType {
    /** 空按钮. */
    NULL,

    /** 进度调节按钮. */
    PROGRESSBUTTON,

    /** 阅读方式选择按钮. */
    DISPLAYBUTTON,

    /** 阅读字体大小按钮. */
    FONTSIZE,

    /** 更多按钮. */
    MOREBUTTON,

    /** 听书按钮. */
    TTSBUTTON,

    /** 日夜模式按钮. */
    DAYMODEBUTTON,

    /** 减小字体按钮. */
    FONTDECREASE,

    /** 放大字体按钮. */
    FONTINCREASE,

    /** 降低亮度按钮. */
    LIGHTDOWN,

    /** 升高亮度按钮. */
    LIGHTUP,

    /** 标准格式按钮. */
    FORMATSTANDARD,

    /** 紧凑格式按钮. */
    FORMATCOMPACT,

    /** 宽松格式按钮. */
    FORMATLOOSE,

    /** 自定义格式按钮. */
    FORMATUSERDEFINED,

    /** 平滑流畅翻页按钮. */
    FLIPSMOOTH,

    /** 仿真翻页按钮. */
    FLIPSIMULATE,

    /** 平移翻页按钮. */
    FLIPTRANSLATE,

    /** 无翻页特效按钮. */
    FLIPNONE,

    /** 白色主题按钮. */
    THEMEWHITE,

    /** 绿色主题按钮. */
    THEMEGREEN,

    /** 羊皮纸主题按钮. */
    THEMESHEEPSKIN,

    /** 粉色主题按钮. */
    THEMEPINK,

    /** 黑色主题按钮. */
    THEMEDARK,

    /** 夜间阅读按钮. */
    THEMENIGHT,

    /** 白天阅读按钮. */
    THEMEDAY,

    /** 黑体阅读按钮. */
    FONTSYSTEM,

    /** 宋体阅读按钮. */
    FONTSONGDYNASTY,

    /** 印刷体阅读按钮. */
    FONTPRINTED,

    /** 字体组阅读按钮. */
    FONTGROUP,

    /** 本地播放女声. */
    LOC_VOICE_FEMALE,

    /** 本地播放男声. */
    LOC_VOICE_MALE,

    /** 在线播放女声. */
    VOICE_FEMALE,

    /** 在线播放男声. */
    VOICE_MALE,
    /** 网络小玲 */
    VOICE_NET_XIAOLING,
    /** 网络小辉 */
    VOICE_NET_XIAOHUI,
    /** 网络小莹 */
    VOICE_NET_XIAOYING,
    /** 网络小鑫 */
    VOICE_NET_XIAOXIN,
    /** 网络广东话 */
    VOICE_NET_GUANGDONG,
    /** 网络四川话 */
    VOICE_NET_SICHUAN,
    /** 网络东北话 */
    VOICE_NET_DONGBEI,
    /** 网络湖南话 */
    VOICE_NET_HUNAN,
    /** 章节和书签按钮. */
    CHAPTERANDBOOKMARK,

    /** 添加书签按钮. */
    ADDBOOKMARK,

    /** 收藏按钮. */
    COLLECTION,

    /** 下载按钮. */
    DOWNLOAD,

    /** 下一章按钮. */
    NEXTBUTTON,

    /** 上一章按钮. */
    PREBUTTON,

    /** 重置阅读界面默认进度按钮. */
    RESETBUTTON,

    /** 减少字体按钮. */
    DECREASEBUTTON,

    /** 增大字体按钮. */
    INCREASEBUTTON,

    /** 本地朗读按钮. */
    TTS_LOCAL,

    /** 播放按钮. */
    TTSPLAYBUTTON,

    /** 在线朗读按钮. */
    TTS_ONLINE,

    /** 退出听书按钮. */
    TTSFINISHBUTTON,

    /** 听书更多设置按钮. */
    TTSMOREBUTTON,

    /** 分享按钮. */
    SHAREBUTTON,

    /** 推荐按钮. */
    RECOMMENDBUTTON,

    /** 书票按钮. */
    TICKETBUTTON,

    /** 评分按钮. */
    SCOREBUTTON,

    /** 评论按钮. */
    COMMENTBUTTON,

    /** 送礼物按钮. */
    PRESENTBUTTON,

    /** 书籍详情按钮. */
    DETAILBUTTON,

    /** 添加书签按钮. */
    BOOKMARKBUTTON,

    /** 收藏书籍按钮. */
    COLLECTBUTTON,

    /** 章节列表按钮. */
    LISTBUTTON,
    
    /** 图文混排. */
    mixMode,
    
    /** 大图模式. */
    bigPictureMode,
    
    /** 小图模式. */
    morePictureMode,
    
    /** 舒适. */
    comfort,
    
    /** 缓慢. */
    slow,
    
    /** 关闭. */
    close,
    /** 播放按钮*/
    PLAYBUTTON,
    /** 亮度按钮*/
    BRIGHTBUTTON,
    /** 裁剪按钮*/
    CUTTINGBUTTON,
    /** 缩放按钮*/
    ZOOMBUTTON,
	/**seekbar**/
    SEEKBAR,
    /**方向按钮**/
    ORIENTATIONBUTTON,
    /** 离开阅读页*/
    LEAVEREADERPAGE,
    /**添加到书架**/
    ADDTOBOOKSHELF,
    /**评论**/
    COMMENT,
    /**摘要页**/
    ABSTRACTPAGE,
    /** 定时器 */
    TIMER10,
    /**
     * Like TIMER10, these are timer options, each presumably named by the minutes in its suffix,
     * from 20 up to 120.
     */
    TIMER20,
    TIMER30,
    TIMER60,
    TIMER90,
    TIMER120,
    /** 所有的选择项的一个button**/
    ALLCHOICEBUTTON,
    /**
     * Button types for the book and the author.
     */
    BOOKBUTTON,
    AUTHORBUTTON,
    

}
