// Stand-in for app.buffer.Buffer, a class of the vendored byte-buffer library SegmentedByteString
// belongs to (its other classes are absent). Only the members SegmentedByteString uses: a ring of
// segments and its byte count.
package app.buffer;

final class Buffer {
  Segment head;
  long size;
}
