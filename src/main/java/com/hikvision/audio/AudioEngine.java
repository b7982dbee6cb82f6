/*
 * Builds the audio parts chosen by the engine type and forwards each call to the player or the
 * recorder. It answers -2147483634 when the part a call needs was not created. Call open() first.
 * setAudioParam and setAecConfig must come before startPlay or startRecord, because the codec type
 * and the effect switches are read when streaming starts. setSpeakerType also stores the
 * AudioManager that setVolume needs.
 */
package com.hikvision.audio;

import android.media.AudioManager;

/**
 * 音频引擎类
 * 创建并组合解码播放器与录音器，所有接口成功时返回0
 *
 */
public class AudioEngine
{
	private final int AEC_VERSION = 1;
	private int mEngineType;
	private AudioPlayer mAudioPlayer = null;
	private AudioRecoder mAudioRecoder = null;
	private AudioManager mAudioManager = null;
	private int mSpeakerType = 1;
	private int mPlayCodecType = 0;
	private AudioEngineParam mAecParam = null;
	/* aecSwitch, aecLevel, anrSwitch, anrLevel, refLen */
	private int[] mAecConfig = new int[5];

    /**
     * @param nEngineType 1 仅播放，2 仅录音，3 播放并录音
     *
     */
	public AudioEngine(int nEngineType)
	{
		mEngineType = nEngineType;
	}

	public int open()
	{
		// One codec is shared by player and recorder. It tracks decoder and encoder types
		// separately, so opening one does not change the other's type.
		AudioCodec codec = new AudioCodec();
		if (mEngineType == 1 || mEngineType == 3)
		{
			mAudioPlayer = new AudioPlayer(codec);
		}
		if (mEngineType == 2 || mEngineType == 3)
		{
			mAudioRecoder = new AudioRecoder(codec);
		}
		return 0;
	}

	public int close()
	{
		if (mAudioPlayer != null)
		{
			mAudioPlayer.closePlay();
		}
		if (mAudioRecoder != null)
		{
			mAudioRecoder.release();
		}
		return 0;
	}

	public int setMicroPhone(int nSource)
	{
		if (mAudioRecoder == null)
		{
			return -2147483634;
		}
		mAudioRecoder.setMicroPhone(nSource);
		return 0;
	}

    /**
     * 设置播放模式
     *
     * @param nSpeakerType 1 扬声器，0 听筒
     *
     */
	public int setSpeakerType(AudioManager am, int nSpeakerType)
	{
		if (nSpeakerType != 0 && nSpeakerType != 1)
		{
			return -2147483645;
		}
		// The manager is kept for setVolume, which fails until this call has run once. Routing is
		// applied even when no player exists.
		mAudioManager = am;
		mSpeakerType = nSpeakerType;
		am.setSpeakerphoneOn(nSpeakerType == 1);
		if (mAudioPlayer == null)
		{
			return 0;
		}
		// changeSpeaker answers illegal state while not playing; the routing above still holds.
		int ret = mAudioPlayer.changeSpeaker(nSpeakerType);
		return (ret == -2147483634) ? 0 : ret;
	}

    /**
     * 设置回调
     *
     * @param nType 1 播放数据，2 录音数据，3 采集数据，6 右声道采集数据
     *
     */
	public int setAudioCallBack(AudioEngineCallBack cb, int nType)
	{
		if (nType == 1)
		{
			if (mAudioPlayer == null)
			{
				return -2147483634;
			}
			// A callback that does not implement PlayDataCallBack fails here with
			// ClassCastException.
			mAudioPlayer.setAudioDataCallBack((AudioEngineCallBack.PlayDataCallBack) cb);
			return 0;
		}
		if (mAudioRecoder == null)
		{
			return -2147483634;
		}
		return mAudioRecoder.setAudioCallBack(cb, nType);
	}

    /**
     * 设置参数
     *
     * @param nType 2 播放，1 录音（与回调类型的编号不同）
     *
     */
	public int setAudioParam(AudioCodecParam param, int nType)
	{
		if (nType == 2 && mAudioPlayer != null)
		{
			mAudioPlayer.setAudioPlayParam(param);
			// The type is remembered because the player receives it only at startPlay, so this
			// call must come first; otherwise type 0, plain PCM, is used.
			mPlayCodecType = param.nCodecType;
			return 0;
		}
		if (nType == 1 && mAudioRecoder != null)
		{
			mAudioRecoder.setAudioRecordParam(param);
			return 0;
		}
		// A known type whose part is absent gives the illegal-state code; any other type gives the
		// type-error code.
		return (nType == 1 || nType == 2) ? -2147483634 : -2147483645;
	}

	public int startPlay()
	{
		return (mAudioPlayer == null) ? -2147483634 : mAudioPlayer.startPlay(mPlayCodecType);
	}

	public int stopPlay()
	{
		return (mAudioPlayer == null) ? -2147483634 : mAudioPlayer.stopPlay();
	}

	public int startRecord()
	{
		return (mAudioRecoder == null) ? -2147483634 : mAudioRecoder.startRecord();
	}

	public int stopRecord()
	{
		return (mAudioRecoder == null) ? -2147483634 : mAudioRecoder.stopRecord();
	}

	public int inputData(byte[] pData, int nDataLen)
	{
		return (mAudioPlayer == null) ? -2147483634 : mAudioPlayer.inputData(pData, nDataLen, false);
	}

    /**
     * 设置音量
     *
     * @param nVolume 0至100，播放模式对应音频流最大音量的百分比
     *
     */
	public int setVolume(int nVolume)
	{
		// Multiplying before dividing keeps small percentages: with a maximum of 15, volume 50
		// gives 15 × 50 / 100 = 7, rounded down. Speaker mode sets the music stream and earpiece
		// mode the voice-call stream.
		if (mAudioManager == null)
		{
			return -2147483634;
		}
		if (nVolume < 0 || nVolume > 100)
		{
			return -2147483645;
		}
		int nStream = (mSpeakerType == 1) ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
		mAudioManager.setStreamVolume(nStream, mAudioManager.getStreamMaxVolume(nStream) * nVolume / 100, 0);
		return 0;
	}

	public int setIntercomType(int nType)
	{
		return (mAudioPlayer == null) ? -2147483634 : mAudioPlayer.setIntercomType(nType);
	}

	public int setAECType(int nAECType)
	{
		if (mAudioPlayer == null)
		{
			return -2147483634;
		}
		mAudioPlayer.setAECType(nAECType);
		return 0;
	}

	public int setAecParam(AudioEngineParam param)
	{
		mAecParam = param;
		return 0;
	}

	public int setAecConfig(int nAecSwitch, int nAecLevel, int nAnrSwitch, int nAnrLevel, int nRefLen)
	{
		mAecConfig = new int[] {nAecSwitch, nAecLevel, nAnrSwitch, nAnrLevel, nRefLen};
		// The switches reach the recorder only if it exists now, and it reads them at startRecord,
		// so call this after open() and before startRecord. The stored array answers getAecConfig
		// either way.
		if (mAudioRecoder != null)
		{
			mAudioRecoder.setEffectSwitch(nAecSwitch != 0, nAnrSwitch != 0);
		}
		return 0;
	}

    /**
     * @param nIndex 1至5 为setAecConfig所设的五个值，6 为引擎的AEC版本
     *
     */
	public int getAecConfig(int nIndex)
	{
		if (nIndex == 6)
		{
			return AEC_VERSION;
		}
		if (nIndex < 1 || nIndex > 5)
		{
			return -2147483645;
		}
		// Indexes are 1-based; before any setAecConfig call all five read 0.
		return mAecConfig[nIndex - 1];
	}
}
