/*
 * Drives a gallery-style magazine reader that parses a packaged magazine from byte buffers, stores
 * its page, image and text sections as files, and shows either a chapter catalog or scrollable
 * pages. Data enters through setPageData, whose message codes chain: 99 splits the first
 * downloaded buffer, 100 reads the 520-byte header, 101 builds the index tables, and 10001 reads
 * magazine info and opens the catalog or first page; offline, each step asks DataObserver.pageData
 * for the next block instead. The index tables htIndex, pageHt, pageCount and lengthArray are
 * filled during that chain and are read later by navigation, catalog parsing and page caching.
 * Touch, key and catalog-click handlers move between pages with jumpPage1 and jumpPage2, and the
 * isLoading, pageNumTemp and isTouch flags track a pending page load until EndOfPage clears them.
 */
package com.solnorix.mag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.huawei.ireader.utils.DataObserver;
import com.huawei.ireader.utils.FileEngine;
import com.huawei.ireader.utils.ImageEngine;
import com.solnorix.mag.ui.Zine;
import com.solnorix.mag.ui.ZineInfo;
import com.solnorix.mag.ui.ZineMusic;

import dalvik.system.VMRuntime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class Vmag1 extends VmagGallery {
	Activity cont;
	DataObserver dataO;
	/**
	 * Both limits are applied to the Dalvik runtime in the constructor: a target heap utilization
	 * of 0.75 and a minimum heap of 6 * 1024 * 1024 = 6291456 bytes.
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int CWJ_HEAP_SIZE = 6* 1024* 1024;
	
	private static int DEFAULT_TITLEMARGIN = 10;
	private static int DEFAULT_CATALOGITEMMARGIN = 10;
	private static int DEFAULT_FONTSIZE = 17;
	private static int DEFAULT_ITEM_FONTSIZE = 15;
	
	public static int TITLE_LEFT = 0;
	public static int TITLE_CENTER = 1;
	public static int TITLE_RIGHT = 2;
	
	public static int TITLEMARGIN = DEFAULT_TITLEMARGIN;
	public static int TITLEMARGIN2 = DEFAULT_TITLEMARGIN;
	/**
	 * A first-request buffer opens with 128 bytes of ASCII decimal lengths joined by '-'; every
	 * token except the last becomes a lengthArray entry, and section k starts at 128 plus the sum
	 * of the lengths before it.
	 */
	private static int FIRST_REQUEST_HEADER_SIZE =128;// headLen+dataLen1+dataLen2+dataLen3+dataLen4=128
	public static int catalogTitleHeight=58; //标题高度
	static  int catalogTitleHeight2=60;
	/**
	 * Static, so every instance shares them and each constructor overwrites them with the current
	 * display size; height excludes the area above the content view.
	 */
	public static int width=0;
	public static int height=0;
	public static float t_Height=0;
	public static boolean isVmag = false; // 是vmag时为true，否则为false
	public static String dataFilePath = null; // 数据文件保存路径 
	
	boolean has6102 = false; // 判断vmag目录中是否有6102信息
	PageScrollView pVNext, pVPre;
	String titleText = "杂志";
	String titleText2 = "目录";
	/**
	 * Keys have the form "page" plus the zero-based page index; a present key lets itemListener
	 * and jumpPage1 use the page without asking for it again.
	 */
	Hashtable<String,Boolean> loadedPages = new Hashtable<String, Boolean>();// 保存加载好数据的页码
	/**
	 * Set in case 10001 only for continuous magazines viewed online, where case 104 writes each
	 * page into this file at its index offset.
	 */
	String tempVamgFilePath = null; // vmag连续加载时，缓存vmag文件路径
	/**
	 * Read from the 520-byte header by getHaderSize; it sizes the temp file and gives the length
	 * of the last page in case 104.
	 */
	int vmagSize = 0; // vmag文件大小
	String[] chapterNameArray = null;// 章节名数据源
	String[] pageNumberArray = null;
	/**
	 * Indexed by zero-based page and sized to pageCount in addItemToList, so both stay null until
	 * a catalog has been parsed.
	 */
	boolean[] readAheadArrayForPage=null; // 每页的可预读标志
	boolean[] readAheadArrayForCatalog = null;
	boolean hasCatalog = false; // 是否有目录
	boolean isCatalog = false; // 是否正在显示目录
	/**
	 * Holds 0 while pa is the installed adapter, 1 while pa1 is, and -1 after cleanData.
	 */
	int adapterIndex = -1;
	boolean hasDivider = false;
	GradientDrawable mDividerDrwable = null;
	int mDividerHeight = 2;
	int titleMargin = TITLEMARGIN;
	int titleMargin2 = TITLEMARGIN2;
	int titleLocation = 0;
	int titleLocation2 = 0;
	int catalogItemMargin =  DEFAULT_CATALOGITEMMARGIN;
	Drawable catalogTitleImg = null;
	Drawable catalogTitleImg2 = null;
	Drawable catalogSecondTitleImg = null;
	Drawable catalogItemBgImgNormal = null;
	Drawable catalogItemBgImgSelect = null;
	Drawable catalogBgImg = null;
	int catalogBgColor = Color.WHITE;
	int catalogItemBgResId=0;
	PageAdapter pa = null;
	PageAdapter1 pa1 = null;
	int mCatalotFreeImgId = 0;
	int mCatalotFreeImgW = 0;
	int mCatalotFreeImgH = 0;
	// 非系统字体的字体类型
	public Typeface catalogTitleTextType=Typeface.DEFAULT;
	public int catalogTitleTextTypeFace=0;
	public Typeface catalogTitleTextType2=Typeface.DEFAULT;
	public int catalogTitleTextTypeFace2=0;
	public Typeface catalogItemTextType=Typeface.DEFAULT;
	public int catalogItemTextTypeFace=0;
	// 字体大小，显示位置
	public int catalogTitleTextSize = DEFAULT_FONTSIZE;	
	public int catalogTitleTextSize2 = DEFAULT_FONTSIZE;	
	public int catalogTitleTextColor2 = Color.rgb(0, 0, 0);
	public int catalogTitleTextColor = Color.rgb(0, 0, 0);
	public int catalogItemTextSize = DEFAULT_ITEM_FONTSIZE;	
	public int catalogItemHeight = -1;	
	public int catalogItemTextColor = Color.rgb(0, 0, 0);
	// 指定行的字体大小及颜色
	public int Text_Size = 18;
	public int Text_Color = Color.rgb(0, 0, 0);
	public int textViewTopMargin = 10;
	public int textViewBottomMargin = 10;
	public int textViewLeftMargin = 10;
	public int textViewRightMargin = 10;
	// 指定行的背景颜色
	public int Background_Color = Color.rgb(216, 224, 240); // 记录背景色
	public int progress_Color = Color.WHITE;
	public int loadTextColor = Color.WHITE;
	// 指定行的行间距
	public float Text_multiple = 1.0F;
	// hand图片
	public Bitmap bitM=null;
	public Bitmap hand=null;
	public float b_Height=0;
	public boolean isInit = true;
	
	/**
	 * indexCount comes from the header, pageCount grows by one per page record in
	 * getZineID_offset_size, and beginID is the ID read right after the index records.
	 */
	int indexCount=0;
	int pageCount=0;
	int beginID=0;
	Zine  zine=null;
	/**
	 * Maps a sequential zero-based page index to that page's index ID written as a decimal string.
	 */
	Hashtable<Integer,String> pageHt = null;
	/**
	 * Maps an index ID to its int[4] record {type, ID, offset, size}; filled by
	 * getZineID_offset_size and updated per entry by setHashtable.
	 */
	Hashtable htIndex=null;
	ZineInfo zInfo=null;
	int pageN=0;
	/**
	 * The int[4] index record of the catalog entry; offline requests for the catalog use its type
	 * as code and its offset and size.
	 */
	int[] catalog=null; 
    private boolean netStatus=false;
    /**
     * The whole first online buffer, kept across the nested setPageData calls 99 to 10001 so each
     * can copy its own section; it is dropped once the first page or catalog has been read.
     */
    byte[] firstRequestData = null;
    int[] lengthArray = null;
    /**
     * Zero-based page to open first, or -1 to open the catalog.
     */
    int firstPageNumber = 0;
    public Vmag vmag=null;
    /**
     * Set by onFling: 1 for a positive horizontal velocity, otherwise 2.
     */
    int isRight_Left = 0;
    boolean isOk = false;
    boolean scroll = false;
    /**
     * Touch-down coordinates; ACTION_MOVE and ACTION_UP measure the gesture against them.
     */
    float x = 0;
    float y = 0; 
    float sy = 0;//记录当前视图滚动距离
    float moveSizeX = 0;
    float moveSizeY = 0;
    /**
     * Direction lock for one gesture: both true at touch-down, then one is cleared once the finger
     * moves far enough along the other axis.
     */
    boolean isUP_DOWN = true;
    boolean isL_R = true;
    boolean isEnd = false;
    float offsetX = 0;
    float offsetY = 0;
    boolean otherPageNoData = false;
    long time = 0;
    boolean test =false; 
    /**
     * The zero-based page a pending load is aimed at; EndOfPage and case 97 compare incoming pages
     * against it.
     */
    public int pageNumTemp = 0;
    /**
     * While true, horizontal swipes are swallowed in ACTION_MOVE so no second page turn starts.
     */
    boolean isLoading = true;
    private boolean isTouch = false;
    /**
     * Handles a click on a catalog row and opens the chapter's page, either from the file cache,
     * by waiting for ordering, or through jumpPage2.
     */
    public OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position 0 is ignored and position p maps to pageNumberArray[p - 1].
			if(position!=0){
				// Catalog page numbers are one-based strings, so "5" gives the zero-based page 4.
				int pageNumber = Integer.parseInt(pageNumberArray[position-1])-1;
				if(loadedPages.get("page"+pageNumber)!=null){
					isCatalog = false;
					adapterIndex = 0;
					pageNumTemp = pageNumber;
					// The page section was stored earlier under the name filePath + "page-104-" +
					// index, so it is read back and pushed straight into pa.
					byte[] data1 = pa.readFile(pa.filePath + "page-" + 104 + "-" + pageNumber);
					pa.setPageData(104, pageNumber, data1);
				}else if(Vmag.isContentOrdered==0&&dataO.isContentOrdered((pageNumber+1))==0){
					 
					// Reached when both Vmag.isContentOrdered and dataO.isContentOrdered for the
					// one-based page return 0: only the loading state and the target page are set,
					// and no page is requested.
					dataO.isloading(true);
					pageNumTemp = pageNumber;
			   }else{
					isLoading = false;
					dataO.isloading(false);
					jumpPage2(pageNumber);
				}
			}			
		}    	
    };
    
    /**
     * Opens the page whose number is carried by the clicked PageScrollView.MyImageView.
     */
    public OnClickListener handListener = new OnClickListener() {
		
		public void onClick(View v) {
			int pageNumber = ((PageScrollView.MyImageView)v).pageNumber;
			jumpPage2(pageNumber);
		}
	};

	/**
	 * pageNum is one-based; 0 or any negative value gives -1 and opens the catalog. Online it
	 * parses Vmag.getPartContentData right away, offline it asks the observer for the header.
	 */
	public Vmag1(Activity context, DataObserver data, int pageNum, boolean isOnline, Vmag vmag) {
		super(context);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		this.vmag = vmag;
		// For example pageNum 3 gives i = 2, while pageNum 0 gives i = -1, the same as a negative
		// value.
		int i = -1;
		if(pageNum >=0){
			i=pageNum-1;
		}
		this.isOnline = isOnline;
		cont = context;
		firstPageNumber = i;
		zine = new Zine();
		dataO = data;
		bitM = initMap("viva_read_btn.p");
		hand = initMap("viva_read_hand.p");
		setSpacing(0);
		width = cont.getWindowManager().getDefaultDisplay().getWidth();
		// The top of the content view is subtracted so height covers only the area the reader can
		// draw in.
		int contentViewTop = cont.getWindow().findViewById(android.R.id.content).getTop();
		height = cont.getWindowManager().getDefaultDisplay().getHeight();
		// 减去内容区域上方的高度
		height -= contentViewTop;
		pageN = i;
		pageNumTemp = i;
		if(i==-1){
			isCatalog = true;
		}else{
			isCatalog = false;
		}
		// The app's private files directory with a trailing slash.
		dataFilePath = cont.getFilesDir() + "/";
		WriteLog("Vmag发送网络请求=");
		if(isOnline){
			if(Vmag.getPartContentData!=null){
				// A value of -999 leaves the matching title image unset.
				if(Vmag.catalogTitleImg!=-999){
					setCatalogTitleImg(Vmag.catalogTitleImg);
				}
				if(Vmag.catalogTitleImg2!=-999){
					setCatalogTitleImg2(Vmag.catalogTitleImg2);
				}
				// Code 99 starts the nested parse of the already downloaded first buffer; nothing
				// happens online when that buffer is null.
				setPageData(99,i,Vmag.getPartContentData);
			}
		}else{
			// Asks for 520 bytes from offset 0 under code 100, the same code that setPageData's
			// case 100 parses.
			dataO.pageData(100, "0,1", 0, 520);
		}
		isVmag = true;
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
	}
		
	public void WriteLog(String num){
	}
	
	/**
	 * Resets loading, catalog and adapter state, empties loadedPages and removes the
	 * continuous-mode temp file; a failed delete is reported as ERROR_NOT_ENOUGH_SPACE.
	 */
	public void cleanData() {
	  dataO.isloading(false);
      isLoading = false;
      pa1 = null;
	  hasCatalog = false;
	  isCatalog = false;
	  adapterIndex=-1;
	  setOnItemSelectedListener(null);
      loadedPages.clear();
      F.log2("cleanData=pa="+pa);
	  if(pa!=null){
		    pa.cleanData();
	        pa.clearPageAdapter();
	  	    pa.notifyDataSetChanged();
	      	pa=null;
			System.gc();
	  }
	  try {
		FileEngine.deleteFile(tempVamgFilePath);
	} catch (Exception e) {
		dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
	} 
	}
	
	//重新加载
	public void reStart(int pageNumber,boolean isOnline) {
		// Reloads the magazine at a one-based page number: clears the catalog flags and tables,
		// deletes the temp file, resets counters, then repeats the constructor's first request and
		// reports PARSE_START.
		has6102 = false;
		readAheadArrayForPage=null;
		readAheadArrayForCatalog=null;
		int i = -1;
		 if(pageNumber >=0){
			 i=pageNumber-1;
		 }
		 try {
			 FileEngine.deleteFile(tempVamgFilePath);
		 } catch (Exception e) {
			 dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
		 } 
	     // The path is cleared before cleanData runs, so the delete inside cleanData is not given
	     // the old file again.
	     tempVamgFilePath = null;
		 cleanData();
         if(pa!=null){
	         pa.clearPageAdapter();
		     pa.notifyDataSetChanged();
		     pa=null;
	         System.gc();
		}
         this.isOnline = isOnline;
         firstRequestData=null;
         firstPageNumber=i;
         pageNumTemp=i;
         // getZineID_offset_size adds to pageCount without resetting it, so it must start from 0
         // before the header is parsed again.
         pageCount = 0;
 		 pageN=i;
		 dataO.vmagParseMessage(Vmag.PARSE_START);

		 WriteLog("reStart发送网络请求=");

	     if(isOnline){
	    	setPageData(99,i,Vmag.getPartContentData);
	      }else{
	    	dataO.pageData(100, "0,1", 0, 520);
	      }
		 isVmag = true;
		 dataO.isloading(true);
     }
	
	//设置加载提示文字颜色
	public void setLoadTextColor(int color){
		loadTextColor = color;
	}
	
	//从assets读取图片
	public Bitmap initMap(String picName){
		// Decodes a bitmap from an asset file; on any failure it reports ERROR_PARSE_FAILED and
		// returns null, which later disables setPageData because it checks bitM.
		InputStream is=null;
		Bitmap b = null;
		try {
			is = cont.getAssets().open(picName);
			b = BitmapFactory.decodeStream(is);
		}  catch(Exception e) {	
			dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return b;
	}
	
	public void onBackPressed() {
	};
	
	/**
	 * Records only the fling direction and returns false so the gallery does no fling of its own.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
		if(velocityX>0){
			this.isRight_Left=1;
		}else{
			this.isRight_Left=2;
		}
		return false;
	}

	/**
	 * @param 网络状态
	 * */
	public void setClientNetworkStatus(boolean netStatus) {
		// When the flag turns false and the shown page's view is not ready yet, the same page is
		// requested again through jumpPage1.
		this.netStatus = netStatus;
		if(!netStatus && pa!=null){
			PageScrollView psv = pa.getSV(pa.showPage);
			if(!psv.isShowPage){
		       jumpPage1(pa.showPage);
			}
	    }
    }
	
	/**
	 * In catalog mode the gallery handles touches normally; in page mode this method decides page
	 * turns, end-of-magazine signals and vertical scrolling itself, and always consumes the event
	 * once pa is valid.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (isCatalog()) {
		    return super.onTouchEvent(event);
		}
        if (pa == null) return false;
        if (!pa.isFileRight) return false;
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
			   int j = getSelectedItemPosition();
			   
			   if(j==getPageCount()-1){
			      isEnd=true;
			   }  
			   
			   // The current page view's scroll offset is saved as sy, or 0 when pa has no current
			   // item.
			   x = event.getX();
			   y = event.getY();
			   PageScrollView pV = pa.getItem();
			   if(pV!=null)sy=pV.getScrollY();
			   else sy = 0;
			   PageScrollView pV1 = (PageScrollView) pa.getItem(j);
			   if(pV1==null)return false;
			   
			   if(j<getPageCount()){
					pVNext = (PageScrollView) pa.getItem(j+1);
			   }else{
					pVNext=null;
			   }
			   
			   if(j>0){
					pVPre = (PageScrollView) pa.getItem(j-1);
			   }else{
					pVPre=null;
			   }
			   
		    if(pV1.isShowPage && dataO!=null){
		        dataO.onFling_Vmag(true);
		    }
		    moveSizeY = 0;
		    moveSizeX=0;
		    scroll = false;
		    // A page view whose left edge is exactly 0 is fully in place, so either direction may
		    // still win; a view caught mid-slide locks out both.
		    if(pV1.getLeft()==0){
		    	isUP_DOWN = true;
		    	isL_R = true;
		    }else{
		    	isUP_DOWN = false;
			    isL_R = false;
		    }

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
		    int j = getSelectedItemPosition();
			PageScrollView pV = (PageScrollView) pa.getItem(j);
		    if(pV==null) return false;
			int height1 = (int) (height-t_Height-b_Height-pV.textView.getLineHeight());
		     // Movement under 20 px horizontally and under 15 px vertically counts as a tap and
		     // triggers no end check.
		     if((Math.abs(x-event.getX())<20)&&(Math.abs(y-event.getY())<15)){
		    	 // 视为点击，不做处理
		     }else{
		    	// On the last page, scrolled so that the view's bottom matches pV.ll's bottom,
		    	// with the finger moved upward, the observer gets EndOfMag with the earlier isEnd
		    	// value and isEnd becomes true.
		    	if((j+1)==pageCount && pV.ll!=null && (pV.getHeight()+pV.getScrollY())==pV.ll.getBottom()  && (y-event.getY())>0){
					if(dataO!=null){
					   dataO.EndOfMag(isEnd);
					}
					isEnd=true;
		    	}else if((j+1)==pageCount && isL_R && ((isUP_DOWN?0:1) & ((x-event.getX())>0?1:0))!=0){
		    		
						// Reached on the last page of a horizontal gesture when the finger moved
						// left: the bitwise & is non-zero only when isUP_DOWN is false and x minus
						// the release x is positive.
						if(dataO!=null){
						   dataO.EndOfMag(isEnd);
						}
						isEnd=true;
						
		    	}else{
				 
					// Any other gesture clears the end signal; isEnd still marks whether the
					// current position is the last page.
					if(dataO!=null){
					 dataO.EndOfMag(false);
					}
					if(j==(pageCount-1)){
						isEnd=true;
					}else{
						isEnd=false;
					}
		    	}
			 
			}
		    
		    // Neighbour views and the scroll flag only live for one gesture.
		    pVNext  =null;
		    pVPre   =null; 
		    scroll = false;
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				// Once a page turn has started in this gesture, later moves are consumed without
				// more turns.
				if(scroll){
	       			   return true;
	       		}
				moveSizeY = y-event.getY();
				moveSizeX = x-event.getX();
				// Slope of the move: with dx = 50 and dy = 4 it is 0.08, below 0.1, so the gesture
				// is horizontal; with dx = 0 the float division yields Infinity or NaN, neither of
				// which is below 0.1.
				float f = Math.abs(this.moveSizeY/this.moveSizeX);
				Log.e("Vmag1","L-R========" + f);
				if(f<0.1){
					isL_R = true;
				    isUP_DOWN =false;
				    // A horizontal swipe during a pending load is swallowed so the target page
				    // cannot change under it.
				    if(isLoading){
				    	return true;
				    }
					   // A positive moveSizeX means the finger moved left by more than 20 px,
					   // which turns to the next page.
					   if(moveSizeX>20){
						  // The next view has no data, so the next page is requested through
						  // jumpPage1 and the reader enters the loading state until EndOfPage
						  // clears it.
						  if(pVNext!=null&&!pVNext.isDataReady){
					    	  pageNumTemp=getCurrentPageNumber()+1;
							  scroll = true;
							  jumpPage1(getCurrentPageNumber()+1);
							  if(dataO!=null){
								  dataO.isloading(true);
							  }
							  isLoading = true;
							  otherPageNoData = true;
							  return true;
					     }else{
					    	  if(getCurrentPageNumber()<getPageCount()-1)
					    	    jumpPage1(getCurrentPageNumber()+1);
					      	  otherPageNoData = true;
					      	  scroll = true;
					     } 	   
					    }else if (moveSizeX<-20){
					    	// Mirror case for a rightward swipe, moving to the previous page.
					    	if(pVPre!=null && !pVPre.isDataReady){
					    	    pageNumTemp=getCurrentPageNumber()-1;
							    scroll = true;
							    jumpPage1(getCurrentPageNumber()-1);
							    if(dataO!=null){
							    	dataO.isloading(true);
							    }
							    isLoading = true;
							    otherPageNoData = true;
							    return true;
						     }else{
						    	 if(getCurrentPageNumber()>0)
						    	   jumpPage1(getCurrentPageNumber()-1);
						    	 
						         otherPageNoData = true;
						         scroll = true;
						     }	
					    }
				  	}
				}
			// Runs for down, up and move: while both flags are still set, 16 px of vertical travel
			// cancels horizontal mode, and 8 px of horizontal travel cancels vertical mode.
			if(Math.abs(moveSizeY)>16 && isUP_DOWN && isL_R){
				isL_R =false;
			}
			if(Math.abs(moveSizeX)>8 && isUP_DOWN && isL_R){
				isUP_DOWN =false;
			}
			// The gallery selection listener is attached again only for horizontal gestures, with
			// the network flag false, that did not start a page turn.
			if(isL_R && !netStatus&&!otherPageNoData && pa!=null){
				setOnItemSelectedListener(pa.itemSL);
			}
			
			// Vertical gestures go to the current page view so it can scroll its own content.
			if(isUP_DOWN && pa!=null && pa.getItem()!=null){
				pa.getItem().onTouchE(event);
			}
	    
	    return true;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * 监听上下左右键按下的状态
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In catalog mode keys go to the gallery; in page mode left and right turn pages when the
		// network flag is false, and up and down scroll the current page by one screen minus 10
		// px.
		if (isCatalog()) {
		    return super.onKeyDown(keyCode, event);
		}
		if(pa==null) return false;
		time = System.currentTimeMillis();
		int j = getSelectedItemPosition();
		PageScrollView pV = (PageScrollView) pa.getItem(j);
		setSpacing(0);
		dataO.onFling_Vmag(true);
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if(!netStatus){
				if(getCurrentPageNumber()+1 == getPageCount()){
					dataO.EndOfMag(true);
				}
				if(pa.showPage < pageCount-1){
					setSelection(pa.showPage+1);
				}
		    }
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if(!netStatus){
				if(pa.showPage > 0){
				setSelection(pa.showPage-1);
				}
				dataO.EndOfMag(false);
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			dataO.EndOfMag(false);
			// Scrolls up by height - 10, so 10 px of the previous view stay visible.
			pV.smoothScrollTo( pV.getScrollX(), pV.getScrollY()- height+10);
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			// Pressing down while the last page already sits at its bottom signals the end of the
			// magazine before scrolling.
			if(pa.showPage+1 == getPageCount() && pV.getHeight()+pV.getScrollY()==pV.ll.getBottom()){
				dataO.EndOfMag(true);
			}
			pV.smoothScrollTo( pV.getScrollX(), pV.getScrollY()+height-10);
		}
		// Always returns false, so the key also stays available to other handlers.
		return false;
	}
	
	/**
	 * Bitmaps are recycled only when pa exists; afterwards bitM is null and setPageData ignores
	 * all further data.
	 */
	public void release(){
		if(pa!=null){
			pa.clearPageAdapter();
			pa = null;
			if (bitM != null)
	        {
				bitM.recycle();
				bitM = null;
	        }
			if (hand != null)
	        {
				hand.recycle();
				hand = null;
	        }
			System.gc();
		}
  	}
	
	public void start(){
	}
  	
	public void stop(){
	  }
	
	/**
	 * Stores the top and bottom bar heights and lets pa lay out its views again.
	 */
	public void setTitileHeight(int t_height,int b_height){
		t_Height=t_height;
		b_Height=b_height;
		if(pa!=null)
		    pa.setViewLayout();
	}
  	
	/**
	 * Moves to a zero-based page without rebuilding the adapter: cached pages are selected
	 * directly, pages whose ordering check returns 0 only wait, and other pages are clamped to the
	 * last index and either selected or requested.
	 */
	public void jumpPage1(int pageNumber) {
		if(loadedPages.get("page"+pageNumber)!=null){
			setSelection(pageNumber);
		}else if(Vmag.isContentOrdered==0&&dataO.isContentOrdered((pageNumber+1))==0){
			 
			   dataO.isloading(true);
			   pageNumTemp = pageNumber;
		
		   }else{
			 
			 
		     setOnItemSelectedListener(pa.itemSL);
		     // A target past the end becomes the last page, for example 12 becomes 9 when
		     // getPageCount() returns 10.
		     if(getPageCount()<=pageNumber){
		    	 pageNumber = getPageCount()-1;
		     }
		     if(pa!=null){
		    	   pageNumTemp = pageNumber;
			       int currentPageNum=getCurrentPageNumber();
			       if(pageNumber!=currentPageNum){
				    PageScrollView psv = pa.getSV(pageNumber);
				    // A ready view is selected at once; otherwise the page is requested and
				    // isTouch makes EndOfPage select it when it arrives.
				    if(psv.isShowPage){
				     dataO.isloading(false);
				     isLoading =false;
				     setSelection(pageNumber);
				    }else{
					     dataO.isloading(true);
					     isLoading =true;
			             isTouch =true;
					     pa.requestPage1(pageNumber);//翻页
				    }
			     }
		     }
	    }
	}
  	
  	/**
  	 * Takes a one-based page number and forwards it as zero-based.
  	 */
  	public void jumpPage(int pageNumber) {
  		jumpPage2(pageNumber-1);
  	}
  	
	/**
	 * Opens a zero-based page from any mode: creates pa when missing, installs it as adapter and
	 * selects the page, or requests it and waits; either way it may also request the previous
	 * page.
	 */
	public void jumpPage2(int pageNumber) {
		if(Vmag.isContentOrdered==0&&dataO.isContentOrdered((pageNumber+1))==0){
			 
			   dataO.isloading(true);
			   pageNumTemp = pageNumber;
		
		}else{
			 
		     if(pa==null){
			    pa = new PageAdapter(this,pageNumber);
		     }
		     // The selection listener is detached while the adapter is swapped so no selection
		     // callback fires during setAdapter.
		     setOnItemSelectedListener(null);
		     if(getPageCount()<=pageNumber){
		    	 pageNumber = getPageCount()-1;
		     }
		     if(pa!=null){
		    	    pageNumTemp = pageNumber;
		            isCatalog = false;
			        PageScrollView psv = pa.getSV(pageNumber);
				    if(psv.isShowPage){
				     dataO.isloading(false);
				     isLoading =false;
				     adapterIndex = 0;
				     pa.showPage = pageNumber;
				     pa.currentPage=pageNumber; 
				     setAdapter(pa);
				     setSelection(pageNumber);
				     // Page 0 has no previous page; for others, pa.requestPage1 is also called for
				     // the previous index when that view's isDataReady is true.
				     if(pageNumber!=0){
				    	 PageScrollView psv1 = pa.getSV(pageNumber-1);
					     if(psv1.isDataReady){
					      pa.requestPage1(pageNumber-1);//预取上一页
					     }
				     }
				    }else{
					     dataO.isloading(true);
					     isLoading =true;
			             isTouch =true;
				    	 pa.showPage = pageNumber;
				    	 pa.currentPage=pageNumber; 
				    	 pa.requestPage1(pageNumber);
				    	 if(pageNumber!=0){
				    	  PageScrollView psv1 = pa.getSV(pageNumber-1);
					      if(psv1.isDataReady){
					       pa.requestPage1(pageNumber-1);//预取上一页
					      }
				    	 }
				    }
		     }
	    }
	}
	
  	/**
  	 * Returns the zero-based current page, while getCurPageNum returns the same page one-based;
  	 * both give 0 without pa.
  	 */
  	public int getCurrentPageNumber() {
		return (pa != null) ? pa.currentPage : 0;
	}
  	 /**
	  * 获取当前页码
	  * @return  页码
	  */
	public int getCurPageNum() {
		return (pa != null) ? pa.currentPage + 1: 0;
	}

 	/**
 	 * Reports 0 until pa exists, even when the index already counted pages.
 	 */
 	public int getPageCount() {
		return (pa != null) ? pageCount : 0;
    }
	
	public void pageUp() {
		if(pa!=null && pa.showPage > 0){
			jumpPage1(pa.showPage-1);
		}
	}
	
	/**
	 * On the last page it signals the end of the magazine instead of turning.
	 */
	public void pageDown() {
		if(pa==null) return;
		if(pa.showPage < pageCount-1){
			jumpPage1(pa.showPage+1);
		} else {
			dataO.EndOfMag(true);
		}
	}
	
	/**
	 * Stores one index entry from data and then continues loading: online it requests page intNum2
	 * through pa, offline it asks for the beginID entry using that entry's type, offset and size.
	 */
	public void notifyRes(byte[] data, int intNum1,int intNum2) {
		boolean is = setHashtable(data);
		if(is){
			if(isOnline){
				pa.requestPage1(intNum2);
			}else{
				int[] tmp4Begin = (int[]) htIndex.get(new Integer(beginID));
				dataO.pageData(tmp4Begin[0],"0,1",tmp4Begin[2],tmp4Begin[3]);
			}
		}
	}
	
	/**
	 * Extracts the encrypted content block and hands it with the content ID and state to the
	 * observer for decryption.
	 */
	public void initDrm(byte[] srcContent, String strCerId,int state, int intNum) {
	   byte[] data = this.parseDcf(srcContent);
	   dataO.decrypteContent(data, strCerId, state, intNum);
	}

	/**
	 * Scales the volume by 10, so 5 is stored as 50, and returns the stored value.
	 */
	public int setSound(int volume) {
		return ZineMusic.Volume = volume * 10;
	}

	/**
	 * Reads one 12-byte record (2-byte command, 2-byte ID, 4-byte offset, 4-byte size) and
	 * replaces htIndex's entry for that ID; htIndex must already exist, which case 101 provides.
	 */
	public boolean setHashtable(byte[] data) {
		int[] tmp = new int[4];
		boolean isok = true;
		try {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			byte[] t = new byte[2];
			byteIn.read(t);
			tmp[0] = zine.getInt2(t);// DataCommand
			byteIn.read(t);
			tmp[1] = zine.getInt2(t);// ZineID
			t = new byte[4];
			byteIn.read(t);
			tmp[2] = zine.getInt4(t);// FileOffset
			byteIn.read(t);
			tmp[3] = zine.getInt4(t);// FileSize
			htIndex.remove(new Integer(tmp[1]));
			htIndex.put(new Integer(tmp[1]), tmp);
		} catch (IOException e) {
			e.printStackTrace();
			dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
			isok = false;
		}
		return isok;
	}

	/**
	 * Walks the container layout: one version byte, the type and URI lengths and strings, then two
	 * variable-length integers for the header and data lengths; it skips the header and returns
	 * the data block, or null after reporting ERROR_PARSE_FAILED.
	 */
	private byte[] parseDcf(final byte[] srcContent) {
		ByteArrayInputStream in = new ByteArrayInputStream(srcContent);
		byte tmpCipherBlob[] = null;
		int lContentLength = srcContent.length;
		try {
			in.skip(1);
			lContentLength--;// 跳过Version
			// Each length is one unsigned byte read from the stream.
			int cTypeLen = in.read();
			lContentLength -= 1 + cTypeLen;
			int cURILen = in.read();
			lContentLength -= 1 + cURILen;
			// 获取MiMeType
			byte[] bufMimeType = new byte[cTypeLen];
			in.read(bufMimeType);
			String mInfoMimeType = new String(bufMimeType);
			// 获得ContentID
			byte[] bufCID = new byte[cURILen];
			in.read(bufCID);
			String mInfoContentID = new String(bufCID);
			// 获取头部长度
			byte[] byteHeaderLen = new byte[8];
			byte byteTemp;
			int flag;
			int i = 0;
			// Bytes belong to the number while their top bit is set; the first byte with the top
			// bit clear ends it.
			while (true) {
				byteTemp = (byte) in.read();
				lContentLength--;
				byteHeaderLen[i++] = byteTemp;
				flag = byteTemp & 0x80;
				if (flag == 0) {
					break;
				}
			}
			int headerLen = unitvar(byteHeaderLen, i);
			lContentLength -= headerLen;
			// 获取加密长度
			byte[] byteDataLen = new byte[8];
			int j = 0;
			while (true) {
				byteTemp = (byte) in.read();
				lContentLength--;
				byteDataLen[j++] = byteTemp;
				flag = byteTemp & 0x80;
				if (flag == 0) {
					break;
				}
			}
			int dataLen = unitvar(byteDataLen, j);
			// Throws when header plus data would run past the bytes left in the stream, which the
			// catch turns into a null result.
			checkRange(headerLen, dataLen, in.available());
			lContentLength -= dataLen;

			byte tmpheaderBlob[] = new byte[headerLen];
			in.read(tmpheaderBlob);
			// 获得加密的信息
			tmpCipherBlob = new byte[dataLen];
			in.read(tmpCipherBlob);
		} catch (IOException e) {
			e.printStackTrace();
			dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
			tmpCipherBlob = null;
		}
		return tmpCipherBlob;
	}

	/**
	 * Accepts a range only when offset and length are non-negative and offset + length fits within
	 * total; written as offset > total - length so the sum is never formed. For example offset
	 * 100, length 50, total 120 fails because 100 > 70.
	 */
	private static void checkRange(int offset, int length, int total) throws IOException {
		if (offset < 0 || length < 0 || offset > total - length) {
			throw new IOException("invalid data range: offset=" + offset + ", length=" + length + ", total=" + total);
		}
	}

	/**
	 * Combines 7-bit groups most significant first: bytes 0x81, 0x05 give 1 * 128 + 5 = 133. The
	 * branch for negative bytes leaves the same low 7 bits that b & 127 would, for example -127
	 * becomes 1.
	 */
	public static int unitvar(byte[] unit, int len) {
		int value = 0;
		for (int i = 0; i < len; i++) {
			int b = unit[i];
			if (b < 0) {
				b = (Math.abs(b) ^ 127) + 1;
			}
			value = value * 128 + (b & 127);
		}

		return value;
	}// unitvar
	
	/**
	 * Splits an online page buffer the same way as the first request and stores each section from
	 * index 3 on as a file named after its type range and the page number; it returns the bytes of
	 * the TYPE_Page section, or null when there is none.
	 */
	private byte[] parsetGetPartContent(byte[] data,int pageNumber)throws Exception
	{
		byte[] vmagPageData = null;
		//headerLen-dataLen1-dataLen2-dataLen3-dataLen4;
		byte[] header = new byte[FIRST_REQUEST_HEADER_SIZE];
		System.arraycopy(data, 0, header, 0, FIRST_REQUEST_HEADER_SIZE);
		String tData1 = new String(header);
		// Same header rule as case 99: every '-' token except the last is parsed as a length, and
		// a token that is not a number throws.
		String[] tempArray1 = tData1.split("-");
		lengthArray = new int[tempArray1.length-1];
		for(int i=0;i<lengthArray.length;i++){
			lengthArray[i]=Integer.parseInt(tempArray1[i]);
		}

		// Each section begins with a 12-byte descriptor: 2-byte type, 2-byte object count, 4-byte
		// offset and 4-byte length; 12 is added to the offset so it points past that descriptor.
		for(int i =3;i<lengthArray.length;i++){
			int position = FIRST_REQUEST_HEADER_SIZE;
			for(int j=0;j<i;j++){
				position+=lengthArray[j];
			}
			byte[] temp=new byte[12];
			System.arraycopy(data, position, temp, 0, 12);
			ByteArrayInputStream bIn = new ByteArrayInputStream(temp);
			byte[] tempByte2 = new byte[2];
			byte[] tempByte4 = new byte[4];
			bIn.read(tempByte2);//类型
			int type = zine.getInt2(tempByte2);
			bIn.read(tempByte2);//对象个数
			zine.getInt2(tempByte2);
			bIn.read(tempByte4);//偏移
			int offset = zine.getInt4(tempByte4)+12;
			bIn.read(tempByte4);
			// 长度
			int length = zine.getInt4(tempByte4);
			checkRange(offset, length, data.length);
			byte[] tpData = new byte[length];

			System.arraycopy(data,offset, tpData, 0, length);
			// Page sections go to "page-104-", types 2000 to 2004 to "img-105-" and types 1000 to
			// 1999 to "text-106-"; other types are skipped, and a failed write is reported as
			// ERROR_NOT_ENOUGH_SPACE without stopping the loop.
			if(type == Zine.TYPE_Page){
				vmagPageData = tpData;
				try {
					PageAdapter.writeFile(pa.filePath+"page-"+104+"-"+pageNumber,tpData);
				} catch (Exception e) {
					dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
				}				
			}else if(type>=2000 && type<=2004){
				try {
					PageAdapter.writeFile(pa.filePath+"img-"+105+"-"+pageNumber,tpData);
				} catch (Exception e) {
					dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
				}
			}else if(type>=1000 && type<=1999){
				try {
					PageAdapter.writeFile(pa.filePath+"text-"+106+"-"+pageNumber,tpData);
				} catch (Exception e) {
					dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
				}
			}
		}
		return vmagPageData;
	}
	/**
	 * Central dispatcher for every incoming data block, keyed by what: the header chain 99, 100,
	 * 101, 10001, page content 97, 104 to 106, catalog text 6101 and 6102, and encrypted content
	 * 0. Any exception, including a failed range check, is reported as ERROR_PARSE_FAILED.
	 */
	public void setPageData(int what, int arg1, byte[] data) {
		// Nothing is processed once bitM is null, whether the asset failed to load or release ran.
		if(bitM!=null){
		   try{
		     if(data==null){
				    dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
		     }else{
		      switch (what) {
		      case 0: {
			  // The first 24 bytes are a content ID string with padding trimmed; the rest is the
			  // encrypted container passed to initDrm.
			  byte[] tdata= new byte[data.length - 24];
			  System.arraycopy(data, 24, tdata, 0, tdata.length);
			  String cid = new String(data, 0, 24).trim();
			  initDrm(tdata,cid,104,arg1);
			  break;
		      }
			  case 97: {
			  // arg1 is one-based here; the first page to arrive creates pa and installs it, later
			  // pages only feed it.
			  int i = arg1-1;
			  if(pa==null){
	                firstPageNumber = i ;
	                isCatalog = false;
	                pageNumTemp=i;
			        pa =new PageAdapter(this,pageNumTemp);
			        setOnItemSelectedListener(pa.itemSL);
			        byte[] vmagPageData = parsetGetPartContent(data,i);
					loadedPages.put("page"+i, true);
			    	// A page loaded online is marked as read once its flag exists, which needs a
			    	// parsed catalog.
			    	if(isOnline && readAheadArrayForPage!=null && !readAheadArrayForPage[i]){
			    		readAheadArrayForPage[i] = true;
			    	}
					setAdapter(pa);
					pa.setPageData(104,i,vmagPageData);
					adapterIndex = 0;
			    }else{
			    	byte[] vmagPageData = parsetGetPartContent(data,i);
					 loadedPages.put("page"+i, true);
				    	if(isOnline && readAheadArrayForPage!=null && !readAheadArrayForPage[i]){
				    		readAheadArrayForPage[i] = true;
				    	}
				    	
				    // Only the page a pending load waits for leaves catalog mode; other pages are
				    // handed over in the background.
				    if(pageNumTemp==i){
		            	isCatalog = false;
		            	adapterIndex = 0;
		            	pa.setPageData(104,i,vmagPageData);
		            }else{
				      pa.setPageData(104,i,vmagPageData);
		            }
			    }
			  break;
			  }
			  case 99: {
			  // The whole buffer is kept so cases 100, 101 and 10001 can cut their sections from
			  // it.
			  firstRequestData = data;
			  byte[] firstRequestHeader = new byte[FIRST_REQUEST_HEADER_SIZE];
			  System.arraycopy(firstRequestData, 0, firstRequestHeader, 0, FIRST_REQUEST_HEADER_SIZE);
			  String tData = new String(firstRequestHeader);
			  String[] tempArray = tData.split("-");
			  lengthArray = new int[tempArray.length - 1];
			  for (int i1 = 0; i1 < lengthArray.length; i1++) {
					lengthArray[i1] = Integer.parseInt(tempArray[i1]);
			  }
		      // The 520 bytes right after the 128-byte length header are the fixed header parsed
		      // in case 100.
		      byte[] headerData = new byte[520];
			  System.arraycopy(data, FIRST_REQUEST_HEADER_SIZE, headerData, 0, 520);
			  setPageData(100, arg1, headerData);
			  break;
			  }
		      case 100: {
					  // getHaderSize returns 0 when the header marker is wrong, which ends the
					  // chain with ERROR_NOT_ENOUGH_SPACE.
					  int size = getHaderSize(data);
					  if(size!=0){
					 if(isOnline){
					 byte[] tempData = new byte[size];
					 // Online the index block directly follows the 520-byte header at 128 + 520;
					 // offline it is requested at offset 520 with the same size.
					 System.arraycopy(firstRequestData, FIRST_REQUEST_HEADER_SIZE+520, tempData, 0, size);
					 setPageData(101, arg1, tempData);
					 }else dataO.pageData(101, "0,1", 520, size);
						 }else{
							 dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
						 }
			  break;
		      }
			  case 101:
				  if(isOnline){
				 // Builds htIndex, pageHt and the page count, then cuts the third section at 128 +
				 // lengthArray[0] + lengthArray[1] + 12 with length lengthArray[2] - 12 for code
				 // 10001.
				 htIndex = getZineID_offset_size(data);
				 checkRange(FIRST_REQUEST_HEADER_SIZE+lengthArray[0]+lengthArray[1]+12, lengthArray[2]-12, firstRequestData.length);
				 byte[] tempData = new byte[lengthArray[2]-12];
				 System.arraycopy(firstRequestData, FIRST_REQUEST_HEADER_SIZE+lengthArray[0]+lengthArray[1]+12, tempData, 0, lengthArray[2]-12);
				 setPageData(10001, arg1, tempData);
				  }else{
				    htIndex = getZineID_offset_size(data);
				    // Offline the first counted page decides the next request: a record of type 0
				    // is asked for under code 0, otherwise the beginID entry is asked for under
				    // its own type.
				    int tempId = Integer.parseInt(pageHt.get(new Integer(0)).toString());	  
				    int[] tmp4FirstPage=(int[]) htIndex.get(new Integer(tempId));
				    if(tmp4FirstPage[0]==0){
				      dataO.pageData(0,"0,1",tmp4FirstPage[2],tmp4FirstPage[3]);
				    }else{
				      int[] tmp4 = (int[]) htIndex.get(new Integer(beginID));
					  dataO.pageData(tmp4[0],"0,1",tmp4[2],tmp4[3]);
				    }
				  }
			  break;
			  // Opens the page view at pageN; a negative pageN, meaning the catalog, creates no
			  // adapter.
			  case 102:
			  if(pageN>=0){
				  pa = new PageAdapter(this,pageN);
				  setOnItemSelectedListener(pa.itemSL);
				  setAdapter(pa);
				  adapterIndex = 0;
			  }
			  break;
	      case 104:
			  // For continuous magazines online each page block is also written into the temp file
			  // at the page's index offset before its first size bytes are shown.
			  if(zInfo.iContinuous && isOnline){
				  if(!isCatalog){
					  int currentId = Integer.parseInt(pageHt.get(new Integer(arg1)).toString());
					  int tmpPageOffset[] = (int[]) htIndex.get(new Integer(currentId));
					  int len = 0;
					  // The written length runs up to the next page's offset, for example offsets
					  // 1000 and 4000 give 3000, or up to vmagSize for the last page.
					  if(arg1 < pageCount - 1) {
							int nextID = Integer.parseInt(pageHt.get(new Integer(arg1 + 1)).toString());
							int tmpNextOffset[] = (int[]) htIndex.get(new Integer(nextID));
							len = tmpNextOffset[2] - tmpPageOffset[2];
				      } else {	 
							len = vmagSize - tmpPageOffset[2];
				      }
					  try {
				    	FileEngine.writeDataToFile(tempVamgFilePath, data, tmpPageOffset[2], len);
				      } catch (Exception e) {
				    	dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
				      }
					  loadedPages.put("page"+arg1, true);
					  checkRange(0, tmpPageOffset[3], data.length);
					  byte[] vmagPageData = new byte[tmpPageOffset[3]];
					  System.arraycopy(data,0, vmagPageData, 0,tmpPageOffset[3]);
					  pa.setPageData(what,arg1,vmagPageData);
				  }
			  }else if(!isCatalog){
				  pa.setPageData(what,arg1,data);
			  }else{
				  // Data arriving while the catalog is requested means the catalog is ready, so
				  // pa1 is installed and loading ends.
				  setAdapter(pa1);
				  adapterIndex = 1;
				  setSelection(0);
				  isLoading = false;
				  dataO.isloading(false);
			  }
    		  break;
	      case 105:
	      case 106:
			  if(!isCatalog){
				  pa.setPageData(what,arg1,data);
			  }else{
				  setAdapter(pa1);
				  adapterIndex = 1;
				  setSelection(0);
				  isLoading = false;
				  dataO.isloading(false);
			  }
			  break;
	      // Catalog text blocks are parsed straight into the catalog list.
	      case 6101:
	      case 6102: {
	    	  isLoading = false;
	    	  dataO.isloaded(false);
	    	  String catalogInfoStr1 = new String(data);
	    	  parseCatalog(catalogInfoStr1);
	    	  break;
	      }
			  // Reads the magazine info, then either opens the catalog or builds pa at the first
			  // page and stores every page section carried in the first buffer.
			  case 10001: {
			  zInfo = getZineInfo(data);
			  if(zInfo.iContinuous && isOnline){
		     	// The temp file is created at full vmagSize so case 104 can write pages at their
		     	// own offsets.
		     	tempVamgFilePath= FileEngine.getSDPath()+ "tempVmag";
		     	try {
					FileEngine.createFile(tempVamgFilePath, vmagSize);
				} catch (Exception e) {
					 dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
				} 
			  }
			  // Online the catalog text is the fourth section, found after the first three lengths
			  // plus its 12-byte descriptor.
			  if(hasCatalog && isOnline){
				 checkRange(FIRST_REQUEST_HEADER_SIZE+lengthArray[0]+lengthArray[1]+lengthArray[2]+12, lengthArray[3]-12, firstRequestData.length);
				 byte[] tempData = new byte[lengthArray[3]-12];
				 System.arraycopy(firstRequestData, FIRST_REQUEST_HEADER_SIZE+lengthArray[0]+lengthArray[1]+lengthArray[2]+12, tempData, 0, lengthArray[3]-12);
				 String catalogInfoStr = new String(tempData);
				 parseCatalog(catalogInfoStr);
			  }
			  // Catalog start: online the catalog has just been parsed so the buffer is dropped;
			  // offline the catalog entry is requested.
			  if(hasCatalog && pageN==-1){
				 if(isOnline){
					 firstRequestData =null;
				 }else{
					 dataO.pageData(catalog[0], "0,1", catalog[2], catalog[3]);
				 }
			  }else{
				  isCatalog = false;
			      // Without a catalog a request for the catalog falls back to page 0.
			      pageN = pageN==-1?0:pageN;
			      pageNumTemp=pageN;
			      if(pageN>=0){
			    	pa = new PageAdapter(this,pageN);
			    	
			    	if(isOnline){
					 // Section 3 is the first page section, or section 4 when a catalog section
					 // comes first. For example with lengths [520, 240, 60, 300] and a catalog,
					 // the first page section starts at 128 + 520 + 240 + 60 + 300 = 1248.
					 int offset = hasCatalog?4:3;
			    	 for(int i=offset;i<lengthArray.length;i++){
							int position = FIRST_REQUEST_HEADER_SIZE;
							for(int j=0;j<i;j++){
								position+=lengthArray[j];
							}
							byte[] temp=new byte[12];
							System.arraycopy(firstRequestData, position, temp, 0, 12);
							ByteArrayInputStream bIn = new ByteArrayInputStream(temp);
							byte[] tempByte2 = new byte[2];
							byte[] tempByte4 = new byte[4];
							bIn.read(tempByte2);//类型
							int type = zine.getInt2(tempByte2);
							bIn.read(tempByte2);//对象个数
							zine.getInt2(tempByte2);
							bIn.read(tempByte4);//偏移
							int offset1 = zine.getInt4(tempByte4)+12;
							bIn.read(tempByte4);
							// 长度
							int length = zine.getInt4(tempByte4);
							checkRange(offset1, length, firstRequestData.length);
							byte[] tpData = new byte[length];

							System.arraycopy(firstRequestData,offset1, tpData, 0, length);
							// The key uses arg1, the value passed into setPageData, while the
							// files are named with firstPageNumber.
							loadedPages.put("page"+arg1, true);
							if(type == Zine.TYPE_Page){
								
								try {
									PageAdapter.writeFile(pa.filePath+"page-"+104+"-"+firstPageNumber,tpData);
								} catch (Exception e) {
									dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
								}	
								
							}else if(type>=2000 && type<=2004){
								
								try {
									PageAdapter.writeFile(pa.filePath+"img-"+105+"-"+firstPageNumber,tpData);
								} catch (Exception e) {
									dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
								}
								
							}else if(type>=1000 && type<=1999){
								
								try {
									PageAdapter.writeFile(pa.filePath+"text-"+106+"-"+firstPageNumber,tpData);
								} catch (Exception e) {
									dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
								}
								
							}
							
					 }
			        firstRequestData = null;
			    	}
			        setOnItemSelectedListener(pa.itemSL);
					setAdapter(pa);
					adapterIndex = 0;
			      }
			  }
			  break;
			  }
			  default:
				  break;
			}
		   }
		 }catch (Exception e) {
			e.printStackTrace();
			dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
		 }
	   }
	}
	
	/**
	 * Reads the fixed 520-byte header: 8 + 8 bytes skipped, 4 bytes of size, 492 bytes skipped, a
	 * 4-byte marker, then two 2-byte values. It returns the index block size only when the marker
	 * is "EXIF", otherwise 0.
	 */
	private int getHaderSize(byte[] data) {
		ByteArrayInputStream bIn = new ByteArrayInputStream(data);
		try {
			byte[] tmp2=new byte[2];
			byte[] tmp4=new byte[4];
			bIn.read(new byte[8]);
			bIn.read(new byte[8]);
			bIn.read(tmp4);
			vmagSize = zine.getInt4(tmp4);
			bIn.read(new byte[492]);

			bIn.read(tmp4);
			if(new String(tmp4).equals("EXIF")){
			// 索引个数
			bIn.read(tmp2);
			// indexCount must be set here before getZineID_offset_size, which reads exactly that
			// many records.
			indexCount = zine.getInt2(tmp2);
			bIn.read(tmp2);
			return zine.getInt2(tmp2);
			}
		} catch (IOException e) {
			e.printStackTrace();
			dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
		}finally{
			try {
				bIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Reads indexCount 12-byte records into a table keyed by ID and builds pageHt and pageCount
	 * from page records; it also decides whether a catalog exists and whether the reader starts in
	 * catalog mode.
	 */
	private Hashtable getZineID_offset_size(final byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		int[] tmpIndex = null;
		Hashtable ht = new Hashtable();// KEY:objID value:type_id_offset_size
		pageHt = new Hashtable<Integer,String>();
		try {
			byte[] tmp4=new byte[4];
			byte[] tmp2=new byte[2];
			for (int i = 0; i < indexCount; i++) {
				tmpIndex = new int[4];
				in.read(tmp2);
				tmpIndex[0] = zine.getInt2(tmp2); // 类型
				// zineID
				in.read(tmp2);
				tmpIndex[1] = zine.getInt2(tmp2); // ZineID1
				// offset
				in.read(tmp4);
				tmpIndex[2] = zine.getInt4(tmp4); // FileOffset
				// size
				in.read(tmp4);
				tmpIndex[3] = zine.getInt4(tmp4); // FileSize
				
				ht.put(new Integer(tmpIndex[1]), tmpIndex);
			
				// Records of TYPE_Page or type 0 are pages, numbered in the order they appear.
				if(Zine.TYPE_Page == tmpIndex[0]||tmpIndex[0] == 0){
					pageHt.put(pageCount,""+tmpIndex[1]);
					pageCount++;
				}
				// A TYPE_Catalog_ReadAhead record always wins and sets has6102, so a TYPE_Catalog
				// record read later does not replace it.
				if(Zine.TYPE_Catalog== tmpIndex[0] && !has6102){
					catalog = tmpIndex;
					hasCatalog = true;
				}
				if(Zine.TYPE_Catalog_ReadAhead == tmpIndex[0]){
					catalog = tmpIndex;
					hasCatalog = true;
					has6102 = true;
				}
			}
			// Catalog mode starts only when a catalog exists and the requested page is -1; without
			// a catalog, a request for it opens page 0.
			isCatalog = hasCatalog&&pageN==-1?true:false;
			if(!hasCatalog&&firstPageNumber==-1){
				firstPageNumber=0;
			}
			// The 2-byte value after the records is beginID, used by offline requests in cases 101
			// and notifyRes.
			in.read(tmp2);
			beginID= zine.getInt2(tmp2);//beginID
			in.read(tmp2);
			new String(tmp2, "UTF-8").equals("##");
		} catch (Exception e) {
			e.printStackTrace();
			dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
		}finally{
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ht;
	}
	
	//返回ZineInfo
	public ZineInfo getZineInfo(final byte[] data) {
		// Reads 1-byte command records until a command other than 1 or 2: each names an index ID,
		// and command 2 also carries a 2-byte length and that many argument bytes. The ID's record
		// type decides which ZineInfo field is filled; any exception reports ERROR_PARSE_FAILED
		// and returns null.
		ZineInfo zineI=new ZineInfo();
		ByteArrayInputStream byteAI=null;
		try {
			byteAI=new ByteArrayInputStream(data);
			byte dataCommand;// DataCommand
			byte[] tmpArg=null;
			int ID;
			int[] tmp4;
			boolean flag = true;
			while (flag) {
				byte[] tmp2=new byte[2];
				byte[] tmp1 = new byte[1];
				try {
					// At the end of the data read returns -1 and leaves the fresh tmp1 at 0, so
					// the command is 0 and the method returns its result.
					byteAI.read(tmp1);
					dataCommand=tmp1[0];
				} catch (Exception e) {
					flag = false;
					e.printStackTrace();
					break;
				}
				// ZineID
				byteAI.read(tmp2);
				ID=zine.getInt2(tmp2);
				// htIndex must already hold the ID; a missing ID makes the switch throw, and the
				// method then returns null.
				tmp4=(int[]) htIndex.get(new Integer(ID));
				// 参数信息的size，和信息
				if(dataCommand==2){
					byteAI.read(tmp2);
					int i = zine.getInt2(tmp2);
					tmpArg=new byte[i];
					byteAI.read(tmpArg);
					try {
						byteAI.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }else if(dataCommand!=1){
					return zineI;
			    }
				// String fields are decoded with Zine.StringCode from the last argument read;
				// integer fields are decoded from its first 4 bytes.
				switch(tmp4[0]){
				case 2002:
					zineI.iCoverOffset = tmp4[2];
					zineI.iCoverSize = tmp4[3];
					break;
				case 3003:
					zineI.iBackgroundMusicId = tmp4[1];
					break;
				case 5001:
					zineI.iFirstPageId = tmp4[1];
					break;
				case 10002:
					zineI.iName = new String(tmpArg,Zine.StringCode);
					break;
				case 10003:
					zineI.iSubject = new String(tmpArg,Zine.StringCode);
					break;
				case 10004:
					zineI.iSort = new String(tmpArg,Zine.StringCode);
					break;
				case 10005:
					zineI.iSize = new String(tmpArg,Zine.StringCode);
					break;
				case 10006:
					zineI.iDesc = new String(tmpArg,Zine.StringCode);
					break;
				case 10007:
					zineI.iAuthor = new String(tmpArg,Zine.StringCode);
					break;
				case 10008:
					zineI.iISDN = new String(tmpArg,Zine.StringCode);
					break;
				case 10009:
					int idata = zine.getInt4(tmpArg);
					zineI.iDate =Integer.toString(idata);
					break;
				case 10010:
					zineI.iChannel=zine.getInt4(tmpArg);
					break;
				case 10011:
					// Needs at least 5 argument bytes before it copies the first four.
					if(tmpArg.length>4){
						zineI.iPlatform=tmpArg[0];
						zineI.iScreenSize=tmpArg[1];
						zineI.iManufacturing=tmpArg[2];
						zineI.iVersion=tmpArg[3];
					}
					break;
				case 10012:
					zineI.iContinuous = true;
					break;
				}
		   }	
		} catch (Exception e) {
			e.printStackTrace();
			dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
			zineI=null;
	    }
		return zineI;
	}
	
	/**
	 * Ends a pending load only when the page that just finished is the awaited one and the request
	 * came from jumpPage1 or jumpPage2.
	 */
	public void EndOfPage(boolean isShowPage,int pageId) {
		if(isShowPage){
			if (pageId == pageNumTemp&&isTouch) {
				setSelection(pageId);// 及时更新界面
				isTouch = false;
				dataO.isloading(false);
				isLoading = false;
			}
			
		}
	}
	
	/**
	 * Splits catalog text into records of 8 brace groups, or 9 when has6102 is set, by counting
	 * '{' characters. The third group of each record is the chapter name, the fourth its page
	 * number, and the ninth, when present, its read-ahead flag. For example
	 * "{x}{y}{Intro}{5}{a}{b}{c}{d}" gives the name "Intro" and page "5".
	 */
	private void parseCatalog(final String catalogInfoStr) {
		ArrayList<CatalogInfo> array = new ArrayList<CatalogInfo>();
		int leftParenthesisIndex = 0;
		StringBuffer chapterNameStr = null;
		StringBuffer pageNumberStr = null;
		StringBuffer readAheadStr = null;
		int elementCount;
		if (has6102) {
			elementCount = 9;
		} else {
			elementCount = 8;
		}
		for (int i = 0; i < catalogInfoStr.length(); i++) {
			if (catalogInfoStr.charAt(i) == '{') {
				// A count divisible by the record size marks the start of a new record, so fresh
				// buffers are made there.
				if (leftParenthesisIndex % elementCount == 0) {
					chapterNameStr = new StringBuffer();
					pageNumberStr = new StringBuffer();
					readAheadStr = new StringBuffer();
				}
				leftParenthesisIndex++;
				continue;
			} else if (catalogInfoStr.charAt(i) == '}'
					&& leftParenthesisIndex % elementCount == 3) {
				continue;
			} else if (catalogInfoStr.charAt(i) == '}'
					&& leftParenthesisIndex % elementCount == 4 && !has6102) {
				// CatalogInfo（章节名，页码)
				CatalogInfo catalogInfo = new CatalogInfo(
						chapterNameStr.toString(), pageNumberStr.toString());
				// Without has6102 a record is complete once its fourth group closes.
				array.add(catalogInfo);
			} else if (catalogInfoStr.charAt(i) == '}'
					&& leftParenthesisIndex % elementCount == 4) {
				continue;
			} else if (catalogInfoStr.charAt(i) == '}'
					&& leftParenthesisIndex % elementCount == 0 && has6102) {

				// has6102 == true时，CatalogInfo（章节名，页码，预读标志)
				CatalogInfo catalogInfo = new CatalogInfo(
						chapterNameStr.toString(), pageNumberStr.toString(),
						readAheadStr.toString());
				// With has6102 the record is completed when its ninth group closes, after the flag
				// has been read.
				array.add(catalogInfo);

				
			} else if ((leftParenthesisIndex % elementCount) == 3) {
				// Characters outside groups 3, 4 and the flag group are ignored.
				chapterNameStr.append(catalogInfoStr.charAt(i));
			} else if ((leftParenthesisIndex % elementCount) == 4) {
				pageNumberStr.append(catalogInfoStr.charAt(i));
			} else if (((leftParenthesisIndex % elementCount) == 0) && has6102) {
				readAheadStr.append(catalogInfoStr.charAt(i));
			}
		}// for end

		addItemToList(array.toArray());
	}// parseCatalog(String)

	/**
	 * Fills the chapter and page arrays, spreads each chapter's read-ahead flag over its pages,
	 * and shows the catalog when no first page was requested or when offline.
	 */
	void addItemToList(Object[] catalogInfos) {
		chapterNameArray = new String[catalogInfos.length];
		pageNumberArray = new String[catalogInfos.length];
		// Sized from pageCount, so the index must be parsed before the catalog.
		readAheadArrayForPage=new boolean[pageCount];
		readAheadArrayForCatalog=new boolean[pageCount];
		
	for (int i = 0; i < catalogInfos.length; i++) {
			CatalogInfo info = (CatalogInfo) catalogInfos[i];
			chapterNameArray[i] = info.getChapterName();
			pageNumberArray[i] = info.getPageNumber();
		 
		   boolean canReadAhead;
			// A flag of "1" marks the chapter as not readable ahead; any other value, or no flag,
			// allows it.
			if (has6102 && info.getReadAhead()!=null&&!info.getReadAhead().equals("")&&info.getReadAhead().equals("1")) {
				canReadAhead=false;
			}else{
				canReadAhead=true;
			}
			
		
			if (i < catalogInfos.length-1) {
				// 如果不是最后一组数据
				CatalogInfo nextChapter = (CatalogInfo) catalogInfos[i+1];
				int nextChapterFirstPageNumber = Integer.parseInt(nextChapter
						.getPageNumber()) - 1;
				// A chapter covers its first page up to just before the next chapter's first page,
				// for example chapters at pages 1 and 4 give indices 0 to 2 for the first.
				for (int j = Integer.parseInt(info.getPageNumber()) - 1; j < nextChapterFirstPageNumber; j++) {
					
					readAheadArrayForPage[j] = canReadAhead;
					readAheadArrayForCatalog[j]=canReadAhead;
				}
			
			} else {
				// 如果是最后一组数据
				for (int j = Integer.parseInt(info.getPageNumber()) - 1; j < pageCount; j++) {
				
					// The last chapter covers every remaining page up to pageCount, for example
					// indices 3 to 5 when pageCount is 6.
					readAheadArrayForPage[j] = canReadAhead;;
					readAheadArrayForCatalog[j] = canReadAhead;
				}
				 
			}
		}
		if(firstPageNumber<0||!isOnline){
			if(pa1==null){
				pa1=new PageAdapter1(this,chapterNameArray, zInfo);
			}
	       	setAdapter(pa1);
			adapterIndex=1;
			dataO.isloaded(true);
	        isInit = false;
			dataO.isloading(false);
		}
		
		
	}
	
	//目录
	public void showCatalog() {
		// Clears the current page view and shows the catalog, requesting it first when it has not
		// been parsed yet; the catalog view also forces full screen.
		int i = getSelectedItemPosition();
		if(pa!=null){
			PageScrollView pV = (PageScrollView) pa.getItem(i);
		  	pV.clearPage();	
		}
		if(hasCatalog){
		   isLoading =false;
		   dataO.isloading(false);
		   isCatalog = true;
		   // No parsed names yet, so the catalog entry is requested and case 104, 105 or 106
		   // installs pa1 when it arrives.
		   if(chapterNameArray==null){
			 isLoading =true;
			 dataO.isloading(true);
			 dataO.pageData(catalog[0],"0,1",catalog[2],catalog[3]);
		   }else{
			 if(pa1==null){
				pa1=new PageAdapter1(this,chapterNameArray, zInfo);
			 }
			 pa1.notifyDataSetChanged();
	         setAdapter(pa1);
			 adapterIndex=1;
			 setSelection(0);
		     isCatalog = true;
		     invalidate();
		     pa1.adapter.notifyDataSetChanged();
		     if(!vmag.isFullScreen()){
		    	   vmag.changeFullScreen(true);
		     }
		   }
	  }
	}
	
	public void setCatalogBgImg(int catalogBgImg){
	}
	/**
	 * Each catalog style setter stores its value and lets pa1 apply it when pa1 already exists.
	 */
	public void setCatalogBgColor(int color){
		catalogBgColor=color;
		if(pa1!=null)pa1.setCatalogBgColor();
	}
	
	public void setCatalogTitleHeight(int height){
		catalogTitleHeight=height;
		if(pa1!=null)pa1.setCatalogTitleHeight();
	}
	
	public void setCatalogTitleHeight2(int height) {
		catalogTitleHeight2=height;
		if(pa1!=null)pa1.setCatalogTitleHeight2();
	}
	
	//设置标题栏图片
	public void setCatalogTitleImg(int catalogTitleImg) {
	     this.catalogTitleImg = ImageEngine.getDrawable(cont,catalogTitleImg);
	     if(pa1!=null)pa1.setCatalogTitleImg();
	}

	public void setCatalogTitleImg2(int catalogTitleImg) {
		catalogTitleImg2 = ImageEngine.getDrawable(cont,catalogTitleImg);
		if(pa1!=null)pa1.setCatalogTitleImg2();
	}
	
	/**
	 * StateListDrawable picks the first state set a view matches, so the pressed and focused sets
	 * come before the plain enabled set; pressed and focused use the select drawable, all others
	 * the normal one.
	 */
	public StateListDrawable getStateListDrawable(Drawable catalogItemBgImgNormal,Drawable catalogItemBgImgSelect ){
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = catalogItemBgImgNormal;
		Drawable selected = catalogItemBgImgSelect;
		Drawable pressed = catalogItemBgImgSelect;
		bg.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		bg.addState(View.ENABLED_FOCUSED_STATE_SET, pressed);
		bg.addState(View.ENABLED_STATE_SET, normal);
		bg.addState(View.FOCUSED_STATE_SET, selected);
		bg.addState(View.EMPTY_STATE_SET, normal);
		return bg;
	}
	
	/**
	 * Stores the page text style and passes it to pa when it exists; the last parameter is not
	 * used.
	 */
	public void setTextView(int text_size,int text_color,int b_color,float multiple,boolean isNightModefalse){
		Text_Size=text_size;
		Text_Color=text_color;
		Background_Color=b_color;
		Text_multiple=multiple;
		if (pa != null) {
			pa.setTextView(text_size, text_color, b_color,multiple);
			invalidate();
		}
	}
	
	public void setTextViewMargin(int leftMargin,int topMargin,int rightMargin,int bottomMargin){
		textViewLeftMargin=leftMargin;
		textViewTopMargin=topMargin;
		textViewRightMargin=rightMargin;
		textViewBottomMargin=bottomMargin;
		if (pa != null) {
			pa.setTextViewMargin(leftMargin, topMargin, rightMargin, bottomMargin);
			invalidate();
		}
	}

	public void setCatalogItemHeight(int height) {
		catalogItemHeight=height;
	}
	
	/**
	 * Reinstalling pa1 while the catalog shows makes the gallery rebuild its rows with the new
	 * text.
	 */
	public void setCatalogItemText(int text_size,int text_color) {
		catalogItemTextSize=text_size;
		catalogItemTextColor=text_color;
		if (pa1 != null) {
			if(isCatalog){
				this.setAdapter(pa1);
			}
			pa1.adapter.notifyDataSetChanged();
		}
	}
	
	public void setCatalogTitleText(int text_size,int text_color) {
		catalogTitleTextSize=text_size;
		catalogTitleTextColor=text_color;
		if (pa1 != null) {
			pa1.setCatalogTitleText();
	        invalidate();
		}
	}

	public void setCatalogSecondTitleText(int text_size, int text_color) {
		catalogTitleTextSize2=text_size;
		catalogTitleTextColor2=text_color;
		if (pa1 != null) {
			pa1.setCatalogTitleText2();
	        invalidate();
		}
	}
	
	public void setTitleMargin(int titleMargin) {
		this.titleMargin=titleMargin;
	}

	public void setTitleMargin2(int titleMargin) {
		this.titleMargin2=titleMargin;
	}

	public void setCatalogItemMargin(int catalogItemMargin) {
		this.catalogItemMargin=catalogItemMargin;
	}
	
	public boolean isHasCatalog(){
		return hasCatalog;
	}
	
	public boolean isCatalog(){
		return isCatalog;
	}

	public void setHasDivider(boolean hasDivider) {
		this.hasDivider = hasDivider;
	}

	public void setCatalogItemBgResId(int catalogItemBgResId) {
		this.catalogItemBgResId=catalogItemBgResId;
		if (pa1 != null) {
			if(isCatalog)this.setAdapter(pa1);
			pa1.adapter.notifyDataSetChanged();
		}
	}

	public void setTitleText(String titleText) {
		this.titleText=titleText;
		if(pa1!=null)pa1.setCatalogTitleText();
	}

	public void setTitleText2(String titleText) {
		this.titleText2=titleText;
		if(pa1!=null)pa1.setCatalogTitleText2();
	}
	
	/**
	 * Kept as a direct pass-through to the gallery selection.
	 */
	public void setSelection(int position) {
		super.setSelection(position);
	}

	public void setTitleLocation(int location) {
		this.titleLocation=location;
		if(pa1!=null)pa1.setTitleLocation();
	}

	public void setTitleLocation2(int location) {
		this.titleLocation2=location;
		if(pa1!=null)pa1.setTitleLocation2();
	}

	public void setCatalogTitleTypeface(Typeface tf, int style) {
		catalogTitleTextType=tf;		
		catalogTitleTextTypeFace=style;	
	}	

	public void setCatalogTitleTypeface2(Typeface tf, int style) {
		catalogTitleTextType2=tf;
		catalogTitleTextTypeFace2=style;
	}

	public void setCatalogItemTypeface(Typeface tf, int style) {
		catalogItemTextType=tf;		
		catalogItemTextTypeFace=style;	
	}

	public void setCatalogSummaryText(int text_size, int text_color) {}

	public void setCatalogFreeImage(int catalogFreeImageId, int imageWidth,
			int imageHeight) {
		mCatalotFreeImgId= catalogFreeImageId;
		mCatalotFreeImgW=imageWidth;
		mCatalotFreeImgH=imageHeight;
	}

	public void setAutoPlay(int isAutoPlay) {}

	public void prevPage() {
		pageUp();
	}

	public void nextPage() {
		pageDown();
	}

	/**
	 * Three equal colours make the gradient a solid line of line_height pixels.
	 */
	public void setCatalogItemLine(int line_height,int line_color) {
		hasDivider = true;
		mDividerDrwable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] {line_color, line_color, line_color });
		mDividerHeight = line_height;
	}
	
	@Override
	public void setSelection(int position, boolean animate) {
		super.setSelection(position, animate);
	}

	/**
	 * Holds one catalog record's chapter name, one-based page number string and read-ahead flag,
	 * which defaults to "0".
	 */
	class CatalogInfo {
	     
		private String chapterName = null;// 目录项名
		private String pageNumber = null;// 页码
		private String readAhead = "0";// 预读标志

		public CatalogInfo(String chapterName, String pageNumber,
				String readAhead) {
			this.chapterName = chapterName;
			this.pageNumber = pageNumber;
			this.readAhead = readAhead;
		}

		public CatalogInfo(String chapterName, String pageNumber) {
			this(chapterName, pageNumber, "0"); // 预读标志默认为0
		}

		
		public String getChapterName() {
			return chapterName;
		}

		public void setChapterName(String chapterName) {
			this.chapterName = chapterName;
		}

		public String getPageNumber() {
			return pageNumber;
		}

		public void setPageNumber(String pageNumber) {
			this.pageNumber = pageNumber;
		}

		public String getReadAhead() {
			return readAhead;
		}

		public void setReadAhead(String readAhead) {
			this.readAhead = readAhead;
		}
	}

	/**
	 * In page mode every touch is intercepted so onTouchEvent handles the gestures; super is still
	 * called so the gallery sees each event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean b = false;
	    if (isCatalog()) {
		   b = super.onInterceptTouchEvent(ev);
	    }else{
	    	super.onInterceptTouchEvent(ev);
	        b = true;
	    }
		return b;
	}

	/**
	 * Returns pa1 while the catalog is shown and pa otherwise.
	 */
	public BaseAdapter getAdapter() {
		return isCatalog() ? pa1 : pa;
	}
}
