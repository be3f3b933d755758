/*
 * Implemented by SpanAnnotation, which stores the two bounds as fields.
 */
package com.neusoft.html.view.annotion;

/**
 * 文本上的注释，作用于[fromIndex, toIndex)的内容
 */
public interface Annotation {
	int fromIndex();

	int toIndex();
}
