/*
 * Reports filesystem size figures for a path through one held StatFs, returning block size, total
 * block count and available block count as longs.
 */
package com.drarerio.android.compat.io;

import android.os.StatFs;

public class StatFsCompat {

    /**
     * Filled once in the constructor; no method here refreshes it, so every figure reflects that
     * moment.
     */
    private final StatFs mStat;

    @SuppressWarnings("ConstantConditions")
    public StatFsCompat(String path) {
        mStat = new StatFs(path);
    }

    /**
     * Wrapper around {@code StatFs.getBlockSizeLong()}
     */
    @SuppressWarnings("JavadocReference")
    public long getBlockSize() {
        return mStat.getBlockSizeLong();
    }

    /**
     * Wrapper around {@code StatFs.getBlockCountLong()}
     */
    @SuppressWarnings("JavadocReference")
    public long getBlockCount() {
        return mStat.getBlockCountLong();
    }

    /**
     * Wrapper around {@code StatFs.getAvailableBlocksLong()}
     */
    @SuppressWarnings("JavadocReference")
    public long getAvailableBlocks() {
        // Free bytes are this count times getBlockSize(), e.g. 1000 blocks × 4096 bytes = 4096000.
        return mStat.getAvailableBlocksLong();
    }
}
