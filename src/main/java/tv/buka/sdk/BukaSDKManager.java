/*
 * Process-wide static registry holding the application context, organization cipher, SDK version,
 * log manager and the managers. Each manager is kept twice, once as its public listener interface
 * and once as its secret listener interface. For version 3, BukaSDK.init fills both slots with the
 * same object. Every slot is a plain static field with no synchronization, so a getter returns
 * null until its setter has run, and the last write wins.
 */
package tv.buka.sdk;

import android.content.Context;

import tv.buka.sdk.listener.manager.ChatManagerListener;
import tv.buka.sdk.listener.manager.ConnectManagerListener;
import tv.buka.sdk.listener.manager.MediaManagerListener;
import tv.buka.sdk.listener.manager.PkgManagerListener;
import tv.buka.sdk.listener.manager.RpcManagerListener;
import tv.buka.sdk.listener.manager.StatusManagerListener;
import tv.buka.sdk.listener.manager.UserManagerListener;
import tv.buka.sdk.listener.secret.SecretChatManagerListener;
import tv.buka.sdk.listener.secret.SecretConnectManagerListener;
import tv.buka.sdk.listener.secret.SecretMediaManagerListener;
import tv.buka.sdk.listener.secret.SecretPkgManagerListener;
import tv.buka.sdk.listener.secret.SecretRpcManagerListener;
import tv.buka.sdk.listener.secret.SecretStatusManagerListener;
import tv.buka.sdk.listener.secret.SecretUserManagerListener;
import tv.buka.sdk.manager.LogManager;

