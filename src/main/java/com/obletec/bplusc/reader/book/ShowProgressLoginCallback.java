/*
 * Login callback that sends reader request 15 when executed, but only with a network. Offline it
 * shows the long network-error toast and logs a debug line. Online it shows the progress dialog
 * first and then sends the request, so the dialog is up while the request is pending.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.app.ResourceConfig;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.util.NLog;

class ShowProgressLoginCallback extends LoginCallback
{

    final BookReader bookReader;

    ShowProgressLoginCallback(BookReader bookReader)
    {
        super();
        this.bookReader = bookReader;
    }

    @Override
    public void execute()
    {
        if ( !NetState.getInstance().isNetWorkConnected() ) // 如果网络连接失败
        {
            Toast.makeText(bookReader.mContext,
                    bookReader.getString(ResourceConfig
                            .getStringResource("network_error_hint")),
                    Toast.LENGTH_LONG).show();
            NLog.d("zh.d", "5");
        }
        else
        {
            bookReader.showProgressDialog();
            bookReader.sendRequest(15);
        }
    }

}
