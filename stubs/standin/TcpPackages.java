// Not a stand-in itself: the app's TcpPackage frame as the TCP stand-ins (SenderCard, Sv16Processor) read and write
// it: head D2 02 96 49, u32LE total length, u32LE id, type, channel, u16LE body length, body, tail 2E FD 69 B6.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

final class TcpPackages {
    private static final byte[] HEAD = {(byte) 0xD2, 0x02, (byte) 0x96, 0x49};
    private static final byte[] TAIL = {0x2E, (byte) 0xFD, 0x69, (byte) 0xB6};

    private TcpPackages() {
    }

    /** Reads one whole package; null when what comes is none (another head, or a length outside 20..65555). */
    static byte[] read(DataInputStream in) throws IOException {
        byte[] head = new byte[8];
        in.readFully(head);
        int length = le32(head, 4);
        if (!Arrays.equals(Arrays.copyOf(head, 4), HEAD) || length < 20 || length > 65555) {
            return null;
        }
        byte[] pkg = Arrays.copyOf(head, length);
        in.readFully(pkg, 8, length - 8);
        return pkg;
    }

    /** A package with the given id, type, channel and body. */
    static byte[] frame(int id, int type, int channel, byte[] body) {
        int length = 16 + body.length + 4;
        byte[] pkg = new byte[length];
        System.arraycopy(HEAD, 0, pkg, 0, 4);
        for (int i = 0; i < 4; i++) {
            pkg[4 + i] = (byte) (length >>> (8 * i));
            pkg[8 + i] = (byte) (id >>> (8 * i));
        }
        pkg[12] = (byte) type;
        pkg[13] = (byte) channel;
        pkg[14] = (byte) body.length;
        pkg[15] = (byte) (body.length >>> 8);
        System.arraycopy(body, 0, pkg, 16, body.length);
        System.arraycopy(TAIL, 0, pkg, 16 + body.length, 4);
        return pkg;
    }

    /** The little-endian u32 at offset at. */
    static int le32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }
}
