/*
 * Keeps the room-login state for the current session: the room users mirrored in the inherited
 * user list, the login flag, and the room sdk id and user extend of the last successful login.
 * Public calls (login, logout, update, getUser, getMoreUsers) post JSON carrying the connect
 * manager's session token to room-user endpoints and answer through ReceiptListener callbacks. The
 * onSecret* callbacks apply pushed events to the user list and then forward them to the superclass
 * notifications, keeping StatusManager entries in step as users leave. When the own connection
 * drops, the lists are cleared but the stored room id and extend stay, so a later reconnect can
 * log in to the same room again.
 */
package tv.buka.sdk.v3.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.UserManagerListener;
import tv.buka.sdk.listener.secret.SecretUserManagerListener;
import tv.buka.sdk.manager.secret.BaseUserManager;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.JsonUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.api.UserAddResBean;
import tv.buka.sdk.v3.entity.pkg.NumBean;
import tv.buka.sdk.v3.entity.pkg.StatusAddBean;
import tv.buka.sdk.v3.entity.pkg.UserDisconnectBean;
import tv.buka.sdk.v3.entity.pkg.UserInBean;
import tv.buka.sdk.v3.entity.pkg.UserOutBean;
import tv.buka.sdk.v3.entity.pkg.UserUpdateBean;

public class UserManager extends BaseUserManager implements UserManagerListener, SecretUserManagerListener {

    /**
     * Set only after a successful login response and cleared by cancelLoginStatus;
     * onSecretSelfConnect treats a non-null value as the signal to log in again after a reconnect.
     */
    private String loginRoomSdkId;
    /**
     * The extend sent with the last successful login, also refreshed when a user-changed event
     * concerns this session, so a re-login after reconnect sends the latest value.
     */
    private String loginUserExtend;

    /**
     * Listeners hear of the new user only when addUser returns true for the converted bean, so a
     * repeated in-event for a user addUser rejects raises no second notification.
     */
    public void onSecretUserIn(Object userInBean) {
        final UserInBean bean = (UserInBean) userInBean;
        if (addUser(bean.toUser()))
        super.onUserIn(bean.toUser());
    }

    public void onSecretUserOut(Object userOutBean) {
        UserOutBean bean = (UserOutBean) userOutBean;
        // The user's statuses are dropped by session id whether or not the user was in the local
        // list; the out notification needs a removed user.
        User user =removeUser(bean.getSession_id());
        StatusManager statusManager = (StatusManager)BukaSDKManager.getStatusManager();
        statusManager.removeStatusBySessionId(bean.getSession_id());
        if (user != null)
        super.onUserOut(user);
    }

    @Override
    public void onSecretUserDisconnect(Object userDisConnectBean) {
        // Handled like a user leaving (list entry and statuses removed), but reported through the
        // disconnect notification instead.
        UserDisconnectBean bean = (UserDisconnectBean) userDisConnectBean;
        User user = removeUser(bean.getSession_id());
        StatusManager statusManager = (StatusManager)BukaSDKManager.getStatusManager();
        statusManager.removeStatusBySessionId(bean.getSession_id());
        if (user != null)
        super.onUserDisconnect(user);
    }

    @Override
    public void onSecretUserChanged(Object userUpdateBean) {
        final UserUpdateBean bean = (UserUpdateBean) userUpdateBean;
        // getUser answers from the local list or fetches and caches the user, so a change for a
        // user not yet known still lands; on error the event is dropped without notice.
        getUser(bean.getSession_id(), new ReceiptListener<User>() {
            @Override
            public void onSuccess(User user) {
                // The update is applied to a clone, so the stored user is left as it was and the
                // value returned by changeUser can be passed as the old user.
                user = bean.changeUser(user.clone());
                User oldUser = changeUser(user);
                onUserChanged(oldUser, user);
                /**
                 * 如果是自身，则更新登录时保存的user_extend
                 */
                User selfUser = getSelfUser();
                // Compared by session id, so this session's own change also updates the extend
                // that a re-login after reconnect will send.
                if (selfUser != null && user != null && selfUser.getSession_id().equals(user.getSession_id())) {
                    setLoginUserExtend(user.getUser_extend());
                }
            }

            @Override
            public void onError(Object error) {

            }
        });
    }

    @Override
    public void onSecretUserNumChanged(Object numBean) {
        // Only converts the pushed count and forwards it; the local user list is not touched.
        NumBean bean = (NumBean) numBean;
        super.onUserNumChanged(bean.toNum());
    }

