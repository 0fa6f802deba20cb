package tv.buka.sdk.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.config.Server;
import tv.buka.sdk.config.Url;
import tv.buka.sdk.entity.block.LoginBlock;
import tv.buka.sdk.entity.block.SessionBlock;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.jni.speed.SpeedJNI;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;

/**
 * Management of the connection state, update heartbeat, etc.
 * 
 * 
 */
public class ConnectManager extends Manager<ConnectListener> implements NetWorkListener {

	/**
	 * Container of ConnectManager single instance
	 * 
	 * @return ConnectManager single instance
	 */
	public static final ConnectManager getInstance() {
		return LazyHolder.INSTANCE;
	}
	/**
	 * Static inner hiding ConnectManager single instance
	 * 
	 * 
	 */
	private static class LazyHolder {
		/**
		 * ConnectManager single instance
		 */
		private static final ConnectManager INSTANCE = new ConnectManager();
	}
	/**
	 * Create ConnectManager method for the object
	 */
	private ConnectManager() {
	}

	/**
	 * Room ID
	 */
	private String mRoomId;

	/**
	 * @return room ID
	 */
	public String getRoomId() {
		return mRoomId;
	}

	/**
	 * @param roomId setting room ID
	 */
	public void setRoomId(final String roomId) {
		this.mRoomId = roomId;
	}
	
	/**
	 * Time of the last heartbeat request
	 */
	private Long time;
	

	/**
	 * Represents a single node connection identification
	 */
	private String mSessionId;

	/**
	 * @return single node connection identification
	 */
	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * @param sessionId setting single node connection identification
	 */
	public void setSessionId(final String sessionId) {
		this.mSessionId = sessionId;
		// Every change, including null on disconnect, also posts a session update carrying the
		// current userSessionKey.
		updateUserSessionId(sessionId);
	}

	/**
	 * Get server for Request
	 */
	private final int TAG_REQUEST_SERVER = 1;
	/**
	 * Request Login
	 */
	private final int TAG_REQUEST_SDK_USER_LOGIN = 2;
	/**
	 * Request keeplive login
	 */
	private final int TAG_REQUEST_SDK_USER_LOGIN_KEEPLIVE = 3;
	/**
	 * Request keeplive
	 */
	private final int TAG_REQUEST_SDK_USER_KEEPLIVE = 4;
	/**
	 * Request user session update
	 */
	private final int TAG_REQUEST_SDK_USER_UPDATE = 5;
	/**
	 * Store the connected
	 */
	private Set<Integer> connectSet = new HashSet<Integer>();
	/**
	 * Storage has been included in the subscribed
	 */
	private Set<Integer> subscribeSet = new HashSet<Integer>();

