/*
 * Three quality levels; MediaUrl defaults to MEDIUM when none is given.
 */
package com.neusoft.html.layout.nodes.widget.interactive;

/**
 * 音视频质量：高清、标清、流畅
 */
public enum MediaQuality {
	HIGH, MEDIUM, LOW
}
