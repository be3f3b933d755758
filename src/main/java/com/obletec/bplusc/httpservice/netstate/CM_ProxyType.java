/*
 * Kinds of network access, with UNKNOWN for a connection that has not been classified.
 */
package com.obletec.bplusc.httpservice.netstate;

/**
 * 网络接入类型
 */
public enum CM_ProxyType {
	UNKNOWN, WIFI, MOBILE_WAP, MOBILE_NET, OTHER_NETWORKS
}
