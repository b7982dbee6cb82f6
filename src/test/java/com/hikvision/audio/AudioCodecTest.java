/*
 * Exercises AudioCodec through its static G.711 sample converters and through the stateful open,
 * encode, decode and close cycle, plus RTP payload extraction. Each coder must be opened with a
 * type before use. Unknown types and closed coders give negative results.
 */
package com.hikvision.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AudioCodecTest {

    private final AudioCodec codec = new AudioCodec();

    /**
     * Packs 16-bit samples little-endian, low byte first, which is the byte layout the encoder
     * reads and the decoder writes.
     */
    private static byte[] pcm(int... samples) {
        byte[] data = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            data[2 * i] = (byte) samples[i];
            data[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return data;
    }

    @Test
    public void g711CodesBothWays() {
        // ITU-T G.711 code words
        assertEquals((byte) 0xFF, AudioCodec.linearToUlaw(0));
        assertEquals((byte) 0x80, AudioCodec.linearToUlaw(32767));
        assertEquals(-32124, AudioCodec.ulawToLinear((byte) 0x00));
        assertEquals((byte) 0xD5, AudioCodec.linearToAlaw(0));
        assertEquals((byte) 0x2A, AudioCodec.linearToAlaw(-32768));
        assertEquals(-8, AudioCodec.alawToLinear((byte) 0x55));
        assertEquals(32256, AudioCodec.alawToLinear((byte) 0xAA));

        for (int x = -32768; x < 32768; x += 7) {
            // Companding error grows with magnitude, so the allowed error scales with it: x =
            // 16000 allows 16000/16 + 16 = 1016, while x = 0 allows 16.
            int tolerance = Math.abs(x) / 16 + 16;
            assertEquals(x, AudioCodec.ulawToLinear(AudioCodec.linearToUlaw(x)), tolerance);
            assertEquals(x, AudioCodec.alawToLinear(AudioCodec.linearToAlaw(x)), tolerance);
        }

        // through the encoder and decoder: one byte a 16-bit little-endian sample
        byte[] encoded = new byte[3];
        byte[] decoded = new byte[6];
        assertEquals(0, codec.openAudioEncoder(1));
        assertEquals(3, codec.encodeAudioData(pcm(0, 1000, -1000), 6, encoded));
        assertEquals(0, codec.openAudioDecoder(1));
        assertEquals(6, codec.decodeAudioData(encoded, 3, decoded, false));
        // Each sample comes back quantized, so 1000 returns as 988, well inside the loop's
        // tolerance of 78 for that value.
        assertArrayEquals(pcm(0, 988, -988), decoded);
    }

    @Test
    public void demuxSkipsHeaderCsrcListAndExtension() {
        // V=2, X set, CC=1: 12-byte header, one CSRC, a 4-byte extension header with one word
        byte[] packet = {(byte) 0x91, 8, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1,
                9, 9, 9, 9,
                (byte) 0xBE, (byte) 0xDE, 0, 1, 7, 7, 7, 7,
                1, 2, 3};
        byte[] payload = new byte[3];

        // The payload starts at 12 (header) + 4 (CSRC) + 4 (extension header) + 4 (one extension
        // word) = 24, which leaves the last 3 bytes.
        assertEquals(3, codec.demuxAudioData(packet, packet.length, payload));
        assertArrayEquals(new byte[] {1, 2, 3}, payload);
    }

    @Test
    public void refusesUnknownTypesAndClosedCoders() {
        byte[] out = new byte[8];
        assertEquals(-2147483645, codec.openAudioDecoder(11));
        assertTrue(codec.decodeAudioData(new byte[4], 4, out, false) < 0);
        assertEquals(-2147483645, codec.openAudioEncoder(3));
        assertTrue(codec.encodeAudioData(new byte[4], 4, out) < 0);

        // Type 7 opens successfully, so the later failure comes from closing the decoder and not
        // from its type.
        assertEquals(0, codec.openAudioDecoder(7));
        codec.closeAudioDecoder();
        assertTrue(codec.decodeAudioData(new byte[4], 4, out, false) < 0);
    }
}
