package tv.buka.sdk.listener;

/**
 * Rpc级别，随Rpc发出，接收方在 Rpc.getLevel 中读到
 */
public interface RpcLevel {

    int getLevel();
}
