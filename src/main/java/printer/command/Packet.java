/*
 * Models one protocol frame. Each constructor picks a builder that writes a start byte, type,
 * command, data, a one-byte additive checksum and a CR LF trailer into frame. Short frames carry
 * two data bytes, data frames a one-byte length and long frames a two-byte big-endian length.
 * parse reads a reply header only while status is 0, copying the type and two data bytes.
 */
package printer.command;

public class Packet {
    public static byte DEFAULT_VERSION = 1;
    byte[] payload;
    byte[] frame;
    protected int status = 0;
    byte command;
    public long size = 3;
    protected byte type = DEFAULT_VERSION;

    public Packet(int command, int data1, int data2) {
        buildFrameFromInts(command, data1, data2);
    }

    public Packet() {

    }

    public Packet(int command, byte[] data) {
        buildLongFrame(command, data);
    }

    public Packet(int type, int command, byte[] data) {
        buildFrameWithData(type, command, data);
    }

    /**
     * Expects at least five bytes and reads them at the positions buildFrame writes: the type at
     * index 1 and the two data bytes at indexes 3 and 4.
     */
    private void parseHeader(byte[] buf) {
        payload = new byte[2];
        payload[0] = buf[3];
        payload[1] = buf[4];
        type = buf[1];
    }

    /**
     * Masking each byte with 0xFF stops sign extension, so the bytes 0x01, 0x02, 0xFF give
     * 0x0102FF, which is 66303.
     */
    public static int toInt24(byte highBits, byte mediumBits, byte lowBits) {
        return ((highBits & 0xFF) << 16) | ((mediumBits & 0xFF) << 8) | (lowBits & 0xFF);
    }

    public static int toInt16(byte highBits, byte lowBits) {
        return ((highBits & 0xFF) << 8) | (lowBits & 0xFF);
    }

    public int getType() {
        return 0;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getFrame() {
        return frame;
    }

    protected void buildFrame(byte cmd, byte data1, byte data2) {
        this.status = 0;
        this.command = cmd;
        byte frameLen = 8;
        frame = new byte[frameLen];
        frame[0] = (byte) 0xe9;
        frame[1] = this.type;
        frame[2] = cmd;
        frame[3] = data1;
        frame[4] = data2;
        // The checksum adds bytes 0 to 4 in a byte, so it wraps modulo 256.
        byte chksum = 0;
        for (int i = 0; i < 5; i++) {
            chksum += frame[i];
        }
        frame[5] = chksum;
        frame[6] = '\r';
        frame[7] = '\n';
    }

    protected void buildFrameFromInts(int cmd, int data1, int data2) {
        buildFrame((byte) cmd, (byte) data1, (byte) data2);
    }

    protected void buildFrameWithData(int type, int command, byte[] data) {
        this.command = (byte) command;
        // The length counts header, data and trailer, so 3 data bytes give 10; only the low byte
        // of the length is stored.
        int frameLen = 4 + data.length + 3;
        frame = new byte[frameLen];
        frame[0] = (byte) 0xea;
        frame[1] = (byte) type;
        frame[2] = this.command;
        frame[3] = (byte) (frameLen & 0xFF);
        System.arraycopy(data, 0, frame, 4, data.length);
        byte chksum = 0;
        for (int i = 0; i < frame.length - 3; i++) {
            chksum += frame[i];
        }
        // This layout stores the sum minus one, unlike the other two builders.
        chksum -= 1;
        frame[frameLen - 3] = chksum;
        frame[frameLen - 2] = '\r';
        frame[frameLen - 1] = '\n';
    }

    protected void buildLongFrame(int cmd, byte[] data) {
        this.command = (byte) cmd;
        // 3 data bytes give 5 + 3 + 3 = 11, stored as 0x00 and 0x0B at indexes 3 and 4.
        int frameLen = 5 + data.length + 3;
        frame = new byte[frameLen];
        frame[0] = (byte) 0xea;
        frame[1] = 0x01;
        frame[2] = this.command;
        frame[3] = (byte) (frameLen >> 8 & 0xFF);
        frame[4] = (byte) (frameLen & 0xFF);
        System.arraycopy(data, 0, frame, 5, data.length);
        byte chksum = 0;
        for (int i = 0; i < frame.length - 3; i++) {
            chksum += frame[i];
        }
        frame[frameLen - 3] = chksum;
        frame[frameLen - 2] = '\r';
        frame[frameLen - 1] = '\n';
    }

    public void parse(byte[] buf) {
        if (this.status == 0) {
            parseHeader(buf);
        }
    }
}
