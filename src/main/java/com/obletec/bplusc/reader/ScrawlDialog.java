/*
 * Shows a full-screen hint image over the current screen, chosen by an int or string type and
 * loaded with compression factor 2 on screens narrower than 480 pixels. A touch, or a back press
 * followed by its release, dismisses it and recycles the image. The static mainScreenInitScrawl
 * reads and updates a per-user database record to decide whether the main-page hint should appear:
 * when there is no record yet, after a client version change, or while its clicked flag is still
 * "0".
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.database.ScrawCountDAO;
import com.obletec.bplusc.database.form.ScrawCountData;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.NLog;

/** 
 * 涂鸦Dialog
 *  
 */
public class ScrawlDialog extends Dialog {
	/**
	 * 主涂鸦规则：點擊首頁出現樣式后，再次打開不出現
	 */
	private static String mClientVersion;
	/**
	 * Set by a back press and cleared by the matching release; only that release dismisses the
	 * dialog.
	 */
	private boolean  isKeyDown   =  false;
	private Bitmap scrawlBitmap;
	/**
	 * Shared by every call of mainScreenInitScrawl and cleared before each use, so columns from an
	 * earlier update are not written again.
	 */
	private static ContentValues contentValue = new ContentValues();
	/**
	 * Flag values stored in ScrawCountData; mainScreenInitScrawl writes 1 when it decides to show
	 * the main-page hint, so later calls with the same version return false.
	 */
	public static String scraw_clicked_flag = "1";
	public static String scraw_no_clicked_flag = "0";
	/**
	 * 初始化
	 * @param context
	 */
	public ScrawlDialog(Context context, int scrawlType) {
		super(context, ResourceConfig.getStyleResource("Dialog_Fullscreen"));
		setContentView(ResourceConfig.getLayoutResource("magzine_scrawl"));
		ImageView scrawlImageView = (ImageView) findViewById(ResourceConfig.getIdResource("magzine_scrawl_background"));
		try {
			// Type 0 picks the main-page image, 3 the magazine reader image, 6 the mnpaper_meb
			// reader image, 4 and 7 the book reader image, and any other value the comic reader
			// image.
			if(scrawlType == 0) {
				this.scrawlBitmap = getBitmap(ResourceConfig.getDrawableResource("main_page_scrawl"));
			} else if(scrawlType == 3) {
				this.scrawlBitmap = getBitmap(ResourceConfig.getDrawableResource("magzine_reader_scrawl"));
			}else if(scrawlType == 6) {
				this.scrawlBitmap = getBitmap(ResourceConfig.getDrawableResource("mnpaper_meb_reader_scrawl"));
			} else if(scrawlType == 4) {
				this.scrawlBitmap = getBitmap(ResourceConfig.getDrawableResource("book_reader_scrawl"));
			} else if(scrawlType == 7){
				this.scrawlBitmap = getBitmap(ResourceConfig.getDrawableResource("book_reader_scrawl"));
			}else{
				this.scrawlBitmap = getBitmap(ResourceConfig.getDrawableResource("book_comic_reader_scrawl"));
			}
		} catch (OutOfMemoryError outOfMemoryError) {
			NLog.e("xr", "[ScrawlDialog] ScrawlDialog OutOfMemoryError 2");
			if (scrawlBitmap != null && !scrawlBitmap.isRecycled()) {
				scrawlBitmap.recycle();
			}
			this.scrawlBitmap = null;
		}
		scrawlImageView.setImageBitmap(this.scrawlBitmap);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// FLAG_DIM_BEHIND together with dimAmount 0 leaves the screen behind undimmed while this
		// window fills it from the top.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		params.gravity = Gravity.TOP;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.dimAmount = 0.0F;
		this.getWindow().setAttributes(params);
	}
	/**
	 * 初始化
	 * @param context
	 */
	public ScrawlDialog(Context context, String type) {
		// Uses the "Dialog" style instead of "Dialog_Fullscreen". A case-insensitive "1" selects
		// the main-page image, "2" the bookshelf image, and any other type loads nothing.
		super(context, ResourceConfig.getStyleResource("Dialog"));
		setContentView(ResourceConfig.getLayoutResource("magzine_scrawl"));
		ImageView scrawlImageView = (ImageView) findViewById(ResourceConfig.getIdResource("magzine_scrawl_background"));
		if(type.equalsIgnoreCase("1")){
			try {
				this.scrawlBitmap = getBitmap(ResourceConfig.getDrawableResource("main_page_scrawl"));
			} catch (OutOfMemoryError outOfMemoryError) {
				NLog.e("xr", "[ScrawlDialog] ScrawlDialog OutOfMemoryError 2");
				if (scrawlBitmap != null && !scrawlBitmap.isRecycled()) {
					scrawlBitmap.recycle();
				}
				this.scrawlBitmap = null;
			}
		}else if(type.equalsIgnoreCase("2")){
			//书架
			try {
				this.scrawlBitmap = getBitmap(ResourceConfig.getDrawableResource("offline_bookshelf_scrawl"));
			} catch (OutOfMemoryError outOfMemoryError) {
				NLog.e("xr", "[ScrawlDialog] ScrawlDialog OutOfMemoryError 3");
				if (scrawlBitmap != null && !scrawlBitmap.isRecycled()) {
					scrawlBitmap.recycle();
				}
				this.scrawlBitmap = null;
			}
		}
		// The image is set only when loading succeeded, so a failed load or an unknown type leaves
		// the layout's own content.
		if(this.scrawlBitmap!=null){
			scrawlImageView.setImageBitmap(this.scrawlBitmap);
		}
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		params.gravity = Gravity.TOP;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.dimAmount = 0.0F;
		this.getWindow().setAttributes(params);
	}
	
