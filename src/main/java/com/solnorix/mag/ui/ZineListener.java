package com.solnorix.mag.ui;

/**
 * An element of a page that acts when it is run (button, music, video).
 */
public interface ZineListener {
	/**
	 * Runs the element's action; there is no return value and no checked exception to report a
	 * failure.
	 */
	void run();
}
