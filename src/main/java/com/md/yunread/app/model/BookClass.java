/*
 * Plain data holder for one book category, with upload status and selection flag.
 */
package com.md.yunread.app.model;

public class BookClass {

    public int sortid;

    public String sortname;

    public int id;

    public String userid;

    public String addDateTime;

    public int uploadStatus;

    public boolean isSelect;

}
