/*
 * Sends chat messages as NetManager room requests and turns received chat beans into Chat objects,
 * which are stored in the inherited list and then announced to listeners. Broadcast and unicast
 * build the same JSON body; only the URL and whether receive_session_id is set differ. The
 * overloads without a receipt pass null for it.
 */
package tv.buka.sdk.v3.manager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.ChatManagerListener;
import tv.buka.sdk.listener.secret.SecretChatManagerListener;
import tv.buka.sdk.manager.secret.BaseChatManager;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.pkg.ChatReceiveBean;
import tv.buka.sdk.v3.manager.secret.NetManager;

/**
 * Sent messages come back from the server like received ones, so the chat list holds both.
 */
public class ChatManager extends BaseChatManager implements ChatManagerListener, SecretChatManagerListener {

    @Override
    public void sendBroadcastChat(String message) {
        sendBroadcastChat(message, null);
    }

    @Override
    public void sendBroadcastChat(String message, ReceiptListener<?> receiptListener) {
        NetManager.getInstance().roomRequest(Url.getInstance().roomChatBroadcast(), getChatObject(message, null), receiptListener);
    }

    @Override
    public void sendUnicastChat(String message, String to) {
        sendUnicastChat(message, to, null);
    }

    @Override
    public void sendUnicastChat(String message, String to, ReceiptListener<?> receiptListener) {
        NetManager.getInstance().roomRequest(Url.getInstance().roomChatUnicast(), getChatObject(message, to), receiptListener);
    }

    /**
     * org.json's put with a null value removes the key, so a broadcast of "hi" sends
     * {"message":"hi"} and a unicast to "s1" adds "receive_session_id":"s1".
     */
    private JSONObject getChatObject(String message, String to) {
        JSONObject object = new JSONObject();
        try {
            object.put("message", message);
            object.put("receive_session_id", to);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public List<Chat> getChatArr() {
        // Only delegates to BaseChatManager, which keeps the list that addChat fills.
        return super.getChatArr();
    }

    @Override
    public void clearChatArr() {
        super.clearChatArr();
    }

    @Override
    public void onSecretChatReceive(Object chatReceiveBean) {
        // The argument must be a ChatReceiveBean; any other type fails here with a
        // ClassCastException.
        Chat chat = ((ChatReceiveBean) chatReceiveBean).toChat();
        // The message is stored before listeners run, so a listener that calls getChatArr already
        // sees it.
        addChat(chat);
        onChatReceive(chat);
    }
}
