/*
 * Client authentication request sent as an HTTP POST, whose content is an XML document built in
 * getXMLParam. setRequestParams copies the login fields from a Bundle into public fields, and the
 * XML builder, equals and hashCode then read those fields. Extra headers from the bundle reach the
 * request through addCustomHeaders. NativeRequest.getReqHeader checks for this type and leaves
 * tokenId out of its headers.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;
import android.text.TextUtils;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.util.BPlusCApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端身份认证<br>
 * 
 */
public class authenticate4 extends NativeRequest
{

    /**
     * Separate from NativeRequest's private map. It stays null until setRequestParams stores the
     * bundle's entry, and is then copied into each header build.
     */
    public HashMap mHeaders;
    /**
     * 序列化标识号
     */
    private static final long serialVersionUID = 1L;

    /** true: 获取catalog列表; false: 不返回catalog列表 */
    public boolean cataloglist;

    /** catalog 时间戳。 获取catalog列表用 */
    public String catalogTimestamp;

    /**
     * 软件使用次数
     */
    public int counter;

    /** 频道ID */
    public String homeChannelID;

    /** 是否需要返回子频道响应xml。 */
    public boolean includeResponse;

    /**
     * 用户密码
     */
    public String password;

    /** 手机唯一标识。 */
    public String simsi;

    /** 短时token标识码 */
    public String stoken;

    /** 是否需要同步系统书签 */
    public boolean systembookmark;

    @Override
    protected void addCustomHeaders(final Map requestHeaders) {
        if (mHeaders != null) {
            requestHeaders.putAll(mHeaders);
        }
    }