public class BukaSDKManager {
	/**
	 * Set by BukaSDK.init and held for the life of the process.
	 */
	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		BukaSDKManager.context = context;
	}

	/**
	 * Stored as given; BukaSDK.init passes its organizationCipher argument straight through.
	 */
	private static String organizationCipher;

	public static String getOrganizationCipher() {
		return organizationCipher;
	}

	public static void setOrganizationCipher(String organizationCipher) {
		BukaSDKManager.organizationCipher = organizationCipher;
	}

	/**
	 * Each BukaSDK.init call creates a new LogManager that replaces the previous one.
	 */
	private static LogManager logManager;

	public static LogManager getLogManager() {
		return logManager;
	}

	public static void setLogManager(LogManager logManager) {
		BukaSDKManager.logManager = logManager;
	}

	/**
	 * Public view of the connect manager; after a version 3 init it is the same object as
	 * secretConnectManager.
	 */
	private static ConnectManagerListener connectManager;

	public static ConnectManagerListener getConnectManager() {
		return connectManager;
	}

	public static void setConnectManager(ConnectManagerListener connectManager) {
		BukaSDKManager.connectManager = connectManager;
	}

	private static UserManagerListener userManager;

	public static UserManagerListener getUserManager() {
		return userManager;
	}

	public static void setUserManager(UserManagerListener userManager) {
		BukaSDKManager.userManager = userManager;
	}

	/**
	 * Unlike the other secret slots, the getter and setter here leave the Listener suffix out of
	 * their names.
	 */
	private static SecretConnectManagerListener secretConnectManager;

	public static SecretConnectManagerListener getSecretConnectManager() {
		return secretConnectManager;
	}

	public static void setSecretConnectManager(
			SecretConnectManagerListener secretConnectManager) {
		BukaSDKManager.secretConnectManager = secretConnectManager;
	}

	/**
	 * After a version 3 init this holds the same UserManager instance as userManager.
	 */
	private static SecretUserManagerListener secretUserManagerListener;

	public static SecretUserManagerListener getSecretUserManagerListener() {
		return secretUserManagerListener;
	}

	public static void setSecretUserManagerListener(
			SecretUserManagerListener secretUserManagerListener) {
		BukaSDKManager.secretUserManagerListener = secretUserManagerListener;
	}
	/**
	 * After a version 3 init this holds the same ChatManager instance as
	 * secretChatManagerListener.
	 */
	private static ChatManagerListener chatManager;
	public static ChatManagerListener getChatManager() {
		return chatManager;
	}
	public static void setChatManager (
			ChatManagerListener chatManager) {
		BukaSDKManager.chatManager = chatManager;
	}

	/**
	 * Set by BukaSDK.init before the public chatManager slot.
	 */
	private static SecretChatManagerListener secretChatManagerListener;
	public static SecretChatManagerListener getSecretChatManagerListener() {
		return secretChatManagerListener;
	}
	public static void setSecretChatManagerListener (
			SecretChatManagerListener secretChatManagerListener) {
		BukaSDKManager.secretChatManagerListener = secretChatManagerListener;
	}
	
	/**
	 * After a version 3 init this holds the same RpcManager instance as secretRpcManagerListener.
	 */
	private static RpcManagerListener rpcManager;
	public static RpcManagerListener getRpcManager() {
		return rpcManager;
	}
	public static void setRpcManager (
			RpcManagerListener rpcManager ) {
		BukaSDKManager.rpcManager  = rpcManager ;
	}

	/**
	 * Set by BukaSDK.init before the public rpcManager slot.
	 */
	private static SecretRpcManagerListener secretRpcManagerListener;
	public static SecretRpcManagerListener getSecretRpcManagerListener() {
		return secretRpcManagerListener;
	}
	public static void setSecretRpcManagerListener (
					SecretRpcManagerListener secretRpcManagerListener) {
		BukaSDKManager.secretRpcManagerListener = secretRpcManagerListener;
	}

	/**
	 * BukaSDK.init reads its own argument rather than this field, and only BukaSDKVersion3 fills
	 * the manager slots.
	 */
	private static BukaSDKVersion bukaSDKVersion;

	public static BukaSDKVersion getBukaSDKVersion() {
		return bukaSDKVersion;
	}

	public static void setBukaSDKVersion(BukaSDKVersion bukaSDKVersion) {
		BukaSDKManager.bukaSDKVersion = bukaSDKVersion;
	}

	/**
	 * After a version 3 init this holds the same StatusManager instance as
	 * secretStatusManagerListener.
	 */
	private static StatusManagerListener statusManager;
	public static StatusManagerListener getStatusManager() {
		return statusManager;
	}

	public static void setStatusManager(
			StatusManagerListener statusManager) {
		BukaSDKManager.statusManager = statusManager;
	}
	
	
	/**
	 * Set by BukaSDK.init before the public statusManager slot.
	 */
	private static SecretStatusManagerListener secretStatusManagerListener;
	public static SecretStatusManagerListener getSecretStatusManagerListener(){
		return secretStatusManagerListener;
	}
	public static void setSecretStatusManagerListener(
			SecretStatusManagerListener secretStatusManagerListener) {
		BukaSDKManager.secretStatusManagerListener = secretStatusManagerListener;
	}




	/**
	 * Returns the char whose code is 3, not the digit '3' (code 51), so compare it with (char) 3
	 * or cast it to int. It does not read bukaSDKVersion.
	 */
	public static char getSdk() {
		return 3;
	}

	/**
	 * After a version 3 init this holds the same MediaManager instance as
	 * secretMediaManagerListener.
	 */
	private static MediaManagerListener mediaManager;

	public static MediaManagerListener getMediaManager() {
		return mediaManager;
	}

	public static void setMediaManager(MediaManagerListener mediaManager) {
		BukaSDKManager.mediaManager = mediaManager;
	}

	/**
	 * After a version 3 init this holds the same PkgManager instance as secretPkgManagerListener.
	 */
	private static PkgManagerListener pkgManager;

	public static PkgManagerListener getPkgManager() {
		return pkgManager;
	}

	public static void setPkgManager(PkgManagerListener pkgManager) {
		BukaSDKManager.pkgManager = pkgManager;
	}

	/**
	 * Set by BukaSDK.init before the public pkgManager slot.
	 */
	private static SecretPkgManagerListener secretPkgManagerListener;

	public static SecretPkgManagerListener getSecretPkgManagerListener() {
		return secretPkgManagerListener;
	}

	public static void setSecretPkgManagerListener(
			SecretPkgManagerListener secretPkgManagerListener) {
		BukaSDKManager.secretPkgManagerListener = secretPkgManagerListener;
	}

	/**
	 * BukaSDK.init fills this last, after mediaManager.
	 */
	private static SecretMediaManagerListener secretMediaManagerListener;

	public static SecretMediaManagerListener getSecretMediaManagerListener() {
		return secretMediaManagerListener;
	}

	public static void setSecretMediaManagerListener(
			SecretMediaManagerListener secretMediaManagerListener) {
		BukaSDKManager.secretMediaManagerListener = secretMediaManagerListener;
	}

}
