/*
 * Tracks behaviors from start to send. Behaviors are stored in a concurrent map under their own
 * key and looked up by key through one lazily created shared instance. On endEvent, the entry for
 * a tag/flag key is removed, stamped with the current time as its end time and pushed to
 * BehSendThread's queue. Unknown keys are ignored.
 */
package com.belratix.mandroid.handle;

import android.content.Context;

import com.belratix.mandroid.TObject;
import com.belratix.mandroid.pojo.Behavior;
import com.belratix.mandroid.thread.BehSendThread;
import com.belratix.mandroid.tools.TLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 行为处理类
 *
 */
public class BehaviorHandle extends TObject {

	/**
	 * Adding a behavior whose key is already present replaces the earlier entry.
	 */
	private Map<String, Behavior> behlists = new ConcurrentHashMap<String, Behavior>();
	protected static BehaviorHandle instance;
	public BehaviorHandle(Context ctx){
		
	}
	
	public void addBehavior(Behavior beh){
		behlists.put(beh.getBehkey(), beh);
	}
	
	public Behavior getBehavior(String key){
		if(behlists.containsKey(key)){
			return behlists.get(key);
		}
		return null;
	}
	
	//结束behaviorHandle中的behavior事件
	private Behavior endBehavior(String behkey){
		Behavior beh = null;
		try{
			if(behlists.containsKey(behkey)){
				beh = behlists.remove(behkey);
				beh.setEndTime(System.currentTimeMillis());
			}
		}catch(Throwable t){
			TLog.log("BehaviorHandle之endBehavior异常:"+t);
		}
		return beh;
	}
	
	//结束behavior事件
	public void endEvent(Context ctx, String eventTag, String eventFlag){
		Behavior beh = endBehavior(Behavior.computeKey(eventTag, eventFlag));
		// Null means no behavior was open under this key, so nothing is queued.
		if(beh!=null){
			BehSendThread.push2Queue(beh);
		}
	}

	public static BehaviorHandle getInstance(Context ctx) {
		if (instance == null) {
			instance = new BehaviorHandle(ctx);
		}
		return instance;
	}
	
}
