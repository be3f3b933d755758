/*
 * Wraps a parsed XML.Doc and copies the first Response.DownloadContentRsp.DownloadInfo element's
 * url, ticketURL, size, mimeType, contentType and transactionId children into a DownloadInfo.
 */
package com.obletec.bplusc.presenter.xmlparser;

import com.obletec.bplusc.presenter.util.XML;
import com.obletec.bplusc.util.NLog;

import java.util.ArrayList;

/**
 * 直接下载URL信息响应结构体
 * 
 */

public class DownloadContentRsp_XMLDataParser {

	private XML.Doc mDoc;

	public DownloadContentRsp_XMLDataParser(XML.Doc xmlDoc) {
		mDoc = xmlDoc;
	}

	/**
	 * 获取解析结果
	 * 
	 * @return 直接下载URL信息响应结构体
	 */
	public DownloadInfo getDownloadInfo()   {

		DownloadInfo downloadRsp_Parser = null;

		try {
			downloadRsp_Parser = new DownloadInfo();
        	
            // A null document is only logged. The empty DownloadInfo created above is still
            // returned.
            if(mDoc == null){
                NLog.e("DownloadInfo", "mDoc is null");
            }else {
            	
            	ArrayList<XML.Doc.Element> mSubElementList = mDoc.get("Response.DownloadContentRsp.DownloadInfo");
            	if (mSubElementList != null && mSubElementList.size() > 0) {
            		NLog.e("DownloadInfo","mSubElementList size = " + mSubElementList.size());
            		// Only the first DownloadInfo element is read. A missing child leaves its
            		// field at the default: null, or 0 for size.
            		XML.Doc.Element e = mSubElementList.get(0);
            		//<DownloadInfo>
	        		ArrayList<XML.Doc.Element> elelmentList = e.get("url");
	        		if(elelmentList != null && elelmentList.size() > 0) {
	        			downloadRsp_Parser.setURL(elelmentList.get(0).getValue());
	        		}
	        		elelmentList = e.get("ticketURL");
	        		if(elelmentList != null && elelmentList.size() > 0) {
	        			downloadRsp_Parser.setTicketURL(elelmentList.get(0).getValue());
	        		}
	        		elelmentList = e.get("size");
	        		if(elelmentList != null && elelmentList.size() > 0) {
	        			// A non-numeric size such as "12kb" throws NumberFormatException, caught
	        			// below. The url and ticketURL values already set stay, but the later
	        			// fields stay unset.
	        			downloadRsp_Parser.setSize(Long.valueOf(elelmentList.get(0).getValue()));
	        		}
	        		elelmentList = e.get("mimeType");
	        		if(elelmentList != null && elelmentList.size() > 0) {
	        			downloadRsp_Parser.setMimeType(elelmentList.get(0).getValue());
	        		}
	        		elelmentList = e.get("contentType");
	        		if(elelmentList != null && elelmentList.size() > 0) {
	        			downloadRsp_Parser.setContentType(elelmentList.get(0).getValue());
	        		}
	        		elelmentList = e.get("transactionId");
	        		if(elelmentList != null && elelmentList.size() > 0) {
	        			downloadRsp_Parser.setTransactionId(elelmentList.get(0).getValue());
	        		}
	        	
        		}
            }
            
		} catch (Exception e) {
			e.printStackTrace();
		}

		return downloadRsp_Parser;
	}
}
