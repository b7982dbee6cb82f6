/*
 * Converts between 16-bit little-endian PCM and G.711 codes, and strips RTP headers from packets.
 * One instance is shared by a player and a recorder. Decoder and encoder keep separate type
 * fields, so both can be open at once; each holds -1 until its open call succeeds and goes back to
 * -1 on close. Decoding accepts types 0 to 10 but encoding only 0 to 2, and every type above 2
 * decodes to a buffer of zeros.
 */
package com.hikvision.audio;

import java.util.Arrays;

/**
 * 编解码器类
 *
 * <p>Type 0 is 16-bit PCM, type 1 G.711 mu-law and type 2 G.711 A-law, coded both ways as ITU-T
 *    G.711 gives them.
 * <p>Types 3 to 10 are codecs of the device's native library, which cannot be had here: their
 *    decoders are a plain stand-in that gives silence the length of the output buffer.
 *
 */
class AudioCodec
{
	private final int CODEC_CLOSED = -1;
	private int mDecoderType = CODEC_CLOSED;
	private int mEncoderType = CODEC_CLOSED;

    /**
     * 打开解码器
     *
     * @return  errCode 类型0至10返回0；其他类型返回-2147483645
     *
     */
	public int openAudioDecoder(int eAudioType)
	{
		if (eAudioType < 0 || eAudioType > 10)
		{
			return -2147483645;
		}
		mDecoderType = eAudioType;
		return 0;
	}

    /**
     * 解码
     *
     * @param   bRaw 为true时输入即PCM，原样拷贝，至多pOutBuffer.length字节
     *
     * @return  写入pOutBuffer的字节数；解码器未打开时返回-2147483634
     *
     */
	public int decodeAudioData(byte[] pInBuffer, int nInLen, byte[] pOutBuffer, boolean bRaw)
	{
		// bRaw is tested before the closed check, so raw input is copied even when no decoder is
		// open; type 0 takes the same copy.
		if (bRaw || mDecoderType == 0)
		{
			return copyData(pInBuffer, nInLen, pOutBuffer);
		}
		if (mDecoderType == CODEC_CLOSED)
		{
			return -2147483634;
		}
		// Types 3 to 10 ignore the input and report the full output length, so every call yields
		// pOutBuffer.length bytes of zeros whatever nInLen was.
		if (mDecoderType > 2)
		{
			/* stand-in for the native decoders: silence */
			Arrays.fill(pOutBuffer, (byte) 0);
			return pOutBuffer.length;
		}

		// Each G.711 byte becomes one 16-bit sample written low byte first, so output is capped at
		// half the buffer: 160 input bytes into a large enough buffer give 160 samples and a
		// return of 320.
		int nSamples = Math.min(nInLen, pOutBuffer.length / 2);
		for (int i = 0; i < nSamples; i++)
		{
			int nSample = (mDecoderType == 1) ? ulawToLinear(pInBuffer[i]) : alawToLinear(pInBuffer[i]);
			pOutBuffer[2 * i] = (byte) nSample;
			pOutBuffer[2 * i + 1] = (byte) (nSample >> 8);
		}
		return nSamples * 2;
	}

	public void closeAudioDecoder()
	{
		mDecoderType = CODEC_CLOSED;
	}

    /**
     * RTP解封装
     *
     * <p>去掉12字节固定头、CSRC列表（每个4字节，个数为首字节低4位）及扩展头（X位置位时，4字节头加
     *    其第3、4字节给出的32位字数），负载拷入pOutBuffer。
     *
     * @return  负载长度
     *
     */
	public int demuxAudioData(byte[] pInBuffer, int nInLen, byte[] pOutBuffer)
	{
		// The fixed header is 12 bytes plus 4 per CSRC. With byte 0 = 0x80 both the CSRC bits and
		// 0x10 are clear, so a 172-byte packet yields 160 payload bytes.
		int nHeaderLen = 12 + 4 * (pInBuffer[0] & 0x0F);
		if ((pInBuffer[0] & 0x10) != 0)
		{
			// The extension header follows the CSRC list. Its bytes 2 and 3 give its length in
			// 32-bit words, big-endian, and the added 4 covers the extension's own header.
			nHeaderLen += 4 + 4 * (((pInBuffer[nHeaderLen + 2] & 0xFF) << 8) | (pInBuffer[nHeaderLen + 3] & 0xFF));
		}
		int nPayloadLen = nInLen - nHeaderLen;
		System.arraycopy(pInBuffer, nHeaderLen, pOutBuffer, 0, nPayloadLen);
		return nPayloadLen;
	}

    /**
     * 打开编码器
     *
     * @return  errCode 类型0、1、2返回0；其他类型无编码器，返回-2147483645
     *
     */
	public int openAudioEncoder(int eAudioType)
	{
		if (eAudioType < 0 || eAudioType > 2)
		{
			return -2147483645;
		}
		mEncoderType = eAudioType;
		return 0;
	}

