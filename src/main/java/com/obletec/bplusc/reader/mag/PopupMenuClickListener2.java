/*
 * Same behavior as PopupMenuClickListener: with a network connection it hides the toolbar popup,
 * otherwise it keeps the popup open and shows the network error hint as a long toast.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;

class PopupMenuClickListener2 implements View.OnClickListener {
	final MagazineReader reader;
	
	PopupMenuClickListener2(MagazineReader reader) {
		this.reader = reader;
	}

	@Override
	public void onClick(View v) {
		boolean networkState = NetState.getInstance().isNetWorkConnected();
		if (networkState) {
			reader.mToolBar.hidePopupMenu();
		} else {
			Toast.makeText(reader.mContext,
					reader.getString(ResourceConfig.getStringResource("network_error_hint")),
					Toast.LENGTH_LONG).show();
		}
	}
}
