/*
 * A RelativeLayout that inflates the read_local layout into itself from either constructor;
 * clear() removes those children and drops its background and click listener.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.ResourceConfig;

public class ReaderView extends RelativeLayout {

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReaderView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(ResourceConfig.getLayoutResource("read_local"), this);
        
    }
    
    /**
     * Nothing re-inflates the layout afterwards, so the view stays empty.
     */
    public void clear()
    {
    	removeAllViews();
    	setBackgroundDrawable(null);
    	setOnClickListener(null);
    }
}
