package com.jalrotro.kommander.http;

import java.nio.ByteOrder;

/**
 * Reads ints and shorts out of byte arrays in a given byte order.
 */
public final class Memory {

    private Memory() {
    }

    /** The 4 bytes at offset as an int. */
    public static int peekInt(byte[] src, int offset, ByteOrder order) {
        if (order == ByteOrder.BIG_ENDIAN) {
            return ((src[offset] & 0xff) << 24)
                    | ((src[offset + 1] & 0xff) << 16)
                    | ((src[offset + 2] & 0xff) << 8)
                    | (src[offset + 3] & 0xff);
        }
        return (src[offset] & 0xff)
                | ((src[offset + 1] & 0xff) << 8)
                | ((src[offset + 2] & 0xff) << 16)
                | ((src[offset + 3] & 0xff) << 24);
    }

    /** The 2 bytes at offset as a short. */
    public static short peekShort(byte[] src, int offset, ByteOrder order) {
        if (order == ByteOrder.BIG_ENDIAN) {
            return (short) ((src[offset] << 8) | (src[offset + 1] & 0xff));
        }
        return (short) ((src[offset + 1] << 8) | (src[offset] & 0xff));
    }
}
