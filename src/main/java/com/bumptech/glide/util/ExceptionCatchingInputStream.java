package com.bumptech.glide.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * A pooling wrapper that wraps an {@link InputStream}, catches and stores any
 * {@link IOException}s the wrapped stream encounters.
 */
public class ExceptionCatchingInputStream extends InputStream {
  /**
   * Shared pool of wrappers. It is guarded by synchronizing on the pool itself, because obtain and
   * release may run on different threads.
   */
  private static final Queue<ExceptionCatchingInputStream> POOL = Util.createQueue(0);
  private InputStream inputStream;
  private IOException exception;

  ExceptionCatchingInputStream() {
    // Do nothing.
  }

  /**
   * Reuses a pooled wrapper when one is free and creates one otherwise. The returned wrapper
   * always wraps toWrap.
   */
  public static ExceptionCatchingInputStream obtain(InputStream toWrap) {
    ExceptionCatchingInputStream result;
    synchronized (POOL) {
      // Only the poll runs under the lock. Setup of the taken instance happens outside it, since
      // no other thread can reach that instance any more.
      result = POOL.poll();
    }
    if (result == null) {
      result = new ExceptionCatchingInputStream();
    }
    result.setInputStream(toWrap);
    return result;
  }

  /**
   * Holds the last IOException caught by read or skip, or null if none has been caught since the
   * wrapper was obtained.
   */
  public IOException getException() {
    return exception;
  }

  @Override public int available() throws IOException {
    return inputStream.available();
  }

  @Override public void close() throws IOException {
    inputStream.close();
  }

  /**
   * Clears the stored exception and the wrapped stream, then returns this wrapper to the pool. The
   * wrapped stream is not closed here. The caller must not use this wrapper after releasing it.
   */
  public void release() {
    this.exception = null;
    inputStream = null;
    synchronized (POOL) {
      POOL.offer(this);
    }
  }

  void setInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  @Override public void mark(int readLimit) {
    inputStream.mark(readLimit);
  }

  @Override public boolean markSupported() {
    return inputStream.markSupported();
  }

  /**
   * Any IOException is stored instead of thrown, and -1 is returned. Callers see this as end of
   * stream and must check getException to tell a failure from a real end.
   */
  @Override public int read() {
    try {
      return inputStream.read();
    } catch (IOException e) {
      this.exception = e;
    }
    return -1;
  }

  @Override public int read(byte[] buffer) {
    try {
      return inputStream.read(buffer);
    } catch (IOException e) {
      this.exception = e;
    }
    return -1;
  }

  @Override public int read(byte[] buffer, int byteOffset, int byteCount) {
    try {
      return inputStream.read(buffer, byteOffset, byteCount);
    } catch (IOException e) {
      this.exception = e;
    }
    return -1;
  }

  @Override public synchronized void reset() throws IOException {
    inputStream.reset();
  }

  /**
   * A failure is stored, and 0 is returned as if nothing was skipped.
   */
  @Override public long skip(long byteCount) {
    try {
      return inputStream.skip(byteCount);
    } catch (IOException e) {
      this.exception = e;
    }
    return 0;
  }
}
