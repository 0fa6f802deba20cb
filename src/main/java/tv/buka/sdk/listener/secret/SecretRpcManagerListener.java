package tv.buka.sdk.listener.secret;

/**
 * Called by SignalJNI with a RpcReceiveBean.
 */
public interface SecretRpcManagerListener {

    void onSecretRpcReceive(Object rpc);
}
