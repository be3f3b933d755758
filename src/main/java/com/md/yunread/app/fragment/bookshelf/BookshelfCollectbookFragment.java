/*
 * Reuses the paper-book shelf with three changes: classes of book type 2, one
 * ShowMyShelfCollectBookFrag per class, and the collect-book reload flag.
 */
package com.md.yunread.app.fragment.bookshelf;

import android.support.v4.app.Fragment;

import com.md.yunread.app.model.AppSessionDate;

/**
 * 书架的收藏书界面：与纸本书书架相同的分类栏目，每个分类一页 ShowMyShelfCollectBookFrag
 */
public class BookshelfCollectbookFragment extends BookshelfPaperbookFragment {

	private static final String TAG = "BookshelfCollectbookFragment";

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	protected boolean isNeedAgainLoadDate() {
		// Reading the flag also clears it, so each request leads to one rebuild.
		AppSessionDate session = AppSessionDate.getInstance(mActivity);
		boolean need = session.isNeedCollectbookFragmentAgainLoadDate();
		session.closeNeedCollectbookFragmentAgainLoadDate();
		return need;
	}

	@Override
	protected int getBookType() {
		return 2;
	}

	@Override
	protected Fragment newShowFragment() {
		return new ShowMyShelfCollectBookFrag();
	}
}