	/**
	 * Detect server
	 * 
	 * @return true:checkServer;false
	 */
	private boolean checkServer() {
		// True only when every Server value already has addresses. One missing entry sends login
		// down the config path.
		Server[] arr = Server.values();
		for (int i = 0; i < arr.length; i++) {
			if (!arr[i].isServer()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Connect Server
	 */
	private void connectServer() {
		// The service is started and tuned before any server is registered. The buffer size is
		// 1024 * 100 = 102400.
		SignalJNI.getInstance().StartService();
		SignalJNI.getInstance().SetConnectOverTime(2);
		SignalJNI.getInstance().SetMaxMagBufSize(1024 * 100);
		SignalJNI.getInstance().SetKeepAliveTime(8);
		Server[] arr = Server.values();
		for (int i = 0; i < arr.length; i++) {
			// Only TCP servers get a signal service. Others are only stored.
			if (arr[i].isTcpServer()) {
				SignalJNI.getInstance().SetServerList(arr[i].getServer(), arr[i].getId());
				SignalJNI.getInstance().CreateService(arr[i].getId());
			}
		}
	}
	private LoginBlock loginBlock;
	/**
	 * Lesson attendance
	 * 
	 * @param roomId Room ID
	 * @param userName user name 
	 * @param userPwd user password
	 * @param userNickname User Nickname
	 * @param userRole role
	 */
	public void connect(final String roomId, final String userName, final String userPwd, final String userNickname,
			int userRole) {
		connect(roomId, userName, userPwd, userNickname, userRole, null);
	}

	/**
	 * Get server config to connect
	 * 
	 * @param roomId
	 * @param userName
	 * @param userPwd
	 * @param userNickname
	 * @param userRole
	 * @param config
	 */
	public void connect(final String roomId, final String userName, final String userPwd, final String userNickname,
			int userRole, JSONObject config) {

		// Any live connection is torn down first, which also logs out and clears session state.
		if (connectSet.size() > 0) {
			disconnect();
		}

		// A null config means missing server addresses are fetched over HTTP after login.
		this.config = config;
		UserManager.getInstance().setLoginId(userName);
		// This local shadows the field. setLoginBlock stores it so keepliveLogin and the login
		// retry resend the same body.
		LoginBlock loginBlock = new LoginBlock(BukaSDK.getInstance().getOrganizationCipher(), userName, userPwd,
				roomId, userNickname, userRole);
		setLoginBlock(loginBlock);
		HttpUtils
				.startPostAsyncRequest(Url.getInstance().sdkUserLogin(), loginBlock.json(), TAG_REQUEST_SDK_USER_LOGIN,
						this);

	}

	/**
	 * Disconnect
	 */
	public void disconnect() {
		Server[] arr = Server.values();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].isTcpServer()) {
				SignalJNI.getInstance().CloseService(arr[i].getId());
			}
		}

		// onDisconnected fires only when a server was connected, before connectSet is cleared below.
		if (connectSet.size() > 0) {
			for (int i = 0; i < mListenerList.size(); i++) {
				mListenerList.get(i).onDisconnected();
			}
		}
		SignalJNI.getInstance().StopService();
		UserManager.getInstance().logout();
		subscribeSet.clear();
		connectSet.clear();
		// Runs while userSessionKey is still set, so the update posted here carries the old key.
		// The key is cleared only after.
		setSessionId(null);
		getInstance().stopKeeplive();
		setUserSessionKey(null);
	}

