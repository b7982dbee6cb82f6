/*
 * Runs a full round trip on Robolectric's shadow audio. A synthetic tone is read as microphone
 * input and the engine, started in mode 3, encodes it. Five encoded frames are then wrapped as RTP
 * packets and fed back for decoding and playback. Apart from the engine starting, nothing is
 * asserted; the printed figures show the frame sizes, the decoded peak and an estimated frequency.
 * The listener's collections are filled on another thread while the test polls them.
 */
package com.dalsabex.vis.indoorsdk.example;

import static org.junit.Assert.assertTrue;

import com.dalsabex.vis.indoorsdk.framework.stream.AudioEngineProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's example: an intercom through AudioEngineProcess, on Robolectric's audio devices.
 * A 440 Hz tone feeds the microphone; the encoded frames that reach the listener go back in as
 * RTP packets, as a peer would send them, and what the listener and the speaker got is printed.
 * Run: mvn -B test -Dtest=IntercomExample
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomExample {

    @Test
    public void intercom() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int n;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each step writes one 4-byte stereo frame with the same sample in both channels.
                // n counts frames across reads, so the sine continues smoothly from one read to
                // the next; at 8000 Hz one 440 Hz cycle spans about 18.2 frames.
                for (int i = offset; i < offset + size; i += 4, n++) {
                    short s = (short) (10000 * Math.sin(2 * Math.PI * 440 * n / 8000));
                    data[i] = data[i + 2] = (byte) s;
                    data[i + 1] = data[i + 3] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(20); // a device's read blocks for the frame's 20 ms
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ByteArrayOutputStream speaker = new ByteArrayOutputStream();
        // Everything written to any AudioTrack is collected here, so the speaker total can be
        // compared with what onPlayData received.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> speaker.write(data, 0, data.length));

        List<byte[]> recorded = new CopyOnWriteArrayList<>();
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        AudioEngineProcess process = new AudioEngineProcess();
        process.setAudioDataListener(new AudioEngineProcess.AudioDataListener() {
            public void onRecordData(byte[] data, int len) {
                recorded.add(Arrays.copyOf(data, len));
            }

            public void onPlayData(byte[] data, int len) {
                played.write(data, 0, len);
            }
        });

        assertTrue(process.startAudioEngine(RuntimeEnvironment.getApplication(), 3));
        // Polls every 20 ms until five encoded frames have arrived; the first five are then resent
        // in order.
        while (recorded.size() < 5) {
            Thread.sleep(20);
        }
        for (int seq = 0; seq < 5; seq++) {
            byte[] packet = new byte[12 + recorded.get(seq).length];
            // 0x80 sets the RTP version bits and leaves the CSRC count and extension bit clear, so
            // the header is exactly 12 bytes. Byte 3 is the low byte of the sequence number.
            packet[0] = (byte) 0x80;
            packet[3] = (byte) seq;
            System.arraycopy(recorded.get(seq), 0, packet, 12, packet.length - 12);
            System.out.println("packet " + seq + ": " + packet.length + " bytes, inputData -> "
                    + process.inputData(packet, packet.length, true));
        }
        process.release();

        byte[] pcm = played.toByteArray();
        int peak = 0;
        int crossings = 0;
        // Decodes each little-endian sample together with the one before it, tracking the largest
        // magnitude and the sign changes. Starting at 1 guarantees a previous sample exists.
        for (int i = 1; i < pcm.length / 2; i++) {
            short previous = (short) ((pcm[2 * i - 2] & 0xFF) | (pcm[2 * i - 1] << 8));
            short sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            peak = Math.max(peak, Math.abs(sample));
            crossings += (previous < 0) != (sample < 0) ? 1 : 0;
        }
        System.out.println("microphone: 440 Hz tone, peak 10000, 8 kHz");
        System.out.println("listener, onRecordData: " + recorded.size() + " frames of "
                + recorded.get(0).length + " bytes (codec " + AudioEngineProcess.audioEncodeType + ", G.711 A-law)");
        // A sine crosses zero twice per cycle, so crossings × 8000 / 2 / samples estimates the
        // frequency. For example, 800 samples with 88 crossings give 88 × 8000 / 2 / 800 = 440.
        System.out.println("listener, onPlayData: " + pcm.length + " bytes of PCM, peak " + peak + ", about "
                + crossings * 8000 / 2 / (pcm.length / 2) + " Hz");
        System.out.println("speaker, AudioTrack: " + speaker.size() + " bytes");
    }
}
