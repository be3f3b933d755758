/*
 * Plain data holder for one chapter: name, start position, book name, record id.
 */
package com.md.yunread.app.model;

public class BookChapter {

    public long id;
    
    public String bookChapterName; // 所属章节名称
    
    public String bookChapterBeginPosition; // 所属章节开始位置
    
    public String bookName;
    
    public String recordid;

}
