/*
 * Builds and parses length-prefixed TCP packets for a device. Each packet has a 4-byte head
 * marker, a 4-byte little-endian total length, a 4-byte little-endian id, a type byte, a channel
 * byte, two length or fixed bytes, a body and a 4-byte tail marker. Three constructors encode
 * outgoing packets: a checksummed processor frame, a fixed 26-byte register command, and a
 * pre-built frame wrapped as is. One constructor decodes an incoming packet from a stream, and the
 * static factories choose the constructor and its constants. All encoding and all header reads
 * share the static scratch array catche4.
 */
package com.jalrotro.kommander.model;

import com.jalrotro.kommander.cmd.sv16.CommandPacket;
import com.jalrotro.kommander.http.Memory;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

import app.command.ModifiedDataInputStream;

import printer.command.Packet;

import logging.Logger;

public class TcpPackage {
    private static final byte[] TCP_HEAD = {-46, 2, -106, 73};
    private static final byte[] TCP_TAIL = {46, -3, 105, -74};
    private static final byte TYPE_PROCESSOR = 0x01;  // 处理器包
    private static final byte START_BYTE = (byte) 0xE9;
    /**
     * Twenty bytes: head, length, id, the four type/channel/length bytes and the tail; this is the
     * smallest length readPackageLength accepts.
     */
    private static final int FRAME_OVERHEAD = 4 + 4 + 4 + 4 + 4; // 包头 长度 ID 类型/通道/长度 包尾
    /**
     * The body length field holds at most 0xFFFF, so accepted total lengths run from 20 to 65555.
     */
    private static final int MAX_PACKAGE_LEN = FRAME_OVERHEAD + 0xFFFF; // 长度字段为2字节
    /**
     * Shared static scratch buffer: int2Byte and int2ByteBig return it, and both readers fill it
     * with the head marker, so each result must be copied or compared before the next call, as
     * every caller here does.
     */
    private static byte[] catche4 = new byte[4];
    /**
     * Complete wire bytes; in a decoded package the first eight bytes stay zero because the head
     * and length are read outside this array.
     */
    private final byte[] data; //完整的包
    private int deviceId; // 设备ID
    private byte cmd = 0; // 指令码
    private byte[] bytes; // 数据包
    private int id; // 数据ID
    /**
     * Only createFix clears this, marking a write that expects no reply.
     */
    private boolean hasReturn = true;

    // 构造函数[普通设备收命令]
    public TcpPackage(int id, byte deviceId, byte cmd, byte... bytes) {
        // Encodes a processor frame: header, start byte, device, command, big-endian payload
        // length, payload, an 8-bit sum, CR, LF, then the tail.
        this.id = id;
        this.deviceId = deviceId;
        this.cmd = cmd;
        this.bytes = bytes;
        // Total is 28 + n: 16 header bytes, 5 frame-prefix bytes, n payload bytes, checksum/CR/LF
        // and the 4-byte tail; for n = 2 the package is 30 bytes.
        int packageLen = 7 + 7 + 7 + bytes.length + 7;
        this.data = new byte[packageLen];
        System.arraycopy(TCP_HEAD, 0, data, 0, 4);
        System.arraycopy(int2Byte(packageLen), 0, data, 4, 4);
        System.arraycopy(int2Byte(id), 0, data, 8, 4);
        data[12] = TYPE_PROCESSOR;
        data[13] = 1; // 通道号
        // The little-endian body length is packageLen - 20 = 8 + n, counting the frame from the
        // start byte through LF; for n = 2 it is 10.
        data[14] = (byte) ((packageLen - 8 - 7 - 5) & 0xFF); // 不含帧头，校验字节
        data[15] = (byte) (((packageLen - 8 - 7 - 5) >>> 8) & 0xFF);
        data[16] = START_BYTE;
        data[17] = deviceId;
        data[18] = cmd;
        // Unlike the header fields, the payload length is written big-endian, high byte first.
        data[19] = (byte) (bytes.length >>> 8 & 0xFF);
        data[20] = (byte) (bytes.length & 0xFF);
        System.arraycopy(bytes, 0, data, 21, bytes.length);
        int index = 21 + bytes.length;
        byte sum = 0;
        for (int i = 16; i < index; i++) {  //  跳过帧头和帧尾:4-byteID 4-byte长度 1-Type 1-PN 2-Len xxx CS CR LF
            sum += data[i];
        }
        // The sum wraps modulo 256 over the start byte through the last payload byte; e.g. start
        // byte 0xE9, device 1, command 2 and an empty payload give 0xEC.
        data[index++] = sum;
        data[index++] = '\r'; //[CR]
        data[index++] = '\n'; //[LF]
        System.arraycopy(TCP_TAIL, 0, data, index, 4); // 加入TCP包尾
    }

