package com.md.yunread.app.service;

public interface EbookHoldCallback {
    /**
     * Reports the hold, borrow and recommend states.
     */
    void onCallback(int holdState, int borrowState, int recommendState);
}
