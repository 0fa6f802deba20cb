package tv.buka.example;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.webrtc.SurfaceViewRenderer;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.BukaSDKVersion;
import tv.buka.sdk.entity.Room;
import tv.buka.sdk.entity.Session;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.stubs.ServerStandIn;

/**
 * One user's room session, printing each answer as it comes back. Robolectric is the host here:
 * this class does the host's part (the server stand-in, a camera, the main looper) and no more.
 * Run it with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ServerStandIn server = new ServerStandIn("127.0.0.1");
        // Registers camera 0 with Robolectric's camera shadow, so code that asks for cameras finds
        // one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BukaSDK.setSingalServerGroupUrl(server.serverSelectUrl());
        BukaSDK.setMediaServerGroupUrl(server.mediaServerSelectUrl());
        BukaSDK.init("organization-cipher", RuntimeEnvironment.getApplication(), BukaSDKVersion.BukaSDKVersion3);
        // If start is left out, ConnectManager.connect loads the server list itself when it has no
        // checked server yet.
        BukaSDK.start();
        BukaSDKManager.getChatManager().addListener(chat -> System.out.println("chat received: " + chat.getMessage()));
        BukaSDKManager.getPkgManager().addListener(pkg -> System.out.println("package received: " + pkg.getBody()));

        // This session id is the target of the unicast package below, so the package goes to this
        // same user's session.
        Session session = answer("connect", r -> BukaSDKManager.getConnectManager().connect("example-user", "1.0", r));
        Example.<Room>answer("login", r -> BukaSDKManager.getUserManager().login("example-room", "{\"name\":\"example\"}", r));
        answer("chat", r -> BukaSDKManager.getChatManager().sendBroadcastChat("hello room", r));
        Example.<String>answer("status", r -> BukaSDKManager.getStatusManager().pushStatus("hand", "up", r));
        answer("rpc", r -> BukaSDKManager.getRpcManager().sendBroadcastRpc("draw", "{\"x\":1}", 0, 2000, r));
        answer("package", r -> BukaSDKManager.getPkgManager().sendUnicastPkg("ping", session.getSession_id(), r));
        // The returned Stream's aid and vid are what play and stop play pass back to the media
        // manager.
        Stream stream = answer("publish", r -> BukaSDKManager.getMediaManager().startPulish("{}", r));
        // The stream is found through its "stream" status, which the server sends back.
        runUntil(() -> BukaSDKManager.getStatusManager().getStatusArr("stream") != null);
        Example.<SurfaceViewRenderer>answer("play", r -> BukaSDKManager.getMediaManager().startPlay(stream.getAid(), stream.getVid(), r));
        Example.<SurfaceViewRenderer>answer("stop play", r -> BukaSDKManager.getMediaManager().stopPlay(stream.getAid(), stream.getVid(), r));
        Example.<SurfaceViewRenderer>answer("stop publish", r -> BukaSDKManager.getMediaManager().stopPublish(r));
        answer("logout", r -> BukaSDKManager.getUserManager().logout(r));
        BukaSDKManager.getConnectManager().disconnect();
        server.stop();
    }

    /**
     * Makes the call, runs the main looper until its receipt answers and prints the answer.
     */
    @SuppressWarnings("unchecked")
    private static <T> T answer(String step, Consumer<ReceiptListener<T>> call) {
        // The anonymous listener can only capture effectively final locals, so slot 0 (success
        // data) and slot 1 (error) live in an array whose contents can change.
        Object[] answer = new Object[2];
        call.accept(new ReceiptListener<T>() {
            @Override
            public void onSuccess(T data) {
                // A null success value is stored as "ok" so runUntil can see that the answer came;
                // the return line turns it back into null, and a real "ok" String result also
                // comes back as null.
                answer[0] = data == null ? "ok" : data;
            }

            @Override
            public void onError(Object error) {
                answer[1] = error;
            }
        });
        runUntil(() -> answer[0] != null || answer[1] != null);
        // If both slots were somehow set, the error wins.
        if (answer[1] != null) {
            throw new IllegalStateException(step + " failed: " + answer[1]);
        }
        Object data = answer[0];
        if (data instanceof Session) {
            System.out.println(step + ": session " + ((Session) data).getSession_id());
        } else if (data instanceof Stream) {
            System.out.println(step + ": stream aid " + ((Stream) data).getAid() + ", vid " + ((Stream) data).getVid());
        } else {
            // Strings print as they are and other types by simple class name; a Room, for example,
            // prints "login: Room".
            System.out.println(step + ": " + (data instanceof String ? data : data.getClass().getSimpleName()));
        }
        return data instanceof String && data.equals("ok") ? null : (T) data;
    }

    private static void runUntil(java.util.function.BooleanSupplier condition) {
        // The deadline is checked before each 10 ms round, so a step gets about ten seconds of
        // wall time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer");
            }
            // idleFor advances the paused main looper's clock by 10 ms and runs the tasks due by
            // then, such as ConnectManager's delayed reconnect; the sleep gives other threads real
            // time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // runUntil declares no checked exceptions, so the interrupt is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