    // 构造函数[普通设备命令]
    public TcpPackage(int id, int deviceId, int cmd, byte byte0, byte byte1) {
        // Fixed 26-byte register command: the deviceId argument lands in the type byte at offset
        // 12, the body length is 6, the command is big-endian at 16 and the two data bytes follow.
        // The deviceId, cmd and bytes fields keep their defaults, so getBytes returns null and
        // getCmd returns 0 here.
        this.id = id;
        int packageLen = 4 + 4 + 4 + 4 + 4 + 2 + 4;
        this.data = new byte[packageLen];
        System.arraycopy(TCP_HEAD, 0, data, 0, 4);
        System.arraycopy(int2Byte(packageLen), 0, data, 4, 4);
        System.arraycopy(int2Byte(id), 0, data, 8, 4);
        // The factories pass 0x27, 0x22 or 0x21 here, the same values the decoding constructor
        // dispatches on at offset 12.
        data[12] = (byte) deviceId;
        data[13] = (byte) 1; // 通道
        data[14] = (byte) 6; // 指令4字节 + 数据2字节
        data[15] = (byte) 0;
        // E.g. 0xAB113A is written as 00 AB 11 3A.
        System.arraycopy(int2ByteBig(cmd), 0, data, 16, 4);
        data[20] = byte0;
        data[21] = byte1;
        System.arraycopy(TCP_TAIL, 0, data, 22, 4); // 加入TCP包尾
    }

    // 字节转数据包
    public TcpPackage(ModifiedDataInputStream in) throws IOException {
        // Reads the head marker into the shared buffer and rejects any other four bytes with
        // IOException.
        in.readFully(catche4);
        if (!Arrays.equals(catche4, TCP_HEAD)) {
            throw new IOException("unknow TCP HEAD");
        }
        // packageLen counts the whole package, so only packageLen - 8 bytes remain; they are
        // stored from offset 8 so that wire offsets and array indices match.
        int packageLen = readPackageLength(in);
        data = new byte[packageLen];
        in.readFully(data, 8, packageLen - 8);
        Logger.printHex(packageLen, data);
        id = Memory.peekInt(data, 8, ByteOrder.LITTLE_ENDIAN);
        // Type 1 is a processor frame: offset 17 is the device and 18 the command; deviceId is
        // sign-extended from a byte, so 0x80 becomes -128.
        if (data[12] == (byte) 1) { // 处理器包
            cmd = data[18];
            deviceId = data[17];
            if (cmd == (byte) 0x01) { //返回
                // For command 1 the copy starts at 19 and keeps the two payload-length bytes;
                // packageLen - 7 drops checksum, CR, LF and the tail. A length below 26 makes
                // copyOfRange throw IllegalArgumentException.
                bytes = Arrays.copyOfRange(data, 19, packageLen - 7); // 返回数据
            } else { // 处理
                // Starting at 21 skips the length bytes; this needs packageLen of at least 28, or
                // copyOfRange throws IllegalArgumentException.
                bytes = Arrays.copyOfRange(data, 21, packageLen - 7);
            }
        } else if (data[12] == (byte) 0x22) { // 普通包读
            // A read reply carries two data bytes at 16 and 17; any type other than 1, 0x22 or
            // 0x21 leaves bytes null.
            bytes = Arrays.copyOfRange(data, 16, 18);
        } else if (data[12] == (byte) 0x21) { // 普通包写
            bytes = new byte[]{data[16]};
        }
    }

    // 构造函数[处理器命令]
    public TcpPackage(byte... bytes) {
        // Wraps a complete frame in the header and tail with id 0, type 1 and channel 1; the frame
        // is copied unchanged and no checksum is added.
        this.id = 0;
        this.deviceId = 0;
        this.cmd = 0;
        this.bytes = bytes;
        // The total is 16 header bytes, n frame bytes and a 4-byte tail, so 20 + n. The 2 + 2
        // covers type, channel and the 2-byte length.
        int packageLen = 4 + 4 + 4 + 2 + 2 + bytes.length + 4;
        this.data = new byte[packageLen];
        System.arraycopy(TCP_HEAD, 0, data, 0, 4);
        System.arraycopy(int2Byte(packageLen), 0, data, 4, 4);
        System.arraycopy(int2Byte(this.id), 0, data, 8, 4);
        data[12] = 1;
        data[13] = 1; // 通道号
        // Here packageLen - 20 is just n, the frame length; for a 12-byte frame the field is 0C
        // 00.
        data[14] = (byte) ((packageLen - 8 - 7 - 5) & 0xFF);
        data[15] = (byte) (((packageLen - 8 - 7 - 5) >>> 8) & 0xFF);
        System.arraycopy(bytes, 0, data, 16, bytes.length);
        int index = 16 + bytes.length;
        System.arraycopy(TCP_TAIL, 0, data, index, 4); // 加入TCP包尾
    }

