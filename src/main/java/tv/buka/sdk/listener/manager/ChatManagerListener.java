package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * 聊天管理：广播、单播、收到的聊天消息列表
 */
public interface ChatManagerListener extends ManagerListener<ChatListener> {

    /**
     * 发送聊天消息到房间
     * @param message 消息内容
     */
    void sendBroadcastChat(String message);

    /**
     * 发送聊天消息到房间
     * @param message 消息内容
     * @param receiptListener
     */
    void sendBroadcastChat(String message, ReceiptListener<?> receiptListener);

    /**
     * 发送聊天消息给一个会话
     * @param message 消息内容
     * @param to 接收人sessionId
     */
    void sendUnicastChat(String message, String to);

    /**
     * 发送聊天消息给一个会话
     * @param message 消息内容
     * @param to 接收人sessionId
     * @param receiptListener
     */
    void sendUnicastChat(String message, String to, ReceiptListener<?> receiptListener);

    /**
     * 收到的聊天消息，按收到的顺序
     * @return
     */
    List<Chat> getChatArr();

    /**
     * 清空聊天消息列表
     */
    void clearChatArr();
}
