/*
 * Fetches content keys from DRMService on a background thread, for a single content id or for each
 * id of a fascicle array, and passes itself as the DrmObserver; run places the result in a Message
 * along with the content id.
 */
package com.obletec.bplusc.meb;

import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.drm.DRMService;
import com.obletec.bplusc.meb.observer.DrmObserver;
import com.obletec.bplusc.util.StringUtil;

public class UpdateDRMThread extends Thread implements DrmObserver{
	
	private String contentID;
	private String cid;
	private String[] fascicleIDs;
	
	public UpdateDRMThread(String contentID, String cid, String contentType) {
		super();
		this.contentID = contentID;
		// Types 1 and 3 use the content id as the key id, and types 2 and 6 use the given cid; any
		// other value leaves cid unset, so run requests no key.
		int type = StringUtil.parseInt(contentType);
		switch (type) {
		case 1:
		case 3:
			this.cid = contentID;
			break;
		case 2:
		case 6:	
			this.cid = cid;
			break;
		default:
			break;		
		}
	}

	public UpdateDRMThread(String contentID, String[] fascicleIDs) {
		super();
		this.contentID = contentID;
		this.fascicleIDs = fascicleIDs;
	}

	@Override
	public void run() {
		Message m = Message.obtain();
		Bundle data = new Bundle();
		data.putString("CONTENT_ID_TAG", contentID);
		// A single key goes into m.obj as a String; otherwise m.obj is an array with one slot per
		// fascicle id, null where the id is empty.
		if(!StringUtil.isNullOrEmpty(cid)) {
			String ceKey = DRMService.getInstance().getCEKey(cid, this, true, true);
			m.obj = ceKey;
		}else {
			if(fascicleIDs != null) {
				String tmp[] = new String[fascicleIDs.length];
				for(int i=0;i<fascicleIDs.length;i++) {
					String fascicleId = fascicleIDs[i];
					if(!StringUtil.isNullOrEmpty(fascicleId)) {
						tmp[i]= DRMService.getInstance().getCEKey(fascicleId, this, true, true);
					}
				}
				m.obj = tmp;
			}
		}
		m.setData(data);
		super.run();
	}

	@Override
	public void handleError(int errorCode) {
		
	}

	public void destroy() {
	}
	
}
