/*
 * Shows the details of one paper book whose id comes from the "bookID" intent extra. initDate
 * checks the network and posts that id to the book-info URL. It parses the JSON reply into
 * bookInfo and into the local-storage record bean, fills the views and loads the cover. When the
 * reader has a token and a binding, two further requests set the holding label, the recommend
 * buttons and the ll_bookin area. The public View-taking handlers act on bookInfo, bean and eid,
 * so they see defaults until the first successful reply.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns off lint's NewApi check for every member of this class.
 */
@SuppressLint("NewApi")
public class PaperBookInfoActivity2 extends Activity {

	private static final String TAG = "PaperBookInfoActivity";
	private static boolean isReader=false;
	private static boolean isFinishDownload=false;

	/**
	 * recommendBtn and recommendBtns are shown, hidden and re-skinned together in most places
	 * below, so a state change usually has to touch both.
	 */
	private Button recommendBtn,	//荐购按钮
	recommendBtns,	//荐购按钮
	addstore,		//试读按钮
	addcang,		//添加到书架按钮
	fang_wen,		//我要访问按钮
	caiyunBtn;		//历史彩云/历史售价按钮

	private Button addBookshelfBtn, setCollectBookBtn, gotoEBookInfoBtn;

	private TextView bookTitleView, authorView,
	publishView, publishdateView, bookdescView, bookdirView, holdStateView,
	quehuo_txt;
	private ImageView picfileView;
	private LinearLayout noDateLayout, bookdescLinearLayout,
	bookdirLinearLayout, holdStateLinearLayout,
	ll_bookin,ll_layout;
	private RelativeLayout rl_canvers;
	private ProgressDialog downloadProgress;
	private DisplayImageOptions displayImageOptions;// 图片显示配置参数
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Read from the intent in initDate, sent as the request id and copied into the parsed BookInfo
	 * as its record id.
	 */
	private long bookID;	//bookid由上一页传过来
	private AsyncImageLoader asynLoaderImage;
	/**
	 * Starts as an empty BookInfo and is replaced only when the book-info reply has returnflag 0,
	 * so earlier clicks use default field values.
	 */
	private BookInfo bookInfo = new BookInfo();
	/**
	 * Filled with optLong, so it stays 0 when the reply lacks "eid".
	 */
	private long eid;// 图书的eid
	/**
	 * One record shared by the collect, bookshelf and recommend callbacks: each sets its own
	 * fields and inserts it, so fields set by an earlier action are still present in later
	 * inserts.
	 */
	private BookInfor bean=new BookInfor();
	private BookService bookService;
	private String bookFile;
	private TextView recommendNumView;
	/**
	 * Set in onCreate before initViews, because initViews inflates the popup through this context.
	 */
	public  Context context;
	private ImageView recommendNumImageView1,recommendNumImageView2,
	recommendNumImageView3,recommendNumImageView4,
	recommendNumImageView5,img_tishi;
	/**
	 * Created in initViews and used by recommendBook to store the recommended book.
	 */
	private BookInforDao dao;
	private PopupWindow mPopupWindow;
	private View mPopView;
	private TextView tv_libmy,tv_nummy;
	private ViewPager vp_book;
	private ArrayList<Fragment> fragments;
	/**
	 * Index of the last selected pager page, used to reset the colour of the tab that was left.
	 */
	private int currIndex = 0;

