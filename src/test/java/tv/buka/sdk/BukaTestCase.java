package tv.buka.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.v3.manager.secret.NetManager;
import tv.buka.stubs.ServerStandIn;

/**
 * Each test runs the SDK as an app would: init with the application context, start, and the
 * managers from BukaSDKManager, against one server stand-in shared by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BukaTestCase {

    protected static ServerStandIn server;

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = new ServerStandIn("127.0.0.1", "127.0.0.2");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        BukaSDK.setSingalServerGroupUrl(server.serverSelectUrl());
        BukaSDK.setMediaServerGroupUrl(server.mediaServerSelectUrl());
        BukaSDK.udp(false);
        BukaSDK.init("cipher", RuntimeEnvironment.getApplication(), BukaSDKVersion.BukaSDKVersion3);
        BukaSDK.start();
        await(() -> NetManager.getInstance().getHttpIp() != null);
    }

    @After
    public void tearDownSdk() {
        BukaSDKManager.getConnectManager().disconnect();
    }

    /**
     * Runs the main looper, where HTTP results and signalling callbacks arrive, until the condition
     * holds; fails after 10 s.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The looper's clock goes on with the real one, so delayed messages come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper for a while, for checks that something does not happen.
     */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    protected static Session connect(String userId) {
        Receipt<Object> receipt = new Receipt<>();
        BukaSDKManager.getConnectManager().connect(userId, "1.0", receipt);
        return (Session) receipt.await();
    }

    protected static Room login(String userId, String roomId, String userExtend) {
        connect(userId);
        Receipt<Room> receipt = new Receipt<>();
        BukaSDKManager.getUserManager().login(roomId, userExtend, receipt);
        return receipt.await();
    }

    protected static String selfId() {
        return BukaSDKManager.getConnectManager().getSession().getSession_id();
    }

    /**
     * A receipt that keeps what it was given.
     */
    protected static class Receipt<T> implements ReceiptListener<T> {
        public volatile boolean done;
        public T data;
        public Object error;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(Object error) {
            this.error = error;
            done = true;
        }

        /**
         * Waits for the answer and fails on an error.
         */
        public T await() {
            BukaTestCase.await(() -> done);
            if (error != null) {
                fail("error: " + error);
            }
            return data;
        }

        /**
         * Waits for the answer and fails on a success.
         */
        public Object awaitError() {
            BukaTestCase.await(() -> done);
            if (error == null) {
                fail("no error");
            }
            return error;
        }
    }

    /**
     * Listeners that note each call: the method's name, then its arguments.
     */
    protected static class Calls {
        public final List<Object[]> list = new CopyOnWriteArrayList<>();

        @SuppressWarnings("unchecked")
        public <T> T of(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return type.getSimpleName();
                    default:
                        Object[] call = new Object[args == null ? 1 : args.length + 1];
                        call[0] = method.getName();
                        if (args != null) {
                            System.arraycopy(args, 0, call, 1, args.length);
                        }
                        list.add(call);
                        return null;
                }
            });
        }

        public int count(String name) {
            int count = 0;
            for (Object[] call : list) {
                if (call[0].equals(name)) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Waits for a call of this name and returns the last one's arguments, from index 1.
         */
        public Object[] await(String name) {
            BukaTestCase.await(() -> count(name) > 0);
            Object[] last = null;
            for (Object[] call : list) {
                if (call[0].equals(name)) {
                    last = call;
                }
            }
            return last;
        }
    }
}
