package com.md.yunread.app.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有界面Fragment的基类，子类返回自己的名称（日志用的TAG）
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * @return 该Fragment的名称
	 */
	public abstract String getFragmentName();
}
