/*
 * Holds process-wide, in-memory flags that tell screens whether to sync or reload their data;
 * nothing is persisted, so every flag returns to its default when the process restarts. Reload
 * flags start false and are opened either three at a time through OpenBookSelfLoadDate or, for the
 * borrowing history, on their own; each screen reads its flag and closes it. needSyncDate starts
 * true and is toggled by its open and close pair.
 */
package com.md.yunread.app.model;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.Serializable;

/**
 *   缓存一次Session信息
 *
 */
@SuppressLint("NewApi") 
public class AppSessionDate implements Serializable{
    
    /**
     * Stored from the first getInstance call; no method here reads it.
     */
    private Context CONTEXT;
    private static AppSessionDate  sessionDate;
    private static Object lock = new Object();
    /**
     * Starts true, so the first check after process start asks for a sync.
     */
    private boolean needSyncDate = true;
    private boolean needHistoryBorrowedFragmentAgainLoadDate = false;//图书借阅记录是否需要重新加载数据 默认关
    private boolean needEbookFragmentAgainLoadDate = false;//图书借阅电子借阅记录是否需要重新加载数据 默认关
    private boolean needPaperbookFragmentAgainLoadDate = false;//图书借阅纸质借阅记录是否需要重新加载数据 默认关
    private boolean needCollectbookFragmentAgainLoadDate = false;//我的收藏是否需要重新加载数据 默认关
    private AppSessionDate(Context context) {
        this.CONTEXT = context;
    }
    
    public boolean isNeedSyncDate() {
        return needSyncDate;
    }
    public void closeNeedSyncDate() {
        this.needSyncDate = false;
    }
    public void openNeedSyncDate() {
        this.needSyncDate = true;
    }
    
    /**
     * 将图书的自己项目的同步重新打开
     */
    public void OpenBookSelfLoadDate() {
        // Opens the ebook, paper book and collection reload flags together; the borrowing-history
        // flag is left as it is.
        this.needEbookFragmentAgainLoadDate = true;
        this.needPaperbookFragmentAgainLoadDate = true;
        this.needCollectbookFragmentAgainLoadDate = true;
    }
    
    
    public boolean isNeedEbookFragmentAgainLoadDate() {
        return needEbookFragmentAgainLoadDate;
    }
    public void closeNeedEbookFragmentAgainLoadDate() {
        this.needEbookFragmentAgainLoadDate = false;
    }
    public boolean isNeedPaperbookFragmentAgainLoadDate() {
        return needPaperbookFragmentAgainLoadDate;
    }
    public void closeNeedPaperbookFragmentAgainLoadDate() {
        this.needPaperbookFragmentAgainLoadDate = false;
    }
    public boolean isNeedCollectbookFragmentAgainLoadDate() {
        return needCollectbookFragmentAgainLoadDate;
    }
    public void closeNeedCollectbookFragmentAgainLoadDate() {
        this.needCollectbookFragmentAgainLoadDate = false;
    }
    /**
     * Double-checked creation under lock; the context matters only on the first call, and later
     * calls return that same instance.
     */
    public static AppSessionDate getInstance(Context context) {
        if (sessionDate == null) {
            synchronized(lock) {
                if (sessionDate == null) {
                    sessionDate = new AppSessionDate(context);
                }
            }
        }
         
        return sessionDate;
    }
    public boolean isNeedHistoryBorrowedFragmentAgainLoadDate() {
        return needHistoryBorrowedFragmentAgainLoadDate;
    }
    public void closeNeedHistoryBorrowedFragmentAgainLoadDate() {
        this.needHistoryBorrowedFragmentAgainLoadDate = false;
    }
    public void openNeedHistoryBorrowedFragmentAgainLoadDate() {
        this.needHistoryBorrowedFragmentAgainLoadDate = true;
    }
    
    
}
