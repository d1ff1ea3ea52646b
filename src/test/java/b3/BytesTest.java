/*
 * Checks that Bytes holds its own copy of its input: ofRange from index 2, asking for more than
 * the array holds, keeps only 0x10 0x01 and prints them as 1001, while equality and hash go by
 * content.
 */
package b3;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class BytesTest {

    @Test
    public void holdsACopyOfTheRangeClippedToTheArray() {
        byte[] data = {0x0a, (byte) 0xff, 0x10, 0x01};
        Bytes tail = Bytes.ofRange(data, 2, 10);
        assertEquals("Bytes(1001)", tail.toString());

        Bytes all = Bytes.of(data);
        // Changing the source array, or an array that toByteArray returned, leaves the held bytes
        // unchanged.
        data[0] = 0;
        all.toByteArray()[1] = 0;
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 0x10, 0x01}, all.toByteArray());
        assertEquals(Bytes.of(new byte[]{0x10, 0x01}), tail);
        assertEquals(Bytes.of(new byte[]{0x10, 0x01}).hashCode(), tail.hashCode());
        assertNotEquals(Bytes.of(new byte[]{0x10}), tail);
    }
}
