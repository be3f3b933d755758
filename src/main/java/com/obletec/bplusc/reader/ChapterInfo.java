/*
 * Holds one chapter-list entry: its display name and a type code that says which of the six row
 * kinds it is.
 */
package com.obletec.bplusc.reader;

public class ChapterInfo {

    /*
     * 定义章节子类型，最近章节、卷、普通章节
     */
    public static final int Lasted_Title_Chapter = 0;

    public static final int Lasted_Chapter = 1;

    public static final int Volumn_Title_Chapter = 2;

    public static final int Common_Chapter = 3;

    public static final int More_Title_Chapter = 4;

    public static final int More_Chapter = 5;
    private String mChapterID;

    private String mChapterName;

    /* 章节类型 */
    protected int mChapterInfo_Type = Common_Chapter;

    /**
     * Defaults to Common_Chapter with no name, so getChapterName returns null.
     */
    public ChapterInfo() {

        mChapterInfo_Type = Common_Chapter;
    }

    /**
     * @param type
     *            章节类型
     * @param name
     *            章节名称
     */
    public ChapterInfo(int type, String name) {

        // The type is stored as given; it is not checked against the six constants above.
        mChapterInfo_Type = type;
        mChapterName = name;
    }

    public String getChapterID() {
        return mChapterID;
    }

    public int getChapterInfoType() {
        return mChapterInfo_Type;
    }

    public String getChapterName() {
        return mChapterName;
    }
}
