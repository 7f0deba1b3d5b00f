package com.rd.xpk.editor.modal;

/** Stand-in for the video kit's closed core (not served by any registry): the audio output settings. */
public class AudioConfiguration {
    private int bitrate, numChannels, inSamplerate;

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getNumChannels() {
        return numChannels;
    }

    public void setNumChannels(int numChannels) {
        this.numChannels = numChannels;
    }

    public int getInSamplerate() {
        return inSamplerate;
    }

    public void setInSamplerate(int inSamplerate) {
        this.inSamplerate = inSamplerate;
    }

    @Override
    public String toString() {
        return "bitrate:" + bitrate + ",channels:" + numChannels + ",samplerate:" + inSamplerate;
    }
}
