/*
 * Clickable row inflated from the more-chapter layout that asks its CallBack to reload data while
 * the network is connected and shows a long toast otherwise. initLinearLayout inflates the row and
 * finds its text and separator views; initView, run from the constructor, relies on that having
 * happened, then wires the click and applies colors through updateUIResource. updateUIResource
 * picks night or day colors from ReaderPreferences and, when hosted by BookReader, gives the
 * separator side margins.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.view.BaseBlock;

public class MoreChapterBlock extends BaseBlock{
	private TextView mTextView;
	private LinearLayout mSeparatorLine;
	/**
	 * May be null; a click while online then does nothing.
	 */
	CallBack mCallBack = null;
	Context mContext;
	/**
	 * Night-theme text color, taken from the more-chapter color resource in the constructor.
	 */
	private int mContentColor;
	
	public MoreChapterBlock(Context context, CallBack callback) {
		super(context, false);
		mContext = context;
		mCallBack = callback;
		// Read before initView, because the updateUIResource call there uses it in night mode.
		mContentColor = context.getResources().getColor(
				ResourceConfig.getColorResource("morechapter_color"));
		initView();
	}
	private void initView() {
		mLinearLayout.setClickable(true);
		mLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				NetState netState = NetState.getInstance();
				if (netState.isNetWorkConnected()) {
					
					if( mCallBack != null){
						mCallBack.reloadDataOnline();
					}
		        } else {
		        	Toast.makeText(mContext,  mContext.getString(ResourceConfig.getStringResource("network_error_hint")), 
		        			Toast.LENGTH_LONG).show();
		        }
			}		
		});
		updateUIResource();
	}
	public interface CallBack{
		public void reloadDataOnline();
	}
	@Override
	protected void initLinearLayout() {
		mLinearLayout = (LinearLayout) mInflater.inflate(ResourceConfig.getLayoutResource("chapterlistview_more_chapter_block"), null);
		mTextView = (TextView)mLinearLayout.findViewById(ResourceConfig.getIdResource("more_chapter_text"));
		mSeparatorLine = (LinearLayout)mLinearLayout.findViewById(ResourceConfig.getIdResource("chapterlist_interal_line"));
	}
	
	/**
	 * Lets the host set the separator color; a later updateUIResource call replaces it with the
	 * theme color.
	 */
	public void setLineBackgroundColor(int color){
		if (mSeparatorLine != null){
			mSeparatorLine.setBackgroundColor(color);
		}
	}
	@Override
	public void updateUIResource(){
		if(ReaderPreferences.getNightTheme()){
			// Night mode uses fixed dark colors for the background and separator and the cached
			// mContentColor for the text.
			mLinearLayout.setBackgroundColor(0xff111111);
			if( mTextView != null){
				mTextView.setTextColor(mContentColor);
			}
			if (mSeparatorLine != null){
				mSeparatorLine.setBackgroundColor(0xff494444);
			}
		} else{
			// Day mode takes the background from the reader theme and reads the text color
			// resource again on each call.
			int color = ReaderPreferences.getBookReaderTheme();
			mLinearLayout.setBackgroundColor(color);
			if( mTextView != null){
				mTextView.setTextColor(mContext.getResources().getColor(
	    				ResourceConfig.getColorResource("morechapter_color")));
			}
			if (mSeparatorLine != null){
				mSeparatorLine.setBackgroundColor(0xffdadada);
			}
		}
		
		// Only inside BookReader does the separator get the same dimension as its left and right
		// margin; other hosts keep the layout's own margins.
		if( mContext instanceof BookReader ){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mSeparatorLine.getLayoutParams().width
					, mSeparatorLine.getLayoutParams().height);
			layoutParams.setMargins(mContext.getResources().getDimensionPixelSize(ResourceConfig.getDimenResource("chapterlistview_book_line_margin")), 0, 
					mContext.getResources().getDimensionPixelSize(ResourceConfig.getDimenResource("chapterlistview_book_line_margin")), 0);
			mSeparatorLine.setLayoutParams(layoutParams);
		}
	}
	@Override
	public void moreAction() {
		
	}

}
