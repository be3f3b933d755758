/*
 * Binds a list of Orders to rows of order_layout, reusing each row's views through a MyHolder kept
 * as the row's tag. getView fills the row's texts, then uses the order's status string to pick the
 * state label, its colour and which of the three buttons show, and wires click handlers that read
 * the holder's current order when clicked. Cover images go through the Universal Image Loader
 * singleton, using the options built in the two-argument constructor and a shared listener that
 * fades each URI in once. Confirming receipt posts the order id to the server through
 * NetBaseService and reports the outcome with a toast.
 */
package com.md.yunread.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.md.yunread.app.R;
import com.md.yunread.app.activity.CyLogisticsInfo;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Orders;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.CyBookBackCall;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表适配器
 */
public class CyOrderAdapter extends BaseAdapter {

	/**
	 * Backing list, kept by reference from the caller, so items added through addNewsItem also
	 * land in the caller's list.
	 */
	private List<Orders> mList;
	private Context mContext;
	private CyBookBackCall cyBookBackCall;

	/**
	 * Sets only the context; mList and options stay null, so getCount and getView need the list
	 * given to the other constructor.
	 */
	public CyOrderAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public CyOrderAdapter(List<Orders> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;

		// The loading and empty-URI placeholders are both R.drawable.loading; memory and disc
		// caching let a cover already fetched be served from cache when its row is redrawn.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.loading)
				// 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 构建完成
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it does not follow an order if the list is
		// reordered.
		return position;
	}

