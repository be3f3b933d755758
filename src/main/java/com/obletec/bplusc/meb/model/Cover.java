/*
 * Plain holder for a cover image's reference string, width and height.
 */
package com.obletec.bplusc.meb.model;

public class Cover {
	public String herf;
	
	public int width;

	public int height;
}
