package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Pkg;

/**
 * 数据包通知接口
 */
public interface PkgListener {

    /**
     * 收到一个数据包
     * @param pkg 数据包
     */
    void onPkgReceive(Pkg pkg);
}
