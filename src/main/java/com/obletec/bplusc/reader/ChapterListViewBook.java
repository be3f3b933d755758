/*
 * Chapter list inside the book reader. For local books it reads chapter pages from the MEB service
 * and feeds them to the same handleResult path that online replies use. It colours the chapter
 * being read and sets the background from the reading theme. A static click flag follows the
 * progress dialog, so the reader can ignore chapter clicks while a list request is shown.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.obletec.bplusc.meb.MebService;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ThemeSettingValues;

/**
 * 图书阅读器内的章节列表：在ChapterListView之上加入阅读中章节、主题背景、
 * 本地书(MEB)章节读取和后台预取。
 */
public class ChapterListViewBook extends ChapterListView {

    /**
     * 章节列表请求进行中（进度框显示）时为false，阅读器此时不响应章节点击
     */
    public static boolean mItemClickable = true;

    public ChapterListViewBook(Context context) {
        super(context);
    }

    /**
     * 本地书由MEB服务提供章节列表
     */
    public void setMebService(MebService mebService, BookReader.READ_TYPE readType) {
        mMebService = mebService;
        // Any read type other than ONLINE makes fetchChapterList read from the MEB service instead
        // of the network.
        mIsOnLine = readType == BookReader.READ_TYPE.ONLINE;
    }

    /**
     * 记录正在阅读的章节；列表已载入时翻到其所在页并着色，否则载入时再着色
     */
    public void setReadingChapter(String chapterId, int orderNum) {
        mReadingChapterId = chapterId;
        mReadingOrderNum = orderNum;
        // Once content has loaded, the order number is passed as well; before that, only the
        // chapter id is recorded for colouring later.
        if (mGetContentSuccess) {
            updateCurChapterColor(chapterId, orderNum);
        } else {
            updateCurChapterColor(chapterId);
        }
    }

    /**
     * 按阅读主题设置列表背景，theme取DisplaySettingValue.THEME_*
     */
    public void setBackGround(int theme) {
        // theme indexes mBackColors directly, so a value outside that array throws
        // ArrayIndexOutOfBoundsException.
        setBackgroundColor(ThemeSettingValues.mBackColors[theme]);
    }

    /**
     * 列表已初始化但还未取到数据且没有请求在途时需要预取
     */
    public boolean needFectChapters() {
        return mIsBookInited && !mGetContentSuccess && !mIsSending;
    }

    public void fetchChaptesBackgrond() {
        fetchChapterList();
    }

    public boolean isDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * 本地书从MEB服务读一页章节，按在线应答同样的方式交给handleResult
     */
    @Override
    void fetchChapterList() {
        // Online books, or a missing MEB service, fall back to the network request of the parent
        // class.
        if (mIsOnLine || mMebService == null) {
            super.fetchChapterList();
            return;
        }
        // Pages are counted from 1: with 20 records per page, page 1 starts at record 0 and page 3
        // at record 40.
        ChapterListRsp rsp = getChapterList((mChapterListCurrPageIndex - 1) * DEFAULT_RECORD_NUM, DEFAULT_RECORD_NUM);
        // Records a key of content id and page number, for example "abc_3", before the result is
        // handled.
        mRequestOrderList.add(mContentID + "_" + mChapterListCurrPageIndex);
        // A null MEB reply is reported with result code "-1", and any other reply with "0"; the
        // reply itself is passed along either way.
        handleResult(rsp == null ? "-1" : "0", 67, rsp);
    }

    /**
     * 书签页签列出阅读器当前的书签（章节名），点击由mOnMarkItemClickListener跳到书签位置
     */
    @Override
    protected void setMultiDownLoadItemVisible(int tabFlag) {
        super.setMultiDownLoadItemVisible(tabFlag);
        if (tabFlag == TAB_BOOKMARK) {
            // Casts mContext to BookReader, so opening the bookmark tab requires this view to have
            // been created with a BookReader as its context.
            mBookMarks = ((BookReader) mContext).getCurrentBookMarks();
            mBookMarkList.setAdapter(new SimpleAdapter(mContext, mBookMarks, android.R.layout.simple_list_item_1,
                    new String[] { "chapterName" }, new int[] { android.R.id.text1 }));
        }
    }

    @Override
    protected void showProgressDialog() {
        super.showProgressDialog();
        // mItemClickable is static, so the change is seen by every instance until
        // dismissProgressDialog sets it back to true.
        mItemClickable = false;
    }

    @Override
    protected void dismissProgressDialog() {
        super.dismissProgressDialog();
        mItemClickable = true;
    }
}
