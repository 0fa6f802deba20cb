/*
 * Checks MediaManager's publish, play and device controls, and the camera and audio player beneath
 * it. The tests run against the test server, Robolectric's camera and audio shadows, and
 * ShadowBkrtcImpl, whose static fields they read. A publish counts as done only when its receipt
 * answers and its "stream" status arrives, so every test listens to StatusManager. Another user's
 * streams come from a Peer that posts a "stream" status, and engine events are fired through
 * IAveObserver's static callbacks.
 */
package tv.buka.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.BuKaCamera;
import org.webrtc.SurfaceViewRenderer;

import com.minerel.IAveObserver;
import com.solvono.AveAudioPlay;

import tv.buka.sdk.config.Type;
import tv.buka.sdk.entity.Status;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.listener.LogListener;
import tv.buka.sdk.listener.MediaListener;
import tv.buka.sdk.listener.StatusListener;
import tv.buka.sdk.listener.manager.MediaManagerListener;
import tv.buka.stubs.ShadowBkrtcImpl;

public class MediaTest extends BukaTestCase {

    private MediaManagerListener mediaManager;
    private final Calls calls = new Calls();

    @Before
    public void managers() {
        mediaManager = BukaSDKManager.getMediaManager();
        // Every publish waits for its "stream" status, so status calls are recorded from the start
        // of each test.
        BukaSDKManager.getStatusManager().addListener(calls.of(StatusListener.class));
    }

    /**
     * The receipt and the status arrive separately, the status through the room's add package, so
     * both are awaited.
     */
    private Stream publish(Receipt<Stream> receipt) {
        Stream stream = receipt.await();
        calls.await("onStatusAdd");
        return stream;
    }

    @Test
    public void publishWithEachForm() {
        login("alice", "room-publish", "alice");
        Receipt<Stream> both = new Receipt<>();
        mediaManager.startPulish("{\"name\":\"camera\"}", both);
        Stream stream = publish(both);
        // Both ids are positive when audio and video are both sent.
        assertTrue(stream.getAid() > 0 && stream.getVid() > 0);
        assertNotNull(stream.getSvr());
        assertTrue(mediaManager.isPublish());
        assertTrue(mediaManager.isPublish(stream.getAid(), stream.getVid()));
        Status status = BukaSDKManager.getStatusManager().getStatusArr("stream").get(0);
        // getStreamByStatus reads the stream back from the status that the publish pushed. The
        // result has the same vid and both media flags.
        Stream described = mediaManager.getStreamByStatus(status);
        assertEquals(stream.getVid(), described.getVid());
        assertTrue(described.isHasAudio() && described.isHasVideo());
        assertEquals(2, described.getContentType());
        Receipt<SurfaceViewRenderer> stopped = new Receipt<>();
        mediaManager.stopPublish(stopped);
        // stopPublish hands back the renderer the stream was published with.
        assertEquals(stream.getSvr(), stopped.await());
        assertFalse(mediaManager.isPublish());
        // The status removal arrives after the receipt, through the delete package.
        calls.await("onStatusDelete");

        // (cameraId, hasVideo, hasAudio, …): audio only, so the video id is zeroed.
        Receipt<Stream> audio = new Receipt<>();
        mediaManager.startPulish(0, false, true, "{}", audio);
        Stream audioStream = audio.await();
        assertEquals(0, audioStream.getVid());
        // The publish is found by its audio id with vid 0.
        assertTrue(mediaManager.isPublish(audioStream.getAid(), 0));

        // (contentType, cameraId, rotation, hasVideo, hasAudio, extend, width, height, bitrate, fps)
        Receipt<Stream> video = new Receipt<>();
        mediaManager.startPulish(1, 0, 90, true, false, "{}", 640, 480, 800, 15, video);
        Stream videoStream = video.await();
        assertEquals(0, videoStream.getAid());
        // The audio-only and video-only publishes each push a status, and the second entry in the
        // list is taken to be the video's.
        await(() -> BukaSDKManager.getStatusManager().getStatusArr("stream").size() == 2);
        Stream videoDescribed = mediaManager.getStreamByStatus(BukaSDKManager.getStatusManager().getStatusArr("stream").get(1));
        assertFalse(videoDescribed.isHasAudio());
        assertEquals(1, videoDescribed.getContentType());

        Receipt<SurfaceViewRenderer> stopAudio = new Receipt<>();
        // Stopping one of two publishes leaves isPublish() true for the other.
        mediaManager.stopPulish(audioStream.getAid(), 0, stopAudio);
        stopAudio.await();
        assertFalse(mediaManager.isPublish(audioStream.getAid(), 0));
        assertTrue(mediaManager.isPublish());
    }

