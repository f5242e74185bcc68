/*
 * Collects written bytes in memory until a size threshold is reached, then moves them to a
 * temporary file and writes every later byte there. Both write methods check the threshold before
 * each write, and on the first crossing they copy the bytes buffered so far into the file. Once a
 * file exists, isInMemory is false, so size reads the file length, toByteArray returns null and
 * writeTo throws. getSwapFile closes the file stream so its contents are complete on disk.
 */
package com.dorritix.utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SwapFileBackedByteArrayOutputStream extends
    ByteArrayOutputStream {

  private File tempFile;
  private BufferedOutputStream swapStream;
  private boolean m_swapDisabled = false;
  private int memThreshold = 500000;

  public SwapFileBackedByteArrayOutputStream(int size, int swapThreshold) {
    // When the initial size already reaches the threshold, the data is headed for a file, so the
    // memory buffer starts at zero capacity.
    super((swapThreshold != -1 && size >= swapThreshold) ? 0 : size);
    this.memThreshold = swapThreshold;
    // A threshold of -1 means the stream never swaps to a file.
    m_swapDisabled = memThreshold == -1;
    if (!m_swapDisabled && size >= memThreshold) {
      openSwapFile();
    }
  }

  private void openSwapFile() {
    // Any failure here disables swapping for good, so later writes stay in memory.
    try {
      tempFile = File.createTempFile("uvc-", null, new File(
          FileUtils.getTempDirPath()));
      tempFile.deleteOnExit();
      swapStream = new BufferedOutputStream(new FileOutputStream(
          tempFile));
    } catch (Throwable exc) {
      // Stay in memory from now on.
      swapStream = null;
      tempFile = null;
      m_swapDisabled = true;
    }
  }

  @Override
  public void close() {
    closeSwapStream();
  }

  public void closeSwapStream() {
    if (swapStream == null) {
      return;
    }
    try {
      swapStream.close();
    } catch (Throwable thr) {
      // Not much if anything to be done here
    }
    swapStream = null;
  }

  @Override
  public void write(int b) {
    try {

      // Must it go into a file?
      if (!m_swapDisabled && swapStream == null && count >= memThreshold) {
        // The bytes buffered so far go into the file first to keep the stream in order; count is
        // not reset.
        openSwapFile();
        if (swapStream != null) {
          swapStream.write(buf, 0, count);
        }
      }

      // If in file, write there:
      if (swapStream != null) {
        swapStream.write(b);
      }

    } catch (Throwable thr) {
      closeSwapStream();
      // ByteArrayOutputStream.write declares no IOException, so the failure is rethrown unchecked.
      throw new IllegalStateException("Write to swap file failed", thr);
    }

    // When no file is open, the byte goes to the memory buffer instead.
    if (swapStream == null) {
      super.write(b);
    }
  }

  @Override
  public void write(byte b[], int off, int len) {
    try {

      // Must it go into a file?
      if (!m_swapDisabled && swapStream == null
          && (count + len) >= memThreshold) {
        // With threshold 10, count 8 and len 5, 13 >= 10 opens the file: 8 buffered bytes, then 5
        // new ones.
        openSwapFile();
        if (swapStream != null) {
          swapStream.write(buf, 0, count);
        }
      }

      // If in file, write there:
      if (swapStream != null) {
        swapStream.write(b, off, len);
      }
    } catch (Throwable thr) {
      closeSwapStream();
      throw new IllegalStateException("Write to swap file failed", thr);
    }

    if (swapStream == null) {
      super.write(b, off, len);
    }
  }

  public boolean isInMemory() {
    return tempFile == null;
  }

  @Override
  public int size() {
    if (!isInMemory()) {
      if (swapStream != null) {
        try {
          // Flushing first makes the file length include bytes still held in the buffered stream.
          swapStream.flush();
        } catch (IOException ioe) {
        }
      }
      return (int) tempFile.length();
    } else {
      return super.size();
    }
  }

  @Override
  public byte[] toByteArray() {
    if (!isInMemory()) {
      return null;
    } else {
      return super.toByteArray();
    }
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    if (!isInMemory()) {
      throw new IOException("Buffer not in memory.");
    } else {
      super.writeTo(out);
    }
  }

  public byte[] getBuffer() {
    // Returns the internal array itself, and only its first count bytes are written data.
    return this.buf;
  }

  public File getSwapFile() {
    // Closing first flushes all bytes to disk before the caller reads the file.
    closeSwapStream();
    return tempFile;
  }
}
