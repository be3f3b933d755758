/*
 * Confirms a borrow-purchase of one book: it shows the book's details and a delivery address, then
 * submits the order. onCreate binds the views and the address-row click, then initData reads
 * "bookID" from the intent. Through BookService, initData fetches the book info and the default
 * address, and each callback fills its block of views only when the result is non-null. Choosing
 * another address on the address page returns RESULT_OK, and onActivityResult then replaces
 * addresss with an entry from ShoppingCanst.addressList. thisaddress submits the text currently
 * shown in the address views; setDialog reports failure, or on success opens CyOrdersList and
 * closes this screen.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.md.yunread.app.R;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Address;
import com.md.yunread.app.model.BookInfo;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.ShoppingCanst;
import com.md.yunread.app.service.AddressCallback;
import com.md.yunread.app.service.BookCallback3;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.service.TipDialogCallback;
import com.md.yunread.app.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借购订单
 */
public class CaiyunServiceAddress extends Activity {
	String tag = "CAIYUNSERVICE";
	private BookService bookService;
	private Bundle bundle;
	private long bookID;
	private BookInfo bookInfo;
	/**
	 * The address currently shown; set by the default-address callback or by the address chosen on
	 * the address page.
	 */
	private Address addresss;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private AsyncImageLoader asynLoaderImage;
	// =控件============
	private TextView bookTitleView;
	private TextView authorView;
	private ImageView picfileView;
	private TextView publishView;
	private TextView publishdateView;
	private TextView tv_name;
	private TextView tv_region, tv_address, tv_youbian, tv_phone;
	private LinearLayout addresslayout;
	List<Address> aList = new ArrayList<Address>();
	public Activity context;

	/**
	 * Created on first use, so both lookups in initData share one instance.
	 */
	private BookService getBookService() {
		if (bookService == null)
			bookService = new BookService();
		return bookService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cy_service_address);
		context = this;

