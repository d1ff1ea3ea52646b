/*
 * Accumulates bytes in a growable array and writes multi-byte integers big-endian, most
 * significant byte first. Each write grows the array through ensureCapacity, stores its bytes at
 * index size, then advances size, so size is always the count of bytes written so far.
 */
package app.helper;

public class ByteBuf {
    private int size;
    protected byte[] buffer;

    /**
     * A zero or negative size falls back to a 32-byte array.
     */
    public ByteBuf(int size) {
        if (size <= 0) {
            this.buffer = new byte[32];
        } else {
            this.buffer = new byte[size];
        }
    }

    private void ensureCapacity(int capacity) {
        if (capacity > buffer.length) {
            // Doubles the array, or jumps straight to the requested capacity when doubling is not
            // enough; only the first size bytes are copied.
            int newSize = Math.max(buffer.length << 1, capacity);
            byte[] temp = new byte[newSize];
            System.arraycopy(this.buffer, 0, temp, 0, size);
            this.buffer = temp;
        }
    }

    private final void writeValue(int value, int n) {
        int newCount = this.size + n;
        ensureCapacity(newCount);

        // 从value的低位开始逐个byte取出来填充
        for (int i = 0; i < n; i++) {
            // Example: value 0x01020304 with n 4 fills from the last slot backwards and stores 01
            // 02 03 04.
            buffer[size + n - 1 - i] = (byte)((value >> (8 * i)) & 0xff);
        }
        size = newCount;
    }

    public final byte[] getBuffer() {
        // Returns the backing array including its unused tail; a write that grows the buffer
        // replaces this array.
        return buffer;
    }

    public final byte[] toByteArray() {
        if (buffer.length == size) {
            // When the array is exactly full, the backing array itself is returned rather than a
            // copy.
            return buffer;
        } else {
            byte[] res = new byte[size];
            System.arraycopy(buffer, 0, res, 0, size);
            return res;
        }
    }

    public final void writeByte(int b) {
        int newCount = this.size + 1;
        ensureCapacity(newCount);
        buffer[this.size] = (byte)b;
        size = newCount;
    }

    public final void writeShort(int i) {
        int newCount = this.size + 2;
        ensureCapacity(newCount);
        buffer[this.size] = (byte)(i >> 8);
        buffer[this.size + 1] = (byte)i;
        size = newCount;
    }

    public final void writeMedium(int i) {
        int newCount = this.size + 3;
        ensureCapacity(newCount);
        // Only the low 24 bits are written, so 0x12345678 becomes 34 56 78.
        buffer[this.size] = (byte)(i >> 16);
        buffer[this.size + 1] = (byte)(i >> 8);
        buffer[this.size + 2] = (byte)i;
        size = newCount;
    }

    public final void writeInt(int i) {
        writeValue(i, 4);
    }

    @Override
    public String toString() {
        return new String(buffer, 0, size);
    }
}
