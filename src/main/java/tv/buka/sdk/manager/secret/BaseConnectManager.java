/*
 * Holds the current session and a subscribe record describing this device and SDK, and passes
 * connection state events to every connect listener. Being connected means only that the session
 * field is non-null, so setSession(null) makes isConnect false and makes getSession log an error
 * and return null. Receipt listener handling comes from BaseReceiptManager.
 */
package tv.buka.sdk.manager.secret;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.Subscribe;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.utils.DeviceUtils;

public class BaseConnectManager extends BaseReceiptManager<ConnectListener>{
	/**
	 * 当前会话信息
	 */
	private Session session;
	/**
	 * 订阅
	 */
	private Subscribe subscribe = new Subscribe();
	
	/**
	 * Device id, operating system, sdk and version code are read once, when the manager is built,
	 * so they stay fixed unless setSubscribe replaces the whole record.
	 */
	protected BaseConnectManager() {

		subscribe.setDevice(DeviceUtils.getDeviceId(BukaSDKManager.getContext()));
		subscribe.setOs(DeviceUtils.getOperatingSystem());
		subscribe.setSdk(BukaSDKManager.getSdk());
		subscribe.setVersion_code(BukaSDKManager.getBukaSDKVersion().getVersionCode());
	}
	
	/**
	 * 获取连接状态是否已连接上，当前会话信息不为空时表示连接已建立。
	 * @return 已连接返回true，否则返回false
	 */
	protected boolean isConnect() {
		if (session != null) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 获取当前会话信息
	 */
	public Session getSession() {
		// When not connected the session field is already null, so the only effect of this branch
		// is the error log; callers must still handle a null result.
		if (!isConnect()) {
			BukaSDK.errorLog("BaseConnectManager:请先建立连接");
			return null;
		}
		return session;
	}
	/**
	 * 设置当前会话信息
	 */
	public void setSession(Session session) {
		this.session = session;
	}
	/**
	 * 获取订阅信息
	 */
	public Subscribe getSubscribe() {
		return subscribe;
	}
	/**
	 * 设置订阅信息
	 */
	public void setSubscribe(Subscribe subscribe) {
		// Replaces the entire record, so device fields filled in by the constructor are lost
		// unless the new record carries them.
		this.subscribe = subscribe;
	}
	/**
	 * 状态：订阅账号断开
	 */
	protected void onSessionDisconnected() {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onSessionDisconnected();
		}
	}
	/**
	 * 状态：订阅账号连接成功。
	 */
	public void onSessionConnected() {					
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onSessionConnected();
		}
	}
	/**
	 * 状态：会话丢包
	 */
	protected void onSessionPackageLost() {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onSessionPackageLost();
		}
	}
	/**
	 * 状态：服务器列表变化
	 */
	protected void onServerArrChanged() {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onServerArrChanged();
		}
	}
	/**
	 * 状态：会话被迫下线
	 */
	protected void onSessionOff() {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onSessionOff();
		}
	}

}
