package com.drarerio.android.io;

import com.drarerio.android.compat.ParcelFileDescriptorCompatUtils;
import com.drarerio.android.compat.io.StatFsCompat;

import java.io.File;

/**
 * A list of utility methods for managing data on the device storage
 */
public final class StorageUtils {
  private StorageUtils() {
    // prevent instantiation
  }

  /**
   * Delegates to the compat helper; this class adds no checks on the mode string.
   */
  public static int parseMode(String mode) {
    return ParcelFileDescriptorCompatUtils.parseMode(mode);
  }

  /**
   * Verifies whether external storage is available
   */
  public static boolean externalMemoryAvailable() {
    // Only MEDIA_MOUNTED counts, so read-only media report false.
    return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
  }

  /**
   * Gets the available size of the internal storage
   */
  public static long getAvailableInternalMemorySize() {
    // Measures the filesystem that holds the data directory.
    StatFsCompat statFs = new StatFsCompat(android.os.Environment.getDataDirectory().getPath());
    long blockSize = statFs.getBlockSize();
    long availableBlocks = statFs.getAvailableBlocks();
    // The product is computed as a long, e.g. 1,000,000 free blocks of 4096 bytes gives
    // 4,096,000,000 bytes.
    return availableBlocks * blockSize;
  }

  /**
   * Gets the total size of the internal storage
   */
  public static long getTotalInternalMemorySize() {
    StatFsCompat statFs = new StatFsCompat(android.os.Environment.getDataDirectory().getPath());
    long blockSize = statFs.getBlockSize();
    long totalBlocks = statFs.getBlockCount();
    return totalBlocks * blockSize;
  }

  /**
   * (Deprecated) Gets the available size of the external storage
   */
  @Deprecated
  public static long getAvailableExternalMemorySize() {
    // Returns -1 when external storage is not mounted, so callers must check for a negative value
    // before using the size.
    if (externalMemoryAvailable()) {
      File path = android.os.Environment.getExternalStorageDirectory();
      StatFsCompat statFs = new StatFsCompat(path.getPath());
      long blockSize = statFs.getBlockSize();
      long availableBlocks = statFs.getAvailableBlocks();
      return availableBlocks * blockSize;
    } else {
      return -1;
    }
  }

  /**
   * (Deprecated) Gets the total size of the external storage
   */
  @Deprecated
  public static long getTotalExternalMemorySize() {
    if (externalMemoryAvailable()) {
      File path = android.os.Environment.getExternalStorageDirectory();
      StatFsCompat statFs = new StatFsCompat(path.getPath());
      long blockSize = statFs.getBlockSize();
      long totalBlocks = statFs.getBlockCount();
      return totalBlocks * blockSize;
    } else {
      return -1;
    }
  }
}
