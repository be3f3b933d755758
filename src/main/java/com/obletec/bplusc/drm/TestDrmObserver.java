/*
 * Forwards DRM error codes as a broadcast Intent whose ERROR_STATUS extra holds the code, for any
 * receiver registered for SHOW_ERROR_STRING_ACTION.
 */
package com.obletec.bplusc.drm;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.meb.observer.DrmObserver;

public class TestDrmObserver implements DrmObserver
{
    private Context mContext = null;
    
    public final String   SHOW_ERROR_STRING_ACTION = "com.ophone.reader.drm.TestMebObserver";
    
    public TestDrmObserver(Context context)
    {
        mContext = context;
    }
    private void showErrorMessage(int errorStatus)
    {

        Intent intent = new Intent(SHOW_ERROR_STRING_ACTION);
        intent.putExtra("ERROR_STATUS", errorStatus);
        mContext.sendBroadcast(intent);
    }
    @Override
    public void handleError(int error) {
        // Codes 0 and 2 are dropped without a broadcast.
        if(error == 2 || error == 0){
            return;
        } else {
            showErrorMessage(error);
        }
    }

}
