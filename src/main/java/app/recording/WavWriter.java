/*
 * writeSamples and close both go through writeHeader, which saves the file position, rewrites the
 * header from the current sample count and seeks back. This keeps the header valid at each
 * one-second mark while appends continue after the data.
 */
package app.recording;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import kotlin.text.Charsets;

/**
 * WAV 文件写入器
 *
 * 写入前先预留 44 字节空 WAV 头占位，边录边写时累加采样数，
 * 每累计满一秒采样以及 {@link #close} 时回填完整头信息。
 * 采样格式为单声道 16-bit PCM，采样率 48000Hz。
 */
public final class WavWriter implements Closeable {
    private static final int WAV_HEADER_BYTES = 44;
    private static final int SAMPLE_BYTES = 2;
    private static final int AUDIO_SAMPLE_RATE = 48000;

    public final RandomAccessFile file;
    /**
     * Counts the samples written; the header's data size is this count times 2 bytes.
     */
    public long frameCount = 0L;

    public WavWriter(File target) {
        try {
            file = new RandomAccessFile(target, "rw");
            // Truncating first discards any older contents of the target file.
            file.setLength(0L);
            file.write(new byte[WAV_HEADER_BYTES]);
            writeHeader();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() throws IOException {
        writeHeader();
        file.close();
    }

    public void writeHeader() {
        try {
            // The position is saved so writing resumes where it stopped; taking the max with 44
            // keeps later writes out of the header even when the pointer was at 0.
            long pos = file.getFilePointer();
            // For example, 48000 samples give 96000 data bytes and a RIFF size of 36 + 96000 =
            // 96036.
            int dataBytes = (int) (frameCount * SAMPLE_BYTES);
            ByteBuffer buffer = ByteBuffer.allocate(WAV_HEADER_BYTES).order(ByteOrder.LITTLE_ENDIAN);
            Charset charset = Charsets.UTF_8;
            buffer.put("RIFF".getBytes(charset)).putInt(36 + dataBytes).put("WAVEfmt ".getBytes(charset))
                    .putInt(16).putShort((short) 1)
                    .putShort((short) 1)
                    .putInt(AUDIO_SAMPLE_RATE)
                    .putInt(AUDIO_SAMPLE_RATE * SAMPLE_BYTES)
                    .putShort((short) SAMPLE_BYTES)
                    .putShort((short) 16)
                    .put("data".getBytes(charset))
                    .putInt(dataBytes);
            file.seek(0L);
            file.write(buffer.array());
            file.seek(Math.max(WAV_HEADER_BYTES, pos));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void writeSamples(short[] buffer, int length) {
        ByteBuffer bytes = ByteBuffer.allocate(length * SAMPLE_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < length; i++) {
            bytes.putShort(buffer[i]);
        }
        try {
            file.write(bytes.array());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        long previous = frameCount;
        frameCount += length;
        // Integer division by the sample rate detects crossing a whole second: going from 47000 to
        // 49000 samples changes the quotient from 0 to 1 and rewrites the header, while going from
        // 49000 to 50000 does not.
        if (frameCount / AUDIO_SAMPLE_RATE != previous / AUDIO_SAMPLE_RATE) writeHeader();
    }

    /** 不声明受检异常地原样抛出。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
