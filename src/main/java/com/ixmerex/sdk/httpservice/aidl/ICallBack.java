/*
 * Callback taking a string, a BlockParcel and a Bundle in one call.
 */
package com.ixmerex.sdk.httpservice.aidl;

import android.os.Bundle;

public interface ICallBack {
    public void transferResponse(String jsonStr, BlockParcel parcelable, Bundle param);
}
