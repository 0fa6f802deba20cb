// Stand-in (stubs/) for WebRTC's SurfaceViewRenderer; see the class comment and the README.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for WebRTC's SurfaceViewRenderer (stubs/: the renderer can't be had here). A plain
 * SurfaceView that keeps the settings it is given; it draws nothing.
 */
public class SurfaceViewRenderer extends SurfaceView {

    private EglBase.Context sharedContext;
    private RendererCommon.ScalingType scalingType;
    private boolean mirror;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.sharedContext = sharedContext;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Drops the EGL context; init must run again before the renderer is used.
     */
    public void release() {
        sharedContext = null;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
