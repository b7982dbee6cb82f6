/*
 * Plays encoded audio by buffering input bytes, cutting them into decoder-sized frames, decoding
 * each frame through the shared AudioCodec and writing the resulting PCM to an Android AudioTrack.
 * A play state moves from released to started through startPlay, from started to stopped through
 * stopPlay, and back to released through closePlay. inputData and changeSpeaker work only while
 * started. initAudioFormat runs only when startPlay leaves the released state, so the sample rate,
 * intercom type and AEC type must be set before that call to shape the track. Undecoded bytes
 * carry over between inputData calls in mDataBuffer, whose filled length is mDataBufferOffset.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 解码播放器类
 * 实现音频设备环境初始化及解码器创建、解码播放接口
 *
 */
class AudioPlayer
{
	private final String TAG = "AudioPlayer";
	/**
	 * Created by startPlay and replaced by changeSpeaker; closePlay releases it and sets it to
	 * null.
	 */
	private AudioTrack mAudioPlayer = null;
	private AudioCodec mAudioCodec = null;
	private AudioEngineCallBack.PlayDataCallBack mDataCallBack = null;
	/**
	 * Receives decoder output PCM and is sized by mDecOutSize.
	 */
	private byte[] mDecOutBuffer = null;
	/**
	 * Accumulates input across inputData calls; bytes from index 0 up to mDataBufferOffset are
	 * still waiting to be decoded.
	 */
	private byte[] mDataBuffer = null;
	/**
	 * Holds the single frame handed to the decoder, sized by mDecInBufferSize.
	 */
	private byte[] mDecInBuffer = null;
	/**
	 * Receives RTP-demuxed payload and is allocated at a fixed 10240 bytes.
	 */
	private byte[] mDemuxOutBuffer = null;
	private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * ADTS header size in bytes; type 6 needs at least this many buffered bytes before it parses a
	 * frame.
	 */
	private final int ADTS_LENGTH = 7;
	private final int PLAY_STATUS_START = 0;
	private final int PLAY_STATUS_STOP = 1;
	private final int PLAY_STATUS_RELEASE = 2;
	/**
	 * Type 0 skips opening the decoder, and type 6 is parsed as ADTS frames; initAudioFormat
	 * overwrites this value.
	 */
	private int mAudioType = 1;
	/**
	 * Used for every track created here; only setAudioPlayParam changes it.
	 */
	private int mSampleRateInHz = 8000;
	/**
	 * Types 5, 6, 9 and 10 set this in initAudioFormat; other types keep the value left by the
	 * previous startPlay, or 8000 at first.
	 */
	private int mDataBufferSize = 8000;
	private int mDecInBufferSize = 320;
	/**
	 * Reset to 0 by stopPlay, by closePlay and by every decode or write failure in inputData,
	 * which drops pending bytes.
	 */
	private int mDataBufferOffset = 0;
	/**
	 * Holds the buffered length when type 6 parsing begins, and bounds the sync-word search while
	 * mDataBufferOffset shrinks.
	 */
	private int mDataTotal = 0;
	private int mDecOutSize = 1536;
	/**
	 * Set by startPlay and reused by changeSpeaker, so both tracks get the same buffer size.
	 */
	private int mPlayBufferSize = 0;
	/**
	 * Starting in the released state makes the first startPlay build the decoder, buffers and
	 * track.
	 */
	private int mPlayState = PLAY_STATUS_RELEASE;
	private boolean mbRTPType = false;
	private int mAECType = 0; //0、双向关闭AEC开启   1、双向关闭，AEC关闭
	private int mIntercomType = 1; //0、对讲(半双工) 1、语音对讲(全双工)

	/**
	 * When true, inputData writes raw input to fos1 and decoder output to fos2; closePlay closes
	 * both.
	 */
	private boolean mbDebug = false;
	private FileOutputStream fos1 = null;//调试写音频文件用
	private FileOutputStream fos2 = null;//调试写音频文件用
	private FileOutputStream wrongdata = null;//调试写音频文件用

