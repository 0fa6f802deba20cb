package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Status;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.StatusListener;

/**
 * 状态列表,外部监听通过实现StatusListnener即可
 */
public interface StatusManagerListener extends ManagerListener<StatusListener> {
    ///////////////////////////////////////////////////////////////////////////////
    //                                  Status                                   //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 获取某用户下所有Status对象 ,SDK内会遍历
     * @param uId uid
     * @return Status对象
     */
    List<Status> getStatusArr(String uId);

    /**
     * 添加用户的Status对象
     * @param key 键
     * @param value 值
     */
    void pushStatus(String key, String value);

    /**
     * 添加用户的Status对象
     * @param key 键
     * @param value 值
     * @param callback
     */
    void pushStatus(String key, String value, ReceiptListener<String> callback);

    /**
     * 删除用户的Status对象
     * @param key 键
     */
    void deleteStatus(String key);

    /**
     * 删除用户的Status对象
     * @param key 键
     * @param callback
     */
    void deleteStatus(String key, ReceiptListener<?> callback);

}
