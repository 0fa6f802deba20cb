package tv.buka.sdk.listener.secret;

/**
 * Called by SignalJNI with a ChatReceiveBean.
 */
public interface SecretChatManagerListener {

    void onSecretChatReceive(Object chat);
}