    @Test
    public void publishControls() {
        login("alice", "room-controls", "alice");
        Receipt<Stream> receipt = new Receipt<>();
        mediaManager.startPulish("{}", receipt);
        Stream stream = publish(receipt);
        assertTrue(mediaManager.stopAudioPublish(stream.getAid()));
        assertTrue(mediaManager.startAudioPublish(stream.getAid()));
        assertTrue(mediaManager.stopVideoPublish(stream.getVid()));
        assertTrue(mediaManager.startVideoPublish(stream.getVid()));
        // An id that no publish uses returns false rather than failing.
        assertFalse(mediaManager.stopAudioPublish(stream.getAid() + 100));
        mediaManager.setInputMute(stream, true);
        // Exactly one engine stream is muted: the one given.
        assertEquals(1, ShadowBkrtcImpl.inputMute.values().stream().filter(mute -> mute).count());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Camera 1 is registered as a front camera first, so the switch has a device to open.
        mediaManager.switchCamera(stream.getVid(), 1);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        assertTrue(mediaManager.isSupportedPreviewSizes(0, 640, 480));
        assertFalse(mediaManager.isSupportedPreviewSizes(0, 4000, 3000));
        // 500×300 is neither 4:3 nor 16:9. The loop below checks that every returned size has one
        // of those shapes, e.g. 640×480 gives 640·3 = 480·4 = 1920.
        assertFalse(mediaManager.isSupportedPreviewSizes(0, 500, 300));
        List<Camera.Size> sizes = mediaManager.getSupportedPreviewSizes(0);
        assertFalse(sizes.isEmpty());
        for (Camera.Size size : sizes) {
            assertTrue(size.width * 3 == size.height * 4 || size.width * 9 == size.height * 16);
        }

        Receipt<List<Long>> ids = new Receipt<>();
        mediaManager.markId(3, "mark", ids);
        // Three ids are asked for, and three distinct ids come back.
        assertEquals(3, ids.await().stream().distinct().count());

        Receipt<String> existing = new Receipt<>();
        mediaManager.addPublishStatus(stream.getAid(), stream.getVid(), existing);
        // The stream already has its status, so a second one is refused with that message.
        assertTrue(existing.awaitError().toString().contains("已经存在这个状态了"));
        String statusId = BukaSDKManager.getStatusManager().getStatusArr("stream").get(0).getStatus_id();
        BukaSDKManager.getStatusManager().deleteStatus(statusId);
        calls.await("onStatusDelete");
        // A "stream" status that describes no stream is passed over.
        BukaSDKManager.getStatusManager().pushStatus("stream", "{}", null);
        // Waits until the "stream" tag has a list again after the delete.
        await(() -> BukaSDKManager.getStatusManager().getStatusArr("stream") != null);
        Receipt<String> again = new Receipt<>();
        mediaManager.addPublishStatus(stream.getAid(), stream.getVid(), again);
        // The receipt's id equals the id of the status that onStatusAdd last reported, so the new
        // status belongs to the stream.
        assertEquals(again.await(), ((Status) calls.await("onStatusAdd")[1]).getStatus_id());
        Receipt<String> unknown = new Receipt<>();
        mediaManager.addPublishStatus(1, 2, unknown);
        // Ids that no local publish uses are refused.
        unknown.awaitError();
    }

    /**
     * The other user's stream, described in a "stream" status as MediaManager writes it.
     */
    private static void publishAsPeer(Peer bob, long aid, long vid, int videoType) throws Exception {
        // stream_info is itself a JSON string inside status_extend, which is a JSON string too, so
        // readers parse twice to reach the ids.
        JSONObject info = new JSONObject().put("video_codec_code", 1).put("audio_codec_code", 1).put("width", 320)
                .put("height", 180).put("max_bitrate", 500).put("max_framerate", 10).put("aid", aid).put("vid", vid)
                .put("video_type", videoType).put("content_type", 2);
        bob.post("room/status/add.do", new JSONObject().put("tag", "stream")
                .put("status_extend", new JSONObject().put("stream_info", info.toString()).toString()));
    }

