/*
 * Entry point of the SDK: static switches for debug and UDP, and an init step that records global
 * settings in BukaSDKManager. For version 3, init also creates one instance of each manager and
 * registers it under both its public and its secret listener slot. Server group URLs and the media
 * namespace are plain static fields with getters and setters. start hands off to the NetManager
 * singleton. The format methods build a JSON error string stamped with the calling file, method
 * and line.
 */
package tv.buka.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.manager.LogManager;
import tv.buka.sdk.v3.manager.ChatManager;
import tv.buka.sdk.v3.manager.ConnectManager;
import tv.buka.sdk.v3.manager.MediaManager;
import tv.buka.sdk.v3.manager.PkgManager;
import tv.buka.sdk.v3.manager.RpcManager;
import tv.buka.sdk.v3.manager.StatusManager;
import tv.buka.sdk.v3.manager.UserManager;
import tv.buka.sdk.v3.manager.secret.NetManager;

public class BukaSDK {
	/**
	 * Defaults to false; init logs an extra warning when it is true.
	 */
	private static boolean debug;

	public static void errorLog(String msg) {
		Log.e("BukaSDK", "" + msg);
	}

	public static void debug(boolean bool) {
		// The warning is logged on every call, even when bool is false.
		Log.e("BukaSDK", "已开启测试模式，非线上环境，不可上线");
		debug = bool;
	}

	public static boolean isDebug() {
		return debug;
	}

	/**
	 * Only stored and exposed through canUdp; nothing in this class reads it.
	 */
	private static boolean udp;

	public static void udp(boolean bool) {
		udp = bool;
	}

	public static boolean canUdp() {
		return udp;
	}

	/**
	 * Context, cipher, version and a fresh LogManager are stored before any manager is created.
	 * Calling init again overwrites every slot with new instances.
	 */
	public static void init(String organizationCipher, Context context,
			BukaSDKVersion bukaSDKVersion) {
		if (debug) {
			Log.e("BukaSDK", "DEBUG包，严禁上线");
		}
		BukaSDKManager.setContext(context);// 全局上下文
		BukaSDKManager.setOrganizationCipher(organizationCipher);// 组织号
		BukaSDKManager.setBukaSDKVersion(bukaSDKVersion);// sdk版本
		BukaSDKManager.setLogManager(new LogManager());

		// Any other version leaves every manager slot as it was, which is null on the first call.
		if (bukaSDKVersion == BukaSDKVersion.BukaSDKVersion3) {
			// Each manager is one object stored twice, under its secret slot and its public slot,
			// so both getters return the same instance.
			ConnectManager connectManager = new ConnectManager();
			BukaSDKManager.setSecretConnectManager(connectManager);
			BukaSDKManager.setConnectManager(connectManager);
			UserManager userManager = new UserManager();
			BukaSDKManager.setSecretUserManagerListener(userManager);
			BukaSDKManager.setUserManager(userManager);
			ChatManager chatManager = new ChatManager();
			BukaSDKManager.setSecretChatManagerListener(chatManager);
			BukaSDKManager.setChatManager(chatManager);
			RpcManager rpcManager = new RpcManager();
			BukaSDKManager.setSecretRpcManagerListener(rpcManager);
			BukaSDKManager.setRpcManager(rpcManager);
			StatusManager statusManager = new StatusManager();
			BukaSDKManager.setSecretStatusManagerListener(statusManager);
			BukaSDKManager.setStatusManager(statusManager);
			PkgManager pkgManager = new PkgManager();
			BukaSDKManager.setSecretPkgManagerListener(pkgManager);
			BukaSDKManager.setPkgManager(pkgManager);
			// Media sets its public slot before its secret one, unlike the others; the two setters
			// write separate fields, so the order has no effect.
			MediaManager mediaManager = new MediaManager();
			BukaSDKManager.setMediaManager(mediaManager);
			BukaSDKManager.setSecretMediaManagerListener(mediaManager);
		}
	}

	/**
	 * Null until set; only stored and returned here.
	 */
	private static String singalServerGroupUrl = null;

	public static String getSingalServerGroupUrl() {
		return singalServerGroupUrl;
	}

	public static void setSingalServerGroupUrl(String singalServerGroupUrl) {
		BukaSDK.singalServerGroupUrl = singalServerGroupUrl;
	}

	private static String mediaServerGroupUrl = null;

	public static String getMediaServerGroupUrl() {
		return mediaServerGroupUrl;
	}

	public static void setMediaServerGroupUrl(String mediaServerGroupUrl) {
		BukaSDK.mediaServerGroupUrl = mediaServerGroupUrl;
	}

	private static String mediaServerNamespace = null;

	public static String getMediaServerNamespace() {
		return mediaServerNamespace;
	}

	public static void setMediaServerNamespace(String mediaServerNamespace) {
		BukaSDK.mediaServerNamespace = mediaServerNamespace;
	}

	/**
	 * Calls loadServer with a null argument.
	 */
	public static void start() {
		NetManager.getInstance().loadServer(null);
	}

	/**
	 * Produces JSON with errorcode -51 and an errormsg naming the caller's file, method and line.
	 */
	public static String formatOperationError(String errorMessage) {
		int errorCode = -51;
		return formatError(errorCode, errorMessage);
	}

	/**
	 * Unlike the other two format methods, returns the message unchanged, with no JSON and no
	 * caller location.
	 */
	public static String formatHttpError(String errorMessage) {
		return errorMessage;
	}

	public static String formatUnknownError(String errorMessage) {
		// Same as formatOperationError but with code -40.
		int errorCode = -40;
		return formatError(errorCode, errorMessage);
	}

	/**
	 * The fixed frame index assumes this chain: frame 0 is formatError, frame 1 the public format
	 * method, frame 2 its caller. Calling this through an extra wrapper would report the wrapper's
	 * caller instead.
	 */
	private static String formatError(int errorCode, String errorMessage) {
		String errorMsg = "";
		StackTraceElement[] stackTraces = new Throwable().getStackTrace();
		// index 2 is the caller of the public format method
		StackTraceElement stackTraceElement = stackTraces[2];
		errorMsg = "文件名:" + stackTraceElement.getFileName() + "，函数名:"
				+ stackTraceElement.getMethodName() + "，行号:"
				+ stackTraceElement.getLineNumber() + "，错误：" + errorMessage;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("errorcode", errorCode);
			jsonObject.put("errormsg", errorMsg);
		} catch (JSONException e) {
			// A failed put is only printed, and the object is still returned with whatever keys
			// were added.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
