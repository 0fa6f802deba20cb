/*
 * Passes each received chat message to every registered chat listener, and keeps a separate list
 * of messages that subclasses can clear, read and append to. Receiving a message does not store
 * it; a caller must also call addChat to keep it.
 */
package tv.buka.sdk.manager.secret;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.manager.Manager;

public class BaseChatManager extends Manager<ChatListener> {
	/**
	 * 接收一条聊天消息
	 * @param chat 一条聊天消息
	 */
	protected void onChatReceive(Chat chat) {
		for (int i = 0; i < getListenerArr().size(); i++) {
			getListenerArr().get(i).onChatReceive(chat);
		}
	}
	
	/**
	 * Copy-on-write list, so a caller iterating the live list returned by getChatArr is not
	 * disturbed by a concurrent add or clear.
	 */
	private CopyOnWriteArrayList<Chat> chatArr = new CopyOnWriteArrayList<Chat>();
	/**
	 * 数据：清空聊天消息列表
	 */
	protected void clearChatArr() {
		chatArr.clear();
	}
	/**
	 * 数据：获取聊天消息列表
	 * @return 当前聊天消息列表
	 */
	protected List<Chat> getChatArr() {
		return chatArr;
	}
	/**
	 * 数据：从最尾部添加一条聊天消息到列表中
	 * @param chat 一条聊天消息
	 */
	protected void addChat(Chat chat) {
		chatArr.add(chat);
	}

}
