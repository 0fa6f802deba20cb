/*
 * Singleton that holds the local user's login identity and the current room's user list, logs in
 * over HTTP, and relays server user events to registered listeners. login() posts an encoded
 * UserBlock; GB_requestDidSuccess handles the reply by setting the login flag, merging the
 * returned users and streams, requesting the full SDK user list, storing the server timestamp and
 * then notifying success. The onUser* callbacks change mUserList and notify listeners. The session
 * id, room id and connection state come from ConnectManager, and the stream list is shared with
 * MediaManager.
 */
package tv.buka.sdk.manager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.config.Url;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.entity.block.NumBlock;
import tv.buka.sdk.entity.block.SessionBlock;
import tv.buka.sdk.entity.block.StreamBlock;
import tv.buka.sdk.entity.block.UserBlock;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.UserListener;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;

/**
 * 用户管理单元
 * 
 */

public class UserManager extends Manager<UserListener> implements NetWorkListener{

	/** 测试TAG */
	private final String TAG = "UserManager";
	
	/** 访问网络TAG,登录 */
	private final int TAG_REQUEST_LOGIN = 1;
	/**访问SDK用户列表*/
	private final int TAG_REQUEST_SDK_USER_LIST = 2;
	
	/** 构造函数，安全单例模式 */
	private static class LazyHolder {
		/**
		 * The holder class is loaded on the first getInstance call, and the JVM initializes it
		 * once, so every caller gets the same instance.
		 */
		private static final UserManager INSTANCE = new UserManager();
	}
	public static final UserManager getInstance() {
		return LazyHolder.INSTANCE;
	}
	private UserManager(){}
	
	/** 当前房间的所有用户列表 */
	private ArrayList<User> mUserList = new ArrayList<User>();
	
	/** 登录的用户ID */
	private String mUserId;
	/** 登录的用户登录ID */
	private String mLoginId;
	/** 登录时服务器返回的时间戳 */
	private long mTimestamp;
	/** 登录的用户角色 */
	private int mRole;
	/** 登录的用户昵称 */
	private String mUserNickname;
	
	/**
	 * Set true only when a login response reports success; cleared by logout and onDisconnected.
	 */
	private boolean isLogin=false;
	
	/**
	 * 登录
	 */
	public boolean login()
	{
		// A nickname must be set before login; without it no request is sent and false is
		// returned.
		if(!check()){
			return false;
		}
		String sessionId=ConnectManager.getInstance().getSessionId();
		// Returns false without sending anything unless there is a live connection and a session
		// id.
		if(!ConnectManager.getInstance().isConnect() || sessionId==null)
			return false;
		// The body is the UserBlock TLV encoding; the reply arrives in GB_requestDidSuccess or
		// GB_requestDidFailed tagged TAG_REQUEST_LOGIN. A true result means only that the request
		// was queued.
		HttpUtils.startPostAsyncRequest(Url.getInstance().login(ConnectManager.getInstance().getRoomId(),ConnectManager.getInstance().getSessionId(),BukaSDK.getInstance().getOrganizationCipher()),
				new UserBlock(
					ConnectManager.getInstance().getSessionId(),
					getUserId(),
					getLoginId(),
					getRole(),
					getUserNickname()
				).tlv('\u0012'), 
				TAG_REQUEST_LOGIN, this);
		return true;
	}
	
	/**
	 * 退出登录
	 */
	public void logout()
	{
		// Clears users (listeners get a count of 0) and streams but leaves the connection open.
		getInstance().clearUserList();
		MediaManager.getInstance().clearStreamList();
		isLogin=false;
	}
	
	/** 判断是否已经登录 */
	public boolean isLogin()
	{
		// Both the flag and a live connection are required, so a dropped connection reads as
		// logged out even before onDisconnected runs.
		if(isLogin && ConnectManager.getInstance().isConnect())
			return true;
		return false;
	}
	
	/** 检查昵称是否已设置 */
	private boolean check()
	{
		boolean result=(getUserNickname()!=null);
		if(!result)
		{
			setUserNickname(null);
		}
		return result;
	}
	
	/**********			列表相关			************/
	
	/** 获得用户列表 */
	public List<User> getUserList()
	{
		return mUserList;
	}
	
