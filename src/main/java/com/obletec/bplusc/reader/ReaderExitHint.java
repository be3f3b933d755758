/*
 * Shows a dialog-styled activity, 80% of the screen wide, that asks whether to leave the reader,
 * with continue, exit, comment and a "don't prompt again" checkbox. The static mSelf points at the
 * live instance, so a new instance finishes the old one and the click handlers close whichever one
 * is current. Exit reports RESULT_EXIT to the starting activity, while continue, back and the
 * comment callback just finish. The checkbox and its label write the quit-alert preference and
 * save it at once. handleResult receives request results from mResultHandler messages, dismisses
 * the progress dialog, shows an error, login or toast message, and then may close the screen.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ErrorDialogCallback;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginErrorDialogHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.view.ProgressAlertDialog;

/**
 * 在线阅读退出提示框
 */
public class ReaderExitHint  extends CMActivity {
	/**
	 * Passed to setResult when the user chooses exit, so the launching activity can tell an exit
	 * apart from a plain close.
	 */
	public static final int RESULT_EXIT = 5;// 退出阅读器
    private TextView mTitleTextView = null;
    private TextView scoreText;
    private TextView commentText;
    private Button mContinueBtn = null;
    private Button mExitBtn = null;
    
    /**
     * Holds the current instance; onCreate sets it after finishing any earlier one, and both the
     * static Instance() and the click handlers read it.
     */
    static ReaderExitHint mSelf = null;
    private String mContentID = null;
    private String mPriceDesc;
    private String mTicketCode;
    private Dialog mProgressDialog = null;
    private TextView mMarkBtn = null;
    private TextView mCommentBtn = null;
    private TextView mExitAlertText = null;
    CheckBox mNoPromptCheckBox = null;
    Context mContext;
    /**
     * Set when back is pressed here, so onKeyUp finishes only on a release whose press this
     * activity received.
     */
    private boolean mIsKeyDown = false;
    /**
     * Is 1 from onCreate until onDestroy, then 0; status() returns it.
     */
    private int status = 0;
    public static ReaderExitHint Instance() {
        return mSelf;
    }
    private String mEvent = "read_book";

