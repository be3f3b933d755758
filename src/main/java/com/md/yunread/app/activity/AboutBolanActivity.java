/*
 * Shows the about screen, filling versionCodeTextView with "当前版本：V" followed by the version name
 * from Tools.getVersionName; back closes the activity.
 */
package com.md.yunread.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.util.Tools;

public class AboutBolanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_bolan);
		TextView versionCodeTextView = (TextView) findViewById(R.id.versionCodeTextView);/*显示应用版本号*/
		String versionname=Tools.getVersionName(this);
		versionCodeTextView.setText("当前版本：V"+versionname);
	}
	
	public void back(View v)
	{
		finish();
	}
}
