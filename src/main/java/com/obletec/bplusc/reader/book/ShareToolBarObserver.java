/*
 * Observes the reader's content view, relaying selection clears, reparse requests and share
 * toolbar presses back to the reader. A toolbar press first stores the selected content, or the
 * plain selected text when there is none, as the reader's shareable content. SHARE then leaves
 * share mode with a guide toast, while COPY puts that content on the clipboard.
 */
package com.obletec.bplusc.reader.book;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;

class ShareToolBarObserver implements ContentDisplayView.ContentDisplayViewObserver {

	ShareToolBarObserver(final BookReader reader){
		this.reader = reader;
	}
	
	public void clearSelection() {
		// Share mode is left only when it is active, so clearing an already cleared selection does
		// nothing.
		if (reader.mIsInShareStatus) {
			reader.allowShare(false);
		}
	};

	@Override
	public void needReParsePageData() {
		reader.refreshCurrentScreen();
	}

	public void shareToolBarPressed(ShareToolBar.ShareButtonType shareType) {
		reader.mSelectedContent = reader.mCntDisplayView.getSelectContent();
		if (reader.mSelectedContent != null) {
			reader.mShareableContent = reader.mSelectedContent.getContent();
		} else {
			reader.mShareableContent = reader.mCntDisplayView.getSelectText();
		}
		switch (shareType) {
		case SHARE:
			reader.allowShare(false);
			Toast.makeText(reader,
					(ResourceConfig.getStringResource("bookreader_share_guide")),
					Toast.LENGTH_SHORT).show();
			break;
		case COPY:
		{
			android.content.ClipboardManager cbm;
			// The content clipboard class may be missing at run time; on that error or any other
			// failure, cbm stays null and the text clipboard below is used instead.
			try {
				cbm = (android.content.ClipboardManager) reader
						.getSystemService(Context.CLIPBOARD_SERVICE);
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
				cbm = null;
			}catch(Exception e){
				e.printStackTrace();
				cbm=null;
			}

			try {
				if (cbm != null) {
					cbm.setText(reader.mShareableContent);	
				} else {
					android.text.ClipboardManager clip = (android.text.ClipboardManager) reader
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(reader.mShareableContent);	
				}

				// 正文下部提示框
				Toast.makeText(
						reader,
						reader.getString(ResourceConfig
								.getStringResource("text_copy_success")),
						Toast.LENGTH_LONG).show();
				// Share mode ends only after a successful copy; a failure is just printed, with no
				// toast, and the selection stays.
				reader.allowShare(false);

			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
				
			}

			break;
		}
		default:
			break;
		}
	}
	private final BookReader reader;

};
