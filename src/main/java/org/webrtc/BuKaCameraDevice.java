/*
 * Static helpers describe a camera by index: whether it faces front, a readable label, and its
 * preview sizes and fps ranges. Each query opens the camera, reads its parameters and releases it
 * in finally; if that throws a RuntimeException, it returns null.
 */
package org.webrtc;

import android.hardware.Camera;

import java.util.List;

public class BuKaCameraDevice {
	
	public static boolean isFrontFacing(Camera.CameraInfo info) {
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}
	public static String deviceUniqueName(
			int index, Camera.CameraInfo info) {
		// E.g. index 1, front facing, orientation 270 gives "Camera 1, Facing front, Orientation
		// 270".
		return "Camera " + index +", Facing " +
				(isFrontFacing(info) ? "front" : "back") +
				", Orientation "+ info.orientation;
	}
	
	public static List<Camera.Size> getSupportPrevewSize(int cameraId) {

		List<Camera.Size> size = null;
		Camera camera = null;
		try {
			camera = Camera.open(cameraId);
			Camera.Parameters parameters = camera.getParameters();
			size = parameters.getSupportedPreviewSizes();
		} catch (RuntimeException e) {
			return size;
		} finally {
			if (camera != null) 
				camera.release();
		}
		return size;
	}
	
	/**
	 * Range bounds are fps scaled by 1000.
	 */
	public static List<int[]> getSupportedPreviewFpsRange(int cameraId) {
		List<int[]> supportedFpsRanges = null;
		Camera camera = null;
		try {
			camera = Camera.open(cameraId);
			Camera.Parameters parameters = camera.getParameters();
			supportedFpsRanges = parameters.getSupportedPreviewFpsRange();
		} catch (RuntimeException e) {
			return supportedFpsRanges;
		} finally {
			if (camera != null) 
				camera.release();
		}
		return supportedFpsRanges;
	}
	
}
