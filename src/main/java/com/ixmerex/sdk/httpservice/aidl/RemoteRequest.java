/*
 * Parcelable pair of a request name string and a parameter Bundle. Both are written string first
 * and then bundle, and CREATOR and readFromParcel read them back in that same order.
 */
package com.ixmerex.sdk.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RemoteRequest implements Parcelable {

    /**
     * Public static final Parcelable$Creator variable
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        /**
         * Concrete creator object
         * 
         * @param parcelable
         * @return RemoteRequest object
         */
        @Override
        public RemoteRequest createFromParcel(Parcel parcelable) {
            // Fields are set directly after the no-arg constructor; swapping the two reads would
            // misalign the string and the bundle.
            RemoteRequest request = new RemoteRequest();
            request.mStr_req = parcelable.readString();
            request.mParams = parcelable.readBundle();
            return request;
        }

        @Override
        public RemoteRequest[] newArray(int size) {
            return new RemoteRequest[size];
        }
    };

    /**
     * Both stay null until set by the two-argument constructor or a parcel read, and the getters
     * return them unchanged.
     */
    protected String mStr_req = null;
    protected Bundle mParams = null;

    public RemoteRequest() {
    }

    public RemoteRequest(String str, Bundle param) {
        mStr_req = str;
        mParams = param;
    }

    public String getReqName() {
        return mStr_req;
    }

    public Bundle getReqParam() {
        return mParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mStr_req);
        out.writeBundle(mParams);
    }

    /**
     * Overwrites both fields of this instance in place, following writeToParcel's order.
     */
    public void readFromParcel(Parcel parcel) {
        mStr_req = parcel.readString();
        mParams = parcel.readBundle();
    }
}
