package tv.buka.sdk.manager;

import android.util.Log;

import tv.buka.sdk.config.Url;
import tv.buka.sdk.entity.block.RpcBlock;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.RpcListener;
import tv.buka.sdk.utils.HttpUtils;

/**
 * Send RPC information
 * 
 * 
 */
public class RPCManager extends Manager<RpcListener> implements NetWorkListener {

	/**
	 * Static inner class implement RPCManager single instance
	 * 
	 * 
	 */
	private static class LazyHolder {
		/**
		 * RPCManager single instance
		 */
		private static final RPCManager INSTANCE = new RPCManager();
	}

	/**
	 * Container of RPCManager single instance
	 * 
	 * @return RPCManager single instance
	 */
	public static final RPCManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * RPC Request by group message
	 */
	private final int TAG_REQUEST_BROADCAST = 1;
	/**
	 * RPC Request by single people message
	 */
	private final int TAG_REQUEST_UNICAST = 2;

	/**
	 * Unicast RPC messages
	 * 
	 * @param receiverId
	 * @param msg
	 * @param msgType
	 * @param executeTime
	 * @return
	 */
	public boolean sendRpcMsg(final String receiverId, final String msg, final int msgType, final Long executeTime) {
		// Unlike chat, msg is not null-checked. True only means the asynchronous post was started.
		if (!UserManager.getInstance().isLogin()) {
			return false;
		}
		HttpUtils.startPostAsyncRequest(
				Url.getInstance().rpcUnicast(receiverId),
				new RpcBlock(ConnectManager.getInstance().getSessionId(), UserManager.getInstance().getUserId(),
						UserManager.getInstance().getLoginId(), UserManager.getInstance().getRole(), UserManager
								.getInstance().getUserNickname(), ConnectManager.getInstance().getSessionId(),
						receiverId, msg, msgType, executeTime).tlv(), TAG_REQUEST_UNICAST, this);
		return true;
	}

	/**
	 * Broadcast RPC messages
	 * 
	 * @param msg
	 * @param msgType
	 * @param executeTime
	 * @return
	 */
	public boolean sendRpcMsg(final String msg, final int msgType, final Long executeTime) {
		if (!UserManager.getInstance().isLogin()) {
			return false;
		}
		// A broadcast targets the current room ID and passes null as the receiver.
		HttpUtils.startPostAsyncRequest(
				Url.getInstance().rpcBroadcast(ConnectManager.getInstance().getRoomId()),
				new RpcBlock(ConnectManager.getInstance().getSessionId(), UserManager.getInstance().getUserId(),
						UserManager.getInstance().getLoginId(), UserManager.getInstance().getRole(), UserManager
								.getInstance().getUserNickname(), ConnectManager.getInstance().getSessionId(), null,
						msg, msgType, executeTime).tlv(), TAG_REQUEST_BROADCAST, this);
		return true;
	}

	/**
	 * Receive RPC messages
	 * 
	 * @param rpc
	 */
	public void onRPC(final RpcBlock rpc) {
		// RPCs are not stored, only handed to each listener in registration order.
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onRpcRecv(rpc.getBean());
		}
	}

	@Override
	public void GB_requestDidSuccess(String res, int tag) {
		// Responses are only logged and never reach listeners.
		if (tag == TAG_REQUEST_BROADCAST) {
			Log.e("TAG_REQUEST_BROADCAST", "res:" + res);
		}
		if (tag == TAG_REQUEST_UNICAST) {
			Log.e("TAG_REQUEST_UNICAST", "res:" + res);
		}
	}

	/**
	 * A failed RPC is neither reported nor retried.
	 */
	@Override
	public void GB_requestDidFailed(int tag) {
	}

}
