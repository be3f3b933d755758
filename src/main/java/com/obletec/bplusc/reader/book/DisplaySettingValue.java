package com.obletec.bplusc.reader.book;

/**
 * Theme ids double as indexes into the theme colour and background arrays, so these values must
 * stay 0 to 5 and contiguous.
 */
public class DisplaySettingValue {

    // 主题
    /**
     * 主题类型：0,白色(默认) 1,绿色 2,羊皮纸 3,粉色 4,黑色 5,夜间
     */
    public final static int THEME_WHITE = 0; // 白色

    public final static int THEME_GREEN = 0x01; // 绿色

    public final static int THEME_SHEEPSKIN = 0x02; // 羊皮纸

    public final static int THEME_PINK = 0x03; // 粉色

    public final static int THEME_DARK = 0x04; // 黑色

    public final static int THEME_NIGHT = 0x05; // 夜间

    // 版式
    /**
     * 行距：紧凑（1）、标准（1.25）、略宽（1.5）
     */

    public final static float LINESPACE_COMPACT = 1.0f;// 紧凑1

    public final static float LINESPACE_STANDARD = 1.25f;// 标准1.25

    public final static float LINESPACE_LOOSE = 1.5f;// 略宽1.5

    // 翻页模式

    public final static int FLIP_MODE_NONE = 0x00;//无效
    
    /**
     * Only this mode draws the image backgrounds for the white, green and dark themes.
     */
    public final static int FLIP_MODE_SIMULATE = 0x01; // 仿真翻页
    
    //拖动翻页
    public final static int FLIP_MODE_SMOOTH = 0x02; // 拖动翻页
    
    //覆盖翻页
    public final static int FLIP_MODE_TRANSLATE = 0x03; // 覆盖翻页
    
    /**
     * 不支持的主题ID返回false
     * 
     * @param themeId
     * @return
     */
    public static boolean isSupportedTheme(int themeId) {
        // Accepts exactly the six ids 0 to 5. Callers should check an id here before using it as
        // an array index.
        if (themeId == THEME_WHITE || themeId == THEME_DARK
                || themeId == THEME_GREEN || themeId == THEME_NIGHT
                || themeId == THEME_PINK || themeId == THEME_SHEEPSKIN) {
            return true;
        }
        return false;
    }

}
