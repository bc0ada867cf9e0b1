/*
 * Reads 16-bit little-endian PCM samples from a file that starts with a 44-byte header, returning
 * one float per call. The constructor turns the time offset into either a byte seek or a count of
 * leading silent samples. readSample then uses that counter and the buffer cursor.
 */
package app.recording;

import java.io.Closeable;
import java.io.File;

public final class PcmReader implements Closeable {
	public PcmReader(File file, double offsetSeconds) {
		super();
		try {
			this.file = new java.io.RandomAccessFile(file, "r");
			this.buffer = new byte[8192];
			// 48kHz、16 位单声道;偏移为负时先输出相应长度的静音
			var skip = (long) (-offsetSeconds * 48_000);
			// Example: an offset of -0.5 gives 24 000 silent samples and a seek to byte 44. An
			// offset of 1.0 gives no silence and a seek to 48 000 * 2 + 44 = 96 044.
			this.skipRemaining = skip < 0 ? 0L : skip;
			var seek = (long) (offsetSeconds * 48_000);
			// 跳过 44 字节的 WAV 头
			this.file.seek((seek < 0 ? 0L : seek) * 2 + 44);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public int bufferPos;

	public int bufferLen;

	public final java.io.RandomAccessFile file;

	public final byte[] buffer;

	public long skipRemaining;

	public final float readSample() {
		try {
			var skip = this.skipRemaining;
			if (skip > 0) {
				this.skipRemaining = skip - 1;
				return 0f;
			}
			// Refills only when fewer than two unread bytes remain. At end of file read returns
			// -1, so every later call tries the read again and returns silence.
			if (this.bufferPos + 2 > this.bufferLen) {
				this.bufferLen = this.file.read(this.buffer);
				this.bufferPos = 0;
			}
			if (this.bufferLen < 2) {
				return 0f;
			}
			// 小端 16 位样本
			var low = this.buffer[this.bufferPos] & 0xFF;
			var highIdx = this.bufferPos + 1;
			int high = this.buffer[highIdx];
			// The low byte is masked so it stays unsigned, while the high byte keeps its sign.
			// Bytes 0x00, 0x80 give -32768, or -1.0, so results lie in [-1, 1).
			var sample = (short) (low | high << 8);
			this.bufferPos += 2;
			return sample / 32768f;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	@Override
	public final void close() {
		try {
			this.file.close();
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Throws any throwable, checked ones included, through an unchecked generic cast. The return
	 * type only lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
