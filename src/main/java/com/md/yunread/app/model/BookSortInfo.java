/*
 * Holds one sort id and name plus upload status and add time; the public fields and the accessors
 * reach the same values.
 */
package com.md.yunread.app.model;

import java.io.Serializable;

public class BookSortInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int sortid;
    public String sortname;

    public int uploadStatus;
    public String addDateTime;
    public BookSortInfo() {
    }

    public BookSortInfo(int sortid, String sortname) {
        this.sortid = sortid;
        this.sortname = sortname;
    }

    public int getSortId() {
        // Returns sortid after assigning the field to itself, which leaves it unchanged;
        // getSortName works the same way.
        return this.sortid = sortid;
    }

    public void setSortId(int sortid) {
        this.sortid = sortid;
    }

    public String getSortName() {
        return this.sortname = sortname;
    }

    public void setSortName(String sortname) {
        this.sortname = sortname;
    }
}
