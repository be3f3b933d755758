/*
 * Shows one e-book's detail page and lets the reader borrow it, add it to the shelf, download it
 * and open it. onCreate binds the views, then initDate fetches the book through BookService and
 * initDateToView fills the page. initBtnState asks for login, bind and hold/borrow state to set
 * both buttons, and MakeSureIsDown with WriteDatas matches the local file and shelf record into
 * bean. A tap on the read button goes through readerto, which either opens the book or sends
 * upDown through exeTask to handler, then to showDownloadDialog, startDownBook and DownloadUtil2,
 * whose complete callback opens the result. bean, readFlag and the static isReader and
 * isFinishDownload flags are shared state that these steps read and overwrite.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.md.yunread.app.R;
import com.md.yunread.app.constant.Constants;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.download.DownloadUtil2;
import com.md.yunread.app.fragment.bookshelf.OpenBookManager;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.net.HttpClient;
import com.md.yunread.app.service.BookCallback2;
import com.md.yunread.app.service.BookCallback3;
import com.md.yunread.app.service.BookCallback4;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.EbookHoldCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.DataUtils;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each DownloadUtil2 created here is given this activity, so complete and start are the download
 * callbacks.
 */
public class EBookInfoActivity2 extends Activity implements DownloadUtil2.DownLoadListener {
	private static final String TAG = "EBookInfoActivity";
	private TextView filesize, bookTitleView, authorView,publishView,publishdateView,bookdescView,bookdirView;
	private Button  readBtn,borrowedBtn,recommendBtn;
	private ImageView picfileView;
	private LinearLayout bookdescLinearLayout,bookdirLinearLayout,noDateLayout,ll_layout;
	private ProgressDialog  downloadProgress;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptions;
	private AsyncImageLoader asynLoaderImage;
	private BookInfo bookInfo = new BookInfo();// 图书信息
	private HttpClient client;
	private long bookID;
	/**
	 * upDown and BookTask are the task codes passed to exeTask, and the same values come back to
	 * handler as Message.what.
	 */
	private static final int upDown = 0;
	 private static final int BookTask = 5;
	/**
	 * bean is this page's book; WriteDatas fills or replaces it. isReader and isFinishDownload are
	 * static, so they outlive this activity; onCreate resets them for each new page, and
	 * onReader/onShiRead reset them after opening a book.
	 */
	private BookInfor  bean=new BookInfor();
	private static boolean isReader = false;
	private static boolean isFinishDownload = false;
	private BookService bookService;
	/**
	 * true puts the read button in trial mode ("试读"); after a cancelled or failed download the
	 * label is restored from this flag.
	 */
	private boolean readFlag = false;//初始化请求完本 书否试读完毕状态
	private boolean downFlag = false;
	/**
	 * Set true once MakeSureIsDown finds a shelf record; for a logged-in reader, startDownBook
	 * only adds to the shelf and downloads while this is false.
	 */
	private boolean IsAddStore = false;
	private DownloadUtil2  down;
	private String userid =null;
	private String bookFile;
	private BookInforDao  dao;
	 public  Context context;
	 
