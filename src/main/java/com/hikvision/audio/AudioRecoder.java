/*
 * Captures 16-bit PCM from an AudioRecord on its own thread in 20 ms frames. It passes the left
 * (or only) channel and, for stereo, the right channel to the capture callbacks, and encodes the
 * left channel through the shared AudioCodec for the record callback. Record parameters,
 * microphone and effect switches must be set before startRecord, which reads them once; stopRecord
 * or release then tears everything down. Start, stop and release share the object's lock, while
 * the loop thread learns of a stop only through the volatile flag.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

/**
 * 录音器类
 * 在独立线程上按20ms分帧采集麦克风16位PCM数据，编码后经回调送出
 *
 */
class AudioRecoder
{
	/**
	 * Static, so it holds the session of whichever instance started last, and -1 whenever none is
	 * recording. volatile lets other threads read it through getSessionID.
	 */
	private static volatile int sSessionId = -1;
	private final String TAG = "AudioRecoder";
	private AudioCodec mAudioCodec = null;
	private AudioCodecParam mRecordParam = null;
	private AudioRecord mAudioRecord = null;
	private AcousticEchoCanceler mEchoCanceler = null;
	private NoiseSuppressor mNoiseSuppressor = null;
	private Thread mRecordThread = null;
	/**
	 * The only signal between caller and record thread: stopRecord clears it and the loop checks
	 * it before each read.
	 */
	private volatile boolean mbRecording = false;
	private int mAudioSource = MediaRecorder.AudioSource.MIC;
	private boolean mbAecSwitch = false;
	private boolean mbAnrSwitch = false;
	private AudioEngineCallBack.RecordDataCallBack mRecordCallBack = null;
	private AudioEngineCallBack.CaptureDataCallBack mCaptureCallBack = null;
	private AudioEngineCallBack.CaptureDataCallBackEx mCaptureCallBackEx = null;

	public AudioRecoder(AudioCodec codec)
	{
		mAudioCodec = codec;
	}

    /**
     * @return  正在录音的AudioRecord的会话id，未录音时返回-1
     *
     */
	public static int getSessionID()
	{
		return sSessionId;
	}

	/* MediaRecorder.AudioSource中的值 */
	public void setMicroPhone(int nSource)
	{
		mAudioSource = nSource;
	}

	public void setAudioRecordParam(AudioCodecParam param)
	{
		mRecordParam = param;
	}

	public void setEffectSwitch(boolean bAecSwitch, boolean bAnrSwitch)
	{
		mbAecSwitch = bAecSwitch;
		mbAnrSwitch = bAnrSwitch;
	}

    /**
     * 设置回调：类型2录音数据，类型3采集数据（左声道），类型6采集数据（右声道）
     *
     * @return  errCode 成功返回0；类型错误返回-2147483645
     *
     */
	public int setAudioCallBack(AudioEngineCallBack cb, int nType)
	{
		switch (nType)
		{
			case 2:
				mRecordCallBack = (AudioEngineCallBack.RecordDataCallBack) cb;
				return 0;
			case 3:
				mCaptureCallBack = (AudioEngineCallBack.CaptureDataCallBack) cb;
				return 0;
			case 6:
				mCaptureCallBackEx = (AudioEngineCallBack.CaptureDataCallBackEx) cb;
				return 0;
			default:
				return -2147483645;
		}
	}

