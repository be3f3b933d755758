/*
 * TextView that draws a one-pixel white border around its whole bounds on top of its normal text.
 */
package com.md.yunread.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * 
 * ClassName: BookShelfTextView <br/>   
 * Function: 我的书架的单边框设计. <br/> 
 *
 */
public class BookShelfTextView extends TextView{

	public BookShelfTextView(Context context) {
		super(context);
	}

	 /**
	  * Lines end at width-1 and height-1, the last pixel column and row, so all four edges stay
	  * inside the view; a new Paint is created on each draw.
	  */
	 protected void onDraw(Canvas c) {
       super.onDraw(c);
       Paint p = new Paint();
       p.setColor(0xffffffff);
       c.drawLine(0, 0, this.getWidth() - 1, 0, p);
       c.drawLine(0, 0, 0, this.getHeight() - 1, p);
       c.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1, p);
       c.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, p);
   }

	
}
