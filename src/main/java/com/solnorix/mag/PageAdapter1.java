/*
 * Builds the catalog page as a single-item adapter. The constructor assembles one RelativeLayout
 * holding a vertical LinearLayout, with a fixed first title above a ListView of chapter names. The
 * list's header is a second title, and getView returns that same layout for the adapter's one
 * position. Styling is read from the Vmag1 instance at build time. The public set* methods re-read
 * the matching Vmag1 fields and reapply them to the existing title views or list, so callers
 * change Vmag1 first and then call the setter. The text and image setters also call
 * notifyDataSetChanged on the inner CatalogAdapter; the height and location setters do not.
 */
package com.solnorix.mag;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ireader.utils.ImageEngine;
import com.solnorix.mag.ui.ZineInfo;

public class PageAdapter1  extends BaseAdapter{
	private Vmag1 vmag;
	//章节名称数组
	String [] chapterNameArray = null;
	//显示目录
	ListView listView = null;
	//目录适配器
	CatalogAdapter adapter = null;
	//第一个标题
	TextView textView;
	//标题一
	TextView textViewFirst;
	//标题二
	TextView textViewSecond;
	
	ZineInfo zInfo = null;
	//整个目录页的布局
	RelativeLayout layout;
	//标题和目录列表的纵向布局
	LinearLayout innerLayout;
	/**
	 * 构造方法初始化变量
	 * @param vmag1
	 * @param chapterNameArray2
	 */
	public PageAdapter1(Vmag1 vmag1,String [] chapterNameArray2,ZineInfo zf){
		textView  = null;
		vmag = vmag1;
		chapterNameArray  = chapterNameArray2;
		zInfo = zf;
		layout = new RelativeLayout(vmag1.cont);
		// The same fill-parent params are reused for the list inside innerLayout and for
		// innerLayout inside layout, so the catalog fills the whole page.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		innerLayout= new LinearLayout(vmag1.cont);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		 
		// The first title is added to innerLayout before the list, so it stays fixed above the
		// chapters instead of scrolling with them.
		drawFirstHeaderView();
		//生成一个ListView
	    listView = new ListView(vmag1.cont);
	    //新建Adapter
	    adapter = new CatalogAdapter(vmag1,chapterNameArray);
        //添加HeaderView
	    drawSecondHeaderView();
        // The adapter is set only after drawSecondHeaderView has run; older ListView versions
        // reject addHeaderView once an adapter is set, and that method also needs listView to
        // exist already.
        listView.setAdapter(adapter);
        // Three cases: no divider at all; a divider with a custom drawable and height; or, when
        // hasDivider is true but mDividerDrwable is null, the ListView's default divider.
        if(!vmag1.hasDivider){
			listView.setDivider(null); 
        }else{
        	 if(vmag1.mDividerDrwable!=null){
        		 listView.setDivider(vmag1.mDividerDrwable); 
        		 listView.setDividerHeight(vmag1.mDividerHeight);
        	 }
        }
       
        listView.setOnItemClickListener(vmag.itemListener);
        // A transparent cache color hint keeps the list from painting a solid color over its
        // background while scrolling.
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(vmag1.catalogBgColor);
        // When a background image exists, it replaces the color set just above.
        if(vmag1.catalogBgImg!=null){
	        listView.setBackgroundDrawable(vmag1.catalogBgImg);	
        }
        innerLayout.addView(listView,params);
        layout.addView(innerLayout, params);
        listView.setFadingEdgeLength(0);
	}
	/**
	 * 确定第一个标题长宽
	 */
	private void drawFirstHeaderView(){
		textViewFirst = new TextView(vmag.cont);
		textViewFirst.setFadingEdgeLength(0);
		textViewFirst.setText(vmag.titleText);
		textViewFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, vmag.catalogTitleTextSize);
		textViewFirst.setTypeface(vmag.catalogTitleTextType, vmag.catalogTitleTextTypeFace);
		textViewFirst.setTextColor(vmag.catalogTitleTextColor);
		textViewFirst.setHeight(30);
		textViewFirst.setSingleLine(true);
		textViewFirst.setEllipsize(TextUtils.TruncateAt.END);
		textViewFirst.setPadding(vmag.titleMargin, 0, vmag.titleMargin, 0);
		// titleLocation 0 aligns left, 1 centres and 2 aligns right, each vertically centred; any
		// other value leaves the gravity as it was.
		switch(vmag.titleLocation){
		case 0:
			textViewFirst.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			break;
		case 1:
			textViewFirst.setGravity(Gravity.CENTER);	
			break;
		case 2:
			textViewFirst.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			break;
		}
	    Display display = vmag.cont.getWindowManager().getDefaultDisplay(); 
	    int screenWidht = display.getWidth();  
	    if(vmag.catalogTitleImg!=null){
	    	// Only when catalogTitleImg is set is it passed with the screen width and
	    	// Vmag1.catalogTitleHeight to ImageEngine.zoomDrawable, and the result becomes the
	    	// background; otherwise the title has no background image.
	    	Drawable backgroudDrawable = ImageEngine.zoomDrawable(vmag.catalogTitleImg, screenWidht, Vmag1.catalogTitleHeight);
			textViewFirst.setBackgroundDrawable(backgroudDrawable);
	    }
		// The height that takes effect is Vmag1.catalogTitleHeight, which replaces the 30 set
		// earlier.
		textViewFirst.setHeight(Vmag1.catalogTitleHeight);
		innerLayout.addView(textViewFirst);
		
	}
	
	/**
	 * 确定第二个标题长宽
	 */
	private void drawSecondHeaderView(){
		// The second title is wrapped in its own RelativeLayout and added as a list header, so
		// unlike the first title it scrolls away with the chapters. It also takes list position 0,
		// so positions passed to the item listener are shifted by one.
		RelativeLayout layout = new RelativeLayout(vmag.getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewSecond = new TextView(vmag.cont);
		textViewSecond.setFadingEdgeLength(0);
		textViewSecond.setText(vmag.titleText2);
		textViewSecond.setHeight(50);
		textViewSecond.setSingleLine(true);
		textViewSecond.setEllipsize(TextUtils.TruncateAt.END);
		textViewSecond.setTextSize(TypedValue.COMPLEX_UNIT_DIP, vmag.catalogTitleTextSize2);
		textViewSecond.setTypeface(vmag.catalogTitleTextType2,vmag.catalogTitleTextTypeFace2);
		textViewSecond.setTextColor(vmag.catalogTitleTextColor2);
		textViewSecond.setPadding(vmag.titleMargin2, 0, vmag.titleMargin2, 0);
		switch(vmag.titleLocation2){
			case 0:
				textViewSecond.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;
			case 1:
				textViewSecond.setGravity(Gravity.CENTER);	
				break;
			case 2:
				textViewSecond.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				break;
		}
		 Display display = vmag.cont.getWindowManager().getDefaultDisplay(); 
		  int screenWidht = display.getWidth();  
		  if(vmag.catalogTitleImg2!=null){
			  Drawable backgroudDrawable = ImageEngine.zoomDrawable(vmag.catalogTitleImg2, screenWidht, Vmag1.catalogTitleHeight2);
			  textViewSecond.setBackgroundDrawable(backgroudDrawable);
		  }
		// As with the first title, the static height from Vmag1 replaces the 50 set above.
		textViewSecond.setHeight(Vmag1.catalogTitleHeight2);
		layout.addView(textViewSecond, params);
		listView.addHeaderView(layout);
	}
	
	/**
	 * Builds a header styled from the first-title fields, without a typeface, and appends it to
	 * the list; each call adds one more header. This is the only place textView gets a view, and
	 * none of the set* methods below update it.
	 */
	public void addHeaderView(){
		RelativeLayout layout = new RelativeLayout(vmag.getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		textView = new TextView(vmag.cont);
		textView.setFadingEdgeLength(0);
		textView.setText(vmag.titleText);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, vmag.catalogTitleTextSize);
		textView.setTextColor(vmag.catalogTitleTextColor);
		textView.setHeight(30);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setPadding(vmag.titleMargin, 0, vmag.titleMargin, 0);
		switch(vmag.titleLocation){
		case 0:
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			break;
		case 1:
			textView.setGravity(Gravity.CENTER);	
			break;
		case 2:
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			break;
		}
		 Display display = vmag.cont.getWindowManager().getDefaultDisplay(); 
		  int screenWidht = display.getWidth();  
		  Drawable backgroudDrawable = ImageEngine.zoomDrawable(vmag.catalogTitleImg, screenWidht,Vmag1.catalogTitleHeight);
		textView.setBackgroundDrawable(backgroudDrawable);
		textView.setHeight(Vmag1.catalogTitleHeight);
		layout.addView(textView, params);
		listView.addHeaderView(layout);
	}
	
	@Override
	public int getCount() {
		// Exactly one item: the whole catalog page.
		return 1;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// position and convertView are ignored and the same layout instance is returned every
		// time, so it can only sit in one parent at a time.
		return layout;
	}
	
	public void setCatalogBgImg(){	
		// Reapplies vmag.catalogBgImg to the list; it replaces any background color.
		listView.setBackgroundDrawable(vmag.catalogBgImg);
	}
	
	public void setCatalogBgColor(){
		// Reapplies vmag.catalogBgColor; it replaces any background image.
		listView.setBackgroundColor(vmag.catalogBgColor);
	}
	
	public void setCatalogTitleText(){
		// Copies text, typeface, size and color from vmag onto the first title; the chapter
		// adapter is notified either way.
		if(textViewFirst!=null){
			textViewFirst.setText(vmag.titleText);
			textViewFirst.setTypeface(vmag.catalogTitleTextType, vmag.catalogTitleTextTypeFace);
			textViewFirst.setTextSize(TypedValue.COMPLEX_UNIT_DIP, vmag.catalogTitleTextSize);
			textViewFirst.setTextColor(vmag.catalogTitleTextColor);
			textViewFirst.invalidate();
		}
		adapter.notifyDataSetChanged();
	}

	public void setCatalogTitleText2(){
		if(textViewSecond!=null){
			textViewSecond.setText(vmag.titleText2);	
			textViewSecond.setTypeface(vmag.catalogTitleTextType2, vmag.catalogTitleTextTypeFace2);
			textViewSecond.setTextSize(TypedValue.COMPLEX_UNIT_DIP, vmag.catalogTitleTextSize2);
			textViewSecond.setTextColor(vmag.catalogTitleTextColor2);
			textViewSecond.invalidate();
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置第一个标题的图片
	 */	
	public void setCatalogTitleImg(){		
		// Rebuilds the background from the current catalogTitleImg at screen width and
		// catalogTitleHeight; if the height has changed, call setCatalogTitleHeight as well.
		if(textViewFirst!=null){
			Display display = vmag.cont.getWindowManager().getDefaultDisplay(); 
			int screenWidht = display.getWidth();  
			Drawable backgroudDrawable = ImageEngine.zoomDrawable(vmag.catalogTitleImg, screenWidht, Vmag1.catalogTitleHeight);
			textViewFirst.setBackgroundDrawable(backgroudDrawable);
			textViewFirst.invalidate();
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 设置第二个标题的图片
	 */
	public void setCatalogTitleImg2(){		
		// Same as setCatalogTitleImg, but for the second title and its catalogTitleImg2 and
		// catalogTitleHeight2.
		if(textViewSecond!=null){
			Display display = vmag.cont.getWindowManager().getDefaultDisplay(); 
			int screenWidht = display.getWidth();  
			Drawable backgroudDrawable = ImageEngine.zoomDrawable(vmag.catalogTitleImg2, screenWidht, Vmag1.catalogTitleHeight2);
			textViewSecond.setBackgroundDrawable(backgroudDrawable);
			textViewSecond.invalidate();
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 设置第一个标题的高度
	 */
	public void setCatalogTitleHeight(){
		// Only the view height changes and the background is not rebuilt, so call
		// setCatalogTitleImg afterwards to rescale the image to the new height.
		if(textViewFirst!=null){
			textViewFirst.setHeight(Vmag1.catalogTitleHeight);
		}
	}
	/**
	 * 设置第二个标题的高度
	 */
	public void setCatalogTitleHeight2(){
		if(textViewSecond!=null){
			textViewSecond.setHeight(Vmag1.catalogTitleHeight2);
		}
	}
	/**
	 * 设置第一个标题的位置
	 */
	public void setTitleLocation(){
		if(textViewFirst!=null){
		// Uses the same mapping as drawFirstHeaderView: 0 left, 1 centre, 2 right, with other
		// values ignored.
		switch(vmag.titleLocation){
		case 0:
			textViewFirst.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			break;
		case 1:
			textViewFirst.setGravity(Gravity.CENTER);	
			break;
		case 2:
			textViewFirst.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			break;
		}
		}
	}
	/**
	 * 设置第二个标题的位置
	 */
	public void setTitleLocation2(){
		if(textViewSecond!=null){
		// Uses the same 0/1/2 mapping as setTitleLocation, read from titleLocation2.
		switch(vmag.titleLocation2){
		case 0:
			textViewSecond.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			break;
		case 1:
			textViewSecond.setGravity(Gravity.CENTER);	
			break;
		case 2:
			textViewSecond.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			break;
		}
		}
	}
	
}