    /**
     * 启动录音
     *
     * @return  errCode 接口调用成功，返回0；
     *                  接口调用异常，返回异常错误码，包括：<br>
     *                  -2147483634，非法状态，录音已开启<br>
     *                  -2147483645，编码类型无编码器<br>
     *                  Integer.MIN_VALUE，AudioRecord创建失败<br>
     *                  -2147483639，录音启动失败<br>
     *
     */
	public synchronized int startRecord()
	{
		if (mbRecording)
		{
			return -2147483634;
		}

		// The encoder opens before any device work, so an unsupported codec type fails without
		// creating an AudioRecord. mRecordParam must already be set, as it is read here.
		int ret = mAudioCodec.openAudioEncoder(mRecordParam.nCodecType);
		if (ret != 0)
		{
			return ret;
		}

		final int nChannels = (mRecordParam.nChannel == 2) ? 2 : 1;
		int nChannelConfig = (nChannels == 2) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		// 20 ms of 16-bit samples on every channel
		final int nFrameSize = mRecordParam.nSampleRate / 50 * 2 * nChannels;
		// The buffer holds at least two frames, or more if the platform minimum is larger.
		int nBufferSize = Math.max(AudioRecord.getMinBufferSize(mRecordParam.nSampleRate, nChannelConfig,
				AudioFormat.ENCODING_PCM_16BIT), nFrameSize * 2);

		try {
			mAudioRecord = new AudioRecord(mAudioSource, mRecordParam.nSampleRate, nChannelConfig,
					AudioFormat.ENCODING_PCM_16BIT, nBufferSize);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "new AudioRecord exception: " + e.toString());
			mAudioCodec.closeAudioEncoder();
			return Integer.MIN_VALUE;
		}
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED)
		{
			// releaseRecord also closes the encoder opened above and resets the session id, the
			// same cleanup a normal stop performs.
			releaseRecord();
			return Integer.MIN_VALUE;
		}

		int nSessionId = mAudioRecord.getAudioSessionId();
		// Effects attach to the record's session before recording starts. If the platform has
		// none, or create returns null, recording continues without it.
		if (mbAecSwitch && AcousticEchoCanceler.isAvailable())
		{
			mEchoCanceler = AcousticEchoCanceler.create(nSessionId);
			if (mEchoCanceler != null)
			{
				mEchoCanceler.setEnabled(true);
			}
		}
		if (mbAnrSwitch && NoiseSuppressor.isAvailable())
		{
			mNoiseSuppressor = NoiseSuppressor.create(nSessionId);
			if (mNoiseSuppressor != null)
			{
				mNoiseSuppressor.setEnabled(true);
			}
		}

		try {
			mAudioRecord.startRecording();
		} catch (IllegalStateException e) {
			Log.i(TAG, "AudioRecord start exception: " + e.toString());
			releaseRecord();
			return -2147483639;
		}

		// The session id is published and the flag set only after recording has started. The flag
		// is set before the thread starts, so its loop does not exit at once.
		sSessionId = nSessionId;
		mbRecording = true;
		mRecordThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				recordLoop(nFrameSize, nChannels);
			}
		}, TAG);
		mRecordThread.start();
		return 0;
	}

    /**
     * 停止录音：结束录音线程，释放AudioRecord及音效，关闭编码器
     *
     * @return  errCode 成功返回0；录音未开启返回-2147483634
     *
     */
	public synchronized int stopRecord()
	{
		if (!mbRecording)
		{
			return -2147483634;
		}

		// Clearing the flag lets the loop finish its current read. join waits for that, so unless
		// the join is interrupted, stop and release act on the AudioRecord only after the loop has
		// left it. On interrupt the thread's flag is restored and teardown continues.
		mbRecording = false;
		try {
			mRecordThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mRecordThread = null;
		mAudioRecord.stop();
		releaseRecord();
		return 0;
	}

	public synchronized int release()
	{
		if (mbRecording)
		{
			// stopRecord takes the same lock again, which synchronized allows. Calling release
			// while not recording does nothing.
			stopRecord();
		}
		return 0;
	}

	private void releaseRecord()
	{
		mAudioRecord.release();
		mAudioRecord = null;
		if (mEchoCanceler != null)
		{
			mEchoCanceler.release();
			mEchoCanceler = null;
		}
		if (mNoiseSuppressor != null)
		{
			mNoiseSuppressor.release();
			mNoiseSuppressor = null;
		}
		mAudioCodec.closeAudioEncoder();
		// Reset to -1 so getSessionID reports no recording.
		sSessionId = -1;
	}

	private void recordLoop(int nFrameSize, int nChannels)
	{
		// Buffers are made once per session and reused for every frame, so callbacks get new
		// contents in the same arrays and must copy whatever they keep. In mono, pLeft is the read
		// buffer itself.
		byte[] pFrame = new byte[nFrameSize];
		byte[] pLeft = (nChannels == 2) ? new byte[nFrameSize / 2] : pFrame;
		byte[] pRight = new byte[nFrameSize / 2];
		// Sized to one channel's bytes: enough for a PCM copy, and twice what G.711 needs.
		byte[] pEncoded = new byte[nFrameSize / nChannels];

		while (mbRecording)
		{
			int nRead = mAudioRecord.read(pFrame, 0, nFrameSize);
			// A read error ends the loop but leaves mbRecording true, so stopRecord still joins
			// the finished thread and releases everything.
			if (nRead < 0)
			{
				Log.e(TAG, "AudioRecord read error: " + nRead);
				break;
			}

			// Bytes per channel: a full 1280-byte stereo read gives 640, and a 320-byte mono read
			// gives 320.
			int nChannelLen = nRead / nChannels;
			if (nChannels == 2)
			{
				// Interleaved 16-bit frames: bytes 0-1 are the left sample, bytes 2-3 the right.
				for (int i = 0; i < nChannelLen; i += 2)
				{
					pLeft[i] = pFrame[2 * i];
					pLeft[i + 1] = pFrame[2 * i + 1];
					pRight[i] = pFrame[2 * i + 2];
					pRight[i + 1] = pFrame[2 * i + 3];
				}
				if (mCaptureCallBackEx != null)
				{
					mCaptureCallBackEx.onCaptureDataCallBackEx(pRight, nChannelLen);
				}
			}
			// Callbacks run on the record thread in this order: right channel, left channel, then
			// the encoded left channel.
			if (mCaptureCallBack != null)
			{
				mCaptureCallBack.onCaptureDataCallBack(pLeft, nChannelLen);
			}
			if (mRecordCallBack != null)
			{
				int nEncodedLen = mAudioCodec.encodeAudioData(pLeft, nChannelLen, pEncoded);
				// The encoded frame carries the current static session id; 320 PCM bytes under
				// G.711 give nEncodedLen 160.
				mRecordCallBack.onRecordDataCallBack(sSessionId, pEncoded, nEncodedLen);
			}
		}
	}
}
