package unnamed;

import android.media.MediaDataSource;

/**
 * A {@link MediaDataSource} which is built from a byte array.
 */
public final class ByteArrayMediaSource extends MediaDataSource {

  public final byte[] data;

  /**
   * Constructs a new {@link ByteArrayMediaSource} that loads data from {@code data}.
   *
   * @param data The data to load.
   */
  public ByteArrayMediaSource(byte[] data) {
    this.data = data;
  }

  @Override
  public long getSize() {
    return data.length;
  }

  @Override
  public int readAt(long position, byte[] buffer, int offset, int size) {
    // -1 marks end of stream.
    if (position >= data.length) {
      return -1;
    }
    // The read is clamped to the end of data. For example, length 100, position 90 and size 20
    // copy 10 bytes.
    if (position + size > data.length) {
      size = (int) (data.length - position);
    }
    System.arraycopy(data, (int) position, buffer, offset, size);
    return size;
  }

  @Override
  public void close() {
    // Do nothing.
  }
}