	/**
	 * initViews must run before initDate because the request callbacks and the popup listeners use
	 * the views found there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paperinfoactivity2);
		context=this;
		initViews();
		initDate();
		ll_bookin.setVisibility(View.GONE);
	}


	/**
	 * Links the two tab labels and the pager both ways: a label click selects its page, and a page
	 * change recolours the labels.
	 */
	private void initEven() {
		vp_book.setOnPageChangeListener(new MyOnPageChangeListener());
		tv_libmy.setOnClickListener(new MyOnClickListener(0));
		tv_nummy.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * Each retry reruns the whole of initDate, including the network check and a new loading tip,
	 * so the same listener serves the no-network, empty-reply and JSON-error tips.
	 */
	private View.OnClickListener getTryAgainListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDate();
			}
		};
	}

	/**
	 * Looks up every view used later and builds the popup once; the popup is only shown from the
	 * fang_wen click handler.
	 */
	private void initViews() {
		dao = new BookInforDao(this);
		noDateLayout = (LinearLayout) findViewById(R.id.noDateLayout);
		bookTitleView = (TextView) findViewById(R.id.bookTitleView);
		authorView = (TextView) findViewById(R.id.authorView);
		picfileView = (ImageView) findViewById(R.id.picfileView);
		recommendNumView=(TextView) findViewById(R.id.recommendNumView);//推荐人数
		recommendNumImageView1=(ImageView) findViewById(R.id.recommendNumImageView1);
		recommendNumImageView2=(ImageView) findViewById(R.id.recommendNumImageView2);
		recommendNumImageView3=(ImageView) findViewById(R.id.recommendNumImageView3);
		recommendNumImageView4=(ImageView) findViewById(R.id.recommendNumImageView4);
		recommendNumImageView5=(ImageView) findViewById(R.id.recommendNumImageView5);
		publishView = (TextView) findViewById(R.id.publishView);
		publishdateView = (TextView) findViewById(R.id.publishdateView);
		bookdescView = (TextView) findViewById(R.id.bookdescView);
		bookdirView = (TextView) findViewById(R.id.bookdirView);
		bookdescLinearLayout = (LinearLayout) findViewById(R.id.bookdescLinearLayout);
		bookdirLinearLayout = (LinearLayout) findViewById(R.id.bookdirLinearLayout);
		holdStateLinearLayout = (LinearLayout) findViewById(R.id.holdStateLinearLayout);
		holdStateView = (TextView) findViewById(R.id.holdStateView);

		recommendBtn = (Button) findViewById(R.id.recommendBtn);// 荐购按钮

		addstore = (Button) findViewById(R.id.addstore);//试读按钮
		fang_wen=(Button) findViewById(R.id.fang_wen);//访问按钮
		quehuo_txt=(TextView) findViewById(R.id.quehuo_txt);
		caiyunBtn = (Button) findViewById(R.id.caiyunBtn);//历史彩云/历史售价按钮
		ll_layout=(LinearLayout) findViewById(R.id.ll_caiyun);//彩云按钮的背景
		ll_bookin=(LinearLayout) findViewById(R.id.ll_bookin);//有彩云标识的布局
		recommendBtns=(Button) findViewById(R.id.recommendBtns);//荐购按钮

		ll_bookin.setVisibility(View.GONE);//彩云按钮所在布局状态
		// Inflated with no parent, so the popup's root takes the WRAP_CONTENT size given to the
		// PopupWindow below.
		mPopView = LayoutInflater.from(context).inflate(R.layout.rules_pop, null);//popview布局
		// Overlay made visible while the popup is open and hidden again by the dismiss listener
		// set in initDate.
		rl_canvers = (RelativeLayout) findViewById(R.id.rl_canvers);//外部覆盖层，阴影为了弹出列表时的效果
		//创建一个 PopupWindow
		mPopupWindow = new PopupWindow(mPopView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

	}

	/**
	 * Without a network it only shows the retry tip. Otherwise it validates bookID, starts the
	 * book-info request and installs the popup handlers.
	 */
	private void initDate() {
		if (!Tools.getNetState(this)) {
			TipUtil.ShowNoNet(this, getWindow().getDecorView(),
					getTryAgainListener());
		} else {
			// A missing extra yields 0, which the next check rejects; for example, no extra shows
			// "图书ID错误，bookID=0".
			bookID = getIntent().getExtras().getLong("bookID", 0);
			if (bookID <= 0) {
				TipUtil.ShowTipMsg(this, getWindow().getDecorView(), "图书ID错误，bookID=" + bookID);
			} else {
				String url = URLConstants.BOOK_INFO_URL;
				Map<String, String> map = new HashMap<String, String>();
				map.put("bookID", String.valueOf(bookID));
				// The loading tip stays until the callback hides it on its first line, whatever
				// the reply.
				TipUtil.ShowloadingTip(this, getWindow().getDecorView());
				// The anonymous callback also holds the helper methods that fill the views and
				// start the follow-up requests; nothing is sent until post() is called on the
				// service.
				new NetBaseService(url, map, new NetCallback() {
					@Override
					public void onCallback(String result) {
						TipUtil.hideTipLayout(getWindow().getDecorView());
						// An empty reply counts as no answer and offers a retry rather than an
						// error message.
						if (result.isEmpty()) {
							TipUtil.ShowNoReturn(PaperBookInfoActivity2.this, getWindow().getDecorView(),getTryAgainListener());
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// returnflag 0 is success; any other value shows the failure tip,
								// and a missing key throws and takes the retry path in the catch.
								int code = jsonObject.getInt("returnflag");
								if (code == 0) {
									TipUtil.hideTipLayout(getWindow().getDecorView());
									String bookJson = jsonObject.getString("book");
									// Parsing also fills bean and hides empty description and
									// contents sections, so it must finish before initDateToView
									// reads bookInfo.
									bookInfo = parseBookInfo(bookJson);
									eid = jsonObject.optLong("eid");
									initDateToView();
								} else {
									TipUtil.ShowTipMsg(PaperBookInfoActivity2.this, getWindow().getDecorView(),"获取图书信息失败！");
								}
							} catch (JSONException e) {
								TipUtil.ShowExceptionTip(PaperBookInfoActivity2.this, getWindow().getDecorView(),getTryAgainListener());
								e.printStackTrace();
							}
						}
					}

					// Copies the parsed fields into the text views through Tools.parseString, then
					// starts the follow-up requests and the cover load.
					private void initDateToView() {
						initActionButton(0);//书籍初始化方法
						bookTitleView.setText(Tools.parseString(bookInfo.getBookTitle()));
						authorView.setText(Tools.parseString(bookInfo.getAuthor()));
						publishView.setText(Tools.parseString(bookInfo.getPublish()));
						publishdateView.setText(Tools.parseString(bookInfo.getPublishdate()));
						bookdescView.setText(Tools.parseString(bookInfo.getBookdesc()));
						bookdirView.setText(Tools.parseString(bookInfo.getBookdir()));

						String picfile = bookInfo.getPicfile();
						// An empty picfile gets the loading drawable directly, because loadImage
						// does nothing to the image for an empty URL.
						if (picfile.isEmpty()) {
							picfileView.setImageResource(R.drawable.loading);
						}else {
							// Strips every double quote first; for example "\"a.jpg\"" becomes
							// a.jpg before it is used as the load key.
							String str_image = picfile.replaceAll("\"", "");
							loadImage(str_image, picfileView, null, R.drawable.loading);
						}

					}

					// Every bookType value falls into the default branch, so the argument does not
					// change the result.
					private void initActionButton(Integer bookType) {
						switch (bookType) {
						default:
							initButtonState();
							break;
						}
					}

					// Without a token or without a binding, only recommendBtns stays visible and
					// both the caiyun area and the holding line are hidden. With both, the holding
					// and caiyun requests are sent without waiting for each other, and their
					// callbacks may arrive in either order.
					private void initButtonState() {
						if (!Reader.getInstance(PaperBookInfoActivity2.this).checkToken()) {
							recommendBtns.setVisibility(View.VISIBLE);//荐购按钮
							ll_bookin.setVisibility(View.GONE);//有彩云状态的布局
							setHoldState(-1);
						} else if (!Reader.getInstance(PaperBookInfoActivity2.this).checkBind()) {
							recommendBtns.setVisibility(View.VISIBLE);
							ll_bookin.setVisibility(View.GONE);//有彩云状态的布局
							setHoldState(-1);
						} else {
							initRecommendBtnState();//馆藏状态接口
							initGetCaiyunService();//彩云状态接口
						}
					}
					// true shows the caiyun area and hides recommendBtns. false with an empty
					// string hides the area, the shortage text and the visit button. false with
					// text hides the area and shows the text in quehuo_txt.
					private void initGetCaiyunService() {
						getBookService().getCaiyunState(PaperBookInfoActivity2.this,bookInfo.getRecordid(), new BookInfoCYCallback() {
							@Override
							public void onCallCYback(boolean cyState,String cyString) {
								if(cyState){
									caiyunBtn.setText("");
									ll_bookin.setVisibility(View.VISIBLE);
									recommendBtns.setVisibility(View.GONE);
								}else if(cyString.equals("")){
									ll_bookin.setVisibility(View.GONE);
									quehuo_txt.setVisibility(View.GONE);
									fang_wen.setVisibility(View.GONE);
								}else{
									ll_bookin.setVisibility(View.GONE);
									quehuo_txt.setText(cyString);
								}
							}
						});
					}

					// Sends the record id, the reader id and booktype "0". The reply's
					// holdingStatus and flowstatus then choose the holding label and which
					// recommend buttons stay visible.
					private void initRecommendBtnState() {// 馆藏状态接口
						String url = URLConstants.CHECK_HOLDSTATE_URL;
						Map<String, String> map = new HashMap<String, String>();
						map.put("bookID", String.valueOf(bookInfo.getRecordid()));
						map.put("userID", String.valueOf(Reader.getInstance(PaperBookInfoActivity2.this).getReaderid()));
						map.put("booktype","0");
						new NetBaseService(url, map, new NetCallback() {
							@Override
							public void onCallback(String result) {
								if (result.isEmpty()) {
									Tools.showTipDialog(PaperBookInfoActivity2.this,"获取馆藏信息失败！");
								} else {
									try {
										JSONObject jsonObject = new JSONObject(result);
										int code = jsonObject.getInt("returnflag");
										if (code == 0) {
											// holdingStatus "yes" wins over flowstatus, which is
											// then not read at all.
											if(jsonObject.has("holdingStatus")&&jsonObject.getString("holdingStatus").equals("yes")){
												setHoldState(1);
												recommendBtns.setVisibility(View.GONE);//荐购按钮隐藏
												recommendBtn.setVisibility(View.GONE);//荐购按钮隐藏
											}else{
												// getString throws when flowstatus is absent, which
												// ends in the JSON-error dialog. "" means no holding
												// and leaves the recommend button to recomendstatus;
												// "1" or "2" means being bought; "3", "5" or "4"
												// mean held; anything else is reported in a dialog.
												String flowstatus = jsonObject.getString("flowstatus");
												if (flowstatus.isEmpty()) {
													if (!Reader.getInstance(context).checkBind()) {
														setHoldState(0);
													} else {
														setHoldState(0);
													}
													// This path runs only after initButtonState has seen
													// a binding, so setRecommendButton's own binding
													// check passes here.
													boolean recomendstatus = jsonObject.getBoolean("recomendstatus");
													if (recomendstatus)
														setRecommendButton(true);
													else
														setRecommendButton(false);

												} else if (flowstatus.equals("1") || flowstatus.equals("2")) {// 图书采购中
													// Only the label text changes here; its colour and
													// the holding layout's visibility keep their current
													// values.
													holdStateView.setText("正在购买");
													recommendBtn.setVisibility(View.GONE);
													recommendBtns.setVisibility(View.GONE);
												} else if (flowstatus.equals("5") || flowstatus.equals("3")) {
													setHoldState(1);
													recommendBtn.setVisibility(View.GONE);//荐购按钮隐藏
													recommendBtns.setVisibility(View.GONE);//荐购按钮隐藏
												} else if (flowstatus.equals("4")) {
													// 如果配货未到馆，则判断是否已经推荐了本图书
													setHoldState(1);
													jsonObject.getBoolean("recomendstatus");
												} else {
													Tools.showTipDialog(PaperBookInfoActivity2.this,"馆藏状态接口中流程状态码不能识别！flowstatus=" + flowstatus);
												}
											}
										} else if (code == 1) {
											Tools.showTipDialog(PaperBookInfoActivity2.this,"馆藏状态接口查询失败！");
										} else {
											Tools.showTipDialog(PaperBookInfoActivity2.this,"验证馆藏接口返回结果码不能识别！code=" + code);
										}
									} catch (JSONException e) {
										Tools.showTipDialog(PaperBookInfoActivity2.this,"解析验证馆藏接口返回信息时出现JSON异常！！");
										e.printStackTrace();
									}
								}
							}
						}).post();
					}

					// Builds a fresh BookInfo rather than touching the field, reading each key
					// with Tools.findValue. It also has view side effects: empty description or
					// contents hide their sections.
					private BookInfo parseBookInfo(String bookJson) throws JSONException {
						JSONObject bookJsonObject = new JSONObject(bookJson);
						BookInfo bookInfo = new BookInfo();
						bookInfo.setBookTitle(Tools.findValue(bookJsonObject,"booktitle"));
						bookInfo.setAuthor(Tools.findValue(bookJsonObject, "author"));
						bookInfo.setISBN(Tools.findValue(bookJsonObject, "isbn"));
						bookInfo.setPicfile(Tools.findValue(bookJsonObject, "picfile"));
						bookInfo.setPublish(Tools.findValue(bookJsonObject,"publish"));
						bookInfo.setPublishdate(Tools.findValue(bookJsonObject,"publishdate"));
						bookInfo.setModuleID("0");
						// 图书简介
						String bookdesc = Tools.findValue(bookJsonObject,"bookdesc");
						if (bookdesc.isEmpty()) {
							bookdescLinearLayout.setVisibility(View.GONE);
						} else {
							bookInfo.setBookdesc(bookdesc);
						}

						//  图书目录
						String bookdir = Tools.findValue(bookJsonObject, "bookdir");
						if (bookdir.isEmpty()) {
							bookdirLinearLayout.setVisibility(View.GONE);
						} else {
							bookInfo.setBookdir(bookdir);
						}

						bookInfo.setEpubfile(Tools.findValue(bookJsonObject,"epubfile"));
						bookInfo.setNosymbolisbn(Tools.findValue(bookJsonObject,"nosymbolisbn"));
						// Both fields are numeric strings. A non-numeric or empty value leaves the
						// field at its default value.
						try {
							// A failed parse keeps BookInfo's default score; likewise the
							// recommend count below.
							bookInfo.setBookscore(Double.parseDouble(Tools.findValue(bookJsonObject,"bookscore")));	//图书得分
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						try {
							bookInfo.setRecommendcount(Integer.parseInt(Tools.findValue(bookJsonObject,"recommendcount")));//推荐人数
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// The record id comes from the intent's bookID, not from the reply, so
						// every later request uses the id this screen was opened with.
						bookInfo.setRecordid(bookID);
						// Fills bean from the object just parsed, before returning, so the stored
						// record matches what is displayed.
						initLocalData(bookInfo);
						return bookInfo;
					}
				}).post();//启动图书详情接口流程

				// Setting the listener again on a retry replaces the earlier one; it hides the dim
				// overlay whenever the popup closes.
				mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						rl_canvers.setVisibility(View.GONE);
					}
				});
				// The popup is shown under the button with zero offsets. Animation, focus and
				// outside-touch settings are applied afterwards, and update() pushes them onto the
				// window already showing; the overlay then dims the rest of the screen.
				fang_wen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 设置弹出窗体的背景与显示动画
						mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
						mPopupWindow.showAsDropDown(fang_wen, 0, 0);
						mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
						mPopupWindow.setFocusable(true);
						mPopupWindow.setOutsideTouchable(true);
						mPopupWindow.update();
						rl_canvers.setVisibility(View.VISIBLE);
					}
				});
			}//if (bookID <= 0) 
		}// if (!Tools.getNetState(this))
	}//initDate()

	//填充本地存储用的图书信息
	public void initLocalData(BookInfo bookInfos) {
		// bookType is not set by parseBookInfo, so booktype stores BookInfo's default. moduleID
		// "0" matches the value parseBookInfo sets.
		bean.recordid = String.valueOf(bookInfos.getRecordid());
		bean.author=bookInfos.getAuthor();
		bean.booktitle=bookInfos.getBookTitle();
		bean.isbn=bookInfos.getISBN();
		bean.picurl=bookInfos.getPicfile();
		bean.userid = String.valueOf(Reader.getInstance(this).getReaderid());
		bean.booktype = String.valueOf(bookInfos.getBookType());
		bean.moduleID="0";
	}

	/**
	 * The view is tagged with the URL and the loader is created on first use. A cached drawable is
	 * returned and set at once; otherwise the callback sets it when loaded. In both cases the
	 * optional bar is hidden.
	 */
	public void loadImage(String imageUrl, ImageView imgView, final View bar,
			int defImgResId) {
		// 显示图片
		if (!imageUrl.isEmpty()) {
			final ImageView imageView = imgView;
			final View vbar = bar;
			imageView.setTag(imageUrl);
			if (asynLoaderImage == null) {
				asynLoaderImage = AsyncImageLoader.getInstance(this.context);
			}
			Drawable cacheImage = asynLoaderImage.loadDrawable(this.context,
					imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {
				@Override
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

			if (cacheImage != null) {
				if (vbar != null) {
					vbar.setVisibility(View.GONE);
				}
				imageView.setImageDrawable(cacheImage);
			}
		} else {
			// With an empty URL the image view is left untouched and only the bar is hidden.
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
		}
	}

	// 返回
	public void back(View v) {
		finish();
	}

	/**
	 * No token sends the user to login and closes this screen. A token without a binding asks
	 * first: the right button opens the binding screen and closes this one, and the left button
	 * does nothing.
	 */
	public void recommend(View v) {
		if (!Reader.getInstance(this).checkToken()) {
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
		} else if (!Reader.getInstance(this).checkBind()){
			Tools.showConfirmDialog(context,
					getString(R.string.dialogBingAsk),
					getString(R.string.dialogAfterAskBotton),
					getString(R.string.dialogBindBotton),
					new ConfirmDialogCallback() {
				@Override
				public void onRightCallback() {
					Tools.gotoActivity(context,
							CyAccountnum.class, true);
					finish();
				}
				@Override
				public void onLeftCallback() {
				}
			});
		} else {
			recommendBook();
		}
	}

	/**
	 * Logged-out users are sent to login and this screen is closed, the same as in setCollectBook
	 * below.
	 */
	public void addBookshelf(View v) {
		if (Reader.getInstance(this).checkToken()) {
			addBookshelfBook();
		} else {
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
		}
	}

	public void gotoEBookInfo(View v) {
		// eid is 0 when the reply lacked it or has not arrived yet.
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
	 * The same login and binding gate as recommend; with both in place it opens the rule screen
	 * for bookID.
	 */
	public void caiyun(View v) {
		if (!Reader.getInstance(this).checkToken()) {
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
		} else {
			if(!Reader.getInstance(this).checkBind()) {
				Tools.showConfirmDialog(context, getString(R.string.dialogBingAsk), getString(R.string.dialogAfterAskBotton),
						getString(R.string.dialogBindBotton), new ConfirmDialogCallback() {
					@Override
					public void onRightCallback() {
						Tools.gotoActivity(context, CyAccountnum.class, true);
						finish();
					}

					@Override
					public void onLeftCallback() {}
				});
			}else{
				Tools.gotoRule(context, bookID, true);
			}
			if(((String)caiyunBtn.getText()).equals("")){

			}else{

			}
		}
	}

	/**
	 * Created lazily and reused for the caiyun, collect and bookshelf calls.
	 */
	private BookService getBookService() {
		if (bookService == null) {
			bookService = new BookService();
		}
		return bookService;
	}

	/**
	 * Codes -1 and 1 both report that the book is already collected. Only 0 marks bean as
	 * collected, stores the returned collect id and inserts it into the collect table; other codes
	 * show nothing.
	 */
	private void setCollectBookAction() {
		getBookService().setCollectBook(PaperBookInfoActivity2.this, bookInfo.getRecordid(), new BookCallback2() {
			@Override
			public void onCallback(int code, long cbookid) {
				if (code == -1) {
					Tools.showTipDialog(PaperBookInfoActivity2.this,"你已经添加过本书为藏书！");
				} else if (code == 0) {
					bean.IsCollectBook = "1";
					bean.collectid = String.valueOf(cbookid);
					CollectBookDao dao=new CollectBookDao(PaperBookInfoActivity2.this);
					dao.insert(bean);
					Tools.showToast(PaperBookInfoActivity2.this, "标为藏书成功！");
				} else if (code == 1) {
					Tools.showTipDialog(PaperBookInfoActivity2.this,"你已经添加过本书为藏书！");
				}
			}
		});
	}

	private void addBookshelfBook() {
		String url = URLConstants.ADD_BOOKSHELF_URL;
		// moduleID was set to "0" during parsing, so parseInt yields 0 here; it would throw on a
		// non-numeric value.
		getBookService().addBookshelf(PaperBookInfoActivity2.this, bookInfo.getRecordid(), Integer.parseInt(bookInfo.getModuleID()), 1L, new BookCallback2() {
			@Override
			public void onCallback(int code, long rackid) {
				if (code == -1) {
					Tools.showToast(PaperBookInfoActivity2.this, "加入书架失败！");
				} else if (code == 0) {
					// 更新到数据库
					BookInforDao dao = new BookInforDao(PaperBookInfoActivity2.this);
					// On success bean is written with sort 0, the returned rack id and
					// IsCollectBook "0", whatever an earlier collect set there.
					bean.sortid=0;
					bean.rackid=String.valueOf(rackid);
					bean.IsCollectBook="0";
					dao.insert(bean);
					Tools.showToast(PaperBookInfoActivity2.this, "加入书架成功！");
				} else if (code == 1) {
					Tools.showToast(PaperBookInfoActivity2.this, "已经加入书架，无需重复加入！");
				}
			}
		});
	}

	/**
	 * On code 0 the book is stored with IsEbookStatus "2" and both buttons switch to the
	 * recommended background. Codes 1 and 2 both report a repeat recommendation.
	 */
	private void recommendBook() {
		String url = URLConstants.Recommendate_BOOK_URL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("bookID", String.valueOf(bookInfo.getRecordid()));
		map.put("userID", String.valueOf(Reader.getInstance(this).getReaderid()));
		map.put("booktype", "0");
		new NetBaseService(url, map, new NetCallback() {
			@Override
			public void onCallback(String result) {
				if (result.isEmpty()) {
					Tools.showTipDialog(PaperBookInfoActivity2.this, "图书荐购接口返回数据为空！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("returnflag");
						if (code == 0) {
							bean.IsEbookStatus="2";
							dao.insert(bean);
							recommendBtn.setBackgroundResource(R.drawable.yijiangou);
							recommendBtns.setBackgroundResource(R.drawable.yijiangou);
							Tools.showToast(PaperBookInfoActivity2.this, "荐购成功！");
						} else if (code == 1) {
							Tools.showTipDialog(PaperBookInfoActivity2.this,"已荐购，请勿重复荐购！");
						} else if (code == 2) {
							Tools.showTipDialog(PaperBookInfoActivity2.this,"已荐购，请勿重复荐购！");
						} else {
							Tools.showTipDialog(PaperBookInfoActivity2.this,"返回结果码不能识别！code=" + code);
						}
					} catch (JSONException e) {
						Tools.showTipDialog(PaperBookInfoActivity2.this,"荐购图书时应用出现异常！！");
						e.printStackTrace();
					}
				}
			}
		}).post();
	}

	/**
	 * Does nothing without a binding. It makes only recommendBtn visible, while both buttons get
	 * the recommended (true) or not-yet (false) background.
	 */
	private void setRecommendButton(boolean state) {
		if (Reader.getInstance(context).checkBind()) {
			recommendBtn.setVisibility(View.VISIBLE);
			if (state){
				recommendBtn.setBackgroundResource(R.drawable.yijiangou);
				recommendBtns.setBackgroundResource(R.drawable.yijiangou);
			} else {
				recommendBtn.setBackgroundResource(R.drawable.jiangou);
				recommendBtns.setBackgroundResource(R.drawable.jiangou);
			}
		}
	}

	/**
	 * 0 shows "无馆藏" and 1 shows "有馆藏". State 1 also hides both recommend buttons and changes the
	 * caiyun background, and any other value, such as the -1 used above, hides the holding line.
	 */
	private void setHoldState(int state) {
		if (state == 0) {
			holdStateLinearLayout.setVisibility(View.VISIBLE);
			holdStateView.setText("无馆藏");
			holdStateView.setTextColor(getResources().getColor(R.color.holdColor2));
		} else if (state == 1) {
			holdStateLinearLayout.setVisibility(View.VISIBLE);
			holdStateView.setText("有馆藏");
			holdStateView.setTextColor(getResources().getColor(R.color.holdColor1));
			recommendBtns.setVisibility(View.GONE);
			recommendBtn.setVisibility(View.GONE);
			ll_layout.setBackgroundResource(R.drawable.yunreads);
		} else {
			holdStateLinearLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the caiyun area and clears the button text in both cases; only false changes the
	 * background.
	 */
	private void setCaiyun(boolean state) {
		ll_bookin.setVisibility(View.VISIBLE);
		if(state){
			caiyunBtn.setText("");
		}else{
			caiyunBtn.setText("");
			ll_layout.setBackgroundResource(R.drawable.yunre);
		}
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index that this listener selects on click.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			// Selecting the page triggers onPageSelected, which recolours the tab labels.
			vp_book.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The chosen tab turns red and the other turns black only if it was the previous page. For
		 * example, going from 0 to 1 turns tv_nummy red, tv_libmy black and sets currIndex to 1.
		 * Positions other than 0 and 1 change no colours but still update currIndex.
		 */
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				tv_libmy.setTextColor(Color.RED);
				if (currIndex == 1) {
					tv_nummy.setTextColor(Color.BLACK);
				}
				break;
			case 1:

				tv_nummy.setTextColor(Color.RED);
				if (currIndex == 0) {
					tv_libmy.setTextColor(Color.BLACK);
				}
				break;
			}
			currIndex = position;
		}

		/**
		 * Required by the interface; scrolling and scroll-state changes need no handling here.
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
