/*
 * Generic callback interface whose one method receives a CallbackReturn typed by T.
 */
package com.md.yunread.app.service;

import com.md.yunread.app.model.CallbackReturn;

public interface MyCallback<T> {
    void onCallback(CallbackReturn<T> t);
}
