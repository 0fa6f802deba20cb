/*
 * Loads the speedclient native library and runs a speed test on a server list. The speed method
 * indexes the servers by IP and passes them to native code. Native code calls onFinished, which
 * posts the result to a handler that rebuilds the static servers list.
 */
package tv.buka.sdk.jni.speed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.buka.sdk.jni.entity.Server;

public class SpeedJNI {
	public static ArrayList<Server> servers;
	static {
		System.loadLibrary("speedclient");
	}
	private static class LazyHolder {
		private static final SpeedJNI INSTANCE = new SpeedJNI();
	}

	public static final SpeedJNI getInstance() {
		return LazyHolder.INSTANCE;
	}

	public native int AveSetSpeedServerList(ArrayList<Server> server, int count, int timeout, int speedReportCount);

	private static final Handler speedHandler = new Handler() {
		public void handleMessage(final Message msg) {
			ArrayList<Server> servers = msg.getData().getParcelableArrayList("data");
			ArrayList<Server> currentServers = new ArrayList<Server>();
			for (int i = 0; i < servers.size(); i++) {
				// Each result is looked up in serverMap by IP, so the list holds the objects given
				// to speed, in the order native code reports them; an unknown IP adds null.
				currentServers.add(serverMap.get(servers.get(i).getIp()));
			}
			SpeedJNI.servers = currentServers;
		}
	};

	/**
	 * Called from native code when the speed test has finished
	 */
	public static synchronized void onFinished(ArrayList<Server> servers) {
		Message msg = Message.obtain();
		Bundle b = new Bundle();
		b.putParcelableArrayList("data", servers);
		msg.setData(b);
		speedHandler.sendMessage(msg);
	}

	private static Map<String, Server> serverMap = new HashMap<String, Server>();

	public void speed(ArrayList<Server> servers) {

		if (servers != null) {
			serverMap.clear();
			for (int i = 0; i < servers.size(); i++) {
				serverMap.put(servers.get(i).getIp(), servers.get(i));
			}
			// The three constants go to native code unchanged, as count, timeout and
			// speedReportCount.
			AveSetSpeedServerList(servers, 10, 5, 5);
		} else {
			return;
		}

	}

}