	/**
	 * Process-wide Universal Image Loader singleton; it has to be initialised with a configuration
	 * before displayImage is called, or the library throws.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created lazily by loadImage on its first call with a non-empty URL.
	 */
	private AsyncImageLoader asynLoaderImage;
	/**
	 * One listener instance serves every row; the record of URIs already shown is static and lives
	 * in the listener class.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder myHolder = null;
		// Only a fresh row inflates the layout and looks up its views; a recycled row gets the
		// same holder back from its tag, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.order_layout, null);
			myHolder = new MyHolder();
			myHolder.img_book = (ImageView) convertView
					.findViewById(R.id.bt_book_img);
			myHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_shname);

			myHolder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_shstate);
			myHolder.tv_ordid = (TextView) convertView
					.findViewById(R.id.tv_ordid);
			myHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			myHolder.tv_booktitle = (TextView) convertView
					.findViewById(R.id.tv_booktitle);
			myHolder.bt_searlogis = (Button) convertView
					.findViewById(R.id.bt_searlogis);
			myHolder.bt_takesure = (Button) convertView
					.findViewById(R.id.bt_takesure);
			myHolder.bt_seebookinfo = (Button) convertView
					.findViewById(R.id.bt_seebookinfo);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}
		// holder.data is replaced on every bind, and the click handlers below read it at click
		// time, so a recycled row acts on the order it currently shows.
		myHolder.data = mList.get(position);

		// 图片
		String picString = myHolder.data.getPicfile();

		// getPicfile must not be null, since isEmpty is called on it; both branches make the same
		// call, and an empty URI shows the loading drawable set as the empty-URI image.
		if (picString.isEmpty()) {
			imageLoader.displayImage(picString, myHolder.img_book, options,
					animateFirstListener);
		} else {
			imageLoader.displayImage(picString, myHolder.img_book, options,
					animateFirstListener);
		}

		// 收货人
		final String name = myHolder.data.getRecipient();
		myHolder.tv_name.setText("收货人：" + name);

		// 订单号
		final String ordid = myHolder.data.getOrdernum();
		myHolder.tv_ordid.setText("订单号：" + ordid);

		final String booktitle = myHolder.data.getBooktitle();
		myHolder.tv_booktitle.setText("书名：" + booktitle);

		final String time = myHolder.data.getTime();
		myHolder.tv_time.setText("订单生成时间：" + time);

		// 订单状态
		final String state = myHolder.data.getStatus();
		if ("1".equals(state)) {
			myHolder.tv_state.setTextColor(Color.parseColor("#43DAC4"));
			myHolder.tv_state.setText("状态：订单生成");
			// A new order shows only the book-info button.
			myHolder.bt_searlogis.setVisibility(View.GONE);
			myHolder.bt_takesure.setVisibility(View.GONE);
			myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
		} else if ("2".equals(state)) {
			myHolder.tv_state.setTextColor(Color.parseColor("#43DAC4"));
			myHolder.tv_state.setText("状态：已发货");
			myHolder.bt_searlogis.setVisibility(View.VISIBLE);
			myHolder.bt_takesure.setVisibility(View.VISIBLE);
			myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
		} else if ("3".equals(state)) {
			// Parses sytime without its last character: a value of 5 plus one trailing character
			// gives 5, drawn red because it is under 6; 12 gives the normal teal; 0 or a negative
			// goes to the overdue branch. An empty or otherwise non-numeric value throws here.
			String times = myHolder.data.getSytime().substring(0,
					myHolder.data.getSytime().length() - 1);
			int sytime = Integer.valueOf(times);
			if (sytime > 0) {
				if (sytime < 6) {
					myHolder.tv_state.setTextColor(Color.RED);
					myHolder.tv_state.setText("状态：剩余归还天数"
							+ myHolder.data.getSytime());
					myHolder.bt_searlogis.setVisibility(View.GONE);
					myHolder.bt_takesure.setVisibility(View.VISIBLE);
					myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
				} else {
					myHolder.tv_state.setTextColor(Color.parseColor("#43DAC4"));
					myHolder.tv_state.setText("状态：剩余归还天数"
							+ myHolder.data.getSytime());
					myHolder.bt_searlogis.setVisibility(View.GONE);
					myHolder.bt_takesure.setVisibility(View.VISIBLE);
					myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
				}

			} else {
				// Zero or fewer remaining days counts as overdue, and the raw sytime is appended
				// as is, sign and trailing character included.
				myHolder.tv_state.setTextColor(Color.RED);
				myHolder.tv_state.setText("状态：已逾期" + myHolder.data.getSytime());
				myHolder.bt_searlogis.setVisibility(View.GONE);
				myHolder.bt_takesure.setVisibility(View.VISIBLE);
				myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
			}
		} else if ("4".equals(state)) {
			myHolder.tv_state.setTextColor(Color.parseColor("#43DAC4"));
			myHolder.tv_state.setText("状态：已归还");
			myHolder.bt_searlogis.setVisibility(View.GONE);
			myHolder.bt_takesure.setVisibility(View.VISIBLE);
			myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
		} else if ("5".equals(state)) {
			myHolder.tv_state.setTextColor(Color.parseColor("#43DAC4"));
			myHolder.tv_state.setText("状态：书籍异常");
			myHolder.bt_searlogis.setVisibility(View.GONE);
			myHolder.bt_takesure.setVisibility(View.VISIBLE);
			myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
		} else if ("6".equals(state)) {
			myHolder.tv_state.setTextColor(Color.parseColor("#43DAC4"));
			myHolder.tv_state.setText("状态：订单缺货");
			myHolder.bt_searlogis.setVisibility(View.GONE);
			myHolder.bt_takesure.setVisibility(View.VISIBLE);
			myHolder.bt_seebookinfo.setVisibility(View.VISIBLE);
		}
		// Final copy of the holder so the anonymous listeners below can capture it.
		final MyHolder holder = myHolder;
		// 查看实物纸书
		myHolder.img_book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Orders info = holder.data;
				// getRecordid is parsed as a long on click; a non-numeric value throws
				// NumberFormatException there.
				long recordid = Long.valueOf(info.getRecordid());
				Tools.gotoPaperbookInfo(mContext, recordid);
			}
		});
		// 确认收货
		myHolder.bt_searlogis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling does nothing; only the right-hand OK button sends the receipt
				// confirmation for this order's id.
				Tools.showConfirmDialog(mContext, "确认收货？",
						mContext.getString(R.string.dialogCancelBotton),
						mContext.getString(R.string.dialogOKBotton),
						new ConfirmDialogCallback() {

							@Override
							public void onLeftCallback() {
							}

							@Override
							public void onRightCallback() {
								getJSON(holder.data.getOrderid());
							}
						});

			}
		});
		// 查看物流
		myHolder.bt_takesure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Orders info = holder.data;
				String orderid = info.getOrderid();
				String ensure = info.getStatus();
				String ordnum = info.getOrdernum();
				String title = info.getBooktitle();
				String pic = info.getPicfile();

				// 物流详情
				Intent intent = new Intent(mContext, CyLogisticsInfo.class);
				intent.putExtra("ord", orderid);
				intent.putExtra("state", ensure);
				intent.putExtra("ordnum", ordnum);
				intent.putExtra("title", title);
				intent.putExtra("pic", pic);
				mContext.startActivity(intent);
			}
		});
		// 查看实物纸书
		myHolder.bt_seebookinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Orders info = holder.data;
				long recordid = Long.valueOf(info.getRecordid());
				Tools.gotoPaperbookInfo(mContext, recordid);
			}
		});
		return convertView;
	}

	public class MyHolder {
		Orders data;
		ImageView img_book;
		TextView tv_name;
		TextView tv_time;
		TextView tv_state;
		TextView tv_ordid;
		TextView tv_booktitle;
		Button bt_searlogis;
		Button bt_takesure;
		Button bt_seebookinfo;
	}

	/**
	 * Appends only if the list does not already contain an equal Orders; the adapter is not
	 * notified here, so the caller must call notifyDataSetChanged for the row to appear.
	 */
	public void addNewsItem(Orders Item) {
		if (!mList.contains(Item)) {
			mList.add(Item);
		}
	}

