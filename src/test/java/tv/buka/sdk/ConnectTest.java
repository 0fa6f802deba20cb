/*
 * Drives ConnectManager through a real start against the shared test server. The tests cover
 * loading the server list, opening a session, losing and reopening the link, closing it for good,
 * being put off by a second login, moving to another server and reporting gaps in the package
 * index. Each test records listener calls with Calls and waits for them by name. The tests
 * therefore depend on the callbacks reaching the main looper that await runs.
 */
package tv.buka.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.LogListener;
import tv.buka.sdk.listener.manager.ConnectManagerListener;
import tv.buka.sdk.v3.manager.secret.NetManager;
import tv.buka.stubs.ShadowBkrtcImpl;

public class ConnectTest extends BukaTestCase {

    private ConnectManagerListener connectManager;
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty recorder.
     */
    private final Calls calls = new Calls();

    @Before
    public void managers() {
        connectManager = BukaSDKManager.getConnectManager();
    }

    @Test
    public void startLoadsTheServerList() {
        connectManager.addListener(calls.of(ConnectListener.class));
        // start runs again after the one in setUp, so the list is loaded anew and
        // onServerArrChanged reaches this listener.
        BukaSDK.start();
        calls.await("onServerArrChanged");
        // The hosts come back in the order the server list gave them.
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), connectManager.getServerArr());
    }

    @Test
    public void connectOpensASession() {
        connectManager.addListener(calls.of(ConnectListener.class));
        Receipt<Object> receipt = new Receipt<>();
        connectManager.connect("alice", "1.0", receipt);
        // connect returns before the session exists, and the state reads connecting until the
        // receipt answers.
        assertTrue(connectManager.isConnecting());
        assertFalse(connectManager.isConnect());
        Session session = (Session) receipt.await();
        assertTrue(connectManager.isConnect());
        assertFalse(connectManager.isConnecting());
        assertNotNull(session.getSession_token());
        assertEquals(session.getSession_id(), connectManager.getSession().getSession_id());
        assertEquals(1, calls.count("onSessionConnected"));
        assertEquals("alice", ShadowBkrtcImpl.userId);
    }

    @Test
    public void connectOverUdpAndFindASilentLinkByTheWatchdog() {
        BukaSDK.udp(true);
        String first = connect("alice").getSession_id();
        connectManager.addListener(calls.of(ConnectListener.class));
        // The keep-alive answers keep SignalJNI's 6 s watchdog quiet.
        idleFor(7000);
        assertTrue(connectManager.isConnect());
        // Closing the links silences the keep-alive. The test expects a disconnect, then a new
        // session with a different id.
        server.closeLinks();
        calls.await("onSessionDisconnected");
        calls.await("onSessionConnected");
        assertNotEquals(first, connectManager.getSession().getSession_id());
    }

    @Test
    public void initRegistersEachManagerUnderBothInterfaces() {
        // Each pair returns the same object, so one manager gets both the public calls and the
        // package callbacks, as RpcManager and StatusManager do by implementing both interfaces.
        assertSame(BukaSDKManager.getConnectManager(), BukaSDKManager.getSecretConnectManager());
        assertSame(BukaSDKManager.getUserManager(), BukaSDKManager.getSecretUserManagerListener());
        assertSame(BukaSDKManager.getChatManager(), BukaSDKManager.getSecretChatManagerListener());
        assertSame(BukaSDKManager.getRpcManager(), BukaSDKManager.getSecretRpcManagerListener());
        assertSame(BukaSDKManager.getStatusManager(), BukaSDKManager.getSecretStatusManagerListener());
        assertSame(BukaSDKManager.getPkgManager(), BukaSDKManager.getSecretPkgManagerListener());
        assertSame(BukaSDKManager.getMediaManager(), BukaSDKManager.getSecretMediaManagerListener());
    }

    @Test
    public void aLostLinkIsOpenedAgain() {
        String first = connect("alice").getSession_id();
        connectManager.addListener(calls.of(ConnectListener.class));
        server.closeLinks();
        calls.await("onSessionDisconnected");
        assertFalse(connectManager.isConnect());
        // Right after the loss, the manager is already connecting again, before onSessionConnected
        // arrives.
        assertTrue(connectManager.isConnecting());
        calls.await("onSessionConnected");
        assertNotEquals(first, connectManager.getSession().getSession_id());
    }

    @Test
    public void disconnectClosesForGood() {
        connect("alice");
        connectManager.addListener(calls.of(ConnectListener.class));
        // disconnect reports onSessionDisconnected once and at once, with no looper run. The 3 s
        // idle then checks that no reconnect starts.
        connectManager.disconnect();
        assertFalse(connectManager.isConnect());
        assertFalse(connectManager.isConnecting());
        assertEquals(1, calls.count("onSessionDisconnected"));
        idleFor(3000);
        assertFalse(connectManager.isConnect());
    }

    @Test
    public void aSecondLoginOfTheUserPutsTheSessionOff() throws Exception {
        connect("alice");
        connectManager.addListener(calls.of(ConnectListener.class));
        // A Peer logging in as the same user makes the server put this session off. Unlike a lost
        // link, no new session follows.
        try (Peer other = new Peer("alice")) {
            calls.await("onSessionOff");
            calls.await("onSessionDisconnected");
            idleFor(3000);
            assertFalse(connectManager.isConnect());
        }
    }

    @Test
    public void changeServerMovesTheConnection() {
        String first = connect("alice").getSession_id();
        // changeServer switches httpIp at once, before the link has moved, and the new session
        // then arrives through the looper.
        connectManager.changeServer("127.0.0.2");
        assertEquals("127.0.0.2", NetManager.getInstance().getHttpIp());
        await(connectManager::isConnect);
        assertNotEquals(first, connectManager.getSession().getSession_id());
    }

    @Test
    public void aBreakInThePackageIndexIsReported() throws Exception {
        connectManager.addListener(calls.of(ConnectListener.class));
        // Example: the first package sets the index to 1, and 1→2 follows on. Then 3→4 skips 2→3
        // and is reported once. Finally 4→5 follows on again, so the count stays at 1.
        receive(Type.V3_S2C_USER_PACKAGE_INDEX, new JSONObject().put("last_index", "0").put("current_index", "1"));
        receive(Type.V3_S2C_USER_NUM, new JSONObject().put("value", 1).put("last_index", "1").put("current_index", "2"));
        assertEquals(0, calls.count("onSessionPackageLost"));
        receive(Type.V3_S2C_USER_NUM, new JSONObject().put("value", 1).put("last_index", "3").put("current_index", "4"));
        assertEquals(1, calls.count("onSessionPackageLost"));
        receive(Type.V3_S2C_USER_NUM, new JSONObject().put("value", 1).put("last_index", "4").put("current_index", "5"));
        assertEquals(1, calls.count("onSessionPackageLost"));
    }

    private static void receive(char type, JSONObject content) {
        byte[] tlv = PackageBean.writeTlv(type, content.toString());
        // The package is fed in as if it came from the signalling link, and 50 ms of looper time
        // lets its handlers run.
        SignalJNI.SignalMsgCallBack(tlv, tlv.length, 0);
        idleFor(50);
    }

    @Test
    public void aServerListThatCannotBeLoadedIsLogged() {
        Calls logs = new Calls();
        BukaSDKManager.getLogManager().addListener(logs.of(LogListener.class));
        // Port 1 refuses the request, so loading the list fails, and the test expects the error to
        // reach the log listeners' onError.
        BukaSDK.setSingalServerGroupUrl("http://127.0.0.1:1/none");
        BukaSDK.start();
        assertEquals(5, logs.await("onError")[1]);
    }
}
