/*
 * Base listener with ten empty button handlers, numbered one through ten; a subclass overrides
 * only the buttons it needs, and any handler it leaves alone does nothing when called.
 */
package com.md.yunread.app.service;

public class ActionListDialogCallback {

    public void onButton1Callback() {
    }

    ;

    public void onButton2Callback() {
    }

    ;

    public void onButton3Callback() {
    }

    ;

    public void onButton4Callback() {
    }

    ;

    public void onButton5Callback() {
    }

    ;

    public void onButton6Callback() {
    }

    ;

    public void onButton7Callback() {
    }

    ;

    public void onButton8Callback() {
    }

    ;

    public void onButton9Callback() {
    }

    ;

    public void onButton10Callback() {
    }

    ;
}
