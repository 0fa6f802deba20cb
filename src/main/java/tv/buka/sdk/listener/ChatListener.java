package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Chat;

/**
 * 聊天消息通知接口
 */
public interface ChatListener {

    /**
     * 收到一条聊天消息
     * @param chat 聊天消息
     */
    void onChatReceive(Chat chat);
}
