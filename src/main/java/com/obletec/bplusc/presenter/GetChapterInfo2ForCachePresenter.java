/*
 * Handles chapter info responses for caching by reading the saved response XML file as raw bytes
 * instead of parsing it. The bytes go to the UI handler with message code 14 and the numeric
 * response type in arg1. Unlike GetChapterInfo2Presenter, it does not check mIsUseUIHandler, and
 * it deletes the file in every case, even when there is no handler or no response type.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.http.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GetChapterInfo2ForCachePresenter extends GetChapterInfo2Presenter {

    public GetChapterInfo2ForCachePresenter(Context context,
            Handler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    public void onResponse(String responseType, Bundle bundle) {
        String xmlPath = getXMLPath();
        File file = new File(xmlPath);
        Message message;
        
        if (mUIHandler != null && responseType != null) {
            message = Message.obtain();
            message.arg1 = Integer.parseInt(responseType);
            message.what = 14;
            // A missing or empty file, or a read that throws, leaves obj null, and the message is
            // still sent.
            if (file.exists() && file.length() > 0) {
                // pass the raw file bytes instead of a parsed result
                byte[] bytes = null;
                FileInputStream fin = null;
                int byteLength = (int) file.length();
                int readIndex = 0;
                try {
                    bytes = new byte[byteLength];
                    fin = new FileInputStream(file);                   
                    // read may return fewer bytes than requested, so the loop keeps filling from
                    // readIndex until the buffer is full or the stream ends; a 10-byte file read
                    // as 6 and then 4 bytes ends with readIndex at 10.
                    while (readIndex < byteLength) {
                        int len = fin.read(bytes, readIndex, byteLength - readIndex);
                        if (len == -1) {
                            break;
                        }
                        readIndex += len;
                    }
                    message.obj = bytes;
                 } catch (Exception e) {
                     e.printStackTrace();
                 }finally{
                     if (fin != null) {
                         try {
                             fin.close();
                         } catch (IOException e) {
                             e.printStackTrace();
                         }
                     }
                 }
            }
            mUIHandler.sendMessage(message);
        } 
        HttpUtils.deleteLocalFile(xmlPath);
    }
}
