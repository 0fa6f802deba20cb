// Stand-in (stubs/) for WebRTC's WebRtcAudioEffects; see the class comment and the README.
package org.webrtc.voiceengine;

import android.media.audiofx.AcousticEchoCanceler;

/**
 * Stand-in for WebRTC's WebRtcAudioEffects (stubs/): asks the platform for its echo canceller.
 * It keeps no list of excluded effect UUIDs, so none is excluded.
 */
public class WebRtcAudioEffects {

    public static boolean isAcousticEchoCancelerSupported() {
        return AcousticEchoCanceler.isAvailable();
    }

    public static boolean isAcousticEchoCancelerExcludedByUUID() {
        return false;
    }
}