    /**
     * Equality covers only the nine login fields, matching hashCode; the header map and the
     * inherited user name, enterprise id and request id are ignored.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The classes must match exactly, so a subclass instance never equals an authenticate4.
        if (getClass() != obj.getClass())
            return false;
        authenticate4 other = (authenticate4) obj;
        // Each String field counts as equal when both values are null or both hold equal text.
        if (catalogTimestamp == null) {
            if (other.catalogTimestamp != null)
                return false;
        }
        else if (!catalogTimestamp.equals(other.catalogTimestamp))
            return false;
        if (cataloglist != other.cataloglist)
            return false;
        if (counter != other.counter)
            return false;
        if (homeChannelID == null) {
            if (other.homeChannelID != null)
                return false;
        }
        else if (!homeChannelID.equals(other.homeChannelID))
            return false;
        if (includeResponse != other.includeResponse)
            return false;
        if (password == null) {
            if (other.password != null)
                return false;
        }
        else if (!password.equals(other.password))
            return false;
        if (simsi == null) {
            if (other.simsi != null)
                return false;
        }
        else if (!simsi.equals(other.simsi))
            return false;
        if (stoken == null) {
            if (other.stoken != null)
                return false;
        }
        else if (!stoken.equals(other.stoken))
            return false;
        if (systembookmark != other.systembookmark)
            return false;
        return true;
    }

    @Override
    public String getPostEntity() {
        return null;
    }

    @Override
    public ICM_HttpConnectOperation.CM_HttpRequestType getRequestType() {
        return ICM_HttpConnectOperation.CM_HttpRequestType.HTTP_POST;
    }

    @Override
    public String getRequestURL() {
        return null;
    }

    @Override
    public String getXMLParam() {
        // The capacity of 2000 only presizes the buffer; a longer body still makes it grow.
        StringBuilder builder = new StringBuilder(2000);
        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        builder.append(REQUEST_COMMON_HEADER);
        builder.append("<Authenticate4Req>");
        builder.append("<enterpriseId>");
        // The enterprise id written here is the app-wide BPlusCApp value, not the one set through
        // setEnterprisedId, which only goes into the x-enterprise-Id header.
        builder.append(BPlusCApp.mEnterprisedId);
        builder.append("</enterpriseId>");
        builder.append("<clientHash>");
        builder.append(HttpUtils.buildClientHash(false));
        builder.append("</clientHash>");

        builder.append("<cataloglist>");
        if (cataloglist) {
            builder.append("true");
        }
        else {
            builder.append("false");
        }
        builder.append("</cataloglist>");

        builder.append("<systembookmark>");
        if (systembookmark) {
            builder.append("true");
        }
        else {
            builder.append("false");
        }
        builder.append("</systembookmark>");

        builder.append("<catalogTimestamp>");
        // StringBuilder writes a null String as the four letters "null", so an unset
        // catalogTimestamp, and likewise homeChannelID below, appears as that text inside its
        // element.
        builder.append(catalogTimestamp);
        builder.append("</catalogTimestamp>");

        builder.append("<includeResponse>");
        if (includeResponse) {
            builder.append("true");
        }
        else {
            builder.append("false");
        }
        builder.append("</includeResponse>");
        
        // Only the password goes through TextUtils.htmlEncode, so characters such as '<' or '&' in
        // it become entities; the other values are inserted unescaped.
        if (password != null)
        {
            builder.append("<password>");
            builder.append(TextUtils.htmlEncode(password));
            builder.append("</password>");
        }

        // Counter, simsi and stoken are sent together only when both simsi and stoken are set; if
        // either is missing, all three elements are left out, whatever counter holds.
        if (simsi != null && stoken != null)
        {
            builder.append("<counter>");
            builder.append(counter);
            builder.append("</counter>");

            builder.append("<simsi>");
            builder.append(simsi);
            builder.append("</simsi>");

            builder.append("<stoken>");
            builder.append(stoken);
            builder.append("</stoken>");
        }

        builder.append("<homeChannelID>");
        builder.append(homeChannelID);
        builder.append("</homeChannelID>");
        // The closing tags mirror the opening ones, giving
        // <Request><Authenticate4Req>...</Authenticate4Req></Request>.
        builder.append("</Authenticate4Req>");
        builder.append(REQUEST_COMMON_TAIL);

        return builder.toString();
    }

    @Override
    public RequestInfoUtil.REQUEST_MSG_TYPE getRequestMsgType() {
        return RequestInfoUtil.REQUEST_MSG_TYPE.GENERALIZATION_HTTP;
    }

    public int hashCode() {
        // A standard hash with multiplier 31 over the same nine fields that equals compares. 1231
        // and 1237 are the values Boolean.hashCode uses for true and false, and a null string
        // counts as 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((catalogTimestamp == null) ? 0 : catalogTimestamp.hashCode());
        result = prime * result + (cataloglist ? 1231 : 1237);
        result = prime * result + counter;
        result = prime * result + ((homeChannelID == null) ? 0 : homeChannelID.hashCode());
        result = prime * result + (includeResponse ? 1231 : 1237);
        result = prime * result + ((password == null) ? 0 : password.hashCode());
        result = prime * result + ((simsi == null) ? 0 : simsi.hashCode());
        result = prime * result + ((stoken == null) ? 0 : stoken.hashCode());
        result = prime * result + (systembookmark ? 1231 : 1237);
        return result;
    }

    @Override
    public void setRequestParams(Bundle info) {
        // Missing keys fall back to the Bundle defaults: false for booleans, 0 for counter and
        // null for strings, so a partial bundle clears earlier values. A null bundle leaves every
        // field as it was.
        if(info != null){
            cataloglist = info.getBoolean("cataloglist");
            catalogTimestamp =info.getString("catalogTimestamp");
            counter = info.getInt("counter");
            homeChannelID = info.getString("homeChannelID");
            includeResponse = info.getBoolean("includeResponse");
            password = info.getString("password");
            simsi = info.getString("simsi");
            stoken= info.getString("stoken");
            systembookmark = info.getBoolean("systembookmark");
            // Extra headers are read from the "hesders" key; when that key is absent the field
            // becomes null and addCustomHeaders adds nothing.
            mHeaders = (HashMap)info.getSerializable("hesders");
        }
    }

}