    @Test
    public void playAnotherUsersStream() throws Exception {
        login("alice", "room-play", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-play", "bob");
            publishAsPeer(bob, 9001, 9002, 3);
            calls.await("onStatusAdd");
            Receipt<SurfaceViewRenderer> played = new Receipt<>();
            // Playing needs bob's status to be held locally first, hence the wait for onStatusAdd
            // above.
            mediaManager.startPlay(9001, 9002, played);
            assertNotNull(played.await());
            assertTrue(mediaManager.isPlay());
            assertTrue(mediaManager.isPlay(9001, 9002));
            Receipt<SurfaceViewRenderer> twice = new Receipt<>();
            mediaManager.startPlay(9001, 9002, twice);
            // The same aid and vid cannot be played twice at once.
            assertTrue(twice.awaitError().toString().contains("这个流已经播放了"));

            assertEquals(0, mediaManager.getSpeechOutputLevel(9001, 9002, null));
            // The highest engine stream id is taken as the play just started, and its Stream
            // carries bob's vid 9002.
            Stream stream = mediaManager.getStreamByStreamId(ShadowBkrtcImpl.streams.keySet().stream().max(Integer::compare).get());
            assertEquals(9002, stream.getVid());
            assertEquals(0, mediaManager.GetSpeechInputLevel(9001));
            assertEquals(0, mediaManager.GetSpeechInputLevel());

            Receipt<SurfaceViewRenderer> stopped = new Receipt<>();
            mediaManager.stopPlay(9001, 9002, stopped);
            // stopPlay returns the same renderer that startPlay gave.
            assertEquals(played.data, stopped.await());
            assertFalse(mediaManager.isPlay());
            Receipt<Object> level = new Receipt<>();
            // After the stop, the level reads -1 and the receipt gets an error.
            assertEquals(-1, mediaManager.getSpeechOutputLevel(9001, 9002, level));
            level.awaitError();
        }
    }

    @Test
    public void playGoesOnToTheNextServerAndStopReleasesTheRenderer() throws Exception {
        login("alice", "room-play-servers", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-play-servers", "bob");
            publishAsPeer(bob, 9301, 9302, 3);
            calls.await("onStatusAdd");
            // With the first media server refusing, the play can succeed only by moving on to the
            // next one. The finally block clears the static so later tests are not affected.
            ShadowBkrtcImpl.refusedServer = "127.0.0.1";
            Receipt<SurfaceViewRenderer> played = new Receipt<>();
            try {
                mediaManager.startPlay(9301, 9302, played);
                played.await();
            } finally {
                ShadowBkrtcImpl.refusedServer = null;
            }
            mediaManager.stopPlay(9301, 9302, null);
            assertFalse(mediaManager.isPlay());
            // stopPlay released the renderer, which leaves its sharedContext field null.
            assertNull(ReflectionHelpers.getField(played.data, "sharedContext"));
        }
    }

    @Test
    public void playIsNarrowedToWhatThePublisherSends() throws Exception {
        login("alice", "room-play-audio", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-play-audio", "bob");
            // Bob publishes aid 9101 with vid 0, so there is no video to play.
            publishAsPeer(bob, 9101, 0, 1);
            calls.await("onStatusAdd");
            Receipt<SurfaceViewRenderer> videoOnly = new Receipt<>();
            mediaManager.startPlay(9101, 0, true, false, videoOnly);
            // Asking only for video from a stream that has none narrows the play to nothing, and
            // it is refused.
            assertTrue(videoOnly.awaitError().toString().contains("既不播放音频也不播放视频"));
            Receipt<SurfaceViewRenderer> both = new Receipt<>();
            mediaManager.startPlay(9101, 0, true, true, both);
            both.await();
            // Audio only: the local video id is zeroed.
            assertEquals(0, ShadowBkrtcImpl.playIds[0]);
            Receipt<SurfaceViewRenderer> missing = new Receipt<>();
            mediaManager.startPlay(1, 2, missing);
            // Ids with no "stream" status cannot be played.
            assertTrue(missing.awaitError().toString().contains("没有找到对应的状态信息"));
        }
    }

    @Test
    public void controlsReachTheEngine() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mediaManager.loudSpeaker(activity);
        // loudSpeaker and microSpeaker switch the speakerphone of the activity's AudioManager on
        // and off.
        assertTrue(audioManager.isSpeakerphoneOn());
        mediaManager.microSpeaker(activity);
        assertFalse(audioManager.isSpeakerphoneOn());
        mediaManager.setMicVolume(120);
        mediaManager.setSpeakerVolume(80);
        assertEquals(120, ShadowBkrtcImpl.micVolume);
        // The volumes reach the engine unchanged, 120 and 80.
        assertEquals(80, ShadowBkrtcImpl.speakerVolume);

