/*
 * LruCache of bitmaps weighed in kilobytes; entries evicted to make room are recycled.
 */
package com.drarerio.android.graphics;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapCache<K> extends LruCache<K, Bitmap> {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Truncating division makes maxSize a kilobyte budget; a 40000-byte bitmap weighs 39.
     */
    @Override
    protected int sizeOf(K k, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    @Override
    protected void entryRemoved(boolean evicted, K key, Bitmap oldValue, Bitmap newValue) {
        // Bitmaps removed or replaced by callers are not recycled here.
        if (evicted) {
            oldValue.recycle();
        }
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

}
