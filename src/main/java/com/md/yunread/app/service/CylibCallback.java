package com.md.yunread.app.service;

public interface CylibCallback {
    /**
     * Delivers the new library name, logo and URL so the view can refresh.
     */
    void refreshLib(String newbilibraryname, String newlibrarylogo, String newlibraryUrl);
}
