/*
 * Carries one resource's payload, as either an InputStream or a byte array, together with an
 * offset and a size, through plain setters and getters. The class itself never reads, copies or
 * checks the data, and paint draws nothing.
 */
package com.solnorix.mag.ui;

import android.graphics.Canvas;

import java.io.InputStream;

public class ZineResource extends ZineFather {
	
	InputStream data;
	byte[] dataA = null;
	int dataOffset = 0;
	int dataSize = 0;
	
	public ZineResource(){
		
	}
	
	public void setIn( InputStream data){
		this.data = data;
	}
	public void setByte( byte[] data){
		this.dataA = data;
	}
	public void setSize(int dataSize){
		this.dataSize = dataSize;
	}
	public int getSize(){
		return this.dataSize;
	}
	public void setOffset(int dataOffset){
		this.dataOffset = dataOffset;
	}
	public int getOffset(){
		return this.dataOffset;
	}
	public InputStream getIn(){
		return this.data;
	}
	public byte[] getByte(){
		return this.dataA;
	}

	@Override
	public void paint(Canvas g) {

	}

}
