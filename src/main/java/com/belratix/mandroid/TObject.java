/*
 * Empty base class that the SDK handler classes extend; it adds no state.
 */
package com.belratix.mandroid;

/**
 * 统计SDK各处理类的基类
 */
public class TObject {

	public TObject() {
	}
}