    /**
     * 关闭进度框
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceConfig.getLayoutResource("readonline_hint_dialog"));
        status = 1;
        // The old instance is finished before this one replaces it, so mSelf never refers to a
        // finished hint screen.
        if (mSelf != null) {
            mSelf.finish();
            mSelf = null;
        }
        mSelf = this;

        initData();
        initView();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        status = 0;
    }
    
    public int status(){
        return status;
    }
    private void initData() {
        // The content id comes from the "CONTENT_ID_TAG" extra and is null if the launching intent
        // did not include it.
        mContentID = getIntent().getStringExtra("CONTENT_ID_TAG");
    }


    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout l = (LinearLayout) findViewById(ResourceConfig.getIdResource("readonline_hint_layout"));
        ViewGroup.LayoutParams layoutParams = l.getLayoutParams();
        // Width is 80% of the screen width, truncated to an int; a 1080-pixel-wide display gives
        // 864 pixels.
        layoutParams.width = (int) (dm.widthPixels * 0.8);
        l.setLayoutParams(layoutParams);
        
        mTitleTextView = (TextView) findViewById(ResourceConfig.getIdResource("title_text"));
        mTitleTextView.setTextColor(ResourcesUtil
                .getColor(ResourceConfig.getColorResource("Title_MainTitle_Text")));
        
        scoreText = (TextView) findViewById(ResourceConfig.getIdResource("xingxing_text"));
        scoreText.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("xingxing")));
        
        mMarkBtn = (TextView) findViewById(ResourceConfig.getIdResource("mark_button"));
        mMarkBtn.setTextColor(ResourcesUtil
                .getColor(ResourceConfig.getColorResource("Title_MainTitle_Text")));
        mMarkBtn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            }
        });
        
        commentText = (TextView) findViewById(ResourceConfig.getIdResource("comment_text"));
        commentText.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("comment_icon")));
        
        mCommentBtn = (TextView) findViewById(ResourceConfig.getIdResource("comment_button"));
        mCommentBtn.setTextColor(ResourcesUtil
                .getColor(ResourceConfig.getColorResource("Title_MainTitle_Text")));
        mCommentBtn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	// requireLogin receives mCommentAgent, whose execute checks the network and then
            	// either shows a toast or closes this screen.
            	LoginManager.requireLogin(ReaderExitHint.this, mCommentAgent);
            }
        });
        
        
        
        mContinueBtn = (Button) findViewById(ResourceConfig.getIdResource("continue_button"));
        mContinueBtn.setTextColor(ResourcesUtil
                .getColor(ResourceConfig.getColorResource("Title_MainTitle_Text")));
        mContinueBtn.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("btn_blue_style")));
        mContinueBtn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Finishes without calling setResult, so the caller gets the default canceled
                // result instead of RESULT_EXIT.
                mSelf.finish();
            }
        });
        
        mExitBtn = (Button) findViewById(ResourceConfig.getIdResource("exit_button"));
        mExitBtn.setTextColor(ResourcesUtil
                .getColor(ResourceConfig.getColorResource("show_quit_cancel_button_text_color")));
        mExitBtn.setBackgroundDrawable(ResourcesUtil.getDrawable(ResourceConfig.getDrawableResource("button_background")));
        mExitBtn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // 退出阅读器
                setResult(RESULT_EXIT);
                // setResult must run before finish for RESULT_EXIT to reach the caller's
                // onActivityResult.
                mSelf.finish();
            }
        });
        
        mExitAlertText = (TextView) findViewById(ResourceConfig.getIdResource("quit_checkbox_text"));
        mExitAlertText.setTextColor(ResourcesUtil
                .getColor(ResourceConfig.getColorResource("Title_MainTitle_Text")));
        // Tapping the label flips the checkbox and writes the matching quit-alert value;
        // setChecked also fires the checkbox listener below, which writes and saves the same
        // value.
        mExitAlertText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) 
            {
                if(mNoPromptCheckBox.isChecked())
                {
                    mNoPromptCheckBox.setChecked(false);
                    ReaderPreferences.setQuitBookReaderUnAlert(false);
                }
                else
                {
                    mNoPromptCheckBox.setChecked(true);
                    ReaderPreferences.setQuitBookReaderUnAlert(true);
                }
                
                // Saves right away, so the choice is kept even if the screen closes straight
                // after.
                ReaderPreferences.save();
            }
        });
        
        mNoPromptCheckBox = (CheckBox) findViewById(ResourceConfig.getIdResource("quit_checkbox"));
        mNoPromptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Reads the box's own state instead of the isChecked argument; inside this
                // callback the two always match.
                if(mNoPromptCheckBox.isChecked())
                {
                    ReaderPreferences.setQuitBookReaderUnAlert(true);
                }
                else
                {
                    ReaderPreferences.setQuitBookReaderUnAlert(false);
                }
                
                ReaderPreferences.save();
            }
        });
    }
    
    
    
    final void showProgressDialog() 
    {
        // A progress dialog appears only when BookReader has a live instance with a toolbar;
        // otherwise nothing is shown and mProgressDialog keeps its previous value.
        if(BookReader.Instance()!=null && BookReader.Instance().mToolBar!=null)
        {
            // The last argument to ProgressAlertDialog.show is false while the toolbar is visible
            // and true otherwise.
            if (BookReader.Instance().mToolBar.getVisibility() == View.VISIBLE) 
            {
                mProgressDialog = ProgressAlertDialog.show(this, "", getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")), true, true,
                        false);
            } else 
            {
                mProgressDialog = ProgressAlertDialog.show(this, "", getString(ResourceConfig.getStringResource("boutique_reserve_progress_info")), true, true,
                        true);
            }
        }
        
    }
    
    /**
     * Unpacks a result message: arg1 becomes the string result code, what is the request id, and
     * obj is cast to the XML response.
     */
    private Handler mResultHandler = new Handler() {
        public void handleMessage(Message Message) {
            // For example, arg1 = 7071 becomes "7071" and goes to the disconnect-dialog branch.
            String resId = String.valueOf(Message.arg1);
            handleResult(resId, Message.what, (XML.Doc) Message.obj);
        }
    };
    
