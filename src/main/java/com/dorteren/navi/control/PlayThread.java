/*
 * Plays one 16 kHz mono 16-bit PCM buffer at a time on the music stream. setPlay starts the track
 * and hands over the data; the run loop, polling every 10 ms, writes it, flushes, then stops the
 * track. finish ends the loop after the current pass, and release and Destroy both free the track.
 */
package com.dorteren.navi.control;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.dorteren.navi.jni.Jni_Cross;

/*
 * 语音播放线程
 */
public class PlayThread extends Thread 
{
	private static final String TAG = "PlayAudioThread";

	public static final int SAMPLE_RATE = 16000;// 16Khz
	public static final int BUFFER_SIZE_APPEND = 1024000;
	public static final int INTERVAL_TIME = 10;

	private Jni_Cross m_jcross;
	/**
	 * volatile because setPlay and finish run on a different thread from run.
	 */
	private volatile boolean m_bRunning;
	private volatile boolean m_bPlay;
	private AudioTrack m_audioTrack;
	private byte[] m_audioData;
	private int m_bufSize;

    /**
     * run holds it during write, flush and stop; setPlay does not take it.
     */
    public Object m_playLock = new Object();

	public PlayThread(Jni_Cross Jcross) {
		m_jcross = Jcross;
		m_bRunning = true;
		m_bPlay = false;

		// 获得构建对象的最小缓冲区大小
		AudioTrack.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		// The 10000-byte buffer holds about 312 ms of audio, since 16000 samples of 2 bytes make
		// 32000 bytes per second.
		m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 10000, AudioTrack.MODE_STREAM);
	}

	@Override
    public void run() {
        while (m_bRunning) {
            try {
                if (m_bPlay) 
                {
                	synchronized(m_playLock)
                	{
                        // In stream mode write blocks until the m_bufSize bytes are queued, and
                        // stop then lets the queued audio finish playing.
                        m_audioTrack.write(m_audioData, 0, m_bufSize);
                        m_audioTrack.flush();

                        // Cleared so a new setPlay call is needed before the next write.
                        m_bPlay = false;
                        
                        m_audioTrack.stop();
                	}
                } 
                else 
                {
                    Thread.sleep( INTERVAL_TIME );
                }
            } 
            catch (InterruptedException e) 
            {
            	Log.e(TAG,e.getMessage(),e);
            }
        }
    }

	public void setPlay(byte[] audioData, int iSize, boolean bPlay) 
	{
		// An uninitialized track drops the request with only a log entry.
		if (m_audioTrack.getState() != AudioTrack.STATE_INITIALIZED) 
		{
			Log.e(TAG, " mAudio STATE_INITIALIZED");
		}
		else 
		{
			// The track is started before the data is stored, and m_bPlay is set last so run sees
			// the buffer and size written before the flag.
			m_audioTrack.play();

			m_audioData = audioData;
			m_bufSize = iSize;
			m_bPlay = bPlay;
		} 
	}

	public void Destroy() {
		m_audioTrack.release();
	}

	public void finish() {
		m_bRunning = false;

	}

	public void release() {
		m_audioTrack.release();
	}
}
