package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.UserListener;

/**
 * 用户管理：用户变化操作、用户数据存储、用户列表生成
 */
public interface UserManagerListener extends ManagerListener<UserListener> {

    ///////////////////////////////////////////////////////////////////////////////
    //                      Get List/User/MoreUsers                              //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 获取会议中的用户列表
     * @return
     */
    List<User> getUserArr();

    /**
     * 获取当前登陆成功的自己
     * @param receiptListener
     */
    void getSelfUser(ReceiptListener<User> receiptListener);


    /**
     * 根据Id获取某一用户
     */
    void getUser(String id, ReceiptListener<User> callback);


    /**
     * 获取更多用户
     * @param callback
     */
    void getMoreUsers(ReceiptListener<Integer> callback);

    ///////////////////////////////////////////////////////////////////////////////
    //                    Login / Logout / Update / Register                     //
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 判断是否已经登录到房间
     *
     * @return
     */
    boolean isLogin();

    /**
     * 登录房间，用户名为空，用户名密码填写依照需要
     *
     * @param password
     */
    void login(String userName, String password);

    /**
     * 登录房间，用户名为空，用户名密码填写依照需要
     * @param userName
     * @param password
     * @param receiptListener
     */
    void login(String userName, String password, ReceiptListener<Room> receiptListener);

    /**
     * 注销登出
     */
    void logout();

    /**
     * 注销登出
     * @param receiptListener
     */
    void logout(ReceiptListener<?> receiptListener);

    /**
     * 修改Id：注意，id不能重复
     * @param id
     * @param callback
     */
    void update(String id, ReceiptListener<?> callback);

    /**
     * 修改Id，userName：注意，id不能重复(可以不传或传null，保持原用户名不变)
     * @param id
     * @param userName
     * @param callback
     */
    void update(String id, String userName, ReceiptListener<?> callback);

}
