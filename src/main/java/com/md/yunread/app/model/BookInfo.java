/*
 * Holds one book's descriptive, file, price, shelf, reading and recommendation values as a mutable
 * bean with private fields and public accessors; Borrow embeds an instance of it. It implements
 * Serializable and no field is transient, so Java serialization writes every field, including the
 * primitives that default to zero. Three constructors fill different subsets and leave the rest at
 * their defaults, so callers add the remainder through setters. Several fields answer to two
 * accessor spellings that share one field, so a value written through either spelling is read back
 * through both.
 */
package com.md.yunread.app.model;

import java.io.Serializable;

public class BookInfo implements Serializable {
    private String ISBN;
    private String filesize;//文件大小
    private String bookTitle;
    private String author;
    private String publish;
    private String publishdate;
    /**
     * Boxed Integer, like bookType, readStatusid, librarycollection, rackid, num, redid, sortID
     * and cbookid: it stays null until set, and unboxing a getter result into an int before then
     * throws NullPointerException.
     */
    private Integer pageNum;
    private String abstrast;
    private String subhead;
    private String nosymbolisbn;

    private String bookLanguage;

    private String bookPath;

    private String bookdesc;
    private String bookdir;
    private String binding;//纸质书
    private String bookprice;
    private String eid;
    private  String sortValue;
    private Integer bookType;
    private Integer readStatusid;
    private Integer librarycollection;
    private Integer rackid;


    private String moduleID;

    /**
     * Primitive doubles and the long recordid read as 0 when never set, so a stored zero cannot be
     * told apart from a missing value.
     */
    private double bookscore;

    private String status;

    private String remark;

    private String epubfile;

    public String getEpubfile() {
        return epubfile;
    }

