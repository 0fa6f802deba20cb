/*
 * Declares user and self-connection callbacks whose user and count payloads are typed only as
 * Object.
 */
package tv.buka.sdk.listener.secret;

public interface SecretUserManagerListener {

    void onSecretUserIn(Object user);

    void onSecretUserOut(Object user);

    void onSecretUserChanged(Object user);

    void onSecretUserNumChanged(Object num);

    void onSecretUserDisconnect(Object user);

    void onSecretSelfDisconnect();

    void onSecretSelfConnect();
}
