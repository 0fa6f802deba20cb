// Stand-in (stubs/) for WebRTC's EglBase; see the class comment and the README.
package org.webrtc;

/**
 * Stand-in for WebRTC's EglBase (stubs/): hands out one context object; no EGL is set up.
 */
public class EglBase {

    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
