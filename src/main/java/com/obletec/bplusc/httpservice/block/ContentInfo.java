/*
 * Holds a content id with a raw list of parameters. The no-argument constructor leaves both null
 * until the setters run.
 */
package com.obletec.bplusc.httpservice.block;

import java.util.ArrayList;

public class ContentInfo {
    protected String mStr_contentID = null;
    protected ArrayList mAL_ContentParamList = null;

    public ContentInfo() {

    }

    public ContentInfo(String strContentId, ArrayList alContentParamList) {
        mStr_contentID = strContentId;
        // The list is stored by reference, so later edits by the caller show through
        // getContentParamList.
        mAL_ContentParamList = alContentParamList;
    }

    public String getContentId() {
        return mStr_contentID;
    }

    public ArrayList getContentParamList() {
        return mAL_ContentParamList;
    }

    public void setContentId(String contentId) {
        mStr_contentID = contentId;
    }

    public void setContentParamList(ArrayList contentParamList) {
        mAL_ContentParamList = contentParamList;
    }
}
