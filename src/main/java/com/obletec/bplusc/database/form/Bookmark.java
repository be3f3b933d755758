/*
 * Keeps a user's bookmarks twice: in a list that preserves insertion order and in a map keyed by
 * contentID. add, remove and clear update both together. totalRecordCount is not maintained by
 * these methods.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Bookmark implements Serializable {

    private static final long serialVersionUID = -4882143150033204685L;
    public String user;
    public int totalRecordCount;
    public List contentInfoList = new ArrayList();

    public HashMap contentInfoMap = new HashMap();

    /**
     * A second entry with the same contentID replaces the first one in the map, but both stay in
     * the list, so size and get(int) still see both.
     */
    public boolean add(BookmarkInfo bookmarkInfo) {
        contentInfoMap.put(bookmarkInfo.contentID, bookmarkInfo);
        return contentInfoList.add(bookmarkInfo);
    }

    public void clear() {
        contentInfoList.clear();
        contentInfoMap.clear();
    }

    public BookmarkInfo get(int index) {
        return (BookmarkInfo) contentInfoList.get(index);
    }

    public BookmarkInfo get(String key) {
        return (BookmarkInfo) contentInfoMap.get(key);
    }

    public boolean remove(BookmarkInfo bookmarkInfo) {
        contentInfoMap.remove(bookmarkInfo.contentID);
        return contentInfoList.remove(bookmarkInfo);
    }

    public int size() {
        return contentInfoList.size();
    }
}
