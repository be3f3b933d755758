/*
 * Shows the details of one paper book, looked up by the "bookID" intent extra, and sets the
 * holding, recommend, cloud-borrow and borrow-cart controls from the reader's login and binding
 * state. onCreate runs initViews and then initDate, and onResume runs initDate again; initDate
 * posts the book-info request, whose callback parses the book into bookInfo, copies its identity
 * into bean and starts the holding-state and cloud-state queries. initDate then checks whether the
 * book is already in the borrow cart and totals the cart price. A successful cart add plays an
 * animation on an overlay FrameLayout added to the window's decor view. The download-and-read path
 * runs readerto, exeTask, handler, showDownloadDialog, startDownBook and DownloadUtil2, whose
 * complete() callback opens the book.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.md.yunread.app.R;
import com.md.yunread.app.constant.Constants;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.database.BookInforDao;
import com.md.yunread.app.database.CollectBookDao;
import com.md.yunread.app.download.DownloadUtil2;
import com.md.yunread.app.fragment.bookshelf.OpenBookManager;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.Borrowcartlist;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.ShoppingCanst;
import com.md.yunread.app.net.HttpClient;
import com.md.yunread.app.service.BookCallback2;
import com.md.yunread.app.service.BookCallback4;
import com.md.yunread.app.service.BookInfoCYCallback;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.EbookHoldCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.UserService;
import com.md.yunread.app.util.DataUtils;
import com.md.yunread.app.util.MyLog;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownLoadListener so DownloadUtil2 can report back through start() and complete(), and
 * OnClickListener so the description and directory tab labels can switch the ViewPager.
 */
@SuppressLint("NewApi")
public class PaperBookInfoActivity3 extends Activity implements DownloadUtil2.DownLoadListener, View.OnClickListener {
	private final static String TAG = "PaperBookInfoActivity";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private long bookID;
	private LinearLayout noDateLayout;
	private TextView bookTitleView;
	private TextView authorView;
	private ImageView picfileView;
	private TextView holdStateNum;
	private TextView quehuo_txt;
	private TextView tv_isbn;
	private TextView publishView;
	private TextView publishdateView;
	private LinearLayout holdStateLinearLayout;
	// 馆藏状态
	private TextView holdStateView;
	private TextView gotoEBookInfoBtn;
	private Button setCollectBookBtn;
	private Button addBookshelfBtn;
	private Button readBtn;
	private Button borrowedBtn;
	private Button bt_singlebor;
	private LinearLayout bookdirLinearLayout;
	private TextView bookdirView;
	private LinearLayout bookdescLinearLayout;
	private TextView bookdescView;
	private LinearLayout bt_allbor;
	private Button caiyunBtn;
	private Button caiyunBtn1;
	private Button caiyunBtnadd;
	private Button shopcar;
	private Button btFreeRead;
	private Button fang_wen;
	private ImageView img_tishi;
	private LinearLayout ll_layout;
	private BookInfo bookInfo = new BookInfo();
	private BookInfor bean = new BookInfor();
	private TextView recommendNumView;
	private ImageView recommendNumImageView1;
	private ImageView recommendNumImageView2;
	private ImageView recommendNumImageView3;
	private ImageView recommendNumImageView4;
	private ImageView recommendNumImageView5;
	
	private AsyncImageLoader asynLoaderImage;
	private BookService bookService;
	// 推荐按钮
	private ImageView recommendBtn;
	private TextView filesize;//图书价格
	private LinearLayout ll_bookin;
	private HttpClient client;
	private TextView price_txt;
	private TextView price_all;
	private Button addstore;
	/**
	 * Static, so the value is shared by every instance and outlives a finished screen; readerto
	 * reads it together with isFinishDownload to choose between downloading and opening.
	 */
	private static boolean isReader = false;// 是否打开解压书，true=阅读
	public Context context;// 上下文
	private RelativeLayout  ll_layt;
    private LinearLayout  ll_jj;
    private TextView  tv_jj;
    private LinearLayout  ll_ml;
    private TextView  tv_ml;
    private TextView txt_reconmm;
	// 图书文件下载
	private DownloadUtil2 down;
	private ProgressDialog downloadProgress;
	private long eid;// 图书的eid
	private String bookFile;// 图书下载后保存路径
	private BookInforDao dao;//图书数据库
	/**
	 * Static like isReader; complete() and MakeSureIsDown set it true, and onReader and onShiRead
	 * reset it to false as they open the book.
	 */
	private static boolean isFinishDownload = false;// 标识书下载完 true=下载完
	private Button addcang;
	private PopupWindow mPopupWindow;
	private View mPopView;
	private RelativeLayout shopcars;
	private LinearLayout ll_layt1;
	private LinearLayout ll_layt2;
	private RelativeLayout  rl_yuntext;
	private String userid = null;
	private UserService userService = new UserService();
	private RelativeLayout scan_state;
	private RelativeLayout  rl_canvers;
	private TextView tv_jianjie;
	private TextView tv_mulu;
	private ViewPager mViewPager;
	private int currIndex = 0;
	private LinearLayout ll_liread;
	/**
	 * Set by initReadBtnState; complete() uses it to label readBtn with the trial-read text when
	 * true or the read text when false.
	 */
	private boolean readFlag = false;//是否调用试读
	private boolean downFlag = false;//是否下载
	/**
	 * True once MakeSureIsDown finds the book already stored; while true, startDownBook skips its
	 * bookshelf call.
	 */
	private boolean IsAddStore = false;// 是否加入书架
	private int AnimationDuration =  1000;//动画时间
	private FrameLayout animation_viewGroup;//动画层
	/**
	 * Counts fly-to-cart animations still running; onAnimationStart raises it, onAnimationEnd
	 * lowers it, and reaching 0 triggers cleanup of the overlay.
	 */
	private int number = 0;
	/**
	 * When true, doAnim empties the overlay before adding a new animated view; myHandler and
	 * onLowMemory set it back to false.
	 */
	private boolean isClean = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.papersinfo);
		context = this;
		initViews();
		initDate();
		animation_viewGroup = createAnimLayout();
	}
	
	// 动画结束后清理动画层
		private Handler myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 0 comes from setAnim's listener once the last running animation ends; it
				// empties the overlay and resets isClean so the next doAnim adds its view without
				// clearing first.
				switch (msg.what) {
				case 0:
					try {
						animation_viewGroup.removeAllViews();
					} catch (Exception e) {
					}
					isClean = false;
					break;
				}
			}
		};
/**
 * The returned listener reruns the whole initDate load; it is handed to the no-network,
 * empty-reply and parse-error tip layouts as their retry action.
 */
