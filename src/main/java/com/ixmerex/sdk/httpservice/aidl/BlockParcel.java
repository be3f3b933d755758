/*
 * Parcelable carrier for a string held in mJsonString plus an optional Bundle. Both are written
 * and read in the same order, string first and then bundle.
 */
package com.ixmerex.sdk.httpservice.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obletec.bplusc.util.NLog;

public class BlockParcel implements Parcelable {

    /**
     * Public static final Parcelable$Creator variable
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        /**
         * Concrete creator object
         * 
         * @param parcelable
         * @return BlockParcel object
         */
        @Override
        public BlockParcel createFromParcel(Parcel parcelable) {
            // Reads must follow writeToParcel's order, string then bundle. The string goes in
            // through the one-argument constructor.
            String type = parcelable.readString();
            BlockParcel base = new BlockParcel(type);
            base.mData = parcelable.readBundle();
            return base;
        }

        @Override
        public BlockParcel[] newArray(int size) {
            return new BlockParcel[size];
        }
    };

    /**
     * Stays null unless the string constructor or a parcel read sets it.
     */
    protected String mJsonString = null;
    public Bundle mData = null;

    /**
     * Constructor
     */
    public BlockParcel() {
    }

    public BlockParcel(String str) {
        mJsonString = str;
    }

    public String getJSONString() {
        return mJsonString;
    }

    @Override
    public int describeContents() {
        // Zero flags no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mJsonString);
        out.writeBundle(mData);
        NLog.i("", "writeToParcel");
    }

    /**
     * Refills this existing instance in place, reading in the same order writeToParcel writes.
     */
    public void readFromParcel(Parcel parcel) {
        mJsonString = parcel.readString();
        mData = parcel.readBundle();
        NLog.i("", "readFromParcel");
    }
}
