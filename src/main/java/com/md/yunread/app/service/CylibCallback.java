package com.md.yunread.app.service;

public interface CylibCallback {
    /**
     * Delivers the chosen library's app id, library id and name so the view can refresh.
     */
    void refreshLib(String appid, String libraryid, String libraryname);
}
