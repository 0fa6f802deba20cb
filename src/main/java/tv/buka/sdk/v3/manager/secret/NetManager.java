/*
 * Picks the signalling server and sends the v3 managers' HTTP requests. loadServer fetches the
 * server list, stores it in serverArr and tells the connect manager. checkServer then tries each
 * entry in turn until one passes, and changeServer sets httpIp and the two ports from that entry.
 * roomRequest, sessionRequest and checkLogin gate requests on login and connection and add the
 * session token. sendPackage writes a TLV package onto the open signalling link.
 */
package tv.buka.sdk.v3.manager.secret;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.NetWorkListener;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;

/**
 * Keeps the signalling server in use, chosen from Url.serverSelect's list, and sends the room and
 * session requests of the v3 managers.
 */
public class NetManager {

    /**
     * Class initialization of the holder creates the single instance on the first getInstance
     * call.
     */
    private static class LazyHolder {
        private static final NetManager INSTANCE = new NetManager();
    }

    public static final NetManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 路标服务（信令服务列表）的默认地址，占位主机；运行时由 BukaSDK.setSingalServerGroupUrl 给出
     */
    private final String roadMarkIp = "roadmark.vendor.example";
    private final int roadMarkPort = 80;

    /**
     * Each entry is {"ip":…,"http_port":…,"signal_port":…}, in the order the list gave them.
     */
    private List<JSONObject> serverArr = new ArrayList<>();

    /**
     * httpIp stays null until a server has passed Url.assistOk; the port is set before the check,
     * since assistOk reads it.
     */
    private String httpIp;
    private int httpPort;
    private int signalPort;

    public String getRoadMarkIp() {
        return roadMarkIp;
    }

    public int getRoadMarkPort() {
        return roadMarkPort;
    }

    public String getHttpIp() {
        return httpIp;
    }

    public int getHttpPort() {
        return httpPort;
    }

    /**
     * 信令服务与HTTP服务在同一主机
     */
    public int getSignalPort() {
        return signalPort;
    }

    public List<String> getServerArr() {
        // A new list of hosts is built on each call, in list order, so callers never hold
        // serverArr itself. An entry without an ip gives "".
        List<String> hosts = new ArrayList<>();
        for (JSONObject server : serverArr) {
            hosts.add(server.optString("ip"));
        }
        return hosts;
    }

    /**
     * 切换到列表中的服务器
     * @return 列表中没有这个主机时返回false
     */
    public boolean changeServer(String host) {
        // Only a host present in the current list is accepted. A null host matches nothing and
        // returns false, which leaves the server in use unchanged.
        for (JSONObject server : serverArr) {
            if (server.optString("ip").equals(host)) {
                httpIp = host;
                httpPort = server.optInt("http_port");
                signalPort = server.optInt("signal_port");
                return true;
            }
        }
        return false;
    }

    /**
     * 加载信令服务列表，并选出第一个通过验证的服务器。结果交给回执；没有回执时，错误交给LogManager
     */
    public void loadServer(final ReceiptListener receiptListener) {
        HttpUtils.startPostAsyncRequest(Url.getInstance().serverSelect(), "{}", 1, new NetWorkListener() {
            @Override
            public void requestDidSuccess(String res, int tag) {
                // A body that ResponseUtils does not count as success goes to the receipt
                // unformatted.
                if (!ResponseUtils.isSuccessStr(res)) {
                    onLoadError(receiptListener, res);
                    return;
                }
                List<JSONObject> servers = new ArrayList<>();
                try {
                    // Catching NullPointerException as well turns an answer without usable data
                    // into the same unknown-list error.
                    JSONArray array = ResponseUtils.getDataJSONObject(res).getJSONArray("server_list");
                    for (int i = 0; i < array.length(); i++) {
                        servers.add(array.getJSONObject(i));
                    }
                } catch (JSONException | NullPointerException e) {
                    onLoadError(receiptListener, BukaSDK.formatUnknownError("信令服务列表:" + res));
                    return;
                }
                // serverArr is replaced only after every entry has parsed, so a broken answer
                // leaves the old list in place.
                serverArr = servers;
                // The connect manager hears of the new list before any server is checked.
                // getServerArr already shows the new list while httpIp may still hold the previous
                // host.
                BukaSDKManager.getSecretConnectManager().onSecretServerArrChanged();
                checkServer(0, receiptListener);
            }

            @Override
            public void requestDidFailed(String res, int tag) {
                onLoadError(receiptListener, BukaSDK.formatHttpError(res));
            }
        });
    }

