/*
 * Runs two stages over a temporary WAV. mix reads the microphone WAV and the optional
 * accompaniment WAV through PcmReader, shapes and sums them block by block, and writes 16-bit
 * samples with WavWriter. encode then streams that PCM, after its header, through a MediaCodec AAC
 * encoder into a MediaMuxer. For non-audio works it then copies the screen recording's video
 * samples, shifted to the work's time base. Muxer tracks are registered and the muxer started on
 * the first format change or the first encoded data, which must happen before any write.
 */
package app.export;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.media.DispatchHolder;
import app.recording.EffectChain;
import app.recording.PcmReader;
import app.recording.RecordingMix;
import app.recording.RecordingWork;
import app.recording.WavWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function0;

/**
 * Renders a work's mix into target: the microphone track, aligned by the work's origins and the
 * mix offset, goes through EffectChain (preset, strength and performance volume), the
 * accompaniment is added at its volume, and the sum is clipped to 16 bits over the work's
 * duration. The mix is first written as a 48 kHz mono WAV next to target, then encoded to AAC and
 * muxed into an MPEG-4 file: audio only (.m4a) for audio works, with the video track of
 * screen.mp4 (.mp4) otherwise. isCancelled is asked once per block; when it answers true the
 * render stops with a CancellationException. On any failure target is deleted and the error is
 * rethrown; the intermediate WAV is always removed.
 */
public final class RecordingExporter {
    public static final int SAMPLE_RATE = 48000;
    /**
     * One block is 4096 samples: the mix writes that many per pass, and the encoder reads 8192
     * bytes, the same samples at 2 bytes each.
     */
    private static final int BLOCK_SAMPLES = 4096;
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    /**
     * Each dequeue waits at most 10 ms, so the loop returns to the cancellation check often.
     */
    private static final long TIMEOUT_US = 10000L;

    private RecordingExporter() {
    }

    public static void export(DispatchHolder store, RecordingWork work, File target, Function0 isCancelled) throws IOException {
        // A target named a.m4a is mixed into a.m4a.wav in the same directory.
        File mixFile = new File(target.getParentFile(), target.getName() + ".wav");
        try {
            mix(store, work, mixFile, isCancelled);
            encode(store, work, mixFile, target, isCancelled);
        } catch (Throwable error) {
            target.delete();
            // Checked and unchecked errors, CancellationException included, leave unwrapped after
            // the partial target is removed.
            throw rethrow(error);
        } finally {
            mixFile.delete();
        }
    }

    /**
     * The mixing stage alone: writes round(duration * 48000) mixed samples to wav. A positive lead
     * (origin - microphoneOrigin) skips the microphone's first samples; a negative offsetMs
     * ("提前") skips more, so the performance comes earlier.
     */
    public static void mix(DispatchHolder store, RecordingWork work, File wav, Function0 isCancelled) throws IOException {
        RecordingMix mix = work.mix;
        // A 2.5 s work gives 120000 samples, written as 29 full blocks of 4096 and a last block of
        // 1216.
        long total = Math.round(work.duration * SAMPLE_RATE);
        // Example: origin 10.0, microphoneOrigin 9.8 and offsetMs -50 give 10.0 - 9.8 + 0.05 =
        // 0.25 as the microphone reader's lead.
        PcmReader microphone = new PcmReader(store.resolveWorkFile(work, "microphone.wav"),
                work.origin - work.microphoneOrigin - mix.offsetMs / 1000.0);
        PcmReader accompaniment = null;
        try {
            if (work.hasAccompaniment) {
                accompaniment = new PcmReader(store.resolveWorkFile(work, "accompaniment.wav"),
                        work.origin - work.accompanimentOrigin);
            }
            EffectChain chain = new EffectChain(mix);
            WavWriter writer = new WavWriter(wav);
            try {
                short[] block = new short[BLOCK_SAMPLES];
                long done = 0;
                while (done < total) {
                    // Polled once per block, so a cancel takes effect within 4096 samples of work.
                    checkCancelled(isCancelled);
                    int count = (int) Math.min(BLOCK_SAMPLES, total - done);
                    for (int i = 0; i < count; i++) {
                        float value = chain.process(microphone.readSample());
                        if (accompaniment != null) {
                            // The accompaniment bypasses the effect chain and is only scaled by
                            // its volume.
                            value += accompaniment.readSample() * mix.accompaniment;
                        }
                        // Clipping before scaling keeps the product in short range: 1.3 becomes
                        // 32767 and -1.0 becomes -32767, so -32768 is never written.
                        value = Math.max(-1f, Math.min(1f, value));
                        block[i] = (short) Math.round(value * 32767f);
                    }
                    writer.writeSamples(block, count);
                    done += count;
                }
            } finally {
                // Closed on every path, so a failed or cancelled mix still releases the file.
                writer.close();
            }
        } finally {
            microphone.close();
            if (accompaniment != null) {
                accompaniment.close();
            }
        }
    }

