/*
 * Timer task that cancels itself on first run, so it never repeats. It then looks up the behavior
 * stored in the shared BehaviorHandle under the key built from the tag and flag. If that behavior
 * is a StatusBehavior, it marks its timer as timed out and sets its infos back onto it. Any
 * failure is only logged.
 */
package com.belratix.mandroid.ext;

import android.content.Context;

import com.belratix.mandroid.handle.BehaviorHandle;
import com.belratix.mandroid.pojo.Behavior;
import com.belratix.mandroid.pojo.StatusBehavior;
import com.belratix.mandroid.tools.TLog;

import java.util.TimerTask;

/**
 * 定时将状态行为标记为超时
 *
 */
public class CtxTimerTask extends TimerTask {

	private String eventFlag;
	private String eventTag;
	private Context ctx;
	
	public CtxTimerTask(Context ctx, String eventTag, String eventFlag){
		this.ctx = ctx;
		this.eventFlag = eventFlag;
		this.eventTag = eventTag;
	}
	
	@Override
	public void run() {
		// 关闭timerTask
		this.cancel();
		
		// 设置过期标志、并发送数据
		BehaviorHandle behHandle = BehaviorHandle.getInstance(ctx);
		try {
			
			// Tag comes before flag here, the same order endEvent uses, so both reach the same map
			// entry.
			Behavior beh = behHandle.getBehavior(Behavior.computeKey(this.eventTag, eventFlag));
			if(beh instanceof StatusBehavior){
				StatusBehavior statusBeh = (StatusBehavior)beh;
				statusBeh.getSct().setTimeOver();        //超出系统规定值，必须重新显式从头进入
				statusBeh.setInfos(statusBeh.getInfos());  //刷新，添加其他标记
			}
			
		} catch (Throwable e) {
			TLog.log("CtxTimerTask异常:"+e);
		}
		
	}

}
