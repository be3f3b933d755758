/*
 * Holds a book's descriptive data as a plain bean: content and chapter ids, book and chapter
 * names, charge mode, page, author, two logos, an image URL and a count. Each field has one getter
 * and one setter, and no setter checks or transforms its argument. The string fields start null
 * except authorName, and page and count start at 0, so code that reads before setting must handle
 * null.
 */
package com.obletec.bplusc.util;

public class BookInfo {
  private String contentID = null;

  private String chapterID = null;

  private String bookName = null;

  private String chapterName = null;

  private String chargeMode = null;

  private int page = 0;

  /**
   * The only field that starts as an empty string, so getAuthorName returns non-null until a
   * setter stores null.
   */
  private String authorName = "";

  private String bigLogo = null;

  private String smallLogo = null;

  private String imageUrl = null;

  /**
   * Without an initializer, count starts at 0 like page.
   */
  private int count;
  
  public String getAuthorName() {
    return authorName;
  }

  public String getBigLogo() {
    return bigLogo;
  }

  public String getBookName() {
    return bookName;
  }

  public String getChapterID() {
    return chapterID;
  }

  public String getChapterName() {
    return chapterName;
  }

  public String getChargeMode() {
    return chargeMode;
  }

  public String getContentID() {
    return contentID;
  }
  
  public int getCount() 
  {
      return count;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public int getPage() {
    return page;
  }

  public String getSmallLogo() {
    return smallLogo;
  }

  public void setAuthorName(String authorName) {
    this.authorName = authorName;
  }

  public void setBigLogo(String bigLogo) {
    this.bigLogo = bigLogo;
  }

  public void setBookName(String bookName) {
    this.bookName = bookName;
  }

  public void setChapterID(String chapterID) {
    this.chapterID = chapterID;
  }

  public void setChapterName(String chapterName) {
    this.chapterName = chapterName;
  }

  public void setChargeMode(String chargeMode) {
    this.chargeMode = chargeMode;
  }

  public void setContentID(String contentID) {
    this.contentID = contentID;
  }
  
  public void setCount(int count) 
  {
      this.count = count;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setPage(int page) {
    this.page = page;
  }

  public void setSmallLogo(String smallLogo) {
    this.smallLogo = smallLogo;
  }
}
