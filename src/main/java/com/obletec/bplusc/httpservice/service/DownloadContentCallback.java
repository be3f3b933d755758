/*
 * Callback contract that hands back a response body together with the id of the request it
 * answers.
 */
package com.obletec.bplusc.httpservice.service;

public interface DownloadContentCallback {
	 public void onResponse(String requestId, String responseContent);
}
