package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Session;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * Controls the connection to the session server. ConnectListener instances registered through the
 * inherited methods receive the session callbacks. isConnect and isConnecting are kept as separate
 * states, since connect may already have been called while the session is not yet up.
 */
public interface ConnectManagerListener extends ManagerListener<ConnectListener> {

    /**
     * 判断程序与sdk的session服务器是否已连接
     * @return
     */
    boolean isConnect();

    /**
     * 判断程序是否已经调用connect接口，进入连接状态
     * @return
     */
    boolean isConnecting();
    /**
     * 连接到SDK服务器逻辑（重连）
     *
     * @param userId
     * @param version
     * @param receiptListener
     */
    void connect(String userId, String version, ReceiptListener<?> receiptListener);

    /**
     * 断开到SDK服务器逻辑
     */
    void disconnect();

    /**
     * 获取Session对象：当前登录用户对象；已经连接成功的服务器对象
     * @return
     */
    Session getSession();

    /**
     * 获取服务器列表
     * @return
     */
    List<String> getServerArr();

    /**
     * 切换服务器
     * @param host
     */
    void changeServer(String host);
}
