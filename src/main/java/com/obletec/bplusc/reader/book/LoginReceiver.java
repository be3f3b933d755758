/*
 * Broadcast receiver that logs the current user id from LoginModel whenever a broadcast arrives.
 * It does not check the intent's action and changes no reader state.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.NLog;

class LoginReceiver extends BroadcastReceiver
{
    final BookReader bookReader;


    LoginReceiver(BookReader bookReader)
    {
        super();
        this.bookReader = bookReader;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NLog.i(this.bookReader.TAG, "zxc Login receive() = " + LoginModel.getUserId());
        
        if(this.bookReader.mFavoriteBooks != null)
        {
            this.bookReader.mFavoriteBooks.size();
        }
    }
}
