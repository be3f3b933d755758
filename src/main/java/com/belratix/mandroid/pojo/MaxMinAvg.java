/*
 * Holds a maximum, minimum and average as floats, each 0 until set.
 */
package com.belratix.mandroid.pojo;

/**
 * 最大、最小、平均值
 */
public class MaxMinAvg {

	private float max;
	private float min;
	private float avg;

	public void setMax(float max) {
		this.max = max;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public void setAvg(float avg) {
		this.avg = avg;
	}
}
