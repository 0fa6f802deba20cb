/*
 * Callbacks that report whether publishing or playing a stream succeeded; the error callbacks get
 * only the view and no Stream.
 */
package tv.buka.sdk.listener;

import android.view.SurfaceView;

import tv.buka.sdk.entity.Stream;

public interface StreamListener {
	void onStreamPublishSuccess(final Stream stream, final SurfaceView view);

	void onStreamPublishError(final SurfaceView view);

	void onStreamPlaySuccess(final Stream stream, final SurfaceView view);

	void onStreamPlayError(final SurfaceView view);
}
