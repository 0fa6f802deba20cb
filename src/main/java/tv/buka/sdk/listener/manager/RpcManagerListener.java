package tv.buka.sdk.listener.manager;

import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.RpcLevel;
import tv.buka.sdk.listener.RpcListener;

/**
 * Rpc管理：广播、单播、UDP传输； 提供2种不同的Rpc
 */
public interface RpcManagerListener extends ManagerListener<RpcListener> {


    ///////////////////////////////////////////////////////////////////////////////
    //                              Broadcast RPC                                //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 需要房间至少1个人或1人以上在线，且能在2s内接收到映射调用函数
     * 未在指定时间内以及未有人具备映射调用函数，会自动调用超时函数
     * @param methodName 调用函数名 method_name:可以传参，也可以不传参
     * @param tag
     * @param timeout 超时时间
     */
    void sendBroadcastRpc(String methodName, long tag, int timeout);

    /**
     * 需要房间至少1个人或1人以上在线，且能在2s内接收到映射调用函数
     * 未在指定时间内以及未有人具备映射调用函数，会自动调用超时函数
     * @param methodName    调用函数名 method_name:可以传参，也可以不传参
     * @param parameter 函数参数parameter:函数参数可以在缺省中完成相关参数格式定义，也可以自定义，但是在接收时也需要识别
     * @param tag
     * @param timeout
     */
    void sendBroadcastRpc(String methodName, String parameter, long tag, int timeout);

    /**
     * 需要房间至少1个人或1人以上在线，且能在2s内接收到映射调用函数
     * 未在指定时间内以及未有人具备映射调用函数，会自动调用超时函数
     * @param methodName 调用函数名 method_name:可以传参，也可以不传参
     * @param tag
     * @param timeout
     * @param callback
     */
    void sendBroadcastRpc(String methodName, long tag, int timeout, ReceiptListener<?> callback);

    /**
     * 需要房间至少1个人或1人以上在线，且能在2s内接收到映射调用函数
     * 未在指定时间内以及未有人具备映射调用函数，会自动调用超时函数
     * @param methodName 调用函数名 method_name:可以传参，也可以不传参
     * @param parameter 函数参数parameter:函数参数可以在缺省中完成相关参数格式定义，也可以自定义，但是在接收时也需要识别
     * @param tag
     * @param timeout
     * @param callback
     */
    void sendBroadcastRpc(String methodName, String parameter, long tag, int timeout, ReceiptListener<?> callback);

    /**
     * 需要房间至少1个人或1人以上在线，且能在2s内接收到映射调用函数
     * 未在指定时间内以及未有人具备映射调用函数，会自动调用超时函数
     * @param methodName 调用函数名 method_name:可以传参，也可以不传参
     * @param parameter 函数参数parameter:函数参数可以在缺省中完成相关参数格式定义，也可以自定义，但是在接收时也需要识别
     * @param tag
     * @param timeout
     * @param level
     * @param callback
     */
    void sendBroadcastRpc(String methodName, String parameter, long tag, int timeout, RpcLevel level, ReceiptListener<?> callback);

    ///////////////////////////////////////////////////////////////////////////////
    //                               Unicast RPC                                 //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 需要指定to uid所标识的用户才能应答，该用户需要在线，
     * where方法强制约束特定对象框，其余条件同上
     * 也可以自动指定超时函数
     * @param methodName 调用函数名 method_name:可以传参，也可以不传参
     * @param tag
     * @param timeout
     * @param to 用户
     */
    void sendUnicastRpc(String methodName, long tag, int timeout, String to);

    /**
     * 需要指定to uid所标识的用户才能应答，该用户需要在线，
     * where方法强制约束特定对象框，其余条件同上
     * 也可以自动指定超时函数
     * @param methodName method_name:可以传参，也可以不传参
     * @param parameter 函数参数parameter:函数参数可以在缺省中完成相关参数格式定义，也可以自定义，但是在接收时也需要识别
     * @param tag
     * @param timeout
     * @param to 用户
     */
    void sendUnicastRpc(String methodName, String parameter, long tag, int timeout, String to);

    /**
     * 需要指定to uid所标识的用户才能应答，该用户需要在线，
     * where方法强制约束特定对象框，其余条件同上
     * 也可以自动指定超时函数
     * @param methodName method_name:可以传参，也可以不传参
     * @param tag
     * @param timeout
     * @param to 用户
     * @param callback
     */
    void sendUnicastRpc(String methodName, long tag, int timeout, String to, ReceiptListener<?> callback);

    /**
     * 需要指定to uid所标识的用户才能应答，该用户需要在线，
     * where方法强制约束特定对象框，其余条件同上
     * 也可以自动指定超时函数
     * @param methodName method_name:可以传参，也可以不传参
     * @param parameter 函数参数parameter:函数参数可以在缺省中完成相关参数格式定义，也可以自定义，但是在接收时也需要识别
     * @param tag
     * @param timeout
     * @param to 用户
     * @param callback
     */
    void sendUnicastRpc(String methodName, String parameter, long tag, int timeout, String to, ReceiptListener<?> callback);

    /**
     * 需要指定to uid所标识的用户才能应答，该用户需要在线，
     * where方法强制约束特定对象框，其余条件同上
     * 也可以自动指定超时函数
     * @param methodName method_name:可以传参，也可以不传参
     * @param parameter 函数参数parameter:函数参数可以在缺省中完成相关参数格式定义，也可以自定义，但是在接收时也需要识别
     * @param tag
     * @param timeout
     * @param to
     * @param level
     * @param callback
     */
    void sendUnicastRpc(String methodName, String parameter, long tag, int timeout, String to, RpcLevel level, ReceiptListener<?> callback);

    ///////////////////////////////////////////////////////////////////////////////
    //                               Snapshot                                    //
    /////////////////////////////////////////////////////////////////////////////
    // 集群snapshot操作

    /**
     * 删除指定的Rpc，即标识该Rpc失效，当访问该Rpc时均会切换到其对应的default
     * @param tag
     * @param callback
     */
    void deleteSnapshot(String tag, ReceiptListener<?> callback);

    ///////////////////////////////////////////////////////////////////////////////
    //                             UDP Rpc                                       //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * UDP广播传输，结果预计10ms
     * @param methodName
     * @param tag
     * @param timeout
     * @param callback
     */
    void sendBroadcastRpcWithSocket(String methodName, long tag, int timeout, ReceiptListener<?> callback);

    /**
     * UDP单播传输，结果预计10ms
     * @param methodName
     * @param tag
     * @param timeout
     * @param to
     * @param callback
     */
    void sendUnicastRpcWithSocket(String methodName, long tag, int timeout, String to, ReceiptListener<?> callback);
}
