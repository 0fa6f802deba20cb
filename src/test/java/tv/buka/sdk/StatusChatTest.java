package tv.buka.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.secret.PackageBean;
import tv.buka.sdk.jni.signal.SignalJNI;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.StatusListener;
import tv.buka.sdk.listener.manager.ChatManagerListener;
import tv.buka.sdk.listener.manager.StatusManagerListener;

public class StatusChatTest extends BukaTestCase {

    private StatusManagerListener statusManager;
    private ChatManagerListener chatManager;
    private final Calls calls = new Calls();

    /**
     * The recording listeners are registered before each test body, so callbacks caused by that
     * test's own login are captured too.
     */
    @Before
    public void managers() {
        statusManager = BukaSDKManager.getStatusManager();
        chatManager = BukaSDKManager.getChatManager();
        statusManager.addListener(calls.of(StatusListener.class));
        chatManager.addListener(calls.of(ChatListener.class));
    }

    @Test
    public void pushAndDeleteAStatus() throws Exception {
        login("alice", "room-status", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-status", "bob");
            Receipt<String> pushed = new Receipt<>();
            statusManager.pushStatus("hand", "up", pushed);
            // The receipt gives the new status id. The same id must appear in the SDK's own
            // onStatusAdd, in the tag's list and in bob's STATUS_ADD package.
            String statusId = pushed.await();
            Status status = (Status) calls.await("onStatusAdd")[1];
            assertEquals(statusId, status.getStatus_id());
            assertEquals(selfId(), status.getSession_id());
            assertEquals("up", statusManager.getStatusArr("hand").get(0).getStatus_extend());
            assertEquals(statusId, bob.next(Type.V3_S2C_STATUS_ADD).getString("status_id"));

            Receipt<Object> deleted = new Receipt<>();
            statusManager.deleteStatus(statusId, deleted);
            deleted.await();
            assertEquals(statusId, ((Status) calls.await("onStatusDelete")[1]).getStatus_id());
            assertEquals(statusId, bob.next(Type.V3_S2C_STATUS_DELETE).getString("status_id"));
            // The tag goes with its last status.
            assertNull(statusManager.getStatusArr("hand"));
        }
    }

    @Test
    public void othersStatusesAreKeptAndChangedInPlace() throws Exception {
        login("alice", "room-status-others", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-status-others", "bob");
            // The add answer is JSON holding the new status_id, which is kept so the first status
            // can be updated and deleted later.
            String first = new JSONObject(bob.post("room/status/add.do", new JSONObject().put("tag", "hand").put("status_extend", "a"))).getString("status_id");
            bob.post("room/status/add.do", new JSONObject().put("tag", "hand").put("status_extend", "b"));
            // Both adds must have reached the SDK before the update, or the update would name a
            // status it does not hold yet.
            await(() -> calls.count("onStatusAdd") == 2);

            byte[] tlv = PackageBean.writeTlv(Type.V3_S2C_STATUS_UPDATE, new JSONObject().put("status_id", first).put("status_extend", "a2").toString());
            SignalJNI.SignalMsgCallBack(tlv, tlv.length, 0);
            // onStatusChanged carries the old status as its second argument and the new one as its
            // third, and the values a and a2 tell them apart.
            Object[] changed = calls.await("onStatusChanged");
            assertEquals("a", ((Status) changed[1]).getStatus_extend());
            assertEquals("a2", ((Status) changed[2]).getStatus_extend());
            // The update changed the first entry in place: it stays ahead of b and keeps bob as
            // its owner.
            List<Status> hand = statusManager.getStatusArr("hand");
            assertEquals("a2", hand.get(0).getStatus_extend());
            assertEquals(bob.sessionId, hand.get(0).getSession_id());
            assertEquals("b", hand.get(1).getStatus_extend());

            bob.post("room/status/delete.do", new JSONObject().put("status_id", first));
            assertEquals(first, ((Status) calls.await("onStatusDelete")[1]).getStatus_id());
            // Deleting one of two statuses leaves the tag with one entry. In pushAndDeleteAStatus,
            // removing the last status removes the tag.
            assertEquals(1, statusManager.getStatusArr("hand").size());
        }
    }

    @Test
    public void chatToTheRoomAndToOneSession() throws Exception {
        login("alice", "room-chat", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-chat", "bob");
            Receipt<Object> sent = new Receipt<>();
            chatManager.sendBroadcastChat("hello room", sent);
            sent.await();
            assertEquals("hello room", bob.next(Type.V3_S2C_CHAT_RECEIVE).getString("message"));
            // The sender also gets its own broadcast back through onChatReceive, with its own
            // session as the sender.
            Chat own = (Chat) calls.await("onChatReceive")[1];
            assertEquals(selfId(), own.getSend_session_id());

            bob.post("room/chat/broadcast.do", new JSONObject().put("message", "hi alice"));
            // Bob also receives his own broadcast. Reading it here means the next CHAT package
            // from bob's queue is the unicast below.
            assertEquals("hi alice", bob.next(Type.V3_S2C_CHAT_RECEIVE).getString("message"));
            // Waiting for a second call first makes the lookup below return bob's message, as its
            // assertion requires, rather than alice's own.
            await(() -> calls.count("onChatReceive") == 2);
            Chat received = (Chat) calls.await("onChatReceive")[1];
            assertEquals(bob.sessionId, received.getSend_session_id());

            chatManager.sendUnicastChat("just bob", bob.sessionId);
            JSONObject unicast = bob.next(Type.V3_S2C_CHAT_RECEIVE);
            assertEquals("just bob", unicast.getString("message"));
            assertEquals(bob.sessionId, unicast.getString("receive_session_id"));
            // All three messages end up in the list in order, and index 1 is the very object the
            // listener got, as assertSame checks.
            await(() -> chatManager.getChatArr().size() == 3);
            assertSame(received, chatManager.getChatArr().get(1));
            chatManager.clearChatArr();
            assertTrue(chatManager.getChatArr().isEmpty());
        }
    }

    @Test
    public void callsThatCannotBeMadeFailThroughTheirReceipt() throws Exception {
        // Connected but in no room, a status push and a broadcast chat fail with the same error
        // text as the RPC and package calls.
        connect("alice");
        Receipt<String> push = new Receipt<>();
        statusManager.pushStatus("hand", "up", push);
        assertTrue(push.awaitError().toString().contains("没登录房间"));
        Receipt<Object> chat = new Receipt<>();
        chatManager.sendBroadcastChat("hello", chat);
        assertTrue(chat.awaitError().toString().contains("没登录房间"));

        // Once the SDK is in a room, the calls below fail with JSON errorcodes instead: 1005 for
        // the unknown status and 1003 for the unknown session.
        BukaSDKManager.getUserManager().login("room-status-errors", "alice", null);
        await(BukaSDKManager.getUserManager()::isLogin);
        Receipt<Object> delete = new Receipt<>();
        statusManager.deleteStatus("st-unknown", delete);
        assertEquals(1005, new JSONObject(delete.awaitError().toString()).getInt("errorcode"));
        Receipt<Object> unicast = new Receipt<>();
        chatManager.sendUnicastChat("hello", "s-unknown", unicast);
        assertEquals(1003, new JSONObject(unicast.awaitError().toString()).getInt("errorcode"));
    }
}