	/**
	 * Loads through AsyncImageLoader instead of the Universal Image Loader: the view is tagged
	 * with the URL, a drawable returned at once is shown immediately, and otherwise the callback
	 * sets it once loaded; the optional progress view is hidden in each case. imageUrl must not be
	 * null.
	 */
	public void loadImage(String imageUrl, final ImageView imgView,
			final View bar, int defImgResId) {
		if (!imageUrl.isEmpty()) {
			final ImageView asynImg = imgView;
			final View vbar = bar;

			asynImg.setTag(imageUrl);
			if (asynLoaderImage == null)
				asynLoaderImage = AsyncImageLoader.getInstance(mContext);
			Drawable cachedImage = asynLoaderImage.loadDrawable(mContext,
					imageUrl, new AsyncImageLoader.OnSetImageCallback<Drawable>() {

						@Override
						public void imageLoaded(Drawable result, String imageUrl) {
							ImageView imageViewByTag = asynImg;
							if (result != null && imageViewByTag != null) {
								imageViewByTag.setImageDrawable(result);
							}

							if (vbar != null)
								vbar.setVisibility(View.GONE);
						}
					});

			// When loadDrawable returns a drawable right away, it is shown now and the bar hidden
			// without waiting for the callback.
			if (cachedImage != null) {
				if (vbar != null)
					vbar.setVisibility(View.GONE);
				asynImg.setImageDrawable(cachedImage);
			}
		} else {
			// With an empty URL nothing is loaded and the image view is left as it was; only the
			// bar is hidden.
			if (bar != null)
				bar.setVisibility(View.GONE);
		}
	}

	// 提交确认收货请求
	public void getJSON(String id) {
		// The request body holds only orderid; the reply is read as JSON with a string field named
		// result.
		String url = URLConstants.getUrl(mContext) + URLConstants.CY_LogisticsInfo;
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", id);
		NetBaseService function = new NetBaseService(url, map, new NetCallback() {

			@Override
			public void onCallback(String res) {
				// An empty reply is ignored without any message; a reply that is not JSON or lacks
				// result is caught and only logged, so the user sees no toast.
				if (!res.isEmpty()) {
					try {
						JSONObject jb = new JSONObject(res);
						String result = jb.getString("result");
						// Only the exact string "true" counts as success; anything else shows the
						// contact-the-administrator toast.
						if (result.equals("true")) {
							Toast.makeText(mContext, "完成收货", Toast.LENGTH_LONG)
									.show();
							cyBookBackCall = new CyBookBackCall() {

								@Override
								public void setCall(boolean istrue) {

								}
							};
						} else {
							Toast.makeText(mContext, "请联系管理员", Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		function.post();
	}

	/**
	 * Static nested class, so the listener holds no reference to an adapter.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by every instance and thread; URIs are only ever added, so the list lasts for the
		 * process and grows with each new cover.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Fades a bitmap in over 500 ms only the first time its URI finishes loading; later
			// displays of the same URI, cached ones included, appear without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
