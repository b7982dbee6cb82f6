/*
 * Mutable settings record; AudioRecoder reads the codec type, the sample rate and the channel
 * count, where 2 means stereo.
 */
package com.hikvision.audio;

/**
 * 编解码参数类
 *
 */
public class AudioCodecParam
{
	public int nCodecType;
	public int nSampleRate;
	public int nBitRate;
	public int nBitWidth;
	public int nChannel;
}
