/*
 * Checks the user manager end to end: a test connects and logs alice into a room, lets Peer
 * clients join the same room and post calls, then checks the manager's user list, its listener
 * calls and the packages the peers receive. Asynchronous results come back through a Receipt the
 * test awaits. Listener calls are recorded by calls and fetched by method name. Each test uses a
 * distinct room id.
 */
package tv.buka.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.Num;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.UserListener;
import tv.buka.sdk.listener.manager.UserManagerListener;
import tv.buka.sdk.v3.manager.UserManager;
import tv.buka.sdk.v3.manager.secret.NetManager;

public class UserTest extends BukaTestCase {

    private UserManagerListener userManager;
    /**
     * Records calls made on the listener proxies it hands out, so a test can wait for a callback
     * by name and read its arguments.
     */
    private final Calls calls = new Calls();

    @Before
    public void managers() {
        // Fetched before each test, so each test works on the manager BukaSDKManager hands out at
        // that time.
        userManager = BukaSDKManager.getUserManager();
    }

    @Test
    public void loginWhileConnectingRunsOnceTheSessionIsThere() {
        // The connect is not awaited, so the login below is issued while the link is still being
        // set up.
        BukaSDKManager.getConnectManager().connect("alice", "1.0", null);
        Receipt<Room> receipt = new Receipt<>();
        userManager.login("room-login", "{\"name\":\"alice\"}", receipt);
        receipt.await();
        assertTrue(userManager.isLogin());
        // Alice is alone in the room, so the list holds one user.
        assertEquals(1, userManager.getUserArr().size());
        Receipt<User> self = new Receipt<>();
        userManager.getSelfUser(self);
        assertEquals(selfId(), self.await().getSession_id());
        assertEquals("{\"name\":\"alice\"}", self.data.getUser_extend());
        assertEquals("room-login", self.data.getRoom_sdk_id());
    }

    @Test
    public void loginTakesTheRoomsUsersStatusesAndSnapshots() throws Exception {
        try (Peer bob = new Peer("bob")) {
            bob.join("room-snapshot", "bob");
            // Bob's status and his type 7 broadcast exist before alice joins. The server keeps a
            // broadcast with a nonzero type as the room's snapshot under that type, so alice can
            // learn of them only from the login answer.
            bob.post("room/status/add.do", new JSONObject().put("tag", "hand").put("status_extend", "up"));
            bob.post("room/rpc/broadcast.do", new JSONObject().put("message", "{\"method_name\":\"page\"}").put("type", 7));
            Room room = login("alice", "room-snapshot", "alice");
            assertEquals(2, userManager.getUserArr().size());
            assertEquals(bob.sessionId, BukaSDKManager.getStatusManager().getStatusArr("hand").get(0).getSession_id());
            // The snapshot under key "7" is a JSON string whose "message" field is itself a JSON
            // string holding method_name.
            assertEquals("page", new JSONObject(new JSONObject(room.getSnapshot_data().get("7")).getString("message")).getString("method_name"));
        }
    }

    @Test
    public void theRoomsUserPackagesReachTheListeners() throws Exception {
        login("alice", "room-events", "alice");
        // Added only after login, so the first onUserIn awaited below is bob's.
        userManager.addListener(calls.of(UserListener.class));
        try (Peer bob = new Peer("bob"); Peer carol = new Peer("carol")) {
            bob.join("room-events", "bob");
            assertEquals(bob.sessionId, ((User) calls.await("onUserIn")[1]).getSession_id());
            // Two users: alice and bob.
            assertEquals(2, ((Num) calls.await("onUserNumChanged")[1]).getValue());

            bob.post("room/user/update.do", new JSONObject().put("session_id", bob.sessionId).put("user_extend", "bob2"));
            Object[] changed = calls.await("onUserChanged");
            // Argument 1 holds the user before the change and argument 2 the user after it.
            assertEquals("bob", ((User) changed[1]).getUser_extend());
            assertEquals("bob2", ((User) changed[2]).getUser_extend());

            bob.post("room/status/add.do", new JSONObject().put("tag", "hand").put("status_extend", "up"));
            // Waits until bob's status has arrived, so that its removal on bob's leave can be
            // checked below.
            await(() -> BukaSDKManager.getStatusManager().getStatusArr("hand") != null);
            bob.post("room/user/delete.do", new JSONObject());
            assertEquals(bob.sessionId, ((User) calls.await("onUserOut")[1]).getSession_id());
            // The server drops a leaving member's statuses with it, so no status with this tag is
            // left.
            assertNull(BukaSDKManager.getStatusManager().getStatusArr("hand"));
            assertEquals(1, userManager.getUserArr().size());

            carol.join("room-events", "carol");
            calls.await("onUserIn");
            // Closing carol's link makes the server report her as disconnected rather than as out.
            carol.close();
            assertEquals(carol.sessionId, ((User) calls.await("onUserDisconnect")[1]).getSession_id());
        }
    }

    @Test
    public void updateChangesOwnAndOthersUserExtend() throws Exception {
        login("alice", "room-update", "alice");
        userManager.addListener(calls.of(UserListener.class));
        // The one-argument update changes alice's own user_extend.
        userManager.update("alice2", new Receipt<>());
        assertEquals("alice2", ((User) calls.await("onUserChanged")[2]).getUser_extend());
        assertEquals("alice2", ((UserManager) userManager).getLoginUserExtend());
        try (Peer bob = new Peer("bob")) {
            bob.join("room-update", "bob");
            calls.await("onUserIn");
            Receipt<Object> receipt = new Receipt<>();
            // The two-argument update targets another session; bob then receives the user update
            // package with the new value.
            userManager.update(bob.sessionId, "bob-by-alice", receipt);
            receipt.await();
            assertEquals("bob-by-alice", bob.next(Type.V3_S2C_USER_UPDATE).getString("user_extend"));
        }
    }

