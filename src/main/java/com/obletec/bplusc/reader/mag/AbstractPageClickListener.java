/*
 * Handles clicks on the reader's abstract page entry by checking connectivity first: only when the
 * network is up does it hide the toolbar popup and open the abstract page, and offline it shows a
 * long network error toast instead.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;

/**
 * Custom {@link View.OnClickListener} for abstract page in
 * {@link MagazineReader}.
 *
 */
class AbstractPageClickListener implements View.OnClickListener {
	final MagazineReader reader;
	
	AbstractPageClickListener(MagazineReader reader) {
		this.reader = reader;
	}

	@Override
	public void onClick(View v) {
		final boolean networkState = NetState.getInstance().isNetWorkConnected();
		if (networkState) {
			reader.mToolBar.hidePopupMenu();
			reader.startAbstractPage();
			
		} else {
			Toast.makeText(reader.mContext,
					reader.getString(ResourceConfig.getStringResource("network_error_hint")),
					Toast.LENGTH_LONG).show();
		}
		
	}
}
