/*
 * Shows a user's borrowing rules screen. Views are looked up once, then the user record is fetched
 * through BookService and copied into the name, the borrow counts, the rank stars and the rule
 * text. The rule checkbox gates the confirm button. onCreate must run setView before setEvent,
 * because the listeners attach to the views and popup window that setView creates. The user fetch
 * repeats on every resume, so the shown fields refresh whenever the screen returns to the
 * foreground.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.model.UserInfo;
import com.md.yunread.app.service.BookService;
import com.md.yunread.app.service.UserCall;
import com.md.yunread.app.util.TipUtil;
import com.md.yunread.app.util.Tools;

public class CaiyunServiceRule extends Activity {
	private final static String TAG = CaiyunServiceRule.class.getSimpleName();
	private CheckBox cb_rule;
	private TextView tv_name, tv_borrowed, tv_borrow, tv_rule;
	private Button bt_sure, img_win;
	private RelativeLayout mCanversLayout;
	/**
	 * Starts as an empty UserInfo and is replaced only by a non-null fetch result, so a failed
	 * fetch keeps whatever was shown last.
	 */
	private UserInfo Info = new UserInfo();
	private View mPopView;
	private PopupWindow mPopupWindow;
	private BookService bookService;
	private long bookID = 0;
	private ImageView recommendNumImageView1, recommendNumImageView2,
			recommendNumImageView3, recommendNumImageView4,
			recommendNumImageView5;
	public Context context;

	/**
	 * Creates the service lazily on first use and reuses that instance for every later fetch.
	 */
	private BookService getBookService() {

		if (bookService == null) {
			bookService = new BookService();
		}

		return bookService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caiy_rule);
		context = this;

		setView();
		initDate();
		setEvent();

	}

	private void setEvent() {

		// The checkbox only swaps the confirm button's background; ensure() checks isChecked on
		// its own, so the button stays clickable in both states.
		cb_rule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					bt_sure.setBackgroundResource(R.drawable.btn_style2_green);
				else
					bt_sure.setBackgroundResource(R.drawable.huid);
			}
		});

		img_win.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the popup's white background, animation and touch behaviour, then shows the
				// rl_canver overlay; the dismiss listener below hides that overlay again, keeping
				// the two in step.
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#FFFFFF")));

				mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.update();
				mCanversLayout.setVisibility(View.VISIBLE);
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mCanversLayout.setVisibility(View.GONE);
			}
		});
	}

	private void initDate() {
		// Bundle.getLong returns 0 when the key is absent, the same as the field's initial value;
		// the extras bundle itself must be present.
		bookID = getIntent().getExtras().getLong(
				"bookID");
		getBookService().getCYUserInfo(context, new UserCall() {
			@Override
			public void onCallback(UserInfo userInfo) {

				// The loading tip appears inside the callback and is hidden only for a non-null
				// result, so a null userInfo leaves the tip on screen and the old Info in place.
				TipUtil.ShowloadingTip(CaiyunServiceRule.this, getWindow().getDecorView());

				if (userInfo != null) {
					TipUtil.hideTipLayout(CaiyunServiceRule.this.getWindow().getDecorView());
					Info = userInfo;

					initDateToView();
				}

			}
		});

	}

	private void initDateToView() {
		// Each value goes through Tools.parseString; the numeric counts are first turned into
		// strings with String.valueOf.
		tv_name.setText(Tools.parseString(Info.getUsername()));
		initUserscore(Info.getRank());
		tv_borrowed.setText(Tools.parseString(String.valueOf(Info
				.getMaxborrow())));
		tv_borrow.setText(Tools
				.parseString(String.valueOf(Info.getBorrow())));
		// Removes "&nbsp;" entities from the rule text before display; other markup is shown as
		// is.
		String text = Tools.parseString(Info.getRuledesc())
				.replace("&nbsp;", "");
		tv_rule.setText(text);
	}

	/**
	 * For rank n from 1 to 4, the first n stars get wu_jiao_xing1 and the rest get wu_jiao_xing3;
	 * rank 3, for example, gives three and two. Any other value, including 0, a negative or
	 * anything above 4, falls into the last branch and sets all five to wu_jiao_xing1.
	 */
	private void initUserscore(int rank) {

		if (rank == 1) {
			recommendNumImageView1.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView2.setImageResource(R.drawable.wu_jiao_xing3);
			recommendNumImageView3.setImageResource(R.drawable.wu_jiao_xing3);
			recommendNumImageView4.setImageResource(R.drawable.wu_jiao_xing3);
			recommendNumImageView5.setImageResource(R.drawable.wu_jiao_xing3);
		} else if (rank == 2) {
			recommendNumImageView1.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView2.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView3.setImageResource(R.drawable.wu_jiao_xing3);
			recommendNumImageView4.setImageResource(R.drawable.wu_jiao_xing3);
			recommendNumImageView5.setImageResource(R.drawable.wu_jiao_xing3);
		} else if (rank == 3) {
			recommendNumImageView1.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView2.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView3.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView4.setImageResource(R.drawable.wu_jiao_xing3);
			recommendNumImageView5.setImageResource(R.drawable.wu_jiao_xing3);
		} else if (rank == 4) {
			recommendNumImageView1.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView2.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView3.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView4.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView5.setImageResource(R.drawable.wu_jiao_xing3);
		} else {
			recommendNumImageView1.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView2.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView3.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView4.setImageResource(R.drawable.wu_jiao_xing1);
			recommendNumImageView5.setImageResource(R.drawable.wu_jiao_xing1);
		}

	}

	private void setView() {
		tv_name = (TextView) findViewById(R.id.username);
		recommendNumImageView1 = (ImageView) findViewById(R.id.recommendNumImageView1);
		recommendNumImageView2 = (ImageView) findViewById(R.id.recommendNumImageView2);
		recommendNumImageView3 = (ImageView) findViewById(R.id.recommendNumImageView3);
		recommendNumImageView4 = (ImageView) findViewById(R.id.recommendNumImageView4);
		recommendNumImageView5 = (ImageView) findViewById(R.id.recommendNumImageView5);
		tv_borrowed = (TextView) findViewById(R.id.borrowed);
		tv_borrow = (TextView) findViewById(R.id.borrow);
		tv_rule = (TextView) findViewById(R.id.rule);
		cb_rule = (CheckBox) findViewById(R.id.checkbt_rule);
		bt_sure = (Button) findViewById(R.id.sure_bt);
		img_win = (Button) findViewById(R.id.img_win);
		img_win.setVisibility(View.GONE);
		// The popup content is inflated with no parent, and the window is created focusable, full
		// width and as tall as its content.
		mPopView = getLayoutInflater().inflate(R.layout.cy_rule_pop, null);
		mCanversLayout = (RelativeLayout) findViewById(R.id.rl_canver);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so on first launch the user fetch runs twice: once from
		// onCreate and once here.
		initDate();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Finishes only when the rule checkbox is ticked; otherwise the tap does nothing.
	 */
	public void ensure(View v) {
		if (cb_rule.isChecked()) {
			finish();
			finish();
		}
	}

}
