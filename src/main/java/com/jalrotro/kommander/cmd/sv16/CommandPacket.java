/*
 * Holds a one-byte command code and its payload, and turns an incoming TcpPackage into the packet
 * subclass named after that code by reflection.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.model.TcpPackage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CommandPacket {
    protected byte cmd;
    protected byte[] bytes;

    public CommandPacket(byte cmd, byte... bytes) {
        this.cmd = cmd;
        this.bytes = bytes;
    }

    public CommandPacket(int cmd, byte... bytes) {
        // Keeps only the low 8 bits, so 0x1FF is stored as 0xFF, which is -1 as a byte.
        this.cmd = (byte) (cmd & 0xFF);
        this.bytes = bytes;
    }

    /**
     * The class name uses the code's unsigned value in lowercase hex without padding, so 0x1A
     * loads Cmd1a and 0x05 loads Cmd5. That class needs a public (byte, byte[]) constructor, which
     * the varargs form provides; otherwise a reflection exception is thrown.
     */
    public static <T extends CommandPacket> T process(TcpPackage inPackage) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> cls = Class.forName("com.jalrotro.kommander.cmd.sv16.Cmd" + Integer.toHexString(inPackage.getCmd() & 0xff));
        Constructor<?> constructor = cls.getConstructor(new Class[]{byte.class, byte[].class});
        return (T) constructor.newInstance(inPackage.getCmd(), inPackage.getBytes());
    }

    public byte[] getBytes() {
        return bytes;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

}
