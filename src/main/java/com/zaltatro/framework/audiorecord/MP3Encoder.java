/*
 * Declares native MP3 encoding calls; initDefault fixes quality at 5 and passes the other
 * arguments to init.
 */
package com.zaltatro.framework.audiorecord;

public class MP3Encoder {
    
    // 编码, 返回写入mp3buff的字节数
	public native int encode(short[] pcmleft, short[] pcmright, int len, byte[] mp3buff);

	/**
	 * Writes remaining encoded bytes into mp3buf and returns their count; Mp3Writer calls it once,
	 * after its last encode.
	 */
	public native int flush(byte[] mp3buf);

    public native void init(int inSampleRate, int numChannels, int outBitrate, int mode, int quality);
    
    public void initDefault(int inSampleRate, int numChannels, int outBitrate, int mode ){
        this.init(inSampleRate, numChannels, outBitrate, mode, 5);
    }
}
