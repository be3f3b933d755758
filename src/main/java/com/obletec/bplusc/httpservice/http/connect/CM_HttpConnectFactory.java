package com.obletec.bplusc.httpservice.http.connect;

import android.content.Context;

import com.obletec.bplusc.httpservice.http.iinterface.ICM_HttpConnectOperation;

/**
 * http连接操作对象工厂
 */
public class CM_HttpConnectFactory {

    /**
     * 创建http连接操作对象, 每次调用返回新对象
     * 
     * @param type 连接类型, 目前只有0(HttpClient方式)
     * @param context 上下文, 可为null
     */
    public static ICM_HttpConnectOperation createNetworkConnectOperation(int type, Context context) {
        // type and context are ignored. Each call gets its own CM_ClientManager, so no state is
        // shared between requests.
        return new CM_ClientManager();
    }
}
