package com.md.yunread.app.constant;

/**
 * 接口地址 (JSON 接口); a path without a host, like the URLConstants paths, resolved against
 * URLConstants.getUrl when the request is made.
 */
public class ApiConstants {
	// 提交借购订单 (JSON)
	public static final String ADD_ORDER_API = URLConstants.NAMESPACE2 + "/mobile/addOrder.action?";
}
