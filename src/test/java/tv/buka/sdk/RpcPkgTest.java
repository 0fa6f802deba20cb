package tv.buka.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.Pkg;
import tv.buka.sdk.entity.Rpc;
import tv.buka.sdk.listener.PkgListener;
import tv.buka.sdk.listener.RpcListener;
import tv.buka.sdk.listener.manager.PkgManagerListener;
import tv.buka.sdk.listener.manager.RpcManagerListener;

public class RpcPkgTest extends BukaTestCase {

    private RpcManagerListener rpcManager;
    private PkgManagerListener pkgManager;
    /**
     * One recorder serves both listeners; JUnit builds a new test object for each method, so every
     * test starts with a fresh one.
     */
    private final Calls calls = new Calls();

    /**
     * Registration runs before each test body, so callbacks caused by the test's own login are
     * already recorded.
     */
    @Before
    public void managers() {
        rpcManager = BukaSDKManager.getRpcManager();
        pkgManager = BukaSDKManager.getPkgManager();
        rpcManager.addListener(calls.of(RpcListener.class));
        pkgManager.addListener(calls.of(PkgListener.class));
    }

    @Test
    public void rpcToTheRoomAndBack() throws Exception {
        login("alice", "room-rpc", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-rpc", "bob");
            Receipt<Object> sent = new Receipt<>();
            // The delay of 2000 and the level supplier's 3 must arrive unchanged in bob's package,
            // as asserted below. The third argument, 0 here, is the one
            // aTaggedRpcStaysAsTheRoomsSnapshot sets to 5 to keep a snapshot.
            rpcManager.sendBroadcastRpc("draw", "{\"x\":1}", 0, 2000, () -> 3, sent);
            sent.await();
            // next drops any earlier packages of other types from bob's queue until the RPC
            // package arrives.
            JSONObject rpc = bob.next(Type.V3_S2C_RPC_RECEIVE);
            // The RPC body travels as a JSON string inside the package's JSON, so it is parsed a
            // second time.
            JSONObject message = new JSONObject(rpc.getString("message"));
            assertEquals("draw", message.getString("method_name"));
            assertEquals("{\"x\":1}", message.getString("parameter"));
            assertEquals(2000, rpc.getInt("delay"));
            assertEquals(3, rpc.getInt("level"));
            assertEquals(selfId(), rpc.getString("send_session_id"));

            // Bob's HTTP call carries his session_token, so the SDK must see bob's sessionId as
            // the sender.
            bob.post("room/rpc/broadcast.do", new JSONObject().put("message", "{\"method_name\":\"erase\"}").put("level", 1));
            // The second argument of the recorded onRpcReceive call is the Rpc entity.
            Rpc received = (Rpc) calls.await("onRpcReceive")[1];
            assertEquals(bob.sessionId, received.getSend_session_id());
            assertEquals("erase", new JSONObject(received.getMessage()).getString("method_name"));
            assertEquals(1, received.getLevel());
        }
    }

    @Test
    public void unicastRpcGoesThroughTheRoomOrStraightToTheSession() throws Exception {
        login("alice", "room-rpc-unicast", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-rpc-unicast", "bob");
            rpcManager.sendUnicastRpc("ping", 0, 1000, bob.sessionId);
            JSONObject rpc = bob.next(Type.V3_S2C_RPC_RECEIVE);
            assertEquals(bob.sessionId, rpc.getString("receive_session_id"));
            // A unicast arrives with send_type 1, where the broadcast in
            // withSocketFormsGoOverTheSignallingLink arrives with 0.
            assertEquals(1, rpc.getInt("send_type"));

            // After logout the SDK is out of the room, yet a unicast to bob's known session must
            // still reach him.
            BukaSDKManager.getUserManager().logout();
            await(() -> !BukaSDKManager.getUserManager().isLogin());
            Receipt<Object> sent = new Receipt<>();
            // This overload takes a null parameter and a receipt, whose success confirms the send
            // went through without a room.
            rpcManager.sendUnicastRpc("outside", null, 0, 0, bob.sessionId, sent);
            sent.await();
            assertEquals("outside", new JSONObject(bob.next(Type.V3_S2C_RPC_RECEIVE).getString("message")).getString("method_name"));
        }
    }

