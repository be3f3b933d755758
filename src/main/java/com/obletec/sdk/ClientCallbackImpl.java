/*
 * Bridges JavaScript calls into native handling: a page calls callClient with an action name and a
 * JSON object of parameters, which are flattened into a shared string map. Internal actions (SMS,
 * toast, SIM check, network check, download) are answered in this class. Any other name is turned
 * into a JSActions value and passed to the subclass's onCallBack. Results go back to the page as
 * strings, and any exception during dispatch yields an empty string.
 */
package com.obletec.sdk;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.httpservice.netstate.PhoneInfo;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.SMSUtil;
import com.obletec.bplusc.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理JS调用客户端的回调
 */
public abstract class ClientCallbackImpl implements AbsClientCallback {

    private static final String TAG = "ClientCallbackImpl";

    /**
     * Reused across calls and cleared at the start of each, so parameters from one call never
     * carry into the next.
     */
    private HashMap mParams = new HashMap();

    /**
     * Actions forwarded to the subclass; the JS call string must match one of these names exactly,
     * including case, because valueOf is case-sensitive.
     */
    public enum JSActions {
        subscribeContent,
        bindMsisdn,
        unbindMsisdn,
        continueTaskForRecharge,
        sessionTimeOut
    }

    /**
     * Actions handled inside this class; they are matched case-insensitively after trimming the
     * call string.
     */
    private enum JSInternalActions {
        sendSMSWithResponse,
        notifyToast,
        isDeviceHasSIMCard,
        isNetworkConnected,
        downloadContent
    }

    @Override
    @JavascriptInterface
    public String callClient(String call, String params) {
        
        NLog.d(TAG, "JS action = " + call + ", params = " + params);

        String val = "";
        mParams.clear();
        if (StringUtil.isNullOrEmpty(call)) {
            // A null or empty action returns "" before any parameters are parsed.
            return val;
        }

        try {
            // Every value is read with getString, so numbers and booleans arrive as text, e.g.
            // {"a":1} stores "1" under "a". Malformed JSON is only logged, which leaves the map
            // empty while the action still runs.
            JSONObject jsonObj = new JSONObject(params);
            Iterator itr = jsonObj.keys();
            String key;
            while (itr.hasNext()) {
                key = (String) itr.next();
                mParams.put(key, jsonObj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String action = call.trim();
            if (action.equalsIgnoreCase(JSInternalActions.sendSMSWithResponse.toString())) {

                val = new SMSUtil(ObleTec.getInstance().getAppContext()).sendSMSWithResponse(mParams);
            } else if (action.equalsIgnoreCase(JSInternalActions.notifyToast.toString())) {

                val = notifyToast(mParams);
            } else if(action.equalsIgnoreCase(JSInternalActions.downloadContent.toString())){
                
                // Download returns nothing to the page, so the result stays "".
                download(mParams);
            }else if(action.equalsIgnoreCase(JSInternalActions.isDeviceHasSIMCard.toString())){
                    
                val = "{\"result\":\"" + PhoneInfo.isDeviceHasSIMCard(mParams) + "\"}";
            }else if(action.equalsIgnoreCase(JSInternalActions.isNetworkConnected.toString())){
                // Returns a bare "true" or "false", unlike the JSON object returned for the SIM
                // check.
                if (NetState.getInstance().isNetWorkConnected())
                   val = "true";
                else
                   val = "false";
            } else {
                // Uses the untrimmed call string; an unknown name makes valueOf throw, and the
                // catch below turns that into an empty result.
                val = onCallBack(JSActions.valueOf(call), mParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            val = "";
        }

        NLog.w(TAG,"JS\u95c1\u54c4\ue62b\u93c5\u6ec8\u5f3b\u928a\u30c3\u6d2a\u5f3d\u9853\u70b5\u7151\u95c1\u7a3f\u672c\u7ecb\u6391\u2593\u936b\u66df\u7165\u6fde\u6223\u6ad5\u701a\ufffd" + val);
        
        return val;
    }
    
    /**
     * Builds a one-item download request from the JS parameters and hands it to the download
     * controller; the user name and enterprise id are also saved to preferences.
     */
    private void download(HashMap params){
        
        Bundle msgData = new Bundle();
        
        ArrayList dataList = new ArrayList();
        
        String imageUrl = (String) params.get("bigLogo");
        // 图片地址缺少协议头时补上
        if(imageUrl != null && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")){
            imageUrl = "http://" + imageUrl;
            params.remove("bigLogo");
            params.put("bigLogo", imageUrl);
        }
        // The keys "username" and "EnterpriseId" differ in case style; both are read exactly as
        // written.
        DownloadData downloadData = DownloadContentController.initDownloadList(params, 1);
        dataList.add(downloadData);
        msgData.putSerializable("datas", dataList);
        msgData.putInt("DownloadType", 1);
        msgData.putString("imageUrl", imageUrl);
        msgData.putString("contentType", (String) params.get("contentType"));
        msgData.putInt("DownloadType", 1);
        msgData.putString("contentType", (String) params.get("contentType"));
        msgData.putString("userName", (String) params.get("username"));
        ReaderPreferences.setSDKUserName((String) params.get("username"));
        msgData.putString("EnterpriseId", (String) params.get("EnterpriseId"));
        ReaderPreferences.setEnterpriseID((String) params.get("EnterpriseId"));
        DownloadContentController.Instance(ObleTec.getInstance().getAppContext()).initData(msgData);
    }

    /**
     * Shows the "content" parameter as a short toast and always returns an empty string.
     */
    private String notifyToast(HashMap params) {
        String retValStr = "";
        String msgStr = (String) params.get("content");
        Toast.makeText(ObleTec.getInstance().getAppContext(), msgStr, Toast.LENGTH_SHORT).show();
        return retValStr;
    }

    public abstract String onCallBack(JSActions action, HashMap params);

}
