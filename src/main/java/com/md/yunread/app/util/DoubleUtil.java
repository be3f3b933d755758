/*
 * Adds two doubles through their decimal strings, so 0.1 plus 0.2 gives exactly 0.3.
 */
package com.md.yunread.app.util;

import java.math.BigDecimal;

/**
 * 精确的小数运算
 */
public class DoubleUtil {

	public static double sum(double d1, Double d2) {
		return new BigDecimal(Double.toString(d1)).add(new BigDecimal(Double.toString(d2))).doubleValue();
	}
}
