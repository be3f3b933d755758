/*
 * Resolves a video address through a remote service and shows progress and confirmation dialogs
 * around that request. startVideoPlayer wraps the caller's URL into a service query and shows an
 * alert when there is no network. Otherwise it hands off to handleVideoFromLocal, which starts at
 * once on Wi-Fi and asks for confirmation on other connections. startPlayFromLocal runs the HTTP
 * request on a new thread and reports each state as a message to mVideohandler, which shows or
 * dismisses the shared progress dialog. parseURL(Context, HashMap) does a similar lookup
 * synchronously on the calling thread.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.reader.ui.CMReaderAlertDialog;
import com.obletec.bplusc.reader.ui.ResourcesUtil;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.view.ProgressAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MediaHelper {

	String Tag = "MediaHelper";
	protected ProgressAlertDialog mProgressDialog;
	private Context mContext;
	public static final int VIDEO_PREPARING = 0;
	public static final int VIDEO_PLAYING = 1;
	public static final int VIDEO_FAILED = 2;
	public static final int VIDEO_STARTED = 3;
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs MediaHelper; the dialog calls below run there, not on the worker thread that
	 * sends the messages.
	 */
	Handler mVideohandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VIDEO_PREPARING:
				showProgressDialog();
				break;
			case VIDEO_PLAYING:
				break;
			case VIDEO_FAILED:
				dismissProgressDialog();
				break;
			case VIDEO_STARTED:
				dismissProgressDialog();
				msg.getData().getString("value");
				break;
			default:
				break;
			}
		}
	};
	
	public MediaHelper(Context context) {
		mContext = context;
	}

	
	/**
	 * Copies through a 4096-byte buffer until read returns -1, then decodes as ISO-8859-1, which
	 * maps every byte to exactly one char, so any byte sequence decodes without error.
	 */
	final String InputStreamTOString(InputStream in) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		byte[] buffer = new byte[4096];  
		int count = 0;  
		while ((count = in.read(buffer, 0, buffer.length)) != -1) {  
			baos.write(buffer, 0, count);  
		}  
		return new String(baos.toByteArray(), "ISO-8859-1");
	}
	
	/**
	 * Blocking GET on the calling thread with 12-second connect and read timeouts; returns null
	 * when the request or the read throws, or when parseURL finds no value.
	 */
	private String getUrlFromService(Context context, String videoUrl)
	{
        String url = null;
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);
        HttpConnectionParams.setSoTimeout(httpParameters, 12000);
        
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
	    HttpGet hg = new HttpGet(videoUrl);
	    
	    hg.addHeader("User-Agent", BPlusCApp.getWebUserAgent());
		hg.addHeader("client_version", BPlusCApp.getClientVersion());
        hg.addHeader("terminalUniqueId", PhoneState.Instance().getIMEI());
        hg.addHeader("cookie", BPlusCApp.getBcookies());

	    try
	    {
			HttpResponse response = httpclient.execute(hg);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			String res = InputStreamTOString(is);
			
			url = parseURL(res);

	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	return null;
	    }
		
		return url;
	}
	
    /**
     * Plays immediately only when the network type is exactly "WIFI". Any other type shows a
     * non-cancelable dialog: the positive button only dismisses it, and the negative button
     * dismisses it and then starts playback.
     */
    private void handleVideoFromLocal(final Context context, final String url) {
    	if ("WIFI".equals(NetState.getCurrentNetType())) {
			startPlayFromLocal(context, url);
		}else {
			
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(ResourceConfig.getLayoutResource("bookstore_dialog"), null);
			TextView titleView = (TextView)view.findViewById(ResourceConfig.getIdResource("TitleText"));
			titleView.setText(ResourceConfig.getStringResource("book_reader_exit_remind"));
			TextView textView = (TextView)view.findViewById(ResourceConfig.getIdResource("DialogText"));
			textView.setTextColor(ResourcesUtil.getColor(ResourceConfig.getColorResource("content_text_color")));
			textView.setText(mContext.getResources().getString(ResourceConfig.getStringResource("mn_videoplayer_confirm_msg")));
			LinearLayout topLayout = (LinearLayout)view.findViewById(ResourceConfig.getIdResource("line_layout"));
			topLayout.setVisibility(View.VISIBLE);
			RelativeLayout bottomLayout = (RelativeLayout)view.findViewById(ResourceConfig.getIdResource("DialogLinearLayout_checkbox"));
			bottomLayout.setVisibility(View.GONE);
			final CMReaderAlertDialog dialog = new CMReaderAlertDialog(context, 0, 2);
			dialog.setView(view)
				.setPositiveButton(ResourceConfig.getStringResource("btn_back_text"), new View.OnClickListener() {

				public void onClick(View arg0) {
					dialog.dismiss();
				}
			})
			.setNegativeButton(ResourceConfig.getStringResource("mn_videoplayer_confirm"), new View.OnClickListener() {

				public void onClick(View arg0) {
					dialog.dismiss();
					startPlayFromLocal(context, url);
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}
	}
    

	/**
	 * Requires API level 14 or later and a URL starting with "http" whose text from the last '.'
	 * onward, lowercased, contains ".m3u8". A URL ending "list.M3U8?x=1" yields ".m3u8?x=1" and
	 * passes, while one ending "list.m3u8?v=1.2" yields ".2" and fails.
	 */
	private boolean isPEPlayerSupported(String url) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return false;
		}

		if (url == null || url.length() <= 0 || !url.startsWith("http")) {
			return false;
		}
		
		String urlPostfix = "";
		int postfixIndex = url.lastIndexOf('.');
		if (postfixIndex != -1) {
			urlPostfix = url.substring(postfixIndex);
			urlPostfix = urlPostfix.toLowerCase();
		} else {
			return false;
		}
		
		if (!urlPostfix.contains(".m3u8")) {
			return false;
		}
		
		return true;
	}


	/**
	 * Finds the first "rstp_url", splits the rest on double quotes and takes the third piece. For
	 * {"rstp_url":"abc"} the pieces are rstp_url, :, abc and }, so it returns abc. Null input, or
	 * fewer than three pieces, gives null.
	 */
	final String parseURL(final String mJsonText)
	{
		String videoUrl = null;
	    if (mJsonText != null) {
			int index = mJsonText.indexOf("rstp_url");
			
			String urlStr = mJsonText.substring(index);
			String[] url = urlStr.split("\"");
			if (url.length>=3) 
			{
				videoUrl = url[2];
			}
	    }
		return videoUrl;
	}
	
    
    /**
     * VIDEO_PREPARING is posted before the network call so the progress dialog is up during the
     * wait. Success posts VIDEO_STARTED with the parsed URL under "value" and any exception posts
     * VIDEO_FAILED, so the dialog is dismissed on either outcome.
     */
    final void startPlayFromLocal(final Context context, final String url)
    {
    	new Thread(new Runnable() {
			public void run() {
				Message msgtemp = new Message();
				msgtemp.what = VIDEO_PREPARING;
			    mVideohandler.sendMessage(msgtemp);
			    
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);
		        HttpConnectionParams.setSoTimeout(httpParameters, 12000);
		        
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
			    HttpGet hg = new HttpGet(url);
			    
			    hg.addHeader("User-Agent", BPlusCApp.getWebUserAgent());
				hg.addHeader("client_version", BPlusCApp.getClientVersion());
		        hg.addHeader("terminalUniqueId", PhoneState.Instance().getIMEI());
		        hg.addHeader("cookie", BPlusCApp.getBcookies());
		        
			    try{
					HttpResponse response = httpclient.execute(hg);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					String res = InputStreamTOString(is);
					
					NLog.d(Tag, "res = " + res);
					
					String urlTemp = parseURL(res);
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("value", urlTemp);
					msg.setData(data);
					msg.obj = context;
					msg.what = VIDEO_STARTED;
					mVideohandler.sendMessage(msg);
			    }catch(Exception e)
		    	{
			    	Message msgtemp2 = new Message();
			    	msgtemp2.what = VIDEO_FAILED;
			    	mVideohandler.sendMessage(msgtemp2);
			    	e.printStackTrace();
		    	}
		    
			}}).start();
    }

    /**
     * After this, getApplicationContext falls back to the app-wide context.
     */
    public void clear(){
        // remove progress dialog
        if(mProgressDialog != null) {
            mProgressDialog.clear();
            mProgressDialog = null;
        }

        Tag = null;
        mContext = null;
    }

	/**
	 * Exceptions from dismiss are caught and printed, so they never propagate out of
	 * mVideohandler.
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			
			try {
				mProgressDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public Context getApplicationContext(){
		if(mContext != null ){
			return mContext.getApplicationContext();
		}else{
			return BPlusCApp.getAppContext();
		}
	}
	
	/**
	 * Any non-null "isLocal" entry, whatever its value, sends the encoded URL through the blocking
	 * getUrlFromService call, which may return null. Without that key the "URL" entry is returned
	 * unchanged.
	 */
	public String parseURL(Context context, HashMap map){

			boolean nativvideo =(map.get("isLocal") != null) ? true : false;
			String url = (String) map.get("URL");
			if (nativvideo)
			{
				 url = "http://media.example/bbc/p/video_play.jsp?vt=3&ftl_video="
				 		+ URLEncoder.encode(url);
				url = getUrlFromService(context, url);
			}

			return url;
	}
	
	/**
	 * The dialog is created once and reused; show is skipped while it is showing, so repeated
	 * VIDEO_PREPARING messages do not stack dialogs.
	 */
	protected void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressAlertDialog(mContext,false,false);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	public void startVideoPlayer(HashMap map)
    {
        String originalURL = (String) map.get("URL");

        NLog.e(Tag, "Magzine originalURL = " + originalURL);
        // Wrapped into the service query regardless of any "isLocal" entry; encoding makes the
        // whole original URL one query value.
        originalURL = "http://media.example/bbc/p/video_play.jsp?vt=3&ftl_video="
            + URLEncoder.encode(originalURL);      
        
        if (!NetState.getInstance().isNetWorkConnected()) {
	        final CMReaderAlertDialog dialog = new CMReaderAlertDialog(mContext, 0, 1);
	        dialog.setCustomMessage(ResourceConfig.getStringResource("network_error_hint"))
	                .setPositiveButton(ResourceConfig.getStringResource("setting_alert_ok"), new View.OnClickListener() {
		
		                public void onClick(View arg0) {
			                dialog.dismiss();
		                }
	                });
	        dialog.setCancelable(false);
	        dialog.show();
        } else {
            handleVideoFromLocal(mContext, originalURL);
        }
    }
}
