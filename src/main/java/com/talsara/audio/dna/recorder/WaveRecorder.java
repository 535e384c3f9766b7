/*
 * Runs a microphone capture loop on its own thread, reading 8 kHz mono 16-bit PCM in blocks of up
 * to 1024 samples and passing each block to the listener until stopRecording is called. The
 * listener receives onRecordingStart, then the writePCM calls, and onRecordingStop last; any error
 * goes to onException before that final callback.
 */
package com.talsara.audio.dna.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 마이크에서 8 kHz, mono, 16-bit PCM 을 녹음해 listener 에 넘기는 Thread.
 */
public class WaveRecorder extends Thread {

	private static final int SAMPLE_RATE = 8000;
	/**
	 * 1024 samples is 128 ms of audio at 8000 Hz.
	 */
	private static final int BLOCK_SIZE = 1024;

	private OnWaveRecodingListener listener;
	/**
	 * volatile so that a stopRecording call from another thread is seen by the loop; the loop ends
	 * after the current read returns.
	 */
	private volatile boolean recording = true;

	public WaveRecorder(OnWaveRecodingListener listener) {
		this.listener = listener;
	}

	public void stopRecording() {
		recording = false;
	}

	@Override
	public void run() {
		AudioRecord record = null;
		try {
			// The size is in bytes and is at least BLOCK_SIZE * 2 = 2048, one full block of 2-byte
			// samples.
			int bufSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), BLOCK_SIZE * 2);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufSize);
			short[] pcm = new short[BLOCK_SIZE];
			record.startRecording();
			listener.onRecordingStart();
			while (recording) {
				int len = record.read(pcm, 0, pcm.length);
				if (len < 0) {
					throw new IllegalStateException("AudioRecord.read " + len);
				}
				// The same array is reused on every pass, so the listener must copy what it needs
				// before returning.
				listener.writePCM(pcm, 0, len);
			}
		} catch (Throwable e) {
			listener.onException(e);
		} finally {
			if (record != null) {
				// stop is called only while still recording, but release runs in every case.
				if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					record.stop();
				}
				record.release();
			}
		}
		listener.onRecordingStop();
	}
}
