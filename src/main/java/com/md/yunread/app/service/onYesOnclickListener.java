/*
 * Listener with one method that takes no arguments, called for a yes click.
 */
package com.md.yunread.app.service;

public interface onYesOnclickListener {
    void onYesClick();
}
