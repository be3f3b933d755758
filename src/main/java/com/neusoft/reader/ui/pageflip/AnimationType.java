/*
 * Lists the page-flip animation kinds a provider reports through getAnimationType.
 */
package com.neusoft.reader.ui.pageflip;

public enum AnimationType {
	ANIM_NONE,
	ANIM_SIMULATE,
	ANIM_SLIDE,
	ANIM_TRANSLAT,
}
