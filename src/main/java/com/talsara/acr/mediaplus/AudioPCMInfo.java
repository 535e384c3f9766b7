/*
 * Mutable description of a PCM buffer's format: sample size, channel count, sample rate and a
 * floating flag, each with a plain getter and setter.
 */
package com.talsara.acr.mediaplus;

/**
 * PCM 버퍼의 형식 (bitsSample 은 바이트 단위)
 */
public class AudioPCMInfo {
    /**
     * Counted in bytes, so 16-bit samples are 2 here; every field stays 0 or false until it is
     * set.
     */
    private int bitsSample;
    private int channel;
    private int sampleRate;
    private boolean floating;

    public int getBitsSample() {
        return bitsSample;
    }

    public void setBitsSample(int bitsSample) {
        this.bitsSample = bitsSample;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public boolean isFloating() {
        return floating;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }
}
