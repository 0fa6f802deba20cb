package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Status;

/**
 * 状态变化通知接口
 */
public interface StatusListener {

    /**
     * 新增一个状态
     */
    void onStatusAdd(Status status);

    /**
     * 删除一个状态
     */
    void onStatusDelete(Status status);

    /**
     * 状态改变
     * @param oldStatus 改变前
     * @param status 改变后
     */
    void onStatusChanged(Status oldStatus, Status status);
}
