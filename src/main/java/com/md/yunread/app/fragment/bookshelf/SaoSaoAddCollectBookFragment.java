/*
 * Shows a start button that opens the barcode scanner; the scanner itself handles found and
 * not-found books.
 */
package com.md.yunread.app.fragment.bookshelf;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.md.yunread.app.R;
import com.md.yunread.app.activity.MipcaActivityCapture;
import com.md.yunread.app.util.Tools;

/**
 * 扫码添加收藏书：扫描图书条码，找到的图书在详情页收藏，找不到时可转去手动添加
 */
public class SaoSaoAddCollectBookFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_saosao_add_collectbook, container, false);
		view.findViewById(R.id.saoSaoStartButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner opens only when checkNet returns true for the host activity, because
				// every successful scan is followed by a server lookup.
				if (Tools.checkNet(getActivity())) {
					Tools.gotoActivity(getActivity(), MipcaActivityCapture.class, true);
				}
			}
		});
		return view;
	}
}
