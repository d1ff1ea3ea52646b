/*
 * Holds its own copy of a byte array, and compares, hashes and prints it by content, with the
 * bytes shown as hex. The array is copied both on creation and in toByteArray, so the internal
 * array never reaches a caller.
 */
package b3;

import com.google.crypto.tink.subtle.Hex;

import com.google.errorprone.annotations.Immutable;

import java.util.Arrays;

@Immutable
public final class Bytes {
    private final byte[] data;

    private Bytes(byte[] data, int start, int length) {
        this.data = new byte[length];
        System.arraycopy(data, start, this.data, 0, length);
    }

    public static Bytes of(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return ofRange(data, 0, data.length);
    }

    public static Bytes ofRange(byte[] data, int start, int length) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        // An overlong length is cut back to the end of the array. With data of length 4, start 1
        // and length 10, the copy holds the last 3 bytes.
        if (start + length > data.length) {
            length = data.length - start;
        }

        return new Bytes(data, start, length);
    }

    public byte[] toByteArray() {
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Bytes)) {
            return false;
        }
        Bytes other = (Bytes) o;
        // Two values are equal only when they have the same length and the same bytes in the same
        // order.
        return Arrays.equals(other.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "Bytes(" + Hex.encode(data) + ")";
    }
}
