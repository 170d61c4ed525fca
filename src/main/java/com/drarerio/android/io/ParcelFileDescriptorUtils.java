/*
 * Bridges Java streams and Android pipe descriptors: pipeFrom feeds an InputStream into a new pipe
 * and returns the read end, while pipeTo returns the write end and sends whatever arrives on it
 * into a given OutputStream. In both cases a daemon TransferThread takes the other end of the pipe
 * along with both streams, and closes them when the copy ends or fails, so the caller only manages
 * the descriptor it receives.
 */
package com.drarerio.android.io;

import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseInputStream;
import android.os.ParcelFileDescriptor.AutoCloseOutputStream;
import android.util.Log;

import com.drarerio.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A utility class for managing {@link ParcelFileDescriptor}s
 */
public final class ParcelFileDescriptorUtils {
  private ParcelFileDescriptorUtils() {
    // prevent instantiation
  }

  public static ParcelFileDescriptor pipeFrom(InputStream inputStream) throws IOException {
    // createPipe returns the read end at index 0 and the write end at index 1.
    ParcelFileDescriptor[] parcelFileDescriptors = ParcelFileDescriptor.createPipe();
    ParcelFileDescriptor pfdInput = parcelFileDescriptors[0];
    ParcelFileDescriptor pfdOutput = parcelFileDescriptors[1];

    // create a data pipe and start the transfer
    AutoCloseOutputStream outputStream = new AutoCloseOutputStream(pfdOutput);
    // When the thread closes outputStream, the write end closes too, which lets the reader of
    // pfdInput see end of stream.
    new TransferThread(inputStream, outputStream).start();

    return pfdInput;
  }

  public static ParcelFileDescriptor pipeTo(OutputStream outputStream) throws IOException {
    ParcelFileDescriptor[] parcelFileDescriptors = ParcelFileDescriptor.createPipe();
    ParcelFileDescriptor pfdInput = parcelFileDescriptors[0];
    ParcelFileDescriptor pfdOutput = parcelFileDescriptors[1];

    // create a data pipe and start the transfer
    AutoCloseInputStream inputStream = new AutoCloseInputStream(pfdInput);
    new TransferThread(inputStream, outputStream).start();

    return pfdOutput;
  }

  private static class TransferThread extends Thread {

    final InputStream mIn;
    final OutputStream mOut;

    TransferThread(InputStream in, OutputStream out) {
      super("ParcelFileDescriptor Transfer Thread");
      mIn = in;
      mOut = out;
      // A daemon thread does not keep the process alive if a transfer never finishes.
      setDaemon(true);
    }

    @Override
    public void run() {
      try {
        StreamUtils.copy(mIn, mOut);
        // Flush the output stream
        mOut.flush();
      } catch (IOException e) {
        Log.e("TransferThread", "writing failed");
        e.printStackTrace();
      } finally {
        // Both streams are closed in the finally block even after a failure, and close errors are
        // swallowed so the second close still runs.
        try {
          mIn.close();
        } catch (IOException e) {}

        try {
          mOut.close();
        } catch (IOException e) {}
      }
    }

  }

}