    /**
     * 编码16位PCM（小端）
     *
     * @return  写入pOutBuffer的字节数；编码器未打开时返回-2147483634
     *
     */
	public int encodeAudioData(byte[] pInBuffer, int nInLen, byte[] pOutBuffer)
	{
		if (mEncoderType == CODEC_CLOSED)
		{
			return -2147483634;
		}
		if (mEncoderType == 0)
		{
			return copyData(pInBuffer, nInLen, pOutBuffer);
		}

		// Two input bytes make one sample and one code byte comes out, so 320 PCM bytes become 160
		// codes, capped by the output length.
		int nSamples = Math.min(nInLen / 2, pOutBuffer.length);
		for (int i = 0; i < nSamples; i++)
		{
			// The low byte is masked and the high byte keeps its sign through the shift; the short
			// cast folds the result into -32768..32767.
			int nSample = (short) ((pInBuffer[2 * i] & 0xFF) | (pInBuffer[2 * i + 1] << 8));
			pOutBuffer[i] = (mEncoderType == 1) ? linearToUlaw(nSample) : linearToAlaw(nSample);
		}
		return nSamples;
	}

	public void closeAudioEncoder()
	{
		mEncoderType = CODEC_CLOSED;
	}

	private static int copyData(byte[] pInBuffer, int nInLen, byte[] pOutBuffer)
	{
		int nLen = Math.min(nInLen, pOutBuffer.length);
		System.arraycopy(pInBuffer, 0, pOutBuffer, 0, nLen);
		return nLen;
	}

	/* G.711 mu-law：偏置132，上限32635，8段，每段16级，码字取反 */
	static byte linearToUlaw(int nSample)
	{
		int nSign = (nSample < 0) ? 0x80 : 0;
		// Clamping to 32635 keeps magnitude plus the bias of 132 at most 32767, so the segment
		// stays within 0..7. Sample 0 gives magnitude 132, highest bit 7, segment 0, mantissa 0,
		// and code ~0 = 0xFF.
		int nMagnitude = Math.min(Math.abs(nSample), 32635) + 0x84;
		int nSegment = highestBit(nMagnitude) - 7;
		int nMantissa = (nMagnitude >> (nSegment + 3)) & 0x0F;
		return (byte) ~(nSign | (nSegment << 4) | nMantissa);
	}

	static int ulawToLinear(byte nCode)
	{
		int nValue = ~nCode & 0xFF;
		// This inverts the encoder: it rebuilds the biased magnitude from mantissa and segment,
		// then removes the bias. Code 0x80 inverts to 0x7F, giving mantissa 15 and segment 7: ((15
		// << 3) + 132) << 7 − 132 = 32124, positive.
		int nMagnitude = ((((nValue & 0x0F) << 3) + 0x84) << ((nValue & 0x70) >> 4)) - 0x84;
		return ((nValue & 0x80) != 0) ? -nMagnitude : nMagnitude;
	}

	/* G.711 A-law：段0、1步长16，其后每段步长加倍，码字与0x55异或，符号位1为正 */
	static byte linearToAlaw(int nSample)
	{
		int nSign = (nSample >= 0) ? 0x80 : 0;
		// ~nSample equals −nSample − 1, so −32768 maps to 32767 without overflow. Magnitudes below
		// 256 have a highest bit under 8 (−1 for zero), so max pins them to segment 0, which uses
		// a fixed shift of 4.
		int nMagnitude = (nSample >= 0) ? nSample : ~nSample;
		int nSegment = Math.max(highestBit(nMagnitude) - 7, 0);
		int nMantissa = (nMagnitude >> ((nSegment == 0) ? 4 : nSegment + 3)) & 0x0F;
		// Sample 0 gives sign 0x80, segment 0 and mantissa 0, so the code is 0x80 ^ 0x55 = 0xD5.
		return (byte) ((nSign | (nSegment << 4) | nMantissa) ^ 0x55);
	}

	static int alawToLinear(byte nCode)
	{
		int nValue = (nCode ^ 0x55) & 0xFF;
		int nSegment = (nValue & 0x70) >> 4;
		// Adding 8 puts the result mid-step. Code 0xD5 undoes to 0x80: segment 0, magnitude 8,
		// positive. Higher segments add the implied 0x100 bit before shifting.
		int nMagnitude = ((nValue & 0x0F) << 4) + 8;
		if (nSegment > 0)
		{
			nMagnitude = (nMagnitude + 0x100) << (nSegment - 1);
		}
		return ((nValue & 0x80) != 0) ? nMagnitude : -nMagnitude;
	}

	private static int highestBit(int nValue)
	{
		// Returns the index of the highest set bit, or −1 for zero; linearToAlaw's max relies on
		// that −1.
		return 31 - Integer.numberOfLeadingZeros(nValue);
	}
}
