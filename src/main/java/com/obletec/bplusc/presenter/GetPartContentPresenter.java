/*
 * Turns a finished getPartContent response into a message for the UI handler. onResponse reads the
 * saved file name and the isXML flag from the response Bundle. Result code 2016 is parsed into a
 * content product object placed in msg.obj, and any other code is read into an XML.Doc stored in
 * the Bundle under "doc". The local file is deleted afterwards. getSaxData(String) does the
 * file-to-document step and yields null when mReq is unset, no name is given or reading fails.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.presenter.xmlparser.ContentProductInfo_XMLDataParser;
import com.obletec.bplusc.util.NLog;

import java.io.File;
import java.io.FileInputStream;

public class GetPartContentPresenter extends AbsPresenter {
    protected final String TAG = "GetPartContentPresenter";

    public GetPartContentPresenter(Context context, Handler uiHandler) {
        super(context, uiHandler);

    }

    @Override
    public String getReqName() {
        return "getPartContent";
    }

    /**
     * 先根据存过的文件名获得XML.Doc对象
     */
    public XML.Doc getSaxData(String fileName) {
    	
    	// Returns null while mReq is unset, before any file is opened.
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
    
    @Override
    public void onResponse(String rs, Bundle extra) {
        // With the UI handler switched off, the handler reference is dropped and nothing is sent.
        if (!mIsUseUIHandler) {
            mUIHandler = null;
        } else if (mUIHandler != null && rs != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(rs);
            final String fileName =extra.getString("filename");
            if(extra.getBoolean("isXML")){
            	//结果码为2016时按ContentProductInfo解析，否则放入XML.Doc
            	if(msg.arg1 != 2016){
            		// A failed read stores null under "doc" rather than leaving the key out.
            		extra.putSerializable("doc",getSaxData(fileName));
            	}else{
            		msg.obj = ContentProductInfo_XMLDataParser.getContentProductInfo(fileName);
            	}
            	// Deletion comes after whichever parse ran, since both read the file by its name.
            	HttpUtils.deleteLocalFile(fileName);
            }
            msg.setData(extra);
            msg.what = 3;
            mUIHandler.sendMessage(msg);
            
        }
    }
}