    /**
     * Request id 0 is ignored; every other request is routed by its result code, and the method
     * always returns true.
     */
    public boolean handleResult(String resultCode, final int request, XML.Doc responseDoc) {
        if (request != 0) 
        {
            // Codes "-1" and "7071" open the disconnect dialog, but only if one is not already
            // showing.
            if (resultCode != null
                    && (resultCode.equalsIgnoreCase("-1") || resultCode
                            .equalsIgnoreCase("7071"))) 
            {
                if (null != mProgressDialog && mProgressDialog.isShowing()) 
                {
                    dismissProgressDialog();
                }
                if (!ErrorDialog.isDisconnectDialogShowing(this)) 
                {
                    new ErrorDialog(ReaderExitHint.this)
                            .showDisconnectDialog(true, resultCode,
                                    new ErrorDialogCallback() {
                                        @Override
                                        public void resendRequest(boolean retry) {
                                            // On retry, only request 7 brings the progress dialog
                                            // back; other requests do nothing here.
                                            if (retry
                                                    && (request == 7)) 
                                            {
                                                showProgressDialog();
                                            }
                                        }
                                    });
                }
            } 
            else if ("7187".equals(resultCode)) 
            { // token过期处理
                dismissProgressDialog();
                LoginErrorDialogHelper.showLoginErrorDialog(mContext);
            } 
            else 
            {
                if (request == 7) 
                {
                    if (null != mProgressDialog && mProgressDialog.isShowing()) 
                    {
                        dismissProgressDialog();
                    }

                    if (!resultCode.equalsIgnoreCase("0")) 
                    {
                        Toast.makeText(this,
                                BPlusCApp.getResponseInfo(resultCode),
                                Toast.LENGTH_SHORT).show();
                    } else 
                    {
                        Toast.makeText(
                                this,
                                getString(ResourceConfig.getStringResource("uilit_send_flower"))
                                        + getString(ResourceConfig.getStringResource("success")),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                dismissProgressDialog();

                // Code "0" shows the success message, and any other code shows the text
                // BPlusCApp.getResponseInfo returns for it.
                if ("0"
                        .equalsIgnoreCase(resultCode)) 
                {
                    Toast.makeText(
                            this,
                            getString(ResourceConfig.getStringResource("magazine_reserveupdate_success")) ,
                            Toast.LENGTH_SHORT).show();
                } 
                else 
                {
                    Toast.makeText(this,
                            BPlusCApp.getResponseInfo(resultCode),
                            Toast.LENGTH_LONG).show();
                }

                // This branch closes the hint screen whether the request succeeded or failed.
                mSelf.finish();
            }
        }
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        // A back press is consumed and only recorded, and the screen closes on release in onKeyUp.
        // Menu presses are consumed with no action, and other keys go to the superclass.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            mIsKeyDown = true;
        }
        else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            //menu
        }
        else
        {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bRet = true;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            // A back release with no earlier press received here is consumed without closing the
            // screen.
            if (mIsKeyDown) 
            {
                mIsKeyDown = false;
                mSelf.finish();
            }
        } else 
        {
           bRet = super.onKeyUp(keyCode, event);
        }
        return bRet;
    }
    /**
     * Runs through LoginManager.requireLogin from the comment button. When offline it shows the
     * network hint and keeps the screen open; when online it finishes this screen.
     */
    LoginCallback mCommentAgent = new LoginCallback() 
    {
        @Override
        public void execute()
        {
             if(!NetState.getInstance().isNetWorkConnected())
             {
                  Toast.makeText(
                        mContext, 
                        getString(ResourceConfig.getStringResource("network_error_hint")), 
                        Toast.LENGTH_LONG).show();
             }
             else
             {
                  mSelf.finish();
              }
        }
    };
}
