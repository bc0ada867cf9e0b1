// Stands in for the hex encoder of Tink's util.Bytes (com.google.crypto.tink.subtle.Hex), to which it hands on.
package encoding;

import com.google.crypto.tink.subtle.Hex;

public final class ByteFormat {
    private ByteFormat() {
    }

    /** Lowercase hex, two digits a byte. */
    public static String format(byte[] bytes) {
        return Hex.encode(bytes);
    }
}
