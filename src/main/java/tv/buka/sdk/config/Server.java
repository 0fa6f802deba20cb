/*
 * Names groups of servers by a lookup key and a numeric type; isTcpServer treats type 1 as TCP.
 * Each constant carries a mutable list of jni Server entries, filled through setServer. Enum
 * constants are single shared objects, so every list is visible program-wide. currentServer turns
 * the list's first entry into an http address ending in a slash.
 */
package tv.buka.sdk.config;

import java.util.ArrayList;

public enum Server {
	SESSION(1, "TCPSessionServers", 1),
	CHAT(2, "TCPReceiveChatServers", 1),
	USER_IN_OUT(3, "TCPReceiveUserServers", 1),
	/**
	 * Constants built with this two-argument constructor keep id at its default of 0.
	 */
	SEND_SESSION("HTTPSendSessionServers", 2),
	SEND_CHAT("HTTPSendChatServers", 2),
	MEDIA("UDPMediaServers",3),
	STREAM("HTTPStreamIdServers",2);

	private int id;
	private String key;
	private int type;
	/**
	 * Null until setServer is called; the list given is stored as is.
	 */
	private ArrayList<tv.buka.sdk.jni.entity.Server> server;

	Server(int id, String key, int type) {
		setId(id);
		setKey(key);
		setType(type);
	}

	Server(String key, int type) {
		setKey(key);
		setType(type);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * True only when a list has been set and it holds at least one entry.
	 */
	public boolean isServer() {
		if (server != null && server.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public ArrayList<tv.buka.sdk.jni.entity.Server> getServer() {
		return server;
	}

	public void setServer(ArrayList<tv.buka.sdk.jni.entity.Server> server) {
		this.server = server;
	}

	private void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Only type 1 counts, so SEND_SESSION (type 2) and MEDIA (type 3) return false.
	 */
	public boolean isTcpServer() {
		if (type == 1) {
			return true;
		} else {
			return false;
		}
	}

	public String currentServer() {
		tv.buka.sdk.jni.entity.Server server = this.server.get(0);
		return new StringBuilder("http://").append(server.getIp()).append(":").append(server.getPort()).append("/").toString();
	}
}
