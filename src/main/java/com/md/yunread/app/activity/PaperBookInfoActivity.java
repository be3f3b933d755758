/*
 * Shows the details of one paper book and lets the reader act on it. onCreate binds the views,
 * then initDate checks the network, reads the long "bookID" extra and posts it to the book-info
 * URL. When that reply has code 0, the callback parses it into bookInfo, copies key fields into
 * bean and fills the views. For a reader whose token and bind checks both pass, it then starts a
 * holding-state request and a caiyun-state request, and these decide which buttons, labels and
 * panels show. The click handlers read bookInfo, bean, eid and bookID, so they depend on that
 * reply having been handled, and successful shelf, collect and recommend actions write bean into
 * local DAOs.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.CollectBookDao;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.service.BookCallback2;
import com.md.yunread.app.service.BookInfoCYCallback;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书详情页
 */
@SuppressLint("NewApi")
public class PaperBookInfoActivity extends Activity {
	private final static String TAG = "PaperBookInfoActivity";
	private static boolean isReader = false;
	private static boolean isFinishDownload = false;
	/**
	 * Set to this in onCreate so the anonymous callbacks can reach the reader singleton, toasts
	 * and navigation through it.
	 */
	public Context context;
	private LinearLayout noDateLayout;
	private TextView bookTitleView;
	private TextView authorView;
	private ImageView picfileView;
	private TextView recommendNumView;
	private ImageView recommendNumImageView1;
	private ImageView recommendNumImageView2;
	private ImageView recommendNumImageView3;
	private ImageView recommendNumImageView4;
	private ImageView recommendNumImageView5;
	private TextView publishView;
	private TextView publishdateView;
    private LinearLayout ll_layout;
	private TextView bookdescView;
	private TextView bookdirView;
	private LinearLayout bookdescLinearLayout;
	private LinearLayout bookdirLinearLayout;
	private LinearLayout holdStateLinearLayout;
	private TextView holdStateView;
	private Button recommendBtn,caiyunBtn;
	private Button addBookshelfBtn;
	private TextView gotoEBookInfoBtn;
	private Button setCollectBookBtn;
	private Button btFreeRead;
	private Button recommendBtns,addstore,addcang;
	/**
	 * Created lazily by getBookService and then reused for the caiyun, collect and bookshelf
	 * calls.
	 */
	private BookService bookService;
	private ProgressDialog downloadProgress;
	private String bookFile;
	/**
	 * Created in initViews; recommendBook inserts bean through it when a recommendation succeeds.
	 */
	private BookInforDao dao;
	private ImageView img_tishi;

	/**
	 * Obtained on the first loadImage call that has a non-empty URL.
	 */
	private AsyncImageLoader asynLoaderImage;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayImageOptions;

	/**
	 * Replaced by the parsed result once the detail reply has code 0; until then the handlers see
	 * this initial instance.
	 */
	private BookInfo bookInfo = new BookInfo();
	/**
	 * Filled from the reply's "eid" with optLong, so it stays 0 when the key is absent;
	 * gotoEBookInfo passes it on.
	 */
	private long eid;// 图书的eid
	/**
	 * One local record reused for every insert on this screen: initLocalData sets the book fields
	 * and each action adds its own flags, which stay on the object for any later insert.
	 */
	private BookInfor bean=new BookInfor();
	/**
	 * Read from the launching intent; it is also written into bookInfo as the record id, and
	 * caiyun passes it on to the rule screen.
	 */
	private long bookID;