    @Test
    public void getUserAndGetMoreUsersAskTheServerForUsersNotKnown() throws Exception {
        login("alice", "room-more", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-more", "bob");
            await(() -> userManager.getUserArr().size() == 2);
            // Bob stays in the room on the server; only alice's local list loses him.
            forget(bob.sessionId);
            Receipt<User> user = new Receipt<>();
            userManager.getUser(bob.sessionId, user);
            assertEquals("bob", user.await().getUser_extend());
            // The user fetched from the server is put back into the local list.
            assertEquals(2, userManager.getUserArr().size());

            forget(bob.sessionId);
            Receipt<Integer> more = new Receipt<>();
            userManager.getMoreUsers(more);
            // The first call finds the one user missing from the local list (bob); the second
            // finds none left.
            assertEquals(1, (int) more.await());
            Receipt<Integer> none = new Receipt<>();
            userManager.getMoreUsers(none);
            assertEquals(0, (int) none.await());
        }
    }

    /**
     * Drops a user from the local list only, as a lost 'e' package would leave it.
     */
    private static void forget(String sessionId) {
        // Builds a user-out package naming the session and feeds it to the signalling callback, as
        // if the server had sent it.
        byte[] tlv = PackageBean.writeTlv(Type.V3_S2C_USER_OUT, "{\"session_id\":\"" + sessionId + "\"}");
        SignalJNI.SignalMsgCallBack(tlv, tlv.length, 0);
        // Gives the package time to reach the user manager before the caller goes on.
        idleFor(50);
    }

    @Test
    public void logoutLeavesTheRoom() throws Exception {
        login("alice", "room-logout", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-logout", "bob");
            Receipt<Object> receipt = new Receipt<>();
            userManager.logout(receipt);
            receipt.await();
            assertFalse(userManager.isLogin());
            // Bob is told that alice's session left the room.
            assertEquals(selfId(), bob.next(Type.V3_S2C_USER_OUT).getString("session_id"));
        }
        // A logout without a receipt while already logged out. A new login after it shows that the
        // manager still works.
        userManager.logout();
        login("alice", "room-logout", "alice");
        userManager.logout();
        // This logout has no receipt, so the test polls until the manager reports itself logged
        // out.
        await(() -> !userManager.isLogin());
    }

    @Test
    public void aLostLinkJoinsTheRoomAgain() throws Exception {
        login("alice", "room-rejoin", "alice");
        userManager.addListener(calls.of(UserListener.class));
        try (Peer bob = new Peer("bob")) {
            bob.join("room-rejoin", "bob");
            // Drops every session on the server, bob's included. The test expects only alice back
            // in the room after the rejoin.
            server.closeLinks();
            calls.await("onSelfDisconnect");
            assertFalse(userManager.isLogin());
            // After the disconnect the room id is kept, and the manager joins that room again once
            // it reconnects.
            assertEquals("room-rejoin", ((UserManager) userManager).getLoginRoomSdkId());
            calls.await("onSelfConnect");
            assertTrue(userManager.isLogin());
            assertEquals(1, userManager.getUserArr().size());
        }
    }

    @Test
    public void callsThatCannotBeMadeFailThroughTheirReceipt() throws Exception {
        // A login queued while connecting hears of a connection that fails.
        ReflectionHelpers.setField(NetManager.getInstance(), "httpIp", null);
        // Nothing is expected to listen on port 1, so with httpIp cleared the queued login's
        // connect can't succeed.
        BukaSDK.setSingalServerGroupUrl("http://127.0.0.1:1/none");
        BukaSDKManager.getConnectManager().connect("alice", "1.0", null);
        Receipt<Room> queued = new Receipt<>();
        userManager.login("room-errors", "alice", queued);
        queued.awaitError();
        // Points the SDK back at the test server for the rest of the test.
        BukaSDK.setSingalServerGroupUrl(server.serverSelectUrl());

        Receipt<Room> notConnected = new Receipt<>();
        // With no link at all, the login fails at once with the not-connected message.
        userManager.login("room-errors", "alice", notConnected);
        assertTrue(notConnected.awaitError().toString().contains("没有建立连接"));

        connect("alice");
        Receipt<User> noSession = new Receipt<>();
        userManager.getUser(null, noSession);
        assertTrue(noSession.awaitError().toString().contains("SessionId为null"));
        Receipt<User> notLoggedIn = new Receipt<>();
        userManager.getSelfUser(notLoggedIn);
        assertTrue(notLoggedIn.awaitError().toString().contains("没登录房间"));
        Receipt<Object> logout = new Receipt<>();
        // Logging out before any login fails through the receipt.
        userManager.logout(logout);
        logout.awaitError();

        Receipt<Room> room = new Receipt<>();
        userManager.login("room-errors", "alice", room);
        room.await();
        Receipt<Object> unknown = new Receipt<>();
        userManager.update("s-unknown", "x", unknown);
        // The server answers an update for an unknown session with error code 1003, and the
        // receipt's error text is that JSON answer.
        assertEquals(1003, new JSONObject(unknown.awaitError().toString()).getInt("errorcode"));
    }
}
