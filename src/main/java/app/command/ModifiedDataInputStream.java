/*
 * Reads Java DataInput values from a wrapped byte stream. Multi-byte numbers are read by filling a
 * shared 8-byte scratch array through readFully and decoding it, big-endian except for one
 * little-endian int reader. Single bytes come straight from the wrapped stream. Strings come from
 * a modified UTF-8 decoder or from a line reader that maps each byte to one char. The scratch,
 * byte, char and line buffers are per-instance fields reused across calls rather than allocated
 * for each read.
 */
package app.command;

import com.jalrotro.kommander.http.Memory;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UTFDataFormatException;
import java.nio.ByteOrder;

public class ModifiedDataInputStream extends FilterInputStream implements DataInput {
    /**
     * Buffer for readLine, created lazily with 128 chars and kept between calls so that an array
     * grown for a long line is reused.
     */
    private char[] lineBuffer;
    /**
     * Reusable buffers for readModifiedUtf; both start at 80 entries and are replaced with arrays
     * twice the encoded length when a string is longer, e.g. a 100-byte string makes both 200
     * long.
     */
    private byte[] byteBuffer = new byte[80];
    private char[] charBuffer = new char[80];
    /**
     * Holds the raw bytes of one primitive (at most 8, for readLong) before decoding; shared by
     * every numeric reader.
     */
    private byte[] scratch = new byte[8];

