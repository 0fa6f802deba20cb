/*
 * Plays raw PCM audio on Android's voice-call stream using a producer and a consumer.
 * AveAudioWrite copies each chunk into a bounded, fair queue. A thread started by the constructor
 * takes chunks from it and writes them to a streaming AudioTrack. That thread holds playback until
 * more than 900 chunks are queued, then drains until fewer than 10 remain, so output comes in long
 * bursts at the cost of latency. AveAudioDestroy releases the track and clears m_run, which ends
 * the loop. Start, pause and stop act directly on the track from any thread.
 */
package com.solvono;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.ArrayBlockingQueue;

public class AveAudioPlay {
	
	private int _samplesPerSec;
	private int _channels;
	private int _bitsPerSample;
	/**
	 * Size reported by AudioTrack.getMinBufferSize for the chosen format; it is used as the
	 * track's buffer size.
	 */
	private int _bufsize;
	private int _mPlayOffset;
    
	private AudioTrack _trackplayer;
	private byte[] _data;
	private int _minbufsize;
	/**
	 * Holds at most 1000 chunks; fairness means blocked writers are admitted in arrival order.
	 */
	private ArrayBlockingQueue<byte []> streamDatain;
	/**
	 * Volatile so the playback thread sees the false written by AveAudioDestroy on another thread.
	 */
	private volatile boolean m_run;
	
	/**
	 * A track is built only for 1 or 2 channels with 8 or 16 bits per sample. Any other
	 * combination leaves _trackplayer null, so the start, pause, write, stop and destroy calls
	 * then do nothing.
	 */
	public AveAudioPlay(int samplesPerSec, int channels, int bitsPerSample){
		_samplesPerSec = samplesPerSec;
		_channels = channels;
		_bitsPerSample = bitsPerSample;
		_minbufsize = 0;
		_mPlayOffset = 0;
		m_run = true;
		
		if (channels==1){
			if(bitsPerSample==8){
				_bufsize = AudioTrack.getMinBufferSize(samplesPerSec, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT);
				_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, samplesPerSec,AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT, _bufsize,AudioTrack.MODE_STREAM);
				_minbufsize = _bufsize;
			}else if(bitsPerSample==16){
				_bufsize = AudioTrack.getMinBufferSize(samplesPerSec, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
				_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, samplesPerSec,AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, _bufsize,AudioTrack.MODE_STREAM);
				_minbufsize = _bufsize;
			}
			// A sample width other than 8 or 16 leaves _minbufsize at 0, giving an empty array.
			_data = new byte[_minbufsize];
		}else if (channels==2){
			if(bitsPerSample==8){
				_bufsize = AudioTrack.getMinBufferSize(samplesPerSec, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
				_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, samplesPerSec,AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, _bufsize,AudioTrack.MODE_STREAM);
				_minbufsize = _bufsize;
			}else if(bitsPerSample==16){
				_bufsize = AudioTrack.getMinBufferSize(samplesPerSec, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
				_trackplayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, samplesPerSec,AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, _bufsize,AudioTrack.MODE_STREAM);
				_minbufsize = _bufsize;
			}
			_data = new byte[_minbufsize];
		}
		streamDatain = new ArrayBlockingQueue<byte []>(1000,true);
		// The playback thread starts here, so the track enters its playing state before any data
		// is queued.
		this.AudioPlay();
	}
	
	public void AveAudioStartPlay(){
		
		if (_trackplayer !=null){
			
			_trackplayer.play();
		}
	}
	
	public void AveAudioPausePlay(){
		if (_trackplayer !=null){
			
			_trackplayer.pause();
		}
	}
	
	public void AveAudioWrite(byte[] data, int len){
		if (_trackplayer !=null){

			// len must not exceed data.length, or arraycopy throws IndexOutOfBoundsException
			// before anything is queued.
			byte[] subData = new byte[len];
			System.arraycopy(data, 0, subData, 0, len);
			try {
				// Blocks the caller while 1000 buffers are queued. A copy of the first len
				// bytes is queued, so the caller may refill its array at once.
				streamDatain.put(subData);
			} catch (InterruptedException e) {
				// If interrupted while waiting, this chunk is never queued, and the interrupt
				// status is left cleared.
				e.printStackTrace();
			}
		}
	}
	
	public void AveAudioStopPlay(){
		if (_trackplayer !=null){
			
			_trackplayer.stop();
		}
	}
	
	public void AveAudioDestroy(){
		
		if (_trackplayer !=null){
			
			_trackplayer.release();
			_trackplayer=null;
		}
		// Cleared after the release, so the thread's closing AveAudioStopPlay finds no track.
		m_run = false;
	}
	
	/**
	 * Each call starts another thread draining the same queue; the constructor makes the one call.
	 */
	public void AudioPlay(){
		new Thread(new Runnable() {
            @Override
            public void run() {

            	AveAudioStartPlay();
            	byte[] catData = null;
            	boolean start_play = false;
            	// The track as built: AveAudioDestroy nulls the field while this thread may write.
            	final AudioTrack track = _trackplayer;
            	while(m_run) {
            		try {
            			catData = null;
            			// buffer up before playing, pause again when nearly drained
    					if(streamDatain.size() > 900){
    						start_play = true;
    					}
    					if(streamDatain.size() < 10){
    						start_play = false;
    					}	
    					if(start_play){
    						catData = streamDatain.take();
    						// A chunk written with len 0 is taken from the queue and skipped.
    						if(catData.length > 0){
    							// In MODE_STREAM this write blocks until the bytes fit in the
    							// track buffer, which paces the loop at the playback rate.
    							track.write( catData, 0, catData.length);
    						}
    					} else {
    						// Waits for the queue to fill without spinning.
    						Thread.sleep(10);
    					}
    				} catch (InterruptedException e) {
    					// An interrupt only skips this pass; the loop keeps running while m_run is
    					// true.
    					e.printStackTrace();
    				}
    		}
            // Stops the track only if AveAudioDestroy has not already nulled the field.
            AveAudioStopPlay();
		}
        }).start();
	}
}
