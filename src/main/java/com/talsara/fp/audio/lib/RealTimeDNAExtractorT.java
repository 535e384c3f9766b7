/*
 * Runs as a worker thread that turns pushed 16-bit PCM into DNA fingerprints. Producers append
 * samples with addPcm while the run loop takes a 2048-sample block whenever enough are buffered.
 * It converts that block to little-endian bytes and feeds it to the MediaPlusManager. Once the
 * first delay of minDuration seconds has passed, it fetches the DNA about once per second and
 * hands any non-empty result to the callback. One fill counter, bufEndOff, is shared by every
 * addPcm overload and the sample readers. setProcess(false) ends the loop, and any exception ends
 * the thread after onException.
 */
package com.talsara.fp.audio.lib;

import com.talsara.acr.mediaplus.AudioPCMInfo;
import com.talsara.acr.mediaplus.MediaPlusManager;

import kr.co.branetor.tvut.util.Log;

public class RealTimeDNAExtractorT extends Thread{


	private static final int DEF_BUF_SIZE = 2048;
	/**
	 * Block length in samples that nextSample hands out; also the divisor base for the float and
	 * byte advance steps.
	 */
	private static final int FFT_SIZE = 2048;
	/**
	 * Milliseconds between DNA fetches once the first fetch has happened.
	 */
	private static final int DEF_GET_DNA_UNIT_TIME = 1000;
	
	/**
	 * Capacities are 8192 floats, 40960 shorts and 81920 bytes; each addPcm overload checks
	 * against its own array.
	 */
	private float[] floatBuffer  = new float[FFT_SIZE * 4];
	private short[] shortBuffer  = new short[FFT_SIZE * 5 * 4];
	private byte[] byteBuffer  = new byte[FFT_SIZE * 5 * 8];
	
	/**
	 * Count of samples held in whichever buffer is being filled; the overloads share it, so
	 * feeding more than one overload at once would corrupt the count.
	 */
	private int bufEndOff = 0;
	
	/**
	 * Volatile so a setProcess(false) call from another thread is seen by the loop on its next
	 * check.
	 */
	private volatile boolean process = true;
	private long startTime = 0;
	private int timeCount = 0;
	private boolean extractFlag = false;
	
	/**
	 * Must be set before start(); run() reads it only until the first fetch has fired.
	 */
	private int minDuration = 1; // seconds before the first extraction
	
	private double[] doubleSamples = new double[DEF_BUF_SIZE];
	private short[] shortSamples = new short[DEF_BUF_SIZE];
	private byte[] byteSamples = new byte[DEF_BUF_SIZE * 2];
	
	private MAFPCallback callback = null;
	private MediaPlusManager extractor = null;
	
	public RealTimeDNAExtractorT(MAFPCallback callback, MediaPlusManager extractor)
	{
		this.callback = callback;
		this.extractor = extractor;
	}
	
	public void setExtractMinDuration(int min)
	{
		minDuration = min;
	}
	
	@Override
	public void run() {

		startTime = System.currentTimeMillis();
		extractFlag = false; 
		
		AudioPCMInfo pcmInfo = new AudioPCMInfo();
		
		
		pcmInfo.setBitsSample(16/8);
		pcmInfo.setChannel(1);
		pcmInfo.setFloating(false);
		pcmInfo.setSampleRate(8000);
		
		long extractDNAFromBufferRet = 1;
		boolean firstTime = true;
		while (process) 
		{
			
			long currentTime = System.currentTimeMillis();
			
			// After the first fetch, fires whenever more than 1000 ms have passed since startTime.
			// startTime then moves forward exactly one unit, so a long backlog fires on successive
			// loop passes until it catches up, and these merge into one pending flag.
			if(firstTime == false && ((DEF_GET_DNA_UNIT_TIME < (currentTime - startTime))) )
			{
				extractFlag = true;
				startTime += DEF_GET_DNA_UNIT_TIME;
			}
			
			// First fetch waits more than minDuration*1000 ms; with minDuration 3, startTime moves
			// only 1000 ms, so the branch above keeps firing on the next passes until it catches
			// up.
			if(firstTime == true && (((minDuration * 1000) < (currentTime - startTime))) )
			{
				extractFlag = true;
				startTime += DEF_GET_DNA_UNIT_TIME;
				firstTime = false;
			}
			
			try	
			{
				// Nothing is consumed until a full 2048-sample block is buffered; until then the
				// loop spins, only updating the timing flag.
				if (bufEndOff  >= DEF_BUF_SIZE) 
				{
					nextSample(shortSamples);
			
					// 16-bit little-endian PCM
					for (int i = 0; i < shortSamples.length; i++) 
					{
						byteSamples[i * 2 + 0] = (byte) (shortSamples[i] & 0xff);
						byteSamples[i * 2 + 1] = (byte) ((shortSamples[i] >> 8) & 0xff);
					}
					
					extractDNAFromBufferRet = extractor.extractDNAFromBuffer(byteSamples);
					
					Log.e("TEST", "extractDNAFromBuffer ret=[" + extractDNAFromBufferRet + "]");
					// If the extractor returns 0 or less, extractFlag stays set, so the fetch
					// happens on the next block that returns a positive value.
					if(extractDNAFromBufferRet > 0 && extractFlag == true)
					{
						extractFlag = false;
						byte[] dna = extractor.getDNA();
						
						Log.e("TEST", "getDNA dna=[" + new String(dna) + "]");
						// An empty DNA array is dropped silently, and the flag is already cleared,
						// so the next fetch waits for the next one-second tick.
						if(dna.length > 0)
						{	
							callback.onExtraction(dna);
						}
					}
				}
				
			} catch (Exception e) 
			{
				e.printStackTrace();
				callback.onException(e);
				return;
			}
		}
	}
	
