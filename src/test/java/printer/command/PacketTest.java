/*
 * Checks command frames byte for byte, the ack reply parser, and the layer-list frame that
 * PacketBuilder produces. Each expected frame ends with a checksum followed by 0x0d 0x0a. The
 * checksum is the low byte of the sum of every byte before it, as the sums below work out.
 */
package printer.command;

import org.junit.Test;

import java.util.List;

import app.model.Bounds;
import app.model.Layer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The three frame forms (short, long, with type and data), their checksums, and the ack reply parse.
 */
public class PacketTest {

    /**
     * Takes ints so hex values above 0x7f can be written without casts; each value is cut to its
     * low byte.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void shortAndLongFramesCarryTheirChecksums() {
        // Reset: 0xe9+0x01+0x01 = 0xeb. Ack(1): 0xe9+0x01+0x11+0x01 = 0xfc, with the 1 appearing
        // as the fourth byte.
        assertArrayEquals(bytes(0xe9, 0x01, 0x01, 0x00, 0x00, 0xeb, 0x0d, 0x0a), ResetPacket.create().getFrame());
        assertArrayEquals(bytes(0xe9, 0x01, 0x11, 0x01, 0x00, 0xfc, 0x0d, 0x0a), AckPacket.create(1).getFrame());
        // Only the low byte of the count is sent: 300 goes as 0x2c.
        assertArrayEquals(bytes(0xea, 0x01, 0xc0, 0x00, 0x0b, 0xff, 0x00, 0x2c, 0xe1, 0x0d, 0x0a),
                CommandFactory.createSetCount(300).getFrame());
        // 0xea+0x01+0x32+0x0c = 0x129, whose low byte is the 0x29 sent. In both long frames the
        // pairs 0x00 0x0b and 0x00 0x0c equal the frame sizes, 11 and 12.
        assertArrayEquals(bytes(0xea, 0x01, 0x32, 0x00, 0x0c, 0, 0, 0, 0, 0x29, 0x0d, 0x0a),
                CommandFactory.createInit().getFrame());
    }

    @Test
    public void anAckReplyOf0xffIsAnError() {
        AckPacket failed = AckPacket.create(1);
        // The reply's checksum holds: 0xe9+0x01+0x11+0xff = 0x1fa, sent as 0xfa.
        failed.parse(bytes(0xe9, 0x01, 0x11, 0x00, 0xff, 0xfa, 0x0d, 0x0a));
        assertTrue(failed.isError());
        AckPacket done = AckPacket.create(1);
        done.parse(bytes(0xe9, 0x01, 0x11, 0x00, 0x01, 0xfc, 0x0d, 0x0a));
        assertFalse(done.isError());
    }

    @Test
    public void aLayerListIsSentWithItsCountAsTypeAndACroppedLayerMarked() {
        Layer layer = new Layer();
        layer.sourceId = 3;
        layer.flag = 1;
        layer.active = true;
        layer.tag = 4;
        layer.value = 5;
        layer.extra = 6;
        layer.cropped = true;
        layer.crop = new Bounds(100, 20, 300, 200);
        // With 0x0102 both of its bytes show up: the position goes out as the big-endian pairs
        // 0x01 0x02, 0x00 0x00, 0x07 0x80 (1920) and 0x04 0x38 (1080).
        layer.position = new Bounds(0x0102, 0, 1920, 1080);

        byte[] frame = PacketBuilder.buildPacket(List.of(layer)).getFrame();
        byte[] expected = bytes(0xea, 0x01, 0x66, 0x20,
                0x01, 3, 2, 1, 0, 4, 5, 0, 6,
                0x10, 0x64, 0x00, 0x14, 0x01, 0x2c, 0x00, 0xc8,
                0x01, 0x02, 0x00, 0x00, 0x07, 0x80, 0x04, 0x38,
                0, 0x0d, 0x0a);
        int sum = 0;
        for (int i = 0; i < expected.length - 3; i++) {
            sum += expected[i];
        }
        // Summing signed bytes gives the same low byte as summing unsigned ones; this frame's
        // checksum is one less than that sum.
        expected[expected.length - 3] = (byte) (sum - 1);
        assertArrayEquals(expected, frame);
    }
}
