/*
 * Turns the first Response.RecordRsp element of a parsed document into a map of its text values
 * and hands the map to DownloadContentController.initDownloadList, which produces the DownloadData
 * returned.
 */
package com.obletec.bplusc.presenter.xmlparser;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.presenter.util.XML;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 服务器下载入口封装记录数据
 */

public class GetClientDownloadEntryRecord_XMLParser {

	/**
	 * Returns null for a null document. It returns a freshly constructed DownloadData when the
	 * document has no RecordRsp, and otherwise the result of initDownloadList.
	 */
	public DownloadData getRecordDownloadData(XML.Doc doc) {
		ArrayList<XML.Doc.Element> recordRspEleList = null;
		XML.Doc.Element subElement = null;
		ArrayList<XML.Doc.Element> subElements = null;
		DownloadData downloadData = new DownloadData();
		String contentIdResult = null;
		String contentNameResult = null;
		String authorNameResult = null;
		String smallLogoResult = null;
		String bigLogoResult = null;
		String chargeModeResult = null;
		String isSerialrResult = null;
		String fasciculeStatusResult = null;
		String isFinishResult = null;
		String recordTypeResult = null;
		String firstChapterIdResult = null;

		if (doc != null) {

			recordRspEleList = doc.get("Response.RecordRsp");
			if (recordRspEleList != null && recordRspEleList.size() > 0) {
				subElement = recordRspEleList.get(0);
				// A key is put even when its element is absent, so the map then holds that key
				// with a null value.
				HashMap<String, String> recordMap = new HashMap<String, String>();
				subElements = subElement.get("contentID");
				// Only the first matching child is read for each element name.
				if (subElements != null && subElements.size() > 0)
					contentIdResult = subElements.get(0).getValue();
				recordMap.put("contentID", contentIdResult);

				subElements = subElement.get("contentName");
				if (subElements != null && subElements.size() > 0)
					contentNameResult = subElements.get(0).getValue();
				recordMap.put("contentName", contentNameResult);

				subElements = subElement.get("authorName");
				if (subElements != null && subElements.size() > 0)
					authorNameResult = subElements.get(0).getValue();
				recordMap.put("authorName", authorNameResult);

				subElements = subElement.get("smallLogo");
				if (subElements != null && subElements.size() > 0)
					smallLogoResult = subElements.get(0).getValue();
				recordMap.put("bigLogo", smallLogoResult);

				subElements = subElement.get("bigLogo");
				if (subElements != null && subElements.size() > 0)
					bigLogoResult = subElements.get(0).getValue();
				recordMap.put("bigLogo", bigLogoResult);

				subElements = subElement.get("chargeMode");
				if (subElements != null && subElements.size() > 0)
					chargeModeResult = subElements.get(0).getValue();
				recordMap.put("chargeMode", chargeModeResult);
				
				subElements = subElement.get("isSerial");
				if (subElements != null && subElements.size() > 0)
					isSerialrResult = subElements.get(0).getValue();
				recordMap.put("isSerial", isSerialrResult);

				subElements = subElement.get("fasciculeStatus");
				if (subElements != null && subElements.size() > 0)
					fasciculeStatusResult = subElements.get(0).getValue();
				recordMap.put("fasciculeStatus", fasciculeStatusResult);

				// isFinish is filled from the isFinish element.
				subElements = subElement.get("isFinish");
				if (subElements != null && subElements.size() > 0)
					isFinishResult = subElements.get(0).getValue();
				recordMap.put("isFinish", isFinishResult);

				subElements = subElement.get("recordType");
				if (subElements != null && subElements.size() > 0)
					recordTypeResult = subElements.get(0).getValue();
				recordMap.put("recordType", recordTypeResult);

				subElements = subElement.get("firstChapterId");
				if (subElements != null && subElements.size() > 0) {
					firstChapterIdResult = subElements.get(0).getValue();
				}
				recordMap.put("firstChapterId", firstChapterIdResult);
				// Every record passed on is marked with contentType "1".
				recordMap.put("contentType","1"); // 加密
				// Mode 2 is chosen only when fasciculeStatus is exactly "1". For example "0", "01"
				// or a missing element all lead to mode 1.
				if (fasciculeStatusResult != null && "1".equals(fasciculeStatusResult)) {   
					// Both branches call Instance with the context from HttpUtils before the
					// static initDownloadList call.
					DownloadContentController.Instance(HttpUtils.getContext());
					downloadData = DownloadContentController.initDownloadList(recordMap, 2);
				} else {
					DownloadContentController.Instance(HttpUtils.getContext());
					downloadData = DownloadContentController.initDownloadList(recordMap, 1);
				}
				
			}

		}
		    
         
			return doc != null ? downloadData : null;
	}

}
