package tv.buka.sdk.listener.secret;

/**
 * 状态列表,外部监听通过实现StatusListnener即可
 */
public interface SecretStatusManagerListener {

    /**
     * 新增隐私Status
     * @param status 隐私状态
     */
    void onSecretStatusAdd(Object status);

    /**
     * 删除隐私Status
     * @param status 隐私状态
     */
    void onSecretStatusDelete(Object status);

    /**
     * 隐私Status状态改变
     * @param status 隐私状态
     */
    void onSecretStatusChanged(Object status);
}