    public ModifiedDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * Decodes a string written as a 2-byte unsigned big-endian length followed by that many bytes
     * of modified UTF-8, using only the one-, two- and three-byte forms. When in is a
     * ModifiedDataInputStream its reusable buffers are borrowed; otherwise fresh arrays of utfSize
     * are allocated. A char array as long as the byte count always suffices because each character
     * consumes at least one byte. Throws UTFDataFormatException on a truncated sequence, a bad
     * continuation byte, or a lead byte of the form 10xxxxxx or 1111xxxx.
     */
    public static final String readModifiedUtf(DataInput in) throws IOException {
        // Read a ushort from the stream.
        int utfSize = in.readUnsignedShort();
        byte[] buf;
        char[] out;
        if (in instanceof ModifiedDataInputStream) {
            ModifiedDataInputStream in2 = (ModifiedDataInputStream) in;
            // Buffers only grow, never shrink; a utfSize of 0 allocates nothing and yields an
            // empty string.
            if (in2.byteBuffer.length < utfSize) {
                in2.byteBuffer = new byte[utfSize * 2];
                in2.charBuffer = new char[utfSize * 2];
            }
            buf = in2.byteBuffer;
            out = in2.charBuffer;
        } else {
            buf = new byte[utfSize];
            out = new char[utfSize];
        }

        // Read the whole of the encoded portion.
        in.readFully(buf, 0, utfSize);

        int outIdx = 0;
        int localIdx = 0;
        // Copy the leading single-byte characters directly.
        while (localIdx < utfSize) {
            int firstByte = buf[localIdx] & 0xff;

            // The fast path stops at the first byte with its top bit set; the general loop below
            // handles the rest, including any later ASCII bytes.
            if (firstByte <= 0x7f) {
                out[outIdx++] = (char) firstByte;
                localIdx++;
            } else {
                break;
            }
        }

        // Decode the rest of the data.
        while (localIdx < utfSize) {
            int firstByte = buf[localIdx] & 0xff;
            int secondByte, thirdByte;

            // The high nibble selects the sequence length: 0-7 means one byte, 12-13 (110x) two
            // bytes, and 14 (1110) three bytes.
            switch (firstByte >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // 0xxxxxxx
                    localIdx++;
                    out[outIdx++] = (char) firstByte;
                    break;
                case 12:
                case 13:
                    // 110x xxxx 10xx xxxx
                    localIdx += 2;
                    // The index is advanced before the bounds check, so a lead byte in the last
                    // position fails here instead of reading past utfSize.
                    if (localIdx > utfSize) {
                        throw new UTFDataFormatException(
                                "malformed input: partial character at end");
                    }
                    secondByte = buf[localIdx - 1];

                    // A continuation byte must match 10xxxxxx; the byte is sign-extended from buf,
                    // but only its top two bits are compared.
                    if ((secondByte & 0xC0) != 0x80) {
                        throw new UTFDataFormatException(
                                "malformed input around byte " + localIdx);
                    }
                    // Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                    out[outIdx++] = (char) (((firstByte & 0x1F) << 6) | (secondByte & 0x3F));
                    break;
                case 14:
                    // 1110 xxxx 10xx xxxx 10xx xxxx
                    localIdx += 3;
                    if (localIdx > utfSize) {
                        throw new UTFDataFormatException(
                                "malformed input: partial character at end");
                    }
                    secondByte = buf[localIdx - 2];
                    thirdByte = buf[localIdx - 1];
                    if (((secondByte & 0xC0) != 0x80) || ((thirdByte & 0xC0) != 0x80)) {
                        throw new UTFDataFormatException(
                                "malformed input around byte " + (localIdx - 1));
                    }
                    // Example: E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                    out[outIdx++] = (char) (((firstByte & 0x0F) << 12) |
                            ((secondByte & 0x3F) << 6) |
                            ((thirdByte & 0x3F) << 0));
                    break;
                default:
                    // 10xx xxxx, 1111 xxxx
                    throw new UTFDataFormatException(
                            "malformed input around byte " + localIdx);
            }
        }
        // The number of chars produced may be less than utfSize.
        return new String(out, 0, outIdx);
    }

    /**
     * Reads four bytes and decodes them least significant byte first, unlike readInt; bytes 01 00
     * 00 00 yield 1.
     */
    public final int readLittleEndianInt() throws IOException {
        readFully(scratch, 0, 4);
        return Memory.peekInt(scratch, 0, ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        // Reads straight from the wrapped stream and may return fewer bytes than requested, or -1
        // at end of stream.
        return in.read(buffer, 0, buffer.length);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return in.read(buffer, offset, length);
    }


    @Override
    public final boolean readBoolean() throws IOException {
        int temp = in.read();
        if (temp < 0) {
            throw new EOFException();
        }
        // Any non-zero byte counts as true.
        return temp != 0;
    }


    @Override
    public final byte readByte() throws IOException {
        int temp = in.read();
        if (temp < 0) {
            throw new EOFException();
        }
        return (byte) temp;
    }


    @Override
    public final char readChar() throws IOException {
        // Two big-endian bytes form one UTF-16 code unit.
        readFully(scratch, 0, 2);
        return (char) Memory.peekShort(scratch, 0, ByteOrder.BIG_ENDIAN);
    }


    @Override
    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }


    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }


    @Override
    public final void readFully(byte[] buffer) throws IOException {
        readFully(buffer, 0, buffer.length);
    }


    @Override
    public final void readFully(byte[] buffer, int offset, int length) throws IOException {
        // A negative length is rejected before any read, and a length of 0 returns at once.
        if (length < 0) {
            throw new IndexOutOfBoundsException();
        }
        for (int index = 0; index < length; ) {
            // A zero-byte read just repeats the loop; only -1 ends it, with EOFException, and any
            // bytes already copied stay in buffer.
            int count = read(buffer, offset + index, length - index);
            if (count < 0) {
                throw new EOFException();
            }
            index += count;
        }
    }


    @Override
    public final int readInt() throws IOException {
        readFully(scratch, 0, 4);
        return Memory.peekInt(scratch, 0, ByteOrder.BIG_ENDIAN);
    }


    @Deprecated
    @Override
    public final String readLine() throws IOException {
        // Reads bytes as chars one-to-one, with no charset decoding, until '\n', '\r', '\r\n' or
        // end of stream, and leaves the terminator out. Returns null only when the stream ends
        // before any character, so an empty line gives an empty string.
        char[] localBuffer = lineBuffer;
        if (localBuffer == null) {
            localBuffer = lineBuffer = new char[128];
        }
        int idx = 0;
        int size = localBuffer.length;
        int currentByte;
        PushbackInputStream pin;
        // Typical Ascii line loop
        loop:
        while ((currentByte = in.read()) != -1) {
            switch (currentByte) {
                case '\n':
                    break loop;
                case '\r':
                    int nextByte = in.read();
                    if (nextByte != '\n' && nextByte != -1) {
                        // A lone '\r' followed by another byte must hand that byte back, so the
                        // wrapped stream is replaced by a PushbackInputStream. This happens once,
                        // later calls reuse it, and the next read returns the byte.
                        pin = in instanceof PushbackInputStream ? (PushbackInputStream) in
                                : new PushbackInputStream(in);
                        in = pin;
                        pin.unread(nextByte);
                    }
                    break loop;
                default:
                    // size counts the free slots; when it goes negative the array grows to 128
                    // past idx. Trace: with 128 chars stored, the 129th makes size -1, the array
                    // becomes 256 long, and size becomes 127 for the slots left after this write.
                    size--;
                    if (size < 0) {
                        size = idx + 128;
                        char[] newBuffer = new char[size];
                        System.arraycopy(localBuffer, 0, newBuffer, 0, idx);
                        lineBuffer = localBuffer = newBuffer;
                        size = localBuffer.length - idx - 1;
                    }
                    localBuffer[idx++] = (char) currentByte;
            }
        }
        if ((currentByte == -1) && (idx == 0)) {
            return null;
        }
        return String.copyValueOf(localBuffer, 0, idx);
    }


    @Override
    public final long readLong() throws IOException {
        readFully(scratch, 0, 8);
        // Big-endian assembly by hand: only the top byte keeps its sign, and the others are masked
        // to 0-255 before shifting, so 00 00 00 00 00 00 00 FF gives 255, not -1.
        return (((long) scratch[0]) << 56) +
                (((long) (scratch[1] & 255)) << 48) +
                (((long) (scratch[2] & 255)) << 40) +
                (((long) (scratch[3] & 255)) << 32) +
                (((long) (scratch[4] & 255)) << 24) +
                (((scratch[5] & 255)) << 16) +
                (((scratch[6] & 255)) << 8) +
                (((scratch[7] & 255)) << 0);
    }


    @Override
    public final short readShort() throws IOException {
        readFully(scratch, 0, 2);
        return Memory.peekShort(scratch, 0, ByteOrder.BIG_ENDIAN);
    }


    @Override
    public final String readUTF() throws IOException {
        // Passes this stream to the static decoder so that the instance buffers are reused.
        return readModifiedUtf(this);
    }


    @Override
    public final int readUnsignedByte() throws IOException {
        int temp = in.read();
        if (temp < 0) {
            throw new EOFException();
        }
        return temp;
    }


    @Override
    public final int readUnsignedShort() throws IOException {
        readFully(scratch, 0, 2);
        // The short from peekShort is masked to 16 bits, so bytes FF FE give 65534 rather than -2.
        int bits = Memory.peekShort(scratch, 0, ByteOrder.BIG_ENDIAN);
        return bits & 0xFFFF;
    }

    /**
     * Skips up to {@code n} bytes in the underlying stream.
     *
     * @param n the number of bytes to skip.
     * @return the number of bytes actually skipped.
     * @throws IOException if a problem occurs while skipping bytes.
     */
    @Override
    public final int skipBytes(int n) throws IOException {
        // Calls skip repeatedly until n bytes are passed or the wrapped stream skips nothing, so
        // the result can be less than n; an n of 0 or below returns 0 without touching the stream.
        int skipped;
        int skip;
        for (skipped = 0; skipped < n; skipped += skip) {
            skip = (int) in.skip(n - skipped);
            if (skip <= 0) {
                break;
            }
        }
        return skipped;
    }
}