	public void addPcm(float[] pcm, int len) throws AudioDnaException
	{
		// Throws when len is at least the free space, so the array is never filled to the last
		// slot: with bufEndOff 8000 and len 192, 192 <= 192 throws. Buffered data is kept.
		if(floatBuffer.length - bufEndOff <= len)
		{
			throw new AudioDnaException("Buffer overflow!!!");
		}
		
		int idx = 0;
		
		for(int i = bufEndOff; i < (bufEndOff + len); i++)
		{
			floatBuffer[i] = pcm[idx++];
		}
		bufEndOff += len;
	}
	
	public synchronized void addPcm(short[] pcm, int len) throws AudioDnaException
	{
		// Unlike the float overload, an overflow discards everything buffered by swapping in a new
		// array and zeroing bufEndOff before throwing. Synchronized with nextSample(short[]) so
		// the loop never shifts the array mid-append.
		if(shortBuffer.length - bufEndOff <= len)
		{
			shortBuffer = new short[FFT_SIZE * 5 * 4];
			bufEndOff = 0;
			throw new AudioDnaException("Buffer overflow!!!");
		}
		
		int idx = 0;
		
		for(int i = bufEndOff; i < (bufEndOff + len); i++)
		{
			shortBuffer[i] = pcm[idx++];
			
		}	
		bufEndOff += len;
	}
	
	public void addPcm(byte[] pcm, int len) throws AudioDnaException
	{
		if(byteBuffer.length - bufEndOff <= len)
		{
			byteBuffer = new byte[FFT_SIZE * 5 * 8];
			bufEndOff = 0;
			throw new AudioDnaException("Buffer overflow!!!");
		}
		
		int idx = 0;
		
		for(int i = bufEndOff; i < (bufEndOff + len); i++)
		{
			byteBuffer[i] = pcm[idx++];
		}	
		bufEndOff += len;
	}
	
	private void nextSample(double[] samples)
	{
		int sampleIdx = 0;
		for(int i = 0; i < FFT_SIZE; i++) 
		{
			samples[sampleIdx++] = floatBuffer[i];
		}
		
		// Moves forward only FFT_SIZE/32 = 64 floats after copying 2048, so successive blocks
		// overlap by 1984 samples.
		for(int i = 0; i < bufEndOff - FFT_SIZE / 32; i++)
		{
			floatBuffer[i] = floatBuffer[i + FFT_SIZE / 32];
		}
		
		bufEndOff -= FFT_SIZE / 32;
	}
	
	private synchronized void nextSample(short[] samples)
	{
		int sampleIdx = 0;
		for(int i = 0; i < FFT_SIZE; i ++) 
		{
			samples[sampleIdx++] = shortBuffer[i];
		}
		
		// Shifts the remainder down by a full block, so successive short blocks never overlap;
		// 2500 buffered samples leave 452.
		for(int i = 0; i < bufEndOff - FFT_SIZE; i++)
		{
			shortBuffer[i] = shortBuffer[i + FFT_SIZE];
		}
		
		bufEndOff -= FFT_SIZE;
	}

	private void nextSample(byte[] samples)
	{
		int sampleIdx = 0;
		for(int i = 0; i < FFT_SIZE; i ++) 
		{
			samples[sampleIdx++] = byteBuffer[i];
		}
		
		// FFT_SIZE / 32 * 64 is 4096, so this reader copies 2048 bytes but moves forward 4096.
		for(int i = 0; i < bufEndOff - FFT_SIZE / 32 * 64; i++)
		{
			byteBuffer[i] = byteBuffer[i + FFT_SIZE / 32 * 64];
		}
		
		bufEndOff -= FFT_SIZE / 32 * 64;
	}
	
	public boolean isProcess() {
		return process;
	}

	public void setProcess(boolean process) {
		this.process = process;
	}
	
	
}