    /**
     * Tries the servers in list order; the first that answers Url.assistOk becomes the one in use.
     */
    private void checkServer(final int index, final ReceiptListener receiptListener) {
        // Example: with two entries whose checks both fail, the calls for index 0 and 1 move on
        // and index 2 ends here. An empty list ends at index 0.
        if (index >= serverArr.size()) {
            onLoadError(receiptListener, BukaSDK.formatOperationError("没有可用的信令服务"));
            return;
        }
        final JSONObject server = serverArr.get(index);
        httpPort = server.optInt("http_port");
        HttpUtils.startPostAsyncRequest(Url.getInstance().assistOk(server.optString("ip")), 1, new NetWorkListener() {
            @Override
            public void requestDidSuccess(String res, int tag) {
                if (!ResponseUtils.isSuccessStr(res)) {
                    // A non-success answer and a failed request both move on to the next entry, so
                    // one bad server does not stop the search.
                    checkServer(index + 1, receiptListener);
                    return;
                }
                // changeServer finds this entry again by its ip and copies both ports from it, and
                // the receipt then gets the chosen host.
                changeServer(server.optString("ip"));
                if (receiptListener != null) {
                    receiptListener.onSuccess(httpIp);
                }
            }

            @Override
            public void requestDidFailed(String res, int tag) {
                checkServer(index + 1, receiptListener);
            }
        });
    }

    /**
     * Without a receipt, load errors go to LogManager, so they are still reported.
     */
    private void onLoadError(ReceiptListener receiptListener, String error) {
        if (receiptListener != null) {
            receiptListener.onError(error);
        } else {
            BukaSDKManager.getLogManager().onSecretError(error);
        }
    }

    /**
     * 是否已登录房间；没有时回调错误
     */
    public boolean checkLogin(ReceiptListener receiptListener) {
        if (BukaSDKManager.getUserManager().isLogin()) {
            return true;
        }
        if (receiptListener != null) {
            receiptListener.onError(BukaSDK.formatOperationError("没登录房间"));
        }
        return false;
    }

    /**
     * 房间请求：要求已登录房间
     */
    public void roomRequest(String url, JSONObject object, ReceiptListener receiptListener) {
        if (checkLogin(receiptListener)) {
            sessionRequest(url, object, receiptListener);
        }
    }

    /**
     * 会话请求：带上session_token发出，成功时回执得到应答内容
     */
    public void sessionRequest(String url, JSONObject object, final ReceiptListener receiptListener) {
        // No request is sent without a connection. The caller learns of this only if a receipt is
        // given.
        if (!BukaSDKManager.getConnectManager().isConnect()) {
            if (receiptListener != null) {
                receiptListener.onError(BukaSDK.formatOperationError("没有建立连接"));
            }
            return;
        }
        try {
            // The token is written into the caller's own object, so a JSONObject reused for
            // another request already carries it.
            object.put("session_token", BukaSDKManager.getConnectManager().getSession().getSession_token());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.startPostAsyncRequest(url, object.toString(), 1, new NetWorkListener() {
            @Override
            public void requestDidSuccess(String res, int tag) {
                // Without a receipt the request still goes out, and its answer is dropped.
                if (receiptListener == null) {
                    return;
                }
                if (!ResponseUtils.isSuccessStr(res)) {
                    // A server-side failure passes the raw body, while a transport failure below
                    // is formatted as an HTTP error.
                    receiptListener.onError(res);
                    return;
                }
                receiptListener.onSuccess(res);
            }

            @Override
            public void requestDidFailed(String res, int tag) {
                if (receiptListener != null) {
                    receiptListener.onError(BukaSDK.formatHttpError(res));
                }
            }
        });
    }

    /**
     * 通过已打开的信令连接发一个包；连接没打开时回调错误
     */
    public void sendPackage(char type, String content, ReceiptListener receiptListener) {
        byte[] tlv = PackageBean.writeTlv(type, content);
        // SendMsg returns 0 when the package went onto the link. Any other code is reported as the
        // link not being open, and a success delivers null data.
        int code = SignalJNI.getInstance().SendMsg(tlv, tlv.length);
        if (receiptListener == null) {
            return;
        }
        if (code == 0) {
            receiptListener.onSuccess(null);
        } else {
            receiptListener.onError(BukaSDK.formatOperationError("信令连接没有打开"));
        }
    }
}
