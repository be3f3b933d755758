/*
 * Carries one chapter response: the chapter's id, name, content, MIME type and update flags, the
 * id, name, type, charge mode and price of the previous and next chapters, and a list of content
 * blocks. Most fields are private with getters and setters. chapterTotalTime, type, orderNum,
 * prevPrice and nextPrice are public and are read or written directly. Blocks are added one at a
 * time through addChapterInfoBlock, or a whole list is handed over at once.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.presenter.model.ChapterInfoRsp_Block;

import java.util.ArrayList;

public class ChapterInfoRsp {
    private String audioBookDescription;
    private String chapterID;
    private String chapterName;
    public int chapterTotalTime;
    private String content;
    private String isUpdate;
    private String mimeType;
    private String nextChapterID;
    private String nextChapterName;
    private String prevChapterID;

    public int type;
    public int orderNum;

    private String nextChapterType;
    private String nextChargeMode;
    private String prevChapterName;
    private String prevChapterType;
    private String prevChargeMode;
    public String prevPrice;
    public String nextPrice;
    private boolean canBookUpdate;// 是否可以追书

    /**
     * Untyped list; it holds ChapterInfoRsp_Block entries when filled through addChapterInfoBlock
     * and stays null until the first block is added or a list is set.
     */
    private ArrayList mBlockList;

    /**
     * Ignores a null block and creates the list on first use; duplicate blocks are kept in
     * insertion order.
     */
    public void addChapterInfoBlock(ChapterInfoRsp_Block block) {

        if (null != block) {
            if (null == mBlockList) {

                mBlockList = new ArrayList();
            }
            mBlockList.add(block);
        }
    }

    public String getAudioBookDescription() {
        return audioBookDescription;
    }

    public String getChapterID() {
        return chapterID;
    }

    /**
     * Returns the stored list itself rather than a copy, so caller changes show up here; returns
     * null if nothing was ever added or set.
     */
    public ArrayList getChapterInfoBlockList() {
        return mBlockList;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getContent() {
        return content;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getNextChapterID() {
        return nextChapterID;
    }

    public String getNextChapterName() {
        return nextChapterName;
    }

    public String getNextChapterType() {
        return nextChapterType;
    }

    /**
     * False unless setCanBookUpdate has been called with true.
     */
    public boolean isCanBookUpdate() {
        return canBookUpdate;
    }

    public String getNextChargeMode() {
        return nextChargeMode;
    }

    public String getPrevChapterID() {
        return prevChapterID;
    }

    public String getPrevChapterName() {
        return prevChapterName;
    }

    public String getPrevChapterType() {
        return prevChapterType;
    }

    public String getPrevChargeMode() {
        return prevChargeMode;
    }

    public void setAudioBookDescription(String audioDesc) {
        audioBookDescription = audioDesc;
    }

    public void setCanBookUpdate(boolean isUpdateBook) {
        this.canBookUpdate = isUpdateBook;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    /**
     * Keeps the caller's list reference, so later addChapterInfoBlock calls append to that same
     * list; passing null makes the next add start a new list.
     */
    public void setChapterInfoBlockList(ArrayList list) {
        mBlockList = list;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setMIMEType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setNextChapterID(String nextChapterID) {
        this.nextChapterID = nextChapterID;
    }

    public void setNextChapterName(String nextChapterName) {
        this.nextChapterName = nextChapterName;
    }

    public void setNextChapterType(String nextChapterType) {
        this.nextChapterType = nextChapterType;
    }

    public void setNextChargeMode(String nextChargeMode) {
        this.nextChargeMode = nextChargeMode;
    }

    public void setPrevChapterID(String prevChapterID) {
        this.prevChapterID = prevChapterID;
    }

    public void setPrevChapterName(String prevChapterName) {
        this.prevChapterName = prevChapterName;
    }

    public void setPrevChapterType(String prevChapterType) {
        this.prevChapterType = prevChapterType;
    }

    public void setPrevChargeMode(String prevChargeMode) {
        this.prevChargeMode = prevChargeMode;
    }

}
