package app.text;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/** Class that allows reading a stream line by line using CRLF terminator. */
public class LineReader implements Closeable {
  /** The underlying stream. */
  public final InputStream in;

  public final Charset charset;

  /** Buffer holding the data read but not processed yet. */
  public byte[] buf;

  /** Position in the buffer. */
  public int pos;

  /** Bytes count actually present in the buffer. */
  public int limit;

  /**
   * Creates a reader over the given stream with an 8192-byte buffer.
   *
   * @throws IllegalArgumentException if {@code charset} is not the supported one.
   */
  public LineReader(InputStream in, Charset charset) {
    if (charset == null) throw new NullPointerException();
    // Only TextCharsets.SUPPORTED is accepted, so the byte-level '\n' and '\r' checks below are
    // tied to that one charset.
    if(!charset.equals(TextCharsets.SUPPORTED))
      throw new IllegalArgumentException("Unsupported encoding");
    this.in = in;
    this.charset = charset;
    this.buf = new byte[8192];
  }

  /**
   * Closes the reader by closing the underlying stream.
   */
  public void close() throws IOException {
    // Locking on the stream orders close against readLine. A null buf marks the reader closed, so
    // a second close does nothing.
    synchronized (in) {
      if (buf != null) {
        buf = null;
        in.close();
      }
    }
  }

  /** Reads new input data into the buffer. */
  public final void fillBuffer() throws IOException {
    // End of stream is reported as EOFException instead of a null line.
    int result = in.read(buf, 0, buf.length);
    if (result == -1) {
      throw new EOFException();
    }
    pos = 0;
    limit = result;
  }

  /**
   * Reads a line that ends with "\n" or "\r\n". Once the line is found, the line terminator is
   * consumed but not returned as part of the line.
   */
  public String readLine() throws IOException {
    synchronized (in) {
      if (buf == null) {
        throw new IOException("LineReader is closed");
      }
      // Refills only once every buffered byte has been consumed.
      if (pos >= limit) {
        fillBuffer();
      }
      for (int end = pos; end != limit; end++) {
        if (buf[end] == '\n') {
          // A '\r' is dropped only when it sits in the same chunk just before the '\n'. For
          // example, bytes "ab\r\n" give "ab", and pos moves past the '\n'.
          int lineEnd = (end != pos && buf[end - 1] == '\r') ? end - 1 : end;
          String res = new String(buf, pos, lineEnd - pos, charset.name());
          pos = end + 1;
          return res;
        }
      }
      // The line spans buffer refills. The output is sized for the buffered tail plus 80 bytes,
      // and toString drops a '\r' that ended one chunk before the '\n' arrived.
      ByteArrayOutputStream out =
          new ByteArrayOutputStream(limit - pos + 80) {
            @Override
            public String toString() {
              int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
              try {
                return new String(buf, 0, length, charset.name());
              } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e); // Since we control the charset this will never happen.
              }
            }
          };
      while (true) {
        out.write(buf, pos, limit - pos);
        // Mark unterminated line in case fillBuffer throws EOFException or IOException.
        limit = -1;
        fillBuffer();
        for (int end = pos; end != limit; end++) {
          if (buf[end] == '\n') {
            if (end != pos) {
              out.write(buf, pos, end - pos);
            }
            pos = end + 1;
            return out.toString();
          }
        }
      }
    }
  }
}
