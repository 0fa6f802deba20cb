package tv.buka.sdk.manager;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.buka.sdk.config.Url;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.block.ChatBlock;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.utils.HttpUtils;

/**
 * Send chat information
 * 
 * 
 */
public class ChatManager extends Manager<ChatListener> implements NetWorkListener {

	/**
	 * Static inner class implement ChatManager single instance
	 * 
	 * 
	 */
	private static class LazyHolder {
		/**
		 * ChatManager single instance
		 */
		private static final ChatManager INSTANCE = new ChatManager();
	}

	/**
	 * Container of ChatManager single instance
	 * 
	 * @return ChatManager single instance
	 */
	public static final ChatManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * Chat Request by group message
	 */
	private final int TAG_REQUEST_BROADCAST = 1;
	/**
	 * Chat Request by single people message
	 */
	private final int TAG_REQUEST_UNICAST = 2;

	/**
	 * Array that storage chatting information
	 */
	private ArrayList<Chat> mChatList = null;

	/**
	 * Array that storage chatting information create a method for object
	 */
	private ChatManager() {
		mChatList = new ArrayList<Chat>();
	}

	/**
	 * Send the chat to a specified user
	 * 
	 * @param receiverId Chat receive users
	 * @param msg Send information
	 * @return true:send;false
	 */
	public boolean sendChatMsg(final String receiverId, final String msg) {
		// Returns false without sending. True only means the asynchronous post was started, not
		// that the message was delivered.
		if (!UserManager.getInstance().isLogin()) {
			return false;
		}
		if (msg == null) {
			return false;
		}
		// receiverId goes into the URL and the block unchecked. The session ID fills two ChatBlock
		// arguments.
		HttpUtils
				.startPostAsyncRequest(
						Url.getInstance().chatUnicast(receiverId),
						new ChatBlock(ConnectManager.getInstance().getSessionId(), UserManager.getInstance()
								.getUserId(), UserManager.getInstance().getLoginId(), UserManager.getInstance()
								.getRole(), UserManager.getInstance().getUserNickname(), ConnectManager.getInstance()
								.getSessionId(), receiverId, msg).tlv(), TAG_REQUEST_UNICAST, this);
		return true;
	}

	/**
	 * Broadcast message
	 * 
	 * @param msg
	 * @return
	 */
	public boolean sendChatMsg(final String msg) {
		if (!UserManager.getInstance().isLogin()) {
			return false;
		}
		if (msg == null) {
			return false;
		}
		// A broadcast targets the current room ID and passes null as the receiver.
		HttpUtils
				.startPostAsyncRequest(
						Url.getInstance().chatBroadcast(ConnectManager.getInstance().getRoomId()),
						new ChatBlock(ConnectManager.getInstance().getSessionId(), UserManager.getInstance()
								.getUserId(), UserManager.getInstance().getLoginId(), UserManager.getInstance()
								.getRole(), UserManager.getInstance().getUserNickname(), ConnectManager.getInstance()
								.getSessionId(), null, msg).tlv(), TAG_REQUEST_BROADCAST, this);
		return true;
	}

	/**
	 * Received chat message
	 * 
	 * @param chat Chat Messages Body
	 */
	public void onChat(final ChatBlock chat) {
		// The message is stored before listeners run, so getChatList() already holds it during
		// onChatRecv and onChatChanged.
		mChatList.add(chat.getBean());
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onChatRecv(chat.getBean());
			mListenerList.get(i).onChatChanged();
		}
	}

	/**
	 * Received disconnect message
	 */
	public void onDisconnected() {
		// Chat history does not survive a disconnect. Listeners still get onChatChanged.
		clearChatList();
	}

	/**
	 * Clear the chat list
	 */
	public void clearChatList() {
		mChatList.clear();
		for (int i = 0; i < mListenerList.size(); i++) {
			mListenerList.get(i).onChatChanged();
		}
	}

	/**
	 * ChatList for storage
	 * 
	 * @return ChatList for storage
	 */
	public List<Chat> getChatList() {
		// Returns the live list, not a copy, so later messages and clears show through it.
		return mChatList;
	}

	@Override
	public void GB_requestDidSuccess(String res, int tag) {
		// Responses are only logged and never reach listeners.
		if (tag == TAG_REQUEST_BROADCAST) {
			Log.e("TAG_REQUEST_RPC_BROADCAST", "res:" + res);
		}
		if (tag == TAG_REQUEST_UNICAST) {
			Log.e("TAG_REQUEST_RPC_UNICAST", "res:" + res);
		}
	}

	/**
	 * A failed send is neither reported nor retried.
	 */
	@Override
	public void GB_requestDidFailed(int tag) {
	}

}
