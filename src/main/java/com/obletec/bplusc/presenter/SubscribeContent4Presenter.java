/*
 * Relays a subscribeContent4 result to the UI handler as message 10, with the numeric code in arg2
 * and the response Bundle as message data. When the Bundle flags the reply as XML, the file it
 * names is read into an XML.Doc stored under "doc" and then deleted. getSaxData(String) does the
 * reading. It returns null when mReq is unset, no name is given or the read fails, and it logs the
 * failure.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.util.NLog;

import java.io.File;
import java.io.FileInputStream;

/**
 * 订购内容（subscribeContent4协议）
 */
public class SubscribeContent4Presenter extends AbsPresenter {
    protected final String TAG = "SubscribeContent4Presenter";
    /**
     * 构造方法
     * @param uiHandler UI层传递过来的Handler
     */
    public SubscribeContent4Presenter(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    public String getReqName() {
        return "subscribeContent4";
    }

    /**
     * 先根据存过的文件名获得XML.Doc对象
     */
    protected XML.Doc getSaxData(String fileName) {
        // Returns null while mReq is unset, before anything is opened.
        if (mReq == null) {
        	
            return null;
        }
        StringBuilder filePathSB = null;
        if (null != fileName) {
        	filePathSB = new StringBuilder(fileName);
        } 
        XML.Doc doc = null;
		FileInputStream fis = null;
		if (filePathSB != null) {
			try {
			    fis = new FileInputStream( new File(filePathSB.toString()));
			    doc = new XML().readXML(fis, filePathSB.toString());
			} catch (Exception ex) {
			    NLog.e(TAG, "get doc from filename error : " + ex.toString());
			}finally{
				// Closing in finally releases the stream whether readXML succeeds or throws; a
				// failing close is only printed.
				if(fis != null){
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
        return doc;
    }

    /**
     * 网络返回时的回调
     * @param rs 网络返回的成功或失败标识符
     * @param extra 网络返回的附加信息（文件名、是否为XML等）
     */
    @Override
    public void onResponse(String rs, Bundle extra) {
        if (!mIsUseUIHandler) {
            mUIHandler = null;
        } else if (mUIHandler != null && rs != null) {
            Message msg = Message.obtain();
            String fileName = extra.getString("filename");
            
            NLog.e(TAG, "filename : " + fileName );
            
            if(extra.getBoolean("isXML")){
            	
            	NLog.d(TAG, "getSaxData......." );
            	
            	// The document is built before the file is deleted; a failed read stores null
            	// under "doc", and the file is still removed.
            	extra.putSerializable("doc",getSaxData(fileName));
            	HttpUtils.deleteLocalFile(fileName);
            }
            // The same Bundle, now carrying "doc", becomes the message data.
            msg.setData(extra);
            msg.arg2 = Integer.valueOf(rs);
            msg.what = 10;
            mUIHandler.sendMessage(msg);

        }

    }

}