private View.OnClickListener getTryAgainListener() {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initDate();
			}
		};
	};

	/**
	 * Because onCreate already called initDate, a fresh launch runs it twice, once from each
	 * callback, and each run sends the book-info, cart-check and, when logged in and bound, the
	 * cart-price requests again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		initDate();
		
	}

	/**
	 * Binds every view once and creates the DAO; userid is read here only, and getIFhavebook
	 * reuses it on each initDate, while initPrice reads a fresh reader id.
	 */
	private void initViews() {
		dao = new BookInforDao(this);
		userid = String.valueOf(Reader.getInstance(context).getReaderid());
		noDateLayout= (LinearLayout) findViewById(R.id.noDateLayout);
		bookTitleView = (TextView) findViewById(R.id.bookTitleView);
		authorView = (TextView) findViewById(R.id.authorView);
		picfileView = (ImageView) findViewById(R.id.picfileView);
		holdStateNum = (TextView) findViewById(R.id.holdStateNum);
		tv_isbn=(TextView) findViewById(R.id.bookisbn);
		recommendNumView = (TextView) findViewById(R.id.recommendNumView);
		recommendNumImageView1 = (ImageView) findViewById(R.id.recommendNumImageView1);
		recommendNumImageView2 = (ImageView) findViewById(R.id.recommendNumImageView2);
		recommendNumImageView3 = (ImageView) findViewById(R.id.recommendNumImageView3);
		recommendNumImageView4 = (ImageView) findViewById(R.id.recommendNumImageView4);
		recommendNumImageView5 = (ImageView) findViewById(R.id.recommendNumImageView5);
		publishView = (TextView) findViewById(R.id.publishView);
		publishdateView = (TextView) findViewById(R.id.publishdateView);

		holdStateLinearLayout = (LinearLayout) findViewById(R.id.holdStateLinearLayout);

		holdStateView = (TextView) findViewById(R.id.holdStateView);

		recommendBtn = (ImageView) findViewById(R.id.recommendBtn);
		addstore = (Button)findViewById(R.id.addstore);
		fang_wen = (Button)findViewById(R.id.fang_wen);
		quehuo_txt =(TextView)findViewById(R.id.quehuo_txt);
		bt_singlebor =(Button) findViewById(R.id.bt_singlebor);
		bt_allbor =(LinearLayout) findViewById(R.id.bt_allbor);
		caiyunBtn = (Button) findViewById(R.id.caiyunBtn);
		caiyunBtn1 = (Button) findViewById(R.id.caiyunBtn1);
		shopcar = (Button) findViewById(R.id.shopcar);
		shopcars=(RelativeLayout) findViewById(R.id.shopcars);
		price_txt =(TextView) findViewById(R.id.price_txt);
		price_all =(TextView) findViewById(R.id.price_all);
		ll_layt =(RelativeLayout)findViewById(R.id.ll_layt);
		ll_layt1 = (LinearLayout) findViewById(R.id.ll_layt1);
		ll_layt2 =(LinearLayout) findViewById(R.id.ll_layt2);
		scan_state =(RelativeLayout) findViewById(R.id.scan_state);
		rl_canvers = (RelativeLayout) findViewById(R.id.rl_canvers);
		// The popup is built once and shown below fang_wen on each click; it is constructed
		// focusable, and the dismiss listener set in initDate hides the rl_canvers cover when it
		// closes.
		mPopView=LayoutInflater.from(context).inflate(
				R.layout.rules_pop, null);
		mPopupWindow = new PopupWindow(mPopView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		rl_yuntext = (RelativeLayout)findViewById(R.id.rl_yuntext);
		filesize = (TextView)findViewById(R.id.filesize);
		tv_jianjie = (TextView)findViewById(R.id.jianjie);
		tv_mulu =  (TextView)findViewById(R.id.mulu);
		txt_reconmm =(TextView)findViewById(R.id.txt_reconmm);
		recommendBtn = (ImageView) findViewById(R.id.recommendBtn);
		tv_jianjie.setOnClickListener(this);
		tv_mulu.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		LayoutInflater  mLi = LayoutInflater.from(this);
		View view0 = mLi.inflate(R.layout.vp_page0, null);
		View view1 = mLi.inflate(R.layout.vp_page1,  null);
		ll_jj = (LinearLayout) view0.findViewById(R.id.ll_jj);
		ll_ml =(LinearLayout) view1.findViewById(R.id.ll_ml);
		tv_jj =(TextView) view0.findViewById(R.id.tv_txt);
		tv_ml =(TextView) view1.findViewById(R.id.tv_txts);
		// Page 0 holds the description and page 1 the directory; these indices must match
		// onClick's setCurrentItem calls and the cases in MyOnPageChangeListener.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view0);
		views.add(view1);
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			
			
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough to match a page to its view.
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				
				return views.size();
			}
			// Pages stay in the views list after removal, so instantiateItem can add the same view
			// instances back when the user swipes again.
			@Override
			public void destroyItem(View container, int position, Object object) {
				
				((ViewPager) container).removeView(views.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
		ll_liread = (LinearLayout) findViewById(R.id.ll_liread);
		borrowedBtn = (Button) findViewById(R.id.borrowedBtn);
		readBtn = (Button) findViewById(R.id.readBtn);
		rl_yuntext.setVisibility(View.GONE);
		// Local-borrow mode 1 shows the scan panel and disables both cloud-borrow controls, so
		// caiyun and caiyunadd then do nothing past their login and bind checks; mode 2 shows the
		// panel with the controls left enabled; any other value leaves scan_state as the layout
		// defines it.
		if(Reader.getInstance(context).getIslocaleborrow()==1){
			scan_state.setVisibility(View.VISIBLE);
			bt_singlebor.setEnabled(false);
			bt_allbor.setEnabled(false);
		}else if(Reader.getInstance(context).getIslocaleborrow()==2){
			scan_state.setVisibility(View.VISIBLE);
		}
	}

	private void initDate() {
		// The launching intent must carry extras, and a missing or non-positive bookID shows an
		// error tip. Both early returns also skip the popup listeners, the cart check and the
		// price setup at the end of this method.
		if (!Tools.getNetState(this)) {
			
			TipUtil.ShowNoNet(this, this.getWindow().getDecorView(), getTryAgainListener());
			return;
		}
		Bundle extras = getIntent().getExtras();
		bookID = extras.getLong("bookID", 0);
		
		
		if (bookID<=0) {
			TipUtil.ShowTipMsg(this, this.getWindow().getDecorView(), "图书ID错误，bookID="+bookID);
			
			return;
		}
		// The request sends only bookID; the callback below fills bookInfo and bean before any
		// button handler can use their fields.
		String url = URLConstants.getUrl(context) + URLConstants.BOOK_INFO_URL;
		Map<String, String> map = new HashMap<String, java.lang.String>();
		map.put("bookID", String.valueOf(bookID));
		TipUtil.ShowloadingTip(this, this.getWindow().getDecorView());
		new NetBaseService(url, map, new NetCallback() {
			public void onCallback(String result) {
				TipUtil.hideTipLayout(PaperBookInfoActivity3.this.getWindow().getDecorView());
				// An empty reply shows the no-return tip with a retry; a non-empty reply that is
				// not valid JSON lands in the JSONException branch, which shows the exception tip
				// with the same retry.
				if (result.isEmpty()) {
					TipUtil.ShowNoReturn(PaperBookInfoActivity3.this, 
							PaperBookInfoActivity3.this.getWindow().getDecorView(), 
							getTryAgainListener());
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// 返回消息码 0-成功
						int code = jsonObject.getInt("returnflag");
						if (code == 0) {
							TipUtil.hideTipLayout(PaperBookInfoActivity3.this.getWindow().getDecorView());
							String bookJson = jsonObject.getString("book");
							bookInfo = parseBookInfo(bookJson);
							// 获取eid
							String eids;
							// Without an "eid" key both the field and the stored string become 0.
							// With the key present, a non-numeric value makes Long.valueOf throw
							// NumberFormatException, which the JSONException handler below does
							// not catch.
							if(jsonObject.has("eid")){
								
								eids= jsonObject.getString("eid");
								eid = Long.valueOf(eids);
							}else{
								eid = 0;
								eids= "0";
							}
				
							bookInfo.setEid(eids);
							initDateToView();
						} else {
							TipUtil.ShowTipMsg(PaperBookInfoActivity3.this, 
									PaperBookInfoActivity3.this.getWindow().getDecorView(), 
										"获取图书信息失败！");
						}
					} catch (JSONException e) {
						TipUtil.ShowExceptionTip(PaperBookInfoActivity3.this, 
								PaperBookInfoActivity3.this.getWindow().getDecorView(), 
									getTryAgainListener());
						e.printStackTrace();
					}
				}

			}

			// initActionButton goes first so the holding and cloud-state requests start while the
			// text fields are filled; their replies arrive later on their own.
			private void initDateToView() {
				initActionButton(0);
				bookTitleView.setText(Tools.parseString(bookInfo.getBookTitle()));
				authorView.setText(Tools.parseString(bookInfo.getAuthor()));
				publishView.setText(Tools.parseString(bookInfo.getPublish()));
				publishdateView.setText(Tools.parseString(bookInfo.getPublishdate()));
				tv_isbn.setText(Tools.parseString(bookInfo.getISBN()));
				String picfile = bookInfo.getPicfile();
				if (picfile.isEmpty()) {
					picfileView.setImageResource(R.drawable.loading);
				} else {
					// Double quotes are stripped from the cover URL before loading; an empty URL
					// keeps the loading drawable.
					String str_image = picfile.replaceAll("\"", "");
					loadImage(str_image, picfileView, null, R.drawable.loading);
				}
				filesize.setText(Tools.parseString(bookInfo.getBookprice())+"元");	
				price_txt.setText("￥"+ Tools.parseString(bookInfo.getBookprice()) +"元");
				String bookdesc = Tools.parseString(bookInfo.getBookdesc());
				String bookdir =  Tools.parseString(bookInfo.getBookdir());
				String  eid = Tools.parseString(bookInfo.getEid());
				// An empty description or directory shows the nodata background, centred with 60
				// px of top padding; otherwise the description gets four leading tabs as an indent
				// and the directory is shown as received.
				if (bookdesc.isEmpty()) {
					ll_jj.setPadding(0, 60, 0, 0);
					ll_jj.setGravity(Gravity.CENTER);
					tv_jj.setBackgroundResource(R.drawable.nodata);
				} else {
					tv_jj.setText("\t\t\t\t"+bookdesc);
				}
				


				if (bookdir.isEmpty()) {
					ll_ml.setPadding(0, 60, 0, 0);
					ll_ml.setGravity(Gravity.CENTER);
					tv_ml.setBackgroundResource(R.drawable.nodata);
				} else {
					tv_ml.setText(bookdir);
				}

				// Setting the listener replaces any earlier one, so repeated loads keep only one
				// listener on the pager.
				mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

				if(eid.equals("0")){
				}
			}

			// Each bookType value falls to the default case, so the argument does not change the
			// result and initButtonState always runs.
			private void initActionButton(Integer bookType) {
				switch (bookType) {
				default:
					initButtonState();
					break;
				}
			}

			// Logged-out and unbound readers get the same result: setHoldState(-1) hides the
			// holding row and the three action panels are hidden. Only a logged-in, bound reader
			// triggers the two network queries.
			private void initButtonState() {
				if (!Reader.getInstance(PaperBookInfoActivity3.this).checkToken()) {
					// 未登录
					setHoldState(-1, "0");
					rl_yuntext.setVisibility(View.GONE);
					ll_layt.setVisibility(View.GONE);
					ll_layt2.setVisibility(View.GONE);

				}else if (!Reader.getInstance(PaperBookInfoActivity3.this).checkBind()) {
					// 未绑定
					setHoldState(-1, "0");
					rl_yuntext.setVisibility(View.GONE);
					ll_layt.setVisibility(View.GONE);
					ll_layt2.setVisibility(View.GONE);
				} else {
	                   // The recommend panel is shown only when the reader's recommend setting is
	                   // 1; otherwise it keeps its layout visibility.
	                   if(Reader.getInstance(PaperBookInfoActivity3.this.context).getIsrecommend()==1){
	                			ll_layt.setVisibility(View.VISIBLE);
	                		}
						initRecommendBtnState();
						initGetCaiyunService();
				}
			}
			// 获取图书是否有云藏以及绑定用户的图书数量
			private void initGetCaiyunService() {
				// The holdStateView text checked in this callback is written by
				// initRecommendBtnState's separate request, so the branch taken depends on which
				// reply arrives first; before that reply the text is whatever the layout holds.
				getBookService().getCaiyunState(PaperBookInfoActivity3.this, bookInfo.getRecordid(), new BookInfoCYCallback(){

					@Override
					public void onCallCYback(boolean cyState,String cyString) {
						if (cyState) {
							rl_yuntext.setVisibility(View.GONE);
					       
						} else {
							rl_yuntext.setVisibility(View.GONE);
							// With no message, ll_layt2 is hidden in every case and ll_layt1 too
							// unless the holding text reads 无馆藏.
							if(cyString.equals("")){
								String gc = holdStateView.getText().toString().trim();
								if(gc.equals("无馆藏")){
									ll_layt2.setVisibility(View.GONE);
								}else if(gc.equals("有馆藏")){
									ll_layt1.setVisibility(View.GONE);
									ll_layt2.setVisibility(View.GONE);
								}else{
									ll_layt1.setVisibility(View.GONE);
									ll_layt2.setVisibility(View.GONE);
								}
							}else{
								// A non-empty message is shown in red and disables single
								// borrowing; cart adding stays enabled only when the message is
								// exactly 借购数已满.
								rl_yuntext.setVisibility(View.VISIBLE);				
								quehuo_txt.setText(cyString);
								quehuo_txt.setTextColor(Color.RED);
								bt_singlebor.setEnabled(false);
								if(!cyString.equals("借购数已满")){
									bt_allbor.setEnabled(false);
								}
								String gc = holdStateView.getText().toString().trim();
								if(gc.equals("无馆藏")){
									ll_layt1.setVisibility(View.GONE);
									ll_layt2.setVisibility(View.GONE);
								}else if(gc.equals("有馆藏")){
									ll_layt1.setVisibility(View.GONE);
									ll_layt2.setVisibility(View.GONE);
								}else{
									ll_layt1.setVisibility(View.GONE);
									ll_layt2.setVisibility(View.GONE);
								}
							}					
						}
					}				
				});
			}

			// Asks the server for the holding and flow status of this book; bookID comes from
			// bookInfo's record id, which parseBookInfo set to the activity's bookID.
			private void initRecommendBtnState() {
				String url = URLConstants.getUrl(PaperBookInfoActivity3.this.context)
						+ URLConstants.CHECK_HOLDSTATE_URL;
				Map<String, String> map = new HashMap<String, java.lang.String>();
				map.put("bookID",String.valueOf(bookInfo.getRecordid()));
				map.put("userID",String.valueOf(Reader.getInstance(PaperBookInfoActivity3.this).getReaderid()));
				map.put("booktype", "0");
				new NetBaseService(url, map, new NetCallback() {
					public void onCallback(String result) {
						if (result.isEmpty()) {
							Tools.showTipDialog(PaperBookInfoActivity3.this, "获取馆藏信息失败！");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// 返回消息码 0-成功；1-失败
								int code = jsonObject.getInt("returnflag");
								// A holdingStatus of "yes" means state 1, with bookcopynum as the
								// count; without that key the count is "0", which hides
								// holdStateNum.
								if (code == 0) {
									// 有馆藏
									if (jsonObject.has("holdingStatus")
											&& jsonObject.getString("holdingStatus").equals("yes")) {
										String bookcopy = "0";
										if (jsonObject.has("bookcopynum")) {
											bookcopy = jsonObject.getString("bookcopynum");
										}
										setHoldState(1, bookcopy);
									} else {
										// A missing flowstatus key throws JSONException and shows
										// the JSON error dialog. The status is then mapped: empty
										// gives state 0, "1" or "2" give state 2, "3" or "5" give
										// state 1 with the recommend button hidden, "4" gives
										// state 1, and anything else shows a dialog.
										String flowstatus = jsonObject.getString("flowstatus");
										if (flowstatus.isEmpty()) {
											if (!Reader.getInstance(PaperBookInfoActivity3.this.context).checkBind()) {
												setHoldState(0, "0");

											} else {
												setHoldState(0, "0");

											}
											// Order matters here: setHoldState(0) has just
											// selected the recommend button, and
											// setRecommendButton(true) clears that selection again
											// for a bound reader, while false leaves it selected.
											boolean recomendstatus = jsonObject.getBoolean("recomendstatus");
											if (recomendstatus) {
												setRecommendButton(true);
											} else {
												setRecommendButton(false);
											}
										} else if (flowstatus.equals("1") || flowstatus.equals("2")) {
											setHoldState(2, "0");

										} else if (flowstatus.equals("5") || flowstatus.equals("3")) {
											setHoldState(1, "0");
											recommendBtn.setVisibility(View.GONE);
										} else if (flowstatus.equals("4")) {
											setHoldState(1, "0");
											boolean recomendstatus = jsonObject.getBoolean("recomendstatus");
										} else {
											Tools.showTipDialog(PaperBookInfoActivity3.this,
													"馆藏状态接口中流程状态码不能识别！flowstatus=" + flowstatus);
										}
									}
								} else if (code == 1) {
									Tools.showTipDialog(PaperBookInfoActivity3.this, "馆藏状态接口查询失败！");
								} else {
									Tools.showTipDialog(PaperBookInfoActivity3.this,
											"验证馆藏接口返回结果码不能识别！code=" + code);
								}
							} catch (JSONException e) {
								Tools.showTipDialog(PaperBookInfoActivity3.this, "解析验证馆藏接口返回信息时出现JSON异常！！");
								e.printStackTrace();
							}
						}
					}
				}).post();
			}

			// Builds a fresh BookInfo from the "book" JSON string; a string that is not a JSON
			// object throws JSONException, which initDate's callback handles with the exception
			// tip.
			private BookInfo parseBookInfo(String bookJson) throws JSONException {
				JSONObject bookJsonObject = new JSONObject(bookJson);
				BookInfo bookInfo = new BookInfo();
				bookInfo.setBookTitle(Tools.findValue(bookJsonObject, "booktitle"));
				bookInfo.setAuthor(Tools.findValue(bookJsonObject, "author"));
				bookInfo.setISBN(Tools.findValue(bookJsonObject, "isbn"));
				bookInfo.setPicfile(Tools.findValue(bookJsonObject, "picfile"));
				bookInfo.setPublish(Tools.findValue(bookJsonObject, "publish"));
				bookInfo.setPublishdate(Tools.findValue(bookJsonObject, "publishdate"));
				bookInfo.setBookprice(Tools.findValue(bookJsonObject, "bookprice"));
				// moduleID "0" is later parsed with Integer.parseInt in addBookshelfBook and
				// borrowedEBook, so it must stay numeric.
				bookInfo.setModuleID("0");
				String  bookdesc = Tools.findValue(bookJsonObject, "bookdesc");
				if(bookdesc.isEmpty()){
					bookInfo.setBookdesc("");
				}else{
					bookInfo.setBookdesc(bookdesc);
				}
				String  bookdir =Tools.findValue(bookJsonObject, "bookdir");
				if(bookdir.isEmpty()){
					bookInfo.setBookdir("");
				}else{
					bookInfo.setBookdir(bookdir);
				}
				bookInfo.setEpubfile(Tools.findValue(bookJsonObject, "epubfile"));
				bookInfo.setNosymbolisbn(Tools.findValue(bookJsonObject, "nosymbolisbn"));
				// A missing or non-numeric bookscore or recommendcount leaves that field at its default.
				try {
					bookInfo.setBookscore(Double.parseDouble(Tools.findValue(bookJsonObject, "bookscore")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					bookInfo.setRecommendcount(Integer.parseInt(Tools.findValue(bookJsonObject, "recommendcount")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The record id is taken from the intent's bookID, not from the JSON;
				// initLocalData then copies this object's identity fields into bean.
				bookInfo.setRecordid(bookID);
				initLocalData(bookInfo);
				return bookInfo;
			}
		}).post();
		// Rerunning initDate replaces this listener rather than stacking it; the cover hidden here
		// is shown by the fang_wen click below.
		this.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		    @Override
		    public void onDismiss() {
		    	rl_canvers.setVisibility(View.GONE);
		    }
		   });
		// Each click sets the white background, focus and outside-touch on the popup before
		// update() pushes them to the shown window; rl_canvers stays visible as a cover until the
		// dismiss listener hides it.
		this.fang_wen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PaperBookInfoActivity3.this.mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
				PaperBookInfoActivity3.this.mPopupWindow.showAsDropDown(PaperBookInfoActivity3.this.fang_wen, 0, 0);
				PaperBookInfoActivity3.this.mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
							
				PaperBookInfoActivity3.this.mPopupWindow.setFocusable(true);  
				PaperBookInfoActivity3.this.mPopupWindow.setOutsideTouchable(true); 
				PaperBookInfoActivity3.this.mPopupWindow.update();
				rl_canvers.setVisibility(View.VISIBLE);				
			}
		});
		// The cart check uses the userid captured in initViews. The cart total is fetched only for
		// a logged-in, bound reader; anyone else sees ￥0.
		getIFhavebook(userid,bookID);
    	if (Reader.getInstance(context).checkToken()&&Reader.getInstance(context).checkBind()) {
    		initPrice();
    	}else {
    		price_all.setText("￥0");
    	}
	}
	private void initPrice(){
		// This local userid shadows the field and reads the current reader id on each call.
		String userid = String.valueOf(Reader.getInstance(context).getReaderid());
		userService.getShopcarlist(context, userid, new NetCallback() {
    		@Override
    		public void onCallback(String result) {
    			if(result.isEmpty()){
    				Log.e(TAG, "购物车为空");
    			}else {
    				try {
    					// A missing borrowcartlist key, a malformed array or an entry without
    					// bookprice throws JSONException, which is only printed, so price_all
    					// keeps its previous text; an empty reply is only logged.
    					JSONObject jsObject = new JSONObject(result);
    					String json = jsObject.getString("borrowcartlist");
    				    
    					JSONArray jsonArray = new JSONArray(json);
    					if(jsonArray.length()!=0){
    						BigDecimal price = BigDecimal.ZERO; 
    						
    						for (int i = 0; i < jsonArray.length(); i++) {
        						// Prices are read as decimals and summed. Example: prices 12 and 30.5
        						// show "￥42.5". Trailing zeros are dropped from the total.
        						BigDecimal p= BigDecimal.valueOf(jsonArray.getJSONObject(i).getDouble("bookprice"));
        						price=price.add(p);
							}
    						price_all.setText("￥"+price.stripTrailingZeros().toPlainString());
    					}else{
    						price_all.setText("￥0");
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	});
	}

	/**
	 * Copies identity fields into bean, the shared record that setCollectBookAction,
	 * addBookshelfBook and recommendBook store; fields set by earlier actions, such as rackid,
	 * remain on the reused object.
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
	
	// 异步加载图书封面
			public void loadImage(final String imageUrl, final ImageView imgView, final View bar,
					int defImgResId) {
				// An empty URL only hides the progress view, if one is given, and leaves the image
				// as it was; callers pass null for bar.
				if (imageUrl.isEmpty()) {
					if (bar != null) {
						bar.setVisibility(View.GONE);
					}
					return;
				}
				
					
				// The tag records which URL this view was last asked to show; the load callback
				// below writes to the captured imgView directly.
				imgView.setTag(imageUrl);
				
				if (asynLoaderImage == null) {
					asynLoaderImage = AsyncImageLoader.getInstance(context);
				}
				Drawable cachedImage = asynLoaderImage.loadDrawable(context, imageUrl,
						new AsyncImageLoader.OnSetImageCallback<Drawable>() {

							@Override
							public void imageLoaded(Drawable result, String imageUrl) {
								ImageView imageViewByTag = imgView;
								if (result != null && imageViewByTag != null) {
									imageViewByTag.setImageDrawable(result);
								}
								if (bar != null) {
									bar.setVisibility(View.GONE);
								}
							}
						});
				// 缓存中已有图片时直接显示
				if (cachedImage != null) {
					// A non-null return means the image was already cached and is shown at once;
					// otherwise the callback shows it once loading ends.
					if (bar != null) {
						bar.setVisibility(View.GONE);
					}
					imgView.setImageDrawable(cachedImage);
				}
			}

	// 当用户点击返回按钮
	public void back(View v) {
		// Closes this screen.
		finish();
	}

	// 当用户点击推荐按钮
	public void recommend(View v) {
		// Logged-out readers go to login, and unbound readers get a confirm dialog whose right
		// button opens CyAccountnum. After that, the text "gc" in txt_reconmm marks a book that is
		// already held, being bought or recommended (set by setHoldState states 1 and 2 and by a
		// successful recommendBook), and blocks a repeat request.
		if (!Reader.getInstance(this).checkToken()) {
			Tools.gotoActivity(this, LoginActivity.class, true);
			return;
		}
		if (!Reader.getInstance(this).checkBind()) {
			Tools.showConfirmDialog(context, getString(R.string.dialogBingAsk),
					getString(R.string.dialogAfterAskBotton), getString(R.string.dialogBindBotton),
					new ConfirmDialogCallback() {

						@Override
						public void onLeftCallback() {

						}

						@Override
						public void onRightCallback() {
							Tools.gotoActivity(PaperBookInfoActivity3.this.context, CyAccountnum.class, true);
						}
					});

			return;
		}
	   if(!((String)this.txt_reconmm.getText()).equals("gc")){
			recommendBook();
	   }
	}
	
	//扫码借阅按钮
	public void scanborro(View v){

		// Same login and bind gate as recommend; afterwards it builds a one-item borrow list from
		// bean and bookInfo and opens ScanBorrowActivity.
		if (!Reader.getInstance(this).checkToken()) {
			Tools.gotoActivity(this, LoginActivity.class, true);
			return;
		}
		if (!Reader.getInstance(this).checkBind()) {
			Tools.showConfirmDialog(context, getString(R.string.dialogBingAsk),
					getString(R.string.dialogAfterAskBotton), getString(R.string.dialogBindBotton),
					new ConfirmDialogCallback() {

						@Override
						public void onLeftCallback() {

						}

						@Override
						public void onRightCallback() {
							Tools.gotoActivity(PaperBookInfoActivity3.this.context, CyAccountnum.class, true);
						}
					});

			return;
		}
		String bookprice = bookInfo.getBookprice();
		if (bookprice == null) {
			Tools.showToast(this, "获取图书信息失败！");
			return;
		}
		// The static ShoppingCanst.list is replaced, not appended to, so the next screen sees only
		// this book, with cart id 0 and already selected.
		ShoppingCanst.list = new ArrayList<Borrowcartlist>();
		Borrowcartlist params = new Borrowcartlist();
		params.setAuthor(bean.author);
		params.setCartid(0);
		params.setPicfile(bean.picurl);
		params.setBooktitle(bean.booktitle);
		// An empty or blank price becomes 0, and "25.50" becomes 25.5; a non-numeric price makes
		// Double.valueOf throw NumberFormatException.
		Double price =bookprice.trim().isEmpty() ? 0d : Double.valueOf(bookprice);
		params.setBookprice(price);
		params.setRecordid(bookID);
		params.setKexuan(true);
		ShoppingCanst.list.add(params);
		Intent intent = new Intent(this, ScanBorrowActivity.class);
		intent.putExtra("shopIndex","0");
		startActivity(intent);
	
	}

	// 当用户点击添加书架按钮
	public void addBookshelf(View v) {
		// A logged-out reader is sent to login and this screen is finished, unlike the other
		// handlers, which keep it open.
		if (Reader.getInstance(this).checkToken()) {
			addBookshelfBook();
		} else {
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
		}
	}
	// 跳转到购物车页面
	public void addBookshop(View v){
		// An unbound reader goes straight to CyAccountnum with no confirm dialog, unlike the other
		// cloud actions.
		if (!Reader.getInstance(this).checkToken()) {
			Tools.gotoActivity(this, LoginActivity.class, true);
			return;
		}
		if (!Reader.getInstance(this).checkBind()) {
			Tools.gotoActivity(this, CyAccountnum.class, true);
			return;
		}		
		Tools.gotoActivity(this, ShopcarActivity.class, true);
	}
	// 当用户点击去电子书查看
	public void gotoEBookInfo(View v) {
		// eid is 0 when the book-info reply had no "eid" key.
		Tools.gotoEbookInfo(this, eid);
	}

	// 当用户点击设置藏书
	public void setCollectBook(View v) {
		if (Reader.getInstance(this).checkToken()) {
			setCollectBookAction();
		} else {
			Tools.gotoActivity(this, LoginActivity.class, true);
			finish();
		}
	}

	// 云书馆借阅事件
		public void caiyun(View v) {
			// Same login and bind gate, then the same one-item list as scanborro, passed to
			// CaiyunShoppinfo. Nothing happens while bt_singlebor is disabled, which local-borrow
			// mode 1 or a cloud-state message can cause.
			if (!Reader.getInstance(this).checkToken()) {
				Tools.gotoActivity(this, LoginActivity.class, true);
				return;
			}
			if (!Reader.getInstance(this).checkBind()) {
				Tools.showConfirmDialog(context, getString(R.string.dialogBingAsk),
						getString(R.string.dialogAfterAskBotton), getString(R.string.dialogBindBotton),
						new ConfirmDialogCallback() {

							@Override
							public void onLeftCallback() {

							}

							@Override
							public void onRightCallback() {
								Tools.gotoActivity(PaperBookInfoActivity3.this.context, CyAccountnum.class, true);
							}
						});
				return;
			}
			if(bt_singlebor.isEnabled()){
				String bookprice = bookInfo.getBookprice();
				if (bookprice == null) {
					Tools.showToast(this, "获取图书信息失败！");
					return;
				}
				ShoppingCanst.list = new ArrayList<Borrowcartlist>();
				Borrowcartlist params = new Borrowcartlist();
				params.setAuthor(bean.author);
				params.setCartid(0);
				params.setPicfile(bean.picurl);
				params.setBooktitle(bean.booktitle);
				Double price =bookprice.trim().isEmpty() ? 0d : Double.valueOf(bookprice);
				params.setBookprice(price);
				params.setRecordid(bookID);
				params.setKexuan(true);
				ShoppingCanst.list.add(params);
				Intent intent = new Intent(this, CaiyunShoppinfo.class);
				intent.putExtra("shopIndex","0");
				startActivity(intent);
				
			}
		}
		  // 添加购物车
		public void caiyunadd(View v){
			// Acts only while bt_allbor is enabled; getIFhavebook, a full-cart message and a
			// successful add can each disable it.
			if (!Reader.getInstance(this).checkToken()) {
				Tools.gotoActivity(this, LoginActivity.class, true);
				return;
			}
			if (!Reader.getInstance(this).checkBind()) {
				Tools.showConfirmDialog(context, getString(R.string.dialogBingAsk),
						getString(R.string.dialogAfterAskBotton), getString(R.string.dialogBindBotton),
						new ConfirmDialogCallback() {

							@Override
							public void onLeftCallback() {

							}

							@Override
							public void onRightCallback() {
								Tools.gotoActivity(PaperBookInfoActivity3.this.context, CyAccountnum.class, true);
							}
						});
				return;
			}
			if(bt_allbor.isEnabled()){
				// 添加到购物车--根据图书id
				long userid =Reader.getInstance(context).getReaderid();
				long libid =Reader.getInstance(context).getLibraryid();
				getaddshopcar(userid,bookID,libid);
				// initPrice is requested right after the add request is posted, not from its
				// callback, so the two replies are independent and the total may not yet include
				// this book.
				initPrice();
			}		
		}
		private void taketocar(){
				// The start point is the cover's window position and the image is its current
				// drawable, so the animation begins exactly over the cover.
				int[] start_location = new int[2];
				picfileView.getLocationInWindow(start_location);//拿到当前选中对象的坐标系位置属性字段
				Drawable drawable = picfileView.getDrawable();
				doAnim(drawable, start_location);
		}

	public PaperBookInfoActivity3() {
		super();
	}

	private BookService getBookService() {
		// Created lazily on first use and then reused for every call in this activity.
		if (bookService == null) {
			bookService = new BookService();
		}
		return bookService;
	}

	// 设置藏书
	private void setCollectBookAction() {
		// Codes -1 and 1 both report that the book is already collected; code 0 marks bean as
		// collected, stores the returned id and inserts bean into CollectBookDao. Any other code
		// shows nothing.
		getBookService().setCollectBook(this,bookInfo.getRecordid(), new BookCallback2() {
			
			@Override
			public void onCallback(int code, long cbookid) {
				if (code==-1) {
					Tools.showTipDialog(PaperBookInfoActivity3.this, "你已经添加过本书为藏书！");
				} else if(code ==0){
					bean.IsCollectBook = "1";
					bean.collectid = String.valueOf(cbookid);
					CollectBookDao dao = new CollectBookDao(PaperBookInfoActivity3.this);
					dao.insert(bean);
					Tools.showToast(PaperBookInfoActivity3.this, "标为藏书成功！");
				}else if(code ==1){
					Tools.showTipDialog(PaperBookInfoActivity3.this, "你已经添加过本书为藏书！");
				}
				
			}
		});
		
	}

	/**
	 * 加入书架
	 */
	private void addBookshelfBook() {
		String addBookshelfUrl =  URLConstants.getUrl(context) + URLConstants.ADD_BOOKSHELF_URL;
		// moduleID is parsed to an int, which works for the "0" set by parseBookInfo. On code 0
		// the returned rack id, sort id 0 and not-collected flag are stored on bean before it is
		// inserted into the local bookshelf table.
		getBookService().addBookshelf(this, bookInfo.getRecordid(), Integer.parseInt(bookInfo.getModuleID()), 1, new BookCallback2() {
			
			@Override
			public void onCallback(int code,long rackid) {
				if(code ==-1){
					Tools.showToast(PaperBookInfoActivity3.this, "加入书架失败！");
				}else if(code ==0){
					BookInforDao dao = new BookInforDao(PaperBookInfoActivity3.this);
					bean.sortid = 0;
					bean.rackid = String.valueOf(rackid);
					bean.IsCollectBook="0";
					dao.insert(bean);
					Tools.showToast(PaperBookInfoActivity3.this, "加入书架成功！");
				}else if(code ==1){
					Tools.showToast(PaperBookInfoActivity3.this, "已经加入书架，无需重复加入！");
				}
				
			}
		});
	}

	/**
	 * 荐购图书
	 */
	private void recommendBook() {
		// The request carries this book's record id, the reader id and booktype "0", the same
		// parameters as the holding query.
		String url = URLConstants.getUrl(context) + URLConstants.Recommendate_BOOK_URL;
		Map<String, String> map = new HashMap<String, java.lang.String>();
		map.put("bookID", String.valueOf(bookInfo.getRecordid()));
		map.put("userID", String.valueOf(Reader.getInstance(this).getReaderid()));
		map.put("booktype", "0");
		Log.e("asdddd", url+String.valueOf(bookInfo.getRecordid())+":"+String.valueOf(Reader.getInstance(this).getReaderid()));
		new NetBaseService(url, map, new NetCallback() {
			public void onCallback(String result) {
				if (result.isEmpty()) {
					Tools.showTipDialog(PaperBookInfoActivity3.this, "图书荐购接口返回数据为空！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// 返回消息码 0-成功
						int code = jsonObject.getInt("returnflag");
						// Success stores bean with status "2" through the activity's BookInforDao,
						// clears the recommend selection and sets the "gc" marker so recommend()
						// will not send again; codes 1 and 2 show the same already-recommended
						// dialog.
						if (code == 0) {
							bean.IsEbookStatus = "2";
							dao.insert(bean);
							recommendBtn.setSelected(false);
							txt_reconmm.setText("gc");
							Tools.showToast(PaperBookInfoActivity3.this, "荐购成功！");
						} else if (code == 1) {
							Tools.showTipDialog(PaperBookInfoActivity3.this, "已荐购，请勿重复荐购！");
						} else if (code == 2) {
							Tools.showTipDialog(PaperBookInfoActivity3.this, "已荐购，请勿重复荐购！");
						} else {
							Tools.showTipDialog(PaperBookInfoActivity3.this, "返回结果码不能识别！code=" + code);
						}
					} catch (JSONException e) {
						Tools.showTipDialog(PaperBookInfoActivity3.this, "荐购图书时应用出现异常！！");
						e.printStackTrace();
					}
				}

			}
		}).post();
	}

	/**
	 * 检查借购车中是否已有该书
	 */
	 public void getIFhavebook(String userid,long bookID){
		 // Asks whether this book is already in the reader's borrow cart; the reply's returnflag
		 // is read as a boolean, not as the numeric code used elsewhere.
		 String url = URLConstants.getUrl(context) + URLConstants.IFCARHAVE;
		 Map<String, String> map = new HashMap<String, java.lang.String>();
		 map.put("userid", userid);
		 map.put("recordid", String.valueOf(bookID));
		 new NetBaseService(url, map, new NetCallback() {
			 public void onCallback(String result) {
				if (result.isEmpty()) {
					Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						boolean flag = jsonObject.getBoolean("returnflag");
						// True disables cart adding, so caiyunadd becomes a no-op; false leaves
						// the control as it was, and nothing here enables it again.
						if (flag) {
							bt_allbor.setEnabled(false);
						}
					} catch (JSONException e) {
						MyLog.d(TAG,"应用出现异常！");
						e.printStackTrace();
					}
				}
				}
			}).post();
	 }
		/**
		 * 加入借购车
		 */
	 public void getaddshopcar(long userid,long bookID,long libraryid){
		 // Adds the book to the borrow cart for the reader's library; a true returnflag plays the
		 // cart animation and disables further adds, and false shows the cart-full dialog.
		 String url = URLConstants.getUrl(context) + URLConstants.ADDSHOPCARITEM;
		 Map<String, String> map = new HashMap<String, java.lang.String>();
		 map.put("userid", String.valueOf(userid));
		 map.put("recordid", String.valueOf(bookID));
		 map.put("libraryid", String.valueOf(libraryid));

		 new NetBaseService(url, map, new NetCallback() {

			public void onCallback(String result) {
				if (result.isEmpty()) {
					Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						boolean flag = jsonObject.getBoolean("returnflag");
						if (flag) {
							taketocar();
							Toast.makeText(context, "加入购物车成功", Toast.LENGTH_SHORT).show();
							bt_allbor.setEnabled(false);
						}else {
							Tools.showTipDialog(context, "借购车已满！");
						}
					} catch (JSONException e) {
						MyLog.d(TAG,"应用出现异常！");
						e.printStackTrace();
					}
				}
			}
		}).post();
	}

	/**
	 * Has no effect for an unbound reader. For a bound reader, true clears the selection and false
	 * selects the button.
	 */
	private void setRecommendButton(boolean state) {
		if (Reader.getInstance(context).checkBind()) {
			if (state) {
				recommendBtn.setSelected(false);
			} else {
				recommendBtn.setSelected(true);
			}
		}
	}

	/**
	 * States 0, 1 and 2 set the holding text and hide both action panels; any other value, such as
	 * the -1 used when logged out or unbound, hides the whole holding row. In state 1 a count of
	 * "3" shows "(3)" and "0" hides the count.
	 */
	private void setHoldState(int state, String num) {

		if (state == 0) {
			
			holdStateView.setText("无馆藏");
			ll_layt1.setVisibility(View.GONE);
			ll_layt2.setVisibility(View.GONE);
			recommendBtn.setSelected(true);
		} else if (state == 1) {// 馆藏
			holdStateView.setText("有馆藏");
			ll_layt1.setVisibility(View.GONE);
			ll_layt2.setVisibility(View.GONE);
			txt_reconmm.setText("gc");
			recommendBtn.setSelected(false);
			if (num.equals("0")) {
				holdStateNum.setVisibility(View.GONE);
			} else {
				holdStateNum.setText("(" + num + ")");
			}
		} else if (state == 2) {// 荐购
			holdStateView.setText("正在购买");
			holdStateView.setTextColor(Color.parseColor("#43DAC4"));
			ll_layt1.setVisibility(View.GONE);
			ll_layt2.setVisibility(View.GONE);
			
			txt_reconmm.setText("gc");
			recommendBtn.setSelected(false);
		} else {// 未登录
			holdStateLinearLayout.setVisibility(View.GONE);
		}
	}

	// 当用户点击借阅
	public void borrowed(View v) {
		// Same login and bind gate as the other handlers; after it, the button label decides the
		// action, and only the 借阅 label opens the e-book page for eid.
		if (!Reader.getInstance(this).checkToken()) {
			Tools.gotoActivity(this, LoginActivity.class, true);
			return;
		}
		if (!Reader.getInstance(this).checkBind()) {
			Tools.showConfirmDialog(context, getString(R.string.dialogBingAsk),
					getString(R.string.dialogAfterAskBotton), getString(R.string.dialogBindBotton),
					new ConfirmDialogCallback() {

						@Override
						public void onLeftCallback() {

						}

						@Override
						public void onRightCallback() {
							Tools.gotoActivity(PaperBookInfoActivity3.this.context, CyAccountnum.class, true);
						}
					});

			return;
		}
		String text = (String) borrowedBtn.getText();
		if (text.equals("借阅")) {
			Tools.gotoEbookInfo(this, eid);
		} else if (text.equals("已借阅")) {
			// 暂无动作
		}
	}

	// 当用户点击阅读/下载/试读
	public void read(View v) {
		// Opens the e-book page for eid whatever the button label says.
		Tools.gotoEbookInfo(this, eid);
	}

	/**
	 * 阅读图书
	 */
	public void readerto() {
		// The label and the two static flags together choose the action. For example, 阅读 with
		// neither flag set runs exeTask(0), which leads to the download dialog, and the same label
		// with both flags set opens the book. A finished download without the reading flag
		// downloads again, and any other combination, such as the 下载中 label with flags unset, does
		// nothing.
		String text = (String) readBtn.getText();
		if (text.equals("试读") && !isFinishDownload && !isReader) {
			// 试读状态下：下载文件。
			exeTask(0);
		} else if (text.equals("试读") && isFinishDownload && isReader) {
			onReader();
		} else if (text.equals("阅读") && !isFinishDownload && !isReader) {
			exeTask(0);
		} else if (text.equals("阅读") && isFinishDownload && isReader) {
			// 阅读状态下：阅读文件。
			onReader();
		} else if (isFinishDownload && !isReader) {
			exeTask(0);
		}

	}
	// 阅读操作
	private void onReader() {
		// Needs a non-empty bookPath, which WriteDatas or a stored record supplies. Both flags are
		// reset before opening, so the next readerto call starts from the download branch unless
		// MakeSureIsDown finds the stored book again. The open time is saved with bean before
		// OpenBookManager opens it by record, user and rack ids.
		if (!bean.bookPath.isEmpty()) {
			isReader = false;
			isFinishDownload = false;
			List<BookInfor> books = new ArrayList<BookInfor>();
			bean.bookOpenTime = DataUtils.getStrSystemTime("2");
			books.add(bean);
			dao.insert(bean, bean.userid);
			bean.toString();
			OpenBookManager.getInstance(context).openBook(bean.recordid, bean.userid, bean.rackid);
		}
	}

	@Override
	public void complete(String FilePath, Object obj1, Object obj2) {
		// An empty path is ignored and no state changes. Otherwise the label follows readFlag and
		// both flags are set, then logged-out readers open the file by path and logged-in readers
		// open it through the stored record.
		if (!FilePath.isEmpty()) {
			bookFile = FilePath;
			Toast.makeText(context, "图书下载成功!", Toast.LENGTH_SHORT).show();
			if (!readFlag) {
				readBtn.setText("阅读");
			} else {
				readBtn.setText("试读");
			}
			isFinishDownload = true;
			isReader = true;
			if (!Reader.getInstance(context).checkToken()) {
				onShiRead();
			} else {
				onReader();
			}
		}

	}
	@Override
	public void onClick(View v) {
		// Clicking a tab label moves the pager, and MyOnPageChangeListener then recolours the
		// labels.
		switch (v.getId()) {
		case R.id.jianjie:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.mulu:
			mViewPager.setCurrentItem(1);
			break;
		}
	}
	/**
	 * Colours the selected tab label #f85b1f and the other black, and records the page in
	 * currIndex; pages other than 0 and 1 only update currIndex.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				tv_mulu.setTextColor(Color.BLACK);
				tv_jianjie.setTextColor(Color.parseColor("#f85b1f"));
				break;
			
			case 1:
				tv_mulu.setTextColor(Color.parseColor("#f85b1f"));
				tv_jianjie.setTextColor(Color.BLACK);
				break;

			}
			currIndex = position;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	}
	/*
	 * 试读
	 */
	private void onShiRead() {
		// Opens the file by record id and path without writing anything to the database, and
		// resets both flags like onReader.
		if (!bean.bookPath.isEmpty()) {
			isReader = false;
			isFinishDownload = false;
			OpenBookManager.getInstance(context).openBook(bean.recordid, bean.bookPath);
		}
	}
	public void countBooktimes() {
		// Reports a download of the e-book, sending eid as bookID; codes 0 and 1 are silent, any
		// other code or unparsable JSON shows a dialog, and an empty reply is ignored.
		HashMap<String, String> params = new HashMap<>();
		String userID = String.valueOf(Reader.getInstance(this).getReaderid());
		params.put("userID", userID);
		params.put("bookID", String.valueOf(eid));
		String url = URLConstants.getUrl(context) + URLConstants.COUNT_EBOOK_DOWNLOAD_URL;
		new NetBaseService(url, params, new NetCallback() {
			@Override
			public void onCallback(String result) {
				if (!result.isEmpty()) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("returnflag");
						if (code != 0 && code != 1) {
							Tools.showTipDialog(PaperBookInfoActivity3.this, "返回结果码不能识别！code=" + code);
						}
					} catch (JSONException e) {
						Tools.showTipDialog(PaperBookInfoActivity3.this, "应用出现异常！！");
						e.printStackTrace();
					}
				}

			}
		}).post();
	}

	private void borrowedEBook() {

		// 借阅电子书
		long eid = Long.valueOf(bookInfo.getEid());
		getBookService().borrowedEBook(this, eid, new BookCallback4() {
			@Override
			public void onCallback(int code,String message) {
				if (code == -1) {
					Tools.showToast(PaperBookInfoActivity3.this, "借阅失败！");
				} else if (code == 0) {
					setBorrowedButton(true);
					readBtn.setVisibility(View.VISIBLE);
					readBtn.setText("阅读");
					readFlag = false;
					bean.IsEbookStatus = "0";
					bean.borrowTime = DataUtils.getStrSystemTime("2");
					bean.userid = String.valueOf(Reader.getInstance(context).getReaderid());
					// With a known rack id the record is stored directly; otherwise the book is
					// first added to the shelf (flag 0) and stored with the returned rack id on
					// code 0 or 1, while -1 only logs and shows a toast.
					if (bean.rackid != null && bean.rackid.length() > 0) {
						PaperBookInfoActivity3.this.dao.insert(bean);
					}else if(bean.rackid == null || bean.rackid.isEmpty()){
						getBookService().addBookshelf(PaperBookInfoActivity3.this, 
								bookInfo.getRecordid(), Integer.parseInt(bookInfo.getModuleID()), 0, new BookCallback2() {
							
							@Override
							public void onCallback(int code,long rackid) {
								if(code ==-1){
									MyLog.e(TAG,"借阅成功后加入书架失败！请检查原因！");
									Tools.showToast(PaperBookInfoActivity3.this, "借阅成功，加入书架失败！");
									return;
								}else if(code==0 || code==1){
									
									bean.rackid = String.valueOf(rackid);
									bean.IsEbookStatus = "0";
									bean.userid = String.valueOf(Reader.getInstance(context).getReaderid());
									PaperBookInfoActivity3.this.dao.insert(bean);
									Tools.showToast(PaperBookInfoActivity3.this, message);
								}
								
							}
						});
					}
				} else if (code == 1) {
					// Codes 1, 2 and 3 show limit messages built from the configured maximum
					// borrow count per book and the maximum number of books.
					Tools.showTipDialog(PaperBookInfoActivity3.this,
							"您借阅本书" + Constants.AppConfig.borrowMaxNum + "次了，您不能借阅了！");
				} else if (code == 2) {
					Tools.showTipDialog(PaperBookInfoActivity3.this, "您已借阅过该图书且未归还！");
				} else if (code == 3) {
					Tools.showTipDialog(PaperBookInfoActivity3.this,
							"您已经借阅了" + Constants.AppConfig.borrowMaxCount + "本，不能借阅更多电子书了！");
				}

			}
		});

	}

	private void setBorrowedButton(boolean state) {
		// Visibility is reset first so that true hides the borrow button and shows the read
		// background, while false leaves the button visible labelled 借阅.
		borrowedBtn.setVisibility(View.VISIBLE);
		if (state) {
			borrowedBtn.setVisibility(View.GONE);
			readBtn.setBackgroundResource(R.drawable.yuer00);
		} else {
			borrowedBtn.setText("借阅");
			borrowedBtn.setBackgroundResource(R.drawable.jiey01);
		}
		
	}

	private void initBtnState() {
		// Logged-out and unbound readers get the trial-read label with no request. Otherwise
		// holdState -1 changes nothing, 0 hides borrowing and offers trial reading, and 1 shows
		// the borrow button, where borrowState 0 means already borrowed (read label) and 1 means
		// not borrowed (trial label).
		if (!Reader.getInstance(this).checkToken()) {
			// 未登录
			setBorrowedButton(false);
			readBtn.setVisibility(View.VISIBLE);
			readBtn.setText("试读");
		} else if (!Reader.getInstance(this).checkBind()) {
			// 未绑定
			setBorrowedButton(false);
			readBtn.setVisibility(View.VISIBLE);
			readBtn.setText("试读");
		} else {
			getBookService().getEbookSpecifics(PaperBookInfoActivity3.this, bookInfo.getRecordid(),
					new EbookHoldCallback() {

						@Override
						public void onCallback(int holdState, int borrowState, int recommendState) {
							if (holdState == -1) {
								// 无馆藏
							} else if (holdState == 0) {
								borrowedBtn.setVisibility(View.GONE);
								readBtn.setBackgroundResource(R.drawable.shir02);
					
								initReadBtnState(true);
							} else if (holdState == 1) {
								borrowedBtn.setVisibility(View.VISIBLE);
								readBtn.setBackgroundResource(R.drawable.shir01);
								if (borrowState == -1) {
									TipUtil.ShowTipMsg(PaperBookInfoActivity3.this, 
											PaperBookInfoActivity3.this.getWindow().getDecorView(), 
												"获取借阅状态失败！");
								} else if (borrowState == 0) {
									setBorrowedButton(true);
									initReadBtnState(false);
								} else if (borrowState == 1) {
									setBorrowedButton(false);
									initReadBtnState(true);
								}
							}
						}

					});
	
		}
	}
	
	  private void initReadBtnState(boolean tryRead) {
			  // Both branches record the mode in readFlag and then run MakeSureIsDown; only the
			  // label differs.
			  readBtn.setVisibility(View.VISIBLE);
			  readFlag = tryRead;
			  if (tryRead) {
				readBtn.setText("试读");
		    	MakeSureIsDown();
			} else {
				readBtn.setText("阅读");
				MakeSureIsDown();
			}
	 }

	    // 判断书是否已经下载
		public void MakeSureIsDown() {
	       // A null bookPath skips the check entirely. A missing file leads to WriteDatas. An
	       // existing file without a stored type-"1" record is deleted and rebuilt only if the
	       // delete succeeds. An existing file with a record sets both static flags, so readerto
	       // opens it without downloading.
	       if(bookInfo.getBookPath()!=null){
			File file2 = new File(bookInfo.getBookPath());
			if (!file2.exists()) {
				// 未下载
				WriteDatas();
				downFlag=false;
			} else {
				// 已试读或已下载
				BookInfor storeCurBook =dao.getBookByRecordId(String.valueOf(bookInfo.getRecordid()),
						String.valueOf(Reader.getInstance(context).getReaderid()), String.valueOf(1));
				if(storeCurBook == null){
					File file = new File(bookInfo.getBookPath());
					boolean dele =file.delete();
					if (dele) {
						WriteDatas();
						downFlag=false;
						 IsAddStore = true;
					}
				
				}else{
					downFlag=true;
					 IsAddStore = true;
					 isFinishDownload = true;
					 isReader = true;
					 WriteDatas();
				}
		  }
	  }
    }
	public void WriteDatas(){
		// A stored record for this eid and reader replaces bean entirely, dropping what
		// initLocalData set. Without one, bean is refilled as an e-book whose record id is eid and
		// whose download URL is EBOOK_URL plus eid.
		BookInfor bookInfos = dao.makeSureBookById(String.valueOf(eid), String.valueOf(Reader.getInstance(context).getReaderid()));
		// 没有拿到book 实体，就初始化实体
		if(bookInfos!=null) {
			bean = bookInfos;
			} else {		
			bean.fullurl = URLConstants.EBOOK_URL + bookInfo.getEid();
			bean.moduleID="1";
			bean.IsEbookStatus ="1";
			bean.recordid = String.valueOf(bookInfo.getEid());
			bean.userid = String.valueOf(Reader.getInstance(context).getReaderid());
			bean.picurl = bookInfo.getPicfile();
			bean.author = bookInfo.getAuthor();
			bean.booktitle = bookInfo.getBookTitle();
			bean.isbn = bookInfo.getISBN().replace("-", "");
			bean.publish = bookInfo.getPublish();
			bean.booktype = String.valueOf(bookInfo.getBookType());
			// The ISBN with hyphens removed names the local file; for example "978-7-111-12345-6"
			// gives external storage plus "/bolan/books/9787111123456".
			String relPath = "bolan/books/"+ bookInfo.getISBN().replace("-", "");
			String bookPath = Environment.getExternalStorageDirectory().getPath() + "/" + relPath;
			bean.bookPath = bookPath;
		}
	}
	private void startDownBook(String url) {
		// An empty URL only shows a toast. Logged-out readers download at once into bolan/books/
		// under the title with dots removed, so "A.B" becomes "AB". Logged-in readers download
		// only after the shelf call returns 0 (store, count and download) or 1 (download only),
		// and nothing is downloaded when IsAddStore is already true.
		if (url.isEmpty()) {
			Toast.makeText(context, "图书无法下载,暂时无法加入书架!", Toast.LENGTH_SHORT).show();
		}else{
			if (!Reader.getInstance(context).checkToken()) {
				String bookNameStr = bean.booktitle.toString().trim().replace(".", "");
				down = new DownloadUtil2(PaperBookInfoActivity3.this);
				down.DownLoadFile(getApplicationContext(), url, "bolan/books/", bookNameStr, bean, null);
			}else{
				// IsAddStore：已加入书架则不再加入
				if (!IsAddStore) {
					getBookService().addBookshelf(this, bookInfo.getRecordid(), Integer.parseInt(bookInfo.getModuleID()), 0, new BookCallback2() {
						
						@Override
						public void onCallback(int code,long rackid) {
							if (code==-1) {
								Tools.showToast(PaperBookInfoActivity3.this, "加入书架失败！");
							} else if(code == 0){
								
								bean.rackid = String.valueOf(rackid);
								bean.userid = String.valueOf(Reader.getInstance(context).getReaderid());
								MyLog.e(TAG,bean.toString());
								dao.insert(bean,String.valueOf(Reader.getInstance(context).getReaderid()));
								Tools.showToast(PaperBookInfoActivity3.this, "加入书架成功！");
								countBooktimes();
								String bookNameStr = bean.booktitle.toString().trim().replace(".", "");
								down = new DownloadUtil2(PaperBookInfoActivity3.this);
								down.DownLoadFile(getApplicationContext(), url, "bolan/books/", bookNameStr, bean, null);
							}else if(code ==1){
								String bookNameStr = bean.booktitle.toString().trim().replace(".", "");
								down = new DownloadUtil2(PaperBookInfoActivity3.this);
								down.DownLoadFile(getApplicationContext(), url, "bolan/books/", bookNameStr, bean, null);
							}
							
						}
					});
	
				}				
			}
		}
	}

	@Override
	public void start() {
	}

	/**
	 * onPreExecute sets the 下载中 label on the UI thread first; doInBackground then posts message
	 * task to handler. Task 5 also loads the reader's type-"1" books from the DAO and sends them
	 * as the message object.
	 */
	private AsyncTask<Object, Integer, Object> exeTask(int task) {

		return new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				int task = (Integer) params[0];
				new HttpClient(context);
				switch (task) {

				case 0:

					handler.sendMessage(handler.obtainMessage(task));
					break;
				case 5:
					List<BookInfor> list2 = dao.getAllBook(userid, "1");
					handler.sendMessage(handler.obtainMessage(task, list2));
					break;


				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
			}

			@Override
			protected void onPreExecute() {
				readBtn.setText("下载中");
			}

		}.execute(task);
	}
	
	/**
	 * Created with the activity on the main thread, so its messages are handled there. Message 0
	 * opens the download dialog for bean.fullurl, which WriteDatas sets.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int task = msg.what;
			switch (task) {
			case 0:
				showDownloadDialog(bean.fullurl);//下载文件
				break;
			case 4:
				Toast.makeText(context, "图书无法下载,暂时无法加入书架!", Toast.LENGTH_SHORT);
				break;
			case 5:
				List<BookInfor> list = (List<BookInfor>) msg.obj;
				break;
			}

		}
	};

	/**
	 * 弹出下载对话框
	 * 
	 * @param url
	 *            下载路径
	 */

	private void showDownloadDialog(final String url) {
		// MainActivity.netWorkState 0 shows the no-network toast and 4 starts downloading at once;
		// any other value asks for confirmation, where confirm downloads and cancel does nothing.
		int netWorkState = MainActivity.netWorkState;
		if(netWorkState ==4 ||netWorkState ==0) {
			// 当前没有网络
			if (netWorkState==0){
				Tools.showNoNetToast(this);
				return;
			}else {
				startDownBook(url);
				return;
			}
		} 
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		 build.setMessage("当前为移动网络，是否确定下载？");
		 build.setPositiveButton("确定",
		 new DialogInterface.OnClickListener() {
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
	}
	
    // 加入购物车动画效果
		private void doAnim(Drawable drawable,int[] start_location){
			
			// With isClean false the new view is added alongside any running ones. Otherwise the
			// overlay is emptied first, and the finally block leaves isClean true, so the next
			// call clears it again unless myHandler has reset it.
			if(!isClean){
				setAnim(drawable, start_location);
			}else {
				try {
					animation_viewGroup.removeAllViews();
					isClean = false;
					setAnim(drawable, start_location);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					isClean = true;
				}
			}
			
		}
		
	  @Override
		public void onLowMemory() {
			// The overlay is emptied and isClean ends false, the same result as myHandler's
			// cleanup.
			isClean = true;
			try {
				animation_viewGroup.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isClean = false;
			super.onLowMemory();
		}
		/**
		 * 创建动画层
		 * @return
		 */
		private FrameLayout createAnimLayout() {
			// A transparent, full-size FrameLayout is added on top of the decor view so animated
			// copies can move anywhere in the window; onCreate creates it after setContentView.
			ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
			FrameLayout animLayout = new FrameLayout(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			animLayout.setLayoutParams(lp);
			animLayout.setBackgroundResource(android.R.color.transparent);
			rootView.addView(animLayout);
			return animLayout;
		}
		/**
		 * 将执行动画的view添加到动画层
		 * @param vg
		 * @param view
		 * @return
		 */
		private View addViewToAnimLayout(final ViewGroup vg, final View view,
				int[] location) {
			// location holds window coordinates and the overlay fills the decor view, so using
			// them as margins places the copy over the source view; the copy is a 90 dp square
			// with 5 px padding.
			int x =location[0];
			int y = location[1];
			vg.addView(view);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					dip2px(this, 90), dip2px(
							this, 90));
			lp.leftMargin = x;
			lp.topMargin = y;
			view.setPadding(5, 5, 5, 5);
			view.setLayoutParams(lp);
			return view;
		}
	   /**
	     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	     */
	 private int dip2px(Context context, float dpValue) {
	 // Adding 0.5 before the int cast rounds to the nearest pixel; for example 90 dp at density
	 // 1.5 gives 135.5, which becomes 135.
	 final float scale = context.getResources().getDisplayMetrics().density;
	 return (int) (dpValue * scale + 0.5f);
	 }
		@SuppressLint("NewApi") private void setAnim(final Drawable drawable,int[] start_location){
            
			// Scales from 1.5 times size down to nothing, pivoting at 10% of the view's width and
			// height, over AnimationDuration milliseconds, and keeps the final state.
			Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.00f,1.5f,0.00f,Animation.RELATIVE_TO_SELF,0.1f,Animation.RELATIVE_TO_SELF,0.1f);
			mScaleAnimation.setDuration(AnimationDuration);
			mScaleAnimation.setFillAfter(true);
			ImageView iview = new ImageView(this);
			iview.setImageDrawable(drawable);
			final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
			
			view.setAlpha(0.6f);
			
			
			int[] end_location = new int[2];
			// 取购物车的坐标
			shopcars.getLocationInWindow(end_location);
			// TranslateAnimation offsets are relative to the view's own start, so the copy moves
			// right by the cart's absolute x and down by the vertical gap; for example a start of
			// (100,400) and a cart at (600,1700) give a move of (600,1300).
			int endX =end_location[0];
			int endY = end_location[1]-start_location[1];
			AnimationSet mAnimationSet = new AnimationSet(true);
			Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
			// The rotation runs from 0 to 0 degrees, so the set visibly only scales and moves.
			Animation mRotateAnimation = new RotateAnimation(0, 0,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			mRotateAnimation.setDuration(AnimationDuration);
			mTranslateAnimation.setDuration(AnimationDuration);
			mAnimationSet.setFillAfter(true);
			
			mAnimationSet.addAnimation(mRotateAnimation);
			mAnimationSet.addAnimation(mScaleAnimation);
			mAnimationSet.addAnimation(mTranslateAnimation);
			mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					number ++;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Only when the last running animation ends is cleanup scheduled through
					// myHandler, so overlapping adds keep their views until all have finished.
					number --;
					 if(number == 0){
						isClean = true;
						myHandler.sendEmptyMessage(0);
					 }
				}
			});
			view.startAnimation(mAnimationSet);
			
		}
}
