// Stand-in (stubs/) for WebRTC's WebRtcAudioUtils; see the class comment and the README.
package org.webrtc.voiceengine;

/**
 * Stand-in for WebRTC's WebRtcAudioUtils (stubs/): keeps which software audio processing is
 * wanted.
 */
public class WebRtcAudioUtils {

    private static boolean webRtcBasedAcousticEchoCanceler;
    private static boolean webRtcBasedNoiseSuppressor;

    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        webRtcBasedAcousticEchoCanceler = enable;
    }

    public static synchronized void setWebRtcBasedNoiseSuppressor(boolean enable) {
        webRtcBasedNoiseSuppressor = enable;
    }

}