	/**
	 * @return true:connect;false
	 */
	public boolean isConnect() {
		// True once the SESSION server has delivered a session ID, even if other servers are not
		// yet subscribed.
		if (getSessionId() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Connect Success
	 * 
	 * @param serverType servre type
	 * @param sessionBlock Session information body
	 */
	public void onConnectSuccess(final int serverType, final SessionBlock sessionBlock) {
		subscribeSet.add(serverType);
		if (serverType == Server.SESSION.getId()) {
			setSessionId(sessionBlock.getSessionId());
			UserManager.getInstance().login();
		}
		// Fires onConnected once every server that reached status 0 has also subscribed, e.g. 2
		// connected and 2 subscribed.
		if (subscribeSet.size() == connectSet.size()) {
			for (int i = 0; i < mListenerList.size(); i++) {
				mListenerList.get(i).onConnected();
			}
		}
	}

	/**
	 * Connection status change
	 * 
	 * @param serverType server type
	 * @param status connect status
	 * @param ip ip address
	 * @param port port number
	 */
	public void onConnectStatusChange(final int serverType, final int status, final String ip, final int port) {
		// Status 0 records the server and sends a type-1 TCP package with the room ID. Statuses
		// other than 0 and -1 are ignored.
		if (status == 0) {
			connectSet.add(serverType);
			// The room ID comes from the login response. A null ID would fail in writeTCPTlv.
			byte[] cmd01 = PackageManager.getInstance().writeTCPTlv((char) 1, getRoomId());
			PackageManager.getInstance().sendPackage(serverType, cmd01);
		}
		if (status == -1) {
			SignalJNI.getInstance().CloseService(serverType);
			connectSet.remove(serverType);
			subscribeSet.remove(serverType);
			// Closing and recreating the service retries the connection. Removing it from both
			// sets holds back onConnected until it subscribes again.
			SignalJNI.getInstance().CreateService(serverType);
		}

	}

	/**
	 * Request error
	 */
	@Override
	public void GB_requestDidFailed(int tag) {
		// Only login and server-list failures report a login error. A failed keeplive leaves the
		// timer running.
		if (tag == TAG_REQUEST_SDK_USER_LOGIN) {
			UserManager.getInstance().onUserLoginError();
		}
		
		if (tag == TAG_REQUEST_SERVER) {
			UserManager.getInstance().onUserLoginError();
		}
	}

	private JSONObject config;

	/**
	 * Request Success
	 */
	@Override
	public void GB_requestDidSuccess(String res, int tag) {
		Log.e("res", "::::tag:" + tag);
		if (ResponseUtils.isSuccessStr(res)) {
			if (tag == TAG_REQUEST_SERVER) {
				JSONObject config = ResponseUtils.getJSONObjectData(res);
				executeConnectConfig(config);
				return;
			}
			if (tag == TAG_REQUEST_SDK_USER_LOGIN_KEEPLIVE) {
				JSONObject data = ResponseUtils.getJSONObject(res);
				try {
					setUserSessionKey(data.getString("user_session_key"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
			// Room ID and session key are stored before the heartbeat starts and servers connect,
			// since both rely on them.
			if (tag == TAG_REQUEST_SDK_USER_LOGIN) {
				JSONObject data = ResponseUtils.getJSONObject(res);
				try {
					String userId = data.getString("user_id");
					String roomId = data.getString("room_id");
					int userRole = data.getInt("user_role");
					String userSessionKey = data.getString("user_session_key");
					String userNickname = data.getString("user_nickname");
					setRoomId(roomId);
					setUserSessionKey(userSessionKey);
					UserManager.getInstance().setRole(userRole);
					UserManager.getInstance().setUserNickname(userNickname);
					UserManager.getInstance().setUserId(userId);
					// keeplive_time is both the first delay and the period, in milliseconds as
					// Timer expects.
					ConnectManager.getInstance().startKeeplive(data.getLong("keeplive_time"));
					// Known addresses connect at once. Otherwise the config given to connect is
					// used, and failing that the server list is fetched.
					if (!checkServer()) {
						if (config != null) {
							executeConnectConfig(config);
						} else {
							HttpUtils.startGetAsyncRequest(
									Url.getInstance().server(BukaSDK.getInstance().getOrganizationCipher()),
									TAG_REQUEST_SERVER, this);
						}

					} else {
						connectServer();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		} else {
			// Keeplive codes: -100 logs in again for a new session key, -101 disconnects, and any
			// other failure sends another keeplive at once.
			if (tag == TAG_REQUEST_SDK_USER_KEEPLIVE) {
				if (ResponseUtils.getCode(res) == -100) {
					keepliveLogin();
				} else if (ResponseUtils.getCode(res) == -101) {
					disconnect();
				} else {
					keeplive();
				}

			}
			if (tag == TAG_REQUEST_SDK_USER_LOGIN) {
				try {
					// A JSON reply or a null res counts as a real rejection. Only text that does
					// not parse resends the same request.
					if (res != null) {
						new JSONObject(res);
					}
					UserManager.getInstance().onUserLoginError();
				} catch (JSONException e) {
					HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserLogin(), loginBlock.json(),
							TAG_REQUEST_SDK_USER_LOGIN, this);
				}
			}
			if (tag == TAG_REQUEST_SERVER) {
				try {
					if (res != null) {
						new JSONObject(res);
					}
					UserManager.getInstance().onUserLoginError();
				} catch (JSONException e) {
					HttpUtils.startGetAsyncRequest(Url.getInstance().server(BukaSDK.getInstance().getOrganizationCipher()), TAG_REQUEST_SERVER, this);
				}
			}
		}
	}

	/**
	 * Execute connectConfig
	 * 
	 * @param config
	 */
	private void executeConnectConfig(JSONObject config) {
		// Every Server key must be present, or getJSONArray throws, nothing connects and login ends
		// in onUserLoginError. IP is required and ports are optional.
		try {
			Server[] arr = Server.values();
			for (int i = 0; i < arr.length; i++) {
				JSONArray arr2 = config.getJSONArray(arr[i].getKey());
				ArrayList<tv.buka.sdk.jni.entity.Server> list = new ArrayList<tv.buka.sdk.jni.entity.Server>();
				for (int j = 0; j < arr2.length(); j++) {
					JSONObject obj = arr2.getJSONObject(j);
					tv.buka.sdk.jni.entity.Server s = new tv.buka.sdk.jni.entity.Server();
					s.setIp(obj.getString("IP"));
					if (obj.has("Port")) {
						s.setPort(obj.getInt("Port"));
					}
					if (obj.has("PlayPort")) {
						s.setPlayPort(obj.getInt("PlayPort"));
					}
					if (obj.has("PublishPort")) {
						s.setPublishPort(obj.getInt("PublishPort"));
					}
					if (obj.has("C2S")){
						s.setSpeedPort(obj.getInt("C2S"));
					}
					list.add(s);
				}
				arr[i].setServer(list);
			}
			// Media servers go to the speed test before connecting. onFinished later replaces this
			// list with the results.
			SpeedJNI.servers = Server.MEDIA.getServer();
			SpeedJNI.getInstance().speed(SpeedJNI.servers);
			connectServer();
		} catch (JSONException e) {
			e.printStackTrace();
			UserManager.getInstance().onUserLoginError();
		}
	}
	/**
	 * Request keeplive for login
	 */
	private void keepliveLogin() {
		// Does nothing until connect has stored a login block.
		if (loginBlock != null)
			HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserLogin(), loginBlock.json(),
					TAG_REQUEST_SDK_USER_LOGIN_KEEPLIVE, this);
	}
	/**
	 * Update User SessionId
	 * @param userSessionId session ID
	 */
	private void updateUserSessionId(final String userSessionId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_session_key", this.userSessionKey);
			obj.put("session_id", userSessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserUpdate(), obj.toString(), TAG_REQUEST_SDK_USER_UPDATE,
				this);
	}

	/**
	 * Request keeplive
	 */
	private void keeplive() {
		// time only feeds this interval log line.
		if(time != null)
		System.out.println("距离上次:"+((System.currentTimeMillis()-time)/1000)+"秒");
		time = System.currentTimeMillis(); 
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_session_key", this.userSessionKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.startPostAsyncRequest(Url.getInstance().sdkUserKeeplive(), obj.toString(), TAG_REQUEST_SDK_USER_KEEPLIVE,
				this);
	}

	/**
	 * Heartbeat timer
	 */
	private Timer timer = null;

	/**
	 * Asynchronous use handler
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				keeplive();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * User Session
	 */
	private String userSessionKey;

	/**
	 * @param userSessionKey User Session
	 */
	public void setUserSessionKey(String userSessionKey) {
		this.userSessionKey = userSessionKey;
	}

	/**
	 * According to certain time intervals
	 * 
	 * @param time
	 *            Interval
	 */
	void startKeeplive(long time) {
		// Cancelling the old timer first keeps a single heartbeat running.
		if (timer != null) {
			stopKeeplive();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, time, time);
	}

	/**
	 * Stop heartbeat
	 */
	private void stopKeeplive() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Login info
	 * 
	 * @return
	 */
	public LoginBlock getLoginBlock() {
		return loginBlock;
	}

	public void setLoginBlock(LoginBlock loginBlock) {
		this.loginBlock = loginBlock;
	}

}
