/*
 * Book download request sent as an HTTP GET, and the base class for the other download requests.
 * setRequestParams unpacks a Bundle into the DownloadData, the flags, the user behaviour and the
 * headers map, and takes an expected content length from the Range header. getRequestURL then
 * turns the DownloadData ids into a query string, and addCustomHeaders passes the stored headers
 * into NativeRequest.getReqHeader. getBookName is a separate static helper that trims a trailing
 * parenthesized part from a title.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.util.NLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 下载图书请求实体类
 */
public class downloadContent extends NativeRequest implements Cloneable {
    /**
     * 序列化标识号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 请求消息类型
     */
    private RequestInfoUtil.REQUEST_MSG_TYPE mDownloadType;

    /**
     * 下载数据类型
     */
    public DownloadData mDownloadData;

    /**
     * 请求参数(Key-value)
     */
    public HashMap mHeaders;

    /**
     * 由Range请求头计算出的下载内容长度
     */
    private int mDownloadContentLength;

    private boolean isCloudHandler;

    private String voiceCodeRate;

    /**
     * 是否订购过
     */
    private boolean isOrdered;

    /**
     * 是否是弹性的 true:弹性书（指有灵活阅读规则的书） false:普通书
     */
    private boolean isFlexible = false;

    /** 用户本地下载行为 */
    private HttpUtils.USER_DOWNLOAD_BEHAVIOUR _behaviour;

    public boolean getIsFlexible() {
        return isFlexible;
    }

    /**
     * 下载是否因为网络原因而失败 true：是 false: 否
     */
    public boolean netError;

    /**
     * 获取实际书籍名称（去掉末尾括号部分）
     * 
     * @param name
     * @return
     */
    public static String getBookName(final String name) {
        // Scans the name from its end: each ')' is queued and each '(' removes one, and the scan
        // stops when the queue empties, which is at the '(' that opens the last balanced group.
        // Example: "Book(abc)" reversed is ")cba(kooB"; the '(' at index 4 empties the queue, and
        // reversing the text after it gives "Book". For "A(b(c))" the outer '(' at index 5 stops
        // the scan, giving "A". Text after the last ')' is dropped too: "A(b)c" gives "A".
        final Queue queue = new LinkedList();
        String temp = new StringBuilder(name).reverse().toString();
        int index = 0;
        while (index < temp.length()) {
            char ch = temp.charAt(index);
            if (ch == ')') {
                queue.offer(ch);
            }
            else if (ch == '(') {
                queue.poll();
                if (queue.isEmpty()) {
                    break;
                }
            }
            index++;
        }
        // 未找到匹配的括号时返回原名称
        if (index >= temp.length()) {
            index = 0;
        }
        if (index != 0) {
            // Skips the '(' itself with index + 1 and restores the original character order.
            temp = new StringBuilder(temp.substring(index + 1)).reverse().toString();
        }
        else {
            temp = name;
        }
        return temp;
    }

    @Override
    protected void addCustomHeaders(final Map requestHeaders) {
        if (mHeaders != null) {
            requestHeaders.putAll(mHeaders);
        }
    }

