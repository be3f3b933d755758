/*
 * Listener with two callbacks, shidu and jieyue, each taking one boolean.
 */
package com.md.yunread.app.service;

public interface PaperInfoToEbookinfo {
    void shidu(boolean islost);
    void jieyue(boolean isjieyue);
}