    @Override
    public void onSecretSelfDisconnect() {
        // Clears statuses, the signal index, the login flag and the user list before listeners are
        // told; unlike cancelLoginStatus, the room id and extend are kept for onSecretSelfConnect.
        StatusManager statusManager = (StatusManager)BukaSDKManager.getStatusManager();
        statusManager.clearStatusArr();
        SignalJNI.cancelLastIndex();
        setLogin(false);
        clearUserArr();
        super.onSelfDisconnect();

    }

    @Override
    public void onSecretSelfConnect() {
        // Logs back in only if a room was joined and not left by logout; listeners then get the
        // Room built from the login response, and a failed re-login is swallowed.
        if (loginRoomSdkId != null) {
            login(loginRoomSdkId, loginUserExtend, new ReceiptListener<Room>() {
                @Override
                public void onSuccess(Room room) {
                    onSelfConnect(room);
                }

                @Override
                public void onError(Object error) {
                }
            });
        }
    }

    @Override
    public List<User> getUserArr() {
        return super.getUserArr();
    }

    @Override
    public void getSelfUser(ReceiptListener<User> receiptListener) {
        if (!isLogin()) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没登录房间"));
            }
            return;
        }

        User user = super.getSelfUser();
        if (user != null) {
            if (receiptListener != null) {
                receiptListener.onSuccess(user);
            }
            return;
        }
        getUser(BukaSDKManager.getConnectManager().getSession().getSession_id(), receiptListener);
    }

    @Override
    public void getUser(final String sessionId, final ReceiptListener<User> receiptListener) {
        if (sessionId == null) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("SessionId为null"));
            }
            return;
        }
        if (!isLogin()) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没登录房间"));
            }
            return;
        }
        /**
         * 先在本地用户列表中查找
         */
        for (User _user : getUserArr()) {
            if (_user.getSession_id().equals(sessionId) && receiptListener != null) {
                receiptListener.onSuccess(_user);
                return;
            }
        }
        JSONObject object = new JSONObject();

        try {
            object.put("session_id", sessionId);
            object.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.startPostAsyncRequest(Url.getInstance().roomUserSelect(), object.toString(), 1, new NetWorkListener() {
            @Override
            public void requestDidSuccess(String res, int tag) {
                 // A non-success response is passed to onError as the raw response string, while
                 // transport failures are wrapped with formatHttpError.
                 if (!ResponseUtils.isSuccessStr(res)) {
                     if (receiptListener != null) {
                         receiptListener.onError(res);
                     }
                     return;
                 }

                UserInBean bean = JsonUtils.getBean(res, UserInBean.class);
                if (bean == null) {
                    if (receiptListener != null) {
                        receiptListener.onError(res);
                    }
                    return;
                }
                User user = bean.toUser();
                // Caching the fetched user means the next getUser for this session id is answered
                // from the local list without a request.
                addUser(user);
                if (receiptListener != null) {
                    receiptListener.onSuccess(user);
                }
            }

            @Override
            public void requestDidFailed(String res, int tag) {
                if (receiptListener != null) {
                    receiptListener.onError(BukaSDK.formatHttpError(res));
                }
            }
        });
    }

    @Override
    public void login(String roomSdkId, String userExtend) {
        // Same login with no receipt listener.
        login(roomSdkId, userExtend, null);
    }

    @Override
    public synchronized void login(final String roomSdkId, final String userExtend, final ReceiptListener<Room> receiptListener) {
        // The listener is registered before any check; the HTTP outcome below is reported through
        // onSecretExecuteReceiptListenerOnSuccess/OnError rather than by calling receiptListener
        // directly, while the no-connection case calls it directly.
        secretAddReceiptListener(receiptListener);
        // Not connected yet: if a connection is in progress, the same login is queued to run when
        // it succeeds; if the connection fails, the login's receipt gets that error. With no
        // connection in progress, the call fails at once.
        if (!BukaSDKManager.getConnectManager().isConnect()) {
            synchronized (BukaSDKManager.getConnectManager()) {
                if (! BukaSDKManager.getConnectManager().isConnecting()) {
                    if (receiptListener != null) {
                        receiptListener.onError(BukaSDK.formatOperationError("没有建立连接"));
                    }
                    return;
                }
            }
            BukaSDKManager.getSecretConnectManager().secretAddReceiptListener(new ReceiptListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    // Runs the whole login again once connected, re-entering the connected branch
                    // with the same room id, extend and listener.
                    login(roomSdkId, userExtend, receiptListener);
                }

                @Override
                public void onError(Object error) {
                    onSecretExecuteReceiptListenerOnError(error);
                }

            });
            return;
        }

        // Body of the join request: the room id, the extend to publish for this user, and the
        // session token.
        JSONObject object = new JSONObject();
        try {
            object.put("room_sdk_id", roomSdkId);
            object.put("user_extend", userExtend);
            object.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a success response the login is recorded first (room id, extend, flag), then the user
        // list and statuses are filled from the same response, and only then are listeners given
        // the Room.
        HttpUtils.startPostAsyncRequest(Url.getInstance().roomUserAdd(), object.toString(), 1, new NetWorkListener() {
            @Override
            public void requestDidSuccess(String res, int tag) {
                if (!ResponseUtils.isSuccessStr(res)) {
                    onSecretExecuteReceiptListenerOnError(res);
                    return;
                }

                /**
                 * 登录了房间并保存登录房间的sdk_id和user_extend
                 */
                setLoginRoomSdkId(roomSdkId);
                setLoginUserExtend(userExtend);

                /**
                 * 只有登录房间成功才设置为true
                 */
                setLogin(true);
                /**
                 * 当前房间的用户列表
                 */
                UserAddResBean bean = JsonUtils.getBean(res, UserAddResBean.class);
                // A missing or empty user_list leaves the local list as it was; null entries are
                // skipped.
                if (bean != null && bean.getUser_list() != null &&
                        bean.getUser_list().size() > 0) {
                    for (UserInBean _bean : bean.getUser_list()) {
                        if (_bean != null) {
                            addUser(_bean.toUser());
                        }
                    }
                }

                /**
                 * 当前房间的状态列表
                 */
                try {
                    // status_map maps each session id to an array of status objects, each read as
                    // a StatusAddBean; for example {"status_map":{"s1":[{..},{..}]}} adds two
                    // statuses. A JSONException stops adding the remaining statuses, but login
                    // still completes.
                    JSONObject object = new JSONObject(res);
                    if (object.has("status_map")) {
                        Iterator<String> sessionIds = object.getJSONObject("status_map").keys();
                        // Here the status manager is reached through
                        // getSecretStatusManagerListener and cast, unlike the getStatusManager
                        // calls elsewhere in this class.
                        StatusManager statusManager = (StatusManager) BukaSDKManager.getSecretStatusManagerListener();
                        while (sessionIds.hasNext()) {
                            String sid = sessionIds.next();
                            JSONArray array = object.getJSONObject("status_map").getJSONArray(sid);
                            for (int ii = 0; ii < array.length(); ii++) {
                                JSONObject _object = array.getJSONObject(ii);
                                statusManager.addStatus(JsonUtils.getBean(_object.toString(), StatusAddBean.class).toStatus());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                /**
                 * 用当前房间有也房间的相关信息，现在只有snapshot
                 */
                Room room = new Room();
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.has("snapshot_map")) {
                        Iterator<String> snapshotTags = object.getJSONObject("snapshot_map").keys();
                        Map<String, String> data = new HashMap<String, String>();
                        while (snapshotTags.hasNext()) {
                            String snapshotTag = snapshotTags.next();
                            JSONObject snapshot = object.getJSONObject("snapshot_map").getJSONObject(snapshotTag);
                            data.put(snapshotTag, snapshot.toString());
                        }
                        room.setSnapshot_data(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                onSecretExecuteReceiptListenerOnSuccess(room);
            }

            @Override
            public void requestDidFailed(String res, int tag) {
                onSecretExecuteReceiptListenerOnError(BukaSDK.formatHttpError(res));
            }
        });
    }

    @Override
    public void update(String userExtend, ReceiptListener<?> receiptListener) {
        // Updates the own extend: a null session id makes the overload below use this session's
        // id.
        update(null, userExtend, receiptListener);
    }

    @Override
    public void update(String sessionId, String userExtend, final ReceiptListener<?> receiptListener) {
        if (! isLogin()) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没登录房间"));
            }
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("user_extend", userExtend);

            if (sessionId != null) {
                object.put("session_id", sessionId);
            } else {
                object.put("session_id", BukaSDKManager.getConnectManager().getSession().getSession_id());
            }

            object.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.startPostAsyncRequest(Url.getInstance().roomUserUpdate(), object.toString(), 1, new NetWorkListener() {
            @Override
            public void requestDidSuccess(String res, int tag) {
                if (!ResponseUtils.isSuccessStr(res)) {
                    if (receiptListener != null) {
                        receiptListener.onError(res);
                    }
                    return;
                }
                if (receiptListener != null) {
                    // Success carries no data, only null.
                    receiptListener.onSuccess(null);
                }
            }

            @Override
            public void requestDidFailed(String res, int tag) {
                if (receiptListener != null) {
                    receiptListener.onError(BukaSDK.formatHttpError(res));
                }
            }
        });
    }

    @Override
    public void logout() {
       // Logout with no receipt listener.
       logout(null);
    }

    @Override
    public synchronized void logout(final ReceiptListener<?> receiptListener) {
        /**
         * 如果不再房间里面，直接干掉，回调错误
         */
        if (!isLogin()) {
            // Clearing even here resets any flag, statuses or stored room id left behind, for
            // example after the connection dropped, so no later reconnect re-login happens.
            cancelLoginStatus();
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没登录房间"));
            }
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.startPostAsyncRequest(Url.getInstance().roomUserDelete(), object.toString(), 1, new NetWorkListener() {
            @Override
            public void requestDidSuccess(String res, int tag) {
                if (!ResponseUtils.isSuccessStr(res)) {
                    if (receiptListener != null) {
                        receiptListener.onError(res);
                    }
                    return;
                }
                cancelLoginStatus();
                if (receiptListener != null) {
                    receiptListener.onSuccess(null);
                }
            }

            @Override
            public void requestDidFailed(String res, int tag) {
                // The local state is reset even though the server may not have seen the request,
                // and the caller still gets the error.
                cancelLoginStatus();
                if (receiptListener != null) {
                    receiptListener.onError(BukaSDK.formatHttpError(res));
                }
            }
        });
    }

    @Override
    public boolean isLogin() {
        if (BukaSDKManager.getConnectManager().isConnect() && super.isLogin()) {
            return true;
        }
        return false;
    }

    @Override
    public void getMoreUsers(final ReceiptListener<Integer> receiptListener) {
        if (!isLogin()) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没登录房间"));
            }
            return;
        }
        if (!BukaSDKManager.getConnectManager().isConnect()) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没建立连接"));
            }
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.startPostAsyncRequest(Url.getInstance().roomUserSelect(), object.toString(), 1, new NetWorkListener() {
            @Override
            public void requestDidSuccess(String res, int tag) {
                if (!ResponseUtils.isSuccessStr(res)) {
                    if (receiptListener != null) {
                        receiptListener.onError(res);
                    }
                    return;
                }

                UserAddResBean bean = JsonUtils.getBean(res, UserAddResBean.class);
                List<UserInBean> beanList = bean.getUser_list();
                if (beanList == null || beanList.size() == 0) {
                    if (receiptListener != null) {
                        receiptListener.onSuccess(0);
                    }
                    return;
                }
                // Counts only users that addUser accepts; for example 5 listed users of which 3
                // are already known yields 2.
                int num = 0;
                for (UserInBean userInBean : beanList) {
                   if (userInBean == null)
                        continue;
                    User user = userInBean.toUser();
                    if (addUser(user)) {
                        num++;
                    }
                }
                if (receiptListener != null) {
                    receiptListener.onSuccess(num);
                }
            }

            @Override
            public void requestDidFailed(String res, int tag) {
                if (receiptListener != null) {
                    receiptListener.onError(BukaSDK.formatHttpError(res));
                    return;
                }
            }
        });
    }

    /**
     * Full reset of the login: statuses, signal index, stored room id and extend, flag and user
     * list. With the room id null, onSecretSelfConnect will not log in again after a reconnect.
     */
    void cancelLoginStatus() {
        StatusManager statusManager = (StatusManager)BukaSDKManager.getStatusManager();
        statusManager.clearStatusArr();
        SignalJNI.cancelLastIndex();
        /**
         * 移除当前的相关信息
         */
        setLoginRoomSdkId(null);
        setLoginUserExtend(null);
        setLogin(false);
        clearUserArr();
    }

    public String getLoginRoomSdkId() {
        return loginRoomSdkId;
    }

    public void setLoginRoomSdkId(String loginRoomSdkId) {
        this.loginRoomSdkId = loginRoomSdkId;
    }

    public String getLoginUserExtend() {
        return loginUserExtend;
    }

    /**
     * Also written by onSecretUserChanged when this session's user changes, not only by login and
     * cancelLoginStatus.
     */
    public void setLoginUserExtend(String loginUserExtend) {
        this.loginUserExtend = loginUserExtend;
    }
}
