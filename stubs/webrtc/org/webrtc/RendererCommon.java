package org.webrtc;

/**
 * Stand-in for WebRTC's RendererCommon (stubs/): the types SurfaceViewRenderer's setters take.
 */
public class RendererCommon {

    public interface RendererEvents {
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT
    }
}
