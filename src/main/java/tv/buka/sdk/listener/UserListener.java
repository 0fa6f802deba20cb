package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.User;

///////////////////////////////////////////////////////////////////////////////
//                            User Listener                                   //
/////////////////////////////////////////////////////////////////////////////

/**
 * 用户变化通知接口
 */
public interface UserListener {

    /**
     * 用户退会后调用
     * @param user 退会的用户
     */
    void onUserOut(User user);

    /**
     * 用户连接断开，本SDK使用期间针对该User的一切操作无效以及调用失败，
     * 此时如果该用户想要继续参会，引擎会自动重连，重连成功后，会通知您该用户重新进入会议，保持回调参数的user对象仍然有效
     * @param user 连接断开的用户
     */
    void onUserDisconnect(User user);

    /**
     *  用户进入会议后调用
     * @param user 进行会议的用户
     */
    void onUserIn(User user);

    /**
     * 用户的基本信息发生变化后调用
     * @param oldUser 变化之前的
     * @param newUser 变化之后的
     */
    void onUserChanged(User oldUser, User newUser);

    /**
     * 会议总人数变化
     * @param num 新的人数、成员
     */
    void onUserNumChanged(Num num);

    /**
     * SDK与服务器连接已断开
     */
    void onSelfDisconnect();

    /**
     * SDK与服务器已连接
     * @param room 当前登录用户所在的会议
     */
    void onSelfConnect(Room room);
}
