/*
 * Exposes the first byteCount bytes of a Buffer as a ByteString by keeping references to the
 * buffer's segment arrays instead of one contiguous array. The constructor walks the segment ring
 * twice: first to count the segments it needs, then to fill segments and directory and mark each
 * source segment shared. getByte and rangeEquals binary-search the directory's end offsets to find
 * the right segment. Text, hashing, substring and serialization first copy everything into a
 * contiguous ByteString.
 */
package app.buffer;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
  final transient byte[][] segments;
  /**
   * Holds twice as many entries as there are segments: index s is segment s's exclusive end offset
   * within this string, and index segments.length + s is its start in segments[s]. For example,
   * segments of 3 bytes at pos 5 and 4 bytes at pos 0, with byteCount 6, give [3, 6, 5, 0].
   */
  final transient int[] directory;

  SegmentedByteString(Buffer buffer, int byteCount) {
    super(null);
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    int offset = 0;
    int segmentCount = 0;

    Segment s = buffer.head;
    // The earlier check keeps byteCount within buffer.size, so this walk covers byteCount before
    // it runs out of the buffer's bytes.
    while (offset < byteCount) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos");
      }
      offset += (s.limit - s.pos);
      segmentCount++;
      s = s.next;
    }

    this.segments = new byte[segmentCount][];
    this.directory = new int[segmentCount * 2];

    offset = 0;
    segmentCount = 0;

    s = buffer.head;
    while (offset < byteCount) {
      segments[segmentCount] = s.data;
      offset += (s.limit - s.pos);

      // Prevent overflow. If the segment contains more bytes than the byte string, clamp.
      if (offset > byteCount) offset = byteCount;

      directory[segmentCount] = offset;
      directory[segments.length + segmentCount] = s.pos;
      // The array is now referenced by this string as well, so the source segment is flagged as
      // shared.
      s.shared = true;
      segmentCount++;
      s = s.next;
    }
  }

  /**
   * These operations copy all bytes into a new contiguous ByteString and delegate to it, so each
   * one costs a full copy.
   */
  @Override public String utf8() {
    return toByteString().utf8();
  }

  @Override public String base64() {
    return toByteString().base64();
  }

  @Override public String hex() {
    return toByteString().hex();
  }

  @Override public ByteString toAsciiLowercase() {
    return toByteString().toAsciiLowercase();
  }

  @Override public ByteString toAsciiUppercase() {
    return toByteString().toAsciiUppercase();
  }

  @Override public ByteString md5() {
    return toByteString().md5();
  }

  @Override public ByteString sha1() {
    return toByteString().sha1();
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return toByteString().substring(beginIndex, endIndex);
  }

  @Override public byte getByte(int pos) {
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    // Segment 0 starts at offset 0, and each later segment starts where the previous one ends.
    // With [3, 6, 5, 0], pos 4 falls in segment 1, which starts at 3, so the byte read is
    // segments[1][4 - 3 + 0].
    int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
    int segmentPos = directory[segments.length + segment];
    return segments[segment][pos - segmentOffset + segmentPos];
  }

  /**
   * Returns the index of the segment that contains the byte at {@code pos}.
   *
   * @param pos of the byte to lookup within the byte string
   */
  private int segmentIndex(int pos) {
    // Search for pos + 1 because the directory holds the end offset of each segment.
    int i = Arrays.binarySearch(directory, 0 /* start */, segments.length, pos + 1);

    // A miss returns -(insertion point) - 1, so ~i gives the first segment whose end exceeds pos.
    // For ends [3, 6], pos 4 searches 5, gets -2, and ~(-2) is 1.
    return i >= 0 ? i : ~i;
  }

  @Override public int size() {
    return directory[segments.length - 1];
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[directory[segments.length - 1]];

    int segmentOffset = 0;
    int length = segments.length;
    // The update clause moves this segment's end offset into segmentOffset, which is the next
    // segment's start, so limit minus offset is each segment's byte count.
    for (int s = 0; s < length; segmentOffset = directory[s++]) {
      int segmentPos = directory[length + s];
      int segmentLimit = directory[s];
      System.arraycopy(segments[s], segmentPos, result, segmentOffset, segmentLimit - segmentOffset);
    }
    return result;
  }

  @Override void write(Buffer buffer) {
    int s = 0;
    int length = segments.length;
    int segmentOffset = 0;
    for (; s < length; segmentOffset = directory[s++]) {
      int segmentPos = directory[length + s];
      int segmentLimit = directory[s];
      // Each new segment is given this string's array, windowed from segmentPos for the segment's
      // byte count. An empty target becomes a one-segment ring linked to itself; otherwise the
      // segment is pushed after head.prev, the tail.
      Segment segment = new Segment(segments[s], segmentPos, segmentPos + segmentLimit - segmentOffset, true, false);
      if (buffer.head == null) {
        buffer.head = segment.prev = segment.next = segment;
      } else {
        buffer.head.prev.push(segment);
      }
    }

    buffer.size += segmentOffset;
  }

  @Override public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount) return false;
    for (int s = segmentIndex(offset); byteCount > 0; s++) {
      int segmentOffset = s == 0 ? 0 : directory[s - 1];
      int segmentByteCount =
          Math.min(byteCount, (directory[s] - segmentOffset) + segmentOffset - offset);
      int arrayOffset = (offset - segmentOffset) + directory[segments.length + s];
      if (!other.rangeEquals(otherOffset, segments[s], arrayOffset, segmentByteCount)) {
        return false;
      }
      offset += segmentByteCount;
      otherOffset += segmentByteCount;
      byteCount -= segmentByteCount;
    }
    return true;
  }

  @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }
    for (int s = segmentIndex(offset); byteCount > 0; s++) {
      int segmentOffset = s == 0 ? 0 : directory[s - 1];
      int segmentByteCount =
          Math.min(byteCount, (directory[s] - segmentOffset) + segmentOffset - offset);
      int arrayOffset = (offset - segmentOffset) + directory[segments.length + s];
      if (!Util.arrayRangeEquals(
          segments[s], arrayOffset, other, otherOffset, segmentByteCount)) {
        return false;
      }
      offset += segmentByteCount;
      otherOffset += segmentByteCount;
      byteCount -= segmentByteCount;
    }
    return true;
  }

  private ByteString toByteString() {
    return new ByteString(toByteArray());
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (o instanceof ByteString) {
      ByteString that = (ByteString) o;
      // The size check lets one range compare cover both strings in full, and any ByteString can
      // match, not only segmented ones.
      return that.size() == size() && rangeEquals(0, that, 0, size());
    }

    return false;
  }

  @Override public int hashCode() {
    int result = hash;
    // A cached value of 0 reads as not yet computed, so content that hashes to 0 is recomputed on
    // every call.
    if (result != 0) return result;

    result = 1;
    int segmentOffset = 0;
    int length = segments.length;
    for (int s = 0; s < length; segmentOffset = directory[s++]) {
      byte[] segment = segments[s];
      int segmentPos = directory[length + s];
      int segmentLimit = directory[s] - segmentOffset + segmentPos;
      for (int p = segmentPos; p < segmentLimit; p++) {
        // This is the same fold as Arrays.hashCode over the bytes (start 1, multiplier 31), so the
        // result does not depend on how the bytes are split into segments.
        result = 31 * result + segment[p];
      }
    }
    hash = result;
    return result;
  }

  @Override public String toString() {
    return toByteString().toString();
  }

  /**
   * Java serialization writes a plain ByteString in place of this object, whose segment fields are
   * transient.
   */
  private Object writeReplace() {
    return toByteString();
  }
}
