/*
 * Shows a modal prompt asking for a page number between 1 and the total page count, checks it, and
 * reports the outcome through caller-supplied JumpAction callbacks. The constructor builds and
 * shows the first prompt at once, so setJumpAction and setCancelAction must be called right after
 * it, before the user presses a button. Confirming empty or invalid input dismisses the prompt and
 * shows a fresh one with an error title. A valid entry runs the jump callback, which can read the
 * number through getJumpPageNumber. The alert field holds the prompt now showing, so only one is
 * on screen at a time.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.util.NLog;

public class PageJumpAlertDialog 
{
	private final String Tag = "PageJumpAlertDialog";
	/**
	 * Style codes passed to showAlert; MODE_NULL and MODE_WRONG both show the same error title.
	 */
	private final int MODE_NORMAL = 0;
	private final int MODE_NULL = 1;
	private final int MODE_WRONG = 2;
	
	final boolean checkPagenumber(String str, int totalNumber){
		NLog.e(Tag, "checkPagenumber");
		if (str==null) {
			NLog.e(Tag, "str null");
			return false;
		}
		NLog.e(Tag, "checkPagenumber 1");
		// Allowing at most four characters keeps the parsed value below 10000, so parseInt cannot
		// overflow. Example: with 20 pages, "0012" passes as 12, while "12345" and "21" fail.
		if ((str.length()==0)||(str.length()>4)) { 
			NLog.e(Tag, "str len 0");
			return false;
		}
		NLog.e(Tag, "checkPagenumber 2");
		// Only ASCII digits pass, so signs, spaces and decimal points are rejected before parsing.
		for (int i = str.length()-1; i>=0; --i) {
			char cha = str.charAt(i);
			if (cha<'0' || cha>'9') {
				NLog.e(Tag, "str not int");
				return false;
			}
		}
		NLog.e(Tag, "checkPagenumber3");
		
		int pageNumber = Integer.parseInt(str);
		if ((pageNumber>totalNumber) || (pageNumber<=0)) {
			NLog.e(Tag, "str number wrong");
		    return false;
		}
		
		return true;
	}
	protected void pageJump() {}
	// ! 跳转委托接口
	public interface JumpAction
	{
		public void pagJump();// ! 执行委托
	}
	
	private Context mContext = null;
	/**
	 * 构造函数
	 * @param context 本Activity
	 * @param pageNumber 总页数
	 */
	public PageJumpAlertDialog(Context context, int pageNumber)
	{
		this.mContext = context;
		this.mPageNumber = pageNumber;
		
		// initData must run first, because initView shows the dialog and needs the inflater and
		// tip text that initData prepares.
		initData();
		initView();
	}

	
	// ! 跳转委托
	JumpAction mJumpAction;
	// ! 取消跳转委托
	JumpAction mCancelAction;

	int mPageNumber;// ! 总页数
	private String mPageStr;// ! 页数提示
	protected LayoutInflater mInflater;
	
    private void initData()   
    {   
        
       mInflater = (LayoutInflater)mContext   
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
       
       // The tip text is the total page count placed between two string resources.
       mPageStr = mContext.getString(ResourceConfig.getStringResource("util_page_jump_tag")) + mPageNumber 
		+ mContext.getString(ResourceConfig.getStringResource("util_page_text"));//!< 页数信息
       mJumpAction = null;
    }  
    
    // ! 初始化视图
    private void initView()
    {
    	showAlert(MODE_NORMAL);
    }
    
    // ! 显示输入窗口
    final void showAlert(int style)
    {

    	// Each call builds a new dialog, so an error re-prompt starts with an empty edit box.
    	final CMReaderAlertDialog dialog = new CMReaderAlertDialog(mContext, 0, 2);
    	View inputView = mInflater.inflate(ResourceConfig.getLayoutResource("page_jump_alert"), null);
    	TextView headTitle=(TextView)inputView.findViewById(ResourceConfig.getIdResource("page_jump_head"));
    	switch (style) {
		case MODE_NORMAL:
			dialog.setTitleTxt(ResourceConfig.getStringResource("readoneline_menu_jump"));
			headTitle.setVisibility(View.GONE);
			break;
		case MODE_NULL:
			dialog.setTitleTxt(ResourceConfig.getStringResource("page_text_wrong"));
			headTitle.setVisibility(View.GONE);
			break;
		case MODE_WRONG:
			dialog.setTitleTxt(ResourceConfig.getStringResource("page_text_wrong"));
			headTitle.setVisibility(View.GONE);
			break;
		default:
			break;
		}

    	TextView tipView = (TextView)inputView.findViewById(ResourceConfig.getIdResource("page_jump_next"));

    	tipView.setText(mPageStr);
    	editView = (EditText)inputView.findViewById(ResourceConfig.getIdResource("page_jump_edit"));
    	editView.setInputType(InputType.TYPE_CLASS_NUMBER);
    	// Hides the soft keyboard whenever the edit box loses focus.
    	editView.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			    if(!hasFocus){  
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);   
			    }  
			}
    		
    	});
    	
    	dialog.setView(inputView);
    	// ! 设置肯定按钮监听器
    	dialog.setPositiveButton(ResourceConfig.getStringResource("button_confirm"), 
       	new View.OnClickListener()   
        {   
            public void onClick(View v)   
            {   
            	dialog.dismiss();   
            	// The text is stored before it is checked, so getJumpPageNumber can read it from
            	// inside the jump callback.
            	mEditText = editView.getText().toString().trim();
            	NLog.i(Tag, "mEditText:"+mEditText+" len:"+ 
            			(mEditText!=null?mEditText.length():0));
            	if (mEditText==null ||mEditText.length()==0 ) {
            		showAlert(MODE_NULL);
            		NLog.e(Tag, "build null");
            	} else {
            		boolean flag = checkPagenumber(mEditText, mPageNumber);
            		NLog.e(Tag, "flag:"+flag);
            		if (!flag) {
            			showAlert(MODE_WRONG);
            			NLog.e(Tag, "build wrong");
            		} else {
            			if( null != mJumpAction ) // ! 肯定跳转
                    	{
                    		mJumpAction.pagJump();
                    	}
            		}
            	}
            }   
        });
    	
    	// ! 设置否定按钮监听器
    	dialog.setNegativeButton(ResourceConfig.getStringResource("button_cancel"), 
       	new View.OnClickListener()   
        {   
            public void onClick(View v)   
            {   
            	dialog.dismiss();   
            	NLog.e(Tag, "cancel");
            	
            	if( null != mCancelAction ) // ! 取消跳转
            	{
            		mCancelAction.pagJump();
            	}
            }
        });
    	
        	dialog.setCancelable(false);
        	
        	// Closes any prompt still showing from an earlier call, so only one stays on screen.
        	if( null != alert && alert.isShowing() )
        	{
        		alert.dismiss();
        		alert = null;
        	}
        	
        	alert = dialog;
        	alert.show();
        	
        	Button btn = alert.getButton(1);
        	// Moving focus down from the edit box goes to the button returned by getButton(1).
        	editView.setNextFocusDownId(btn.getId());
    }
    String mEditText;// ! 输入的字符串
    EditText editView;
    // ! 当前显示的对话框
    private CMReaderAlertDialog alert = null; 
    
    /**
     * 设置跳转委托
     */
    public void setJumpAction( JumpAction action )
    {
    	mJumpAction = action;
    }
    
    /**
     * 设置取消跳转委托
     */
    public void setCancelAction( JumpAction action )
    {
    	mCancelAction = action;
    }
    
    /**
	 * 获取想跳转的页数
	 * @return pageNumber
	 */
    public int getJumpPageNumber()
    {
    	// Returns -1 until a valid entry has been confirmed; before the first confirm the text is
    	// null, which fails the check.
    	if(checkPagenumber(mEditText, mPageNumber))
    	{
    	return Integer.parseInt(mEditText);
    	}
    	else
    	{
    	return -1;
    	}
    }
}
