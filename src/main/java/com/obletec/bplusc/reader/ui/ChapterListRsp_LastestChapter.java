/*
 * Plain holder for one chapter's ID, name, update time, size and volume name, all strings.
 */
package com.obletec.bplusc.reader.ui;

public class ChapterListRsp_LastestChapter {
    public String chapterId;			 // 章节ID
    public String chapterName;			 // 章节名称
    public String updateTime;			 // 更新时间
    public String chapterSize;			 // 章节大小
    public String volumnName;            // 卷名
}
