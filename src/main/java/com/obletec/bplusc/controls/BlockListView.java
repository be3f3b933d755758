/*
 * A ListView that records its left and top padding when constructed and reports a rough scroll
 * position: the exact pixel offset while the first item sits at the top, otherwise just 1. When
 * the public field e holds a touch event, each key press first ends it by passing it as a cancel
 * to ListView's own touch handling. Then the key is processed as usual.
 */
package com.obletec.bplusc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class BlockListView extends ListView
{

    public BlockListView(Context context)
    {
        super (context);
        getPaddingValue();
    }

    public BlockListView(Context context, AttributeSet attrs)
    {
        super (context, attrs);
        getPaddingValue();
    }

    /**
     * Read only in the constructors, so padding changed later is not seen by getAcurateScrollY.
     */
    private int paddingLeft;

    private int paddingTop;
    
    public MotionEvent e = null;

    private void getPaddingValue()
    {
        paddingLeft = this.getPaddingLeft();
        paddingTop = this.getPaddingTop();
    }

    /**
     * 返回当前的滚动纵坐标
     */
    public int getAcurateScrollY()
    {
        int scrollY = 0;
        if (getChildCount() > 0)
        {
            // Probes one pixel inside the padded top-left corner. pointToPosition gives -1 when no
            // child is there, which also leads to the result of 1.
            int position = pointToPosition(paddingLeft + 1, paddingTop + 1);

            if (position == 0)
            {
                // Example: if the first child's top is at -30, it has scrolled 30 pixels up and
                // the result is 30.
                scrollY += -getChildAt(0).getTop();
            }
            else
            {
                scrollY += 1; // 首项不在顶部时返回1
            }
        }

        return scrollY;
    }

    @Override
    protected void onAttachedToWindow()
    {
        requestLayout();
        super.onAttachedToWindow();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try
        {
            if (this.e != null)
            {
                // 以取消事件结束保存的触摸事件
                this.e.setAction(MotionEvent.ACTION_CANCEL);
                // The stored event is changed in place, so its action stays ACTION_CANCEL
                // afterwards.
                super.onTouchEvent(this.e);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The key is still passed on even when the cancel threw, since that exception is only
        // printed.
        return super.onKeyDown(keyCode, event);
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);

    }
}
