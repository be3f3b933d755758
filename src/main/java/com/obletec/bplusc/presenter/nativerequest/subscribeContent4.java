/*
 * Describes a GET request whose URL always lists a fixed set of parameters, filled from a Bundle
 * by setRequestParams. Login types 2 and 5 pull counter, simsi and stoken from PhoneState, and any
 * other type clears them. Extra request headers arrive in the bundle as a serialized map, and
 * addCustomHeaders copies them onto the outgoing headers. equals and hashCode work over the same
 * eleven fields, which leave out the header map.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.login.CurrentLogin;
import com.obletec.bplusc.login.LoginModel;

import java.util.HashMap;
import java.util.Map;

public class subscribeContent4 extends NativeRequest
{

	/**
	 * Copies every entry of the map taken from the bundle. When there is no map, no headers are
	 * added. An entry whose key already exists in reqHead replaces it, as Map.putAll does.
	 */
	@Override
	protected void addCustomHeaders(Map reqHead)
	{
		if (mHeaders != null)
		{
			reqHead.putAll(mHeaders);
		}
	}

	/**
	 * A null field matches only null. mHeaders is not compared, so two requests that differ only
	 * in headers are equal; hashCode leaves it out too, which keeps the two consistent.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		subscribeContent4 other = (subscribeContent4) obj;
		if (catalogId == null)
		{
			if (other.catalogId != null)
				return false;
		}
		else if (!catalogId.equals(other.catalogId))
			return false;
		if (chapterId == null)
		{
			if (other.chapterId != null)
				return false;
		}
		else if (!chapterId.equals(other.chapterId))
			return false;
		if (contentId == null)
		{
			if (other.contentId != null)
				return false;
		}
		else if (!contentId.equals(other.contentId))
			return false;
		if (counter != other.counter)
			return false;
		if (parameters == null)
		{
			if (other.parameters != null)
				return false;
		}
		else if (!parameters.equals(other.parameters))
			return false;
		if (productId == null)
		{
			if (other.productId != null)
				return false;
		}
		else if (!productId.equals(other.productId))
			return false;
		if (simsi == null)
		{
			if (other.simsi != null)
				return false;
		}
		else if (!simsi.equals(other.simsi))
			return false;
		if (stoken == null)
		{
			if (other.stoken != null)
				return false;
		}
		else if (!stoken.equals(other.stoken))
			return false;
		if (verifyCode == null)
		{
			if (other.verifyCode != null)
				return false;
		}
		else if (!verifyCode.equals(other.verifyCode))
			return false;
		if (version == null)
		{
			if (other.version != null)
				return false;
		}
		else if (!version.equals(other.version))
			return false;
		if (versionCartoon == null)
		{
			if (other.versionCartoon != null)
				return false;
		}
		else if (!versionCartoon.equals(other.versionCartoon))
			return false;
		return true;
	}

	/**
	 * GET request without a body; parameters are carried only in the URL.
	 */
	@Override
	public String getPostEntity()
	{
		return null;
	}

	@Override
	public RequestInfoUtil.REQUEST_MSG_TYPE getRequestMsgType()
	{
		return RequestInfoUtil.REQUEST_MSG_TYPE.GENERALIZATION_HTTP;
	}

	@Override
	public ICM_HttpConnectOperation.CM_HttpRequestType getRequestType()
	{
		return ICM_HttpConnectOperation.CM_HttpRequestType.HTTP_GET;
	}

	/**
	 * Every key is always written, starting with "?productId=", so the URL has the same ten
	 * parameters each time. Null strings become empty values, and a null version becomes "1.0".
	 * For example, with only productId "p1" set and counter 0, the result begins
	 * "?productId=p1&contentId=&chapterId=&parameters=&version=1.0&catalogId=&counter=0".
	 */
	@Override
	public String getRequestURL()
	{
		// 组装URL
		StringBuffer url = new StringBuffer();
		url.append("?productId=").append((productId == null ? "" : productId));
		url.append("&contentId=").append((contentId == null ? "" : contentId));
		url.append("&chapterId=").append((chapterId == null ? "" : chapterId));
		url.append("&parameters=").append((parameters == null ? "" : parameters));
		url.append("&version=").append((version == null ? "1.0" : version));
		url.append("&catalogId=").append((catalogId == null ? "" : catalogId));
		// counter is a primitive, so it is always written, as 0 when the login type set up no
		// token.
		url.append("&counter=").append(counter);
		url.append("&simsi=").append((simsi == null ? "" : simsi));
		url.append("&stoken=").append((stoken == null ? "" : stoken));
		url.append("&verifyCode=").append((verifyCode == null ? "" : verifyCode));
		return url.toString();
	}

	/**
	 * Null, as with getPostEntity, since the parameters are all in the query string.
	 */
	@Override
	public String getXMLParam()
	{
		return null;
	}

	/**
	 * Combines the same eleven fields that equals compares, so equal requests produce equal
	 * hashes.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((catalogId == null) ? 0 : catalogId.hashCode());
		result = prime * result + ((chapterId == null) ? 0 : chapterId.hashCode());
		result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
		result = prime * result + counter;
		result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
		result = prime * result + ((productId == null) ? 0 : productId.hashCode());
		result = prime * result + ((simsi == null) ? 0 : simsi.hashCode());
		result = prime * result + ((stoken == null) ? 0 : stoken.hashCode());
		result = prime * result + ((verifyCode == null) ? 0 : verifyCode.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result + ((versionCartoon == null) ? 0 : versionCartoon.hashCode());
		return result;
	}

	/**
	 * Overwrites the fields on each call. String keys missing from the bundle become null, which
	 * getRequestURL then sends as empty values.
	 */
	@Override
	public void setRequestParams(Bundle bundle)
	{
		this.productId = bundle.getString("productId");
		this.contentId = bundle.getString("contentId");
		this.chapterId = bundle.getString("chapterId");
		this.parameters = bundle.getString("parameters");
		this.version = bundle.getString("version");
		this.versionCartoon = bundle.getString("versionCartoon");
		this.catalogId = bundle.getString("catalogId");
		// Login type 2 derives the token from PhoneState's encoded token, and type 5 from the
		// current account. Both use the counter just read, and other types reset all three so no
		// earlier token remains.
		if (LoginModel.getInstance(HttpUtils.getContext()).getLoginType() == 2)
		{
			counter = PhoneState.Instance().getCounter();
			simsi = PhoneState.Instance().getSimsi();
			stoken = PhoneState.Instance().getStoken(PhoneState.Instance().encodeToken(), counter);
		}
		else if (LoginModel.getInstance(HttpUtils.getContext()).getLoginType() == 5)
		{
			counter = PhoneState.Instance().getCounter();
			simsi = PhoneState.Instance().getSimsi();
			stoken = PhoneState.Instance().getStoken(CurrentLogin.getInstance().getAccount(), counter);
		}
		else
		{
			counter = 0;
			simsi = null;
			stoken = null;
		}
		// The map is read from the key "hesders". The stored value must be a HashMap or the cast
		// throws ClassCastException. An absent key leaves mHeaders null, so addCustomHeaders adds
		// nothing.
		this.mHeaders = (HashMap) bundle.getSerializable("hesders");

	}

	
	public String productId;
	
	public String contentId;

	
	public String chapterId;

	
	public String parameters;
	
	public String version;

	
	public String versionCartoon;

	
	public String catalogId;

	
	/**
	 * Extra headers taken from the bundle; they are not part of equals or hashCode.
	 */
	public HashMap mHeaders;

	
	public int counter;

	
	public String simsi;

	
	public String stoken;

	
	public String verifyCode;

	private static final long serialVersionUID = 1L;
}
