/*
 * Tracks the login flag, the room's users keyed by session id and a cached self user, and passes
 * user events to every user listener. The self user is the entry whose session id equals that of
 * the connect manager's current session. checkSelfUser sets it on add, replace and change, and
 * removeUser clears it when that session's user is removed. When nothing is cached, getSelfUser
 * looks it up in the list after login.
 */
package tv.buka.sdk.manager.secret;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.UserListener;

public class BaseUserManager extends BaseReceiptManager<UserListener>{
	/**
	 * 是否已登录状态
	 */
	private boolean isLoginValue;
	/**
	 * 是否已经成功登陆
	 * @return 已经成功登陆
	 */
	protected boolean isLogin() {
		return isLoginValue;
	}
	/**
	 * 设置是否已经成功登陆
	 * @param isLogin 是否已经成功登陆
	 */
	public void setLogin(boolean isLogin) {
		isLoginValue = isLogin;
	}
	/**
	 * 状态：房间人数发生变化
	 */
	protected void onUserNumChanged(Num num) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onUserNumChanged(num);
		}
	}

	/**
	 * 状态：一个用户信息发生变化
	 * @param oldUser 改动前的用户信息
	 * @param user 改动后的用户信息
	 */
	protected void onUserChanged(User oldUser , User user) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onUserChanged(oldUser, user);
		}
	}
	/**
	 * 状态：新加入一个用户
	 * @param user 新用户信息
	 */
	protected void onUserIn(User user) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onUserIn(user);
		}
	}

	/**
	 * 状态：一个用户退出房间
	 * @param user 退出的用户信息
	 */
	protected void onUserOut(User user) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onUserOut(user);
		}
	}
	/**
	 * 状态：一个用户异常掉线
	 * @param user 退出的用户信息
	 */
	protected void onUserDisconnect(User user) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onUserDisconnect(user);
		}
	}
	/**
	 * 状态：本用户进入房间，room为房间和用户信息
	 * @param room 房间和用户信息
	 */
	protected void onSelfConnect(Room room) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onSelfConnect(room);
		}
	}

	/**
	 * 状态：本用户掉线
	 */
	protected void onSelfDisconnect() {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onSelfDisconnect();
		}
	}
	
	private CopyOnWriteArrayList<User> userArr = new CopyOnWriteArrayList<User>();
	private User userSelf = null;

	protected void clearUserArr() {
		userArr.clear();
	}
	/**
	 * 数据：获取用户信息列表
	 * @return 用户信息列表
	 */
	protected List<User> getUserArr() {
		return userArr;
	}
	
	/**
	 * 数据：获取认证用户信息，如果连接还未建立，返回null。登录时返回null，登陆后，返回登录用户。
	 * @return 找到认证用户则返回，无连接或者未找到返回null
	 */
	protected User getSelfUser() {
		// Returns null without a connection even if a self user is cached. When nothing is cached
		// and the user is logged in, the list is scanned by session id and the match is cached.
		// Otherwise it returns the cache, which may be null.
		if (!BukaSDKManager.getConnectManager().isConnect()) {
			return null;
		}
		
		if (userSelf == null && isLogin()) {
			for (User _user : userArr) {
				Session session = BukaSDKManager.getConnectManager().getSession();
				if (session != null && session.getSession_id().equals(_user.getSession_id())) {
					userSelf = _user;
					return userSelf;

				}
			}
		}
		return userSelf;
	}
	/**
	 * 数据：从最尾部添加一个用户到用户信息列表中
	 * @param user 一个用户信息
	 * @return 是否添加成功
	 */
	protected boolean addUser(User user) {
		// checkSelfUser runs before the duplicate check, so a user for this session updates the
		// self cache even when the add is rejected.
		checkSelfUser(user);
		
		boolean didAdd = false;
		for (User _user : userArr) {
			// didAdd is set when a user with the same session id is already stored; the first
			// stored user is kept and false is returned.
			if (!didAdd && _user.getSession_id().equals(user.getSession_id())) {
				didAdd = true;
				break;
			}
		}
		if (!didAdd) {
			userArr.add(user);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 数据：用新的用户信息替换原用户信息列表中指定的某一个用户信息 ，用户信息必须唯一
	 * @param user 被替换的新用户信息
	 * @return 被替换的旧用户信息
	 */
	protected User replaceUser(User user) {
		checkSelfUser(user);
		
		
		// Removing and then adding moves the new user to the end of the list, unlike changeUser,
		// which keeps its index. removeUser may clear the self cache, and addUser's checkSelfUser
		// sets it again. If no old user existed, null is returned and the user is still added.
		User oldUser = removeUser(user.getSession_id());
		addUser(user);
		
		return oldUser;
	}
	/**
	 * 数据：用新的用户信息修改原用户信息列表中指定的某一个用户信息
	 * @param user 被替换的新用户信息
	 * @return 被替换的旧用户信息
	 */
	protected User changeUser(User user) {
		checkSelfUser(user);
		// Keeps the user's position in the list. checkSelfUser has already run, so the self cache
		// is updated even when no match is found and null is returned.
		for (int i = 0; i < userArr.size(); i++) {
			User _user = userArr.get(i);
			if (_user.getSession_id().equals(user.getSession_id())) {
				userArr.remove(i);
				userArr.add(i, user);
				return _user;
			}
		}
		return null;
	}
	
	/**
	 * 数据：删除用户
	 * @param sessionId 删除用户的唯一标识
	 */
	protected User removeUser(String sessionId) {
		// The self cache is cleared whenever sessionId is this session's id, before the search and
		// even if no such user is listed. sessionId must be non-null, since equals is called on
		// it.
		Session session = BukaSDKManager.getConnectManager().getSession();
		if (session != null && sessionId.equals(session.getSession_id())) {
			userSelf = null;
		}
		
		for (int i = 0; i < userArr.size(); i++) {
			User _user = userArr.get(i);
			if (sessionId.equals(_user.getSession_id())) {
				return userArr.remove(i);
			}
		}
		
		
		return null;
	}
	
	/**
	 * 如果该用户属于当前会话，则记为本用户
	 */
	private void checkSelfUser(User user) {
		// When not connected, getSession logs an error and returns null, so nothing is cached.
		Session session = BukaSDKManager.getConnectManager().getSession();
		if (session != null && session.getSession_id().equals(user.getSession_id())) {
			userSelf = user;
		}

	}

}
