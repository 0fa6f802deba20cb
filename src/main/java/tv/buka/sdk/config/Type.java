/*
 * Protocol constants for the v3 messages. Each char constant is a one-character message code,
 * named by the comment above it. An int gives the event type for a server-executed action, and
 * EXECUTE_RPC_LEVEL fixes the RPC level the SDK runs with. Most codes are letters, but the pong
 * code is char 253 and the user-package-index code is the backquote, code 96, just below 'a'.
 */
package tv.buka.sdk.config;

import tv.buka.sdk.listener.RpcLevel;

public class Type {
	/**
	 * Taken from RpcLevelPrivate.RpcLevelSDK and exposed as the public RpcLevel type.
	 */
	public final static RpcLevel EXECUTE_RPC_LEVEL = RpcLevelPrivate.RpcLevelSDK;
	
	/**发起订阅*/
	public final static char V3_C2S_SUBSCRIBE = 'Q';
	/**发布订阅成功*/
	public final static char V3_S2C_SESSION = 'R';
	/**广播消息*/
	public final static char V3_C2S_RPC_BROADCAST = 'S';
	/**单播消息*/
	public final static char V3_C2S_RPC_UNICAST = 'T';
	/**发送本地流到房间*/
	public final static char V3_C2S_PKG_BROADCAST = 'U';
	/**发送本地流到指定用户*/
	public final static char V3_C2S_PKG_UNICAST = 'V';
	/**心跳包返回*/
	public final static char V3_S2C_PONG = (char)253;
	/**调度系统列表指定用户绑定房间*/
	public final static char V3_S2C_USER_PACKAGE_INDEX = '`';
	/**新增用户*/
	public final static char V3_S2C_USER_IN = 'a';
	/**删除房间*/
	public final static char V3_S2C_SESSION_OFF = 'b';
	/**在线用户数量*/
	public final static char V3_S2C_USER_NUM = 'c';
	/**用户信息更新*/
	public final static char V3_S2C_USER_UPDATE = 'd';
	/**用户下线*/
	public final static char V3_S2C_USER_OUT = 'e';
	/**消息推送*/
	public final static char V3_S2C_CHAT_RECEIVE = 'f';
	/**用户掉线*/
	public final static char V3_S2C_USER_DISCONNECT = 'g';
	/**收到广播消息*/
	public final static char V3_S2C_RPC_RECEIVE = 'h';
	/**获取状态订阅者列表（增加）*/
	public final static char V3_S2C_STATUS_ADD = 'i';
	/**获取状态订阅者列表（删除）*/
	public final static char V3_S2C_STATUS_DELETE = 'p';
	/**获取状态订阅者列表（更新）*/
	public final static char V3_S2C_STATUS_UPDATE = 'q';
	
	/**旁路码流接收*/
	public final static char V3_S2C_PKG_RECEVICE = 'r';
	
	/**服务器执行事件：连接rp*/
	public final static int V3_RPC_EXECUTE_TYPE_RP_PLAY = 0x0409;
}
