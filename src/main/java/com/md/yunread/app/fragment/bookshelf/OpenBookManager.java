/*
 * Locates a book's file, decodes its stored path through EncryptManager, and either opens it in
 * EpubReaderActivity or asks a NeedDownloadListener to download it. Each getInstance call builds a
 * fresh manager, so the ids set by openBook belong to that one open. openBook stores the ids and
 * runs an AsyncTask that checks the file off the main thread, then posts a message code to the
 * handler. The handler shows toasts, builds the note and bookmark strings, and starts the reader.
 * setDownloadListener has to be called before openBook for the DOWNLOAD case to reach anyone.
 */
package com.md.yunread.app.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.EpubReaderActivity;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.BookMarkDao;
import com.md.yunread.app.database.BookNoteDao;
import com.md.yunread.app.encryption.EncryptManager;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookMarkInfo;
import com.md.yunread.app.model.BookNoteInfo;
import com.md.yunread.app.net.HttpClient;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.util.SessionData;
import com.md.yunread.app.util.Tools;

import java.io.File;
import java.util.List;

public class OpenBookManager {

    /**
     * These message codes are shared by the background task and the handler; OUT_OF_DATE also
     * serves as the task selector passed to exeTask.
     */
    private static final int OPEN_BOOK = 1;
    private static final int OUT_OF_DATE = 0;
    private static final int DOWNLOAD = 3;
    private static final int RENEW = 2;
    private HttpClient client;
    private BookInforDao dao;
    private BookInfor info;
    private Context context;
    private String rate = null;
    private String note = null;
    private String mark = null;
    private NeedDownloadListener downListener;
    /**
     * When this is false, OPEN_BOOK first finishes the hosting activity. It also gates the "shake
     * to renew" toast.
     */
    private boolean needAddRenew = true;
    private boolean IsBorrow = false;
    private boolean IsHoldState = false;
    private boolean IsRecomState = false;
    private String recordid;
    private String userid;
    /**
     * A non-null rackid selects the shelf-record lookup in the task; when it is null, the bookpath
     * field is used directly.
     */
    private String rackid;
    private String bookpath;
    private BookMarkDao bookMarkDao;
    private BookService bookService;
    private BookNoteDao bookNoteDao;
    private int libraryID;
    /**
     * Holds the single progress dialog; null means none is showing.
     */
    protected ProgressDialog pDialog;

    /**
     * The context is cast to Activity in OPEN_BOOK, so callers must pass an Activity.
     */
    private OpenBookManager(Context context) {
        this.context = context;
        client = new HttpClient(context);
        dao = new BookInforDao(context);
        bookNoteDao = new BookNoteDao(context);
        bookMarkDao = new BookMarkDao(context);
    }

    public static OpenBookManager getInstance(Context context) {
        // This is not a singleton: every call returns a new manager with its own state.
        return new OpenBookManager(context);
    }

    /**
     * 按书籍文件路径打开书籍，文件不存在时通知下载
     */
    public void openBook(String recordid, String bookpath) {
        this.recordid = recordid;
        this.bookpath = bookpath;
        // rackid stays null in this overload, so the task checks bookpath directly.
        exeTask(OUT_OF_DATE);
    }

    /**
     * 按书架记录打开书籍，文件不存在时通知下载
     */
    public void openBook(String recordid, String userid, String rackid) {
        this.recordid = recordid;
        this.userid = userid;
        this.rackid = rackid;
        // Setting rackid makes the task load the record through BookInforDao.
        exeTask(OUT_OF_DATE);
    }

    private BookService getBookService() {
        if (bookService == null) {
            bookService = new BookService();
        }
        return bookService;
    }

    /**
     * Shows a wait dialog, checks the file in the background, and dismisses the dialog afterwards.
     * The background method reads the task code from the execute argument, and only OUT_OF_DATE
     * does any work.
     */
    private AsyncTask<Object, Integer, Object> exeTask(final int task) {
        return new AsyncTask<Object, Integer, Object>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog("请稍后");
            }

