/*
 * Font providers; COMMON stands for the style all fonts share.
 */
package com.neusoft.fontprovider;

/**
 *  字体提供方
 */
public enum FontProvider {
	
	/** 所有字体共用的风格 */
	COMMON,
	
	HIFENG,
	
	HANYI
}
