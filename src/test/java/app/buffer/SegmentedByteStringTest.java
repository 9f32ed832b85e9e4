/*
 * Checks that a byte string split across several segments reads, hashes, digests and compares
 * exactly like one backed by a single array.
 */
package app.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class SegmentedByteStringTest {

    private static final byte[] TEXT = "hello, segmented world".getBytes(StandardCharsets.US_ASCII);

    /** "hello, segmented world" in three segments whose bytes start at different positions. */
    private static SegmentedByteString segmented() {
        Buffer buffer = new Buffer();
        byte[][] arrays = {"xxhello".getBytes(), ", segm".getBytes(), "yyyented worldzz".getBytes()};
        // Each pair is pos and limit into its array: 2 to 7 gives hello, 0 to 6 gives ", segm", 3
        // to 14 gives "ented world", 22 bytes in all.
        int[][] ranges = {{2, 7}, {0, 6}, {3, 14}};
        for (int i = 0; i < arrays.length; i++) {
            Segment s = new Segment(arrays[i], ranges[i][0], ranges[i][1], false, true);
            if (buffer.head == null) {
                // The first segment links to itself, forming a ring of one.
                buffer.head = s.prev = s.next = s;
            } else {
                // head.prev is the ring's last segment, so each further segment joins at the end.
                buffer.head.prev.push(s);
            }
            buffer.size += s.limit - s.pos;
        }
        return new SegmentedByteString(buffer, TEXT.length);
    }

    @Test
    public void readsComparesAndHashesAcrossSegments() {
        SegmentedByteString s = segmented();
        ByteString plain = new ByteString(TEXT.clone());

        assertEquals(TEXT.length, s.size());
        for (int i = 0; i < TEXT.length; i++) {
            assertEquals("byte " + i, TEXT[i], s.getByte(i));
        }
        assertArrayEquals(TEXT, s.toByteArray());
        assertEquals("hello, segmented world", s.utf8());
        assertEquals(plain.md5(), s.md5());

        assertTrue(s.equals(plain));
        assertTrue(plain.equals(s));
        assertEquals(Arrays.hashCode(TEXT), s.hashCode());
        // Offsets 3 through 12 touch all three segments.
        assertTrue(s.rangeEquals(3, "lo, segmen".getBytes(), 0, 10));
        assertFalse(s.rangeEquals(3, "lo, segmeX".getBytes(), 0, 10));
        // Bytes 20 and 21 are ld, but 20 plus 3 passes the size of 22, so the range fails.
        assertFalse(s.rangeEquals(20, "ld!".getBytes(), 0, 3));
        assertNotEquals(s, new ByteString("hello, segmented worlD".getBytes()));
    }
}
