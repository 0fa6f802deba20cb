/*
 * Sends string packages to room members through NetManager requests or the signal socket, and
 * hands each received package to every registered listener. All four send paths share the JSON
 * body built by getPkgObject. Broadcasts use roomRequest, request-based unicasts use
 * sessionRequest with a URL chosen by login state, and the socket forms write a Type-coded package
 * with NetManager.sendPackage. The overloads without a receipt pass null for it.
 */
package tv.buka.sdk.v3.manager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.Pkg;
import tv.buka.sdk.listener.PkgListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.PkgManagerListener;
import tv.buka.sdk.listener.secret.SecretPkgManagerListener;
import tv.buka.sdk.manager.Manager;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.pkg.PkgReceiveBean;
import tv.buka.sdk.v3.manager.secret.NetManager;

/**
 * A broadcast goes to the room's other members, or to the listed session ids only. Unicast goes
 * through the room while logged in, else straight to the session.
 */
public class PkgManager extends Manager<PkgListener> implements PkgManagerListener, SecretPkgManagerListener {

    @Override
    public void sendBroadcastPkg(String obj) {
        // With no user list the body has no receive_session_ids key, only "body".
        sendBroadcastPkg(obj, null, null);
    }

    @Override
    public void sendBroadcastPkg(String obj, List<String> users, ReceiptListener<?> receiptListener) {
        NetManager.getInstance().roomRequest(Url.getInstance().roomPkgBroadcast(), getPkgObject(obj, users, null), receiptListener);
    }

    @Override
    public void sendUnicastPkg(String obj, String to) {
        sendUnicastPkg(obj, to, null);
    }

    @Override
    public void sendUnicastPkg(String obj, String to, ReceiptListener<?> receiptListener) {
        // Example's package step runs after login, so isLogin is true there and the room unicast
        // URL is used.
        String url = BukaSDKManager.getUserManager().isLogin() ? Url.getInstance().roomPkgUnicast() : Url.getInstance().sessionPkgUnicast();
        NetManager.getInstance().sessionRequest(url, getPkgObject(obj, null, to), receiptListener);
    }

    @Override
    public void sendBroadcastPkgWithSocket(String obj, List<String> users, ReceiptListener<?> receiptListener) {
        // Only the socket broadcast checks login first: when checkLogin returns false nothing is
        // sent. The socket unicast below sends without this check.
        if (NetManager.getInstance().checkLogin(receiptListener)) {
            NetManager.getInstance().sendPackage(Type.V3_C2S_PKG_BROADCAST, getPkgObject(obj, users, null).toString(), receiptListener);
        }
    }

    @Override
    public void sendUnicastPkgWithSocket(String obj, String to, ReceiptListener<?> receiptListener) {
        NetManager.getInstance().sendPackage(Type.V3_C2S_PKG_UNICAST, getPkgObject(obj, null, to).toString(), receiptListener);
    }

    /**
     * For obj "ping", no users and to "s1" the body is {"body":"ping","receive_session_id":"s1"}.
     * For users ["a","b"] and to null it holds body and receive_session_ids ["a","b"], because
     * org.json drops a key that is put with null.
     */
    private JSONObject getPkgObject(String obj, List<String> users, String to) {
        JSONObject object = new JSONObject();
        try {
            object.put("body", obj);
            if (users != null) {
                object.put("receive_session_ids", new JSONArray(users));
            }
            object.put("receive_session_id", to);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void onSecretPkgReceive(Object pkgReceiveBean) {
        // The argument must be a PkgReceiveBean; any other type fails with a ClassCastException.
        Pkg pkg = ((PkgReceiveBean) pkgReceiveBean).toPkg();
        // Each registered listener receives the same Pkg instance, in list order.
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onPkgReceive(pkg);
        }
    }
}
