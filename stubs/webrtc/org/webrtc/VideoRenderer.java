// Stand-in (stubs/) for WebRTC's VideoRenderer; see the class comment and the README.
package org.webrtc;

/**
 * Stand-in for WebRTC's VideoRenderer (stubs/): wraps a renderer in the handle that the engine's
 * AveStartRendererVideo and AveStopRendererVideo take. The same renderer gives the same handle.
 */
public class VideoRenderer {

    public long nativeVideoRenderer;

    public VideoRenderer(SurfaceViewRenderer renderer) {
        nativeVideoRenderer = System.identityHashCode(renderer);
    }
}
