// Stand-in (stubs/) for WebRTC's RendererCommon; see the class comment and the README.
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
