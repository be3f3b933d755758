/*
 * Plain holder pairing a page number with its display name.
 */
package com.obletec.bplusc.reader;

public class Page 
{
	public int pageNumber;
	public String pageName;
}
