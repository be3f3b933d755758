/*
 * Shows one collected book from the local store and lets the reader edit its title, author,
 * publisher, note, sort and cover. initCollectBook loads the record into bean using the reader id
 * and the collectBookID intent extra, and initDate copies it into the views. Every edit checks
 * MainActivity.SyncIsSuccess and posts a field/value pair for bean.collectid to
 * MODIFY_COLLECTBOOK_URL. Only when the reply has returnflag 0 does it update bean, store bean
 * again through collectBookDao.insert and refresh the view. A new cover goes through three steps:
 * the camera request, then the crop request, then an upload through BookService before the same
 * modify request.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.BookSortClassAdapter;
import com.md.yunread.app.adapter.SortAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookClassDao;
import com.md.yunread.app.database.CollectBookDao;
import com.md.yunread.app.model.BookClass;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.BookSortInfo;
import com.md.yunread.app.model.CallbackReturn;
import com.md.yunread.app.model.CollectBook;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.UpdateDialogCallbackReturn;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.ListCallback;
import com.md.yunread.app.service.MyCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UpdateDialogCallback;
import com.md.yunread.app.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CollectPaperBookInfoActivity extends Activity{
	@SuppressWarnings("unused")
	private static final String TAG="CollectPaperBookInfoActivity";
	private TextView collectBookTitleView;
	private TextView collectBookAuthorView;
	private TextView collectBookPublishView;
	private TextView collectbookSelectSortView;
	private ImageView collectBookImgUrlView;
	private TextView collectBookNoteView;
	/**
	 * Taken from the "collectBookID" intent extra with a default of 0; a value of zero or less is
	 * rejected in initCollectBook.
	 */
	private long collectBookID;
	private LinearLayout noDateLayout;
	private TextView noDateTextView;
	private Button gotoPaperBookInfoBtn;
	private Button gotoEBookInfoBtn;
	private BookService bookService;
	private CollectBookDao collectBookDao;
	private BookClassDao bookClassDao;	   
    /**
     * Sort currently attached to the book; showSortListDialog replaces it when a sort is picked,
     * and its sortid is the value sent to the server.
     */
    public BookClass selectSortInfo=new BookClass();
    private BookInfo books=new BookInfo();
    /**
     * The record being edited, shared by all edit callbacks: its collectid is the cbookID of every
     * modify request, and each successful edit writes the new value here before the whole object
     * is stored again.
     */
    private BookInfor bean=new BookInfor();
    /**
     * Request code that startPhotoZoom gives the crop activity; onActivityResult reads the cropped
     * bitmap under this code.
     */
    public static final int PHOTORESULT = 3;
	/**
	 * Request code for the camera capture started by updateCollectBookImgUrl.
	 */
	private static final int PHOTOGRAPH = 1;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private BookSortClassAdapter sortAdapter;
	private AsyncImageLoader asynLoaderImage;
	/**
	 * Cropped cover kept between onActivityResult and the upload reply, so it can be shown only
	 * once the server accepts the new picfile.
	 */
	private Bitmap collectBookImg;
	public static final int PHOTOZOOM = 2;
	/**
	 * String returned by the image upload, sent as the new picfile value and stored as bean.picurl
	 * on success.
	 */
	private String collectBookImgURL="";
	/**
	 * The layout must be set before initViews, because initViews looks up every view by id and
	 * then fills them.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_book_info_activity);  
        initViews();
    }
	private void initViews(){
		collectBookDao=new CollectBookDao(this);
		bookClassDao=new BookClassDao(this);
		gotoPaperBookInfoBtn=(Button)findViewById(R.id.gotoPaperBookInfoBtn);
		gotoEBookInfoBtn=(Button)findViewById(R.id.gotoEBookInfoBtn);
		collectBookImgUrlView=(ImageView)findViewById(R.id.collectBookImgUrlView);
		collectBookTitleView=(TextView)findViewById(R.id.collectBookTitleView);
		collectBookAuthorView=(TextView)findViewById(R.id.collectBookAuthorView);
		collectBookPublishView=(TextView)findViewById(R.id.collectBookPublishView);
		collectBookNoteView=(TextView)findViewById(R.id.collectBookNoteView);
		collectbookSelectSortView=(TextView)findViewById(R.id.collectbookSelectSortView);
		noDateLayout=(LinearLayout)findViewById(R.id.noDateLayout);
	    // Looked up inside noDateLayout rather than the whole content view; it holds the message
	    // shown when no record is found.
	    noDateTextView=(TextView) noDateLayout.findViewById(R.id.noDateTextView);
	    
	    // Runs last because it writes into the views bound above.
	    initCollectBook();
	}

    /**  
     * 拍照后进行裁剪，裁剪后上传封面
	*/  
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The crop is started here, before the null-data check below, so it does not depend on the
		// camera returning an Intent; it reads the photo from the temp.jpg path that
		// updateCollectBookImgUrl gave the camera.
		if (requestCode == PHOTOGRAPH) 
		{
			// 设置文件保存路径这里放在跟目录下   
			File picture = new File(Environment.getExternalStorageDirectory()   
			+ "/temp.jpg");   
			startPhotoZoom(Uri.fromFile(picture)); // 开始对图片进行裁剪处理   
		}
		// Any other result without data, such as a cancelled crop, goes straight to the superclass
		// without touching the cover.
		if (data == null) {  
		     super.onActivityResult(requestCode, resultCode, data);  
		   return;  
		}  
		// startPhotoZoom starts the crop with request code PHOTORESULT (3), so the cropped image
		// is picked up here.
		if (requestCode == PHOTORESULT) { 
			Bundle extras = data.getExtras();   
			// startPhotoZoom asks for return-data, so the cropped bitmap comes back in the extras
			// under the "data" key.
			if (extras != null) {  
				// 取得裁剪后的图片
			Bitmap photo = extras.getParcelable("data");  
			ByteArrayOutputStream stream = new ByteArrayOutputStream();   
			photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			// The bitmap is kept in the field before the upload starts, because the upload
			// callbacks read collectBookImg when the server confirms.
			collectBookImg=photo;
			updateCollectBookImg();
			} }
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Creates the BookService on first use and reuses that one instance afterwards.
	 */
	private BookService getBookService(){
		if(bookService==null){
			bookService=new BookService();
		}
		return bookService;
	}
	/**
	 * The wait dialog stays open across both network steps: the image upload, then the modify
	 * request that sets picfile. It is closed when the upload fails, with code not 200, or when
	 * the modify request answers. The JSON-error path is covered too, because the dialog is closed
	 * before parsing.
	 */
	private void updateCollectBookImg(){
		final ProgressDialog progressDialog=Tools.showWaitDialog(this, "正在上传藏书封面...");
		getBookService().submitImgInfo(this, collectBookImg, new MyCallback<String>() {
			
			@Override
			public void onCallback(CallbackReturn<String> callbackReturn) {
				if(callbackReturn.getCode()==200){
				   // Code 200 means the upload succeeded, and getObj holds the string that becomes
				   // the new picfile value.
				   collectBookImgURL=callbackReturn.getObj();
		           String url=URLConstants.getUrl(CollectPaperBookInfoActivity.this)+URLConstants.MODIFY_COLLECTBOOK_URL;
					 Map<String, String> map=new HashMap<String, String>();
					 map.put("cbookID", bean.collectid);
					 map.put("field", "picfile");
					 map.put("value",collectBookImgURL);
					 new NetBaseService(url, map, new NetCallback() {
					@Override
					public void onCallback(String result) {
						Tools.closeWaitDialog(progressDialog);
						// An empty reply body counts as a failure, and the cover is left as it
						// was.
						if(result.isEmpty()){
							Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"修改藏书封面失败！接口返回信息为空！");
	
						}else{
							try {
								JSONObject json = new JSONObject(result);
								// Each modify reply is read the same way: 0 means success, 1 that
								// request parameters were missing, 2 a server program error; any
								// other code is shown with its number.
								int returnflag=json.getInt("returnflag");
								if(returnflag==0){
									// The local record and the image view change only here, after
									// the server confirms, so a rejected upload leaves both on the
									// old cover.
									bean.picurl=collectBookImgURL;
									collectBookDao.insert(bean);
									collectBookImgUrlView.setImageBitmap(collectBookImg);
									Tools.showToast(CollectPaperBookInfoActivity.this, "修改藏书封面成功！");
						
								}else if(returnflag==1){
									Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"缺少请求传入参数");
								}else if(returnflag==2){
									Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"服务器程序异常");
								}else{
									Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"结果码不能识别，code="+returnflag);
	
	                   		}
							
							} catch (JSONException e) {
								Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"应用出现异常！");
								e.printStackTrace();
							}				
						}
					}
					}).post();
				}else{
					// Upload failed: nothing was sent to the modify endpoint, and the message from
					// the service is shown.
					Tools.closeWaitDialog(progressDialog);
					Tools.showTipDialog(	CollectPaperBookInfoActivity.this,callbackReturn.getMsg());
				}
		}});
	}
    /**
     * Launches the system crop action on the given image with return-data set, so the result is a
     * bitmap in the extras rather than a file. The reply arrives in onActivityResult under
     * PHOTORESULT.
     */
    public  void startPhotoZoom(Uri uri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        // 设置裁剪  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", 176);  
        intent.putExtra("outputY", 256);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, PHOTORESULT);  
    }
    /**
     * A null or empty url shows defImgResId and hides progressBar if there is one. Otherwise the
     * shared AsyncImageLoader is created on first use and asked for the drawable. A non-null
     * return is applied at once, and the callback applies a drawable that arrives later; either
     * way progressBar is hidden.
     */
    public void loadImage(String url, ImageView imgView, final View progressBar,final int defImgResId){
		if(url==null||url.isEmpty()){
			imgView.setImageResource(defImgResId);
			if(progressBar!=null){
				progressBar.setVisibility(View.GONE);
			}
			return;
		}
		final ImageView imageView=imgView;
		imageView.setTag(url);
		if(asynLoaderImage==null){
			asynLoaderImage=AsyncImageLoader.getInstance(this);
		}
		 Drawable drawable=asynLoaderImage.loadDrawable(CollectPaperBookInfoActivity.this, url, new AsyncImageLoader.OnSetImageCallback<Drawable>() {
		    @Override
		   public void imageLoaded(Drawable imageDrawable, String imageUrl) {            
			   ImageView imageViewByTag = imageView;            
			   if (imageDrawable != null && imageViewByTag != null) {                
				   imageViewByTag.setImageDrawable(imageDrawable);            
			   }
			   if(progressBar!=null){
				   progressBar.setVisibility(View.GONE);
				}
		   }
		 });
		if(drawable!=null){
			if(progressBar!=null){
				 progressBar.setVisibility(View.GONE);
			}
			imageView.setImageDrawable(drawable);
		}
	}
	/**
	 * Needs the launching intent to carry extras. For example, an id of 0 only shows a toast and
	 * leaves the layout defaults. A valid id whose record is missing for this reader shows
	 * noDateLayout with its message. Only a found record fills the views and sets the buttons.
	 */
	private void initCollectBook(){
		collectBookID=getIntent().getExtras().getLong("collectBookID", 0);
		if(collectBookID<=0){
			Tools.showToast(CollectPaperBookInfoActivity.this, "藏书ID错误");
		}else{
			// The record is looked up by both reader id and collect id, passed as strings, so a
			// book collected by another reader is not found.
			bean=collectBookDao.getBook(String.valueOf(Reader.getInstance(CollectPaperBookInfoActivity.this).getReaderid()),String.valueOf(collectBookID));
			if(bean!=null){
				initDate();
				initButtonState();
			}else{
				noDateLayout.setVisibility(View.VISIBLE);
				noDateTextView.setText("获取藏书信息失败");
			}
		
		}
	}
	
	private void getCollectPaperBookInfo(long collectBookId,final MyCallback<CollectBook> callback){
		String url=URLConstants.GET_COLLECTBOOKINFO_URL;
		 Map<String, String> map=new HashMap<String, String>();
		 map.put("cbookID", String.valueOf(collectBookId));
		 new NetBaseService(url, map, new NetCallback() {
		@Override
		public void onCallback(String result) {
			CallbackReturn<CollectBook> callbackReturn=new CallbackReturn<CollectBook>();
			if(result.isEmpty()){
				callbackReturn.setCode(401);
				callbackReturn.setMsg("获取藏书接口返回数据为空！");
			}else{
				try {
					JSONObject json = new JSONObject(result);
					CollectBook returnCollectBook=new CollectBook();
					returnCollectBook.setCollectBookId(Tools.findValueOfLong(json, "cbookid"));
					returnCollectBook.setBookTitle(Tools.findValue(json, "booktitle"));
					returnCollectBook.setAuthor(Tools.findValue(json, "author"));
					returnCollectBook.setPublish(Tools.findValue(json, "publish"));
					returnCollectBook.setReaderId(Reader.getInstance(CollectPaperBookInfoActivity.this).getReaderid());
					returnCollectBook.setIsbn(Tools.findValue(json, "isbn"));
					returnCollectBook.setBookId(Tools.findValueOfLong(json, "recordid"));
					returnCollectBook.setBookType(Tools.findValueOfInt(json, "booktype"));
					returnCollectBook.setCollectBookImgUrl(Tools.findValue(json, "picfile"));
					returnCollectBook.setNote(Tools.findValue(json, "remarks"));
					returnCollectBook.setSortId(Tools.findValueOfLong(json, "sortid"));
					
					bean.collectid=Tools.findValue(json,"cbookid");
					bean.booktitle=Tools.findValue(json,"booktitle");
					bean.author=Tools.findValue(json,"author");
					bean.publish=Tools.findValue(json,"publish");
					bean.userid=String.valueOf(Reader.getInstance(CollectPaperBookInfoActivity.this).getReaderid());
					bean.isbn=Tools.findValue(json,"isbn");
					bean.recordid=Tools.findValue(json,"recordid");
					bean.booktype=Tools.findValue(json,"booktype");
					bean.picurl=Tools.findValue(json,"picfile");
					bean.bookNote=Tools.findValue(json,"remarks");
					bean.sortid=Tools.findValueOfInt(json,"sortid");
					collectBookDao.insert(bean);
					String sortName=Tools.findValue(json, "sortname");
					if(sortName.isEmpty()){
						returnCollectBook.setSortname(getString(R.string.notSort));
					}else{
						returnCollectBook.setSortname(sortName);
					}
					callbackReturn.setCode(200);
					callbackReturn.setMsg("获取藏书成功！");
					callbackReturn.setObj(returnCollectBook);
					
				}catch (JSONException e) {
					callbackReturn.setCode(403);
					callbackReturn.setMsg("藏书信息解析时出现异常！");
					e.printStackTrace();
				}
			}
			callback.onCallback(callbackReturn);
		}
		 }).post();
	}
	/**
	 * Null or empty text fields are skipped, so those views keep their layout text. The cover URL
	 * first passes through Tools.parseBookPicURL, and R.drawable.loading is the fallback for an
	 * empty result. The sort name comes from the local class table, looked up by reader id and
	 * bean.sortid. selectSortInfo and its sortname must be non-null, since isEmpty is called on
	 * it.
	 */
	private void initDate(){
		String bookTitle=bean.booktitle;
		if(bookTitle!=null&&bookTitle.length()>0){
			 collectBookTitleView.setText(bookTitle);
		}
		String author=bean.author;
		if(author!=null&&author.length()>0){
			 collectBookAuthorView.setText(author);
		}
		String publish=bean.publish;
		if(publish!=null&&publish.length()>0){
			collectBookPublishView.setText(publish);
		}
		String note=bean.bookNote;
		if(note!=null&&note.length()>0){
			collectBookNoteView.setText(note);
		}
		String picFile=bean.picurl;
		picFile=Tools.parseBookPicURL(picFile);
		loadImage(picFile, collectBookImgUrlView, null, R.drawable.loading);
        
		long sortid=bean.sortid;
		selectSortInfo=bookClassDao.getBookSortByid(String.valueOf(Reader.getInstance(CollectPaperBookInfoActivity.this).getReaderid()),String.valueOf(sortid));
		String sortname=selectSortInfo.sortname;
	 	if(!sortname.isEmpty()){
	 		collectbookSelectSortView.setText(sortname);
	 	}
	}
	/**
	 * Maps a book type code to the two jump buttons: 0 shows only the paper button, 1 only the
	 * e-book button, 2 both, and any other value hides both.
	 */
	private void initButtonState(){
		int bookType=0;
		if(bookType==0){//纸质书				   	   
			gotoPaperBookInfoBtn.setVisibility(View.VISIBLE);
			gotoEBookInfoBtn.setVisibility(View.GONE);
		}else if(bookType==1){
			gotoPaperBookInfoBtn.setVisibility(View.GONE);
			gotoEBookInfoBtn.setVisibility(View.VISIBLE);
		}else if(bookType==2){
			gotoPaperBookInfoBtn.setVisibility(View.VISIBLE);
			gotoEBookInfoBtn.setVisibility(View.VISIBLE);
		}else{
			gotoPaperBookInfoBtn.setVisibility(View.GONE);
			gotoEBookInfoBtn.setVisibility(View.GONE);
		}	  
	   }
	/**
	 * Opens the paper-book page only when Tools.checkNet passes; bean.recordid must be a decimal
	 * integer string, or Integer.parseInt throws NumberFormatException.
	 */
	public void gotoPaperBookInfo(View view) {
		if(Tools.checkNet(CollectPaperBookInfoActivity.this)){
			Tools.gotoPaperbookInfo(this, Integer.parseInt(bean.recordid));
		}
	}
	/**
	 * Same as gotoPaperBookInfo, but opens the e-book page for the same recordid.
	 */
	public void gotoEBookInfo(View view) {
		if(Tools.checkNet(CollectPaperBookInfoActivity.this)){
			Tools.gotoEbookInfo(this, Integer.parseInt(bean.recordid));	
		}
	}
	/**
	 * Opens an edit dialog prefilled with the current title; the left button only closes it. The
	 * right button returns early when there is no network or sync has not finished, leaving the
	 * dialog open. A blank entry after trimming shows a tip and keeps the dialog open. Otherwise
	 * the dialog closes and field "booktitle" is posted.
	 */
	public void updateBookTitle(View view) {
		Tools.showUpdateDialog(CollectPaperBookInfoActivity.this,"修改图书名称",bean.booktitle,new UpdateDialogCallback<UpdateDialogCallbackReturn>() {
			@Override
			public void onLeftCallback(UpdateDialogCallbackReturn data) {
				data.getDialog().cancel();
			}
			
			@Override
			public void onRightCallback(UpdateDialogCallbackReturn data) {
				if(!Tools.checkNet(CollectPaperBookInfoActivity.this)){
					return;
				}
				// Static flag set elsewhere; every edit path in this activity refuses to change
				// anything while it is false.
				if(!MainActivity.SyncIsSuccess){
					Tools.showToast(CollectPaperBookInfoActivity.this, "同步未完成，不允许修改操作！");
					return;
				}
				// Final so the network callback can use it when the reply arrives; trimming means
				// an entry of only spaces counts as empty.
				final String  bookTitle=data.getValue().trim();
				if(bookTitle.isEmpty()){
					Tools.showTipDialog(CollectPaperBookInfoActivity.this, "请输入书名！");
				}else{
					// The dialog closes before the request, so a server rejection appears as a
					// separate tip dialog and the entry has to be typed again.
					data.getDialog().cancel();
					String url=URLConstants.getUrl(CollectPaperBookInfoActivity.this)+URLConstants.MODIFY_COLLECTBOOK_URL;
					Map<String, String> map=new HashMap<String, String>();
					map.put("cbookID", bean.collectid);
					map.put("field", "booktitle");
					map.put("value",bookTitle);
					new NetBaseService(url, map, new NetCallback() {
						@Override
						public void onCallback(String result) {
							if(result.isEmpty()){
								Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"修改书名失败！接口返回信息为空！");
							}else{
								try {
									JSONObject json = new JSONObject(result);
									int returnflag=json.getInt("returnflag");
									// The bean, the local store and the title view change only
									// when the server answers 0; any other reply leaves all three
									// unchanged.
									if(returnflag==0){
										bean.booktitle=bookTitle;
										collectBookDao.insert(bean);
										collectBookTitleView.setText(bookTitle);
										
										Tools.showToast(CollectPaperBookInfoActivity.this, "修改成功！");
									}else if(returnflag==1){
										Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"缺少请求传入参数");
									}else if(returnflag==2){
										Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"服务器程序异常");
									}else{
										Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"结果码不能识别，code="+returnflag);

                       		}
								
								} catch (JSONException e) {
									Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"应用出现异常！");
									e.printStackTrace();
								}				
							}
						}
					}).post();
				}	
			}
		});
	}
	/**
	 * Works like updateBookTitle, with field "author" and bean.author as the prefilled and updated
	 * value.
	 */
	public void updateAuthor(View view) {
		Tools.showUpdateDialog(CollectPaperBookInfoActivity.this,"修改作者",bean.author,new UpdateDialogCallback<UpdateDialogCallbackReturn>() {
			@Override
			public void onLeftCallback(UpdateDialogCallbackReturn data) {
				data.getDialog().cancel();
			}
			@Override
			public void onRightCallback(UpdateDialogCallbackReturn data) {
				if(!Tools.checkNet(CollectPaperBookInfoActivity.this)){
					return;
				}
				if(!MainActivity.SyncIsSuccess){
					Tools.showToast(CollectPaperBookInfoActivity.this, "同步未完成，不允许修改操作！");
					return;
				}
				// Trimmed, so an author made only of spaces is rejected before any request.
				final String  text=data.getValue().trim();
				if(text.isEmpty()){
					Tools.showTipDialog(CollectPaperBookInfoActivity.this, "请输入作者！");
				}else{
					data.getDialog().cancel();
					String url=URLConstants.getUrl(CollectPaperBookInfoActivity.this)+URLConstants.MODIFY_COLLECTBOOK_URL;
					Map<String, String> map=new HashMap<String, String>();
					map.put("cbookID", bean.collectid);
					map.put("field", "author");
					map.put("value",text);
					new NetBaseService(url, map, new NetCallback() {
						@Override
						public void onCallback(String result) {
							if(result.isEmpty()){
								Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"修改作者失败！接口返回信息为空！");
							}else{
								try {
									JSONObject json = new JSONObject(result);
									int returnflag=json.getInt("returnflag");
									if(returnflag==0){
										collectBookAuthorView.setText(text);
										bean.author=text;
										collectBookDao.insert(bean);
										Tools.showToast(CollectPaperBookInfoActivity.this, "修改成功！");
									}else if(returnflag==1){
										Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"缺少请求传入参数");
									}else if(returnflag==2){
										Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"服务器程序异常");
									}else{
										Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"结果码不能识别，code="+returnflag);

                       		}
								
								} catch (JSONException e) {
									Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"应用出现异常！");
									e.printStackTrace();
								}				
							}
						}
					}).post();
				}	
			
			}
		});
	}
    /**
     * Works like updateBookTitle, with field "publish" and bean.publish as the prefilled and
     * updated value.
     */
    public void updatePublish(View view) {
    	Tools.showUpdateDialog(CollectPaperBookInfoActivity.this,"修改出版社",bean.publish,new UpdateDialogCallback<UpdateDialogCallbackReturn>() {
			@Override
			public void onLeftCallback(UpdateDialogCallbackReturn data) {
				data.getDialog().cancel();
			}
			
			@Override
			public void onRightCallback(UpdateDialogCallbackReturn data) {
				if(!Tools.checkNet(CollectPaperBookInfoActivity.this)){
					return;
				}
				if(!MainActivity.SyncIsSuccess){
					Tools.showToast(CollectPaperBookInfoActivity.this, "同步未完成，不允许修改操作！");
					return;
				}
				// Trimmed, so a publisher made only of spaces is rejected before any request.
				final String  text=data.getValue().trim();
				if(text.isEmpty()){
					Tools.showTipDialog(CollectPaperBookInfoActivity.this, "请输入出版社！");
				}else{
					data.getDialog().cancel();
					String url=URLConstants.getUrl(CollectPaperBookInfoActivity.this)+URLConstants.MODIFY_COLLECTBOOK_URL;
					Map<String, String> map=new HashMap<String, String>();
					map.put("cbookID", bean.collectid);
					map.put("field", "publish");
					map.put("value",text);
					new NetBaseService(url, map, new NetCallback() {
						@Override
						public void onCallback(String result) {
							if(result.isEmpty()){
								Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"修改出版社失败！接口返回信息为空！");
							}else{
								try {
									JSONObject json = new JSONObject(result);
									int returnflag=json.getInt("returnflag");
									if(returnflag==0){
										collectBookPublishView.setText(text);
										bean.publish=text;
										collectBookDao.insert(bean);
										Tools.showToast(CollectPaperBookInfoActivity.this, "修改成功！");
									}else if(returnflag==1){
										Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"缺少请求传入参数");
									}else if(returnflag==2){
										Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"服务器程序异常");
									}else{
										Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"结果码不能识别，code="+returnflag);

                       		}
								} catch (JSONException e) {
									Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"应用出现异常！");
									e.printStackTrace();
								}				
							}
						}
					}).post();
				}	
			}
		});
	}
  //显示图书分类对话框
    private void showSortListDialog() {
    	// Converts the reader's local BookClass rows into BookSortInfo items for SortAdapter,
    	// copying sortid, sortname and addDateTime. Picking a sort checks the sync flag again,
    	// because it may change while the dialog is open.
    	String userid=String.valueOf(Reader.getInstance(CollectPaperBookInfoActivity.this).getReaderid());
    	List<BookSortInfo> sortList=new ArrayList<BookSortInfo>();
    	 List<BookClass> bookClassList=bookClassDao.selectBookClass(userid);
    	 for(BookClass bookClass:bookClassList){
     		BookSortInfo bookSortInfo=new BookSortInfo();
     		bookSortInfo.sortid=bookClass.sortid;
     		bookSortInfo.sortname=bookClass.sortname;
     		bookSortInfo.addDateTime=bookClass.addDateTime;
     		sortList.add(bookSortInfo);
     	}
    	 SortAdapter adapter=new SortAdapter(sortList, CollectPaperBookInfoActivity.this);
		 Tools.selectBookSortDialog(CollectPaperBookInfoActivity.this, adapter, "选择分类", new ListCallback(){  
	            @Override  
	            public void onCallback(BookSortInfo data) { 
	            	if(!MainActivity.SyncIsSuccess){
	   					Tools.showToast(CollectPaperBookInfoActivity.this, "同步未完成，不允许修改操作！");
	   					return;
	   				}
	            	BookClass bookClass=new BookClass();
	            	bookClass.sortid=data.sortid;
	            	bookClass.sortname=data.sortname;
	            	bookClass.addDateTime=data.addDateTime;
	            	// selectSortInfo is replaced as soon as a sort is picked, before the server
	            	// replies; the label and bean.sortid change only on returnflag 0.
	            	selectSortInfo=bookClass;	 
	            	
	     			String url=URLConstants.getUrl(CollectPaperBookInfoActivity.this)+URLConstants.MODIFY_COLLECTBOOK_URL;
	     			Map<String, String> map=new HashMap<String, String>();
	     			map.put("cbookID", bean.collectid);
	     			// The field name sent for a sort change is "sortID", and its value is the
	     			// picked sortid as a decimal string.
	     			map.put("field", "sortID");
	     			map.put("value",String.valueOf(selectSortInfo.sortid));
	     			new NetBaseService(url, map, new NetCallback() {
	     			@Override
	     			public void onCallback(String result) {
	     				if(result.isEmpty()){
	     					Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"修改分类失败！接口返回信息为空！");
	     				}else{
	     					try {
	     						JSONObject json = new JSONObject(result);
	     						int returnflag=json.getInt("returnflag");
	     						if(returnflag==0){	     						
	     							collectbookSelectSortView.setText(selectSortInfo.sortname);
	     							bean.sortid=selectSortInfo.sortid;
	     							collectBookDao.insert(bean);
	     							Tools.showToast(CollectPaperBookInfoActivity.this, "修改成功！");
	     						}else if(returnflag==1){
	     							Tools.showTipDialog(CollectPaperBookInfoActivity.this,"缺少请求传入参数");
	     						}else if(returnflag==2){
	     							Tools.showTipDialog(CollectPaperBookInfoActivity.this,"服务器程序异常");
	     						}else{
	     							Tools.showTipDialog(CollectPaperBookInfoActivity.this,"结果码不能识别，code="+returnflag);
	     						}
	     					
	     					} catch (JSONException e) {
	     						Tools.showTipDialog(CollectPaperBookInfoActivity.this,"应用出现异常！");
	     						e.printStackTrace();
	     					}				
	     				}
	     			}
	     			}).post();             
	            }  
	        });
    }
    /**
     * Works like updateBookTitle, with field "remarks" and bean.bookNote. A blank entry is
     * rejected, so this dialog cannot clear a note.
     */
    public void updateNote(View view) {
    	Tools.showUpdateDialog(CollectPaperBookInfoActivity.this,"修改备注",bean.bookNote,new UpdateDialogCallback<UpdateDialogCallbackReturn>() {
			@Override
			public void onLeftCallback(UpdateDialogCallbackReturn data) {
				data.getDialog().cancel();
			}
			@Override
			public void onRightCallback(UpdateDialogCallbackReturn data) {
				if(!Tools.checkNet(CollectPaperBookInfoActivity.this)){
					return;
				}
				if(!MainActivity.SyncIsSuccess){
					Tools.showToast(CollectPaperBookInfoActivity.this, "同步未完成，不允许修改操作！");
					return;
				}
				final String  text=data.getValue().trim();
				if(text.isEmpty()){
					Tools.showTipDialog(CollectPaperBookInfoActivity.this, "请输入备注！");
				}else{
					data.getDialog().cancel();
					String url=URLConstants.getUrl(CollectPaperBookInfoActivity.this)+URLConstants.MODIFY_COLLECTBOOK_URL;
					Map<String, String> map=new HashMap<String, String>();
					map.put("cbookID", bean.collectid);
					map.put("field", "remarks");
					map.put("value",text);
					new NetBaseService(url, map, new NetCallback() {
						@Override
						public void onCallback(String result) {
							if(result.isEmpty()){
								Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"修改备注失败！接口返回信息为空！");
							}else{
								try {
									JSONObject json = new JSONObject(result);
									int returnflag=json.getInt("returnflag");
									if(returnflag==0){
										collectBookNoteView.setText(text);
										 bean.bookNote=text;
										 collectBookDao.insert(bean);
										Tools.showToast(CollectPaperBookInfoActivity.this, "修改成功！");
									}else  if(returnflag==1){
										Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"缺少请求传入参数");
									
								}else if(returnflag==2){
									Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"服务器程序异常");
									
								}else{
									Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"结果码不能识别，code="+returnflag);
									}
								} catch (JSONException e) {
									Tools.showTipDialog(	CollectPaperBookInfoActivity.this,"应用出现异常！");
									e.printStackTrace();
								}				
							}
						}
					}).post();
				}	
			}
		});
	}
    /**
     * Needs a network connection and a finished sync. It asks the camera to write the photo to
     * temp.jpg in the external storage root, which is the path onActivityResult reads when
     * PHOTOGRAPH returns.
     */
    public void updateCollectBookImgUrl(View view) {
 		  if(Tools.checkNet(this)){
 			  if(!MainActivity.SyncIsSuccess){
 				 Tools.showToast(CollectPaperBookInfoActivity.this, "同步未完成，不允许修改操作！");
 					return;
 				}
 			  Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
 			  // 指定调用相机拍照后照片的储存路径   
 			  intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.jpg")));   
 			 startActivityForResult(intent, PHOTOGRAPH);
 		  } 
 	}
    /**
     * Closes this screen; edits already confirmed by the server have been stored locally through
     * collectBookDao.
     */
    public void back(View view) {
	   finish();
    }
    /**
     * Checks the network and the sync flag before showing the sort list; the pick callback checks
     * only the sync flag again before posting.
     */
    public void updateSort(View view) {
      if(Tools.checkNet(CollectPaperBookInfoActivity.this)){
    	  if(!MainActivity.SyncIsSuccess){
    		Tools.showToast(CollectPaperBookInfoActivity.this, "同步未完成，不允许修改操作！");
 		    return;
    	  }
    	  showSortListDialog();
      }
    }
}
