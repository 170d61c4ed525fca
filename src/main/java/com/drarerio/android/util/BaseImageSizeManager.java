/*
 * Keeps, for each image-type key, a set of available image sizes with their pixel dimensions
 * ordered by area, and picks the entry that best fits a requested width and height. Sizes are
 * registered through put or get(...).add; each add clears the shared lookup cache so later queries
 * see the new entry. getImageSize walks the ordered entries with compareWithNext and stores the
 * answer under a subclass-built key. Subclasses supply the cache key and the parcel encoding of
 * type keys and size values, and the map round-trips through a Parcel in a count-prefixed layout.
 */
package com.drarerio.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

abstract public class BaseImageSizeManager<IMGTYPE, IMGSZ> implements Parcelable {

    /**
     * Declared as an inner, non-static class so that add can clear the enclosing manager's cache.
     */
    public class DimensionCollection {

        /**
         * Ordered by compareImageDimension, i.e. by area. Two entries with equal area compare as
         * 0, so adding 200x100 after 100x200 leaves the set unchanged.
         */
        final TreeSet<ImageSizeDimension> rawData;

        DimensionCollection() {
            // sort the collection automatically
            rawData = new TreeSet<ImageSizeDimension>();
        }

        /**
         * Reads the count and then that many entries, in exactly the order writeToParcel produces
         * them.
         */
        DimensionCollection(Parcel in) {
            int size = in.readInt();
            rawData = new TreeSet<ImageSizeDimension>();
            ImageSizeDimension imageSizeDimension;
            for (int i = 0; i < size; i++) {
                imageSizeDimension = new ImageSizeDimension(in);
                rawData.add(imageSizeDimension);
            }
        }

        public DimensionCollection add(int width, int height, IMGSZ dimension) {
            return add(new ImageSizeDimension(width, height, dimension));
        }

        /**
         * Clears the entire cache, not just this type's entries, since any cached pick for this
         * type may now be stale. Returns the collection so adds can be chained.
         */
        DimensionCollection add(ImageSizeDimension imageSizeDimension) {
            rawData.add(imageSizeDimension);
            mImageSizeCaching.clear();
            return DimensionCollection.this;
        }

