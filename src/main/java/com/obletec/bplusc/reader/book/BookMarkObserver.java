/*
 * Handles bookmark add and delete requests from the pull-to-bookmark view on behalf of the reader.
 * Each request first checks connectivity. Offline, it puts the view's added flag back and shows
 * the long network-error toast: false after a failed add, true after a failed delete. Online, it
 * asks the reader to carry out the operation and then refresh its bookmark view. The boolean
 * result lives in ret, which each call resets before acting.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.util.NLog;

class BookMarkObserver implements PullAddBookMarkView.PullAddBookMarkViewObserver
{
    final BookReader bookReader;
    /**
     * 返回结果
     */
    boolean ret;

    BookMarkObserver(BookReader bookReader)
    {
        this.bookReader = bookReader;
        this.ret = false;
    }

    /**
     * 添加书签接口
     */
    public boolean addBookMark()
    {
        this.ret = false;
        if ( !NetState.getInstance().isNetWorkConnected() ) // 如果网络连接失败
        {
            // The add was not attempted, so the view goes back to showing no bookmark.
            this.bookReader.mPullAddBookMarkView.setBookMarkAdded(false);
            Toast.makeText(this.bookReader.mContext,
                    this.bookReader.getString(ResourceConfig
                            .getStringResource("network_error_hint")),
                    Toast.LENGTH_LONG).show();
            NLog.d("zh.d", "29");
        }
        else
        {
            // 开始添加书签
            this.bookReader.doPullAddBookMark();
            // Refreshes the bookmark view after the add request so it matches the reader's
            // bookmark state.
            this.bookReader.setBookMarkView();
        }
        return this.ret;
    }

    /**
     * 删除书签接口
     */
    public boolean deleteBookMark()
    {
        this.ret = false;
        if ( !NetState.getInstance().isNetWorkConnected() ) // 如果网络连接失败
        {
            // The delete was not attempted, so the view goes back to showing the bookmark as
            // added.
            this.bookReader.mPullAddBookMarkView.setBookMarkAdded(true);
            Toast.makeText(this.bookReader.mContext,
                    this.bookReader.getString(ResourceConfig
                            .getStringResource("network_error_hint")),
                    Toast.LENGTH_LONG).show();
            NLog.d("zh.d", "13");
        }
        else
        {
            // 开始删除书签
            this.bookReader.doPullDeleteBookMark();
            this.bookReader.doPullDeleteBookMark();
            this.bookReader.setBookMarkView();
        }
        return this.ret;
    }

}
