package tv.buka.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tv.buka.sdk.entity.Session;
import tv.buka.sdk.listener.manager.ConnectManagerListener;
import tv.buka.stubs.ShadowBkrtcImpl;

public class ConnectTest extends BukaTestCase {

    @Test
    public void connectOpensASession() {
        ConnectManagerListener connectManager = BukaSDKManager.getConnectManager();
        Receipt<Object> receipt = new Receipt<>();
        connectManager.connect("alice", "1.0", receipt);
        assertTrue(connectManager.isConnecting());
        assertFalse(connectManager.isConnect());
        Session session = (Session) receipt.await();
        assertTrue(connectManager.isConnect());
        assertFalse(connectManager.isConnecting());
        assertNotNull(session.getSession_token());
        assertEquals(session.getSession_id(), connectManager.getSession().getSession_id());
        assertEquals("alice", ShadowBkrtcImpl.userId);
    }
}
