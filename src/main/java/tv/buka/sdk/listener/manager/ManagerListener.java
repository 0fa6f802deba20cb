package tv.buka.sdk.listener.manager;

/**
 * Listener registry shared by the manager interfaces; T is the callback type held.
 */
public interface ManagerListener<T> {

    /**
     * 添加自定义监听器
     * @param listener 自定义回调接口
     */
    void addListener(T listener);

    /**
     * 删除自定义监听器
     * @param listener 自定义回调接口
     */
    void removeListener(T listener);

    /**
     * 清除所有自定义监听器
     */
    void clearListener();
}
