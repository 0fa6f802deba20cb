package tv.buka.sdk.v3.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.config.Type;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.manager.ConnectManagerListener;
import tv.buka.sdk.listener.secret.SecretConnectManagerListener;
import tv.buka.sdk.manager.secret.BaseConnectManager;
import tv.buka.sdk.utils.JsonUtils;
import tv.buka.sdk.v3.entity.pkg.SessionBean;
import tv.buka.sdk.v3.manager.secret.NetManager;

/**
 * Drives SignalJNI: the link is opened to NetManager's server, the Subscribe is sent once it is up,
 * and the session from the answering Type.V3_S2C_SESSION package makes the connection. A lost link
 * clears the session and is opened again until disconnect is called.
 */
public class ConnectManager extends BaseConnectManager implements ConnectManagerListener, SecretConnectManagerListener {

    private static final long RECONNECT_DELAY = 2000;

    /**
     * True from connect until disconnect or a session-off package; a lost link is reopened only
     * while it holds.
     */
    private boolean autoConnect;
    /**
     * True while a link is being opened and no session has come yet.
     */
    private boolean connecting;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (autoConnect) {
                openService();
            }
        }
    };

    @Override
    public boolean isConnect() {
        return super.isConnect();
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    /**
     * @param userId 用户ID：写进订阅，也交给媒体引擎
     * @param version 版本，写进订阅
     */
    @Override
    public synchronized void connect(String userId, String version, ReceiptListener<?> receiptListener) {
        secretAddReceiptListener(receiptListener);
        getSubscribe().setUse_id(userId);
        getSubscribe().setVersion(version);
        ((MediaManager) BukaSDKManager.getMediaManager()).setUserId(userId);
        if (isConnect()) {
            onSecretExecuteReceiptListenerOnSuccess(getSession());
            return;
        }
        if (connecting) {
            return;
        }
        autoConnect = true;
        connecting = true;
        // Without a checked server (start() not called, or still loading) the list is loaded
        // first.
        if (NetManager.getInstance().getHttpIp() != null) {
            openService();
            return;
        }
        NetManager.getInstance().loadServer(new ReceiptListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                openService();
            }

            @Override
            public void onError(Object error) {
                autoConnect = false;
                connecting = false;
                onSecretExecuteReceiptListenerOnError(error);
            }
        });
    }

    private void openService() {
        connecting = true;
        String ip = NetManager.getInstance().getHttpIp();
        int port = NetManager.getInstance().getSignalPort();
        SignalJNI.getInstance().StartService();
        if (BukaSDK.canUdp()) {
            SignalJNI.getInstance().CreateUdpService(ip, port);
        } else {
            SignalJNI.getInstance().CreateService(ip, port);
        }
    }

    @Override
    public synchronized void disconnect() {
        autoConnect = false;
        connecting = false;
        handler.removeCallbacks(reconnect);
        SignalJNI.getInstance().CloseService();
        SignalJNI.getInstance().StopService();
        dropSession();
    }

    /**
     * Clears the session and tells the listeners and the user manager, once per session.
     */
    private void dropSession() {
        if (!isConnect()) {
            return;
        }
        setSession(null);
        onSessionDisconnected();
        BukaSDKManager.getSecretUserManagerListener().onSecretSelfDisconnect();
    }

    @Override
    public List<String> getServerArr() {
        return NetManager.getInstance().getServerArr();
    }

    /**
     * An open connection moves to the new server at once; otherwise the next connect uses it.
     */
    @Override
    public synchronized void changeServer(String host) {
        if (!NetManager.getInstance().changeServer(host) || !autoConnect) {
            return;
        }
        handler.removeCallbacks(reconnect);
        SignalJNI.getInstance().CloseService();
        dropSession();
        openService();
    }

    @Override
    public void onSecretConnectStatusChanged(int status) {
        if (status == 0) {
            NetManager.getInstance().sendPackage(Type.V3_C2S_SUBSCRIBE, JsonUtils.toJson(getSubscribe()), null);
            return;
        }
        if (!isConnect()) {
            // The link failed before any session came: waiting receipts hear of it once.
            onSecretExecuteReceiptListenerOnError(BukaSDK.formatOperationError("连接失败:" + status));
        }
        dropSession();
        if (autoConnect) {
            connecting = true;
            handler.removeCallbacks(reconnect);
            handler.postDelayed(reconnect, RECONNECT_DELAY);
        }
    }

    @Override
    public void onSecretConnectSuccess(Object sessionBean) {
        SessionBean bean = (SessionBean) sessionBean;
        connecting = false;
        setSession(bean.toSession());
        onSessionConnected();
        onSecretExecuteReceiptListenerOnSuccess(getSession());
        // Joins the room again when a login was kept from before the link was lost.
        BukaSDKManager.getSecretUserManagerListener().onSecretSelfConnect();
    }

    /**
     * The server has put this session off line; it is not reopened by itself.
     */
    @Override
    public void onSecretSessionOff() {
        autoConnect = false;
        onSessionOff();
    }

    @Override
    public void onSecretPackageLost() {
        onSessionPackageLost();
    }

    @Override
    public void onSecretServerArrChanged() {
        onServerArrChanged();
    }
}
