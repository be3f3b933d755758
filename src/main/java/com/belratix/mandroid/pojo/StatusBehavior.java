/*
 * A Behavior with its own StatusContext. Once the context is marked timed out, setInfos adds
 * timeover=1 to the passed map itself, so that map must be mutable.
 */
package com.belratix.mandroid.pojo;

import java.util.Map;

/**
 * 有状态的行为（如停留在某页面），超时后在附加信息中带上超时标记 timeover=1
 */
public class StatusBehavior extends Behavior {

	private final StatusContext sct = new StatusContext();

	public StatusBehavior(String eventTag, String eventFlag) {
		super(eventTag, eventFlag);
	}

	public StatusContext getSct() {
		return sct;
	}

	@Override
	public void setInfos(Map<String, String> infos) {
		if (sct.isTimeOver()) {
			infos.put("timeover", "1");
		}
		super.setInfos(infos);
	}
}
