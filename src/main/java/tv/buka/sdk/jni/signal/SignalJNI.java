/*
 * Bridges a native signaling library to Java listeners. The static callbacks wrap raw packages or
 * connection statuses and post them to a handler on the main looper, which decodes each package by
 * its type byte, checks its sequence indexes and passes the JSON content to the matching
 * BukaSDKManager listener. A status of 0 starts a watchdog thread that reports status -1 once no
 * package has arrived for 6 seconds. lastPackageTime, lastConnectTime and lastIndex are shared
 * between the handler, the watchdog and cancelLastIndex.
 */
package tv.buka.sdk.jni.signal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.utils.JsonUtils;
import tv.buka.sdk.utils.StringUtils;
import tv.buka.sdk.v3.entity.pkg.BaseWirteBean;
import tv.buka.sdk.v3.entity.pkg.ChatReceiveBean;
import tv.buka.sdk.v3.entity.pkg.NumBean;
import tv.buka.sdk.v3.entity.pkg.PkgReceiveBean;
import tv.buka.sdk.v3.entity.pkg.RpcReceiveBean;
import tv.buka.sdk.v3.entity.pkg.SessionBean;
import tv.buka.sdk.v3.entity.pkg.StatusAddBean;
import tv.buka.sdk.v3.entity.pkg.StatusDeleteBean;
import tv.buka.sdk.v3.entity.pkg.StatusUpdateBean;
import tv.buka.sdk.v3.entity.pkg.UserDisconnectBean;
import tv.buka.sdk.v3.entity.pkg.UserInBean;
import tv.buka.sdk.v3.entity.pkg.UserOutBean;
import tv.buka.sdk.v3.entity.pkg.UserUpdateBean;

public class SignalJNI {

	private static final String TAG = "SignaJNI";


	private static final int TAG_MSG = 0x01;
	private static final String TAG_CALLBACK_SIZE = "size";
	private static final String TAG_CALLBACK_MSG = "msg";

	private static final int TAG_STATUS = 0x02;
	private static final String TAG_CALLBACK_STATUS = "status";
	private static final String TAG_CALLBACK_SERVER_TYPE = "type";

	static{
		// Loaded when the class is first initialized; if the library is missing, class
		// initialization fails and none of the native methods can be used.
		System.loadLibrary("bukasdksignal");
	}

	/**
	 * The JVM initializes this holder once, on the first getInstance call, so every caller gets
	 * the same instance without locking.
	 */
	private static class LazyHolder {
	    private static final SignalJNI INSTANCE = new SignalJNI();
	}

	public static final SignalJNI getInstance(){
		return LazyHolder.INSTANCE;
	}

	public native int StartService();

	public native int CreateService(String ip, int port);

	public native int CreateUdpService(String ip, int port);
	
	public native int CloseService();

	public native int StopService();

	public native int SendMsg(byte[] b,int b_len);

	public static Context context;

	/**
	 * Watchdog started on each status 0; set back to null once it reports the connection lost.
	 */
	static Thread heartThread = null;

	/**
	 * Time in ms of the last received package; a value of 0 is set by any non-zero status and
	 * makes the watchdog stop without reporting.
	 */
	static volatile long lastPackageTime = 0;

	/**
	 * Time of the latest status 0; a watchdog that sees this change stops silently, so a reconnect
	 * retires the older watchdog.
	 */
	static volatile long lastConnectTime = 0;

	/**
	 * current_index of the last package that carried both indexes; null until then or after
	 * cancelLastIndex.
	 */
	private static String lastIndex;

	public static void cancelLastIndex(){
		lastIndex = null;
	}

	static void checkPackageIndex(String content){
		checkPackageIndex(content, false);
	}
	