    public void setEpubfile(String epubfile) {
        this.epubfile = epubfile;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getBookPath() {
        return bookPath;
    }

    private String recommendtime;


    private String feedbackdesc;
    private String picfile;
    private String readRate;
    /**
     * Stored as long, yet both constructors accept it as Integer; setRecordid takes a long
     * directly.
     */
    private long recordid;
    private double price;
    //热点图书榜ID
    private Integer redid;

    /**
     * Explicitly initialised to 0, which matches the primitive default; no constructor changes it.
     */
    private int recommendcount = 0;

    public int getRecommendcount() {
        return recommendcount;
    }

    public void setRecommendcount(int recommendcount) {
        this.recommendcount = recommendcount;
    }

    public String getFeedbackdesc() {
        return feedbackdesc;
    }

    public void setFeedbackdesc(String feedbackdesc) {
        this.feedbackdesc = feedbackdesc;
    }

    /**
     * 热点图书排行榜标示，移动图书馆标示，荐购单标示,电子、纸质
     */
    private Integer sortID;

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    private String filetype;
    private String bz;

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getBookprice() {
        return bookprice;
    }

    public void setBookprice(String bookprice) {
        this.bookprice = bookprice;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public long getRecordid() {
        return recordid;
    }

    public void setRecordid(long recordid) {
        this.recordid = recordid;
    }

    public Integer getRedid() {
        return redid;
    }

    public void setRedid(Integer redid) {
        this.redid = redid;
    }

    public Integer getSortID() {
        return sortID;
    }

    public void setSortID(Integer sortID) {
        this.sortID = sortID;
    }

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String iSBN) {
        ISBN = iSBN;
    }

    private Integer num;

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    /**
     * Reads the same price field as getPrice; setprice and setPrice are likewise interchangeable.
     */
    public double getprice() {
        return price;
    }

    public void setprice(double price) {
        this.price = price;
    }

    public String getPublishdate() {
        return publishdate;
    }

    public void setPublishdate(String publishdate) {
        this.publishdate = publishdate;
    }

    /**
     * Uses the same sortValue field as getSortValue and setSortValue; the two pairs differ only in
     * letter case.
     */
    public String getSortvalue() {
        return sortValue;
    }

    public void setSortvalue(String sortvalue) {
        this.sortValue = sortvalue;
    }

    public String getBookLanguage() {
        return bookLanguage;
    }

    public void setBookLanguage(String bookLanguage) {
        this.bookLanguage = bookLanguage;
    }

    /**
     * Reads binding, the field that getBinding also returns; setbinding and setBinding both write
     * it.
     */
    public String getbinding() {
        return binding;
    }

    public void setbinding(String bookbinding) {
        this.binding = bookbinding;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getBookdir() {
        return bookdir;
    }

    public void setBookdir(String bookdir) {
        this.bookdir = bookdir;
    }

    public String getBookdesc() {
        return bookdesc;
    }

    public void setBookdesc(String bookdesc) {
        this.bookdesc = bookdesc;
    }

    public Integer getBookType() {
        return bookType;
    }

    public void setBookType(Integer bookType) {
        this.bookType = bookType;
    }

    public Integer getLibrarycollection() {
        return librarycollection;
    }

    public void setLibrarycollection(Integer librarycollection) {
        this.librarycollection = librarycollection;
    }

    public String getPicfile() {
        return picfile;
    }

    public void setPicfile(String picfile) {
        this.picfile = picfile;
    }

    public Integer getRackid() {
        return rackid;
    }

    /**
     * Writes rackid exactly as setRackid does; getRackid is its only reader.
     */
    public void setRacid(Integer rackid) {
        this.rackid = rackid;
    }

    public String getRecommendtime() {
        return recommendtime;
    }

    public void setRecommendtime(String recommendtime) {
        this.recommendtime = recommendtime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Backed by isHasBook, which setIsHasBook, setHasBook and the two-argument constructor all
     * write; it reads false until one of them runs.
     */
    public boolean getIsHasBook() {
        return isHasBook;
    }

    public void setIsHasBook(boolean isHasBook) {
        this.isHasBook = isHasBook;
    }

    /**
     * Returns readStatusid, the same value getReadStatusid gives; setReadStatus and
     * setReadStatusid both store into it.
     */
    public Integer getReadStatus() {
        return readStatusid;
    }

    public void setReadStatus(Integer readStatusid) {
        this.readStatusid = readStatusid;
    }

    public String getReadRate() {
        return readRate;
    }

    public void setReadRate(String readRate) {
        this.readRate = readRate;
    }

    public String getAbstrast() {
        return abstrast;
    }

    public void setAbstrast(String abstrast) {
        this.abstrast = abstrast;
    }

    /**
     * Fills only recordid, bookTitle, recommendtime, status, num, redid, filetype and bz; every
     * other field keeps its default, for example price 0.0 and author null.
     */
    public BookInfo(Integer recordid, String bookTitle, String recommendtime,
                    String status, Integer num, Integer redid, String filetype, String bz) {
        this.num = num;
        // The Integer argument is unboxed and then widened to long, so 42 is stored as 42L and a
        // null argument throws NullPointerException here.
        this.recordid = recordid;
        this.bookTitle = bookTitle;
        this.recommendtime = recommendtime;
        this.status = status;
        this.redid = redid;
        this.filetype = filetype;
        this.bz = bz;
    }

    /**
     * Sets only recordid and isHasBook; recordid is unboxed the same way as in the larger
     * constructor, so a null id throws.
     */
    public BookInfo(Integer recordid, boolean isHasBook) {
        this.recordid = recordid;
        this.isHasBook = isHasBook;
    }

    /**
     * Leaves every field at its default: null for references and boxed numbers, 0 for primitives,
     * false for isHasBook, and the explicit initial values for recommendcount and the two
     * recommendLibrary strings.
     */
    public BookInfo() {

    }

    /**
     * 多版本ID
     */
    private Integer cbookid;

    /**
     * Writes cbookid and is paired with getCbookID; the field name uses different letter case from
     * the accessors.
     */
    public void setCbookID(Integer cbookID) {
        this.cbookid = cbookID;
    }

    /**
     * 无符
     */
    public String getNosymbolisbn() {
        return this.nosymbolisbn;
    }

    public void setNosymbolisbn(String nosymbolisbn) {
        this.nosymbolisbn = nosymbolisbn;
    }

    public Integer getCbookID() {
        return cbookid;
    }

    /**
     * 备注
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 备注
     */
    public void setRemark(String Remark) {
        this.remark = Remark;
    }


    public double getBookscore() {
        return bookscore;
    }

    public void setBookscore(double bookscore) {
        this.bookscore = bookscore;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public Integer getReadStatusid() {
        return readStatusid;
    }

    public void setReadStatusid(Integer readStatusid) {
        this.readStatusid = readStatusid;
    }

    public void setRackid(Integer rackid) {
        this.rackid = rackid;
    }

    /**
     * Declared after its accessors; Java resolves field references anywhere in the class body, so
     * this order has no effect.
     */
    private boolean isHasBook;

    /**
     * Has the same effect as setIsHasBook; both store into isHasBook.
     */
    public void setHasBook(boolean isHasBook) {
        this.isHasBook = isHasBook;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public String getModuleID() {
        return moduleID;
    }

    /**
     * Package-private rather than private, so classes in com.md.yunread.app.model can read or
     * write it directly as well as through the accessors; both strings start empty instead of
     * null.
     */
    String recommendLibraryid = "";
    String recommendLibraryname = "";


    public String getRecommendLibraryid() {
        return recommendLibraryid;
    }

    public void setRecommendLibraryid(String recommendLibraryid) {
        this.recommendLibraryid = recommendLibraryid;
    }


    public String getRecommendLibraryname() {
        return recommendLibraryname;
    }

    public void setRecommendLibraryname(String recommendLibraryname) {
        this.recommendLibraryname = recommendLibraryname;
    }
}
