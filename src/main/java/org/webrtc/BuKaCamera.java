/*
 * Runs one legacy android.hardware.Camera on its own Looper thread and passes each NV21 preview
 * frame, with its size and a rotation, to bkrtc_impl's AveOnVideoCaptureFrame. The public
 * synchronized methods post work to cameraThreadHandler and then block on an Exchanger until the
 * camera thread answers, so callers get results synchronously. startCapture creates the thread,
 * picks a preview size and fps range, and starts the preview. stopCapture releases the camera,
 * quits the looper and joins the thread. brun records whether capture is running. ChangeCamera
 * restarts capture on another camera id with the stored size, fps and static localPreview.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.minerel.bkrtc_impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Exchanger;

/**
 * Serves as both the camera's preview callback and the preview SurfaceHolder's callback, so frames
 * and surface lifecycle events both arrive on this object.
 */
@SuppressWarnings("deprecation")
public class BuKaCamera 	
    implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private static final String TAG = "WEBRTC-JC";
	private int camera_id = 1;
	/**
	 * Filled here and again in ChangeCamera; setPreviewRotationOnCameraThread reads its facing.
	 */
	private final Camera.CameraInfo info;
	private Camera camera;  // Only non-null while capturing.
	/**
	 * Non-null from startCapture until stopCapture finishes; the surface and rotation methods do
	 * nothing while it is null.
	 */
	private Handler cameraThreadHandler;
	/**
	 * Static, so it is shared by every instance; ChangeCamera restarts with whatever holder was
	 * stored last.
	 */
	private static SurfaceHolder localPreview;
	private final int numCaptureBuffers = 3;
	/**
	 * Preview size chosen from the camera's supported list; it is sent with every frame.
	 */
	private int mCameraWidth;
	private	int mCameraHeight;
	/**
	 * Size as requested by startCapture, kept so ChangeCamera can restart with it.
	 */
	private	int mWidth;
	private	int mHeight;
	private int maxFps;
	/**
	 * Rotation sent with every frame; setPreviewRotation updates it.
	 */
	private int rota_ = 270 ;
	private Context context_;
	/**
	 * Set by startCapture; stopCapture returns at once while it is false.
	 */
	private boolean brun = false;
	private int stream_id = 0;
	private int frameCount;

	public BuKaCamera(Context context, int camera_id) {
		this.camera_id = camera_id;
		info = new Camera.CameraInfo();
		context_ = context;
		Camera.getCameraInfo(this.camera_id, info);
	}

	// Hands |value| to the other thread and returns the value it handed back.
	private static <T> T exchange(Exchanger<T> exchanger, T value) {
		try {
			return exchanger.exchange(value);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// Thread that delivers camera observer callbacks.
	private class CameraThread extends Thread {
		private Exchanger<Handler> handlerExchanger;

		public CameraThread(Exchanger<Handler> handlerExchanger) {
			this.handlerExchanger = handlerExchanger;
		}

		@Override public void run() {
			Looper.prepare();
			exchange(handlerExchanger, new Handler());
			Looper.loop();
		}
	}
	
	/**
	 * oldid is compared only with newid: equal ids return -1 and change nothing. Otherwise capture
	 * stops, camera_id and info switch, and capture restarts; 0 is returned whatever startCapture
	 * reports.
	 */
	public synchronized int ChangeCamera(int stream_id, int oldid, int newid) {
		if(oldid == newid)
			return -1;

		if (brun) {
			stopCapture();
			brun = false;
		}
		this.camera_id = newid;
		Camera.getCameraInfo(this.camera_id, info);
		startCapture(localPreview, mWidth, mHeight, maxFps);
		brun = true;
		return 0;
	}
	
	/**
	 * A negative id is ignored; 0 is returned either way.
	 */
	public synchronized int SetStreamId(int stream_id) {
		if(stream_id >= 0)
			this.stream_id = stream_id;
		return 0;
	}

	/**
	 * onPreviewFrame compares the calling thread with this one.
	 */
	private CameraThread cameraThread;
	// Initialize camera & preview display. 
	public synchronized boolean startCapture(
			SurfaceHolder Preview, final int width, final int height, final int max_mfps) {
		// Computed before anything else, so a max_mfps of 0 throws ArithmeticException here; 15
		// gives 66 ms.
		minCaptureDelay = 1000 / max_mfps;
		// Stopping a running capture first clears cameraThread and cameraThreadHandler, so the
		// guard below passes on a restart.
		if (brun) {
			stopCapture();
			brun = false;
		}
		brun = true;
		Log.d(TAG, "startCapture: " + width + "x" + height + "@" + max_mfps);
		if (cameraThread != null || cameraThreadHandler != null) {
			throw new RuntimeException("Camera thread already started!");
		}
		Exchanger<Handler> handlerExchanger = new Exchanger<>();
		cameraThread = new CameraThread(handlerExchanger);
		cameraThread.start();
		// Blocks until CameraThread has created its Handler.
		cameraThreadHandler = exchange(handlerExchanger, null);
		// Set before posting, because startCaptureOnCameraThread reads localPreview on the camera
		// thread.
		localPreview = Preview;
		maxFps = max_mfps;
		final Exchanger<Boolean> result = new Exchanger<>();
		cameraThreadHandler.post(new Runnable() {
			@Override public void run() {
				startCaptureOnCameraThread(width, height, max_mfps, result);
			}
		});
		mWidth = width;
		mHeight = height;
		// Blocks until the camera thread reports true, or false for a null preview or any failure.
		return exchange(result, false);	
	}

	/**
	 * Opening the camera on this thread makes it the camera's event thread, so onPreviewFrame runs
	 * here.
	 */
	private void startCaptureOnCameraThread(
			int width, int height, int max_mfps, Exchanger<Boolean> result) {
		Throwable error = null;
		try {
			// Returns before opening, so camera stays null and stopCapture takes its null-camera
			// path.
			if (localPreview == null) {
				exchange(result, false);
				return;
			}
			camera = Camera.open(camera_id);			
			localPreview.addCallback(this);
			// The display is attached only if the surface is already valid; otherwise
			// surfaceCreated attaches it.
			if (null != localPreview && null != localPreview.getSurface() 
					            && localPreview.getSurface().isValid()) {
				camera.setPreviewDisplay(localPreview);
	        }
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.isVideoStabilizationSupported()) {
                parameters.setVideoStabilization(true);
            }
			// Compare against preview sizes in landscape orientation.
			if (width < height) {
				int tmp = width;
				width = height;
				height = tmp;
			}
			Log.e(TAG, " width : " + width + " height : " + height);
			final double req_ratio_16_9 = 16.0 / 9.0;
			final double req_ratio_4_3 = 4.0 / 3.0;
			// Ratios are compared exactly as doubles: 1280x720 and 1920x1080 equal 16.0/9.0,
			// 640x480 equals 4.0/3.0, and sizes such as 352x288 fall into neither list.
			double req_ratio = (double)width / height;
			List<Camera.Size> psize_List = parameters.getSupportedPreviewSizes();
			List<Camera.Size> psize_List_16_9 = new ArrayList<Camera.Size>();
			List<Camera.Size> psize_List_4_3 = new ArrayList<Camera.Size>();

			for (int i = 0; i < psize_List.size(); i++){
				Camera.Size psize = psize_List.get(i);
				double tem_ratio = (double)psize.width / psize.height;
				if (tem_ratio == req_ratio_16_9)
					psize_List_16_9.add(psize);
				else if (tem_ratio == req_ratio_4_3)
					psize_List_4_3.add(psize);
			}

			// Pick the smallest preview size that still covers the requested size,
			// preferring the requested aspect ratio.
			int pw_ = 0, ph_ = 0;
			// A 16:9 request searches the 16:9 sizes and uses 4:3 only when no 16:9 size exists. A
			// 4:3 request does the reverse, and other ratios try 16:9, then 4:3. A candidate must
			// cover both width and height. E.g. a 640x360 request with 1920x1080, 1280x720 and
			// 640x360 picks 640x360.
			if (req_ratio == req_ratio_16_9) {
				if (psize_List_16_9.size() != 0) {
					for (int i = 0; i < psize_List_16_9.size(); i++){
						Camera.Size size = psize_List_16_9.get(i);
						if (width <= size.width && height <= size.height) {

							// The first covering size is taken as is; a later one replaces it only
							// if it is no larger in either dimension.
							if (pw_ !=0 && ph_ != 0) {
								if (pw_ >= size.width && ph_ >= size.height) {
									pw_ = size.width;
									ph_ = size.height;
								}
							} else {
								pw_ = size.width;
								ph_ = size.height;
							}
						}
					}
				} else {
					if (psize_List_4_3.size() != 0) {
						for (int i = 0; i < psize_List_4_3.size(); i++) {
							Camera.Size size = psize_List_4_3.get(i);
							if (width <= size.width && height <= size.height) {
								if (pw_ != 0 && ph_ != 0) {
									if (pw_ >= size.width && ph_ >= size.height) {
										pw_ = size.width;
										ph_ = size.height;
									}
								} else {
									pw_ = size.width;
									ph_ = size.height;
								}
							}
						}
					}
				}
		        } else if (req_ratio == req_ratio_4_3) {
			    if (psize_List_4_3.size() != 0) {
					for (int i = 0; i < psize_List_4_3.size(); i++) {
						Camera.Size size = psize_List_4_3.get(i);
						if (width <= size.width && height <= size.height) {
							if (pw_ != 0 && ph_ != 0) {
								if (pw_ >= size.width && ph_ >= size.height) {
									pw_ = size.width;
									ph_ = size.height;
								}
							} else {
								pw_ = size.width;
								ph_ = size.height;
							}
						}
					}
				} else {
					if (psize_List_16_9.size() != 0) {
						for (int i = 0; i < psize_List_16_9.size(); i++){
							Camera.Size size = psize_List_16_9.get(i);
							if (width <= size.width && height <= size.height) {
							    if (pw_ != 0 && ph_ != 0) {
									if (pw_ >= size.width && ph_ >= size.height) {
										pw_ = size.width;
										ph_ = size.height;
									}
								} else {
										pw_ = size.width;
										ph_ = size.height;
								}
								
							}
						}
					}
				}
			} else {
				if (psize_List_16_9.size() != 0) {
					for (int i = 0; i < psize_List_16_9.size(); i++){
						Camera.Size size = psize_List_16_9.get(i);
						if (width <= size.width && height <= size.height) {

							if (pw_ !=0 && ph_ != 0) {

								if (pw_ >= size.width && ph_ >= size.height) {
									pw_ = size.width;
									ph_ = size.height;
								}
							} else {
								pw_ = size.width;
								ph_ = size.height;
							}
						}
					}
				} else if (psize_List_4_3.size() != 0) {
					for (int i = 0; i < psize_List_4_3.size(); i++) {
						Camera.Size size = psize_List_4_3.get(i);
						if (width <= size.width && height <= size.height) {
							if (pw_ != 0 && ph_ != 0) {
								if (pw_ >= size.width && ph_ >= size.height) {
									pw_ = size.width;
									ph_ = size.height;
								}
							} else {
								pw_ = size.width;
								ph_ = size.height;
							}
						}
					}
				}
		    }
			
		    // If the chosen list had no covering size, every supported size is scanned by the same
		    // rule, whatever its ratio.
		    if (pw_ == 0 || ph_ == 0) {
				for (int i = 0; i < psize_List.size(); i++){
					Camera.Size size = psize_List.get(i);
					if (width <= size.width && height <= size.height) {
						if (pw_ != 0 && ph_ != 0) {
							if (pw_ >= size.width && ph_ >= size.height) {
								pw_ = size.width;
								ph_ = size.height;
							}
						} else {
								pw_ = size.width;
								ph_ = size.height;
						}

					}
				}
			}
			
			// Thrown into the catch below, which releases the camera and reports false.
			if (pw_ == 0 || ph_ == 0) {
				throw new RuntimeException("Camera is not support preview size");
			}
			
		    mCameraWidth = pw_;
		    mCameraHeight = ph_;
			Log.e(TAG, "Camera preview size: " + pw_ + " - " + ph_);
			parameters.setPreviewSize(pw_, ph_);	

			// Camera fps ranges are scaled by 1000, so 15 fps is 15000.
			int mfpsMin = max_mfps * 1000;

			int range_min = 0 , range_max = 0 , com_min = -1 , com_max = -1;
			int min = 0, max = 0;
			List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
			// Each range either contains the target or lies wholly above or below it. A containing
			// range wins by the smallest upper bound, then the largest lower bound. For 15000 with
			// [7500,30000], [15000,15000] and [7500,15000], [15000,15000] wins.
			for (int i = 0; i < ranges.size(); i++) {  
				int[] range = ranges.get(i); 
				if (mfpsMin >= range[0] && mfpsMin <= range[1]) {
					if (range_max < mfpsMin) {
						range_min = range[0];
                        range_max = range[1];
					} else  if (range_max > range[1]) {
						range_min = range[0];
                        range_max = range[1];
					} else if (range_max == range[1]) {
						if (range_min < range[0]) {
							range_min = range[0];
							range_max = range[1];
						}
					}
				} else if (mfpsMin < range[0]){
					// Among ranges above the target, com_min keeps the index with the lowest lower
					// bound.
					if (com_min == -1) {
						com_min = i;
						min = range[0];
					} else {
						if (min > range[0]) {
							com_min = i;
							min = range[0];
						}
					}
				} else if (mfpsMin > range[1]) {
					// Among ranges below the target, com_max keeps the index with the highest
					// upper bound.
					if (com_max == -1) {
						com_max = i;
						max = range[1];
					} else {
						if (max < range[1]) {
							com_max = i;
							max = range[1];
						}
					}
				}
			} 
			// No range contains the requested rate: fall back to the nearest one.
			if (range_min == 0 || range_max == 0 ) {
				// E.g. a 60000 target whose best range below is [15000,30000] takes that range,
				// since 60000 > max.
				if (mfpsMin < min) {
					range_min = ranges.get(com_min)[0];
					range_max = ranges.get(com_min)[1];
				} else if(mfpsMin > max) {
					range_min = ranges.get(com_max)[0];
					range_max = ranges.get(com_max)[1];
				}
			}
			Log.e(TAG, "Camera preview mfps range: " + range_min + " - " + range_max);
			parameters.setPreviewFpsRange(range_min, range_max);	

			parameters.setRecordingHint(true);
			parameters.setPreviewFormat(ImageFormat.NV21);
			
			// White balance, scene and focus modes are set only when the camera lists them.
			List<String> whiteBalance = parameters.getSupportedWhiteBalance();
	        if (null != whiteBalance && whiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
	              parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
	        }
	        List<String> sceneModes = parameters.getSupportedSceneModes();
	        if (null != sceneModes && sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
	            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
	        }
	        List<String> focusModes = parameters.getSupportedFocusModes();
	        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
	            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	        }
			// Applies every parameter above in one call.
			camera.setParameters(parameters);

			// preallocate callback buffer.
			int size = width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
			
			// NV21 uses 12 bits per pixel, so 640x480 gives 460800 bytes for each queued buffer.
			for(int i =0; i < numCaptureBuffers; i++) {
				camera.addCallbackBuffer(new byte[size]);
			} 
			camera.setPreviewCallbackWithBuffer(this);
			camera.setPreviewCallback(this);

			// start camera.
			frameCount = 0;
			camera.startPreview();
			// Reached only after startPreview succeeds, so startCapture returns true only with a
			// running preview.
			exchange(result, true);
			return;
		} catch (IOException e) {
			error = e;
		} catch (RuntimeException e) {
			error = e;
		}
		Log.e(TAG, "startCapture failed", error);
		// A partly opened camera is released and cleared, so a later stop takes its null-camera
		// path.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		exchange(result, false);
	}

	/**
	 * Returns true when not running. The posted stop quits the looper on every path, so join
	 * returns. Clearing the handler and thread afterwards lets the next startCapture pass its
	 * guard.
	 */
	public synchronized boolean stopCapture() {
		if (!brun)
			return true;
		brun = false;
		Log.d(TAG, "stopCapture");
		final Exchanger<Boolean> result = new Exchanger<>();
		cameraThreadHandler.post(new Runnable() {
			@Override public void run() {
				stopCaptureOnCameraThread(result);
			}
		});
		boolean status = exchange(result, false);
	    try {
	       cameraThread.join();
	    } catch (InterruptedException e) {
	        throw new RuntimeException(e);
	    }
	    cameraThreadHandler = null;
	    cameraThread = null;
		Log.d(TAG, "stopCapture done");
		return status;
	}

	private void stopCaptureOnCameraThread(Exchanger<Boolean> result) {
		// A failed start leaves no camera, but the thread still answers and ends.
		if (camera == null) {
			exchange(result, true);
			Looper.myLooper().quit();
			return;
		}
		Throwable error = null;
		try {
			// The frame callback is removed before the preview stops, so no frame arrives for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			if (localPreview != null) {
				localPreview.removeCallback(this);
			    camera.setPreviewDisplay(null);
			}
			camera.release();
			camera = null;
			exchange(result, true);
			Looper.myLooper().quit();
			return;
		} catch (IOException e) {
			error = e;
		} catch (RuntimeException e) {
			error = e;
		}
		// The looper is still quit so that stopCapture's join returns.
		Log.e(TAG, "Failed to stop camera", error);
		exchange(result, false);
		Looper.myLooper().quit();
	}

	/**
	 * Used only to log the interval between frames; the first interval counts from device boot.
	 */
	private long lastCaptureTimeMs  = 0;
	private long minCaptureDelay  = 100;

	@Override
	public void onPreviewFrame(byte[] data, Camera callbackCamera) {
		
		// Frames come on the thread that opened the camera, which is cameraThread.
		if (Thread.currentThread() != cameraThread) {
			throw new RuntimeException("Camera callback not on camera thread?!?");
		} 
		// A frame still queued after stopCaptureOnCameraThread cleared camera is dropped.
		if (camera == null) {
			return;
		}
		if (camera != callbackCamera) {
			throw new RuntimeException("Unexpected camera in callback!");
		}
		frameCount ++ ;
		final long captureTimeMs = SystemClock.elapsedRealtime();
		long du = (captureTimeMs - lastCaptureTimeMs);
		lastCaptureTimeMs = captureTimeMs;
		// Sends the chosen preview size, not the requested one, with stream_id and rota_.
		bkrtc_impl.GetInstance().AveOnVideoCaptureFrame(stream_id, data, mCameraWidth, mCameraHeight, 0, rota_);
		final long captureTimeMs2 = SystemClock.elapsedRealtime();
		long cost = (captureTimeMs2 - captureTimeMs);
		// Logs each frame's time, the gap since the last frame and how long the sink call took.
		Log.d("onPreviewFrame", "onPreviewFrame: " + lastCaptureTimeMs + " du:" + du + " cost:" + cost);
		
	}

	/**
	 * Does nothing unless capturing. rota_ changes at once for later frames; the display
	 * orientation changes on the camera thread, and the caller waits for it.
	 */
	public synchronized void setPreviewRotation(final int rotation) {
		if (camera == null || cameraThreadHandler == null) {
			return;
		}
		rota_ = rotation;
		final Exchanger<IOException> result = new Exchanger<>();
		cameraThreadHandler.post(new Runnable() {
			@Override public void run() {
				setPreviewRotationOnCameraThread(rotation, result);
			}
		});
		exchange(result, null);
	}
	
	private void setPreviewRotationOnCameraThread(
			int rotation, Exchanger<IOException> result) {
			Log.v(TAG, "setPreviewRotation:" + rotation);
			// Front cameras are mirrored, so 90 becomes 270, and 0 stays 0 through % 360.
			if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				camera.setDisplayOrientation((360 - rotation) % 360);
			} else {
				camera.setDisplayOrientation(rotation);
			}
		exchange(result, null);
	}

	// SurfaceHolder.Callback methods
	@Override
	public synchronized void surfaceChanged(
			SurfaceHolder holder, int format, int width, int height) {
		// need to listen on surfaceCreated
	}

	/**
	 * Works only while capturing. On the camera thread it makes the new holder localPreview,
	 * registers frame callbacks again, attaches the display and restarts the preview. An
	 * IOException is handed back and rethrown to the caller as a RuntimeException.
	 */
	@Override
	public synchronized void surfaceCreated(final SurfaceHolder holder) {
		if (camera == null || cameraThreadHandler == null) {
			return;
		}
		final Exchanger<IOException> result = new Exchanger<>();
		cameraThreadHandler.post(new Runnable() {
			@Override public void run() {
				try {
					localPreview = holder;
					camera.setPreviewCallbackWithBuffer(BuKaCamera.this);
					camera.setPreviewCallback(BuKaCamera.this);
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				} catch (IOException e) {
					exchange(result, e);
					return;
				}
				exchange(result, null);
			}
		});
		IOException e = exchange(result, null);
		if (e != null) {
			throw new RuntimeException(e);
	    }
	}

	/**
	 * Stops the preview and detaches the display but keeps the camera open, so surfaceCreated can
	 * resume it.
	 */
	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null || cameraThreadHandler == null) {
			return;
		}
		final Exchanger<IOException> result = new Exchanger<>();
		cameraThreadHandler.post(new Runnable() {
			@Override public void run() {
				try {
					camera.stopPreview();
					camera.setPreviewDisplay(null);
				} catch (IOException e) {
					exchange(result, e);
					return;
				}
				exchange(result, null);
			}
		});
		IOException e = exchange(result, null);
		if (e != null) {
			throw new RuntimeException(e);
		}
	}



	/**
	 * Hands back the IOException from setPreviewDisplay, or null on success.
	 */
	private void setPreviewDisplayOnCameraThread(
			SurfaceHolder holder, Exchanger<IOException> result) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			exchange(result, e);
			return;
		}
		exchange(result, null);
	}
}