	private void clearImageView(ImageView iv) {
		if (null != iv) {
			// The drawable is detached before its bitmap is recycled, so the view never draws a
			// recycled bitmap; the cast expects a BitmapDrawable.
			BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
			iv.setImageDrawable(null);
			if (null != drawable) {
				Bitmap bmp = drawable.getBitmap();
				if (null != bmp && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}
	
	
	
	/**
	 * Returns true when the main-page hint should show and records that it will. It returns false
	 * otherwise, and also on any exception. Example: a stored client_version equal to the current
	 * one with user_clicked_falg "1" gives false; a new version sets the flag to 1, stores the
	 * version and gives true.
	 */
	public static boolean mainScreenInitScrawl(Context context){
		try{
			mClientVersion = BPlusCApp.getClientVersion();
			ScrawCountDAO scrawCountDAO = ScrawCountDAO.Instance();
		    ScrawCountData scrawCountData = scrawCountDAO.getScrawCountData();
		    // With no record yet, one is created with the main-page flag already "1", every other
		    // flag "0" and every version set to the current one, and the hint is shown.
		    if (null == scrawCountData) {
		      //添加数据
		    	scrawCountData = new ScrawCountData();
		    	scrawCountData.user_id = LoginModel.getUserId();
		    	scrawCountData.user_clicked_falg = scraw_clicked_flag;
		    	scrawCountData.user_comic_clicked_falg = scraw_no_clicked_flag;
		    	scrawCountData.user_magzine_clicked_falg = scraw_no_clicked_flag;
		    	scrawCountData.user_mnpaper_clicked_falg = scraw_no_clicked_flag;
		    	scrawCountData.user_mnpaper_meb_clicked_falg = scraw_no_clicked_flag;
		    	scrawCountData.user_book_clicked_falg = scraw_no_clicked_flag;
		    	scrawCountData.user_bookshelf_clicked_falg = scraw_no_clicked_flag;
		    	scrawCountData.user_listen_clicked_falg = scraw_no_clicked_flag;
		    	scrawCountData.client_version = BPlusCApp.getClientVersion();
		    	scrawCountData.magzine_client_version = BPlusCApp.getClientVersion();
		    	scrawCountData.comic_client_version = BPlusCApp.getClientVersion();
		    	scrawCountData.mnpaper_client_version = BPlusCApp.getClientVersion();
		    	scrawCountData.mnpaper_meb_client_version = BPlusCApp.getClientVersion();
		    	scrawCountData.bookshelf_client_version = BPlusCApp.getClientVersion();
		    	scrawCountData.book_client_version = BPlusCApp.getClientVersion();
		    	scrawCountData.listen_client_version = BPlusCApp.getClientVersion();
		    	
		    	scrawCountDAO.addScrawCountData(scrawCountData);
		    	return true;
		    }
		    //判断是否需要点击，是否是版本不一致  打开首页     
		    String user_clicked_falg_value=(scrawCountDAO.getValue("user_clicked_falg"));
		    String ClientVersion=(scrawCountDAO.getValue("client_version"));
		    // A different stored version turns the hint back on: the flag is rewritten and the new
		    // version stored, so the next call with that version returns false.
		    if(!mClientVersion.equals(ClientVersion)){
		    	 contentValue.clear();
		    	 contentValue.put("user_clicked_falg", 1);
		    	 contentValue.put("client_version", mClientVersion);
					scrawCountDAO.updateScrawCount(contentValue, "user_id" + "=?", new String[] {scrawCountData.user_id});
			    	return true;
		    }
		    if(user_clicked_falg_value.equalsIgnoreCase(scraw_no_clicked_flag)){
		    		contentValue.clear();
			    	contentValue.put("user_clicked_falg", 1);
					scrawCountDAO.updateScrawCount(contentValue, "user_id" + "=?", new String[] {scrawCountData.user_id});
					return true;
		    }else{
		    	return false;
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 清理
	 */
	public void clear() {
		// Dismisses the dialog and recycles the bitmap held in the field, so the dialog cannot
		// show that image again.
		dismiss();
		if (this.scrawlBitmap != null && !this.scrawlBitmap.isRecycled()) {
			this.scrawlBitmap.recycle();
		}
		this.scrawlBitmap = null;
	}
	
	/**
	 * 关闭涂鸦dialog
	 */
	public void dismissScrawlDialog(){
		// Recycles the bitmap the image view currently shows, then dismisses the dialog.
		ImageView bg = (ImageView) findViewById(ResourceConfig
				.getIdResource("magzine_scrawl_background"));
		clearImageView(bg);
		dismiss();
	}
	/**
	 * 通过资源id返回bitmap
	 * 
	 * @param resourseId
	 * @return
	 */
	public Bitmap getBitmap(int resourseId) {
		// 获取屏幕宽度
		int screenWidth = BPlusCApp.getScreenWidth();
		// 如果屏幕宽度小于480，需要图片压缩
		if (screenWidth < 480) {
			// A 320-pixel-wide screen takes this branch with factor 2; screens 480 pixels and
			// wider use factor 1 below.
			return BitmapUtil.getImgWithResAfterCompress(resourseId, 2, true,true);
		} else {
			return BitmapUtil.getImgWithResAfterCompress(resourseId, 1, true,true);
		}
	}
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event){    	
	  boolean bRet = true;     	
	  // A back press is consumed and remembered, and other keys go to the superclass.
	  if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
		  if (event.getAction() == KeyEvent.ACTION_DOWN) {
			  isKeyDown = true; 
	        }  
	  }else{
	     bRet = super.onKeyDown(keyCode, event);
	  }  
	    return bRet;
	  } 

	  @Override
	  public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean bRet = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			  if (event.getAction() == KeyEvent.ACTION_UP && isKeyDown) {
			  isKeyDown = false;  
			  dismissScrawlDialog();
			}   
		}else{
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet; 
	  }
	  
	  @Override
	  public boolean onTouchEvent(MotionEvent event){
	  // Every touch event dismisses the dialog and recycles the image before the superclass
	  // handles the event.
	  dismissScrawlDialog();
	  return super.onTouchEvent(event);
	  }   

	}
