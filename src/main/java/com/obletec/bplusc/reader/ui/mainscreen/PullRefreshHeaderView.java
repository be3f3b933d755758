/*
 * A pull-to-refresh header that shows a tip text and an animated loading icon for four states.
 * Callers drive it through updateHeaderView, which ignores repeated states, lets STATE_LOADING end
 * only in STATE_IDLE, and on entering loading posts a message whose handler calls the listener's
 * pullRefreshStart. clear() releases the icon, text and listener, so no state update may follow
 * it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.reader.ui.ResourcesUtil;

/**
 * 下拉刷新控件
 */
public class PullRefreshHeaderView extends RelativeLayout {
	public enum State {
		STATE_IDLE, STATE_DOWN, STATE_UP, STATE_LOADING
	}

	/** 控件中文本的ID */
	private final int OPERATION_TIP_TEXTVIEW_ID = 1;

	private ImageView mOperationTipImageView;

	private TextView mOperationTipTextView;
	/** 加载中动画 */
	private AnimationDrawable mLoadingAnim = null;
	/** 当前状态 */
	private State mCurrentState = State.STATE_IDLE;

	/** 上下文 */
	private Context mContext;
	/** 下拉刷新监听器 */
	PullRefreshListener mPullRefreshListener;

	@SuppressLint("NewApi")
	public PullRefreshHeaderView(Context context,
			PullRefreshListener pullRefreshListener) {
		super(context);
		this.mContext = context;
		this.mPullRefreshListener = pullRefreshListener;		
		// 将本控件切换为软件渲染层
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A throwaway RelativeLayout is created only to call its private helper, which applies
			// the software layer type to this header; the block is skipped below API 11, where
			// setLayerType does not exist.
			new RelativeLayout(mContext) {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				private void setLayerType(View view, int layerType) {
					if (layerType == View.LAYER_TYPE_SOFTWARE) {
						view.setLayerType(LAYER_TYPE_SOFTWARE, null);
					}
				}
			}.setLayerType(this, View.LAYER_TYPE_SOFTWARE);
		}
		// Runs after mContext is set because initView builds every child with it.
		initView();
	}

	/** 初始化界面控件 */
	private void initView() {
		// Sizes come from dimension resources looked up by name through ResourceConfig and are
		// truncated to whole pixels by the int cast, e.g. 40.7px becomes 40.
		int loadingImageviewWidth = (int) getResources().getDimension(
				ResourceConfig.getDimenResource("loading_imageview_width"));
		int loadingImageviewHeight = (int) getResources().getDimension(
				ResourceConfig.getDimenResource("loading_imageview_height"));
		int loadingImageviewMarginLeftRight = (int) getResources()
				.getDimension(
						ResourceConfig
								.getDimenResource("pull_refresh_view_operation_tip_icon_margin_left"));

		RelativeLayout.LayoutParams RelativeLayout_MImageView_LayoutParams = new RelativeLayout.LayoutParams(
				loadingImageviewWidth, loadingImageviewHeight);
		RelativeLayout_MImageView_LayoutParams
				.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout_MImageView_LayoutParams.setMargins(
				loadingImageviewMarginLeftRight, 0, 0, 0);
		mOperationTipImageView = new ImageView(mContext);
		mOperationTipImageView
				.setLayoutParams(RelativeLayout_MImageView_LayoutParams);
		// Hidden until a DOWN, UP or LOADING update; INVISIBLE still reserves its width and height
		// in layout.
		mOperationTipImageView.setVisibility(View.INVISIBLE);

		// 常驻提示
		RelativeLayout.LayoutParams RelativeLayout_MRelativeLayout_LayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout_MRelativeLayout_LayoutParams
				.addRule(RelativeLayout.CENTER_IN_PARENT);
		mOperationTipTextView = new TextView(mContext);
		mOperationTipTextView.setId(OPERATION_TIP_TEXTVIEW_ID);
		mOperationTipTextView
				.setLayoutParams(RelativeLayout_MRelativeLayout_LayoutParams);
		mOperationTipTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, 14F);
		mOperationTipTextView.setTextColor(ResourcesUtil
				.getColor(ResourceConfig.getColorResource("gray")));

		addView(mOperationTipImageView);
		addView(mOperationTipTextView);
		setBackgroundColor(ResourcesUtil.getColor(ResourceConfig
				.getColorResource("background_color_oct")));

		mOperationTipImageView.setBackgroundResource(ResourceConfig
				.getAnimResource("loading_anim"));
		// The loading_anim resource must be an animation drawable, or this cast throws
		// ClassCastException.
		mLoadingAnim = (AnimationDrawable) mOperationTipImageView
				.getBackground();
	}
	
	/**
	 * updateHeaderView uses the icon and text views without null checks, so it must not run after
	 * this.
	 */
	public void clear(){
		mPullRefreshListener = null;		
		if (mOperationTipImageView != null) {
			mOperationTipImageView.clearAnimation();
			mOperationTipImageView.setBackgroundDrawable(null);
			mOperationTipImageView = null;
		}	
		mLoadingAnim = null;
				
		mOperationTipTextView = null;	
		
		removeAllViews();	
		setBackgroundDrawable(null);
	}
	/** 获取当前状态 */
	public State getHeaderViewState() {
		return mCurrentState;
	}

	/**
	 * 当控件窗口焦点发生更改时 如果有加载中动画，则开始动画
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// This is the only place the animation starts, on any focus change, gained or lost;
		// updateHeaderView only stops it when going idle.
		if (mLoadingAnim != null) {
			mLoadingAnim.start();
		}
	}

	/**
	 * 更新状态
	 * 
	 * @param state
	 *            即将更新的状态
	 */
	public void updateHeaderView(State state) {
		// 当前状态和传入状态相等则不更新
		if (mCurrentState == state) {
			// Repeated calls with the same state, e.g. DOWN twice in a row, leave the text and
			// icon untouched.
			return;
		}

		// 处于加载状态时只允许切换到空闲状态
		if (mCurrentState == State.STATE_LOADING && state != State.STATE_IDLE) {
			// From LOADING, a DOWN or UP request is dropped; only IDLE ends a refresh.
			return;
		}

		switch (state) {
		// Going idle keeps the last tip text; only the icon is hidden.
		case STATE_IDLE:
			// 停止播放动画
			if (mLoadingAnim != null)
				mLoadingAnim.stop();
			// 隐藏顶端图标
			mOperationTipImageView.setVisibility(View.INVISIBLE);
			break;
		case STATE_DOWN:
			// 从STATE_IDLE状态向STATE_DOWN转换
			if (mCurrentState == State.STATE_IDLE) {
				// 显示顶端图标
				mOperationTipImageView.setVisibility(View.VISIBLE);
			}
			// 从STATE_UP状态向STATE_DOWN转换
			else if (mCurrentState == State.STATE_UP) {
				mOperationTipImageView.setVisibility(View.VISIBLE);
			}
			mOperationTipTextView
					.setText(getResources()
							.getString(
									ResourceConfig
											.getStringResource("pull_refresh_operation_tip_pulldown")));
			break;
		case STATE_UP:
			mOperationTipImageView.setVisibility(View.VISIBLE);
			mOperationTipTextView
					.setText(getResources()
							.getString(
									ResourceConfig
											.getStringResource("pull_refresh_operation_tip_loosen")));
			break;
		case STATE_LOADING:
			mOperationTipImageView.setVisibility(View.VISIBLE);
			mOperationTipTextView
					.setText(getResources()
							.getString(
									ResourceConfig
											.getStringResource("pull_refresh_operation_tip_refreshing")));
			// The listener is called through the handler, so pullRefreshStart runs later on the
			// handler's thread, after mCurrentState has become LOADING.
			mRefreshStartHander.sendEmptyMessage(0);
			break;
		default:
			break;
		}

		mCurrentState = state;
	}

	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that constructs
	 * this view.
	 */
	private Handler mRefreshStartHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Covers a message still queued when clear() has nulled the listener.
			if (mPullRefreshListener != null) {
				mPullRefreshListener.pullRefreshStart();
			}
		}
	};
}
