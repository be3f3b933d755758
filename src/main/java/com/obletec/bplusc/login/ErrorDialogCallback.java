/*
 * Contract for asking that a request be sent again, with or without response.
 */
package com.obletec.bplusc.login;

public interface ErrorDialogCallback {
    void resendRequest(boolean includeResponse);
}
