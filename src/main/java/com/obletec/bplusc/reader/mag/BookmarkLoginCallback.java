package com.obletec.bplusc.reader.mag;

import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.login.LoginCallback;

/**
 * Custom callback when perform operation after bookmark button clicked. This
 * logic is executed after login operation.
 *
 */
class BookmarkLoginCallback extends LoginCallback {
	final MagazineReader reader;
	
	BookmarkLoginCallback(MagazineReader reader) {
		this.reader = reader;
	}
	
	@Override
	public void execute() {
		boolean isConnected = NetState.getInstance().isNetWorkConnected();
		// Offline, only a toast is shown, and no bookmark position is recorded.
		if (!isConnected) {
			Toast.makeText(reader.mContext,
					reader.getString(ResourceConfig.getStringResource("network_error_hint")),
					Toast.LENGTH_LONG).show();
			return;
		}
			
		// add bookmark at the current page
		if (reader.mToolBar.isBookmarkAdded()) {
			// Without a player view, mAddBookMarkPosition keeps its previous value, but the
			// progress dialog is still shown.
			if (reader.mMagazinePlayerView != null) {
				reader.mAddBookMarkPosition = reader.mMagazinePlayerView.getCurPageNum();
			}
			reader.showProgressDialog();
		}
	}
}
