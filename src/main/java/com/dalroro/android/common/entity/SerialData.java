/*
 * Serializable page of results: items, named parameters, whether more follows, and a total count.
 */
package com.dalroro.android.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 序列化支持
 */
public class SerialData implements Serializable {

	private static final long serialVersionUID = -9218774783783143750L;
	public ArrayList<Serializable> dataList;
	public HashMap<String, Serializable> paramsMap;
	public boolean hasNext;
	public long totalCount;
}