	    /**
	     * Created lazily, so one BookService instance serves every request made by this activity.
	     */
	    private BookService getBookService(){
	        if(bookService == null){
	        	bookService = new BookService();
	        }
	        return bookService;
	    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_info_activity);
		context =this;
		isReader = false;
		isFinishDownload = false;
		initViews();
		initDate();
	}
	/**
	 * Used as the retry action of the no-network tip, so a tap simply reruns initDate.
	 */
	private View.OnClickListener getTryAgainListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDate();
            }
        };
    }
	/**
	 * Checks network state before reading the intent, so an offline start shows the retry tip
	 * without requesting anything.
	 */
	private void initDate(){
		if(!Tools.getNetState(this)){
            TipUtil.ShowNoNet(this,getWindow().getDecorView(),getTryAgainListener());
            return;
        }
        Bundle bundle = getIntent().getExtras();
		// A missing "bookID" extra gives 0, which the next check treats the same as no network.
		bookID = bundle.getLong("bookID", 0);
        if(bookID<=0){
            TipUtil.ShowNoNet(this,getWindow().getDecorView(),getTryAgainListener());
            return;
        }
        getBookService().getEBookInfo(this, bookID, new BookCallback3() {
            @Override
            public void onCallback(BookInfo returnBookInfo) {
                TipUtil.hideTipLayout(getWindow().getDecorView());
                if(returnBookInfo==null){
                    TipUtil.ShowTipMsg(EBookInfoActivity2.this,getWindow().getDecorView(),"获取图书信息失败！");
                }else{
                    TipUtil.hideTipLayout(getWindow().getDecorView());
                    bookInfo = returnBookInfo;
                    // moduleID "1" is later passed through Integer.parseInt in both addBookshelf
                    // calls.
                    bookInfo.setModuleID("1");
                    // This is the URL handler later hands to showDownloadDialog for the upDown
                    // task.
                    bean.fullurl =URLConstants.EBOOK_URL+bookID;
                    initDateToView();
                }
            }
        });
	}

	private void initDateToView() {
		// Button state is requested first; the text fields are filled while that request is
		// pending.
		initActionButton();
		bookTitleView.setText(Tools.parseString(bookInfo.getBookTitle()));
		authorView.setText(Tools.parseString(bookInfo.getAuthor()));
		publishView.setText(Tools.parseString(bookInfo.getPublish()));
		publishdateView.setText(Tools.parseString(bookInfo.getPublishdate()));
		filesize.setText(Tools.parseString(bookInfo.getFilesize())+"MB");
		String picfile = bookInfo.getPicfile();
		if (picfile.isEmpty()) {
			picfileView.setImageResource(R.drawable.loading);
		} else {
			// Turns each backslash into a forward slash, so "img\a.jpg" becomes "img/a.jpg" before
			// loading.
			String str_image = picfile.replaceAll("\\\\", "/");
			loadImage(str_image, picfileView, null, R.drawable.loading);
		}

		// An empty description or table of contents hides its whole section instead of showing a
		// blank one.
		if(bookInfo.getBookdesc().isEmpty()){
			bookdescLinearLayout.setVisibility(View.GONE);
		}else{
			bookdescView.setText(Tools.parseString(bookInfo.getBookdesc()));
		}
		
		if(bookInfo.getBookdir().isEmpty()){
			bookdirLinearLayout.setVisibility(View.GONE);
		}else{
			bookdirView.setText(Tools.parseString(bookInfo.getBookdir()));
		}
	}

	/**
	 * 根据数据库中的图书是否存在和借阅状态来决定按钮的显示状态
	 */
	private void initActionButton() {
		initBtnState();
	}

	    /*初始化借阅按钮和试读按钮的状态*/

    private void initBtnState(){
        if(!Reader.getInstance(this).checkToken()){
            setBorrowedButton(false);
            readBtn.setVisibility(View.VISIBLE);
            readBtn.setText("试读");
        }else if(!Reader.getInstance(this).checkBind()){
        	setBorrowedButton(false);
            readBtn.setVisibility(View.VISIBLE);
            readBtn.setText("试读");
        }else {
            // holdflag 0 shows the unauthorised background in trial mode; holdflag 1 with
            // borrowflag 0 marks the book borrowed in read mode; borrowflag 1 offers "借阅" in trial
            // mode. Any other holdflag leaves both buttons as they were.
            getBookService().getEbookSpecifics(this, bookInfo.getRecordid(), new EbookHoldCallback() {
                @Override
                public void onCallback(int holdflag, int borrowflag, int recommendflag) {

                    if (holdflag == 0) {
                            borrowedBtn.setVisibility(View.VISIBLE);
                            // The label is not set here, so borrowed() later compares against
                            // whatever text the button already has.
                            borrowedBtn.setBackgroundResource(R.drawable.noshouquan);
                            initReadBtnState(true);
                    } else if (holdflag == 1) {
                            borrowedBtn.setVisibility(View.VISIBLE);
                            if (borrowflag == -1) {
                                TipUtil.ShowTipMsg(EBookInfoActivity2.this, getWindow().getDecorView(), "获取借阅状态失败！");
                            } else if (borrowflag == 0) {
                                setBorrowedButton(true);
                                initReadBtnState(false);
                            } else if (borrowflag == 1) {
                                setBorrowedButton(false);
                                initReadBtnState(true);
                            }
                    }
                }
            });
        }
    }

    /**
     * Both branches call MakeSureIsDown; only the label and readFlag differ.
     */
    private void initReadBtnState(boolean state){
        readBtn.setVisibility(View.VISIBLE);
        readFlag = state;
        if(state){
            readBtn.setText("试读");
            MakeSureIsDown();
        }else{
            readBtn.setText("阅读");
            MakeSureIsDown();
        }
    }

    private void initViews() {
        dao =new BookInforDao(context);
        // The reader id is read once here; the BookTask query in exeTask uses this copy.
        userid = String.valueOf(Reader.getInstance(context).getReaderid());
        noDateLayout = (LinearLayout) findViewById(R.id.noDateLayout);
		bookTitleView = (TextView) findViewById(R.id.bookTitleView);
		authorView = (TextView) findViewById(R.id.authorView);
		picfileView = (ImageView) findViewById(R.id.picfileView);
		publishView = (TextView) findViewById(R.id.publishView);
		publishdateView = (TextView) findViewById(R.id.publishdateView);
		bookdescView = (TextView) findViewById(R.id.bookdescView);
		bookdirView = (TextView) findViewById(R.id.bookdirView);
		filesize=(TextView) findViewById(R.id.filesize);
		
		bookdescLinearLayout=(LinearLayout) findViewById(R.id.bookdescLinearLayout);
		bookdirLinearLayout=(LinearLayout) findViewById(R.id.bookdirLinearLayout);
		borrowedBtn=(Button) findViewById(R.id.borrowedBtn);
		readBtn = (Button) findViewById(R.id.readBtn);
	}

	// 返回
	public void back(View v) {
		finish();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reruns the whole button-state check on every return to the page, so changes to login or
		// bind made on other screens show up.
		initBtnState();
	}

	@Override
	public void complete(String FilePath,Object obj1,Object obj2) {
		if (!FilePath.isEmpty()) {
			bookFile = FilePath;
			Toast.makeText(context, "图书下载成功!", Toast.LENGTH_SHORT).show();
			if(!readFlag){
				readBtn.setText("阅读");
			}else{
				readBtn.setText("试读");
			}
			isFinishDownload = true;
			isReader = true;
			if(!Reader.getInstance(context).checkToken()){
				onShiRead();
			}else{
				onReader();
			}
			
		}
	}
	public void start(){
		
	}
	/*阅读或试读*/
	public void read(View v){
        // Both branches refresh bean and the flags through MakeSureIsDown before acting on the
        // current label.
        if(Reader.getInstance(this).checkToken()){
        	MakeSureIsDown();
            readerto();
        }else{
        	MakeSureIsDown();
            readerto();
        }
    }
	/**
	 * The choice depends on the label and the two static flags. With "试读" and both flags false it
	 * downloads; with both true it opens. With label "下载中" and both flags false no branch matches,
	 * so repeated taps during a download do nothing.
	 */
	public void readerto(){
		String btnText = (String) readBtn.getText();
    	if(btnText.equals("试读")&&!isFinishDownload&&!isReader){
        	exeTask(upDown);
        }else if(btnText.equals("试读")&&isFinishDownload&&isReader){
        	onReader();
        }else if(btnText.equals("阅读")&&!isFinishDownload&&!isReader){
        	exeTask(upDown);
        }else if(btnText.equals("阅读")&&isFinishDownload&&isReader){
        	onReader();
        }else if(isFinishDownload&&!isReader){
    		exeTask(upDown);
    	}
	}

	/**
	 * Without a token the reader is sent to login and this page closes; without a bound account a
	 * confirm dialog offers binding, and its left button does nothing.
	 */
	public void borrowed(View v){
        if(!Reader.getInstance(this).checkToken()){
            Tools.gotoActivity(this,LoginActivity.class,true);
		    finish();
		}else if(!Reader.getInstance(this).checkBind()){
			Tools.showConfirmDialog(context, getString(R.string.dialogBingAsk),
					getString(R.string.dialogAfterAskBotton),
					getString(R.string.dialogBindBotton), new ConfirmDialogCallback() {
				
				@Override
				public void onRightCallback() {
					Tools.gotoActivity(context, CyAccountnum.class, true);
					finish();
				}
 
				@Override
				public void onLeftCallback() {
					
				}
			});
        }else{
        	// "借阅" starts a borrow, "已借阅" is ignored silently, and any other label is treated as
        	// an unauthorised book.
        	String btnText = (String) borrowedBtn.getText();
            if(btnText.equals("借阅")) {
                borrowedEBook();
            }else if(!btnText.equals("已借阅")){
                Toast.makeText(context, "该书未授权！", Toast.LENGTH_SHORT).show();
            }
        }
	}
    private void setBorrowedButton(boolean hadBorrowed) {
        borrowedBtn.setVisibility(View.VISIBLE);
        if (hadBorrowed) {
            borrowedBtn.setText("已借阅");
            borrowedBtn.setTextAppearance(this, R.style.bookinfo_but2);
            borrowedBtn.setBackgroundResource(R.drawable.bookinfo_but2_style);
        } else {
            borrowedBtn.setText("借阅");
            borrowedBtn.setTextAppearance(this, R.style.bookinfo_but1);
            borrowedBtn.setBackgroundResource(R.drawable.bookinfo_but1_style);
        }
    }
	
	private void onReader(){
		// Runs only when bean has a book path; the record is written with the open time and reader
		// id before the book is opened by recordid, userid and rackid.
		if(!bean.bookPath.isEmpty()){
			isReader = false;
			isFinishDownload = false;
			List<BookInfor> books =new ArrayList<BookInfor>();
			bean.bookOpenTime =DataUtils.getStrSystemTime("2");
			books.add(bean);
			dao.insert(bean,bean.userid);
			bean.toString();
			OpenBookManager.getInstance(context).openBook(bean.recordid,bean.userid,bean.rackid);
		}
		
	}
	private void  onShiRead(){
		// Opens by record id and file path without writing anything to the database.
		if(!bean.bookPath.isEmpty()){
			isReader = false;
			isFinishDownload = false;
			OpenBookManager.getInstance(context).openBook(bean.recordid,bean.bookPath);
		}
		
	}

	private void borrowedEBook() {
        getBookService().borrowedEBook(this, bookInfo.getRecordid(), new BookCallback4() {
            @Override
            public void onCallback(int code,String message) {
                // On code 0 the book switches to read mode and bean is marked borrowed with status
                // "0" and the borrow time. Codes 1, 2 and 3 report the borrow limits from
                // Constants.AppConfig, and -1 reports failure.
                if (code == -1) {
                    Tools.showToast(EBookInfoActivity2.this, "借阅失败！");
                } else if (code == 0) {
                	setBorrowedButton(true);
                	readBtn.setVisibility(View.VISIBLE);
                	readBtn.setText("阅读");
                	readFlag = false;
                	bean.IsEbookStatus = "0";
                	bean.borrowTime =DataUtils.getStrSystemTime("2");
                	bean.userid =String.valueOf(Reader.getInstance(context).getReaderid());
                	// A bean that already has a shelf id is stored at once; otherwise the shelf
                	// entry is created first and stored with the returned rackid.
                	if(bean.rackid!=null&&bean.rackid.length()>0){
                		dao.insert(bean);
                	}else if(bean.rackid==null||bean.rackid.isEmpty()){
                		  getBookService().addBookshelf(EBookInfoActivity2.this, bookInfo.getRecordid(),Integer.parseInt(bookInfo.getModuleID()), 0,new BookCallback2() {
                              @Override
                              public void onCallback(int code,long rackid) {
                                  if (code == -1) {
                                      MyLog.e(TAG, "借阅成功后加入书架失败！请检查原因！");
                                      Tools.showToast(EBookInfoActivity2.this, "借阅成功，加入书架失败！");
                                  } else if (code == 0||code == 1) {
                                      // 将借阅保存到本地数据库
                                      bean.rackid =String.valueOf(rackid);
                                      bean.IsEbookStatus = "0";
                                      bean.userid =String.valueOf(Reader.getInstance(context).getReaderid());
                                      dao.insert(bean);
                                      Tools.showToast(EBookInfoActivity2.this, message);
                                  }
                              }
                          });
                	}
                } else if(code == 1){
                    Tools.showTipDialog(EBookInfoActivity2.this, "您借阅本书" + Constants.AppConfig.borrowMaxNum + "次了，您不能借阅了！");
                }else if(code == 2){
                    Tools.showTipDialog(EBookInfoActivity2.this, "您已借阅过该图书且未归还！");
                }else if(code == 3){
                    Tools.showTipDialog(EBookInfoActivity2.this, "您已经借阅了" + Constants.AppConfig.borrowMaxCount + "本，不能借阅更多电子书了！");
                }
            }
        });
	}
	

	
	/**
	 * The background thread only posts the task code, and for BookTask also the reader's shelf
	 * list, back to handler on the UI thread. onPreExecute sets the label to "下载中", which none of
	 * readerto's first four branches accept.
	 */
	private AsyncTask<Object, Integer, Object> exeTask(int Task) {
		AsyncTask<Object, Integer, Object> execute = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected void onPostExecute(Object result) {
			}

			@Override
			protected void onPreExecute() {
				readBtn.setText("下载中");
			}

			@SuppressWarnings({ "unchecked", "incomplete-switch" })
			@Override
			protected Object doInBackground(Object... params) {
				int task = (Integer) params[0];
				new HttpClient(context);
				switch (task) {
					case upDown:
						handler.sendMessage(handler.obtainMessage(task));
						break;
					case BookTask:
						List<BookInfor> list2=dao.getAllBook(userid,"1");
						handler.sendMessage(handler.obtainMessage(task,list2));
						break;
				}
				return null;
			}
		}.execute(Task);
		return execute;
	}
	/**
	 * Created as a field while the activity is constructed, so it handles messages on that
	 * thread's looper, where UI updates are allowed.
	 */
	private Handler handler = new Handler() {// 线程处理更新UI
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int task = msg.what;
				List<BookInfor> list = null;
				switch (task) {
					case upDown:
						showDownloadDialog(bean.fullurl);
						break;
					// Code 4 only shows the cannot-download toast and has no named constant.
					case 4:
						 Toast.makeText(context, "图书无法下载,暂时无法加入书架!",Toast.LENGTH_SHORT).show();
						break;
					case BookTask:
						// The shelf list is only cast into a local variable here.
						list =(List<BookInfor>) msg.obj;
						break;
				}
			}
		};
		
	private void showDownloadDialog(final String url) {
		int netWorkState = MainActivity.netWorkState;
		// A state of 0 restores the label and shows the no-network toast, 4 downloads without
		// asking, and any other value asks for confirmation before downloading over mobile data.
		if (netWorkState != 4 && netWorkState != 0) {
			AlertDialog.Builder build = new AlertDialog.Builder(context);
			build.setMessage("当前为移动网络，是否确定下载？");
			build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startDownBook(url);
				}
			});
			build.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling undoes the "下载中" label set by exeTask.
					readBtn.setText(readFlag ? "试读" : "阅读");
				}
			});

			build.show();
		} else if (netWorkState != 0) {
			startDownBook(url);
		} else if (netWorkState == 0) {
			readBtn.setText(readFlag ? "试读" : "阅读");
			Tools.showNoNetToast(this);
		}

	}
	/**
	 * Nothing happens when bookInfo has no book path, so bean is not refreshed in that case.
	 */
	public void MakeSureIsDown(){//查询数据库  判断此图书是否已近下载 下载了是否还存在书包架上
		if(!bookInfo.getBookPath().isEmpty()){
			File file =new File(bookInfo.getBookPath());
			// A missing file rebuilds bean from storage or from bookInfo and clears downFlag.
			if(!file.exists()){
				//文件已不存在
				WriteDatas();
				downFlag =false;
			}else{
				// This local bean shadows the field. Only null versus non-null is tested
				// here; the shelf record itself is loaded into the field by WriteDatas.
				BookInfor  bean =dao.getBookByRecordId(String.valueOf(bookInfo.getRecordid()),String.valueOf(Reader.getInstance(context).getReaderid()),String.valueOf(1));
				if(bean==null){//书已下但不存在书架上
					file =new File(bookInfo.getBookPath());
					// A file with no shelf record is deleted, and bean is rebuilt only if the
					// delete succeeds; if it fails, nothing changes.
					boolean dele =file.delete();
					if(dele){
						WriteDatas();
						downFlag = false;
						IsAddStore =false;
					}
				}else{//书已下载存在书架上
					// A file that is on disk and on the shelf sets both static flags, so readerto
					// opens it without downloading again.
					downFlag =true;
					IsAddStore = true;
					isFinishDownload = true;
					isReader = true;
					WriteDatas();
				}
			}
		}
	}
	/*入库查询时用的*/
	public void WriteDatas(){
		// If a stored record exists for this book and reader, it replaces bean, including its
		// rackid and bookPath. Otherwise this page's bean is filled in place.
		BookInfor bookInfos =dao.makeSureBookById(String.valueOf(bookID),String.valueOf(Reader.getInstance(context).getReaderid()));
		if(bookInfos!=null){
			bean =bookInfos;
			readBtn.getText().toString().trim().equals("下载中");
		}else{
			bean.fullurl =URLConstants.EBOOK_URL+bookID;
        	bean.moduleID ="1";
        	// Status "1" marks a bean built here; borrowedEBook switches it to "0".
        	bean.IsEbookStatus ="1";
        	bean.recordid =String.valueOf(bookInfo.getRecordid());
        	bean.userid =String.valueOf(Reader.getInstance(context).getReaderid());
        	bean.picurl =bookInfo.getPicfile();
            bean.author = bookInfo.getAuthor();
            bean.booktitle = bookInfo.getBookTitle();
            bean.isbn = bookInfo.getISBN().replace("-", "");
            bean.publish = bookInfo.getPublish();
            bean.booktype = String.valueOf(bookInfo.getBookType());
            // The path is the external storage root plus "/bolan/books/" and the ISBN without
            // hyphens, so ISBN "978-7-111" gives ".../bolan/books/9787111".
            bean.bookPath =Environment.getExternalStorageDirectory().getPath() + "/bolan"+ "/books/"+bookInfo.getISBN().replace("-", "");
		}
	}
	/**
	 * Posts the reader id and book id as one download count; returnflag 0 or 1 passes silently,
	 * any other code or a JSON parse failure shows a dialog, and an empty reply is ignored.
	 */
	public void countBooktimes(){
		HashMap<String,String>  params =new HashMap<>();
		String userID =String.valueOf(Reader.getInstance(this).getReaderid());
		params.put("userID", userID);
		params.put("bookID", String.valueOf(bookID));
		String url =URLConstants.COUNT_EBOOK_DOWNLOAD_URL;
		NetBaseService service =new NetBaseService(url, params, new NetCallback() {
			
			@Override
			public void onCallback(String result) {
				if(!result.isEmpty()){
					try {
						JSONObject json =new  JSONObject(result);
						int code =json.getInt("returnflag");
						if(code!=0&&code!=1){
							Tools.showTipDialog(EBookInfoActivity2.this, "返回结果码不能识别！code="+code);
						}
					} catch (JSONException e) {
						Tools.showTipDialog(EBookInfoActivity2.this, "应用出现异常！！");
						e.printStackTrace();
					}
				}
			}
		});
		service.post();
	}
	
	private void startDownBook(final String url) {
		// An empty URL puts the label back and reports that the book cannot be downloaded.
		if (url.isEmpty()) {
			readBtn.setText(readFlag ? "试读" : "阅读");
			Toast.makeText(context, "图书无法下载,暂时无法加入书架!",Toast.LENGTH_SHORT).show();
			
		}else{
			if(!Reader.getInstance(context).checkToken()){
			    // The file name is the trimmed title with every dot removed, so " A.B " becomes
			    // "AB"; it is saved under "bolan/books/".
			    String bookNameStr = bean.booktitle.toString().trim().replace(".","");
			    down = new DownloadUtil2(this);
		    	down.DownLoadFile(getApplicationContext(),url,"bolan/books/",bookNameStr,bean,null);
			}else{
				// A logged-in reader's download waits for the shelf request; code 0 stores the
				// rackid, writes bean, counts the download and then downloads, while code 1
				// downloads without writing or counting.
				if(!IsAddStore){
					getBookService().addBookshelf(this, bookInfo.getRecordid(),Integer.parseInt(bookInfo.getModuleID()), 0,new BookCallback2() {
			            @Override
			            public void onCallback(int code,long rackid) {
			                if (code == -1) {
			                    Tools.showToast(EBookInfoActivity2.this, "加入书架失败！");
			                } else if (code == 0) {
			                	bean.rackid =String.valueOf(rackid);
			                	bean.userid =String.valueOf(Reader.getInstance(context).getReaderid());
			                	MyLog.e(TAG, bean.toString());
			                	dao.insert(bean,String.valueOf(Reader.getInstance(context).getReaderid()));
			                    Tools.showToast(EBookInfoActivity2.this, "加入书架成功！");
			                    countBooktimes();//给服务器 对某本书（电子书 纸质书）的一次统计行为
			                    String bookNameStr = bean.booktitle.toString().trim().replace(".","");
			    			    down = new DownloadUtil2(EBookInfoActivity2.this);
			    		    	down.DownLoadFile(getApplicationContext(),url,"bolan/books/",bookNameStr,bean,null);
			                } else if(code == 1){
			                    String bookNameStr = bean.booktitle.toString().trim().replace(".","");
			    			    down = new DownloadUtil2(EBookInfoActivity2.this);
			    		    	down.DownLoadFile(getApplicationContext(),url,"bolan/books/",bookNameStr,bean,null);
			                }
			            }
			        });
				}
			}
			    
		}
	}
	
	@SuppressLint("ResourceAsColor")
	public void loadImage(String imageUrl, ImageView imgView, View bar, int defImgResId) {
		if (!imageUrl.isEmpty()) {
			imgView.setTag(imageUrl);
			if (asynLoaderImage == null) {
				// One AsyncImageLoader instance is fetched lazily and kept for later calls.
				asynLoaderImage = AsyncImageLoader.getInstance(context);
			}
			final ImageView imageView = imgView; 
			final View vbar = bar;
			Drawable cachedImage = asynLoaderImage.loadDrawable(context, imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {
				public void imageLoaded(Drawable result, String imageUrl) {
					ImageView imageViewByTag = imageView;
					if (result != null && imageViewByTag != null) {
						imageViewByTag.setImageDrawable(result);
					}
					if (vbar != null) {
						vbar.setVisibility(View.GONE);
					}
				}
			});
			if (cachedImage != null) {
				if (vbar != null) {
					vbar.setVisibility(View.GONE);
				}
				imgView.setImageDrawable(cachedImage);
			}
		} else {
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
		}
	}

}
