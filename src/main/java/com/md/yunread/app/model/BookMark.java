/*
 * Public-field bookmark record: book id, add time, start position, detail, progress, book name and
 * path.
 */
package com.md.yunread.app.model;

public class BookMark {
    public String recordid;
    public String bookMarkAddTime;
    public int bookMarkId;
    public int bookMarkBeginPosition;
    public String bookMarkDetail;
    public String bookMarkProgress;
    public String bookName;
    public String bookPath;
}
