/*
 * Second click listener with the same empty behavior: it stores the reader and ignores each click.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

/**
 * {@link View.OnClickListener} that does nothing.
 *
 */
class UnusedClickListener2 implements View.OnClickListener {
	final MagazineReader reader;
	
	UnusedClickListener2(MagazineReader reader) {
		this.reader = reader;
	}
	
	@Override
	public void onClick(View v) {

	}	
}