	/** 刷新用户列表 */
	private void refreshUserList()
	{
		// The body is {"room_sdk_id": roomId}; the reply is merged in GB_requestDidSuccess under
		// TAG_REQUEST_SDK_USER_LIST.
		JSONObject obj = new JSONObject();
		try {
			obj.put("room_sdk_id", ConnectManager.getInstance().getRoomId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserList(), obj.toString(), TAG_REQUEST_SDK_USER_LIST, this);
	}
	
	/** 清空用户列表 */
	private void clearUserList()
	{
		mUserList.clear();
		// Listeners get onUserChanged first, then onUserNumChanged with zero.
		for(int i=0;i<mListenerList.size();i++)
		{
			mListenerList.get(i).onUserChanged();
		}
		for(int i=0;i<mListenerList.size();i++)
		{
			mListenerList.get(i).onUserNumChanged(0);
		}
	}
	
	/**
	 * 断开连接后调用此函数
	 */
	public void onDisconnected()
	{
		isLogin=false;
		clearUserList();
	}
	
	/**
	 * 用户离开
	 */
	public void onUserOut(SessionBlock sessionBlock)
	{
		synchronized (mUserList) {
			User __user = null;
			for (int i = 0; i < mUserList.size(); i++) {
				User _user = mUserList.get(i);

				// Users are matched by session id here; with no match, listeners still get
				// onUserOut with null, followed by onUserChanged.
				if (_user.getSessionId().equals(sessionBlock.getSessionId())) {
					__user = mUserList.remove(i);
					break;
				}
			}

			for (int i = 0; i < mListenerList.size(); i++) {
				mListenerList.get(i).onUserOut(__user);
				mListenerList.get(i).onUserChanged();
			}
		}
		
		//接收到自己的id离开了
		if(sessionBlock.getSessionId().equals(ConnectManager.getInstance().getSessionId())){
			ConnectManager.getInstance().disconnect();
		}
		
	}
	
	/**
	 * 用户进入
	 */
	public void onUserIn(UserBlock userBlock)
	{
		//用一个重复的账号在不同设备上登录
		if(userBlock.getUserId().equals(getUserId()) && !userBlock.getSessionId().equals(ConnectManager.getInstance().getSessionId()))
		{
			// The same user id arriving on another session ends this client's session: listeners
			// get onUserOff, the connection is dropped, and the user is not added.
			for (int i = 0; i < mListenerList.size(); i++) {
				mListenerList.get(i).onUserOff();
			}
			ConnectManager.getInstance().disconnect();
			return;
		}
		
		boolean didAdd = false;
		// Duplicates are detected by user id; a known id produces no change and no notification.
		for (User _user : mUserList) {
			if (_user.getUserId().equals(userBlock.getUserId())) {
				didAdd = true;
				break;
			}
		}

		if (!didAdd) {
			User _user = userBlock.bean();
			mUserList.add(_user);

			for (int i = 0; i < mListenerList.size(); i++) {
				mListenerList.get(i).onUserIn(_user);
				mListenerList.get(i).onUserChanged();
			}
		}
	}
	
	/**
	 * 用户改变
	 */
	public void onUserChange(UserBlock userBlock)
	{
		synchronized (mUserList) {
			for (int i = 0; i < mUserList.size(); i++) {
				User user = mUserList.get(i);
				if (user.getUserId().equals(userBlock.getUserId())) {
					// Inserting at i pushes the old entry to i+1, which is then removed, so the
					// user keeps its position. Example: [A,B,C] with B at i=1 becomes [A,B',B,C],
					// then [A,B',C]. Listeners are notified even when nothing matched.
					mUserList.add(i, userBlock.bean());
					mUserList.remove(i + 1);
					break;
				}
			}

			for (int i = 0; i < mListenerList.size(); i++) {
				mListenerList.get(i).onUserChanged();
			}
		}
	}
	
	/**
	 * 用户人数发生变化
	 */
	public void onUserNumChange(NumBlock numBlock)
	{
		for(int i=0;i<mListenerList.size();i++)
		{
			// Passes the server's user count through unchanged; mUserList is not consulted.
			mListenerList.get(i).onUserNumChanged(numBlock.getNumUser());
		}
	}
	
	/**
	 * 登录错误
	 */
	public void onUserLoginError()
	{
		//login error !
		ConnectManager.getInstance().disconnect();
		// The connection is dropped before listeners hear of the error.
		for(int i=0;i<mListenerList.size();i++)
		{
			mListenerList.get(i).onUserLoginError();
		}
	}
	
	/**
	 * 登录成功
	 */
	public void onUserLoginSuccess()
	{
		for(int i=0;i<mListenerList.size();i++)
		{
			mListenerList.get(i).onUserLoginSuccess();
		}
	}

	@Override
	public void GB_requestDidFailed(int tag) {
		// Only login failures are reported; a failed user list request is ignored.
		if(tag==TAG_REQUEST_LOGIN){
			onUserLoginError();
		}
		
	}

	@Override
	public void GB_requestDidSuccess(String res, int tag) {
		if (ResponseUtils.isSuccessStr(res)) {
			if (tag == TAG_REQUEST_SDK_USER_LIST) {
				JSONArray data = ResponseUtils.getJSONArray(res);
				boolean didChange = false;
				// Empty entries are skipped, and an entry that fails to parse is skipped without
				// stopping the loop; onUserChanged fires once, only if something was added.
				for (int i = 0; i < data.length(); i++) {
					try {
						String json = data.getString(i);
						if (json.length() == 0) {
							continue;
						}
						UserBlock user = new UserBlock(json);

						boolean didAdd = false;
						for (User _user : mUserList) {
							if (_user.getUserId().equals(user.getUserId())) {
								didAdd = true;
								break;
							}
						}

						if (!didAdd) {
							mUserList.add(user.bean());
							didChange = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (didChange) {
					for (int j = 0; j < mListenerList.size(); j++) {
						mListenerList.get(j).onUserChanged();
					}
				}
			}
			if (tag == TAG_REQUEST_LOGIN) {
				
				// Set as soon as the server reports success, before the payload is parsed.
				isLogin = true;

				JSONObject data = ResponseUtils.getJSONObjectData(res);

				try {
					if (data.has("user_list")) {

						JSONArray userArr = data.getJSONArray("user_list");
						boolean didChange = false;
						for (int i = 0; i < userArr.length(); i++) {
							String json = userArr.getString(i);
							if (json.length() == 0) {
								continue;
							}
							UserBlock user = new UserBlock(json);

							boolean didAdd = false;
							for (User _user : mUserList) {
								if (_user.getUserId().equals(user.getUserId())) {
									didAdd = true;
									break;
								}
							}

							if (!didAdd) {
								mUserList.add(user.bean());
								didChange = true;
							}
						}
						if (didChange) {
							for (int j = 0; j < mListenerList.size(); j++) {
								mListenerList.get(j).onUserChanged();
							}
						}
					}

					//加入用户列表请求
					refreshUserList();

					if (data.has("stream_list")) {

						JSONArray streamArr = data
								.getJSONArray("stream_list");
						boolean didChange = false;
						for (int i = 0; i < streamArr.length(); i++) {
							String json = streamArr.getString(i);
							if (json.length() == 0) {
								continue;
							}
							StreamBlock stream = new StreamBlock(json);

							boolean didAdd = false;
							// Streams are compared with MediaManager.isSameStream and new ones are
							// added directly to its list; onStreamChanged runs once after the
							// loop.
							for (Stream _stream : MediaManager.getInstance()
									.getStreamList()) {
								if (MediaManager.getInstance().isSameStream(_stream,
										stream.bean())) {
									didAdd = true;
									break;
								}
							}

							if (!didAdd) {
								MediaManager.getInstance().getStreamList().add(stream.bean());
								didChange = true;
							}
						}
						if (didChange) {
							MediaManager.getInstance().onStreamChanged();
						}
					}

					if(data.has("timestamp"))
					{
						String ts=data.getString("timestamp");
						// Normalizes to 13 digits: an empty value uses the local clock, shorter
						// values are right-padded with zeros ("1234567890" becomes 1234567890000),
						// and longer ones are truncated to their first 13 digits.
						if(ts==null || ts.length()==0)
							setTimestamp(java.lang.System.currentTimeMillis());
						else if(ts.length()<=12)
						{
							//补齐到13位毫秒时间戳
							while(ts.length()<13)
							{
								ts+="0";
							}
							setTimestamp(Long.valueOf(ts.substring(0, 13)));
						}
						else
							setTimestamp(Long.valueOf(ts.substring(0, 13)));
					}
					onUserLoginSuccess();
					// Returning here skips the login error below.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reached for a login reply that is not a success or whose payload threw a JSONException.
		if(tag==TAG_REQUEST_LOGIN){
			onUserLoginError();
		}
		
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public String getLoginId() {
		return mLoginId;
	}

	public void setLoginId(String loginId) {
		this.mLoginId = loginId;
	}

	public int getRole() {
		return mRole;
	}

	public void setRole(int role) {
		this.mRole = role;
	}

	public String getUserNickname() {
		return mUserNickname;
	}

	public void setUserNickname(String userNickname) {
		this.mUserNickname = userNickname;
	}

	public long getTimestamp() {
		// Advances the server timestamp by the local time elapsed since it was set. Example: set
		// to 1000 at local 5000, read at local 5300, gives 1300. If never set, both terms are 0
		// and the local clock is returned.
		return mTimestamp+java.lang.System.currentTimeMillis()-setTimestampTime;
	}

	private long setTimestampTime=0;
	public void setTimestamp(long mtimestamp) {
		this.mTimestamp = mtimestamp;
		// The local time recorded here is the base for the elapsed time added by getTimestamp.
		setTimestampTime=java.lang.System.currentTimeMillis();
	}
}