            @Override
            protected void onPostExecute(Object result) {
                dismissProgressDialog();
            }

            @SuppressLint("NewApi")
            @Override
            protected Object doInBackground(Object... params) {
                int task = (Integer) params[0];
                switch (task) {
                    case OUT_OF_DATE:
                        if (rackid != null) {
                            info = new BookInfor();
                            // When no record matches, no message is sent and only the wait dialog
                            // appears and closes.
                            info = dao.getBookById(recordid, userid, rackid);
                            if (info != null) {
                                // An empty or missing file path sends DOWNLOAD, and the listener
                                // then receives this record.
                                if (TextUtils.isEmpty(info.bookPath) || !new File(info.bookPath).exists()) {
                                    handler.sendEmptyMessage(DOWNLOAD);
                                } else {
                                    // The stored path is replaced by its decoded form; if decoding
                                    // yields an empty string, no message is sent and the reader
                                    // does not open.
                                    info.bookPath = EncryptManager.getInstance().decode(recordid, info.bookPath);
                                    if (!TextUtils.isEmpty(info.bookPath))
                                        handler.sendEmptyMessage(OPEN_BOOK);
                                }
                            }
                        } else {
                            if (TextUtils.isEmpty(bookpath) || !new File(bookpath).exists()) {
                                // In this branch the info field is not assigned, so the download
                                // listener receives whatever info holds.
                                handler.sendEmptyMessage(DOWNLOAD);
                            } else {
                                bookpath = EncryptManager.getInstance().decode(recordid, bookpath);
                                if (!TextUtils.isEmpty(bookpath))
                                    handler.sendEmptyMessage(OPEN_BOOK);
                            }
                        }
                        break;
                    default:
                        break;
                }

                return null;
            }
        }.execute(task);
    }

    /**
     * Messages from the background thread are handled here; the no-argument Handler binds to the
     * looper of the thread that constructs the manager.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OUT_OF_DATE:
                    // The checks run in order: a missing session id gives the login prompt,
                    // otherwise a positive rnewcount with needAddRenew gives the shake prompt,
                    // otherwise a no-network toast appears only when offline.
                    if (TextUtils.isEmpty(SessionData.getInstance(context).getSid())) {
                        Tools.showToast(context,
                                context.getString(R.string.logintoRenew));
                    } else if (info.rnewcount > 0 && needAddRenew) {
                        Tools.showToast(context,
                                context.getString(R.string.shaketorenew));
                    } else {
                        if (!Tools.getNetState(context)) {
                            Tools.showToast(context,
                                    context.getString(R.string.netnotavailable));
                        }
                    }
                    break;
                case OPEN_BOOK:
                    if (!needAddRenew) {
                    	((Activity)context).finish();
                        ((Activity)context).overridePendingTransition(R.anim.fb_activity_enter, R.anim.fb_activity_exit);
                    }
                    if(rackid != null){
                        // The flags follow IsEbookStatus: "0" means held and borrowed, "1" held
                        // only, and "2" recommended. Any other value leaves the flags as they
                        // were.
                        if (info.IsEbookStatus.equals("0")) {
                            IsHoldState = true;
                            IsBorrow = true;
                            IsRecomState = false;
                        } else if (info.IsEbookStatus.equals("1")) {
                            IsHoldState = true;
                            IsBorrow = false;
                            IsRecomState = false;
                        } else if (info.IsEbookStatus.equals("2")) {
                            IsHoldState = false;
                            IsBorrow = false;
                            IsRecomState = true;
                        } else if (info.IsEbookStatus.equals("2")) {
                            IsHoldState = false;
                            IsBorrow = false;
                            IsRecomState = false;
                        }
                        // Notes and bookmarks are gathered only for shelf records; the bookpath
                        // route passes null for both.
                        note = manageBookNote();
                        mark = manageBookMark();
                        // IsBorrow is set again here and comes out true only for status "0", the
                        // same result as the mapping above.
                        if (info.IsEbookStatus.equals("0")) {
                            IsBorrow = true;
                        } else {
                            IsBorrow = false;
                        }
                    }
                    // The reader gets the decoded .epub and what was built above.
                    context.startActivity(new Intent(context, EpubReaderActivity.class)
                            .putExtra("bookpath", rackid != null ? info.bookPath : bookpath)
                            .putExtra("recordid", recordid).putExtra("rackid", rackid).putExtra("userid", userid)
                            .putExtra("note", note).putExtra("mark", mark).putExtra("IsHoldState", IsHoldState)
                            .putExtra("IsBorrow", IsBorrow).putExtra("IsRecomState", IsRecomState));
                    break;
                case RENEW:
                    // msg.obj is compared with Boolean false; any other value shows the
                    // renewal-success toast.
                    if (msg.obj.equals(false)) {
                        Tools.showToast(context,
                                context.getString(R.string.renewfail));
                    } else {
                        Tools.showToast(context,
                                context.getString(R.string.renewsuc));
                    }
                    break;
                case DOWNLOAD:
                    // Without a listener the DOWNLOAD message is dropped.
                    if (downListener != null)
                        downListener.download(info);

                    break;

            }
        }
    };

    public interface NeedDownloadListener {
        public void download(BookInfor info);
    }

    /**
     * Returns this so calls can chain, as in getInstance(ctx).setDownloadListener(l).openBook(id,
     * path).
     */
    public OpenBookManager setDownloadListener(NeedDownloadListener downListener) {
        this.downListener = downListener;
        return this;
    }

    /**
     * Joins every note into one string, with fields separated by "position==". Each note is
     * prepended to the previous result, which starts as null. For notes A then B, the result is
     * B's text, then A's text, then the literal "null". An empty or null list returns null.
     */
    protected String manageBookNote() {
        String bookNoteString = null;
        List<BookNoteInfo> bookNoteInfos = bookNoteDao.getBookAllNote(recordid, userid);
        if (bookNoteInfos != null) {
            for (BookNoteInfo bookNoteInfo : bookNoteInfos) {
                bookNoteString = "笔记==position==" + bookNoteInfo.articleContent + "position==" + bookNoteInfo.noteContent + "position==" + bookNoteInfo.curpageNum + "position==" + bookNoteInfo.cursection + "position==" + bookNoteInfo.addTime + bookNoteString;
            }
            return bookNoteString;
        } else {
            return bookNoteString;
        }
    }

    /**
     * Builds bookmarks the same way as manageBookNote but without note content: the last bookmark
     * comes first, the string ends in "null", and an empty list gives null.
     */
    protected String manageBookMark() {
        String bookMarkString = null;
        List<BookMarkInfo> bookMarkInfos = bookMarkDao.selectBookMarkInfoByID(recordid, userid);
        if (bookMarkInfos != null) {
            for (BookMarkInfo bookMarkInfo : bookMarkInfos) {
                bookMarkString = "书签==position==" + bookMarkInfo.articleContent + "position==" + bookMarkInfo.curpageNum + "position==" + bookMarkInfo.cursection + "position==" + bookMarkInfo.addTime + bookMarkString;
            }
            return bookMarkString;
        } else {
            return bookMarkString;
        }
    }

    protected void showProgressDialogWait() {
        showProgressDialog(context.getString(R.string.please_wait));
    }

    /**
     * A new dialog is created only when none exists, so the message of a later call is ignored
     * while one is open. Exceptions are swallowed.
     */
    protected void showProgressDialog(String message) {
        try {
            if (pDialog == null) {

                pDialog = new ProgressDialog(context);
                pDialog.setMessage(message);
                pDialog.show();
            }
        } catch (Exception e) {
        }

    }

    protected void dismissProgressDialog() {

        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.cancel();
                pDialog.dismiss();
            }
            // Reset even when the dialog was not showing, so the next showProgressDialog creates a
            // fresh one.
            pDialog = null;

        } catch (Exception e) {
        }

    }

}