    /** Encodes the mixed WAV to AAC and muxes it, with the screen video unless the work is audio. */
    public static void encode(DispatchHolder store, RecordingWork work, File wav, File target, Function0 isCancelled)
            throws IOException {
        long durationUs = Math.round(work.duration * 1000000.0);
        MediaExtractor extractor = null;
        MediaFormat videoFormat = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        InputStream pcm = null;
        try {
            // Objects.equals also accepts a null mediaType, which counts as a video work and so
            // requires screen.mp4.
            if (!Objects.equals(work.mediaType, "audio")) {
                extractor = new MediaExtractor();
                extractor.setDataSource(store.resolveWorkFile(work, "screen.mp4").getPath());
                // The first video track is selected, and every other track of the screen file is
                // ignored.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("video/")) {
                        extractor.selectTrack(i);
                        videoFormat = format;
                        break;
                    }
                }
                if (videoFormat == null) {
                    throw new IllegalStateException("\u5f55\u5c4f\u6587\u4ef6\u6ca1\u6709\u753b\u9762");
                }
            }
            MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, SAMPLE_RATE, 1);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            // 16384 bytes, twice the 8192-byte chunk read per input buffer.
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BLOCK_SAMPLES * 4);
            encoder = MediaCodec.createEncoderByType(AUDIO_MIME);
            encoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(target.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            pcm = new FileInputStream(wav);
            // The PCM data is taken to start right after a 44-byte header; a shorter file simply
            // leaves the stream at its end.
            readFully(pcm, new byte[44], 44);
            byte[] chunk = new byte[BLOCK_SAMPLES * 2];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int audioTrack = -1;
            int videoTrack = -1;
            long queuedSamples = 0;
            boolean inputDone = false;
            while (true) {
                checkCancelled(isCancelled);
                if (!inputDone) {
                    int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        ByteBuffer input = encoder.getInputBuffer(inputIndex);
                        input.clear();
                        // Reads at most the smaller of the chunk and the buffer space, rounded
                        // down to an even count so a 16-bit sample is never split; a partial last
                        // read is still queued.
                        int read = readFully(pcm, chunk, Math.min(chunk.length, input.remaining()) & ~1);
                        // Timestamps come from the samples queued so far: after one full chunk of
                        // 4096 samples, the next buffer is stamped 85333 µs.
                        long timeUs = queuedSamples * 1000000L / SAMPLE_RATE;
                        if (read <= 0) {
                            // End of stream is queued exactly once, after which inputDone stops
                            // further input dequeues.
                            encoder.queueInputBuffer(inputIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            input.put(chunk, 0, read);
                            encoder.queueInputBuffer(inputIndex, 0, read, timeUs, 0);
                            queuedSamples += read / 2;
                        }
                    }
                }
                int outputIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Tracks are added once, audio first and then video, before the muxer starts,
                // since samples may only be written to a started muxer.
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && audioTrack < 0) {
                    audioTrack = muxer.addTrack(encoder.getOutputFormat());
                    videoTrack = videoFormat != null ? muxer.addTrack(videoFormat) : -1;
                    muxer.start();
                } else if (outputIndex >= 0) {
                    ByteBuffer output = encoder.getOutputBuffer(outputIndex);
                    // The codec config travels in the output format, not as a sample.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        // Covers encoded data that arrives before any format-change signal, so the
                        // muxer is started before the first write.
                        if (audioTrack < 0) {
                            audioTrack = muxer.addTrack(encoder.getOutputFormat());
                            videoTrack = videoFormat != null ? muxer.addTrack(videoFormat) : -1;
                            muxer.start();
                        }
                        // Limits the buffer to the valid bytes the encoder reported.
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        muxer.writeSampleData(audioTrack, output, info);
                    }
                    // Every dequeued buffer is returned to the codec, config and empty ones
                    // included.
                    encoder.releaseOutputBuffer(outputIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // If the encoder produced no output at all, the tracks are still added and the muxer
            // started, so the stop below has a started muxer.
            if (audioTrack < 0) {
                audioTrack = muxer.addTrack(encoder.getOutputFormat());
                videoTrack = videoFormat != null ? muxer.addTrack(videoFormat) : -1;
                muxer.start();
            }
            if (videoFormat != null) {
                // Video time is measured from videoOrigin; the work starts at origin.
                long offsetUs = Math.round((work.origin - work.videoOrigin) * 1000000.0);
                // The read buffer holds at least 1 MiB, or 4 MiB when the format gives no maximum
                // size.
                int capacity = videoFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? Math.max(videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE), 1 << 20) : 4 << 20;
                ByteBuffer sample = ByteBuffer.allocate(capacity);
                while (true) {
                    checkCancelled(isCancelled);
                    sample.clear();
                    int size = extractor.readSampleData(sample, 0);
                    if (size < 0) {
                        break;
                    }
                    long timeUs = extractor.getSampleTime() - offsetUs;
                    // A frame past the work's duration ends the copy; a frame exactly at
                    // durationUs is still written.
                    if (timeUs > durationUs) {
                        break;
                    }
                    // Frames before the work's start are read and skipped, not written.
                    if (timeUs >= 0) {
                        boolean key = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                        info.set(0, size, timeUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        muxer.writeSampleData(videoTrack, sample, info);
                    }
                    extractor.advance();
                }
            }
            // Reached only when every stage succeeded; on failure the muxer is only released.
            muxer.stop();
        } finally {
            if (pcm != null) {
                pcm.close();
            }
            if (encoder != null) {
                try {
                    // stop is attempted even after an error, so release runs on every path.
                    encoder.stop();
                } catch (IllegalStateException ignored) {
                    // Not started, or already stopped by a codec error.
                }
                encoder.release();
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (IllegalStateException ignored) {
                    // release refuses a muxer that was started but never stopped.
                }
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Only Boolean.TRUE cancels; false or null lets the work continue.
     */
    private static void checkCancelled(Function0 isCancelled) {
        if (Boolean.TRUE.equals(isCancelled.invoke())) {
            throw new CancellationException("\u5df2\u53d6\u6d88");
        }
    }

    /**
     * Loops because read may return fewer bytes than asked. The result is below length only at end
     * of stream, and 0 when the stream is already there.
     */
    private static int readFully(InputStream input, byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int read = input.read(buffer, total, length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without being declared or
     * wrapped. The RuntimeException return type only lets callers write throw rethrow(e), since
     * the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
