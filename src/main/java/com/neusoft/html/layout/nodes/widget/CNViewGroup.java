/*
 * A CNView subclass that only forwards its constructor arguments and adds no behaviour.
 */
package com.neusoft.html.layout.nodes.widget;

import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.widget.interactive.EventCallback;

public class CNViewGroup extends CNView {
	public CNViewGroup(LayoutInfo detail, EventCallback eventCallback) {
		super(detail,eventCallback);
	}
}
