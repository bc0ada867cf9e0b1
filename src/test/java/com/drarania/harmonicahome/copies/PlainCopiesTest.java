/*
 * Checks two classes that need no Android: ByteBlob's copying, content equality, hashing and hex
 * printing, and StreamMode's order and values.
 */
package com.drarania.harmonicahome.copies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import bytes.ByteBlob;
import camera.preview.StreamMode;

import org.junit.Test;

/** The library copies that need no Android class: ByteBlob (Tink's Bytes) and StreamMode. */
public class PlainCopiesTest {

    @Test
    public void byteBlobHoldsACopyComparedAndPrintedByContent() {
        byte[] data = {1, 2, 3};
        ByteBlob blob = ByteBlob.of(data);
        // Changing the source array after of leaves blob unchanged, so of keeps its own copy.
        data[0] = 9;
        ByteBlob same = ByteBlob.of(new byte[] {1, 2, 3});
        assertEquals(same, blob);
        // 30817 is Arrays.hashCode of {1, 2, 3}: 31*1+1 = 32, 31*32+2 = 994, 31*994+3 = 30817.
        assertEquals(30817, blob.hashCode());
        assertEquals(same.hashCode(), blob.hashCode());
        assertNotEquals(ByteBlob.of(new byte[] {1, 2}), blob);
        assertFalse(blob.equals(null));
        assertFalse(blob.equals("x"));
        // The two-argument constructor keeps only the first 2 bytes, so it equals a blob of {1,
        // 2}.
        assertEquals(ByteBlob.of(new byte[] {1, 2}), new ByteBlob(new byte[] {1, 2, 3}, 2));
        // toString prints lowercase hex inside Bytes(...), empty parentheses for no bytes, and
        // null input fails with a fixed message.
        assertEquals("Bytes(0aff)", ByteBlob.of(new byte[] {0x0a, (byte) 0xff}).toString());
        assertEquals("Bytes()", ByteBlob.of(new byte[0]).toString());
        try {
            ByteBlob.of(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("data must be non-null", e.getMessage());
        }
    }

    @Test
    public void streamModeValues() {
        assertArrayEquals(new StreamMode[] {StreamMode.PERFORMANCE, StreamMode.COMPATIBLE}, StreamMode.values());
        assertEquals(0, StreamMode.PERFORMANCE.value);
        assertEquals(1, StreamMode.COMPATIBLE.value);
    }
}