    /**
     * 构造函数[处理器命令]
     */
    public static TcpPackage create(CommandPacket packet) {
        // Id 0 and device 0; the packet's command and payload get the checksummed framing of the
        // first constructor.
        return new TcpPackage(0, (byte) 0, packet.getCmd(), packet.getBytes());
    }

    /**
     * 构造函数[处理器命令]
     */
    public static TcpPackage create(Packet frame) {
        // The frame from getFrame is sent verbatim between the header and the tail.
        return new TcpPackage(frame.getFrame());
    }

    /**
     * 按类型选取指令地址，生成无需返回的写命令
     */
    public static TcpPackage createFix(int type, int code, int address) {
        // type indexes an 18-entry command table, so only 0 to 17 are accepted; any other value
        // throws ArrayIndexOutOfBoundsException.
        int command = (new int[]{987450, 995642, 1003834, 1012026, 1024314, 1032506, 1040698, 1032506, 794938,
                803130, 811322, 819514, 827706, 835898, 844090, 852282, 860474, 868666})[type];
        // The casts keep only the low 8 bits of address and code, so 0x1FF becomes 0xFF.
        TcpPackage cmd = new TcpPackage(0, 0x27, command, (byte) address, (byte) code);
        cmd.hasReturn = false;
        return cmd;
    }

    /**
     * 查询发送时的命令
     */
    public static TcpPackage createRead() {
        // Type 0x22 with data bytes 00 02; the decoding constructor reads replies of this type as
        // two bytes at offsets 16 and 17.
        return new TcpPackage(0, 0x22, 0xAB113A, (byte) 0x00, (byte) 0x02);
    }

    /**
     * 写入数据的命令
     */
    public static TcpPackage createWrite(int pm, int port) {
        // Clamping to 0..255 keeps the byte casts from wrapping: 300 becomes 0xFF, and -5 becomes
        // 0 rather than 0xFB.
        port = Math.min(255, Math.max(0, port));
        pm = Math.min(255, Math.max(0, pm));
        // port goes in the first data byte and pm in the second.
        return new TcpPackage(0, 0x21, 0xAC013A, (byte) port, (byte) pm);
    }

    /**
     * Writes v low byte first into catche4, e.g. 0x12345678 gives 78 56 34 12; the returned array
     * is the shared buffer itself.
     */
    private static byte[] int2Byte(int v) { // 注意小端模式
        for (int i = 0; i < 4; i++) {
            catche4[i] = (byte) (v & 0xFF);
            v >>= 8;
        }
        return catche4;
    }

    /**
     * Big-endian counterpart, high byte first: 0xAC013A gives 00 AC 01 3A; it also returns the
     * shared buffer.
     */
    private static byte[] int2ByteBig(int v) { // 注意大端模式
        for (int i = 3; i >= 0; i--) {
            catche4[i] = (byte) (v & 0xFF);
            v >>= 8;
        }
        return catche4;
    }

    // 读取字节帧
    public static byte[] read(ModifiedDataInputStream in) throws IOException {
        // Makes the same head and length checks as the decoding constructor, but returns only the
        // body.
        in.readFully(catche4);
        if (!Arrays.equals(catche4, TCP_HEAD)) {
            throw new IOException("unknow TCP HEAD");
        }
        int packageLen = readPackageLength(in);
        byte[] data = new byte[packageLen];
        in.readFully(data, 8, packageLen - 8);
        Logger.printHex(packageLen, data);
        Memory.peekInt(data, 8, ByteOrder.LITTLE_ENDIAN);
        // Offsets 16 up to packageLen - 4 are the body between the 16-byte header and the 4-byte
        // tail; a minimal 20-byte package yields an empty array.
        return Arrays.copyOfRange(data, 8 + 8, packageLen - 4);
    }

    private static int readPackageLength(ModifiedDataInputStream in) throws IOException {
        // The length is little-endian, as int2Byte writes it; out-of-range values are rejected
        // before any buffer is allocated, so a bad length cannot request more than 65555 bytes.
        int packageLen = in.readLittleEndianInt();
        if (packageLen < FRAME_OVERHEAD || packageLen > MAX_PACKAGE_LEN) {
            throw new IOException("invalid TCP package length: " + packageLen);
        }
        return packageLen;
    }

    public byte[] data() {
        return this.data;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * False only for packages made by createFix.
     */
    public boolean hasReturn() {
        return hasReturn;
    }
}
