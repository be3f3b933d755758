/*
 * Border styles named like the CSS border-style keywords.
 */
package com.neusoft.html.context;

/**
 * 边框样式
 */
public enum BorderStyle {
	NONE, DOTTED, DASHED, SOLID, DOUBLE, GROOVE, RIDGE, INSET, OUTSET
}
