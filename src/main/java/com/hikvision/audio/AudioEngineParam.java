/*
 * Six public int fields, stored unchecked by AudioEngine.setAecParam as the engine's
 * echo-cancelling parameters.
 */
package com.hikvision.audio;

/**
 * 回声消除参数类
 *
 */
public class AudioEngineParam
{
	public int D_LFREQ;
	public int D_HFREQ;
	public int P_LFREQ;
	public int P_HFREQ;
	public int S_LFREQ;
	public int S_HFREQ;
}
