package com.obletec.bplusc.reader.book;

/**
 * Told when the network is back, so a request deferred for want of it can be sent.
 */
public interface OnRegistrationListener {
    /**
     * Carries no state. The implementer must keep whatever it needs in order to resend.
     */
    public void onNetworkConnected();
}
