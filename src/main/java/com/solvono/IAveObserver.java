/*
 * Callback contract for stream, RTSP and PCM events; implementations are passed as native_observer
 * to the stream-start calls.
 */
package com.solvono;

/*
	Observer for AveStartPublishStream or AveStartPlayStream
*/
public interface IAveObserver {
	
	void OnTimeOut();
	
	void OnRTSPPCM(byte[] buffer,int len);
	
	void OutAveLocalPcm(byte[] buffer,int len);
	
	void OnAveRTSPDisconnetEvent(int channel, int cap_id);
	
	void OnAvePublishDisconnetEvent(int publish_id, long session_id, long user_id);
	
	void OnAvePlayDisconnetEvent(int play_id, long session_id, long user_id);
	
}
