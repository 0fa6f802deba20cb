package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Rpc;

/**
 * Rpc通知接口
 */
public interface RpcListener {

    /**
     * 收到一条Rpc
     * @param rpc message为{"method_name":…,"parameter":…}
     */
    void onRpcReceive(Rpc rpc);
}
