/*
 * A touch-absorbing overlay that decides, from the stored ScrawCountDAO record, whether to show
 * the ScrawlDialog guide for a book or magazine reader. init and both initScrawl overloads all end
 * in the same check. The dialog is shown when no record exists, when this reader's stored version
 * differs from the client version, or when the versions match but the flag is still unclicked. The
 * flag and version are then written back. The dialog is held only in a local variable, so nothing
 * here can dismiss or release it later.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obletec.bplusc.database.ScrawCountDAO;
import com.obletec.bplusc.database.form.ScrawCountData;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ScrawlDialog;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.util.BPlusCApp;

/**
 * 点击涂鸦类
 */

public class ReaderScrawl extends FrameLayout { 
	
    /**
     * Must be an Activity; its class selects the dialog type and which flag and version columns
     * are read and written.
     */
    private Activity mParent = null;
    private boolean mChangeFirstIn = true;
	
    public ReaderScrawl(Context context, boolean fromBookStore)
	{
		super(context);
        mParent = (Activity) context;
	}
	
	/**
	 * Consumes every touch so input does not pass through to views beneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	public void destroy() {
		this.setBackgroundDrawable(null);
	}   
	
	public void init()
	{			
		initScrawl(READERSCRAWL_NORMAL);
	}
	
	
    /**
     * 初始化涂鸦
     */
    public void initScrawl() {
    	initScrawl(READERSCRAWL_NORMAL);
    }
    
    /**
     * The model value passed by init and by initScrawl() here and in BookFlipAnimationLayout; it
     * is public, static and not final.
     */
    public static int READERSCRAWL_NORMAL =  1;

    public void initScrawl(int model) {
    	
    	// The dialog type is 4 for a BookReader, 3 for a MagazineReader and 0 for any other
    	// parent.
    	int type = 0;
    	if (mParent instanceof BookReader) {
    		type = 4;
    	} else if (mParent instanceof MagazineReader) {
    		type = 3;
    	}
    	
    	ScrawCountDAO dao = ScrawCountDAO.Instance();
        ScrawCountData data = dao.getScrawCountData();
        String currentVersionName = BPlusCApp.getClientVersion();
        String oldVersionName = null;
        String clickFlag = ScrawlDialog.scraw_no_clicked_flag;
        
        try {
        	ContentValues cv = new ContentValues();
        	ScrawlDialog dialog = null;
        	
        	// With no stored record, the dialog is shown and a new record is inserted. Only the
        	// current reader's flag is set to clicked, and every version field assigned here gets
        	// the client version. Listen fields are left as the new ScrawCountData holds them.
        	if(data == null){
        		//弹出涂鸦
        		dialog = new ScrawlDialog(mParent, type);
        		dialog.show();
        		
        		cv.clear();
        		data = new ScrawCountData();
        		//如果是杂志，杂志涂鸦标识为1，其他为0
	        	if (mParent instanceof BookReader) {
	        		data.user_comic_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        		data.user_magzine_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        		data.user_book_clicked_falg = ScrawlDialog.scraw_clicked_flag;
	        		data.user_mnpaper_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        		data.user_mnpaper_meb_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        	} else if (mParent instanceof MagazineReader) {
	        		data.user_comic_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        		data.user_magzine_clicked_falg = ScrawlDialog.scraw_clicked_flag;
	        		data.user_book_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        		data.user_mnpaper_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        		data.user_mnpaper_meb_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        	}
	        	
	        	data.user_id =LoginModel.getUserId();
	        	data.user_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        	data.user_bookshelf_clicked_falg = ScrawlDialog.scraw_no_clicked_flag;
	        	data.client_version = BPlusCApp.getClientVersion();
	        	data.magzine_client_version = BPlusCApp.getClientVersion();
	        	data.comic_client_version = BPlusCApp.getClientVersion();
	        	data.bookshelf_client_version = BPlusCApp.getClientVersion();
	        	data.book_client_version = BPlusCApp.getClientVersion();
	        	data.mnpaper_client_version = BPlusCApp.getClientVersion();
	        	data.mnpaper_meb_client_version = BPlusCApp.getClientVersion();
	        	
	        	dao.addScrawCountData(data);
        	}else {
        		
	        	//首先确定版本号
	        	//版本号不一样，重置标识，一样，原标识
	        	//判断标识，
	        	
	        	if (mParent instanceof BookReader) {
	        		// For any other parent, oldVersionName stays null, so the version test fails
	        		// and the dialog is shown with type 0 and nothing put in the update values.
	        		clickFlag = data.user_book_clicked_falg;
	        		oldVersionName = data.book_client_version;
	        	} else if (mParent instanceof MagazineReader) {
	        		clickFlag = data.user_magzine_clicked_falg;
	        		oldVersionName = data.magzine_client_version;
	        	}
	
	        	//如果版本号相等
	        	if (currentVersionName.equals(oldVersionName)) {
	            	
	            	// With the same version, only a flag still equal to the no-click value shows
	            	// the dialog, after which this user's flag column is set to 1.
	            	if (ScrawlDialog.scraw_no_clicked_flag.equals(clickFlag)) {
	        			//弹出涂鸦
			        	
			        	dialog = new ScrawlDialog(mParent, type);
			        	dialog.show();
			        	
			        	cv.clear();
			        	
			        	if (mParent instanceof BookReader) {
			        		cv.put("user_book_clicked_falg", 1);
			        	} else if (mParent instanceof MagazineReader) {
			        		cv.put("user_magzine_clicked_falg", 1);
			        	}
	            		
	        			dao.updateScrawCount(cv, "user_id=?", new String[]{data.user_id});
	            	}
	        	}else {
        			//弹出涂鸦
		        	
		        	dialog = new ScrawlDialog(mParent, type);
		        	// With a changed version, the dialog is shown whatever the flag is, and both
		        	// the reader's version and flag columns are updated, so later calls with this
		        	// version are decided by the flag alone.
		        	dialog.show();
		        	
		        	cv.clear();
		        	
		        	if (mParent instanceof BookReader) {
		        		cv.put("book_client_version", currentVersionName);
		        		cv.put("user_book_clicked_falg", 1);
		        	} 
		        	
		        	if (mParent instanceof MagazineReader) {
		        		cv.put("magzine_client_version", currentVersionName);
		        		cv.put("user_magzine_clicked_falg", 1);
		        	}
	        		
        			dao.updateScrawCount(cv, "user_id=?", new String[]{data.user_id});
	        	}
        		
        	}
        } catch (Exception e) {
        	// Failures, including a null client version reaching equals, are printed and not
        	// passed to the caller.
        	e.printStackTrace();
        }
    	 
    }
    
}