	/**
	 * Packages missing either index are ignored and leave lastIndex as it is. With first true, a
	 * null lastIndex is expected and nothing is logged. A stored lastIndex must equal the
	 * package's last_index, or onSecretPackageLost fires. Example: stored "5", package last "5"
	 * current "6" logs normal and stores "6"; a package with last "7" reports a loss, then stores
	 * its current index.
	 */
	static void checkPackageIndex(String content, boolean first){
		BaseWirteBean bean = JsonUtils.getBean(content, BaseWirteBean.class);
		if(bean == null || !StringUtils.isNotBlank(bean.getLast_index()) || !StringUtils.isNotBlank(bean.getCurrent_index())){
			return;
		}
		if(lastIndex == null && !first){
			Log.e(TAG, "包校验：包序不应为空");
		} else if(lastIndex != null){
			if(lastIndex.equals(bean.getLast_index())){
				Log.e(TAG, "包校验：正常");
			} else {
				BukaSDKManager.getSecretConnectManager().onSecretPackageLost();
				Log.e(TAG, "包校验：上次包ID:" + lastIndex + "，应该是：" + bean.getLast_index() + "，本次包ID：" + bean.getCurrent_index());
			}
		}
		lastIndex = bean.getCurrent_index();
		
	}

	/**
	 * Built in the static initializer, so BukaSDKManager.getContext() must return a context before
	 * this class is first used. All decoding, index checks and listener calls run on the main
	 * thread.
	 */
	static final Handler handler = new Handler(BukaSDKManager.getContext().getMainLooper()) {

		public void handleMessage(android.os.Message msg) {
			Object object = msg.obj;
			if(object instanceof MsgCallBack){
				MsgCallBack callBack = (MsgCallBack) object;
				PackageBean bean = new PackageBean(callBack.getTlv());
				// Every package, including unknown types, refreshes the watchdog timer.
				lastPackageTime = System.currentTimeMillis();
				Log.e(TAG, "收到消息:服务ID:" + "包长度:" + callBack.getSize() + ",状态:" + callBack.getStatus() + ",消息号:" + (int) bean.getType() + "::content长度:" + bean.getLength() + "::content内容:" + bean.getContent());
				// The type byte picks the listener, and the content is decoded from JSON into the
				// matching bean. Types 'b' and 'r' skip the index check.
				switch (bean.getType()) {
				case (byte)'R':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretConnectManager().onSecretConnectSuccess(JsonUtils.getBean(bean.getContent(), SessionBean.class));
					break;
				// Calls no listener; it only seeds lastIndex with first set true.
				case (byte)'`':
					checkPackageIndex(bean.getContent(), true);
					break;
				case (byte)'a':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretUserManagerListener().onSecretUserIn(JsonUtils.getBean(bean.getContent(), UserInBean.class));
					break;
				case (byte)'b':
					BukaSDKManager.getSecretConnectManager().onSecretSessionOff();
					break;
				case (byte)'c':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretUserManagerListener().onSecretUserNumChanged(JsonUtils.getBean(bean.getContent(), NumBean.class));
					break;
				case (byte)'d':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretUserManagerListener().onSecretUserChanged(JsonUtils.getBean(bean.getContent(), UserUpdateBean.class));
					break;
				case (byte)'e':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretUserManagerListener().onSecretUserOut(JsonUtils.getBean(bean.getContent(), UserOutBean.class));
					break;
				case (byte)'f':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretChatManagerListener().onSecretChatReceive(JsonUtils.getBean(bean.getContent(), ChatReceiveBean.class));
					break;
				case (byte)'g':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretUserManagerListener().onSecretUserDisconnect(JsonUtils.getBean(bean.getContent(), UserDisconnectBean.class));
					break;
				case (byte)'h':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretRpcManagerListener().onSecretRpcReceive(JsonUtils.getBean(bean.getContent(), RpcReceiveBean.class));
					break;
				case (byte)'i':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretStatusManagerListener().onSecretStatusAdd(JsonUtils.getBean(bean.getContent(), StatusAddBean.class));
					break;
				case (byte)'p':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretStatusManagerListener().onSecretStatusDelete(JsonUtils.getBean(bean.getContent(), StatusDeleteBean.class));
					break;
				case (byte)'q':
					checkPackageIndex(bean.getContent());
					BukaSDKManager.getSecretStatusManagerListener().onSecretStatusChanged(JsonUtils.getBean(bean.getContent(), StatusUpdateBean.class));
					break;
				case (byte)'r':
					BukaSDKManager.getSecretPkgManagerListener().onSecretPkgReceive(JsonUtils.getBean(bean.getContent(), PkgReceiveBean.class));
					break;
				default:
					break;
				}
			}
			if(object instanceof SignalJNI.StatusCallBack){
				StatusCallBack callBack = (StatusCallBack) object;
				Log.d(TAG, "StatusCallBack:" + callBack.getStatus());
				switch (callBack.getStatus()) {
				case 0:
					lastConnectTime = System.currentTimeMillis();
					lastPackageTime = System.currentTimeMillis();
					// Reports a lost connection once no package arrived for 6 seconds
					Handler monitorHandler = new Handler(){
						@Override
						public void handleMessage(android.os.Message msg) {
							BukaSDKManager.getSecretConnectManager().onSecretConnectStatusChanged( - 1);
							heartThread = null;
						};
					};
					heartThread = new Thread(new Runnable() {
						@Override
						public void run() {
							long lastConnectTimeTemp = lastConnectTime;
							// Polls once a second and ends on a reconnect, when lastPackageTime is
							// reset to 0, or after 6000 ms with no package. Example: last package
							// at 10000 ms, so the loop keeps going at 15999 and exits at the first
							// check at or after 16000.
							while (lastConnectTimeTemp == lastConnectTime && lastPackageTime > 0 &&  System.currentTimeMillis() - lastPackageTime < 6000) {
								try {
									Thread.sleep(1000l);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// Only the timeout exit reports; a reconnect or a reset to 0 ends the
							// thread silently.
							if(lastConnectTimeTemp == lastConnectTime &&
									lastPackageTime > 0) {
								monitorHandler.sendEmptyMessage(0);
							}
						}
					});
					heartThread.start();
					break;
				default:
					// Stops any running watchdog without a -1 report.
					lastPackageTime = 0;
					break;
				}
				// The listener hears every status, and for 0 only after the watchdog has started.
				BukaSDKManager.getSecretConnectManager().onSecretConnectStatusChanged(callBack.getStatus());
			}
		}
	};

	/**
	 * Packs the raw TLV bytes, size and status into a MsgCallBack and posts it, so decoding and
	 * listener calls run on the main looper rather than on the calling thread.
	 */
	public static void SignalMsgCallBack(byte[] tlv, int size, int status){
		MsgCallBack msgCallBack = new MsgCallBack();
		msgCallBack.setTlv(tlv);
		msgCallBack.setSize(size);
		msgCallBack.setStatus(status);
		Message msg = Message.obtain();
		msg.obj = msgCallBack;
		handler.sendMessage(msg);
	}
	
	/**
	 * ip and port are dropped; only the status reaches the handler.
	 */
	public static void SignalStatusCallBack(int Status, String ip, int port){
		StatusCallBack statusCallBack = new StatusCallBack();
		statusCallBack.setStatus(Status);
		Message msg = Message.obtain();
		msg.obj = statusCallBack;
		handler.sendMessage(msg);
	}
	
	/**
	 * Carries one package from the caller to the handler; the tlv array is stored as the same
	 * reference passed in.
	 */
	static class MsgCallBack{
		
		private int size;
		
		private int status;
		
		private byte[] tlv;

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public byte[] getTlv() {
			return tlv;
		}

		public void setTlv(byte[] tlv) {
			this.tlv = tlv;
		}
		
	}
	
	static class StatusCallBack{
		
		private int status;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
		
	}

}
