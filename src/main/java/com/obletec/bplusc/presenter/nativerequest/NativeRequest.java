/*
 * Abstract base for the app's HTTP requests. Subclasses supply the method, URL, XML body and
 * message type, and fill themselves from a Bundle through setRequestParams. getReqHeader builds
 * the header map from a subclass hook plus fixed entries: the class name, the shared version
 * value, the user name and enterprise id set here, and the app token. Instances are serializable
 * and can be cloned shallowly.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.util.BPlusCApp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有请求请求基类<br>
 * 
 */
public abstract class NativeRequest implements Serializable, Cloneable {
	/**
	 * 序列化标识号
	 */
	private static final long serialVersionUID = 1L;

	private long mReq_Id;

	private String userName;
	/**
     * 企事业ID
     */
    private String mEnterprisedId;

	/**
	 * 公共请求头
	 */
	static final String REQUEST_COMMON_HEADER = "<Request>";

	/**
	 * 公共尾
	 */
	static final String REQUEST_COMMON_TAIL = "</Request>";

	/**
	 * 请求参数(Key-value)
	 */
	private final Map mHeaders = new HashMap();

	/**
	 * 是否支持RTF格式的惯例标识
	 */
	static final boolean IS_SUPPORT_RTF = true;

	/**
	 * 阅读请求Url
	 */
	public static final String URL_OPENAPIREAD = "http://wap.bookapp.example/rbc/thirdpart/openapiread";

	/**
	 * vt信息
	 */
	public static String URL_VT = "3";

	/**
	 * 订购Url
	 */
	public static String URL_ORDER = "http://wap.bookapp.example/rbc/thirdpart/order";

	/**
	 * 第三方连通Url
	 */
	public static String URL_ORDER_321 = "http://wap.bookapp.example/r/thirdparty/thirdorder2";

	/**
	 * 第三方连通绑定多号码url
	 */
	public static String URL_BIND_MSISDN = "http://wap.bookapp.example/rbc/thirdpart/bindMsisdn";

	/**
	 * 第三方连通解绑定多号码Url
	 */
	public static String URL_UNBIND_MSISDN = "http://wap.bookapp.example/r/thirdpart/unbindMsisdn";

	/**
	 * 检查经销商订单url
	 */
	public static String URL_CHECK_AGENT_ORDER = "http://wap.bookapp.example/r/thirdparty/checkAgentOrder";

	/**
	 * 检查是否在绑定支付号码列表中 接口地址
	 */
	public static String URL_CHECK_BIND_PAY_MSISDN = "http://wap.bookapp.example/r/thirdparty/checkBindPayMsisdn";

	/**
	 * 推荐位Url
	 */
	public static String URL_SHOW_CHANNEL = "http://wap.bookapp.example/rbc/p/zhanxiansy.jsp";

	/**
	 * 添加接口特定的头部参数
	 * @param requestHeaders
	 */
	protected void addCustomHeaders(final Map requestHeaders) {
		// 什么都不做
	}

	public String getCustomSuffix() {
		return null;
	}

	/**
	 * 获得请求方式
	 * 
	 * @return
	 */
	public abstract ICM_HttpConnectOperation.CM_HttpRequestType getRequestType();

	/**
	 * 获得请求URL
	 * 
	 * @return
	 */
	public abstract String getRequestURL();

	/**
	 * 获得请求头
	 * 
	 * @return
	 */
	public final Map getReqHeader() {

		// One map per instance is reused: each call clears and refills it and returns the same
		// object, so a map returned by an earlier call changes under whoever still holds it.
		final Map requestHeaders = mHeaders;

		requestHeaders.clear();
		// Subclass headers go in first, so the fixed keys put below replace any custom entry with
		// the same name.
		addCustomHeaders(requestHeaders);
		// The action name is the simple name of the runtime class, e.g. "PartDownloadContent" for
		// that subclass.
		requestHeaders.put("Action", getClass().getSimpleName());
		requestHeaders.put("magazineVersion", HttpUtils.mVmagVersion);
		// A null or empty user name or enterprise id is left out rather than sent blank.
		if (userName != null && !"".equals(userName)) {
			requestHeaders.put("x-obletec-msisdn", userName);
		}
		if (mEnterprisedId != null && !"".equals(mEnterprisedId)) {
			requestHeaders.put("x-enterprise-Id", mEnterprisedId);
		}
		// Authentication requests, including any subclass of authenticate4, go out without a
		// tokenId.
		if (!(this instanceof authenticate4)) {
			requestHeaders.put("tokenId", BPlusCApp.GetTokenId());
		}
		return requestHeaders;
	}

	/**
	 * 获得POST实体中的内容
	 * 
	 * @return
	 */
	public abstract String getXMLParam();

	/**
	 * 获得POST实体中的内容
	 * 
	 * @return
	 */
	public String getPostEntity() {
		return null;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 设置请求参数
	 * 
	 * @param info
	 */
	public abstract void setRequestParams(Bundle info);
	
	public abstract RequestInfoUtil.REQUEST_MSG_TYPE getRequestMsgType();

	public long getmReq_Id() {
		return mReq_Id;
	}

	public void setmReq_Id(long mReq_Id) {
		this.mReq_Id = mReq_Id;
	}
	
	 /**
     * 设置企事业Id
     */
    public void setEnterprisedId(String enterprisedId)
    {
        mEnterprisedId = enterprisedId;
    }
	
	/**
     * 默认实现了Clonely(浅度复制克隆), 如有需要深度的，请在子类的内覆盖此方法<br> 
     * 子类内引用类型请自己实现Clonely接口,Prototype模式
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: reference fields, the final header map among them, are shared between the
        // clone and its source, so getReqHeader on one also clears the other's map.
        return super.clone();
    }
    
}
