package com.neusoft.html;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.page.SelectedContent;

/** 
 * layout display interface facing to users.  
 */ 
public interface LayoutView{
		
	/**
	 * get canvas line height.
	 * @return float a <a>float</a> unit in pixel.
	 */
	public float getLineHeight();

	/**
	 * get canvas text size.
	 * @return float a <a>float</a> unit in pixel.
	 */
	public float getTextSize();
	
	/**
	 * get canvas line space.
	 * @return <a>float</a> value in pixel
	 */
	public float getLineSpace();
	
	/**
	 * get <a>Paint</a> within layout engine in use.
	 * @return <a>Paint</a>
	 */
	public Paint getPaint();
	
	/**
	 * get drawing canvas width, unit in pixel.
	 * @return <a>float</a> a <a>float</a> unit in pixel
	 */
	public float getDrawWidth();

	/**
	 * get height of <a>Canvas</a>, unit in pixel.
	 * @return <a>float</a> unit in pixel
	 */
	public float getDrawHeight();
	
	/**
	 * set underline color
	 * @param color <a>int</a> underline show color
	 */
	public void setUnderLineColor(int color);
	
	/**
	 * set touch highligt color
	 * @param color <a>int</a> color display when text selected
	 */
	public void setHighlightColor(int color);
	
	/** 
	 * set chapter context in use
	 * @param info chapter content
	 */
	public void setPageContent(Object info);
	
	/**
	 * clean up all used resources
	 */
	public void clear();
	
	/**
	 * get the layout library in use
	 */
	public Object getLayoutLibrary();
	
	/**
	 * set default font used when wanted style is not in the font lib
	 * @param altFontName font lib name with the same style in user's
	 * 					  view point but not defined 
	 */
	public void setDefaultFont(String altFontName);
	
	/**
	 * set text size
	 * @param textSize text size in pixel
	 */
	public void setFontSize(float textSize);

	/**
	 * set line space
	 * @param lineSpace <a>float</a> value represents pixel space 
	 */
	public void setLineSpace(float lineSpace);

	/**
	 * set <a>float</a> value represents pixel space  
	 */
	public void setParagraphSpace(float paragraphSpace);

	/**
	 * @param textColor
	 */
	public void setTextColor(int textColor);

	/**
	 * @param event
	 */
	public boolean touchEvent(MotionEvent event);
	
	/**
	 * set <a>boolean</a> value represents whether or not
	 * this layout library can be selected
	 * @param selected
	 */
	public void setSelectAble(boolean selected);
	
	/**
	 * set drawing area of micro-epub display view
	 * @param width drawing area width with unit pixel
	 * @param heigth drawing area height with unit pixel
	 * @param left left border's width with unit pixel
	 * @param top top border's height with unit pixel
	 * @param right right border's width with unit pixel
	 * @param bottom bottom border's height with unit pixel
	 */
	public void setLayoutScale(int width, int height, float left, float top,
			float right, float bottom);
	
	/**
	 * draw touch highlight. performs whenever touch selected text range changed
	 * @param canvas internal composed <a>Canvas</a>
	 */
	public void drawTextSelector(Canvas canvas);
	
	/**
	 * draw annotation's footnote picture, which determined by highlight area
	 * and notes' information  
	 * 
	 * @param canvas internal composed <a>Canvas</a>
	 * @param pageNode the epub segmentation table's range contains the drawing-in area's range 
	 * @param override highlight area also contains notes' highlight information 
	 */
	public void drawBookAnnotations(Canvas canvas, MebPageEntry pageNode,
			boolean override);
	
	/**
	 * deliver the touched point to the selection view.
	 * Tell whether or not text can be selected there.
	 * @param motionEvent an <a>MotionEvent</a> within the scope of selectable 
	 * @return
	 */
	public boolean setTouchSelect(MotionEvent motionEvent);

	/**
	 * get selected content
	 * @return selected content
	 */
	public SelectedContent getSelectedContent();

	/**
	 * get selected text in layout view to show
	 */
	public String getSelectText();
	
	/**
	 * get <a>int</a> word count in current drawing page 
	 */
	public int getCurPageWordCount();
	
	/**
	 * get screen present position when in use
	 * @return position array with x-axis and y-axis  
	 */
	public int[] getLocation();
	
	/**
	 * tells whether the operation involves specifically in <a>GestureMap</a>.<br>
	 * if so, it will disallow to layout user's touch selection
	 * @param dragArea need set in <a>GestureMap</a> first 
	 */
	public void setDragArea(int dragArea);
	
	/**
	 * set highlight <a>GestureMap</a> highlight bitmap
	 * @param map user highlight's <a>Bitmap</a>
	 */
	public void setBookNoteFootBitmap(Bitmap map);
	
	/**
	 * observe highlight's drawing status in use
	 * @param selectObserver selection status observer
	 */
	public void registSelectObserver(Object selectObserver);
	
	/**
	 * set up <a>int</a> the extra title color
	 * @param color title color
	 */
	public void setExtralTitleColor(int color);
	
	/**
	 * get text between the start and end offsets
	 */
	public String getPartText(int start, int end);
	
	/**
	 * @param preparestart the whole drawing offset as sound start
	 * @param preparestart2 the whol drawing offset as sound end
	 * @param modelKey closing key mark
	 * @param selectedAble can draw selected
	 */
	public void caculateVoiceArea(int preparestart, int preparestart2,
			int modelKey, boolean selectedAble);
	
	/**
	 * clear synthesis speech paint sets
	 */
	public void clearVoiceArea();
	
}
