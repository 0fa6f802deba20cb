package tv.buka.sdk.listener;

///////////////////////////////////////////////////////////////////////////////
//                          Connect Listener                                //
/////////////////////////////////////////////////////////////////////////////

/**
 * 会话变化通知接口
 */
public interface ConnectListener {

    /**
     * 程序与服务器断开连接，进入重连等待状态，等待连接到sdk的session服务器收到回调onSessionConnected方法的回调
     * 用户无需操作则会自动重连；用户可以重新连接到其他服务器（注意，此处仅用于一些特殊情况的重新连接操作，并不是服务器的负载均衡）
     * 用户可以通过调用ChangeServer方法切换服务器；自动重连可能会被服务器踢出，这时2分钟后可以重新连接
     */
    void onSessionDisconnected();

    /**
     * 程序已连接到sdk的Session服务器并成功初始化
     * User服务器列表；初始化sdk的ice服务器列表
     * User模块
     * Status模块；初始化推模块参数结构
     * 如果用户设置用户信息暂时没有操作，则会注册匿名用户；也可以通过修改用户接口操作UserId UserName
     */
    void onSessionConnected();

    /**
     * 服务器将自己踢下线，用户需要2分钟登录时间
     */
    void onSessionOff();

    /**
     * sdk丢包率过高，需要换一个sdk进行连接
     */
    void onSessionPackageLost();

    /**
     * 服务器列表有所改变
     */
    void onServerArrChanged();
}
