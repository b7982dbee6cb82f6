/*
 * Marker interface with one sub-interface per callback type. The setAudioCallBack methods cast the
 * given object to the sub-interface matching the type number, so a mismatched pair throws
 * ClassCastException. Recorder callbacks run on the recording thread.
 */
package com.hikvision.audio;

/**
 * 音频引擎回调类型，经{@link AudioEngine#setAudioCallBack}按类型注册
 *
 */
public interface AudioEngineCallBack
{
	/* 类型1：播放的PCM数据 */
	interface PlayDataCallBack extends AudioEngineCallBack
	{
		void onPlayDataCallBack(byte[] pData, int nDataLen);
	}

	/* 类型2：编码后的录音数据 */
	interface RecordDataCallBack extends AudioEngineCallBack
	{
		void onRecordDataCallBack(int nSessionId, byte[] pData, int nDataLen);
	}

	/* 类型3：采集的PCM数据，立体声时为左声道 */
	interface CaptureDataCallBack extends AudioEngineCallBack
	{
		void onCaptureDataCallBack(byte[] pData, int nDataLen);
	}

	/* 类型6：采集的右声道PCM数据 */
	interface CaptureDataCallBackEx extends AudioEngineCallBack
	{
		void onCaptureDataCallBackEx(byte[] pData, int nDataLen);
	}

	interface ErrorInfoCallBack extends AudioEngineCallBack
	{
	}
}
