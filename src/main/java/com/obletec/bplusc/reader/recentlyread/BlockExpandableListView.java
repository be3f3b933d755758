/*
 * Expandable list that caches its left and top padding when built and uses it to derive a scroll
 * offset; the other overrides only defer to the base class.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class BlockExpandableListView extends ExpandableListView
{  
	private int paddingLeft,paddingTop;
	public BlockExpandableListView(Context context)
	{
		super(context);
		getPaddingValue();
	}
	public BlockExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getPaddingValue();
	}
	private void getPaddingValue(){
		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
	}
	public int getAcurateScrollY(){	
		if(getChildCount() > 0){ 
			// A point one pixel inside the cached padding hits item 0 only while that item is at
			// the top; a first child top of -35 then gives 35, and any later position gives 1.
			if(pointToPosition(paddingLeft+1, paddingTop+1)==0){
				return - getChildAt(0).getTop();
			}
			return 1;
		}
		
		return 0;
	}

	@Override
	protected void onAttachedToWindow(){
		requestLayout();
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
