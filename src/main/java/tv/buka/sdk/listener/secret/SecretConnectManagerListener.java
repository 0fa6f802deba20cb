package tv.buka.sdk.listener.secret;

import tv.buka.sdk.listener.ReceiptListener;

/**
 * Called by SignalJNI and NetManager. Like the other secret listeners it takes Object, so the
 * receiver casts.
 */
public interface SecretConnectManagerListener {

    /**
     * 信令连接状态：0 已连接，-1 断开
     */
    void onSecretConnectStatusChanged(int status);

    /**
     * 订阅成功，session 为 SessionBean
     */
    void onSecretConnectSuccess(Object session);

    void onSecretSessionOff();

    void onSecretPackageLost();

    void onSecretServerArrChanged();

    /**
     * 连接成功时执行一次的回执
     */
    void secretAddReceiptListener(ReceiptListener receiptListener);
}
