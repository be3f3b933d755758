/*
 * MEB callback: notifyRes delivers a result object and code, and handleError reports failures.
 */
package com.obletec.bplusc.meb.observer;

/**
 * MEB回调观察者
 */
public interface MebObserver {
	public void notifyRes(Object obj, int res);
	public void handleError( int command, int internalError, String errInfo);
}
