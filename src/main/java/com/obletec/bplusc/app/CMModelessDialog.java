/*
 * Shows a loading-hint dialog whose content view is inflated from a layout found by name through
 * ResourceConfig. Any message set earlier is put into the dialog's text view each time it starts.
 * The hint view's animation runs from onStart until onStop, and clear drops both callbacks and the
 * view. When the owning context is a BookReader, volume keys are passed to it. Back is swallowed
 * on key down; on key up it runs the cancel action and then the dismiss callback.
 */
package com.obletec.bplusc.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.view.LoadingHintView;
import com.obletec.bplusc.view.ProgressAlertDialog;

// 加载中提示对话框
public class CMModelessDialog extends Dialog
{
    /**
     * Callback that the Back key-up path calls so the owner can close the dialog.
     */
    public interface DismissDialog
    {
        void dismissDialog();
    }

    protected ProgressAlertDialog.CancelAction mCancel;
    protected DismissDialog mDismissDialog;

    private CharSequence mMessage;
    private TextView mTextView;

    /**
     * When true, which is the default, onCreate stretches the window to fill its parent in both
     * directions.
     */
    private boolean mMatchParent = true;

    private LoadingHintView loadingHintView;

    private Context mContext;

    public CMModelessDialog(Context context)
    {
        this(context, 0);
    }
    
    public CMModelessDialog(Context context, int theme)
    {
        // A theme of 0 selects the style named CMModelessDialog, which is looked up at
        // construction time, so ResourceConfig.init must already have run.
        super(context, (theme == 0)?ResourceConfig.getStyleResource("CMModelessDialog"):theme);
        
        mContext = context;
    }

    public CMModelessDialog(Context context, int theme, boolean matchParent)
    {
        this(context, theme);

        mMatchParent = matchParent;
    }
    
    /**
     * Releases the callbacks and the hint view. onStart and onStop both use that view, so call
     * this only once the dialog will not be shown again.
     */
    public void clear(){
    	mCancel = null;
        mDismissDialog = null;
        if ( loadingHintView != null ) {
        	loadingHintView.clear();
        	loadingHintView = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event ) {	    	
    	// Only volume keys are rerouted, and only when the dialog was built with a BookReader
    	// context; the reader's result is returned in place of the dialog's own handling.
    	if ( mContext != null && mContext instanceof BookReader &&
        ( (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) ||
        (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) ) ) {
            return ((BookReader)mContext).dispatchKeyEvent( event );
        }

        return super.dispatchKeyEvent( event );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingHintView = (LoadingHintView) inflater.inflate(ResourceConfig.getLayoutResource("loading_data_hint"), null);
        setContentView(loadingHintView);
        if (mMatchParent)
        {
            getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
        // mTextView is null until onCreate runs, which is why setMessage only stores the text and
        // onStart applies it.
        mTextView = (TextView) loadingHintView.findViewById(ResourceConfig.getIdResource("loading_data_view_text"));
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        if ( mContext != null && mContext instanceof BookReader &&
        ( ( event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ) ||
        ( event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ) ) ) {
            return ( (BookReader)mContext ).dispatchKeyEvent( event );
        }
        else if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            // Consuming Back on ACTION_DOWN stops the base Dialog from acting on it; the Back
            // handling itself happens in onKeyUp.
            if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                return true;
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event )
    {
        boolean ret = true;
        if ( mContext != null && mContext instanceof BookReader &&
            ( ( event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ) ||
            ( event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ) ) ) {
                ret = ( (BookReader)mContext ).dispatchKeyEvent( event );
        }
        else if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
            // cancel fires only on ACTION_UP, while the dismiss callback below runs for any Back
            // event that reaches this method; Back always returns true.
            if ( event.getAction() == KeyEvent.ACTION_UP ) {
                if ( mCancel != null ) {
                    mCancel.cancel();
                }
            }
            if ( mDismissDialog != null ) {
                mDismissDialog.dismissDialog();
            }
        }
        else {
            ret = super.onKeyUp( keyCode, event );
        }

        return ret;
    }
    
    @Override
    protected void onStart()
    {
    	// The hint view is started before super.onStart, and the stored message is copied into the
    	// text view only when one was set.
    	loadingHintView.start();
        if (mMessage != null)
        {
            mTextView.setText(mMessage);
        }

        super.onStart();
    }

    @Override
    protected void onStop()
    {
    	loadingHintView.stop();
        super.onStop();
    }
    
    public void setCancelAction(ProgressAlertDialog.CancelAction cancel)
    {
        mCancel = cancel;
    }
    
    public void setDismiss(DismissDialog dismiss)
    {
        mDismissDialog = dismiss;
    }

    /**
     * The text is only stored here and is shown at the next onStart, so a change made while the
     * dialog is already showing does not appear at once.
     */
    public void setMessage(CharSequence message)
    {
        mMessage = message;
    }
}
