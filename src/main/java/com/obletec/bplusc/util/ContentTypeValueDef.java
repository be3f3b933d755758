/*
 * Content-type codes in int and string pairs whose values equal the matching ChannelValueDef
 * channel codes; for example, book is 1 in both classes.
 */
package com.obletec.bplusc.util;

/**
 * contenttype值定义类
 */
public class ContentTypeValueDef {
    
    /*
     * 添加与频道对应的contenttype值
     */

    //书籍
    public static final int CONTENT_TYPE_INT_BOOK = 1;
    public static final String CONTENT_TYPE_BOOK = "1";

    //漫画
    public static final int CONTENT_TYPE_INT_COMIC = 2;
    public static final String CONTENT_TYPE_COMIC = "2";
    /**
     * Holds the same "2" as CONTENT_TYPE_COMIC, so a comparison against either matches the same
     * input.
     */
    public static final String CONTENT_TYPE_COMIC_2 = "2";

    //电子杂志
    public static final int CONTENT_TYPE_INT_MAGAZINE = 3;
    public static final String CONTENT_TYPE_MAGAZINE = "3";

    //语音
    public static final int CONTENT_TYPE_INT_LISTEN = 5;
    public static final String CONTENT_TYPE_LISTEN = "5";

    //图志/前时尚
    public static final int CONTENT_TYPE_INT_IMAGE = 6;
    public static final String CONTENT_TYPE_IMAGE = "6";
    
    //通讯
    public static final String CONTENT_TYPE_PAPER_ZX = "7";

}