    /**
     * 构造方法，创建AudioPlayer对象
     *
     * @param   codec 解码器对象实例
     *
     */
	public AudioPlayer(AudioCodec codec)
	{
		mAudioCodec = codec;
	}

    /**
     * 启动播放
     *
     * <p>若播放器处于释放状态，先调用{@link #initAudioFormat}初始化音频格式，打开解码器，分配缓冲区并创建
     *    AudioTrack对象；之后调用AudioTrack.play()启动播放。
     * <p>开启播放功能后，可以通过{@link #inputData}向播放器实例输入数据进行解码、播放。
     *
     * @param eAudioType 音频类型
     *
     * @return  errCode 接口调用成功，返回0；
     *                  接口调用异常，返回异常错误码，包括：<br>
     *                  -2147483646，内存分配失败<br>
     *                  -2147483634，非法状态，播放已开启<br>
     *                  Integer.MIN_VALUE，AudioTrack创建失败或对讲类型错误<br>
     *                  -2147483639，播放器启动失败<br>
     *                  解码器打开失败时返回解码器的错误码<br>
     *
     */
	public synchronized int startPlay(int eAudioType)
	{
		if (mPlayState == PLAY_STATUS_START)
		{
			return -2147483634;
		}

		// The track, decoder and buffers are created only from the released state. From the
		// stopped state, the decoder that stopPlay closed is reopened and the existing track is
		// played again.
		if (mPlayState == PLAY_STATUS_STOP && mAudioType != 0)
		{
			int ret = mAudioCodec.openAudioDecoder(mAudioType);
			if (ret != 0)
			{
				return ret;
			}
		}
		if (mPlayState == PLAY_STATUS_RELEASE)
		{
			// The boolean result is not checked; an unsupported type still becomes mAudioType but
			// keeps the previous sizes.
			initAudioFormat(eAudioType);
			int ret = 0;

			/* 类型0不需要打开解码器 */
			if (mAudioType != 0)
			{
				ret = mAudioCodec.openAudioDecoder(eAudioType);
				if (ret != 0)
				{
					return ret;
				}
			}

			// Sizes come from initAudioFormat; for example type 1 gives 160-byte frames, 320-byte
			// output and an 8000-byte data buffer unless a prior type enlarged it.
			mDecInBuffer = new byte[mDecInBufferSize];
			mDecOutBuffer = new byte[mDecOutSize];
			mDataBuffer = new byte[mDataBufferSize];
			if (mDecInBuffer == null || mDecOutBuffer == null || mDataBuffer == null)
			{
				return -2147483646;
			}

			int iDemuxOutMemSize = 10240;
			mDemuxOutBuffer = new byte[iDemuxOutMemSize];
			if (mDemuxOutBuffer == null)
			{
				return -2147483646;
			}

			// Computed for mono 16-bit PCM at the current rate; an error value here makes the
			// AudioTrack constructor throw IllegalArgumentException, which is caught below.
			mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);

			try {

				// Full duplex with AEC type 0 uses the voice call stream and joins the recorder's
				// session id when AudioRecoder reports one other than -1; full duplex with any
				// other AEC type and half duplex use the music stream.
				if(mIntercomType==1)//语音对讲(全双工场景)
				{
					if(mAECType==0)
					{
						int id = AudioRecoder.getSessionID();
						if (id == -1) {
				     		mAudioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
		                            mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize,
		                            AudioTrack.MODE_STREAM);

							Log.e(TAG, "Session id illegal");
				        }
				        else
				        {
							mAudioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
								mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize,
								AudioTrack.MODE_STREAM, id);
							Log.e(TAG, "IntercomType new AT with STREAM_VOICE_CALL with FULL_DUPLEX mode");
						}
					}
					else{
						mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
							mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize,
							AudioTrack.MODE_STREAM);

						Log.e(TAG, "IntercomType new AT with 3");
					}
				}
				else if(mIntercomType==0)//对讲(半双工场景)
				{
					mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
							mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize,
							AudioTrack.MODE_STREAM);
					Log.e(TAG, "IntercomType new AT with STREAM_MUSIC with HALF_DUPLEX mode");
				}
				else{
					Log.e(TAG, "IntercomType err happen");
					return Integer.MIN_VALUE;
				}
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "new AudioTrack exception: " + e.toString());
				return Integer.MIN_VALUE;
			}
			// Sets both channel gains to 1.0, the maximum.
			mAudioPlayer.setStereoVolume(1, 1);
		}

		try {
			// From the stopped state this restarts the same track that stopPlay paused and
			// flushed.
			mAudioPlayer.play();
		} catch (IllegalStateException  e) {
			Log.i(TAG, "AudioTrack play exception: " + e.toString());
			// If play fails, the track is released and the decoder closed, so the next startPlay
			// creates both again.
			mAudioPlayer.release();
			mAudioPlayer = null;
			mAudioCodec.closeAudioDecoder();
			mPlayState = PLAY_STATUS_RELEASE;
			return -2147483639;
		}

		mPlayState = PLAY_STATUS_START;
		return 0;
	}

    /**
     * 切换播放模式
     *
     * <p>该方法在播放功能开启状态下，可以根据音频播放策略的需求，反复切换音频播放时采用的模式。
     *
     * @param   nSpeakerType 切换的播放模式，目前支持值为1（扬声器播放）和值为0（听筒播放）两种模式。
     *
     * @return  errCode 接口调用成功，返回0；
     *                  接口调用异常，返回异常错误码，包括：<br>
     *                  -2147483634，非法状态<br>
     *                  Integer.MIN_VALUE，播放器初始化参数错误<br>
     *                  -2147483639，播放器启动失败<br>
     *                  -2147483645，参数传入不合规<br>
     *
     */
	public synchronized int changeSpeaker(int nSpeakerType)
	{
		if (mPlayState != PLAY_STATUS_START)
		{
			return -2147483634;
		}

		AudioTrack oldPlayer = mAudioPlayer;
		try {
			// Type 0 routes to the earpiece through the voice call stream, and type 1 to the
			// speaker through the music stream. The new track replaces mAudioPlayer and uses the
			// same format and buffer size as startPlay; the old track is released once the new
			// one plays, and kept if it does not.
			switch(nSpeakerType)
			{
				case 0:
					mAudioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
							mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize,
							AudioTrack.MODE_STREAM);
					break;
				case 1:
					mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
							mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT, mPlayBufferSize,
							AudioTrack.MODE_STREAM);
					break;
				default:
					// Returns before any track is built, so mAudioPlayer still refers to the
					// playing track.
					return -2147483645;
			}
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "new AudioTrack exception: " + e.toString());
			return Integer.MIN_VALUE;
		}

		try {
			mAudioPlayer.play();
		} catch (IllegalStateException  e) {
			Log.i(TAG, "AudioTrack play exception: " + e.toString());
			mAudioPlayer.release();
			mAudioPlayer = oldPlayer;
			return -2147483639;
		}

		// The old track is released only after the new one has started.
		oldPlayer.release();
		return 0;
	}

    /**
     * 停止播放
     *
     * <p>该接口暂停并清空播放器、关闭解码器。
     *
     * @return  errCode 接口调用成功，返回0；
     *                  接口调用异常，返回异常错误码，包括：<br>
     *                  -2147483634，非法状态，播放未开启<br>
     *
     */
	public synchronized int stopPlay()
	{
		if (mPlayState != PLAY_STATUS_START)
		{
			return -2147483634;
		}

		if (mAudioPlayer != null)
		{
			// Pausing before flush lets the flush discard audio queued but not yet played.
			mAudioPlayer.pause();
			mAudioPlayer.flush();
		}

		if (mAudioCodec != null)
		{
			mAudioCodec.closeAudioDecoder();
		}

		// Pending encoded bytes are dropped so a restart begins with an empty buffer; the track
		// and buffers are kept for startPlay to reuse.
		mDataBufferOffset = 0;
		mPlayState = PLAY_STATUS_STOP;
		return 0;
	}

    /**
     * 关闭播放内核
     *
     * <p>该接口释放AudioTrack实例，关闭调试文件，并将回调及缓冲区置空。
     *
     * @return  errCode 返回0。
     *
     */
	public synchronized int closePlay()
	{
		// A released player returns 0 at once, so repeated calls do nothing.
		if (mPlayState == PLAY_STATUS_RELEASE)
		{
			return 0;
		}

		if (mAudioPlayer != null)
		{
			mAudioPlayer.flush();
			mAudioPlayer.stop();
			mAudioPlayer.release();
			mAudioPlayer = null;
		}

		if (mbDebug)
		{
			try {
				if (fos1 != null) {
					fos1.close();
					fos1 = null;
				}
				if (fos2 != null) {
					fos2.close();
					fos2 = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The callback must be set again after the next startPlay.
		mDataCallBack = null;
		mDecOutBuffer = null;
		mDecInBuffer = null;
		mDataBuffer = null;
		mDataBufferOffset = 0;
		mDemuxOutBuffer = null;
		mPlayState = PLAY_STATUS_RELEASE;
		// Restoring AEC type 0 means the next startPlay in full duplex uses the voice call stream
		// unless setAECType is called again.
		mAECType = 0;
		return 0;
	}

    /**
     * 向播放器实例输送数据
     *
     * <p>该函数为音频播放器接口，由用户调用，向缓冲区中输送需要播放的音频数据。数据经缓存和解码后交由
     *    AudioTrack实例播放；类型0直接将输入数据交由AudioTrack实例播放。</p>
     *
     * @param   pBuffer 输入的数据缓冲区。
     * @param   len     输入数据长度。
     * @param   flush   类型0时，为true则只解码并丢弃数据，不播放。
     *
     * @return  errCode 接口调用成功，返回0；
     *                  接口调用异常，返回异常错误码，包括：<br>
     *                  -2147483634，非法状态，播放器未启动<br>
     *                  -2147483645，参数传入不合规或播放器为空<br>
     *                  -2147483631，缓冲区空间不足<br>
     *                  -2147483640，数据解码失败或播放数据写入失败<br>
     *                  -2147483630，非法的数据长度<br>
     *
     */
	public synchronized int inputData(byte[] pBuffer, int len, boolean flush)
	{
		if (mPlayState != PLAY_STATUS_START)
		{
			return -2147483634;
		}

		// Null or non-positive input is rejected before anything is buffered.
		if (len <= 0 || pBuffer == null)
		{
			return -2147483645;
		}

		int decodeLength = 0;

		if (mbDebug)
		{
			try {
				if (fos1 == null) {
					fos1 = new FileOutputStream("/sdcard/inputData.data");
				}
				if (fos1 != null) {
					fos1.write(pBuffer, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The check uses the raw input length; for example, with an 8000-byte buffer holding 7900
		// pending bytes, a 160-byte input is refused and the pending bytes are kept.
		if (mDataBufferOffset + len > mDataBuffer.length)
		{
			return -2147483631;
		}

		int dataLength = 0;
		if (mbRTPType)
		{
			// The demuxed payload, not the raw input, is appended, and its returned length is what
			// advances the offset.
			dataLength = mAudioCodec.demuxAudioData(pBuffer, len, mDemuxOutBuffer);
			System.arraycopy(mDemuxOutBuffer, 0, mDataBuffer, mDataBufferOffset, dataLength);
		}
		else
		{
			System.arraycopy(pBuffer, 0, mDataBuffer, mDataBufferOffset, len);
			dataLength = len;
		}
		mDataBufferOffset += dataLength;
		mDataTotal = mDataBufferOffset;

		int syncIndex = 0;
		if (mAudioType == 6)
		{
			// offset为当前帧起始位置，syncIndex为搜索到的ADTS同步字位置
			int offset = 0;
			// Each pass consumes one complete frame while at least a header's worth of bytes
			// remains.
			while (mDataBufferOffset >= ADTS_LENGTH)
			{
				syncIndex = offset;
				// Looks for 0xFF followed by 0xF9 or 0xF1, stopping two bytes before the end of
				// the buffered data.
				while (syncIndex < mDataTotal - 2 &&
						((mDataBuffer[syncIndex] != (byte) 0xFF) ||
								(mDataBuffer[syncIndex + 1] != (byte) 0xF9 && mDataBuffer[syncIndex + 1] != (byte) 0xF1)))
				{
					syncIndex++;
				}

				// Without a sync word, every buffered byte is discarded.
				if (syncIndex == mDataTotal - 2)
				{
					mDataBufferOffset = 0;
					break;
				}

				// Bytes skipped before the sync word are removed from the count; for example, with
				// 100 bytes left at offset 0 and a sync word at index 3, 97 bytes remain and the
				// frame starts at 3.
				mDataBufferOffset = mDataBufferOffset + offset - syncIndex;
				offset = syncIndex;
				// A header cut short waits, like an incomplete frame, for the next call.
				if (mDataBufferOffset < ADTS_LENGTH)
				{
					break;
				}
				// The 13-bit frame length takes the low 2 bits of header byte 3, all of byte 4 and
				// the top 3 bits of byte 5; bytes 0x00, 0x20, 0x60 give 0 + 256 + 3 = 259.
				decodeLength = ((mDataBuffer[offset + 3] & 3) << 11) |
						((mDataBuffer[offset + 4] & 0xFF) << 3) |
						((mDataBuffer[offset + 5] & 0xE0) >> 5);

				// A length shorter than the header, or one that would not fit in mDecInBuffer, is
				// rejected before any copy, and the buffered bytes are dropped.
				if (decodeLength < ADTS_LENGTH || decodeLength > mDecInBufferSize)
				{
					mDataBufferOffset = 0;
					return -2147483630;
				}

				// An incomplete frame stops the loop, and its bytes stay for the next call.
				if (decodeLength > mDataBufferOffset)
				{
					break;
				}

				System.arraycopy(mDataBuffer, offset, mDecInBuffer, 0, decodeLength);

				// ret is the count of PCM bytes written into mDecOutBuffer.
				int ret = mAudioCodec.decodeAudioData(mDecInBuffer, decodeLength, mDecOutBuffer, false);
				if (ret < 0)
				{
					mDataBufferOffset = 0;
					return -2147483640;
				}

				if (mbDebug)
				{
					try {
						if (fos2 == null) {
							fos2 = new FileOutputStream("/sdcard/afterdec.pcm");
						}
						if (fos2 != null) {
							fos2.write(mDecOutBuffer, 0, ret);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The callback is skipped when the decoder produced no output.
				if (mDataCallBack != null && ret > 0) {
					mDataCallBack.onPlayDataCallBack(mDecOutBuffer, ret);
				}
				if (mAudioPlayer != null)
				{
					mAudioPlayer.write(mDecOutBuffer, 0, ret);
				}
				else
				{
					return -2147483645;
				}

				offset += decodeLength;
				mDataBufferOffset -= decodeLength;
			}

			// Leftover bytes, such as a partial frame, move to the buffer start so the next input
			// is appended after them.
			System.arraycopy(mDataBuffer, offset, mDataBuffer, 0, mDataBufferOffset);
		}
		else if (mAudioType == 0)
		{
			int ret = 0;
			// With flush set, the decoder still receives the bytes, but nothing is played and the
			// first dataLength bytes are removed from the buffer.
			if (flush)
			{
				mAudioCodec.decodeAudioData(mDataBuffer, dataLength, mDecOutBuffer, true);
				mDataBufferOffset -= dataLength;
				System.arraycopy(mDataBuffer, dataLength, mDataBuffer, 0, mDataBufferOffset);
			}
			else
			{
				ret = mAudioCodec.decodeAudioData(mDataBuffer, dataLength, mDecOutBuffer, true);
				if (ret < 0)
				{
					mDataBufferOffset = 0;
					return -2147483640;
				}

				if (mbDebug)
				{
					try {
						if (fos2 == null) {
							fos2 = new FileOutputStream("/sdcard/afterdec.pcm");
						}
						if (fos2 != null) {
							fos2.write(mDecOutBuffer, 0, ret);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Type 0 plays the buffered bytes directly. The decoder output goes only to the
				// debug file and the callback.
				int hasSend = mAudioPlayer.write(mDataBuffer, 0, mDataBufferOffset);

				if (hasSend < 0)
				{
					mDataBufferOffset = 0;
					return -2147483640;
				}
				// Only the hasSend bytes that were written are removed, and any bytes the track
				// did not accept move to the front for the next call.
				mDataBufferOffset -= hasSend;
				System.arraycopy(mDataBuffer, hasSend, mDataBuffer, 0, mDataBufferOffset);
				if (mDataCallBack != null)
				{
					mDataCallBack.onPlayDataCallBack(mDecOutBuffer, ret);
				}
			}
		}
		else if (mAudioType != 5 && mAudioType != 9 && mAudioType != 10)
		{
			// max decodeLength times
			int maxDecodeTimes = mDataBufferOffset / mDecInBufferSize;
			int ret = 0;
			for (int i = 0; i < maxDecodeTimes; i++) {
				decodeLength = mDecInBufferSize;
				System.arraycopy(mDataBuffer, i * decodeLength, mDecInBuffer, 0, decodeLength);
				ret = mAudioCodec.decodeAudioData(mDecInBuffer, decodeLength, mDecOutBuffer, false);
				if (ret < 0) {
					mDataBufferOffset = 0;
					return -2147483640;
				}

				if (mbDebug) {
					try {
						if (fos2 == null) {
							fos2 = new FileOutputStream("/sdcard/afterdec.pcm");
						}
						if (fos2 != null) {
							fos2.write(mDecOutBuffer, 0, ret);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (mDataCallBack != null) {
					mDataCallBack.onPlayDataCallBack(mDecOutBuffer, ret);
				}
				mAudioPlayer.write(mDecOutBuffer, 0, ret);
				mDataBufferOffset -= decodeLength;
			}

			decodeLength = maxDecodeTimes * mDecInBufferSize;

			// The undecoded tail, shorter than one frame, moves to the buffer start.
			System.arraycopy(mDataBuffer, decodeLength, mDataBuffer, 0, mDataBufferOffset);
		}
		else
		{
			// Types 5, 9 and 10 pass this call's whole input to the decoder in one call, starting
			// at buffer index 0, then remove that many bytes from the front.
			int ret = mAudioCodec.decodeAudioData(mDataBuffer, dataLength, mDecOutBuffer, false);
			if (ret < 0)
			{
				mDataBufferOffset = 0;
				return -2147483640;
			}

			if (mbDebug)
			{
				try {
					if (fos2 == null) {
						fos2 = new FileOutputStream("/sdcard/afterdec.pcm");
					}
					if (fos2 != null) {
						fos2.write(mDecOutBuffer, 0, ret);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (mDataCallBack != null) {
				mDataCallBack.onPlayDataCallBack(mDecOutBuffer, ret);
			}
			mAudioPlayer.write(mDecOutBuffer, 0, ret);

			mDataBufferOffset -= dataLength;
			System.arraycopy(mDataBuffer, dataLength, mDataBuffer, 0, mDataBufferOffset);
		}
		return 0;
	}

    /**
     * 设置播放参数
     *
     * <p>用于设置音频播放器的采样率。</p>
     *
     * @param   param  定义播放参数的对象实例。
     *
     */
	public void setAudioPlayParam(AudioCodecParam param)
	{
		// Affects only tracks created afterwards by startPlay or changeSpeaker.
		mSampleRateInHz = param.nSampleRate;
	}

    /**
     * 初始化音频格式
     *
     * <p>该方法根据传入的音频类型，配置解码输入、输出缓冲区及数据缓冲区大小。
     * @param   eAudioType  需要转码的音频类型。
     *
     * @return  bConfigFlag 若音频类型受支持，则返回布尔值true；否则返回布尔值false。
     *
     */
	protected boolean initAudioFormat(int eAudioType)
	{
		// Set before the type is checked, so an unknown type is still stored.
		mAudioType = eAudioType;
		// Frame and output sizes for each type; types 6, 9 and 10 also raise the data buffer to
		// 102400 bytes, and type 5 to 144 * 800 = 115200.
		if (2 == eAudioType || 1 == eAudioType)
		{
			mDecInBufferSize = 160;
			mDecOutSize = 320;
		}
		else if (3 == eAudioType)
		{
			mDecInBufferSize = 80;
			mDecOutSize = 1280;
		}
		else if (7 == eAudioType)
		{
			mDecInBufferSize = 20;
			mDecOutSize = 480;
		}
		else if (4 == eAudioType)
		{
			mDecInBufferSize = 80;
			mDecOutSize = 640;

		}
		else if (8 == eAudioType)
		{
			mDecInBufferSize = 10;
			mDecOutSize = 160;

		}
		else if (6 == eAudioType)
		{
			mDecInBufferSize = 4096;
			mDecOutSize = 8192;
			mDataBufferSize = 102400;
		}
		else if (5 == eAudioType)
		{
			mDecInBufferSize = 144;
			mDecOutSize = 4608;
			mDataBufferSize = 144*800;
		}
		else if (9 == eAudioType)
		{
			mDecInBufferSize = 2048;
			mDecOutSize = 2048;
			mDataBufferSize = 102400;
		}
		else if (10 == eAudioType)
		{
			mDecInBufferSize = 2048;
			mDecOutSize = 4096;
			mDataBufferSize = 102400;
		}
		else
		{
			return false;
		}

		return true;
	}

    /**
     * 设置播放数据回调函数
     *
     * <p>该方法使用普通回调的方式，接收播放时返回的PCM数据回调。</p>
     *
     */
	public synchronized void setAudioDataCallBack(AudioEngineCallBack.PlayDataCallBack cb)
	{
		this.mDataCallBack = cb;
	}

    /**
     * 设置错误信息回调函数
     *
     * <p>当前实现不保存该回调。</p>
     *
     */
	public synchronized void setErrorInfoCallBack(AudioEngineCallBack.ErrorInfoCallBack cb)
	{
	}

    /**
     * 设置RTP类型
     *
     * <p>该方法用于设置输入数据是否为RTP类型。若为RTP类型，输入数据先经解封装再缓存，
     *    为之后的解码和播放做准备。</p>
     * @param bType 若是RTP类型，则传入true；否则传入false。
     *
     */
	public void setRTPType(boolean bType)
	{
		// Read on each inputData call, so it applies to the next input.
		mbRTPType = bType;
	}

	public void setAECType(int nAECType)
	{
		// Read only when startPlay builds a track from the released state.
		mAECType = nAECType;
	}

	/* 1: full duplex mode 0:half-duplex mode */
	public int setIntercomType(int nType)
	{
		// Read only by startPlay from the released state; any value other than 0 or 1 makes that
		// call return Integer.MIN_VALUE.
		mIntercomType = nType;
		Log.e(TAG,"AudioPlay setIntercomType nType:%d"+nType);
		return 0;
	}

	public void setWriteFile(boolean bDebug)
	{
		// Applies on the next inputData call, which opens the debug files the first time it needs
		// them.
		mbDebug = bDebug;
	}
}
