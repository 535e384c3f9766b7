package com.talsara.audio.dna.recorder;

/**
 * WaveRecorder 의 녹음 이벤트를 받는 인터페이스.
 */
public interface OnWaveRecodingListener {

	/** 녹음을 시작했을 때 */
	public void onRecordingStart();

	/** 녹음된 PCM (8 kHz, mono, 16-bit) 블록 */
	public void writePCM(short[] pcm, int offset, int len);

	/** 녹음을 마쳤을 때 (stopRecording 후) */
	public void onRecordingStop();

	/** 녹음 중 오류 */
	public void onException(Throwable e);
}
