/*
 * Drives AudioEngineProcess end to end on Robolectric's audio shadows. setUp installs a microphone
 * source that produces a known stereo signal and collects everything written to AudioTrack. Each
 * test starts the process in one mode and checks what reaches the listener, the speaker and the
 * encoder. audioEncodeType, the audio shadows and the default locale are static, so setUp and
 * tearDown set and restore them around each test. Frames can be compared with left(i) from index 0
 * because every frame length is a multiple of left's 8-sample period.
 */
package com.dalsabex.vis.indoorsdk.framework.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioEngineProcessTest.EffectShadow.class)
public class AudioEngineProcessTest {

    /** ShadowAudioEffect with the effect set-up of SDK 35, which Robolectric's lacks */
    @Implements(AudioEffect.class)
    public static class EffectShadow extends ShadowAudioEffect {
        /**
         * Every AudioEffect built through the shadow is added here, so a test can find the echo
         * canceller and check that it is enabled.
         */
        static final List<AudioEffect> created = new CopyOnWriteArrayList<>();
        @RealObject
        private AudioEffect effect;

        /**
         * Replaces the native set-up for SDK 35 and above: it records the effect and reports
         * success, so AcousticEchoCanceler.create returns an object instead of failing.
         */
        @Implementation(minSdk = 35)
        protected int native_setup(Object thiz, String type, String uuid, int priority, int session,
                int deviceType, String deviceAddress, int[] id, Object[] desc, Parcel source, boolean probe) {
            created.add(effect);
            return AudioEffect.SUCCESS;
        }
    }

    /** the microphone: 16-bit stereo, left a 1 kHz tone at 8 kHz, right constant -1000 */
    private static short left(int n) {
        // One cycle every 8 samples, so 1 kHz at 8 kHz. Values run 0, 5657, 8000, 5657, 0, −5657,
        // … and repeat exactly.
        return (short) Math.round(8000 * Math.sin(2 * Math.PI * (n % 8) / 8));
    }

    private final AtomicInteger micReads = new AtomicInteger();
    private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speakerListener =
            (track, data, format) -> speaker.write(data, 0, data.length);
    private final Recorder listener = new Recorder();
    private final AudioEngineProcess process = new AudioEngineProcess();
    private final Context context = RuntimeEnvironment.getApplication();
    private Locale locale;

    private static class Recorder implements AudioEngineProcess.AudioDataListener,
            AudioEngineProcess.AsrAudioDataListener {
        /**
         * volatile because the audio thread writes these while the test thread polls them. Each
         * callback stores a copy, since the arrays passed in may be refilled after the call.
         */
        volatile byte[] recordFrame, leftFrame, rightFrame;
        volatile int recordFrames;
        final ByteArrayOutputStream played = new ByteArrayOutputStream();

        public void onRecordData(byte[] data, int len) {
            recordFrame = Arrays.copyOf(data, len);
            recordFrames++;
        }

        public void onPlayData(byte[] data, int len) {
            played.write(data, 0, len);
        }

        public void voiceRecordData(byte[] data, int len) {
            leftFrame = Arrays.copyOf(data, len);
        }

        public void voiceRecordRightChannelData(byte[] data, int len) {
            rightFrame = Arrays.copyOf(data, len);
        }
    }

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        AudioEngineProcess.audioEncodeType = 2;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                micReads.incrementAndGet();
                // Writes interleaved stereo, 4 bytes per sample frame: the left tone low byte
                // first, then -1000 as the right channel. sample keeps counting across reads, so
                // the tone continues.
                for (int i = offset; i < offset + size; i += 4, sample++) {
                    short l = left(sample);
                    data[i] = (byte) l;
                    data[i + 1] = (byte) (l >> 8);
                    data[i + 2] = (byte) -1000;
                    data[i + 3] = (byte) (-1000 >> 8);
                }
                try {
                    // Sleeping 5 ms per read paces the recording thread and gives the release
                    // check a read rate to measure.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(speakerListener);
        process.setAudioDataListener(listener);
        process.setAsrAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        process.release();
        ShadowAudioTrack.removeAudioDataListener(speakerListener);
        ShadowAudioRecord.clearSource();
        Locale.setDefault(locale);
        AudioEngineProcess.audioEncodeType = 2;
    }

