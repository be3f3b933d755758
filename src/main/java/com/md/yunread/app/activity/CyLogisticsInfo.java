/*
 * Shows the shipment tracking for one order and lets the user confirm that it arrived. onCreate
 * reads the order id, state, tracking number, title and picture URL from the launching Intent.
 * initView then binds the views and starts the tracking request at once. The request's callback
 * fills in the courier fields and builds the list of status/time entries for LogisAdapter. The
 * button's label also acts as the state: once it shows the confirmed-receipt text, a click does
 * nothing, and otherwise a confirm dialog posts the receipt request through getJSON and closes the
 * screen.
 */
package com.md.yunread.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.md.yunread.app.R;
import com.md.yunread.app.adapter.LogisAdapter;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Logisinfo;
import com.md.yunread.app.service.ConfirmDialogCallback;
import com.md.yunread.app.service.NetBaseService;
import com.md.yunread.app.service.NetCallback;
import com.md.yunread.app.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息
 */
public class CyLogisticsInfo extends Activity implements View.OnClickListener {
	private ListView lv_logisinfo;
	/**
	 * Replaced by a fresh list only when the tracking reply carries a "result" object, so it can
	 * still be null when the adapter is built.
	 */
	private List<Logisinfo> listLogisinfos;//adapter的数据源
	private LogisAdapter adapter;//适配器
	private Context mcContext;
	private Button mlogist;
	/**
	 * Order id, sent as "orderid" by getJSON to confirm receipt.
	 */
	private String ords;
	/**
	 * Order state from the Intent; onCreate calls equals on it, so a missing extra throws.
	 */
	private String sta;
	/**
	 * Tracking number, sent as "ordernum" by getLogisinfo.
	 */
	private String ordnum;
	private TextView tv_num;
	private TextView tv_call;
	private TextView tv_title,tvnm;
	private ImageView pic_view;
	private TextView tv_cals;
	private TextView tv_cstate;
	private TextView tv_kd;
	private TextView tv_kdtxt;
	private TextView tv_cstates;
	private AsyncImageLoader asynLoaderImage;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both are read before initView, which uses them; pic must be non-null because initView calls
	 * isEmpty on it.
	 */
	private String title;
	private String pic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_layout);
		mcContext = CyLogisticsInfo.this;
		Intent intent = getIntent();
		ords = intent.getStringExtra("ord");
		sta = intent.getStringExtra("state");
		ordnum = intent.getStringExtra("ordnum");
		title = intent.getStringExtra("title");
		pic = intent.getStringExtra("pic");
		// Must follow the extras reads because initView uses title and pic and also starts the
		// network fetch.
		initView();
		// States "3" and "4" switch the label to the confirmed text, and onClick compares that
		// label, so the label alone blocks a second confirmation.
		if(sta.equals("4")||sta.equals("3")){
			mlogist.setText("已确认收货");
		}
		
		mlogist.setOnClickListener(this);
		
	}
	
	
	private void initView() {
		tvnm = (TextView) findViewById(R.id.tvnm);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_kd=(TextView) findViewById(R.id.tv_kd);
		tv_num=(TextView) findViewById(R.id.tv_num);
		pic_view=(ImageView) findViewById(R.id.pic_view);
		tv_kdtxt=(TextView) findViewById(R.id.tv_kdtxt);
		lv_logisinfo = (ListView) findViewById(R.id.lv_logisinfo);
		mlogist = (Button) findViewById(R.id.logist);
		tv_call=(TextView) findViewById(R.id.tv_call);
		tv_cals=(TextView) findViewById(R.id.tv_cals);
		tv_cstate=(TextView) findViewById(R.id.tv_cstate);
		tv_cstates=(TextView) findViewById(R.id.tv_cstates);
		tv_title.setText(title);
		// pic is dereferenced here, so a null extra throws; in either branch the URL goes to the
		// shared ImageLoader with the first-display fade listener.
		if(pic.isEmpty()){
			imageLoader.displayImage(pic, pic_view, options, animateFirstListener);
     	}else{
     		imageLoader.displayImage(pic, pic_view, options, animateFirstListener);
     	}
		// Runs only after every view is bound, because the response callback writes into them.
		getLogisinfo();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void back(View v){
		finish();
	}


	@Override
	public void onClick(View v) {
		// Trims the label and compares it with the confirmed text; if they match, no dialog opens.
		if(!mlogist.getText().toString().trim().equals("已确认收货")){
	     Tools.showConfirmDialog(this, "确认收货？", getString(R.string.dialogCancelBotton),
                getString(R.string.dialogOKBotton), new ConfirmDialogCallback() {
					@Override
					public void onRightCallback() {
						// finish runs without waiting for the reply, and the toast in getJSON's
						// callback still uses this activity as its context.
						getJSON();
						finish();
					}
					@Override
					public void onLeftCallback() {
						
					}
				});
		}
	}
		
	//获取物流信息;
	public void getLogisinfo(){
		// The request body holds only the tracking number.
		String urlinfo = URLConstants.getUrl(mcContext) + URLConstants.CY_LOGISTICSINFO;
		Map<String, String> map = new HashMap<String, String>();
		map.put("ordernum", ordnum);
		NetBaseService ordersvr = new NetBaseService(urlinfo, map, new NetCallback() {
			@Override
			@SuppressLint("NewApi")
			public void onCallback(String results) {
				try {
						// kttel, ktname, number and msg are all required; if any is missing, a
						// JSONException skips the rest, so no adapter is set.
						JSONObject jsonObject = new JSONObject(results);
						String kttel = jsonObject.getString("kttel");
						String ktname = jsonObject.getString("ktname");
						String wnumber = jsonObject.getString("number");
						String msg = jsonObject.getString("msg");
						tvnm.setVisibility(View.VISIBLE);
						tv_num.setText(wnumber);
						tv_kdtxt.setVisibility(View.VISIBLE);
						tv_kd.setText(ktname);
						tv_call.setVisibility(View.VISIBLE);
						tv_cals.setText(kttel);
						// Any msg other than "ok" is shown as the status text.
						if(!msg.equals("ok")){
							tv_cstate.setVisibility(View.VISIBLE);
							tv_cstates.setText(msg);
						}
						// "result" is a JSON string parsed a second time; it holds "wlstatus" and
						// a "list" string that is parsed as an array.
						if(jsonObject.has("result")){
							String res = jsonObject.getString("result");
							JSONObject list = new JSONObject(res);
							String wlstatus = list.getString("wlstatus");
							String infos = list.getString("list");
							JSONArray lists = new JSONArray(infos);
							// Each array element gives one status/time pair in server order, for
							// example two elements give a two-row list.
							listLogisinfos = new ArrayList<Logisinfo>();
							for(int i=0;i<lists.length();i++){
								Logisinfo info = new Logisinfo();
								JSONObject jsonObject1 = lists.getJSONObject(i);
								String states = jsonObject1.getString("status");
								info.setStatus(states);
								String times = jsonObject1.getString("time");
								info.setTime(times);
								listLogisinfos.add(info);
							}
							// A non-empty wlstatus overwrites any msg text in the same view, so
							// wlstatus wins when both are present.
							if(!wlstatus.isEmpty()){
								tv_cstate.setVisibility(View.VISIBLE);
								tv_cstates.setText(wlstatus);
							}
						}
						// Without "result", the adapter receives whatever listLogisinfos already
						// held, which is null on first load.
						adapter = new LogisAdapter(listLogisinfos, mcContext);
						lv_logisinfo.setAdapter(adapter);
					} catch (JSONException e) {
				    e.printStackTrace();
			    }
		    }
		   });
		ordersvr.post();
	}
	
	//确认收货;
	public void getJSON(){
		// Posts only the order id; the reply is handled asynchronously.
		String url = URLConstants.getUrl(mcContext) + URLConstants.CY_LogisticsInfo;
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", ords);
		NetBaseService ordersvr = new NetBaseService(url, map, new NetCallback() {
			@Override
			public void onCallback(String result) {
				// An empty reply shows no toast at all.
				if(!result.isEmpty()){
					try {
						JSONObject jsonObject = new JSONObject(result);
						String isok = jsonObject.getString("result");
						// Only the exact string "true" counts as success; any other value shows
						// the contact-administrator toast.
						if(isok.equals("true")){
							Toast.makeText(mcContext, "完成收货", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(mcContext, "请联系管理员", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
				    }
		         }
		     }
		});
		ordersvr.post();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	
	//加载图片;
	public void loadImage(String imageUrl, final ImageView imageView, final View vbar,int defImgResId) {
		// Tags the view with the URL and creates the loader singleton on first use. loadDrawable
		// may return a cached drawable at once, otherwise the callback sets it later, and the
		// progress view vbar is hidden on every path. A null URL throws here.
		if(!imageUrl.isEmpty()) {
			imageView.setTag(imageUrl);
			if(asynLoaderImage == null){
				asynLoaderImage = AsyncImageLoader.getInstance(mcContext);
			}
			Drawable cachedImage = asynLoaderImage.loadDrawable(mcContext ,imageUrl,
					new AsyncImageLoader.OnSetImageCallback<Drawable>() {

						@Override
						public void imageLoaded(Drawable result, String imageUrl) {
							ImageView imageViewByTag = imageView;
							if(result != null && imageViewByTag != null){
								imageViewByTag.setImageDrawable(result);
							}
							if(vbar != null)
								vbar.setVisibility(View.GONE);
						}
					});
			// Cached path: the drawable is applied at once instead of waiting for the callback.
			if (cachedImage != null) {
				if(vbar != null)
					vbar.setVisibility(View.GONE);
				imageView.setImageDrawable(cachedImage);
			}
		}else{
			// With an empty URL nothing is loaded and only the progress view is hidden.
			if(vbar != null)
				vbar.setVisibility(View.GONE);
		}
	}

	
	//图片加载类;
	DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * The static list is shared by every instance in the process, so each URI fades in over 500 ms
	 * only the first time it finishes loading and appears instantly after that.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A null bitmap skips both the fade and the bookkeeping, so a failed load can
				// still fade in later.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
