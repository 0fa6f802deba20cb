/*
 * Sends Rpc calls to the whole room or to one session, and hands received ones to the registered
 * RpcListeners. Every send overload folds into the full broadcast or unicast form. That form
 * builds one JSON body in getRpcObject and passes it to NetManager, either as an HTTP room or
 * session request or, in the WithSocket forms, as a TLV package over the signalling link. Received
 * packages arrive at onSecretRpcReceive, become one Rpc, and go to each listener in list order.
 */
package tv.buka.sdk.v3.manager;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.RpcLevel;
import tv.buka.sdk.listener.RpcListener;
import tv.buka.sdk.listener.manager.RpcManagerListener;
import tv.buka.sdk.listener.secret.SecretRpcManagerListener;
import tv.buka.sdk.manager.Manager;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.pkg.RpcReceiveBean;
import tv.buka.sdk.v3.manager.secret.NetManager;

/**
 * An Rpc travels as message {"method_name":…,"parameter":…}, with the tag as type, the timeout as
 * delay and the level's number (0 without a level). The server keeps a broadcast with a nonzero tag
 * as the room's snapshot under that tag. Unicast goes through the room while logged in, else
 * straight to the session.
 */
public class RpcManager extends Manager<RpcListener> implements RpcManagerListener, SecretRpcManagerListener {

    /**
     * The short overloads pass null for whatever they lack. The body then carries level 0 and no
     * parameter key, and without a callback the answer and any error are dropped.
     */
    @Override
    public void sendBroadcastRpc(String methodName, long tag, int timeout) {
        sendBroadcastRpc(methodName, null, tag, timeout, null, null);
    }

    @Override
    public void sendBroadcastRpc(String methodName, String parameter, long tag, int timeout) {
        sendBroadcastRpc(methodName, parameter, tag, timeout, null, null);
    }

    @Override
    public void sendBroadcastRpc(String methodName, long tag, int timeout, ReceiptListener<?> callback) {
        sendBroadcastRpc(methodName, null, tag, timeout, null, callback);
    }

    @Override
    public void sendBroadcastRpc(String methodName, String parameter, long tag, int timeout, ReceiptListener<?> callback) {
        sendBroadcastRpc(methodName, parameter, tag, timeout, null, callback);
    }

    @Override
    public void sendBroadcastRpc(String methodName, String parameter, long tag, int timeout, RpcLevel level, ReceiptListener<?> callback) {
        // roomRequest answers the callback with an error and sends nothing when no room is logged
        // in or no link is up. The null target leaves broadcasts without a receive_session_id.
        NetManager.getInstance().roomRequest(Url.getInstance().roomRpcBroadcast(),
                getRpcObject(methodName, parameter, tag, timeout, level, null), callback);
    }

    @Override
    public void sendUnicastRpc(String methodName, long tag, int timeout, String to) {
        sendUnicastRpc(methodName, null, tag, timeout, to, null, null);
    }

    @Override
    public void sendUnicastRpc(String methodName, String parameter, long tag, int timeout, String to) {
        sendUnicastRpc(methodName, parameter, tag, timeout, to, null, null);
    }

    @Override
    public void sendUnicastRpc(String methodName, long tag, int timeout, String to, ReceiptListener<?> callback) {
        sendUnicastRpc(methodName, null, tag, timeout, to, null, callback);
    }

    @Override
    public void sendUnicastRpc(String methodName, String parameter, long tag, int timeout, String to, ReceiptListener<?> callback) {
        sendUnicastRpc(methodName, parameter, tag, timeout, to, null, callback);
    }

    @Override
    public void sendUnicastRpc(String methodName, String parameter, long tag, int timeout, String to, RpcLevel level, ReceiptListener<?> callback) {
        // This goes through sessionRequest rather than roomRequest, so no login is required. Login
        // only picks the room URL over the session one; sessionRequest still checks the
        // connection.
        String url = BukaSDKManager.getUserManager().isLogin() ? Url.getInstance().roomRpcUnicast() : Url.getInstance().sessionRpcUnicast();
        NetManager.getInstance().sessionRequest(url, getRpcObject(methodName, parameter, tag, timeout, level, to), callback);
    }

    /**
     * 删除房间中该标签的快照
     */
    @Override
    public void deleteSnapshot(String tag, ReceiptListener<?> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("tag", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetManager.getInstance().roomRequest(Url.getInstance().roomSnapshotDelete(), object, callback);
    }

    @Override
    public void sendBroadcastRpcWithSocket(String methodName, long tag, int timeout, ReceiptListener<?> callback) {
        // Only the broadcast form checks the login here. sendPackage itself fails the callback
        // only when SignalJNI reports the link closed.
        if (NetManager.getInstance().checkLogin(callback)) {
            NetManager.getInstance().sendPackage(Type.V3_C2S_RPC_BROADCAST, getRpcObject(methodName, null, tag, timeout, null, null).toString(), callback);
        }
    }

    @Override
    public void sendUnicastRpcWithSocket(String methodName, long tag, int timeout, String to, ReceiptListener<?> callback) {
        // No login check comes first, and neither parameter nor level is sent, so the body carries
        // level 0.
        NetManager.getInstance().sendPackage(Type.V3_C2S_RPC_UNICAST, getRpcObject(methodName, null, tag, timeout, null, to).toString(), callback);
    }

    /**
     * Example: methodName "draw", parameter "p", tag 5, timeout 10, level null and to null give
     * {"message":"{\"method_name\":\"draw\",\"parameter\":\"p\"}","type":5,"delay":10,"level":0}.
     */
    private JSONObject getRpcObject(String methodName, String parameter, long tag, int timeout, RpcLevel level, String to) {
        JSONObject object = new JSONObject();
        try {
            JSONObject message = new JSONObject();
            message.put("method_name", methodName);
            // org.json's put removes the key for a null value. A null parameter therefore leaves
            // the message without a parameter key, and a null to does the same for
            // receive_session_id.
            message.put("parameter", parameter);
            // The message is stored as a string, not as a nested object, so a receiver parses it a
            // second time to reach method_name.
            object.put("message", message.toString());
            object.put("type", tag);
            object.put("delay", timeout);
            object.put("level", level == null ? 0 : level.getLevel());
            object.put("receive_session_id", to);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void onSecretRpcReceive(Object rpcReceiveBean) {
        // The package is converted once, and the same Rpc object reaches every listener.
        Rpc rpc = ((RpcReceiveBean) rpcReceiveBean).toRpc();
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onRpcReceive(rpc);
        }
    }
}
