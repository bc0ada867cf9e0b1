package bytes;

import encoding.ByteFormat;

import java.util.Arrays;

public final class ByteBlob {
    public final byte[] bytes;

    /**
     * Constructs this ByteBlob by copying bytes from the given byte[] with given length.
     */
    public ByteBlob(byte[] data, int length){
        // A negative length throws NegativeArraySizeException here, and a length above data.length
        // makes the copy below throw instead.
        bytes = new byte[length];
        System.arraycopy(data, 0, bytes, 0, length);
    }

    /**
     * Convert a byte[] to a ByteBlob.
     * @param data the byte array.
     * @return a ByteBlob holding a copy of the given byte[].
     */
    public static ByteBlob of(byte[] data){
        if(data == null){
            throw new NullPointerException("data must be non-null");
        }
        return new ByteBlob(data, data.length);
    }

    @Override
    public final boolean equals(Object obj){
        // Equality and hash both use the array contents, so blobs holding the same bytes count as
        // equal keys.
        if (!(obj instanceof ByteBlob)) return false;
        ByteBlob bytes = (ByteBlob) obj;
        return Arrays.equals(bytes.bytes, this.bytes);
    }

    @Override
    public final int hashCode(){
        return Arrays.hashCode(bytes);
    }

    @Override
    public final String toString(){
        return "Bytes("+ByteFormat.format(bytes)+")";
    }
}
