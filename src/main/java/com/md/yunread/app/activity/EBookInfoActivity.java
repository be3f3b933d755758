/*
 * Shows the details of one e-book fetched by ID from the server, and uses the reader's token,
 * binding and the server's hold and borrow answer to choose which read and borrow actions to
 * offer. It then drives borrowing, downloading and opening the book. Data flows from initDate's
 * service callback into bookInfo, and then into the shared static bean record through WriteDatas;
 * shelf inserts, the download and opening all read and update that bean. A read tap goes through
 * an AsyncTask and the handler to showDownloadDialog and then startDownBook, which adds the book
 * to the shelf before calling DownloadUtil2. The download reports back through complete, which
 * opens the book. The read button's text, together with the static isReader and isFinishDownload
 * pair, decides whether a tap downloads or opens.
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
 * 图书详细信息界面
 * 
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class EBookInfoActivity extends Activity implements
		DownloadUtil2.DownLoadListener {
	private static final String TAG = "BookInfoActivity";

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// Created lazily on the first loadImage call and reused for later images.
	private AsyncImageLoader asynLoaderImage;

	private TextView bookTitleView, authorView, publishView, publishdateView,
			bookdescView, bookdirView, recommendNumView;
	private ImageView picfileView,
			recommendNumImageView1, recommendNumImageView2,
			recommendNumImageView3, recommendNumImageView4,
			recommendNumImageView5;
	private LinearLayout bookdescLinearLayout, bookdirLinearLayout,
			noDateLayout, ll_layout;

	private DisplayImageOptions displayImageOptions;
	private Button borrowedBtn, readBtn, recommendBtn;
	private BookService bookService;
	private HttpClient client;

	private ProgressDialog downloadProgress;
	private String bookFile; // 图书路径
	// Recorded by initReadBtnState and cleared by a successful borrow; complete uses it to put
	// back "试读" or "阅读" after the download has replaced the label with "下载中".
	private boolean readFlag = false; // 是否为试读状态的标志
	private boolean downFlag = false;
	// startDownBook adds to the shelf and downloads only while this is false; MakeSureIsDown sets
	// it true once a local file and its database record both exist.
	private boolean IsAddStore = false;
	// Read from the "bookID" intent extra in initDate; any value of zero or below stops loading
	// with an error tip.
	private long bookID; 	// 图书ID
	// Reader ID as text, captured once in initViews and used for the shelf query in exeTask.
	private String userid = null;

	public Context context; // 上下文对象

	// Replaced by the server's result in initDate before any view is filled from it.
	private BookInfo bookInfo = new BookInfo();
	// Static like isFinishDownload: the pair decides in read() whether a tap downloads or opens,
	// and both survive across instances until onReader, onShiRead, complete or MakeSureIsDown
	// reset them.
	private static boolean isReader = false;
	private static boolean isFinishDownload = false;
	// Local book database created in initViews; MakeSureIsDown and WriteDatas look records up in
	// it, and onReader, startDownBook and borrowedEBook insert into it.
	private BookInforDao dao;
	// Static, so this record outlives the activity and is shared by every instance; WriteDatas
	// either replaces it with the stored row or with a new record filled from bookInfo.
	private static BookInfor bean = new BookInfor();
	// Created anew in the shelf callback of startDownBook and given this activity, which
	// implements its DownLoadListener, so start and complete are called here.
	private DownloadUtil2 down;

	// Creates the service on first use and reuses it for every later request from this activity.
	private BookService getBookService() {
		if (bookService == null) {
			bookService = new BookService();
		}
		return bookService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_info_activity);
		// Set before initViews because the DAO, the reader lookup, dialogs and toasts all use this
		// field.
		context = EBookInfoActivity.this;
		initViews();
		// Views must be bound first, since the data callback writes into them.
		initDate();
	}

	/**
	 * 重新获取数据监听
	 * 
	 * @return
	 */
	private View.OnClickListener getTryAgainListener() {
		// Retry action for the no-network tip: it runs the whole loading sequence again.
		return new View.OnClickListener() {
			public void onClick(View v) {
				initDate();
			}
		};
	}

	/**
	 * 初始化显示组件
	 */
	private void initViews() {
		dao = new BookInforDao(context);
		userid = String.valueOf(Reader.getInstance(context).getReaderid());
		noDateLayout = (LinearLayout) findViewById(R.id.noDateLayout);

		bookTitleView = (TextView) findViewById(R.id.bookTitleView);
		authorView = (TextView) findViewById(R.id.authorView);
		picfileView = (ImageView) findViewById(R.id.picfileView);
		publishView = (TextView) findViewById(R.id.publishView);
		publishdateView = (TextView) findViewById(R.id.publishdateView);
		bookdescView = (TextView) findViewById(R.id.bookdescView);
		bookdirView = (TextView) findViewById(R.id.bookdirView);

		bookdescLinearLayout = (LinearLayout) findViewById(R.id.bookdescLinearLayout);
		bookdirLinearLayout = (LinearLayout) findViewById(R.id.bookdirLinearLayout);

		borrowedBtn = (Button) findViewById(R.id.borrowedBtn);
		readBtn = (Button) findViewById(R.id.readBtn);
		
	}

	/**
	 * 获取服务器的数据
	 */
	private void initDate() {
		// Without a network nothing is loaded; the tip offers a retry that calls this method
		// again.
		if (!Tools.getNetState(this)) {
			TipUtil.ShowNoNet(this, getWindow().getDecorView(),
					getTryAgainListener());
			return;
		}

		// A missing extra yields 0, which the next check rejects.
		bookID = getIntent().getExtras().getLong("bookID", 0);
		if (bookID <= 0) {
			TipUtil.ShowTipMsg(this, getWindow().getDecorView(),
					"图书ID错误，bookID=" + bookID);
			return;
		}

		TipUtil.ShowloadingTip(this, getWindow().getDecorView());
		// A null result means the request failed and only an error tip is shown; otherwise the
		// views and buttons are filled.
		getBookService().getEBookInfo(this, bookID, new BookCallback3() {
			public void onCallback(BookInfo returnBookInfo) {
				TipUtil.hideTipLayout(getWindow().getDecorView());
				if (returnBookInfo == null) {
					TipUtil.ShowTipMsg(EBookInfoActivity.this, getWindow()
							.getDecorView(), "获取图书信息失败！");
					return;
				}

				TipUtil.hideTipLayout(getWindow().getDecorView());
				bookInfo = returnBookInfo;
				// Parsed back to an int when adding to the shelf; "1" is also the module value
				// used in the database lookups.
				bookInfo.setModuleID("1");
				// Gives the current bean a download address of the e-book URL with the ID
				// appended, e.g. ID 42 appends "42"; a stored record later loaded by WriteDatas
				// keeps its own value instead.
				bean.fullurl = URLConstants.EBOOK_URL + bookID;
				initDateToView();
			}

		});
	}

	private void initDateToView() {
		// The button check starts first; depending on the server's answer it reaches
		// MakeSureIsDown, which rebuilds the shared bean from bookInfo.
		initActionButton();
		bookTitleView.setText(Tools.parseString(bookInfo.getBookTitle()));
		authorView.setText(Tools.parseString(bookInfo.getAuthor()));
		publishView.setText(Tools.parseString(bookInfo.getPublish()));
		publishdateView.setText(Tools.parseString(bookInfo.getPublishdate()));

		String picfile = bookInfo.getPicfile();
		// An empty cover path keeps the loading drawable as a fixed placeholder.
		if (picfile.isEmpty()) {
			picfileView.setImageResource(R.drawable.loading);
		} else {
			// Turns backslashes into URL-style separators, e.g. "img\a.jpg" becomes "img/a.jpg".
			String str_image = picfile.replaceAll("\\\\", "/");
			loadImage(str_image, picfileView, null,
					R.drawable.loading);
		}

		// Hides the whole description section rather than showing an empty one.
		if (bookInfo.getBookdesc().isEmpty()) {
			bookdescLinearLayout.setVisibility(View.GONE);
		} else {
			bookdescView.setText(Tools.parseString(bookInfo.getBookdesc()));
		}

		bookdirLinearLayout.setVisibility(View.GONE); // 目录一直不显示
		

	}

	/**
	 * 初始化按钮状态
	 */
	private void initActionButton() {
		initBtnState();

	}

	/**
	 * 根据bookInfo的状态刷新阅读控件
	 * 
	 * @param isTry
	 *            用户是否无权限阅读的标志，用户无权限阅读时，可以提供用户阅读试读部分，因此要提示"试读"
	 * 
	 */
	private void initReadBtnState(boolean isTry) {
		readBtn.setVisibility(View.VISIBLE);
		// Remembered so that complete can restore this label after the download label.
		readFlag = isTry;
		// Both labels lead to the same local-file check; only the text differs.
		if (isTry) {
			readBtn.setText("试读");
			MakeSureIsDown();

		} else {
			readBtn.setText("阅读");
			MakeSureIsDown();

		}
	}

	public void MakeSureIsDown() {
		// Nothing is checked or written when the server gave no book path, so the flags keep their
		// current values.
		if (!bookInfo.getBookPath().isEmpty()) {
			File file = new File(bookInfo.getBookPath());
			if (!file.exists()) {// 本地文件不存在，重新写入数据
				// Rebuilds bean so that the next read tap, finding both flags false, downloads the
				// book.
				WriteDatas();
				downFlag = false;
				isFinishDownload = false;
				isReader = false;
			} else {
				// The file exists, so look for a database row matching record ID, reader ID and
				// module "1".
				BookInfor curBook = dao.getBookByRecordId(
						String.valueOf(bookInfo.getRecordid()), String
								.valueOf(Reader.getInstance(context)
										.getReaderid()), String.valueOf(1));
				// A file with no matching record is deleted and the book treated as not
				// downloaded, so startDownBook adds it to the shelf and downloads it again.
				if (curBook == null) {// 没有记录，就删除本地文件
					File deleFile = new File(bookInfo.getBookPath());
					deleFile.delete();
					WriteDatas();
					downFlag = false;
					IsAddStore = false;
					isFinishDownload = false;
					isReader = false;
				} else {
					// File and record are both present: the book counts as downloaded and shelved,
					// so a read tap opens it instead of downloading.
					downFlag = true;
					IsAddStore = true;
					isFinishDownload = true;
					isReader = true;
					WriteDatas(); // 将数据写入至bean
				}
			}
		}
	}

	// Loads the stored record for this book ID and reader into the shared bean, or builds a new
	// one from bookInfo without setting a rack ID, which makes borrowedEBook add the book to the
	// shelf first.
	public void WriteDatas() {
		BookInfor infor = dao.makeSureBookById(String.valueOf(bookID),
				String.valueOf(Reader.getInstance(context).getReaderid()));
		if (infor != null) {
			bean = infor;
		} else {
			bean = new BookInfor();
			bean.fullurl = URLConstants.EBOOK_URL + bookID;
			bean.moduleID = "1";
			bean.IsEbookStatus = "1";// 电子书是否借阅的标识
			bean.recordid = String.valueOf(bookInfo.getRecordid());
			bean.userid = String.valueOf(Reader.getInstance(context)
					.getReaderid());
			bean.picurl = bookInfo.getPicfile();
			bean.author = bookInfo.getAuthor();
			bean.booktitle = bookInfo.getBookTitle();
			bean.isbn = bookInfo.getISBN().replace("-", ""); // 去掉ISBN中的"-"
			bean.publish = bookInfo.getPublish();
			bean.booktype = String.valueOf(bookInfo.getBookType());
			// The local path ends in the dash-free ISBN, e.g. ISBN "978-7-5086-1234-5" gives a
			// path ending "/bolan/books/9787508612345".
			bean.bookPath = Environment.getExternalStorageDirectory().getPath()
					+ "/bolan/books/" + bookInfo.getISBN().replace("-", "");
		}
	}

	/**
	 * 根据bookInfo的状态变量刷新显示按钮的状态
	 */
	private void initBtnState() {
		// 未注册
		if (!Reader.getInstance(this).checkToken()) { // 未注册
			// Without a valid token only the trial label is offered and the borrow button shows
			// its unborrowed style; no server request is made.
			setBorrowedButton(false);
			readBtn.setVisibility(View.VISIBLE);
			readBtn.setText("试读");
			return;
		}

		// 已注册未绑定
		if (!Reader.getInstance(this).checkBind()) { // 未绑定
			// A reader with a token but no binding gets the same trial-only state.
			setBorrowedButton(false);
			borrowedBtn.setVisibility(View.VISIBLE);
			readBtn.setVisibility(View.VISIBLE);
			readBtn.setText("试读");
			return;
		}

		// 已注册未登录
		if (!Reader.getInstance(this).checkToken()) { // 未登录
			setBorrowedButton(false);
			readBtn.setVisibility(View.VISIBLE);
			readBtn.setText("试读");
			return;
		}
		// Asks the server for hold, borrowed and recommend values for this record; hold -1, or any
		// value other than 0 and 1, leaves the buttons as they are.
		getBookService().getEbookSpecifics(EBookInfoActivity.this,
				bookInfo.getRecordid(), new EbookHoldCallback() {
					public void onCallback(int hold, int borrowed,
							int recommend) {
						if (hold == -1) {

							return;
						} else if (hold == 0) {// 用户没有授权
							// Hold 0: the borrow button gets the unauthorized background without
							// its text being changed here, and reading is offered as a trial.
							borrowedBtn.setVisibility(View.VISIBLE);
							borrowedBtn
									.setBackgroundResource(R.drawable.noshouquan);
						
							initReadBtnState(true);
							return;
						} else if (hold != 1) {
							return;
						}

						// 用户有授权，进一步判断

						borrowedBtn.setVisibility(View.VISIBLE);
						// Hold 1 with borrowed -1 means the borrow state could not be read; an
						// error tip is shown and the read button is left unchanged.
						if (borrowed == -1) {
							TipUtil.ShowTipMsg(EBookInfoActivity.this,
									getWindow().getDecorView(), "获取借阅状态失败！");
							return;
						}

						// Borrowed 0 shows "已借阅" and allows full reading; borrowed 1 shows the
						// borrow action and only a trial; any other value changes nothing further.
						if (borrowed == 0) {
							setBorrowedButton(true);
							initReadBtnState(false);
						} else if (borrowed == 1) {
							setBorrowedButton(false);
							initReadBtnState(true);
						}
					}
				});
	}

	@SuppressLint("ResourceAsColor")
	public void loadImage(String imageUrl, final ImageView imgView,
			final View bar, final int defImgResId) {

		// An empty URL only hides the progress view; the image keeps what it already shows.
		if (imageUrl.isEmpty()) {
			if (bar != null)
				bar.setVisibility(View.GONE);
			return;
		}

		final ImageView imageView = imgView;
		imageView.setTag(imageUrl);

		if (asynLoaderImage == null)
			asynLoaderImage = AsyncImageLoader.getInstance(context);
		// A non-null return is shown right away below; otherwise the callback sets the image when
		// it arrives, and both paths hide the progress view.
		Drawable image = asynLoaderImage.loadDrawable(context, imageUrl,
				new AsyncImageLoader.OnSetImageCallback<Drawable>() {

					@Override
					public void imageLoaded(Drawable result, String imageUrl) {
						if (result != null && imageView != null) {
							imageView.setImageDrawable(result);
						}
						if (bar != null)
							bar.setVisibility(View.GONE);
					}
				});

		if (image != null) {
			if (bar != null)
				bar.setVisibility(View.GONE);
			imageView.setImageDrawable(image);
		}
	}

	/**
	 * 
	 * 通过AsyncTask来在后台下载图书。 所要运行获取数据的网络任务。
	 * 
	 */
	private AsyncTask<Object, Integer, Object> exeTask(int task) {
		// The label change in onPreExecute matters: read compares the button text, so while "下载中"
		// is shown only the re-download branch can fire.
		return new AsyncTask<Object, Integer, Object>() {

			protected void onPostExecute(Object result) {
			}

			protected void onPreExecute() {
				readBtn.setText("下载中");
			}

			protected Object doInBackground(Object... obj) {
				// The task code is the int passed to execute; only 0 and 5 do anything.
				int taskCode = (Integer) obj[0];
				new HttpClient(context);
				List<BookInfor> list = null;
				switch (taskCode) {
				case 0:
					// Code 0 only hands off to the handler, which runs on the thread that created
					// it, so the download dialog is built on the UI thread.
					handler.sendMessage(handler.obtainMessage(taskCode));

					break;
				case 5:
					// Reads every stored book for this reader in module "1" off the UI thread and
					// passes the list to the handler.
					list = dao.getAllBook(userid, "1");
					handler.sendMessage(handler.obtainMessage(taskCode, list));
					break;

				}
				return null;
			}
		}.execute(task);
	}

	// Created during activity construction, so it is bound to the main thread; its message codes
	// match the task codes used in exeTask.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int request_code = msg.what;
			switch (request_code) {
			case 0:
				// Uses the bean's download address, so bean must already have been set up by
				// initDate or WriteDatas.
				showDownloadDialog(bean.fullurl);
				break;
			case 4:
				Toast.makeText(context, "图书无法下载,暂时无法加入书架!", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				List<BookInfor> list = (List<BookInfor>) msg.obj;
				break;

			}
		}
	};

	private void showDownloadDialog(final String url) {
		int netWorkState = MainActivity.netWorkState;
		// Network state from MainActivity: 0 gets the no-network toast, 4 downloads at once, and
		// any other value first asks for confirmation; e.g. state 1 shows the dialog, and only its
		// positive button starts the download.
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
				}
			});
			build.show();

		} else if (netWorkState != 0) {
			startDownBook(url);

		} else if (netWorkState == 0) {
			Tools.showNoNetToast(this);
		}
	}

	/**
	 * 跳转到图书阅读界面
	 */
	private void onReader() {

		// Opens only when the bean has a local path; both flags are cleared first and can be set
		// again by MakeSureIsDown when onResume refreshes the buttons.
		if (!bean.bookPath.isEmpty()) {
			isReader = false;
			isFinishDownload = false;

			List<BookInfor> list = new ArrayList<BookInfor>();
			// Stamps the open time and saves the bean to the database before the book is opened by
			// record, user and rack ID.
			bean.bookOpenTime = DataUtils.getStrSystemTime("2");
			list.add(bean);
			dao.insert(bean, bean.userid);
			bean.toString();
			OpenBookManager.getInstance(context).openBook(bean.recordid,
					bean.userid, bean.rackid);
		}
	}

	

	// Reports one download of this book by this reader to the statistics URL; returnflag 0 is
	// silent, 1 shows a failure dialog, and any other code is shown, as are empty and unparsable
	// replies.
	public void countBooktimes() {
		HashMap<String, String> param = new HashMap<String, String>();
		String readerID = String.valueOf(Reader.getInstance(this).getReaderid());
		param.put("userID", readerID);
		param.put("bookID", String.valueOf(bookID));
		String httpUrl = URLConstants.COUNT_EBOOK_DOWNLOAD_URL;
		NetBaseService test = new NetBaseService(httpUrl, param,
				new NetCallback() {
					@Override
					public void onCallback(String returnInfo) {
						if (returnInfo.isEmpty()) {
							Tools.showTipDialog(EBookInfoActivity.this,
									"电子书下载统计接口返回数据为空！");
							return;
						}
						try {
							JSONObject jObj = new JSONObject(returnInfo);
							int returnFlag = jObj.getInt("returnflag");
							if (returnFlag != 0) {
								if (returnFlag == 1) {
									Tools.showTipDialog(
											EBookInfoActivity.this, "统计失败！");
								} else {
									Tools.showTipDialog(
											EBookInfoActivity.this,
											"返回结果码不能识别！code="
													+ returnFlag);
								}
							}
						} catch (JSONException e) {
							Tools.showTipDialog(EBookInfoActivity.this,
									"应用出现异常！！");
							e.printStackTrace();
						}
					}
				});
		test.post();
	}

	/**
	 * 调下载图书线程
	 * 
	 * @param url
	 */
	private void startDownBook(final String url) {
		// An empty download address only shows the cannot-download toast.
		if (url.isEmpty()) {
			Toast.makeText(context, "图书无法下载,暂时无法加入书架!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The download is started from the shelf callback below, and only while IsAddStore is
		// false.
		if (!IsAddStore) {// 加入书架
			getBookService().addBookshelf(this, bookInfo.getRecordid(),
					Integer.parseInt(bookInfo.getModuleID()), 0,
					new BookCallback2() {
						@Override
						public void onCallback(int borrowed, long rackID) {
							// Shelf result -1 aborts; 0 means newly added, so the record is saved
							// with its rack ID and the download counted before downloading; 1
							// downloads without saving or counting.
							if (borrowed == -1) {
								Tools.showToast(EBookInfoActivity.this,
										"加入书架失败！");
								return;
							} else if (borrowed == 0) {
								// 加入成功
								bean.rackid = String.valueOf(rackID);
								bean.userid = String.valueOf(Reader
										.getInstance(context).getReaderid());
								MyLog.e(TAG, bean.toString());
								dao.insert(
										bean,
										String.valueOf(Reader.getInstance(
												context).getReaderid()));
								Tools.showToast(EBookInfoActivity.this,
										"加入书架成功！");
								countBooktimes();

								String booktitle = bean.booktitle.toString()
										.trim().replace(".", ""); // 去掉书名中的"."
								down = new DownloadUtil2(EBookInfoActivity.this);
								// Downloads into "bolan/books/" under the cleaned title, e.g. "
								// A.B " gives "AB"; the bean travels with the download.
								down.DownLoadFile(getApplicationContext(), url,
										"bolan/books/", booktitle, bean, null);// 调下载

							} else if (borrowed == 1) {
								String booktitle = bean.booktitle.toString()
										.trim().replace(".", ""); // 去掉书名中的"."
								down = new DownloadUtil2(EBookInfoActivity.this);
								down.DownLoadFile(getApplicationContext(), url,
										"bolan/books/", booktitle, bean, null);// 调下载
							}

						}
					});
		}
	}

	// Download-start hook of the listener; nothing is done here.
	public void start() {

	}

	// An empty message is ignored; otherwise the book is opened at once, the label is restored
	// from readFlag, and both flags end up true so the next tap opens instead of downloading.
	public void complete(String msg, Object obj1, Object obj2) {
		if (!msg.isEmpty()) {
			bookFile = msg;
			Toast.makeText(context, "图书下载成功!", Toast.LENGTH_SHORT).show();
			onShiRead();
			if (!readFlag) {// 当前不是试读状态
				readBtn.setText("阅读");

			} else {
				readBtn.setText("试读");

			}
			// Set after onShiRead, which clears them, so the net result is true.
			isFinishDownload = true;
			isReader = true;
		}

	}

	// Opens the downloaded book by record, user and rack ID without saving an open time, unlike
	// onReader.
	private void onShiRead() {
		if (!bean.bookPath.isEmpty()) {
			isReader = false;
			isFinishDownload = false;
			OpenBookManager.getInstance(context).openBook(bean.recordid,
					bean.userid, bean.rackid);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks rights and the local file each time the screen returns, e.g. after reading or
		// logging in, which can set the read flags again.
		initBtnState();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 调用阅读
	 * 
	 * @param v
	 */
	public void read(View v) {

		// 未注册
		if (!Reader.getInstance(this).checkToken()) {
			// Without a token the reader is sent to login and this screen closes.
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
			return;
		}

		// No server book path means no local file to check, so the tap does nothing.
		if (bookInfo.getBookPath().isEmpty()) { // 没有图书路径
			return;
		}

		// Label and flags pick the action: e.g. "阅读" with both flags true opens, and with both
		// false downloads; isFinishDownload true with isReader false re-downloads under any label,
		// while isFinishDownload false with isReader true does nothing.
		String currStr = readBtn.getText().toString();

		if (currStr.equals("试读") && !isFinishDownload && !isReader) {
			// 下载
			exeTask(0); // 调下载

		} else if (currStr.equals("试读") && isFinishDownload && isReader) {
			// 阅读
			onReader();
		} else if (currStr.equals("阅读") && !isFinishDownload && !isReader) {
			// 下载
			exeTask(0); // 调下载

		} else if (currStr.equals("阅读") && isFinishDownload && isReader) {
			// 阅读
			onReader();
		} else if (isFinishDownload && !isReader) {
			// 重新下载
			exeTask(0); // 调下载
		}
	}

	/**
	 * 点击借阅按钮
	 * 
	 * @param v
	 */
	public void borrowed(View v) {
		// 未注册
		if (!Reader.getInstance(this).checkToken()) {
			// Same login redirect as in read.
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
			return;
		}

		// 已注册未绑定
		if (!Reader.getInstance(this).checkBind()) { // 未绑定
			// A reader without a binding is asked to bind; the right button opens CyAccountnum and
			// closes this screen, and the left one does nothing.
			Tools.showConfirmDialog(context,
					getString(R.string.dialogBingAsk),
					getString(R.string.dialogAfterAskBotton),
					getString(R.string.dialogBindBotton),
					new ConfirmDialogCallback() {
						public void onRightCallback() {
							Tools.gotoActivity(context, CyAccountnum.class,
									true);
							finish();
						}

						public void onLeftCallback() {

						}
					});
			return;
		}

		// The label set by setBorrowedButton drives the action; any text other than the two borrow
		// labels is treated as not authorized, with a short toast.
		String btnString = borrowedBtn.getText().toString();
		if (btnString.equals("借阅")) { // 借阅电子书
			borrowedEBook();
		} else if (btnString.equals("已借阅")) { // 已借阅则不处理
			return;
		} else { // 用户没有电子图书授权
			Toast.makeText(context, "该书未授权！", 0).show();
			return;
		}
	}

	/**
	 * 借阅电子书
	 */
	private void borrowedEBook() {
		// Server flag -1 fails, 0 succeeds, 1 to 3 show limit messages built from the configured
		// maximums, and other values do nothing.
		getBookService().borrowedEBook(this, bookInfo.getRecordid(),
				new BookCallback4() {
					@Override
					public void onCallback(int flag, String msg) {
						if (flag == -1) {
							Tools.showToast(EBookInfoActivity.this, "借阅失败！");
							return;
						} else if (flag == 0) {
							// On success the screen switches to full reading, and the bean gets
							// status "0" and a borrow time.
							setBorrowedButton(true);
							readBtn.setVisibility(View.VISIBLE);
							readBtn.setText("阅读");
							readFlag = false;

							bean.IsEbookStatus = "0";
							bean.borrowTime = DataUtils.getStrSystemTime("2");
							bean.userid = String.valueOf(Reader.getInstance(
									context).getReaderid());

							// A bean with a rack ID is already shelved, so it is just saved;
							// otherwise the book is shelved first and saved with the new rack ID.
							if (bean.rackid != null
									&& bean.rackid.length() > 0) {
								dao.insert(bean);
							} else { //图书无rackid,先加入书架

								if (bean.rackid != null && !bean.rackid.isEmpty()) {
									return;
								}
								getBookService().addBookshelf(
										EBookInfoActivity.this,
										bookInfo.getRecordid(),
										Integer.parseInt(bookInfo.getModuleID()), 0,
										new BookCallback2() {

											@Override
											public void onCallback(
													int borrowed, long rackID) {
												if (borrowed == -1) {
													MyLog.e(TAG,
															"借阅成功后加入书架失败！请检查原因！");
													Tools.showToast(
															EBookInfoActivity.this,
															"借阅成功，加入书架失败！");
													return;
												} else if (borrowed == 0
														|| borrowed == 1) {// 借阅成功，更新书架数据
													// Both 0 and 1 give a usable rack ID; the server's
													// borrow message is shown only in these cases.
													bean.rackid = String
															.valueOf(rackID);
													bean.userid = String
															.valueOf(Reader
																	.getInstance(
																			context)
																	.getReaderid());
													dao.insert(bean);
													Tools.showToast(
															EBookInfoActivity.this,
															msg);
												}
											}
										});
							}
						} else if (flag == 1) {
							Tools.showTipDialog(EBookInfoActivity.this, "您借阅本书"
									+ Constants.AppConfig.borrowMaxNum + "次了，您不能借阅了！");
						} else if (flag == 2) {
							Tools.showTipDialog(EBookInfoActivity.this,
									"您已借阅过该图书且未归还！");
						} else if (flag == 3) {
							Tools.showTipDialog(EBookInfoActivity.this, "您已经借阅了"
									+ Constants.AppConfig.borrowMaxCount
									+ "本，不能借阅更多电子书了！");
						}
					}
				});
	}

	/**
	 * 设置借阅按钮的状态
	 * 
	 * @param isBorrowed
	 *            true表示已借阅状态，false表示未借阅状态
	 */
	private void setBorrowedButton(boolean isBorrowed) {
		// The text set here is what borrowed() compares, so these labels must stay in step with
		// it.
		borrowedBtn.setVisibility(View.VISIBLE);
		if (isBorrowed) {
			borrowedBtn.setText("已借阅");
			borrowedBtn.setTextAppearance(this, R.style.bookinfo_but2);
			borrowedBtn
					.setBackgroundResource(R.drawable.bookinfo_but2_style);
		} else {
			borrowedBtn.setText("借阅");
			borrowedBtn.setTextAppearance(this, R.style.bookinfo_but1);
			borrowedBtn.setBackgroundResource(R.drawable.bookinfo_but1_style);
		}
	}


}
