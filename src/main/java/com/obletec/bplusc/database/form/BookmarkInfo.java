/*
 * Abstract holder of one bookmark's content, chapter, logo, reading-progress and position values,
 * all kept as strings. Bookmark keys its map by contentID.
 */
package com.obletec.bplusc.database.form;

public abstract class BookmarkInfo {
    public String authorName;
    public String bigLogo;
    public String bookmarkID;
    public String chapterID;
    public String chapterName;
    public String contentID;
    public String contentName;
    public String contentType;
    public String iconLocalUrl;
    public String userId;
    public String isSerialBook; // 是否是连载书
    public String smallLogo;
    public String readProgress;
    public String position; 
    
}
