/*
 * Drives AudioPlayer with a real AudioCodec under Robolectric and watches two outputs: the decoded
 * frames handed to the data callback, and the bytes written to AudioTrack, captured through
 * ShadowAudioTrack. Each test calls startPlay with a type before inputData. The player cuts its
 * input into codec frames and carries partial frames between calls. stopPlay and changeSpeaker
 * manage the underlying track.
 */
package com.hikvision.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    private final AudioPlayer player = new AudioPlayer(new AudioCodec());
    private final List<byte[]> played = new ArrayList<>();
    private final List<AudioTrack> tracks = new ArrayList<>();
    private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
    /**
     * Registered statically with ShadowAudioTrack, so it sees writes from every track; tracks
     * keeps them in write order for the speaker-change test.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speakerListener = (track, data, format) -> {
        tracks.add(track);
        speaker.write(data, 0, data.length);
    };

    @Before
    public void setUp() {
        // Stores a copy of the first len bytes of each delivered buffer, so played holds one entry
        // per decoded frame.
        player.setAudioDataCallBack((data, len) -> played.add(Arrays.copyOf(data, len)));
        ShadowAudioTrack.addAudioDataListener(speakerListener);
    }

    @After
    public void tearDown() {
        // Without this removal the static listener would keep collecting writes made by later
        // tests.
        ShadowAudioTrack.removeAudioDataListener(speakerListener);
    }

    private static byte[] bytes(int len, int value) {
        byte[] data = new byte[len];
        Arrays.fill(data, (byte) value);
        return data;
    }

    /** an ADTS frame of the given length, header included */
    private static byte[] adts(int len) {
        byte[] frame = new byte[len];
        // Sync word 0xFFF followed by MPEG-4 with no CRC gives a 7-byte header. The 13-bit frame
        // length spans bytes 3 to 5, and byte 3 stays zero below 2048, so len 20 gives byte 4 = 2
        // and byte 5 = 0x80.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[4] = (byte) (len >> 3);
        frame[5] = (byte) ((len & 7) << 5);
        return frame;
    }

    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            int start = all.length;
            all = Arrays.copyOf(all, start + part.length);
            System.arraycopy(part, 0, all, start, part.length);
        }
        return all;
    }

    @Test
    public void partialFrameCarriesOverToNextInput() {
        assertEquals(0, player.startPlay(1));

        // mu-law 0xFF is 0 and 0x80 is 32124; frames are 160 bytes
        assertEquals(0, player.inputData(bytes(250, 0xFF), 250, false));
        // The 250 bytes make one 160-byte frame, and the other 90 bytes wait for more input.
        assertEquals(1, played.size());
        assertEquals(0, player.inputData(bytes(70, 0x80), 70, false));
        assertEquals(2, played.size());

        byte[] second = played.get(1);
        // The 90 carried bytes plus 70 new ones form the second frame, decoded to 160 samples:
        // samples 0 to 89 are 0, and sample 90 at byte 180 is the first new one.
        assertEquals(320, second.length);
        assertEquals(0, (short) ((second[178] & 0xFF) | (second[179] << 8)));
        assertEquals(32124, (short) ((second[180] & 0xFF) | (second[181] << 8)));
    }

    @Test
    public void adtsFramesAfterTheFirstAreFoundAndTailsWithoutSyncDropped() {
        assertEquals(0, player.startPlay(6));

        // the second frame starts two bytes before the end of what the first leaves
        assertEquals(0, player.inputData(concat(adts(20), adts(22)), 42, false));
        assertEquals(2, played.size());
        // a tail without a sync word is dropped, and the next frame starts clean
        assertEquals(0, player.inputData(concat(adts(20), bytes(20, 0x11)), 40, false));
        assertEquals(3, played.size());
        assertEquals(0, player.inputData(adts(20), 20, false));
        assertEquals(4, played.size());
        byte[] tooShort = adts(7);
        tooShort[5] = (byte) (5 << 5); // a frame length below the 7-byte header
        // The error comes only after the valid 20-byte frame ahead of the bad header has been
        // delivered, which makes five frames so far.
        assertEquals(-2147483630, player.inputData(concat(adts(20), tooShort), 27, false));
        // the bad frame is dropped, and no stale bytes come back as a frame
        assertEquals(0, player.inputData(concat(adts(8), adts(8), adts(8)), 24, false));
        assertEquals(8, played.size());
        // a header cut after its sync word waits for the rest
        byte[] split = concat(bytes(7, 0x11), adts(20));
        // These first 10 bytes are 7 junk bytes and the first 3 bytes of the header, sync word
        // included.
        assertEquals(0, player.inputData(split, 10, false));
        assertEquals(0, player.inputData(Arrays.copyOfRange(split, 10, 27), 17, false));
        assertEquals(9, played.size());
    }

    @Test
    public void pcmPlaysTheRtpPayload() {
        player.setRTPType(true);
        assertEquals(0, player.startPlay(0));
        // One byte with version 2 and eleven zero bytes form a bare 12-byte RTP header; with type
        // 0 the 160-byte payload reaches the track unchanged.
        byte[] packet = concat(new byte[] {(byte) 0x80}, new byte[11], bytes(160, 0x11));
        assertEquals(0, player.inputData(packet, 172, false));
        assertArrayEquals(bytes(160, 0x11), speaker.toByteArray());
    }

    @Test
    public void restartAndSpeakerChangeKeepOneWorkingTrack() {
        assertEquals(0, player.startPlay(2));
        assertEquals(0, player.stopPlay());
        assertEquals(0, player.startPlay(2));
        assertEquals(0, player.inputData(bytes(160, 0xD5), 160, false));
        assertEquals(0, player.changeSpeaker(0));
        // changeSpeaker stops the track that was playing, and the next input plays on a new track
        // rather than the stopped one.
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(0).getPlayState());
        assertEquals(0, player.inputData(bytes(160, 0xD5), 160, false));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(1).getPlayState());
    }

    @Test
    public void wrongStateOrArgumentGivesErrorCode() {
        assertEquals(-2147483634, player.inputData(bytes(160, 0), 160, false));
        assertEquals(-2147483634, player.stopPlay());
        assertEquals(0, player.startPlay(2));
        assertEquals(-2147483634, player.startPlay(2));
        assertEquals(-2147483645, player.inputData(null, 160, false));
        assertEquals(-2147483645, player.inputData(bytes(160, 0), 0, false));
        assertEquals(-2147483645, player.changeSpeaker(2));
        // 9000 bytes gives a different code from the bad-argument cases.
        assertEquals(-2147483631, player.inputData(bytes(9000, 0), 9000, false));

        // An engine built with 1 can open, but it refuses recording and the given parameter and
        // AEC calls.
        AudioEngine playOnly = new AudioEngine(1);
        assertEquals(0, playOnly.open());
        assertEquals(-2147483634, playOnly.startRecord());
        assertEquals(-2147483645, playOnly.setAudioParam(new AudioCodecParam(), 4));
        assertEquals(-2147483645, playOnly.getAecConfig(7));
    }
}
