/*
 * Reuses the guide pages, but its start button only closes this screen.
 */
package com.md.yunread.app.activity;

/**
 * 设置里的使用帮助：与首次启动相同的引导页，看完返回设置
 */
public class HelpGuideActivity extends GuideActivity {

	@Override
	protected void finishGuide() {
		finish();
	}
}
