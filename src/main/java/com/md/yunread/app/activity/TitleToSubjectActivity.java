/*
 * Hosts a SortBookFragment in subject_framelayout and passes the intent's "text" extra to it as
 * its "text" argument.
 */
package com.md.yunread.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.md.yunread.app.R;
import com.md.yunread.app.fragment.paperbook.SortBookFragment;

/**
 * 分类图书列表：首页分类格子传来的分类代码（typedm）交给 SortBookFragment 显示
 */
public class TitleToSubjectActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_to_subject);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the first one, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString("text", getIntent().getStringExtra("text"));
			SortBookFragment fragment = new SortBookFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.subject_framelayout, fragment).commit();
		}
	}

	public void back(View view) {
		finish();
	}
}
