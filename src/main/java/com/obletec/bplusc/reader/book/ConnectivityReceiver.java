/*
 * Broadcast receiver for the reader that handles two actions. On a connectivity change, it
 * dismisses the loading dialog and looks up the active network. On the download-finished action,
 * when the contentID extra matches the book being read, it marks the book as added to the shelf in
 * the top bar. In that case it also adds the id to mFavoriteBooks when that collection exists.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ConnectivityReceiver extends BroadcastReceiver
{
	final BookReader bookReader;
	
    ConnectivityReceiver(BookReader bookReader)
    {
    	super();
		this.bookReader = bookReader;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {
            // Any loading dialog is closed on every connectivity change, whether the network came
            // up or went down.
            if (this.bookReader.dialogLoading != null)
            {
                this.bookReader.dialogLoading.dismiss();
            }
            // get the delicate information of network
            ConnectivityManager conn = (ConnectivityManager) this.bookReader.mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, hence the check below.
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null)
            {
                NetworkInfo.State state = networkInfo.getState();
                if (NetworkInfo.State.CONNECTED == state)
                {
                    // do nothing
                }
            }
        }
        else if(action.equals("action_download_finishcom.ixmerex.sdk"))
        {
            String contentId = intent.getStringExtra("contentID");
            // Only the book open in this reader is updated; broadcasts for other content ids are
            // ignored.
            if(this.bookReader.mContentID.equals(contentId))
            {
                this.bookReader.mToolBar.mTopBar.setAddToBookShelfStatus(true);
                
                if(this.bookReader.mFavoriteBooks != null)
                {
                    this.bookReader.mFavoriteBooks.add(this.bookReader.mContentID);
                }
            }
        }
    }
}
