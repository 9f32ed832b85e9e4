// Stand-in for app.buffer.ByteString, a class of the vendored byte-buffer library SegmentedByteString
// belongs to (its other classes are absent). Only the members SegmentedByteString uses; digests and
// encodings are handed on to okio.
package app.buffer;

import java.util.Arrays;

class ByteString {
  final byte[] data;
  transient int hash;

  ByteString(byte[] data) {
    this.data = data;
  }

  private okio.ByteString okio() {
    return okio.ByteString.of(data);
  }

  public String utf8() {
    return okio().utf8();
  }

  public String base64() {
    return okio().base64();
  }

  public String hex() {
    return okio().hex();
  }

  public ByteString toAsciiLowercase() {
    return new ByteString(okio().toAsciiLowercase().toByteArray());
  }

  public ByteString toAsciiUppercase() {
    return new ByteString(okio().toAsciiUppercase().toByteArray());
  }

  public ByteString md5() {
    return new ByteString(okio().md5().toByteArray());
  }

  public ByteString sha1() {
    return new ByteString(okio().sha1().toByteArray());
  }

  public ByteString substring(int beginIndex, int endIndex) {
    return new ByteString(okio().substring(beginIndex, endIndex).toByteArray());
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  public int size() {
    return data.length;
  }

  public byte[] toByteArray() {
    return data.clone();
  }

  /**
   * write(Buffer) links one shared segment over this string's own array into the buffer's ring
   * without copying, unlike okio, whose ByteString copies the bytes into the buffer's own
   * segments.
   */
  void write(Buffer buffer) {
    Segment segment = new Segment(data, 0, data.length, true, false);
    if (buffer.head == null) {
      buffer.head = segment.prev = segment.next = segment;
    } else {
      buffer.head.prev.push(segment);
    }
    buffer.size += data.length;
  }

  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    return other.rangeEquals(otherOffset, data, offset, byteCount);
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    return o instanceof ByteString && ((ByteString) o).size() == data.length
        && ((ByteString) o).rangeEquals(0, data, 0, data.length);
  }

  @Override public int hashCode() {
    int result = hash;
    return result != 0 ? result : (hash = Arrays.hashCode(data));
  }

  @Override public String toString() {
    return okio().toString();
  }
}