	/**
	 * Starts hidden and becomes visible only when the caiyun-state callback reports true.
	 */
	private LinearLayout ll_bookin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.as);
		context = this;
		// initViews must run before initDate, because the detail callback writes into the views
		// and layouts it binds.
		initViews();
		initDate();
		ll_bookin.setVisibility(View.GONE);

	}

	/**
	 * A retry reruns the whole of initDate, including the network check and the detail request.
	 */
	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				initDate();
			}
		};
	}

	private void initViews() {
		dao=new BookInforDao(this);
		noDateLayout = (LinearLayout) this.findViewById(R.id.noDateLayout);
		bookTitleView = (TextView) this.findViewById(R.id.bookTitleView);
		authorView = (TextView) this.findViewById(R.id.authorView);
		picfileView = (ImageView) this.findViewById(R.id.picfileView);
		recommendNumView = (TextView) this.findViewById(R.id.recommendNumView);
		recommendNumImageView1 = (ImageView) this.findViewById(R.id.recommendNumImageView1);
		recommendNumImageView2 = (ImageView) this.findViewById(R.id.recommendNumImageView2);
		recommendNumImageView3 = (ImageView) this.findViewById(R.id.recommendNumImageView3);
		recommendNumImageView4 = (ImageView) this.findViewById(R.id.recommendNumImageView4);
		recommendNumImageView5 = (ImageView) this.findViewById(R.id.recommendNumImageView5);
		publishView = (TextView) this.findViewById(R.id.publishView);
		publishdateView = (TextView) this.findViewById(R.id.publishdateView);
		bookdescView = (TextView) this.findViewById(R.id.bookdescView);
		bookdirView = (TextView) this.findViewById(R.id.bookdirView);
		bookdescLinearLayout = (LinearLayout) this.findViewById(R.id.bookdescLinearLayout);
		bookdirLinearLayout = (LinearLayout) this.findViewById(R.id.bookdirLinearLayout);
		holdStateLinearLayout = (LinearLayout) this.findViewById(R.id.holdStateLinearLayout);
		holdStateView = (TextView) this.findViewById(R.id.holdStateView);
		recommendBtn = (Button) this.findViewById(R.id.recommendBtn);
		addstore= (Button) this.findViewById(R.id.addstore);
		addcang= (Button) this.findViewById(R.id.addcoll);
        // The add-to-collection button is always hidden on this screen.
        addcang.setVisibility(View.GONE);
		caiyunBtn= (Button) this.findViewById(R.id.caiyunBtn);
		ll_layout= (LinearLayout) findViewById(R.id.ll_caiyun);
		ll_bookin=(LinearLayout)findViewById(R.id.ll_bookin);
		recommendBtns= (Button)this.findViewById(R.id.recommendBtns);
	}

	/**
	 * Without a network connection, shows a no-network tip whose retry calls back into this
	 * method; otherwise validates the id and posts the detail request.
	 */
	private void initDate() {
		if (!Tools.getNetState(this)) {
			TipUtil.ShowNoNet(this, this.getWindow().getDecorView(),
					getTryAgainListener());
		} else {
			// A missing extra reads as 0 and, like any non-positive id, ends here with an error
			// tip and no request.
			bookID = this.getIntent().getExtras().getLong("bookID", 0);
			if (bookID <= 0) {
				TipUtil.ShowTipMsg(this, this.getWindow().getDecorView(),
						"图书ID错误，bookID=" + bookID);
			} else {
				String url = URLConstants.BOOK_INFO_URL;
				Map<String, String> m = new HashMap<String, String>();
				m.put("bookID", String.valueOf(bookID));

				// The loading tip stays until the callback hides it, whatever the reply is.
				TipUtil.ShowloadingTip(this, this.getWindow().getDecorView());

				(new NetBaseService(url, m, new NetCallback() {
					public void onCallback(String str) {
						TipUtil.hideTipLayout(PaperBookInfoActivity.this.getWindow()
								.getDecorView());
						// An empty reply shows a no-return tip with a retry listener.
						if (str.isEmpty()) {
							TipUtil.ShowNoReturn(PaperBookInfoActivity.this, PaperBookInfoActivity.this
											.getWindow().getDecorView(),
									getTryAgainListener());
						} else {
							try {
								JSONObject returnObject = new JSONObject(str);
								// getInt throws JSONException when "returnflag" is absent, which
								// lands in the catch below and shows the exception tip with retry.
								int code = returnObject.getInt("returnflag");
								if (code == 0) {// 0.查询成功;1.查询失败
									TipUtil.hideTipLayout(PaperBookInfoActivity.this.getWindow()
											.getDecorView());
									String bookJson = returnObject
											.getString("book");
									bookInfo = parseBookInfo(bookJson);
									eid = returnObject.optLong("eid");
									initDateToView();
								} else {
									// Any non-zero code shows a failure message and, unlike the
									// empty-reply and JSON-error paths, offers no retry.
									TipUtil.ShowTipMsg(
											PaperBookInfoActivity.this,
											PaperBookInfoActivity.this.getWindow()
													.getDecorView(), "获取图书信息失败！");
								}
							} catch (JSONException e) {
								TipUtil.ShowExceptionTip(PaperBookInfoActivity.this,
										PaperBookInfoActivity.this.getWindow().getDecorView(),
										getTryAgainListener());
								e.printStackTrace();
							}
						}

					}

					// Fills the text views from the parsed book, then the cover; an empty picfile
					// shows the loading drawable instead of starting a load.
					private void initDateToView() {
						initActionButton(0);
						bookTitleView.setText(Tools.parseString(bookInfo
								.getBookTitle()));
						authorView.setText(Tools.parseString(bookInfo
								.getAuthor()));
						publishView.setText(Tools.parseString(bookInfo
								.getPublish()));
						publishdateView.setText(Tools.parseString(bookInfo
								.getPublishdate()));
						bookdescView.setText(Tools.parseString(bookInfo
								.getBookdesc()));
						bookdirView.setText(Tools.parseString(bookInfo
								.getBookdir()));
						String picfile = bookInfo.getPicfile();
						if (picfile.isEmpty()) {
							picfileView
									.setImageResource(R.drawable.loading);
						} else {
							// Removes every double quote, so a value such as "\"a.jpg\"" is loaded
							// as a.jpg.
							String str_image = picfile.replaceAll("\"", "");
							loadImage(str_image,
									picfileView, null, R.drawable.loading);
						}
					}

					private void initActionButton(Integer bookType) {
						// Only the default branch exists, so any bookType, including the 0 passed
						// in, goes to initButtonState.
						switch (bookType) {
							default: {
								initButtonState();
								break;
							}
						}
					}

					/**
					 * 检查登陆、绑定、有无馆藏
					 */
					private void initButtonState() {
						// A reader without a valid token and one who is not bound get the same
						// result: the alternate recommend button shown, the caiyun panel hidden
						// and the hold-state row hidden through state -1.
						if (!Reader.getInstance(
								PaperBookInfoActivity.this)
								.checkToken()) {
							recommendBtns.setVisibility(View.VISIBLE);
							ll_bookin.setVisibility(View.GONE);
							setHoldState(-1);

						} else if (!Reader.getInstance(
								PaperBookInfoActivity.this).checkBind()) {
							recommendBtns.setVisibility(View.VISIBLE);
							ll_bookin.setVisibility(View.GONE);
							setHoldState(-1);

						} else {
							// Only a bound, logged-in reader reaches the two follow-up requests;
							// each updates different views from its own callback.
							initRecommendBtnState();
							initGetCaiyunService();

						}
					}

					/**
					 * 获取彩云状态
					 */
					private void initGetCaiyunService() {
						getBookService().getCaiyunState(PaperBookInfoActivity.this,
								bookInfo.getRecordid(), new BookInfoCYCallback() {
									@Override
									public void onCallCYback(boolean cyState, String cyString) {
										// true clears caiyunBtn's text, shows the panel and hides
										// recommendBtns; false with an empty message only hides
										// the panel; false with a message also shows it as a long
										// toast.
										if (cyState) {
											caiyunBtn.setText("");
											ll_bookin.setVisibility(View.VISIBLE);
											recommendBtns.setVisibility(View.GONE);

										} else if (cyString.equals("")) {
											ll_bookin.setVisibility(View.GONE);
										} else {
											ll_bookin.setVisibility(View.GONE);
											Toast.makeText(context,cyString,Toast.LENGTH_LONG).show();
										}
									}
								});
					}

					/**
					 * 检查荐购中、馆藏、已荐购状态
					 */
					private void initRecommendBtnState() {
						// Posts the book id, reader id and booktype "0", then maps the reply onto
						// the hold-state label and both recommend buttons.
						String url = URLConstants.CHECK_HOLDSTATE_URL;
						Map<String, String> m = new HashMap<String, String>();
						m.put("bookID", String.valueOf(bookInfo.getRecordid()));
						m.put("userID", String.valueOf(Reader.getInstance(PaperBookInfoActivity.this).getReaderid()));
						m.put("booktype","0");
						(new NetBaseService(url, m, new NetCallback() {
							public void onCallback(String str) {
								if (str.isEmpty()) {
									Tools.showTipDialog(PaperBookInfoActivity.this,
											"获取馆藏信息失败！");
								} else {
									try {
										JSONObject returnObject = new JSONObject(
												str);
										int code = returnObject.getInt("returnflag");
										if (code == 0) {// 0.查询成功;
											// A "holdingStatus" of "yes" takes precedence, and
											// flowstatus is not read in that case.
											if(returnObject.has("holdingStatus")&&returnObject.getString("holdingStatus").equals("yes")){
												setHoldState(1);
												recommendBtns.setVisibility(View.GONE);
												recommendBtn.setVisibility(View.GONE);
											}else {
												String flowstatus = returnObject
														.getString("flowstatus");
												// An empty flowstatus means no holding and no
												// purchase in progress: the label shows state 0 and
												// recomendstatus picks the recommend button's look.
												if (flowstatus.isEmpty()) {
													if (!Reader.getInstance(context)
															.checkBind()) {
														setHoldState(0);
													} else {
														setHoldState(0);
													}
													// getBoolean throws JSONException if
													// "recomendstatus" is absent, which leads to the
													// JSON-error dialog.
													boolean recomendstatus = returnObject
															.getBoolean("recomendstatus");
													if (recomendstatus) {
														setRecommendButton(true);
													} else {
														setRecommendButton(false);
													}
												} else if (flowstatus.equals("1")
														|| flowstatus.equals("2")) {//正在购买
													// The text is set directly rather than through
													// setHoldState, so the row's visibility and text
													// color stay as they were.
													holdStateView.setText("正在购买");
													recommendBtn.setVisibility(View.GONE);
													recommendBtns.setVisibility(View.GONE);
												} else if (flowstatus.equals("5") || flowstatus.equals("3")) {
													setHoldState(1);
													recommendBtn.setVisibility(View.GONE);
													recommendBtns.setVisibility(View.GONE);
												} else if(flowstatus.equals("4")){
													// Code "4" is also shown as holding, through
													// setHoldState(1), which hides both recommend
													// buttons itself.
													setHoldState(1);
													boolean recomendstatus = returnObject
															.getBoolean("recomendstatus");
												}else {
													// Any other flowstatus is shown to the user together
													// with its value.
													Tools.showTipDialog(PaperBookInfoActivity.this,
															"馆藏状态接口中流程状态码不能识别！flowstatus="
																	+ flowstatus);
												}
											}
										} else if (code == 1) {// 1.查询失败
											Tools.showTipDialog(PaperBookInfoActivity.this,
													"馆藏状态接口查询失败！");
										} else {
											Tools.showTipDialog(PaperBookInfoActivity.this,
													"验证馆藏接口返回结果码不能识别！code=" + code);
										}
									} catch (JSONException e) {
										Tools.showTipDialog(PaperBookInfoActivity.this,
												"解析验证馆藏接口返回信息时出现JSON异常！！");
										e.printStackTrace();
									}
								}
							}
						})).post();
					}

					// Builds a fresh BookInfo from the "book" JSON text and also changes layout
					// visibility, so it must run on the thread that owns the views.
					private BookInfo parseBookInfo(String bookJson)
							throws JSONException {
						JSONObject bookJsonObject = new JSONObject(bookJson);
						BookInfo bookInfo = new BookInfo();
						bookInfo.setBookTitle(Tools.findValue(bookJsonObject,
								"booktitle"));
						bookInfo.setAuthor(Tools.findValue(bookJsonObject,
								"author"));
						bookInfo.setISBN(Tools.findValue(bookJsonObject, "isbn"));
						bookInfo.setPicfile(Tools.findValue(bookJsonObject,
								"picfile"));
						bookInfo.setPublish(Tools.findValue(bookJsonObject,
								"publish"));
						bookInfo.setPublishdate(Tools.findValue(bookJsonObject,
								"publishdate"));
						// The module id is fixed to "0"; addBookshelfBook later parses it as the
						// integer 0.
						bookInfo.setModuleID("0");

						String bookdesc = Tools.findValue(bookJsonObject,
								"bookdesc");
						// An empty description hides its whole section and leaves the field unset;
						// the directory below is handled the same way.
						if (bookdesc.isEmpty()) {
							bookdescLinearLayout.setVisibility(View.GONE);
						} else {
							bookInfo.setBookdesc(bookdesc);
						}
						String bookdir = Tools.findValue(bookJsonObject, "bookdir");
						if (bookdir.isEmpty()) {
							bookdirLinearLayout.setVisibility(View.GONE);
						} else {
							bookInfo.setBookdir(bookdir);
						}

						bookInfo.setEpubfile(Tools.findValue(bookJsonObject,
								"epubfile"));
						bookInfo.setNosymbolisbn(Tools.findValue(bookJsonObject,
								"nosymbolisbn"));
						// A "bookscore" or "recommendcount" that is not numeric text is skipped,
						// and that field keeps its default value.
						try {
							bookInfo.setBookscore(Double.parseDouble(Tools.findValue(
									bookJsonObject, "bookscore")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						try {
							bookInfo.setRecommendcount(Integer.parseInt(Tools
									.findValue(bookJsonObject, "recommendcount")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						// The record id comes from the intent's bookID, not from the JSON.
						bookInfo.setRecordid(bookID);
						// Copies the parsed fields into bean before returning, so bean is ready
						// for the insert actions.
						initLocalData(bookInfo);
						return bookInfo;
					}
				})).post();
			}
		}
	}
	/**
	 * Fills bean's book fields and reader id from the given BookInfo; the module id is fixed to
	 * "0" as in parseBookInfo.
	 */
	public void initLocalData(BookInfo bookInfos){
		bean.recordid = String.valueOf(bookInfos.getRecordid());
		bean.author = bookInfos.getAuthor();
		bean.booktitle = bookInfos.getBookTitle();
		bean.isbn = bookInfos.getISBN();
		bean.picurl = bookInfos.getPicfile();
		bean.userid = String.valueOf(Reader.getInstance(this).getReaderid());
		bean.booktype = String.valueOf(bookInfos.getBookType());
		bean.moduleID="0";
	}

	/**
	 * Shows a remote image in img and hides the optional bar; a null bar is allowed on every path.
	 */
	public void loadImage(String str_image, ImageView img, View bar,
						  int defImgResId) {
		if (!str_image.isEmpty()) {
			// The tag records which URL this view was last asked to show.
			img.setTag(str_image);
			if (asynLoaderImage == null) {
				asynLoaderImage = AsyncImageLoader.getInstance(context);
			}
			Drawable cachedImage;
			// The loader returns a cached drawable at once when it has one; otherwise it returns
			// null and calls imageLoaded later with the drawable.
			cachedImage = asynLoaderImage.loadDrawable(context, str_image,
					new AsyncImageLoader.OnSetImageCallback<Drawable>() {
						public void imageLoaded(Drawable imageDrawable,
												String cacheImageUrl) {
							ImageView imageViewByTag = img;
							if (imageDrawable != null && imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
							if (bar != null) {
								bar.setVisibility(View.GONE);
							}
						}
					});
			// A cached hit is applied immediately here instead of through the callback.
			if (cachedImage != null) {
				if (bar != null) {
					bar.setVisibility(View.GONE);
				}
				img.setImageDrawable(cachedImage);
			}
		} else {
			// An empty URL leaves the image untouched and only hides the bar.
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
		}
	}


	public void back(View v) {
		this.finish();
	}

	/**
	 * No token sends the reader to login and closes this screen; a token without binding asks
	 * first, where the left button does nothing and the right opens the binding screen and closes
	 * this one; otherwise the recommendation is posted.
	 */
	public void recommend(View v) {
		if (!Reader.getInstance(this).checkToken()) {
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
		} else if (!Reader.getInstance(this).checkBind()) {
			Tools.showConfirmDialog(context,
					getString(R.string.dialogBingAsk),
					getString(R.string.dialogAfterAskBotton),
					getString(R.string.dialogBindBotton),
					new ConfirmDialogCallback() {
						public void onLeftCallback() {
							return;
						}

						public void onRightCallback() {
							Tools.gotoActivity(context, CyAccountnum.class,
									true);
							finish();
						}
					});
		} else {
			recommendBook();
		}
	}


	/**
	 * A logged-in reader adds the book to the shelf; anyone else goes to login and this screen
	 * closes.
	 */
	public void addBookshelf(View v) {
		if (Reader.getInstance(this).checkToken()) {
			addBookshelfBook();
		} else {
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
		}
	}

	/**
	 * Passes eid as it stands, so before the detail reply, or when it had no "eid", the value is
	 * 0.
	 */
	public void gotoEBookInfo(View v) {
		Tools.gotoEbookInfo(this, eid);
	}

	public void setCollectBook(View v) {
		if (Reader.getInstance(this).checkToken()) {
			setCollectBookAction();
		} else {
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
		}
	}

	/**
	 * Uses the same login and bind checks as recommend; a bound reader is sent to the rule screen
	 * with bookID.
	 */
	public  void caiyun(View view){
		if (!Reader.getInstance(this).checkToken()){
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
		}else {
			if (!Reader.getInstance(this).checkBind()){
				Tools.showConfirmDialog(context,
						getString(R.string.dialogBingAsk),
						getString(R.string.dialogAfterAskBotton),
						getString(R.string.dialogBindBotton),
						new ConfirmDialogCallback() {
							public void onLeftCallback() {
								return;
							}

							public void onRightCallback() {
								Tools.gotoActivity(context, CyAccountnum.class,
										true);
								finish();
							}
						});
			}else {
				Tools.gotoRule(context,bookID,true);
			}
			if (((String) caiyunBtn.getText()).equals("")){
			}
		}
	}

	/**
	 * Creates the service on first use and reuses it afterwards.
	 */
	private BookService getBookService() {
		if (bookService == null) {
			bookService = new BookService();
		}
		return bookService;
	}

	/**
	 * Code 0 marks bean as collected, stores the returned id as collectid and inserts it through a
	 * new CollectBookDao; -1 and 1 show the same already-collected dialog, and other codes are
	 * ignored.
	 */
	private void setCollectBookAction() {
		getBookService().setCollectBook(this, bookInfo.getRecordid(),
				new BookCallback2() {
					@Override
					public void onCallback(int code, long returnId) {
						if (code == -1) {
							Tools.showTipDialog(PaperBookInfoActivity.this,
									"你已经添加过本书为藏书！");
						} else if (code == 0) {
							bean.IsCollectBook="1";
							bean.collectid=String.valueOf(returnId);
							CollectBookDao dao=new CollectBookDao(PaperBookInfoActivity.this);
							dao.insert(bean);
							Tools.showToast(PaperBookInfoActivity.this, "标为藏书成功！");
						} else if (code == 1) {
							Tools.showTipDialog(PaperBookInfoActivity.this,
									"你已经添加过本书为藏书！");
						}
					}
				});

	}

	/**
	 * Code 0 sets sortid 0, the returned id as rackid and the collected flag to "0", then inserts
	 * bean into a new BookInforDao; -1 shows a failure toast and 1 an already-added toast.
	 */
	private void addBookshelfBook() {
		String url = URLConstants.ADD_BOOKSHELF_URL;
		// The module id parsed here is the "0" set during parsing.
		getBookService().addBookshelf(this, bookInfo.getRecordid(),
				Integer.parseInt(bookInfo.getModuleID()),
				1L
				, new BookCallback2() {
					@Override
					public void onCallback(int code, long returnId) {
						if (code == -1) {
							Tools.showToast(PaperBookInfoActivity.this, "加入书架失败！");
						} else if (code == 0) {
							BookInforDao dao=new BookInforDao(PaperBookInfoActivity.this);
							bean.sortid=0;
							bean.rackid=String.valueOf(returnId);
							bean.IsCollectBook="0";
							dao.insert(bean);
							Tools.showToast(PaperBookInfoActivity.this, "加入书架成功！");
						} else if (code == 1) {
							Tools.showToast(PaperBookInfoActivity.this,
									"已经加入书架，无需重复加入！");
						}
					}
				});

	}

	/**
	 * Posts the same three parameters as the holding-state request to the recommend URL and
	 * handles the reply code.
	 */
	private void recommendBook() {
		String url = URLConstants.Recommendate_BOOK_URL;
		Map<String, String> m = new HashMap<String, String>();
		m.put("bookID", String.valueOf(bookInfo.getRecordid()));
		m.put("userID", String.valueOf(Reader.getInstance(this).getReaderid()));
		m.put("booktype","0");
		(new NetBaseService(url, m, new NetCallback() {
			public void onCallback(String str) {
				if (str.isEmpty()) {
					Tools.showTipDialog(PaperBookInfoActivity.this,
							"图书荐购接口返回数据为空！");
				} else {
					try {
						JSONObject returnObject = new JSONObject(str);
						int code = returnObject.getInt("returnflag");
						// On success bean is flagged "2" and inserted locally, and both recommend
						// buttons switch to the recommended background.
						if (code == 0) {// 0.荐购成功
							bean.IsEbookStatus="2";
							dao.insert(bean);
							recommendBtn.setBackgroundResource(R.drawable.yijiangou);
							recommendBtns.setBackgroundResource(R.drawable.yijiangou);
							Tools.showToast(PaperBookInfoActivity.this, "荐购成功！");
						} else if (code == 1) {
							Tools.showTipDialog(PaperBookInfoActivity.this,
									"已荐购，请勿重复荐购！");
						} else if(code == 2){
							Tools.showTipDialog(PaperBookInfoActivity.this,
									"已荐购，请勿重复荐购！");
						}else {
							Tools.showTipDialog(PaperBookInfoActivity.this,
									"返回结果码不能识别！code=" + code);
						}
					} catch (JSONException e) {
						Tools.showTipDialog(PaperBookInfoActivity.this,
								"荐购图书时应用出现异常！！");
						e.printStackTrace();
					}
				}
			}
		})).post();
	}

	/**
	 * Acts only for a bound reader: shows recommendBtn and gives both buttons the recommended
	 * background when state is true, or the recommend background when it is false.
	 */
	private void setRecommendButton(boolean state) {
		if(Reader.getInstance(context).checkBind()){
			recommendBtn.setVisibility(View.VISIBLE);
			if (state) {
				recommendBtn.setBackgroundResource(R.drawable.yijiangou);
				recommendBtns.setBackgroundResource(R.drawable.yijiangou);
			} else {
				recommendBtn.setBackgroundResource(R.drawable.jiangou);
				recommendBtns.setBackgroundResource(R.drawable.jiangou);
			}
		}
	}

	/**
	 * 0 shows the no-holding text in holdColor2; 1 shows the holding text in holdColor1, hides
	 * both recommend buttons and swaps ll_layout's background; any other value, such as -1, hides
	 * the row.
	 */
	private void setHoldState(int state) {
		if (state == 0) {
			holdStateLinearLayout.setVisibility(View.VISIBLE);
			holdStateView.setText("无馆藏");
			holdStateView.setTextColor(getResources().getColor(
					R.color.holdColor2));
		} else if (state == 1) {
			holdStateLinearLayout.setVisibility(View.VISIBLE);
			holdStateView.setText("有馆藏");
			holdStateView.setTextColor(getResources().getColor(
					R.color.holdColor1));
			recommendBtns.setVisibility(View.GONE);
			recommendBtn.setVisibility(View.GONE);
			ll_layout.setBackgroundResource(R.drawable.yunreads);
		} else {
			holdStateLinearLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the caiyun panel and clears caiyunBtn's text in both cases; false also gives ll_layout
	 * the yunre background.
	 */
	private void setCaiyun(boolean state){

		ll_bookin.setVisibility(View.VISIBLE);
			if (state){
				caiyunBtn.setText("");

			}else {
				caiyunBtn.setText("");
				ll_layout.setBackgroundResource(R.drawable.yunre);
			}
	}
}
