package com.md.yunread.app.service;

public interface EbookHoldCallback {
    /**
     * Reports the wait type together with a page number and an index.
     */
    void onCallback(int waittype, int pagnum, int indianum);
}