    private byte[] awaitRecordFrame() throws InterruptedException {
        // Waits up to 200 × 10 ms = 2 s for a second frame, then returns the latest one.
        for (int i = 0; i < 200 && listener.recordFrames < 2; i++) {
            Thread.sleep(10);
        }
        assertTrue("no frame recorded", listener.recordFrames >= 2);
        return listener.recordFrame;
    }

    private static byte[] rtp(byte[] payload) {
        byte[] packet = new byte[12 + payload.length];
        // 0x80 is RTP version 2 with no CSRC and no extension, so the header is exactly 12 bytes;
        // the other header fields stay zero.
        packet[0] = (byte) 0x80;
        System.arraycopy(payload, 0, packet, 12, payload.length);
        return packet;
    }

    private static short sample(byte[] pcm, int i) {
        // Reads a little-endian 16-bit sample: the low byte is masked and the high byte keeps its
        // sign through the shift.
        return (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
    }

    @Test
    public void intercomSendsMicrophoneAndPlaysPacketsWithEchoCancelling() throws Exception {
        // Chinese default locale, under which DeviceDefaultInfoManager reports language 1;
        // tearDown restores the previous locale.
        Locale.setDefault(Locale.CHINA);
        // Registers an AEC descriptor with the effect shadow so that the echo canceller's
        // availability check passes.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_PRE_PROCESSING, "aec", "test"));

        assertTrue(process.startAudioEngine(context, 3));
        boolean aecEnabled = false;
        for (AudioEffect effect : EffectShadow.created) {
            aecEnabled |= effect instanceof AcousticEchoCanceler && effect.getEnabled();
        }
        assertTrue("echo canceller not enabled", aecEnabled);

        // the encoded microphone frame, sent back as an RTP packet, plays as the tone again
        byte[] frame = awaitRecordFrame();
        // 160 A-law codes, one per sample of a 20 ms frame at 8 kHz.
        assertEquals(160, frame.length);
        // 172 = 12-byte header + 160-byte payload.
        assertEquals(0, process.inputData(rtp(frame), 172, true));
        byte[] played = listener.played.toByteArray();
        // Each code decodes to a 2-byte sample, so 160 codes play as 320 bytes.
        assertEquals(320, played.length);
        for (int i = 0; i < 160; i++) {
            // A-law quantises, so each decoded sample may be up to 500 (8000 / 16) from the
            // original. For 5657, segment 5 keeps mantissa 6, which decodes to 5760, 103 off.
            assertEquals(left(i), sample(played, i), 8000 / 16);
        }
        // The bytes the listener saw are exactly those written to the AudioTrack.
        assertArrayEquals(played, speaker.toByteArray());

        process.release();
        // The read count is taken right after release and again after 50 ms, about ten read
        // periods; any change would mean the recording thread kept reading.
        int reads = micReads.get();
        Thread.sleep(50);
        assertEquals("microphone still read after release", reads, micReads.get());
        // After release the process refuses input with a negative code.
        assertTrue(process.inputData(rtp(frame), 172, true) < 0);
    }

    @Test
    public void playOnlyPlaysPacketsAndRecordsNothing() {
        assertTrue(process.startAudioEngine(context, 1));
        byte[] silence = new byte[160];
        Arrays.fill(silence, (byte) 0xD5); // A-law 8
        // Every 0xD5 code decodes to 8 (sign set, segment 0, mantissa 0, plus the half step), so
        // 320 bytes of that sample reach the speaker.
        assertEquals(0, process.inputData(rtp(silence), 172, true));

        assertEquals(320, speaker.size());
        assertEquals(8, sample(speaker.toByteArray(), 0));
        assertEquals(0, listener.recordFrames);
        // Mode 1 creates no recorder, so the microphone source is never called.
        assertEquals(0, micReads.get());
        process.release();
        // The message is logged under HikLog's fixed tag and shows that release stopped playback
        // with result 0.
        assertTrue("playback not stopped on release", ShadowLog.getLogsForTag("IndoorSdk").stream()
                .anyMatch(log -> log.msg.equals("stopPlay() end 0")));
    }

    @Test
    public void recordOnlyDeliversEncodedFramesAndPlaysNothing() throws Exception {
        assertTrue(process.startAudioEngine(context, 2));
        byte[] frame = awaitRecordFrame();

        // 320 PCM bytes of one 20 ms frame at 8 kHz halve to 160 A-law bytes; mode 2 sends nothing
        // to the speaker.
        assertEquals(160, frame.length);
        assertEquals((byte) 0xD5, frame[0]); // A-law of the tone's first sample, 0
        assertEquals(0, speaker.size());
    }

    @Test
    public void startPlaybackChoosesCodecAndRejectsBitWidth() {
        byte[] ulaw = new byte[160];
        Arrays.fill(ulaw, (byte) 0x80); // mu-law 32124
        // Codec 1 is mu-law at 8 kHz with 16-bit width; the later call with width 24 is refused.
        assertTrue(process.startPlayback(context, 1, 8, 16));
        assertEquals(0, process.inputData(rtp(ulaw), 172, true));
        // 0x80 inverts to 0x7F (segment 7, mantissa 15, sign clear), so every sample, including
        // the last at index 159, is 32124.
        assertEquals(32124, sample(listener.played.toByteArray(), 159));
        process.release();

        assertFalse(process.startPlayback(context, 1, 8, 24));
    }

    @Test
    public void asrCaptureSplitsChannels() throws Exception {
        assertTrue(process.initAsrAudioEngine(context));
        // Polls at most 2 s until the right-channel callback has fired.
        for (int i = 0; i < 200 && listener.rightFrame == null; i++) {
            Thread.sleep(10);
        }
        process.AsrRelease();

        // 20 ms at 16 kHz: 320 samples a channel
        assertEquals(640, listener.leftFrame.length);
        assertEquals(640, listener.rightFrame.length);
        for (int i = 0; i < 320; i++) {
            // The capture path delivers raw PCM, so values match exactly with no tolerance; 320 is
            // a multiple of 8, which keeps the tone in phase.
            assertEquals(left(i), sample(listener.leftFrame, i));
            assertEquals(-1000, sample(listener.rightFrame, i));
        }
    }

    @Test
    public void setVolumeSetsShareOfSpeakerStreamMaximum() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(process.startAudioEngine(context, 1));
        // After setVolume(5) the test expects the speakerphone on and the music stream, which
        // AudioEngine uses in speaker mode, at half its maximum.
        process.setVolume(5);

        assertTrue(am.isSpeakerphoneOn());
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void audioEncodeTypeChoosesCodec() throws Exception {
        // audioEncodeType is static and is read when the engine starts, so it is set before
        // startAudioEngine.
        AudioEngineProcess.audioEncodeType = 0;
        assertTrue(process.startAudioEngine(context, 2));
        byte[] frame = awaitRecordFrame();
        assertEquals(320, frame.length); // PCM, the left channel as it is
        // Type 0 copies PCM unchanged, so sample 2 equals left(2) exactly.
        assertEquals(left(2), sample(frame, 2));
        process.release();

        // types 3 to 10 play through the stand-in decoders, but have no encoder
        AudioEngineProcess.audioEncodeType = 5;
        process.setAudioDataListener(listener);
        assertTrue(process.startAudioEngine(context, 1));
        // 156 = 12 + 144. A type-5 decode ignores the payload and fills its whole output buffer
        // with zeros, so the played size is that buffer's length, 4608, not derived from 144.
        assertEquals(0, process.inputData(rtp(new byte[144]), 156, true));
        assertEquals(4608, listener.played.size());
        process.release();
        // openAudioEncoder accepts only types 0 to 2, so recording with type 5 fails and
        // startAudioEngine returns false.
        assertFalse(process.startAudioEngine(context, 2));
    }
}
