/*
 * Describes a GET request for content. setRequestParams fills it from a Bundle, and getRequestURL
 * turns it into a query string. setRequestParams also asks LoginModel for the login type; for
 * types 2 and 5 it pulls a counter, simsi and stoken from PhoneState. getRequestURL sends those
 * three only when both simsi and stoken are set. addCustomHeaders adds the encoded account as a
 * header when one exists, and equals and hashCode use the same ten fields, so equal requests hash
 * alike.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;
import com.obletec.bplusc.httpservice.netstate.PhoneState;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.login.CurrentLogin;
import com.obletec.bplusc.login.LoginModel;

import java.util.Map;

public class subscribeContent2 extends NativeRequest
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds the header only when LoginModel returns an encoded account, so a null value is never
	 * put into the header map.
	 */
	@Override
	protected void addCustomHeaders(Map reqHead)
	{
		String encodedAccount = LoginModel.getEncodedAccount();
		if (encodedAccount != null)
		{
			reqHead.put("x-obletec-msisdn", encodedAccount);
		}
	}

	/**
	 * Compares every request field one by one, and a null field matches only null. This must stay
	 * in step with hashCode, which combines the same ten fields in the same order.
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
		subscribeContent2 other = (subscribeContent2) obj;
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
		if (fascicleId == null)
		{
			if (other.fascicleId != null)
				return false;
		}
		else if (!fascicleId.equals(other.fascicleId))
			return false;
		if (fetchRemaining == null)
		{
			if (other.fetchRemaining != null)
				return false;
		}
		else if (!fetchRemaining.equals(other.fetchRemaining))
			return false;
		if (pageOrder != other.pageOrder)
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
		return true;
	}

	/**
	 * A GET request has no body, so the entity is null and all parameters travel in the URL.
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
	 * Each parameter that is present is appended with a leading '&', and formatType=2 is always
	 * added last, so the string is never empty and always starts with '&'. replaceFirst then turns
	 * that first '&' into '?'. For example, productId "p1" with every other string null and
	 * pageOrder -1 gives "&productId=p1&formatType=2", then "?productId=p1&formatType=2".
	 */
	@Override
	public String getRequestURL()
	{
		// 组装URL
		String strURLTemp = new String("");
		if (productId != null)
		{
			strURLTemp += "&productId=" + productId;
		}
		if (contentId != null)
		{
			strURLTemp += "&contentId=" + contentId;
		}
		if (chapterId != null)
		{
			strURLTemp += "&chapterId=" + chapterId;
		}
		if (fascicleId != null)
		{
			strURLTemp += "&fascicleId=" + fascicleId;
		}
		if (catalogId != null)
		{
			strURLTemp += "&catalogId=" + catalogId;
		}
		// -1 means no page order. Bundle.getInt yields 0 when the key is absent, so pageOrder=0 is
		// sent unless the caller stores -1 explicitly.
		if (pageOrder != -1)
		{
			strURLTemp += "&pageOrder=" + pageOrder;
		}

		if (fetchRemaining != null)
		{
			strURLTemp += "&fetchRemaining=" + fetchRemaining;
		}
		// The three token values go out together and only when simsi and stoken are both non-null,
		// so counter is never sent on its own.
		if (simsi != null)
		{
			if (stoken != null)
			{
				strURLTemp += "&counter=" + counter;
				strURLTemp += "&simsi=" + simsi;
				strURLTemp += "&stoken=" + stoken;

			}
		}
		strURLTemp += "&formatType=2";
		strURLTemp = strURLTemp.replaceFirst("&", "?");
		return strURLTemp;
	}

	/**
	 * Null for the same reason as getPostEntity: everything is carried in the query string.
	 */
	@Override
	public String getXMLParam()
	{
		return null;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((catalogId == null) ? 0 : catalogId.hashCode());
		result = prime * result + ((chapterId == null) ? 0 : chapterId.hashCode());
		result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
		result = prime * result + counter;
		result = prime * result + ((fascicleId == null) ? 0 : fascicleId.hashCode());
		result = prime * result + ((fetchRemaining == null) ? 0 : fetchRemaining.hashCode());
		result = prime * result + pageOrder;
		result = prime * result + ((productId == null) ? 0 : productId.hashCode());
		result = prime * result + ((simsi == null) ? 0 : simsi.hashCode());
		result = prime * result + ((stoken == null) ? 0 : stoken.hashCode());
		return result;
	}

	/**
	 * Overwrites every field on each call, and string keys missing from the bundle become null.
	 * The token fields are recomputed from the current login type each time, and any type other
	 * than 2 or 5 clears them, so an old token is not carried over.
	 */
	@Override
	public void setRequestParams(Bundle bundle)
	{

		productId = bundle.getString("productId");
		contentId = bundle.getString("contentId");
		chapterId = bundle.getString("chapterId");
		fascicleId = bundle.getString("fascicleId");
		catalogId = bundle.getString("catalogId");
		pageOrder = bundle.getInt("pageOrder");

		fetchRemaining = bundle.getString("fetchRemaining");
		if (LoginModel.getInstance(HttpUtils.getContext()).getLoginType() == 2)
		{
			counter = PhoneState.Instance().getCounter();
			simsi = PhoneState.Instance().getSimsi();
			// Login type 2 derives the token from PhoneState's own encoded token, while type 5
			// below uses the current account. Both pass the counter value just read, so token and
			// counter match.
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
	}

	
	public String productId;
	
	public String contentId;

	
	public String chapterId;
	
	public String fascicleId;

	
	public String catalogId;


	/**
	 * A value of -1 leaves pageOrder out of the URL.
	 */
	public int pageOrder;


	public String fetchRemaining;


	public int counter;

	public String simsi;

	public String stoken;
}