    /**
     * Shallow copy: the clone shares the DownloadData and the headers map with its source.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return false;
    }

    @Override
    public RequestInfoUtil.REQUEST_MSG_TYPE getRequestMsgType() {
        // Falls back to GENERALIZATION_HTTP until setmDownloadType stores another type.
        return mDownloadType == null ? RequestInfoUtil.REQUEST_MSG_TYPE.GENERALIZATION_HTTP : mDownloadType;
    }

    @Override
    public ICM_HttpConnectOperation.CM_HttpRequestType getRequestType() {
        return ICM_HttpConnectOperation.CM_HttpRequestType.HTTP_GET;
    }

    @Override
    public String getRequestURL() {
        // Builds only a query string starting with '?', with no scheme or host. Example: catalogId
        // "c1", contentID "b2", chapterID "3" and mVmagVersion "v" give
        // "?catalogId=c1&contentId=b2&chapterId=3&version=v&versionCartoon=". A null catalogId
        // leaves that value empty, and a null DownloadData returns null after logging.
        StringBuffer url = null;
        if (mDownloadData == null) {
            NLog.e("downloadContent", "mDownload is NULL,return null");
            return null;
        }
        else {
            url = new StringBuffer();
            url.append("?catalogId=");
            if (mDownloadData.catalogId != null) {
                url.append(mDownloadData.catalogId);
            }
            url.append("&contentId=");
            url.append(mDownloadData.contentID);
            url.append("&chapterId=");
            url.append(mDownloadData.chapterID);
            if (HttpUtils.mVmagVersion != null) {
                url.append("&version=");
                url.append(HttpUtils.mVmagVersion);
            }
            // versionCartoon is always appended, always with an empty value.
            url.append("&versionCartoon=");
        }
        return url.toString();
    }

    @Override
    public String getXMLParam() {
        return null;
    }

    public HttpUtils.USER_DOWNLOAD_BEHAVIOUR get_behaviour() {
        return _behaviour;
    }

    public int getmDownloadContentLength() {
        return mDownloadContentLength;
    }

    public DownloadData getmDownloadData() {
        return mDownloadData;
    }

    public HashMap getmHeaders() {
        return mHeaders;
    }

    public boolean isCloudHandler() {
        return isCloudHandler;
    }

    public boolean isOrdered() {
        return isOrdered;
    }

    public void setCloudHandler(final boolean isCloudHandler) {
        this.isCloudHandler = isCloudHandler;
    }

    /**
     * 设置是否是弹性的(有灵活阅读规则的)
     * 
     * @param isFlexible
     */
    public void setIsFlexible(final boolean isFlexible) {
        this.isFlexible = isFlexible;
    }

    public void setRequestParams(Bundle info) {
        mDownloadData = (DownloadData) info.getSerializable("downloadData");

        voiceCodeRate = info.getString("voiceCodeRate");
        isCloudHandler = info.getBoolean("isCloudHandler");
        isOrdered = info.getBoolean("isHaveOrdered");
        // 设置下载行为
        int user_b = info.getInt("user_behaviour", -1);
        if (user_b != -1) {
            _behaviour = HttpUtils.USER_DOWNLOAD_BEHAVIOUR.values()[user_b];
        }
        NLog.e("devlog_2", "mDownloadData is " + mDownloadData);
        // 获取是否是弹性的
        boolean flexible = info.getBoolean("isFlexible", false);
        // This only ever switches the flag on; a bundle without isFlexible leaves an earlier true
        // in place.
        if (flexible) {
            setIsFlexible(true);
        }
        HashMap header = (HashMap) info.getSerializable("headers");
        // A headers map here must also carry a String Range entry of the form bytes=START-END.
        if (header != null) {
            mHeaders = header;
            String length = (String) header.get("Range");
            String[] temp = length.split("-");
            // Same "bytes=START-END" parse as the image request: "bytes=0-1023" gives a length of
            // 1024. With no start or no end the length is not known here and is left unset.
            String numberString = temp[0].substring(6, temp[0].length()).trim();
            if (numberString.length() > 0 && temp.length > 1 && temp[1].length() > 0) {
                // 将字符串转换成数字
                int index1 = Integer.parseInt(numberString);
                int index = Integer.parseInt(temp[1]);
                setmDownloadContentLength(index - index1 + 1);
            }
        }
    }

    public void setmDownloadContentLength(final int mDownloadContentLength) {
        this.mDownloadContentLength = mDownloadContentLength;
    }

    public void setmDownloadData(DownloadData mDownloadData) {
        this.mDownloadData = mDownloadData;
    }

    public void setmDownloadType(RequestInfoUtil.REQUEST_MSG_TYPE mDownloadType) {
        this.mDownloadType = mDownloadType;
    }

    public void setmHeaders(HashMap headers) {
        this.mHeaders = headers;
    }

}