        void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(rawData.size());
            for (ImageSizeDimension imageSizeDimension : rawData) {
                imageSizeDimension.writeToParcel(dest, flags);
            }
        }
    }

    public class ImageSizeDimension implements Comparable<ImageSizeDimension> {

        public final int width;
        public final int height;
        public final IMGSZ imageSize;

        ImageSizeDimension(int width, int height, IMGSZ imageSize) {
            this.width = width;
            this.height = height;
            this.imageSize = imageSize;
        }

        /**
         * Parcel layout is width, height, then the subclass encoding of the size value, mirroring
         * writeToParcel below.
         */
        ImageSizeDimension(Parcel src) {
            this.width = src.readInt();
            this.height = src.readInt();
            this.imageSize = readImageSizeFromParcel(src);
        }

        /**
         * Uses the overridable comparison, so a subclass that changes compareImageDimension
         * changes both the sort order and which entries the TreeSet treats as duplicates.
         */
        @Override
        public int compareTo(ImageSizeDimension another) {
            return compareImageDimension(this, another);
        }

        void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            writeImageSizeToParcel(dest, flags, this.imageSize);
        }
    }

    private final HashMap<IMGTYPE, DimensionCollection> mMapData;
    private final HashMap<String, IMGSZ> mImageSizeCaching;

    public BaseImageSizeManager() {
        mMapData = new HashMap<IMGTYPE, DimensionCollection>();
        mImageSizeCaching = new HashMap<String, IMGSZ>();
    }

    /**
     * For each map entry, reads the type key and a 1/0 flag. A flag of 1 is followed by a
     * collection; anything else stores a null value under that key.
     */
    protected BaseImageSizeManager(Parcel in) {
        mMapData = new HashMap<IMGTYPE, DimensionCollection>();
        mImageSizeCaching = new HashMap<String, IMGSZ>();

        int mapSize = in.readInt();
        for (int i = 0; i < mapSize; i++) {
            IMGTYPE origin = readImageTypeFromParcel(in);
            int exists = in.readInt();
            if (exists == 1) {
                mMapData.put(origin, new DimensionCollection(in));
            } else {
                mMapData.put(origin, null);
            }
        }
    }

    /**
     * Creates and stores an empty collection on a miss or a null value. Even a read through this
     * method therefore adds the key to the map.
     */
    public DimensionCollection get(IMGTYPE origin) {
        DimensionCollection dc = mMapData.get(origin);
        if (dc == null) {
            dc = new DimensionCollection();
            mMapData.put(origin, dc);
        }
        return dc;
    }

    public DimensionCollection put(IMGTYPE origin, int width, int height, IMGSZ imageSize) {
        ImageSizeDimension dimension = new ImageSizeDimension(width, height, imageSize);
        final DimensionCollection dc = get(origin);
        return dc.add(dimension);
    }

    /**
     * Returns the size values in ascending area order. For an unknown type it registers an empty
     * collection and returns an empty list.
     */
    public ArrayList<IMGSZ> getAllImageSizes(IMGTYPE origin) {
        ArrayList<IMGSZ> imgszs = new ArrayList<IMGSZ>();
        DimensionCollection dc = get(origin);
        for (ImageSizeDimension imageSizeDimension : dc.rawData) {
            imgszs.add(imageSizeDimension.imageSize);
        }
        return imgszs;
    }

    /**
     * Reads mMapData directly rather than through get, so querying an unknown type adds no entry.
     * A missing or empty collection returns null without caching it. A computed null, however, is
     * cached and returned on later hits via containsKey.
     */
    public IMGSZ getImageSize(IMGTYPE origin, int width, int height) {
        String cacheKey = generateCacheKey(origin, width, height);
        if (mImageSizeCaching.containsKey(cacheKey)) {
            return mImageSizeCaching.get(cacheKey);
        }
        IMGSZ imgsz;
        DimensionCollection dc = mMapData.get(origin);
        if (dc == null || ArrayUtils.isNullOrEmpty(dc.rawData)) {
            return null;
        }
        // Copies the sorted set into a list so compareWithNext can step through it by index.
        ArrayList<ImageSizeDimension> imageSizeDimensions = new ArrayList<ImageSizeDimension>(dc.rawData.size());
        imageSizeDimensions.addAll(dc.rawData);
        imgsz = compareWithNext(imageSizeDimensions, 0, width, height);
        mImageSizeCaching.put(cacheKey, imgsz);
        return imgsz;
    }

    /**
     * Orders by pixel area: 100x50 (5000) sorts before 80x80 (6400) even though it is wider.
     */
    protected int compareImageDimension(ImageSizeDimension i1, ImageSizeDimension i2) {
        return (i1.width * i1.height) - (i2.width * i2.height);
    }

    /**
     * Walks upward through the area-sorted list. The walk skips any next entry the request exceeds
     * in either dimension, and returns the current entry if the request fits inside it. A request
     * between current and next keeps current only while within current plus 20% of the gap.
     * Example: current 100x100, next 200x200 gives a 120x120 threshold, so 110x110 returns
     * current, while 130x110 recurses and returns the 200x200 entry.
     */
    private IMGSZ compareWithNext(ArrayList<ImageSizeDimension> imageSizeDimensions, int currentPosition, int width, int height) {
        int nextPosition = currentPosition + 1;
        if (currentPosition < 0 || currentPosition >= imageSizeDimensions.size()) {
            return null;
        }
        // The last entry is returned even when the request is larger than it, so oversized
        // requests get the largest registered size.
        if (nextPosition < 0 || nextPosition >= imageSizeDimensions.size()) {
            return imageSizeDimensions.get(currentPosition).imageSize;
        }
        ImageSizeDimension current = imageSizeDimensions.get(currentPosition);
        ImageSizeDimension next = imageSizeDimensions.get(nextPosition);
        if ((width > next.width) || (height > next.height)) {
            return compareWithNext(imageSizeDimensions, nextPosition, width, height);
        }
        if ((width <= current.width) && (height <= current.height)) {
            return current.imageSize;
        }
        int bigThresholdWidth = Math.round((next.width - current.width) * .2F) + current.width;
        int bigThresholdHeight = Math.round((next.height - current.height) * .2F) + current.height;
        if (width <= bigThresholdWidth && height <= bigThresholdHeight) {
            return current.imageSize;
        } else {
            return compareWithNext(imageSizeDimensions, nextPosition, width, height);
        }
    }

    /**
     * All types share one cache, so the key must differ for every type, width and height
     * combination that can yield a different result.
     */
    abstract protected String generateCacheKey(IMGTYPE origin, int width, int height);

    abstract protected IMGTYPE readImageTypeFromParcel(Parcel in);

    abstract protected void writeImageTypeToParcel(Parcel dest, int flags, IMGTYPE origin);

    abstract protected IMGSZ readImageSizeFromParcel(Parcel in);

    abstract protected void writeImageSizeToParcel(Parcel dest, int flags, IMGSZ imageSize);

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the entry count, then per entry the type key and a 1/0 flag, followed by the
     * collection when present; the Parcel constructor reads the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMapData.size());
        for (Map.Entry<IMGTYPE, DimensionCollection> entry : mMapData.entrySet()) {
            IMGTYPE origin = entry.getKey();
            writeImageTypeToParcel(dest, flags, origin);

            DimensionCollection dc = entry.getValue();
            if (dc != null) {
                dest.writeInt(1);
                dc.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }
        }
    }
}
