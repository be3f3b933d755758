/*
 * Wraps a CMModelessDialog and adds a self-closing timer, driven by a Handler, plus a static queue
 * that every instance shares. show() adds the instance to the queue, starts the tick chain and
 * shows the dialog. dismiss() stops the ticks, resets the count, closes the dialog, fires the
 * DelDialogObject callback once and trims the queue. dismissAll() walks the queue and calls
 * dismiss2() on each entry. After clear() the wrapped dialog is null, so show() and dismiss() take
 * their fallback branch, which empties the shared queue.
 */
package com.obletec.bplusc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.obletec.bplusc.app.CMModelessDialog;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.NLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ProgressAlertDialog {

    /**
     * The queue holds raw objects that dismissAll() casts back to ProgressAlertDialog. Each call
     * to show() adds the instance again, so one dialog shown twice appears twice.
     */
    public static Queue mDialogObjects = new LinkedList();
    protected Context mContextProgress;
    private CMModelessDialog mProgressDialog;

    private CMModelessDialog.DismissDialog dismissDialog = null;
    private DelDialogObject delDialog;
    public interface DelDialogObject {
        public void delDialogObject();
    }

    public ProgressAlertDialog(Context context, boolean IsFullScreen) {
        mContextProgress = context;

        if (IsFullScreen) {
            mProgressDialog = new CMModelessDialog(mContextProgress,
                    ResourceConfig.getStyleResource("CMModelessDialogFullScreen"));
        } else {
            mProgressDialog = new CMModelessDialog(mContextProgress);
        }

        // Inside BookChapterList the back key cannot cancel the dialog. Everywhere else it can.
        if (mContextProgress instanceof BookChapterList)
            mProgressDialog.setCancelable(false);
        else
            mProgressDialog.setCancelable(true);// 点击返回取消对话框
        if (dismissDialog == null) {
            dismissDialog = new CMModelessDialog.DismissDialog() {
                @Override
                public void dismissDialog() {
                    dismiss();
                }
            };
        }

        // Routes the wrapped dialog's dismiss callback to this class's dismiss(), so the timer,
        // the counter and delDialog are handled whenever CMModelessDialog invokes it.
        mProgressDialog.setDismiss(dismissDialog);
        // Ticks every INTERVAL ms after show and dismisses after MAX_PROGRESS ticks, about 60 ×
        // 900 ms = 54 s, so a dialog nobody dismisses still closes on its own.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mProgressNum >= MAX_PROGRESS) {
                    dismiss();
                } else {
                    mProgressNum++;
                    sendEmptyMessageDelayed(0, INTERVAL);
                }
            }
        };

    }

    public ProgressAlertDialog(Context context, boolean IsFullScreen,
            boolean isStyleFull) {
        mContextProgress = context;

        if (IsFullScreen) {
            mProgressDialog = new CMModelessDialog(
                    mContextProgress,
                    ResourceConfig
                            .getStyleResource("CMModelessDialogFullScreen"),
                    isStyleFull);
        } else {
            mProgressDialog = new CMModelessDialog(mContextProgress, 0,
                    isStyleFull);
        }

        // This constructor blocks cancelling for BookReader contexts, where the other one checks
        // BookChapterList.
        if (mContextProgress instanceof BookReader)
            mProgressDialog.setCancelable(false);
        else
            mProgressDialog.setCancelable(true);// 点击返回取消对话框
        if (dismissDialog == null) {
            dismissDialog = new CMModelessDialog.DismissDialog() {
                @Override
                public void dismissDialog() {
                    dismiss();
                }
            };
        }

        mProgressDialog.setDismiss(dismissDialog);
        // Same self-closing tick as in the first constructor. The no-argument Handler binds to the
        // constructing thread's Looper, so this must run on a Looper thread such as the UI thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mProgressNum >= MAX_PROGRESS) {
                    dismiss();
                } else {
                    mProgressNum++;
                    sendEmptyMessageDelayed(0, INTERVAL);
                }
            }
        };

    }
    
    
    /**
     * Standalone helper that returns null for a null context. The dialog it builds is neither
     * queued nor timed, and it is shown only when a window exists.
     */
    public static Dialog show(Context context,
            CharSequence title, CharSequence message,
            boolean indeterminate,
            boolean cancelable,  boolean IsFullScreen) {
    	CMModelessDialog dialog = null;
        if(context != null){
	        if (IsFullScreen) {
	        	dialog = new CMModelessDialog(context,
	                    ResourceConfig
	                            .getStyleResource("CMModelessDialogFullScreen"));
	        } else {
	        	dialog = new CMModelessDialog(context);
	        }
	        
	        dialog.setMessage(message);
	        
	        dialog.setCancelable(cancelable);
	        if (dialog.getWindow() != null) { 
	        	dialog.show();
		    }
        }
        return dialog;
    }

    // 设置Dialog内容
    public void setMessage(CharSequence Message) {
        mProgressDialog.setMessage(Message);
    }

    public Context getContext() {
        return mContextProgress;
    }

    public void setCancelable(boolean flag) {
        mProgressDialog.setCancelable(flag);
    }

    // 点击Dialog外部控件 是否取消Dialog
    public void setCanceledOnTouchOutside(boolean flag) {
        mProgressDialog.setCanceledOnTouchOutside(flag);
    }

    public boolean isShowing() {
        return mProgressDialog.isShowing();
    }

    public void initDialog() {

    }

    public Window getWindow() {
        return mProgressDialog.getWindow();
    }

    public interface CancelAction {
        public void cancel();
    }

    private CancelAction mCancelAction;

    public void setCancelAction(CancelAction action) {
        // The current dialog closes before the new action is installed.
        dismiss();
        mCancelAction = action;
        mProgressDialog.setCancelAction(mCancelAction);
    }

    /**
     * Afterwards mProgressDialog is null. setMessage(), isShowing() and hide() then dereference
     * null, while show() and dismiss() fall to their else branches.
     */
    public void clear() {
        if (mProgressDialog != null) {
            mProgressDialog.clear();
            mProgressDialog = null;
        }

        mContextProgress = null;
        mHandler = null;
        mCancelAction = null;

    }

    private Handler mHandler;

    private final long INTERVAL = 900;
    private final int MAX_PROGRESS = 60;

    int mProgressNum = 0;

    public synchronized void dismiss() {
        // The check reduces to: the dialog exists and has both a window and a context. Otherwise
        // the else branch logs the problem and empties the whole shared queue.
        if (mProgressDialog != null
                && (mProgressDialog == null
                || (mProgressDialog.getWindow() != null && mProgressDialog
                        .getContext() != null))) {

            try {
                if (mHandler != null)
                    mHandler.removeMessages(0);
                // Resetting the count gives the next show() the full timeout again.
                mProgressNum = 0;
                if (mProgressDialog != null && mProgressDialog.isShowing())

                    mProgressDialog.dismiss();

                if (delDialog != null) {
                    delDialog.delDialogObject();
                    // The callback is cleared after one use, so it fires for one dismissal only.
                    delDialog = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // This runs even if dismissing threw. It polls the queue's head, the oldest entry,
                // which need not be this dialog. For example, three shows followed by one dismiss
                // leave two entries.
                if (mDialogObjects.size() >= 3) {
                    NLog.e("s", "#: remove " + mDialogObjects.poll());
                }
            }

        } else {

            NLog.e("s", "leak window error ,dismiss ");
            mDialogObjects.clear();

        }

    }

    /**
     * Works like dismiss() but never fires delDialog and never trims the queue. It returns true
     * only when the dialog is null or has no window or context.
     */
    public synchronized boolean dismiss2() {
        boolean result = false;

        if (mProgressDialog != null
                && (mProgressDialog == null
                || (mProgressDialog.getWindow() != null && mProgressDialog
                        .getContext() != null))) {

            try {
                if (mHandler != null)
                    mHandler.removeMessages(0);
                mProgressNum = 0;
                if (mProgressDialog != null && mProgressDialog.isShowing())

                    mProgressDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            result = true;

        }

        return result;

    }

    public static synchronized void dismissAll() {

        boolean have = false;
        NLog.e("s", "dismissAll .");
        if (mDialogObjects.size() > 0) {

            Iterator iterator = mDialogObjects.iterator();

            while (iterator.hasNext()) {
                ProgressAlertDialog dialog = (ProgressAlertDialog) iterator
                        .next();

                if (dialog != null) {

                    // `have` is overwritten on each pass, so only the last entry's result decides
                    // the clear. Queue [A unusable, B fine] ends with have=false, and both stay
                    // queued.
                    have = dialog.dismiss2();
                }

            }
            if (have) {
                NLog.e("s", "leak window error ,dismissAll");
                mDialogObjects.clear();

            }

        }
    }

    public synchronized void show() {

        if (mProgressDialog != null
                && (mProgressDialog == null
                || (mProgressDialog.getWindow() != null && mProgressDialog
                        .getContext() != null))) {

            mDialogObjects.offer(this);
            // The first tick runs right away and raises the count from 0 to 1. Calling show()
            // again before dismiss() starts a second tick chain, which roughly halves the time
            // until the count reaches MAX_PROGRESS.
            mHandler.sendEmptyMessage(0);

            try {
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mDialogObjects.clear();
        }

    }

    public void setDelDialogObject(DelDialogObject del) {
        delDialog = del;
    }

    public Dialog getDialog() {

        return mProgressDialog;
    }

    public void hide() {
        // Hides the window without stopping the tick chain, so the timeout can still call
        // dismiss() later.
        mProgressDialog.hide();
    }
}
