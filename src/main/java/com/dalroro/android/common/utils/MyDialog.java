/*
 * Dialog that inflates a fixed layout in onCreate and fills it lazily. The setters only store the
 * title, message, button texts, listeners and a content view. The first show() creates the dialog,
 * hides empty parts and sums the fixed heights of the visible title, message and footer. It then
 * caps a ListView content to the remaining screen height and appends the content view. Setters
 * must therefore be called before the first show(); later calls change the fields but are not
 * applied to the views.
 */
package com.dalroro.android.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroro.android.common.R;

public class MyDialog extends Dialog {
	/**
	 * Same values as View.GONE and View.VISIBLE.
	 */
	public static final int GONE = 8;
	public static final int VISIBLE = 0;

	private String title;
	private String message;
	private String positiveTxt;
	private String negativeTxt;
	private DialogInterface.OnClickListener positiveListener, negativeListener;

	private View contentView;
	/**
	 * True until the first show() has filled the views; cleared so later show() calls only
	 * redisplay.
	 */
	private boolean mIsInit = true;

	private int titleid;
	private int messageid;
	private int contentid;
	private int positiveBtnid;
	private int negativeBtnid;
	private int footerid;

	public MyDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the layout-id overload, so the setContentView(View) override below, which only
		// stores the view, does not intercept it.
		setContentView(R.layout.dialog_view);
		ViewGroup.LayoutParams params = getWindow().getAttributes();

		getWindow().setAttributes((WindowManager.LayoutParams) params);
		titleid = R.id.title;
		messageid = R.id.message;
		contentid = R.id.content;
		footerid = R.id.footer;

		positiveBtnid = R.id.positiveBtn;
		negativeBtnid = R.id.negativeBtn;

	}

	@Override
	protected void onStop() {
		LogCat.d("TAG", "+++++++++++++++++++++++++++");
	}

	@Override
	public void show() {
		if (mIsInit) {
			synchronized (this) {
				if (mIsInit) {
					// onCreate must have set the layout and ids before the views are filled.
					create();
					// Running height of the visible title, message and footer, taken from their
					// layout params; it is subtracted from the screen height when a ListView is
					// capped.
					int contentH = 0;
					TextView titleTextView = (TextView) findViewById(titleid);
					if (title != null && !title.equals("")) {
						titleTextView.setVisibility(View.VISIBLE);
						titleTextView.setText(title);
						contentH += titleTextView.getLayoutParams().height;
					} else {
						titleTextView.setVisibility(View.GONE);
					}
					TextView messageTextview = (TextView) findViewById(messageid);
					if (message != null && !message.equals("")) {
						messageTextview.setVisibility(View.VISIBLE);
						messageTextview.setText(message);
						contentH += messageTextview.getLayoutParams().height;
					} else {
						messageTextview.setVisibility(View.GONE);
					}
					contentH += showButton();
					LogCat.v("", contentH + "");

					if (contentView != null) {
						LinearLayout contentL = (LinearLayout) findViewById(contentid);
						if (contentView instanceof ListView) {
							setListViewMaxHeight((ListView) contentView, contentH);

						}
						// Added only once, because mIsInit is cleared right after, so the same
						// view is never added twice.
						contentL.addView(contentView);
					}

					mIsInit = false;
				}
			}
		}

		super.show();
	}

	/**
	 * Limits a ListView to the screen height minus contentH and a margin (100 px on screens taller
	 * than 320 px, else 60 px), and only when its rows plus dividers would exceed that. Example:
	 * an 800 px screen with contentH 200 gives a 500 px cap; ten 60 px rows with 1 px dividers
	 * total 609, so the height is set to 500.
	 */
	void setListViewMaxHeight(ListView listview, int contentH) {
		int maxHeight = 0;
		int t = 0;
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int Height = dm.heightPixels;
		if (dm.heightPixels > 320) {
			maxHeight = Height - contentH - 100;
		} else {
			maxHeight = Height - contentH - 60;
		}
		ListAdapter listAdapter = listview.getAdapter();
		if (listAdapter != null) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listview);
				// Measures each row unconstrained so its natural height counts; an empty adapter
				// gives a negative total and is never capped.
				listItem.measure(0, 0);
				t += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			t = t + listview.getDividerHeight() * (listAdapter.getCount() - 1);
			if (t > maxHeight) {
				// A view not yet attached may have no layout params, so fresh ones are made.
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
				}
				params.height = maxHeight;
				listview.setLayoutParams(params);
			}
		}

	}

	/**
	 * 根据按钮文字显示按钮，返回底边栏的高度；两个按钮的文字均为空时隐藏底边栏并返回0
	 * 
	 */
	int showButton() {
		LinearLayout footerL = (LinearLayout) findViewById(footerid);
		if (positiveTxt != null && !positiveTxt.equals("") && negativeTxt != null && !negativeTxt.equals("")) {
			TextView positiveButton = (TextView) findViewById(positiveBtnid);
			positiveButton.setText(positiveTxt);
			positiveButton.setOnClickListener(getBtnOnClickListener(positiveListener));
			TextView negativeButton = (TextView) findViewById(negativeBtnid);
			negativeButton.setText(negativeTxt);
			negativeButton.setOnClickListener(getBtnOnClickListener(negativeListener));
		} else if (positiveTxt != null && !positiveTxt.equals("")) {
			TextView positiveButton = (TextView) findViewById(positiveBtnid);
			positiveButton.setText(positiveTxt);
			positiveButton.setOnClickListener(getBtnOnClickListener(positiveListener));
			TextView negativeButton = (TextView) findViewById(negativeBtnid);
			negativeButton.setVisibility(View.GONE);
		} else if (negativeTxt != null && !negativeTxt.equals("")) {
			TextView positiveButton = (TextView) findViewById(positiveBtnid);
			positiveButton.setVisibility(View.GONE);
			TextView negativeButton = (TextView) findViewById(negativeBtnid);
			negativeButton.setText(negativeTxt);
			negativeButton.setOnClickListener(getBtnOnClickListener(negativeListener));
		} else if ((positiveTxt == null || positiveTxt.equals("")) && (negativeTxt == null || negativeTxt.equals(""))) {
			footerL.setVisibility(View.GONE);
			return 0;
		}
		return footerL.getLayoutParams().height;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPositiveButton(String btnText, DialogInterface.OnClickListener onClickListener) {
		positiveTxt = btnText;
		positiveListener = onClickListener;
	}

	public void setNegativeButton(String btnText, DialogInterface.OnClickListener onClickListener) {
		negativeListener = onClickListener;
		negativeTxt = btnText;
	}

	@Override
	public void setContentView(View view) {
		contentView = view;
	}

	/**
	 * Wraps a dialog listener so that a click first dismisses the dialog, then passes this dialog
	 * and the clicked view's id as the which argument, not a DialogInterface button constant.
	 */
	private View.OnClickListener getBtnOnClickListener(final DialogInterface.OnClickListener onClickListener) {
		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				onClickListener.onClick(MyDialog.this, v.getId());
			}
		};
		return onclick;

	}
}
