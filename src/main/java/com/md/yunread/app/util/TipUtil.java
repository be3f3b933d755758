/*
 * Switches a shared placeholder panel, the noDateLayout found under the given root view, between
 * states: login required, error with retry, plain message, empty content, an image-only empty
 * state, no data returned, no network, loading and downloading. Each Show method makes the panel
 * visible and then sets the visibility of all five of its children (image, message text, retry
 * text, progress bar, login link), so a state never inherits a child left showing by the previous
 * one. hideTipLayout hides only the panel itself. The root view must contain the panel and every
 * child id, since each lookup result is used without a null check.
 */
package com.md.yunread.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.LoginActivity;

/**
 * ClassName: TipUtil <br/> 
 * Function: 提示信息. <br/> 
 *
 */
@SuppressLint("NewApi")
public class TipUtil {
	
	/**
	 * Shows the no_date image with a fixed prompt saying the user is not logged in, hides the
	 * retry text and progress bar, and shows the login link; context is final because the click
	 * listener below captures it.
	 */
	public static void ShowLoginTip(final Context context, View view){
		LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		noDateLayout.setVisibility(View.VISIBLE);
		ImageView noDateImageView = (ImageView) noDateLayout.findViewById(R.id.noDateImageView);
		TextView noDateTextView = (TextView) noDateLayout.findViewById(R.id.noDateTextView);
		TextView loadDateAgainTextView = (TextView) noDateLayout.findViewById(R.id.loadDateAgainTextView);
		noDateImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.no_date));
		noDateImageView.setVisibility(View.VISIBLE);
		noDateTextView.setText("还没有登录，请登录！");
		noDateTextView.setVisibility(View.VISIBLE);
		loadDateAgainTextView.setVisibility(View.GONE);
		noDateLayout.findViewById(R.id.progressBarTip).setVisibility(View.GONE);
		TextView loginTipTextView = (TextView) noDateLayout.findViewById(R.id.loginTipTextView);
		loginTipTextView.setVisibility(View.VISIBLE);
		// A new listener replaces the previous one on every call; it stays attached after other
		// states hide the link, but a view set to GONE receives no taps, so it only acts while
		// this state is shown.
		loginTipTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the link calls Tools.gotoActivity with LoginActivity and true.
				Tools.gotoActivity(context, LoginActivity.class, true);
			}
		});
		
	}
	
	/**
	 * Error state: warning image, a fixed message asking the user to contact the administrator,
	 * and a visible retry text wired to the caller's listener; the login link and progress bar are
	 * hidden.
	 */
	public static void ShowExceptionTip(Context context, View view,OnClickListener listener){
		LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		noDateLayout.setVisibility(View.VISIBLE);
		ImageView noDateImageView = (ImageView) noDateLayout.findViewById(R.id.noDateImageView);
		TextView noDateTextView = (TextView) noDateLayout.findViewById(R.id.noDateTextView);
		TextView loadDateAgainTextView = (TextView) noDateLayout.findViewById(R.id.loadDateAgainTextView);
		noDateImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.warning));
		noDateImageView.setVisibility(View.VISIBLE);
		noDateTextView.setText("出现异常！请联系管理员！");
		noDateTextView.setVisibility(View.VISIBLE);
		loadDateAgainTextView.setVisibility(View.VISIBLE);
		// The retry listener is set on each call, so after several error, no-return or no-network
		// calls the retry text runs whichever listener was passed last.
		loadDateAgainTextView.setOnClickListener(listener);
		noDateLayout.findViewById(R.id.progressBarTip).setVisibility(View.GONE);
		TextView loginTipTextView = (TextView) noDateLayout.findViewById(R.id.loginTipTextView);
		loginTipTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Text-only state: shows the caller's message with no image, retry text, progress bar or login
	 * link.
	 */
	public static void ShowTipMsg(Context context, View view,String message){
		LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		noDateLayout.setVisibility(View.VISIBLE);
		ImageView noDateImageView = (ImageView) noDateLayout.findViewById(R.id.noDateImageView);
		TextView noDateTextView = (TextView) noDateLayout.findViewById(R.id.noDateTextView);
		TextView loadDateAgainTextView = (TextView) noDateLayout.findViewById(R.id.loadDateAgainTextView);
		noDateTextView.setText(message);
		noDateTextView.setVisibility(View.VISIBLE);
		// The image is hidden but keeps whatever drawable an earlier state gave it; every state
		// that shows the image sets its drawable first, so the old one never appears.
		noDateImageView.setVisibility(View.GONE);
		loadDateAgainTextView.setVisibility(View.GONE);
		noDateLayout.findViewById(R.id.progressBarTip).setVisibility(View.GONE);
		TextView loginTipTextView = (TextView) noDateLayout.findViewById(R.id.loginTipTextView);
		loginTipTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Empty-content state: the no_date image with the caller's message, and neither a retry text
	 * nor a login link.
	 */
	public static void ShowEmptyBook(Context context, View view,String message){
		LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		noDateLayout.setVisibility(View.VISIBLE);
		ImageView noDateImageView = (ImageView) noDateLayout.findViewById(R.id.noDateImageView);
		TextView noDateTextView = (TextView) noDateLayout.findViewById(R.id.noDateTextView);
		TextView loadDateAgainTextView = (TextView) noDateLayout.findViewById(R.id.loadDateAgainTextView);
		noDateImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.no_date));
		noDateImageView.setVisibility(View.VISIBLE);
		noDateTextView.setText(message);
		noDateTextView.setVisibility(View.VISIBLE);
		loadDateAgainTextView.setVisibility(View.GONE);
		noDateLayout.findViewById(R.id.progressBarTip).setVisibility(View.GONE);
		TextView loginTipTextView = (TextView) noDateLayout.findViewById(R.id.loginTipTextView);
		loginTipTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Image-only state using nojiegou_book_img; the message is still written into the text view,
	 * but that view is set to GONE, so no text is displayed.
	 */
	public static void ShowYJGEmptyBook(Context context, View view,String message){
		LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		noDateLayout.setVisibility(View.VISIBLE);
		ImageView noDateImageView = (ImageView) noDateLayout.findViewById(R.id.noDateImageView);
		TextView noDateTextView = (TextView) noDateLayout.findViewById(R.id.noDateTextView);
		TextView loadDateAgainTextView = (TextView) noDateLayout.findViewById(R.id.loadDateAgainTextView);
		noDateImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nojiegou_book_img));
		noDateImageView.setVisibility(View.VISIBLE);
		noDateTextView.setVisibility(View.GONE);
		noDateTextView.setText(message);
		loadDateAgainTextView.setVisibility(View.GONE);
		noDateLayout.findViewById(R.id.progressBarTip).setVisibility(View.GONE);
		TextView loginTipTextView = (TextView) noDateLayout.findViewById(R.id.loginTipTextView);
		loginTipTextView.setVisibility(View.GONE);
	}
	/**
	 * Shows the warning image with a fixed message that the interface returned no data, plus a
	 * retry text bound to the caller's listener.
	 */
	public static void ShowNoReturn(final Context context, View view,OnClickListener listener){
		LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		noDateLayout.setVisibility(View.VISIBLE);
		ImageView noDateImageView = (ImageView) noDateLayout.findViewById(R.id.noDateImageView);
		TextView noDateTextView = (TextView) noDateLayout.findViewById(R.id.noDateTextView);
		TextView loadDateAgainTextView = (TextView) noDateLayout.findViewById(R.id.loadDateAgainTextView);
		noDateImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.warning));
		noDateImageView.setVisibility(View.VISIBLE);
		noDateTextView.setText("接口错误，无返回数据！");
		noDateTextView.setVisibility(View.VISIBLE);
		loadDateAgainTextView.setVisibility(View.VISIBLE);
		loadDateAgainTextView.setOnClickListener(listener);
		noDateLayout.findViewById(R.id.progressBarTip).setVisibility(View.GONE);
		TextView loginTipTextView = (TextView) noDateLayout.findViewById(R.id.loginTipTextView);
		loginTipTextView.setVisibility(View.GONE);
		
	}
	
	/**
	 * Shows the no_net image with a fixed message to connect to the network and retry, plus a
	 * retry text bound to the caller's listener.
	 */
	public static void ShowNoNet(final Context context, View view,OnClickListener listener){
		LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		noDateLayout.setVisibility(View.VISIBLE);
		ImageView noDateImageView = (ImageView) noDateLayout.findViewById(R.id.noDateImageView);
		TextView noDateTextView = (TextView) noDateLayout.findViewById(R.id.noDateTextView);
		TextView loadDateAgainTextView = (TextView) noDateLayout.findViewById(R.id.loadDateAgainTextView);
		noDateImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.no_net));
		noDateImageView.setVisibility(View.VISIBLE);
		noDateTextView.setText("请连接网络后重试！");
		noDateTextView.setVisibility(View.VISIBLE);
		loadDateAgainTextView.setVisibility(View.VISIBLE);
		loadDateAgainTextView.setOnClickListener(listener);
		noDateLayout.findViewById(R.id.progressBarTip).setVisibility(View.GONE);
		TextView loginTipTextView = (TextView) noDateLayout.findViewById(R.id.loginTipTextView);
		loginTipTextView.setVisibility(View.GONE);
	}
	/**
	 * Hides only the panel; its children keep their last visibility, text and listeners, which has
	 * no effect on display because each Show method sets every child again.
	 */
	public static void hideTipLayout(View view){
		LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		noDateLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Loading state: progress bar plus a fixed loading message, with no image, retry text or login
	 * link.
	 */
	public static void ShowloadingTip(final Context context, View view){
		LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		noDateLayout.setVisibility(View.VISIBLE);
		ImageView noDateImageView = (ImageView) noDateLayout.findViewById(R.id.noDateImageView);
		TextView noDateTextView = (TextView) noDateLayout.findViewById(R.id.noDateTextView);
		TextView loadDateAgainTextView = (TextView) noDateLayout.findViewById(R.id.loadDateAgainTextView);
		noDateTextView.setText("努力加载中...");
		noDateTextView.setVisibility(View.VISIBLE);
		noDateImageView.setVisibility(View.GONE);
		loadDateAgainTextView.setVisibility(View.GONE);
		// The progress bar is made visible only here and in ShowBookloadingTip; calling any other
		// Show method or hideTipLayout removes the spinner.
		noDateLayout.findViewById(R.id.progressBarTip).setVisibility(View.VISIBLE);
		TextView loginTipTextView = (TextView) noDateLayout.findViewById(R.id.loginTipTextView);
		loginTipTextView.setVisibility(View.GONE);
		
	}


	/**
	 * Same layout as ShowloadingTip, differing only in a fixed downloading message instead of the
	 * loading one.
	 */
	public static void ShowBookloadingTip(Context context, View view) {
		LinearLayout noDateLayout = (LinearLayout) view.findViewById(R.id.noDateLayout);
		noDateLayout.setVisibility(View.VISIBLE);
		ImageView noDateImageView = (ImageView) noDateLayout.findViewById(R.id.noDateImageView);
		TextView noDateTextView = (TextView) noDateLayout.findViewById(R.id.noDateTextView);
		TextView loadDateAgainTextView = (TextView) noDateLayout.findViewById(R.id.loadDateAgainTextView);
		noDateTextView.setText("努力下载中...");
		noDateTextView.setVisibility(View.VISIBLE);
		noDateImageView.setVisibility(View.GONE);
		loadDateAgainTextView.setVisibility(View.GONE);
		noDateLayout.findViewById(R.id.progressBarTip).setVisibility(View.VISIBLE);
		TextView loginTipTextView = (TextView) noDateLayout.findViewById(R.id.loginTipTextView);
		loginTipTextView.setVisibility(View.GONE);
	}
}
