/*
 * Holds two independent int positions, a Meb offset and a layout offset, that callers read and
 * set.
 */
package com.obletec.bplusc.reader.book;

import android.util.Log;

public class Offset {
	private int mMebOffset;
	private int mLayoutOffset;
	
	public Offset()
	{
	}
	
	public Offset(int mebOffset, int layoutOffset)
	{
		mMebOffset = mebOffset;
		mLayoutOffset = layoutOffset;
		Log.i("", "zxc mebOffset = " + mebOffset + " layoutOffset = " + layoutOffset);
	}
	
	/**
	 * Sets only the field chosen by isMebOffset; the other stays 0.
	 */
	public Offset(int offset, boolean isMebOffset)
	{
		if (isMebOffset) {
			mMebOffset = offset;
		}
		else {
			mLayoutOffset = offset;
		}
	}
	
	public int getLayoutOffset()
	{
		return mLayoutOffset;
	}
	
	public int getMebOffset()
	{
		return mMebOffset;
	}
	
	public void setLayoutOffset(int offset)
	{
		mLayoutOffset = offset;
	}
	
	public void setMebOffset(int offset)
	{
		mMebOffset = offset;
	}
}
