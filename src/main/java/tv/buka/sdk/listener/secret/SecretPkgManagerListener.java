package tv.buka.sdk.listener.secret;

/**
 * Called by SignalJNI with a PkgReceiveBean.
 */
public interface SecretPkgManagerListener {

    void onSecretPkgReceive(Object pkg);
}
