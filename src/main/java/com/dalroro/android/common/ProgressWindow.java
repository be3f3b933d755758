/*
 * Drives an included loading panel through three states: loading with a spinner, failed with a
 * message and retry controls, and hidden. Either constructor reads the default texts from
 * resources and then calls init. init finds the panel's views through the activity when one was
 * given, otherwise through parentView, sets their texts and attaches the click listener to both
 * the retry button and the tip image. inLoading enters the loading state; loadingDone or
 * shutdownLoading ends it, hiding the panel on success or showing the error text and retry
 * controls on failure.
 */
package com.dalroro.android.common;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalroro.android.common.utils.StringUtils;

/**
 * You should manage the parentView( which contains
 * <include layout="@layout/view_progress" /> ) by yourself
 *
 */

public class ProgressWindow {

	private View parentView;
	private LinearLayout progressBarLayout;
	private TextView progressTipsTxt;
	private ProgressBar progressBar;
	private String progressTip;
	private Button progressRetryBtn;
	private ImageView imageTip;
	private String retryBtnName;
	public String netError;
	public String loadError;
	public String notResult;
	/**
	 * @param activity
	 * @param progressRetryBtn
	 *            点击事件
	 */
	public ProgressWindow(Activity activity, View.OnClickListener progressRetryBtn) {
		// Only this constructor sets mAct; init uses a non-null mAct to search the activity's
		// content instead of parentView.
		mAct = activity;
		clickListener = progressRetryBtn;
		progressTip = mAct.getResources().getString(R.string.progressTip);
		retryBtnName = mAct.getResources().getString(R.string.progress_retryBtnName);
		notResult=mAct.getResources().getString(R.string.progress_notResult);
		loadError=mAct.getResources().getString(R.string.progress_loadError);
		netError=mAct.getResources().getString(R.string.progress_netError);
		init();
	}

	/**
	 * @param parentView
	 *            view_progress included view
	 */
	public ProgressWindow(View parentView, View.OnClickListener progressRetryBtn) {
		this.parentView = parentView;
		clickListener = progressRetryBtn;
		progressTip = parentView.getResources().getString(R.string.progressTip);
		retryBtnName = parentView.getResources().getString(R.string.progress_retryBtnName);
		notResult=parentView.getResources().getString(R.string.progress_notResult);
		loadError=parentView.getResources().getString(R.string.progress_loadError);
		netError=parentView.getResources().getString(R.string.progress_netError);
		init();
	}

	private View.OnClickListener clickListener;
	private Activity mAct;

	private void init() {
		if (mAct != null) {
			if (progressBarLayout == null)
				progressBarLayout = (LinearLayout) mAct.findViewById(R.id.tipsLayout);
			if (progressBar == null)
				progressBar = (ProgressBar) mAct.findViewById(R.id.progressBar1);
			if (progressTipsTxt == null)
				progressTipsTxt = (TextView) mAct.findViewById(R.id.progressTips);
			if (imageTip == null)
				imageTip = (ImageView) mAct.findViewById(R.id.progressImgTip);
			if (progressRetryBtn == null)
				progressRetryBtn = (Button) mAct.findViewById(R.id.progressRetryBtn);
		} else {
			if (progressBarLayout == null)
				progressBarLayout = (LinearLayout) parentView.findViewById(R.id.tipsLayout);
			if (progressBar == null)
				progressBar = (ProgressBar) parentView.findViewById(R.id.progressBar1);
			if (progressTipsTxt == null)
				progressTipsTxt = (TextView) parentView.findViewById(R.id.progressTips);
			if (imageTip == null)
				imageTip = (ImageView) parentView.findViewById(R.id.progressImgTip);
			if (progressRetryBtn == null)
				progressRetryBtn = (Button) parentView.findViewById(R.id.progressRetryBtn);
		}
		// The image's id is changed below, so a later lookup by progressImgTip on the same layout
		// can miss it. The copy stored in the layout's tag under that key is then used instead.
		if (imageTip == null)
			imageTip = (ImageView) progressBarLayout.getTag(R.id.progressImgTip);
		progressTipsTxt.setText(progressTip);
		progressRetryBtn.setText(retryBtnName);
		imageTip.setId(R.id.progressRetryBtn);
		progressBarLayout.setTag(R.id.progressImgTip, imageTip);
		if (clickListener != null) {
			progressRetryBtn.setOnClickListener(clickListener);
			imageTip.setOnClickListener(clickListener);
		}
	}

	public void hideProgressBar() {
		// Hides the whole panel without touching the spinner, the text or the retry controls; the
		// next inLoading resets them.
		progressBarLayout.setVisibility(View.GONE);
	}

	public LinearLayout getProgressBarLayout() {
		return progressBarLayout;
	}

	/**
	 * inLoading and loadingDone both lock this instance, so one state switch finishes before the
	 * other starts.
	 */
	public synchronized void inLoading() {
		imageTip.setVisibility(View.GONE);
		progressRetryBtn.setVisibility(View.GONE);
		// Restores the default tip after setLoadingText or a failure message replaced it.
		progressTipsTxt.setText(progressTip);
		progressBar.setVisibility(View.VISIBLE);
		progressBarLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 改变Loading的显示文本
	 * 
	 * @param msg
	 */
	public void setLoadingText(String msg) {
		progressTipsTxt.setText(msg);
	}

	/**
	 * 关闭加载
	 * 
	 * @param isLoadSuccess
	 * @param errorInfo
	 * @param visibilityReb
	 *            Button or Image or GONE VISIBLE INVISIBLE
	 */
	public void shutdownLoading(boolean isLoadSuccess, String errorInfo, int visibilityReb) {
		loadingDone(isLoadSuccess, errorInfo, visibilityReb);
	}

	public void loadingDone(boolean isLoadSuccess, String errorInfo) {
		// Failure with this overload shows both retry controls.
		loadingDone(isLoadSuccess, errorInfo, View.VISIBLE);
	}

	/**
	 * retryVisibility must be View.VISIBLE, INVISIBLE or GONE. On success the whole tips layout is hidden
	 * and retryVisibility is ignored.
	 */
	private synchronized void loadingDone(boolean isLoadSuccess, String errorInfo,
			int retryVisibility) {
		progressBar.setVisibility(View.GONE);
		if (!isLoadSuccess) {
			progressBarLayout.setVisibility(View.VISIBLE);
			// An errorInfo that StringUtils.isEmpty reports as empty falls back to loadError.
			if (StringUtils.isEmpty(errorInfo))
				progressTipsTxt.setText(loadError);
			else
				progressTipsTxt.setText(errorInfo);
			// The image and the button get the same visibility; View.GONE, for example, leaves
			// only the message.
			imageTip.setVisibility(retryVisibility);
			progressRetryBtn.setVisibility(retryVisibility);
		} else {
			progressBarLayout.setVisibility(View.GONE);
		}
	}
}