    @Test
    public void aTaggedRpcStaysAsTheRoomsSnapshot() throws Exception {
        login("alice", "room-rpc-snapshot", "alice");
        rpcManager.sendBroadcastRpc("page", "3", 5, 0);
        try (Peer bob = new Peer("bob"); Peer carol = new Peer("carol")) {
            // Bob's join is repeated until its answer lists the snapshot, which covers the
            // unawaited send. join throws checked exceptions, which the condition lambda has to
            // wrap.
            await(() -> {
                try {
                    return new JSONObject(bob.join("room-rpc-snapshot", "bob")).getJSONObject("snapshot_map").has("5");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            Receipt<Object> deleted = new Receipt<>();
            rpcManager.deleteSnapshot("5", deleted);
            deleted.await();
            // Carol joins only after the delete is acknowledged, so her answer must show the room
            // without the snapshot.
            assertFalse(new JSONObject(carol.join("room-rpc-snapshot", "carol")).getJSONObject("snapshot_map").has("5"));
            Receipt<Object> again = new Receipt<>();
            rpcManager.deleteSnapshot("5", again);
            // A second delete of the same tag must fail, with errorcode 1004 in the JSON text of
            // the error.
            assertEquals(1004, new JSONObject(again.awaitError().toString()).getInt("errorcode"));
        }
    }

    @Test
    public void packagesToTheRoomToSomeAndToOne() throws Exception {
        login("alice", "room-pkg", "alice");
        try (Peer bob = new Peer("bob"); Peer carol = new Peer("carol")) {
            bob.join("room-pkg", "bob");
            carol.join("room-pkg", "carol");
            // Without a receipt, each peer's next simply waits until its own copy of the package
            // arrives.
            pkgManager.sendBroadcastPkg("to all");
            assertEquals("to all", bob.next(Type.V3_S2C_PKG_RECEVICE).getString("body"));
            assertEquals("to all", carol.next(Type.V3_S2C_PKG_RECEVICE).getString("body"));

            Receipt<Object> some = new Receipt<>();
            // Only bob's session is listed, so carol's next package has to be the unicast below;
            // if she had received "to bob", her assertion would fail.
            pkgManager.sendBroadcastPkg("to bob", Collections.singletonList(bob.sessionId), some);
            some.await();
            pkgManager.sendUnicastPkg("to carol", carol.sessionId);
            assertEquals("to bob", bob.next(Type.V3_S2C_PKG_RECEVICE).getString("body"));
            assertEquals("to carol", carol.next(Type.V3_S2C_PKG_RECEVICE).getString("body"));

            // receive_session_id names the SDK's own session, and the Pkg reaches the listener as
            // the second argument of onPkgReceive.
            bob.post("room/pkg/unicast.do", new JSONObject().put("body", "to alice").put("receive_session_id", selfId()));
            assertEquals("to alice", ((Pkg) calls.await("onPkgReceive")[1]).getBody());
        }
    }

    @Test
    public void withSocketFormsGoOverTheSignallingLink() throws Exception {
        login("alice", "room-socket", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-socket", "bob");
            Receipt<Object> broadcastRpc = new Receipt<>();
            rpcManager.sendBroadcastRpcWithSocket("s", 0, 0, broadcastRpc);
            broadcastRpc.await();
            assertEquals(0, bob.next(Type.V3_S2C_RPC_RECEIVE).getInt("send_type"));
            // This receipt is never awaited; bob.next alone waits for delivery, the same as for
            // the broadcast package below.
            rpcManager.sendUnicastRpcWithSocket("t", 0, 0, bob.sessionId, new Receipt<>());
            assertEquals(bob.sessionId, bob.next(Type.V3_S2C_RPC_RECEIVE).getString("receive_session_id"));
            pkgManager.sendBroadcastPkgWithSocket("u", null, new Receipt<>());
            assertEquals("u", bob.next(Type.V3_S2C_PKG_RECEVICE).getString("body"));
            Receipt<Object> unicastPkg = new Receipt<>();
            pkgManager.sendUnicastPkgWithSocket("v", bob.sessionId, unicastPkg);
            unicastPkg.await();
            assertEquals("v", bob.next(Type.V3_S2C_PKG_RECEVICE).getString("body"));
        }
    }

    @Test
    public void callsThatCannotBeMadeFailThroughTheirReceipt() throws Exception {
        // The SDK is connected but in no room, so each room-bound call reports the same error text
        // through its receipt instead of throwing.
        connect("alice");
        Receipt<Object> rpc = new Receipt<>();
        rpcManager.sendBroadcastRpc("draw", 0, 0, rpc);
        assertTrue(rpc.awaitError().toString().contains("没登录房间"));
        Receipt<Object> socketRpc = new Receipt<>();
        rpcManager.sendBroadcastRpcWithSocket("draw", 0, 0, socketRpc);
        assertTrue(socketRpc.awaitError().toString().contains("没登录房间"));
        Receipt<Object> pkg = new Receipt<>();
        pkgManager.sendBroadcastPkg("body", null, pkg);
        assertTrue(pkg.awaitError().toString().contains("没登录房间"));

        Receipt<Object> unknown = new Receipt<>();
        // Unlike the broadcast calls above, this unicast does not fail with the room text: its
        // error is JSON holding errorcode 1003.
        pkgManager.sendUnicastPkg("body", "s-unknown", unknown);
        assertEquals(1003, new JSONObject(unknown.awaitError().toString()).getInt("errorcode"));

        // Once the SDK is disconnected, the socket form of the same call fails with a different
        // error text.
        BukaSDKManager.getConnectManager().disconnect();
        Receipt<Object> closed = new Receipt<>();
        pkgManager.sendUnicastPkgWithSocket("body", "s-unknown", closed);
        assertTrue(closed.awaitError().toString().contains("信令连接没有打开"));
    }
}
