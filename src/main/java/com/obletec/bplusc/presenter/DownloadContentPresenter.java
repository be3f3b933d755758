/*
 * Drives download requests and their responses for one download type fixed at construction.
 * getNativeRequestName maps that type to the request name that getReqName returns, and setHTTPType
 * stamps the same type onto an outgoing downloadContent request. onRequest records the plugin
 * unzip path and the content id from the request bundle. onResponse later uses these for the
 * plugin unzip broadcast and the optional callback. onResponse picks a message code per type,
 * sends the acknowledgement broadcast for generic HTTP downloads and stores plugin properties,
 * then attaches parsed data and posts the message to the UI handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.service.DownloadContentCallback;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.xmlparser.ContentProductInfo_XMLDataParser;
import com.obletec.bplusc.presenter.xmlparser.DownloadContentRsp_XMLDataParser;
import com.obletec.bplusc.presenter.xmlparser.DownloadInfo;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;

import java.util.HashMap;
import java.util.Map;

public class DownloadContentPresenter extends AbsPresenter {
    protected final String TAG = "DownloadContentPresenter";

    public DownloadContentPresenter(Context context, Handler uiHandler,
            RequestInfoUtil.REQUEST_MSG_TYPE downloadType) {
        super(context, uiHandler);
        mDownloadType = downloadType;
    }

    public DownloadContentPresenter(Context context, Handler uiHandler,
            RequestInfoUtil.REQUEST_MSG_TYPE downloadType,
            DownloadContentCallback callback) {
        super(context, uiHandler);
        mDownloadType = downloadType;
        mCallback = callback;
    }

    /**
     * Several types share one request name, so DOWNLOAD_PAUSE and DOWNLOAD_ALL_PAUSE both give
     * "PauseDownloadContent", and all four plugin types give "PlugInDownloadContent"; any type not
     * listed yields the empty string.
     */
    public String getNativeRequestName() {
        String reqName = "";
        switch (mDownloadType) {
            case GENERALIZATION_HTTP:
            case DOWNLOAD_START:
            case DOWNLOAD_START_FASCICLE:
            case DOWNLOAD_START_NEWSPAPER:
                reqName = "downloadContent";
                break;
            case DOWNLOAD_DELETE:
                reqName = "DeleteDownloadContent";
                break;
            case DOWNLOAD_PAUSE:
            case DOWNLOAD_ALL_PAUSE:
                reqName = "PauseDownloadContent";
                break;
            case DOWNLOAD_UPDATE:
                reqName = "UpdateDownloadContent";
                break;
            case DOWNLOAD_IMAGE_HTTP:
                reqName = "ImageDownloadContent";
                break;
            case DOWNLOAD_PART_LISTENBOOK:
            case DOWNLOAD_PART_CONTENT:
                reqName = "PartDownloadContent";
                break;
            case DOWNLOAD_PLUGIN:
            case DOWNLOAD_PLUGIN_PAUSE:
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
            case DOWNLOAD_PLUGIN_DELETE:
                reqName = "PlugInDownloadContent";
                break;
            default:
                break;
        }
        return reqName;
    }

    @Override
    protected String getReqName() {
        return getNativeRequestName();
    }

    // 添加参数mDownloadType主要是用于区分不同的下载请求，其中：
    // DOWNLOAD_START为开始下载请求(下载进行中)，
    // DOWNLOAD_PAUSE为暂停下载
    // DOWNLOAD_DELETE为删除下载
    // DOWNLOAD_UPDATE为更新下载
    public RequestInfoUtil.REQUEST_MSG_TYPE mDownloadType;

    /**
     * Set in onRequest from the request's DownloadData and handed to the callback in onResponse;
     * it stays null if the bundle carried no DownloadData.
     */
    private String mContentId; // 回调
    
    // 回调
    private DownloadContentCallback mCallback;
    
    /**
     * Read from the UNZIP_PATH key in onRequest and forwarded in the unzip broadcast when a
     * finished plugin download is a zip file; null if the request gave none.
     */
    private String mUnzipPath; // 插件用
    @Override
    public void onRequest(Bundle bundle) {
        if (bundle != null) {
        	// 下载插件时，获得插件的解压路径
        	mUnzipPath = bundle.getString("UNZIP_PATH");
            DownloadData downloadData = (DownloadData) bundle
                    .getSerializable("downloadData");
            if (downloadData != null) {
                mContentId = downloadData.contentID;
            }
        }
        // The fields are captured before delegating, so they are already set when the matching
        // response is handled.
        super.onRequest(bundle);
    }

    @Override
    public synchronized void onResponse(String responseType, Bundle bundle) {
        String location = bundle.getString(PhysicalStorage.getDefaultImagePath());
        String totalSize = bundle.getString("downloadSize");
        byte[] bytes = bundle.getByteArray("bytes");
        String downloadFlag = bundle.getString("Flag");
        Message message = Message.obtain();
        String xmlPath = getXMLPath();
        int dwnStatus = 0;
        String dwnFlag = null;
        
        switch (mDownloadType) {
        	case GENERALIZATION_HTTP:
        		DownloadData appDwnData = null;
        		// The request info may be missing or of another request type; either case, or any
        		// exception here, leaves appDwnData null, and the acknowledgement then carries the
        		// literal string "null" for every id.
        		try {
        			NativeRequest serializablereqInfo = (NativeRequest) bundle
        			.getSerializable("reqInfo");
        			downloadContent appDwnload = null;
        			
        			if (null != serializablereqInfo 
        					&& serializablereqInfo instanceof downloadContent) {
        				appDwnload = (downloadContent) serializablereqInfo;
        			}
        			
        			if (null != appDwnload) {
        				appDwnData = appDwnload.getmDownloadData();
        			}
        		} catch (Exception exc) {
        			// do nothing
        		}

        		// The acknowledgement broadcast goes out only when the response type is neither
        		// "0" nor "2016"; a null responseType passes both checks, because
        		// equalsIgnoreCase(null) is false.
        		if (!"0"
        				.equalsIgnoreCase(responseType)) {
        			if (!"2016"
        					.equalsIgnoreCase(responseType)) {
        				DownloadContentRsp_XMLDataParser downDataParser = new DownloadContentRsp_XMLDataParser(
        						getSaxData());
        				DownloadInfo info = downDataParser.getDownloadInfo();
        				Intent intent = new Intent(
        						"DOWNLOADCONTENT_ACK_ACTION");
        				Bundle data = new Bundle();
        				
        				if (null == appDwnData) {
        					data.putString("transactionId",
        							"null");
        					data.putString("contentId",
        							"null");
        					data.putString("chapterId",
        							"null");
        				} else {
        					// The transaction id comes from the parsed response, while the content
        					// and chapter ids come from the original request's DownloadData.
        					data.putString("transactionId",
        							info.getTransactionId());
        					data.putString("contentId",
        							appDwnData.contentID);
        					data.putString("chapterId",
        							appDwnData.chapterID);
        				}

        				intent.putExtras(data);
        				// With no context available from HttpUtils, the broadcast is skipped
        				// without error.
        				if (null != HttpUtils.getContext()) {
        					HttpUtils.getContext().sendBroadcast(intent);
        				}
        			}
        		}
        		
        		// This branch always posts message code 20, the same code as DOWNLOAD_START,
        		// whether or not a broadcast was sent.
        		message.what = 20;
        		break;
        	case DOWNLOAD_START:
        		message.what = 20;
        		break;
        	case DOWNLOAD_IMAGE_HTTP:
        		message.what = 1;
        		break;
        	case DOWNLOAD_PLUGIN:
        	case DOWNLOAD_PLUGIN_PAUSE:
        	case DOWNLOAD_PLUGIN_ALL_PAUSE:
        		NLog.e("devlog_8", "plugin download req type is "
        				+ mDownloadType.toString());
        		// The plugin request is read from the "download" key, not from the "reqInfo" key
        		// used in the generic branch above.
        		downloadContent plugInDwn = (downloadContent) bundle
        				.getSerializable("download");
        		DownloadData pluginDwnData;
        		try {
        			// The cloned DownloadData is the object later put into the bundle under
        			// plugin_down_data; if clone throws CloneNotSupportedException, the stack
        			// trace is printed and neither properties nor bundle data are stored.
        			pluginDwnData = (DownloadData) plugInDwn.getmDownloadData()
        					.clone();
        			dwnStatus = pluginDwnData.status;
        			dwnFlag = null;
        			// map the download status to the state kept in the plugin properties
        			switch (dwnStatus) {
        			// Status 0 is stored as "1", 1 and 4 both as "5", 2 as "6" and 3 as "8"; any
        			// other status leaves dwnFlag null, so the status property is stored as null.
        			case 0:
        				dwnFlag = "1";
        				break;
        			case 1:
        				dwnFlag = "5";
        				break;
        			case 2:
        				dwnFlag = "6";
        				break;
        			case 3:
        				dwnFlag = "8";
        				break;
        			case 4:
        				dwnFlag = "5";
        				break;
        			}
        			
        			Map<String, String> properties = new HashMap<String, String>();
        			properties.put(
        					"plugin_name",
        					pluginDwnData.contentID);
        			// A missing total size is stored as "0.0", so this property is never null.
        			properties.put(
        					"totalSize",
        					null == pluginDwnData.totalSize ? "0.0"
        							: pluginDwnData.totalSize); 
        			properties.put(
        					"localPath",
        					pluginDwnData.localPath);
        			properties.put(
        					"status",
        					dwnFlag);
        			properties.put(
        					"url",
        					pluginDwnData.URL);
        			properties.put(
        					"downloadSize",
        					String.valueOf(pluginDwnData.downloadSize));
        			// The property map is stored under the plugin's content id.
        			HttpUtils.storeProperties(pluginDwnData.contentID, properties);
        			NLog.v(TAG,
        					"downloadcontentpresenter response plugin id is "
        							+ pluginDwnData.contentID + " status is"
        							+ dwnFlag+"    totalSize  is" + pluginDwnData.totalSize+"   downloadSize is   :" + pluginDwnData.downloadSize);
        			// Install or unzip broadcasts are sent only once the status equals the ordinal
        			// of DOWNLOAD_FINISH.
        			if (pluginDwnData.status == RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_FINISH
        					.ordinal()) {

        				if (null != pluginDwnData.localPath) {
        					// The extension is the text after the last dot; for "/p/x.zip" it is
        					// "zip". A path whose only dot is at position 0 or at the end produces
        					// no broadcast.
        					int index = pluginDwnData.localPath.lastIndexOf(".");
        					if (index > 0
        							&& index < pluginDwnData.localPath.length()-1) {
        						String autoType = pluginDwnData.localPath
        								.substring(index+1);
        						// Only the "apk" and "zip" extensions trigger a broadcast, and the
        						// match is case-sensitive; any other extension is ignored.
        						if ("apk".equals(autoType)) {
        							Intent intent = new Intent(
        									"PLUGIN_INSTALL_ACTIONcom.ixmerex.sdk");
        							intent.putExtra("APK_PATH",
        									pluginDwnData.localPath);
        							if (HttpUtils.getContext() != null) {
        								HttpUtils.getContext()
        										.sendBroadcast(intent);
        							}
        						} else if ("zip".equals(autoType)) {
        							Intent intent = new Intent(
        									"PLUGIN_UNZIP_ACTIONcom.ixmerex.sdk");
        							intent.putExtra("ZIP_PATH",
        									pluginDwnData.localPath);
        							intent.putExtra("UNZIP_PATH",
        									mUnzipPath);
        							intent.putExtra(
        									"PLUGIN_ID_TAG",
        									pluginDwnData.contentID);
        							if (HttpUtils.getContext() != null) {
        								HttpUtils.getContext()
        										.sendBroadcast(intent);
        							}
        						}
        						
        					}
        				}
        			}

        			bundle.putSerializable(
        					"plugin_down_data",
        					pluginDwnData);
        		} catch (CloneNotSupportedException e1) {
        			e1.printStackTrace();
        		}
        		break;
        	case DOWNLOAD_PLUGIN_DELETE:
				// A plugin delete returns before any message is built, so neither the callback nor
				// the UI handler is notified.
				return;
        }

        String xmlString = null;

        if (bytes != null) {
            xmlString = new String(bytes);
        }

        // A "2016" response carries product info parsed from the XML file as message.obj, and the
        // file is then deleted; every other response type puts the SAX data into the bundle under
        // "doc".
        if ("2016".equals(responseType)) {
            message.obj = ContentProductInfo_XMLDataParser
                    .getContentProductInfo(xmlPath);

            HttpUtils.deleteLocalFile(xmlPath);
        } else {
            bundle.putSerializable("doc", getSaxData());
        }

        // A "2013" response also shows a short toast with the app's text for that code, but only
        // while an activity is current.
        if ("2013".equals(responseType)
        		&& CMActivity.getCurrentActivity() != null) {
            Toast.makeText(CMActivity.getCurrentActivity(),
                    BPlusCApp.getResponseInfo(responseType), Toast.LENGTH_SHORT).show();
        }

		// arg2 holds the numeric response type, or -1 when it is null; for example, "2016" becomes
		// 2016.
		message.arg2 = Integer.valueOf(responseType == null ? "-1"
		        : responseType);
        // The incoming bundle becomes the message data, including any plugin_down_data or doc
        // entries added above.
        message.setData(bundle);

        // The callback runs before the UI message is posted and receives the content id captured
        // in onRequest.
        if (mCallback != null) {
        	mCallback.onResponse(responseType, mContentId);
        }		
		
        if (mUIHandler != null) {
            mUIHandler.sendMessage(message);
        }
    }
    
    @Override
    protected void setHTTPType(NativeRequest req) {
    	// Only downloadContent requests get the download type; other request kinds are left
    	// unchanged.
    	if (req instanceof downloadContent) {
    		downloadContent downloadReq = (downloadContent)req;
    		downloadReq.setmDownloadType(mDownloadType);
    	}
    }
}