        login("alice", "room-msg", "alice");
        BukaSDK.setMediaServerNamespace("school");
        mediaManager.setUserName("Alice");
        mediaManager.setRoomName("Maths");
        mediaManager.setMediaShouldRecord(true);
        Receipt<Stream> receipt = new Receipt<>();
        mediaManager.startPulish("{}", receipt);
        publish(receipt);
        // The last message among the engine's recorded streams is taken as this publish's. It
        // carries the user, room, live flag and namespace set above.
        JSONObject msg = new JSONObject(ShadowBkrtcImpl.streams.values().stream().reduce((a, b) -> b).get());
        assertEquals("alice", msg.optString("user_id"));
        assertEquals("Alice", msg.optString("user_name"));
        assertEquals("room-msg", msg.optString("room_id"));
        assertEquals("Maths", msg.optString("room_name"));
        assertTrue(msg.optBoolean("live"));
        assertEquals("school", msg.optString("namespace"));
        // The namespace is set through a static call, so it is cleared for later tests.
        BukaSDK.setMediaServerNamespace(null);

        mediaManager.onStop();
        mediaManager.onStart();
        idleFor(1000);
        // onStop followed by onStart leaves the publish running after a second of looper time.
        assertTrue(mediaManager.isPublish());
    }

    @Test
    public void engineEventsReachTheListeners() throws Exception {
        assertNotNull(ShadowBkrtcImpl.sink);
        Calls media = new Calls();
        mediaManager.addListener(media.of(MediaListener.class));
        Calls logs = new Calls();
        BukaSDKManager.getLogManager().addListener(logs.of(LogListener.class));
        IAveObserver.OutAveLocalPcm(5, 200);
        // Index 0 of each recorded call is the method name, so [1] is the first argument and [2]
        // the second.
        assertEquals(5, media.await("outAveLocalPcm")[1]);
        IAveObserver.OutAveBandwidth(1000, 2000);
        assertEquals(2000L, media.await("outAveBandwidth")[2]);
        IAveObserver.OnRtcpStatus(7, 3, 1, 20, true);
        assertEquals(7, media.await("onRtcpStatus")[1]);
        IAveObserver.OutAveAlarmLog(5, 42, "alarm", 5);
        assertEquals("alarm", media.await("outAveAlarmLog")[3]);
        // The alarm also reaches the log listeners, with the text as their third argument.
        assertTrue(logs.list.stream().anyMatch(call -> "alarm".equals(call[3])));

        login("alice", "room-events-media", "alice");
        try (Peer bob = new Peer("bob")) {
            bob.join("room-events-media", "bob");
            Receipt<Stream> receipt = new Receipt<>();
            mediaManager.startPulish("{}", receipt);
            Stream stream = publish(receipt);
            IAveObserver.OnAvePublishDisconnetEvent(3, stream.getVid(), stream.getAid());
            // The republish tells the room with the SDK's own broadcast Rpc.
            JSONObject rpc = bob.next(Type.V3_S2C_RPC_RECEIVE);
            // The Rpc uses the SDK's own type and level constants, in the body that RpcManager's
            // getRpcObject builds.
            assertEquals(Type.V3_RPC_EXECUTE_TYPE_RP_PLAY, rpc.getInt("type"));
            assertEquals(Type.EXECUTE_RPC_LEVEL.getLevel(), rpc.getInt("level"));
            // method_name is aid_vid, read from the nested message string; for example, aid 11 and
            // vid 12 give "11_12".
            assertEquals(stream.getAid() + "_" + stream.getVid(), new JSONObject(rpc.getString("message")).getString("method_name"));

            publishAsPeer(bob, 9201, 9202, 3);
            await(() -> BukaSDKManager.getStatusManager().getStatusArr("stream").size() == 2);
            Receipt<SurfaceViewRenderer> played = new Receipt<>();
            mediaManager.startPlay(9201, 9202, played);
            played.await();
            long[] local = ShadowBkrtcImpl.playIds;
            IAveObserver.OnAvePlayDisconnetEvent(3, local[0], local[1]);
            // A play disconnect restarts the play on the engine with the local ids, recorded as
            // "play 3 <aid> <vid>".
            await(() -> ShadowBkrtcImpl.restarts.contains("play 3 " + local[0] + " " + local[1]));
        }
    }

    @Test
    public void publishErrors() {
        Receipt<Stream> notConnected = new Receipt<>();
        mediaManager.startPulish("{}", notConnected);
        // Connection is checked before login, and login before the resolution.
        assertTrue(notConnected.awaitError().toString().contains("请先建立连接"));
        connect("alice");
        Receipt<Stream> notLoggedIn = new Receipt<>();
        mediaManager.startPulish("{}", notLoggedIn);
        assertTrue(notLoggedIn.awaitError().toString().contains("没登录房间"));
        assertFalse(mediaManager.isPublish());
        Receipt<Stream> tooLarge = new Receipt<>();
        mediaManager.startPulish(2, 0, 0, true, true, "{}", 4000, 2250, 500, 10, tooLarge);
        // 4000×2250 is refused as an unsupported resolution.
        assertTrue(tooLarge.awaitError().toString().contains("不支持当前分辨率"));
        Receipt<SurfaceViewRenderer> notPublished = new Receipt<>();
        mediaManager.stopPulish(1, 2, notPublished);
        notPublished.awaitError();
    }

    /**
     * A start without a holder or with no such size answers false, and the camera starts again
     * after it; a switch to the front camera mirrors the rotation.
     */
    @Test
    public void cameraAnswersEveryStart() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        BuKaCamera camera = new BuKaCamera(RuntimeEnvironment.getApplication(), 0);
        assertFalse(within(() -> camera.startCapture(null, 640, 480, 15)));
        assertFalse(within(() -> camera.startCapture(holder, 4000, 3000, 15)));
        // A holder and a size the camera offers give true.
        assertTrue(within(() -> camera.startCapture(holder, 640, 480, 15)));
        camera.ChangeCamera(0, 0, 1);
        camera.setPreviewRotation(90);
        // After the switch to the front camera, a rotation of 90 shows as 360 − 90 = 270.
        assertEquals(270, shadowOf((Camera) ReflectionHelpers.getField(camera, "camera")).getDisplayOrientation());
        assertTrue(camera.stopCapture());
    }

    private static boolean within(Callable<Boolean> call) throws Exception {
        // Each start runs on its own thread with a 5 s limit, so a start that never answers fails
        // the test rather than hanging it.
        FutureTask<Boolean> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get(5, TimeUnit.SECONDS);
    }

    /**
     * Stereo plays as stereo and only the given length; the thread ends at AveAudioDestroy,
     * paused (it starts past 900 queued buffers and pauses under 10) or playing.
     */
    @Test
    public void audioPlayer() throws Exception {
        List<Object[]> writes = new CopyOnWriteArrayList<>();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        AveAudioPlay[] destroyOnWrite = new AveAudioPlay[1];
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> errors.add(e));
            writes.add(new Object[] {Thread.currentThread(), data, format});
            if (destroyOnWrite[0] != null) destroyOnWrite[0].AveAudioDestroy();
        });
        AveAudioPlay stereo = new AveAudioPlay(8000, 2, 16);
        // 901 buffers pass the 900 start mark, and playback pauses once fewer than 10 remain, so
        // 901 − 9 = 892 buffers are written.
        for (int i = 0; i < 901; i++) stereo.AveAudioWrite(new byte[640], 320);
        await(() -> writes.size() == 892);
        assertEquals(2, ((AudioFormat) writes.get(0)[2]).getChannelCount());
        // Each 640-byte buffer is written only for its given length of 320 bytes.
        assertEquals(320, ((byte[]) writes.get(0)[1]).length);
        stereo.AveAudioDestroy();
        Thread thread = (Thread) writes.get(0)[0];
        thread.join(2000);
        // AveAudioDestroy ends the playing thread within 2 s.
        assertFalse(thread.isAlive());

        writes.clear();
        // This player is destroyed from inside its first write, on its own play thread, and the
        // test expects no uncaught error to follow.
        destroyOnWrite[0] = new AveAudioPlay(8000, 1, 16);
        for (int i = 0; i < 901; i++) destroyOnWrite[0].AveAudioWrite(new byte[320], 320);
        await(() -> writes.size() > 0);
        ((Thread) writes.get(0)[0]).join(2000);
        assertTrue(errors.isEmpty());
    }
}