		initView();
		initData();

	}

	/**
	 * The intent must carry extras; a missing "bookID" key makes getLong return 0, and that value
	 * is sent later as recordid.
	 */
	private void initData() {
		bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		bookID = bundle.getLong("bookID");
		getBookService().getBookInfo(CaiyunServiceAddress.this, bookID,
				new BookCallback3() {
					@Override
					public void onCallback(BookInfo returnBookInfo) {
						bookInfo = new BookInfo();
						// On a null result the book views keep their layout defaults.
						if (returnBookInfo != null) {
							bookInfo = returnBookInfo;
							initBookDataView();
						}
					}
				});
		// =>购书默认地址！！！！
		getBookService().getCyAddress(context, new AddressCallback() {

			@Override
			public void callback(Address address) {
				addresss = new Address();
				// With no default address the address views stay as laid out, and sendResult then
				// sends whatever text they hold.
				if (address != null) {
					addresss = address;
					initDataView();
				}
			}
		});
	}

	private void initBookDataView() {
		bookTitleView.setText(Tools.parseString(bookInfo.getBookTitle()));
		authorView.setText(Tools.parseString(bookInfo.getAuthor()));
		publishView.setText(Tools.parseString(bookInfo.getPublish()));
		publishdateView.setText(Tools.parseString(bookInfo.getPublishdate()));
		String str_image = bookInfo.getPicfile();
		// An empty picture path shows the loading placeholder; a null path would fail on isEmpty.
		if (str_image.isEmpty()) {
			picfileView.setImageResource(R.drawable.loading);
		} else {
			// The regex matches single backslashes and turns them into forward slashes, e.g.
			// "img\a.jpg" becomes "img/a.jpg".
			str_image = str_image.replaceAll("\\\\", "/");
			loadImage(str_image, picfileView, null, R.drawable.loading);
		}

	}

	private void initDataView() {
		tv_name.setText(Tools.parseString(addresss.getRecipient()));
		// Province, city and district are joined by single spaces, which sendResult later turns
		// into semicolons.
		tv_region.setText(Tools.parseString(addresss.getPrivince()) + " "
				+ Tools.parseString(addresss.getCity()) + " "
				+ Tools.parseString(addresss.getDistrict()));
		String address = Tools.parseString(addresss.getDetailaddress());
		tv_address.setText(Tools.parseString(addresss.getDetailaddress()));
		tv_youbian.setText(Tools.parseString(addresss.getZipcode()));
		tv_phone.setText(Tools.parseString(addresss.getTelnum()));

	}

	private void initView() {
		// =图书信息=======================
		bookTitleView = (TextView) findViewById(R.id.bt_view);
		authorView = (TextView) findViewById(R.id.bt_author);
		picfileView = (ImageView) findViewById(R.id.pic_view);
		publishView = (TextView) findViewById(R.id.pl_view);
		publishdateView = (TextView) findViewById(R.id.pl_data);
		// ===地址相关===
		addresslayout = (LinearLayout) findViewById(R.id.ll_sendress);
		tv_name = (TextView) findViewById(R.id.name);
		tv_region = (TextView) findViewById(R.id.region);
		tv_address = (TextView) findViewById(R.id.address);
		tv_youbian = (TextView) findViewById(R.id.youbian);
		tv_phone = (TextView) findViewById(R.id.phone);
		// The zip code view is hidden, but its text is still read and sent as "zipcode".
		tv_youbian.setVisibility(View.GONE);
		onListener();
		String addressText = tv_address.getText().toString().trim();
	}

	/**
	 * Tags the view with its URL and asks the loader for the drawable. A cached hit is set at
	 * once, and otherwise the callback sets the drawable when it arrives; the optional progress
	 * view is hidden in both cases, and an empty URL only hides it.
	 */
	public void loadImage(String imageUrl, final ImageView imgView,
			final View bar, int defImgResId) {
		if (!imageUrl.isEmpty()) {
			final ImageView imageView = imgView;
			final View vbar = bar;
			imageView.setTag(imageUrl);
			if (asynLoaderImage == null) {
				asynLoaderImage = AsyncImageLoader.getInstance(context);
			}
			Drawable cachedImage = asynLoaderImage.loadDrawable(context,
					imageUrl,
					new AsyncImageLoader.OnSetImageCallback<Drawable>() {

						@Override
						public void imageLoaded(Drawable result, String imageUrl) {
							ImageView imageViewByTag = imgView;
							if (result != null && imageViewByTag != null) {
								imageViewByTag.setImageDrawable(result);
							}
							if (vbar != null)
								vbar.setVisibility(View.GONE);
						}
					});
			if (cachedImage != null) {
				if (vbar != null)
					vbar.setVisibility(View.GONE);
				imageView.setImageDrawable(cachedImage);
			}
		} else if (bar != null) {
			bar.setVisibility(View.GONE);
		}
	}

	private void onListener() {
		addresslayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.gotoAddress(context, true, 1);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address page returns the position of the chosen address in ShoppingCanst.addressList.
		switch (resultCode) {
		case RESULT_OK:
			addresss = ShoppingCanst.addressList.get(data.getIntExtra("addressIndex", 0));
			initDataView();
			break;
		default:
			break;
		}
	}

	public void back(View v) {
		finish();
	}

	public void thisaddress(View v) {
		sendResult();
	}

	/**
	 * Builds the address from the displayed text, e.g. region "A B C" and detail "D 1" give
	 * "A;B;C;D 1"; every space in the region becomes a separator, while spaces in the detail are
	 * kept.
	 */
	private void sendResult() {
		String url = URLConstants.getUrl(context) + URLConstants.CY_SUCCESS;
		Map<String, String> map = new HashMap<String, String>();
		String recipient = tv_name.getText().toString();
		String telnum = tv_phone.getText().toString();
		String region = tv_region.getText().toString();
		String detail = tv_address.getText().toString();
		String zipcode = tv_youbian.getText().toString();
		String pcd = region.replace(" ", ";");
		String address = pcd + ";" + detail;
		map.put("recipient", recipient);
		map.put("telnum", telnum);
		map.put("address", address);
		map.put("zipcode", zipcode);
		map.put("libid",
				String.valueOf(Reader.getInstance(context).getLibraryid()));
		// The book id is sent under the key "recordid".
		map.put("recordid", String.valueOf(bookID));
		map.put("userid",
				String.valueOf(Reader.getInstance(context).getReaderid()));
		new NetBaseService(url, map, new NetCallback() {

			@Override
			public void onCallback(String result) {
				// The five known result codes become failure messages, and any other value is
				// passed through unchanged as an order number; a JSON error is only logged, so no
				// dialog appears.
				try {
					String dataString = new JSONObject(result)
							.getString("result");
					if (dataString.equals("bookerror")) {
						setDialog("借购总数已达最大限制");
					} else if (dataString.equals("error")) {
						setDialog("订单异常");
					} else if (dataString.equals("addresserror")) {
						setDialog("此地址不在配送范围内");
					} else if (dataString.equals("borrowerror")) {
						setDialog("书籍已借购");
					} else if (dataString.equals("kcistrue")) {
						setDialog("此书没有库存");
					} else {
						setDialog(dataString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).post();
	}

	/**
	 * Failure is decided by matching the exact message texts that sendResult produces. For
	 * example, "bookerror" arrives as "借购总数已达最大限制" and counts as a failure, while "12345" shows
	 * "借购成功" with "订单号:12345".
	 */
	private void setDialog(String data) {
		String datas = "";
		String txt = "";
		// The known error messages count as failures; any other text is shown as "借购成功" with
		// "订单号:" in front.
		if (data.equals("此地址不在配送范围内")) {
			txt = "借购失败";
			datas = "此地址不在配送范围内";
		} else if (data.equals("书籍已借购") || data.equals("借购总数已达最大限制")
				|| data.equals("订单异常") || data.equals("此书没有库存")) {
			txt = "借购失败";
			datas = data;
		} else {
			txt = "借购成功";
			datas = "订单号:" + data;
		}
		final String s = txt;
		Tools.showTipDialoglong(context, txt, datas,
				getString(R.string.dialogOKBotton), new TipDialogCallback() {
					@Override
					public void onCallback() {
						// Only a success leaves the screen; after a failure the user stays here
						// and can change the address and try again.
						if (s.equals("借购成功")) {
							Tools.gotoActivity(context, CyOrdersList.class);
							finish();
						}
					}
				});
	}
}
