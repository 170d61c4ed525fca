/*
 * Picks an ImageSize bucket for a requested pixel size of an image type. The static block maps
 * each type to an ascending list of width, height and bucket entries. getImageSize walks that list
 * through compareWithNext and memoizes each answer by type, width and height in a static map
 * shared by all callers.
 */
package com.cisco.disti.data;

import com.cisco.disti.data.constant.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ImageSizeUtils {
	private static final HashMap<ImageType, ArrayList<ImageSizeDimension>> sMapData = new HashMap<ImageSizeUtils.ImageType, ArrayList<ImageSizeDimension>>();
	/**
	 * Memo of earlier answers. A hit is decided by containsKey rather than get, so a null answer
	 * is stored and reused too.
	 */
	private static final HashMap<String, ImageSize> sImageSizeCaching = new HashMap<String, ImageSize>();

	public enum ImageType {
		DistributorLogo2, ArchitectureIcon, RegionalProfileLogo
	}

	private static class ImageSizeDimension {
		final int width;
		final int height;
		final ImageSize imageSize;

		ImageSizeDimension(int width, int height, ImageSize imageSize) {
			this.width = width;
			this.height = height;
			this.imageSize = imageSize;
		}
	}

	static {
		// Entries must be in ascending order, because compareWithNext only moves forward to larger
		// entries.
		sMapData.put(ImageType.DistributorLogo2, new ArrayList<ImageSizeDimension>() {
			{
				add(new ImageSizeDimension(188, 188, ImageSize.M2S));
				add(new ImageSizeDimension(308, 308, ImageSize.M2L));
			}
		});

		sMapData.put(ImageType.ArchitectureIcon, new ArrayList<ImageSizeDimension>() {
			{
				add(new ImageSizeDimension(188, 188, ImageSize.M2S));
				add(new ImageSizeDimension(350, 350, ImageSize.M2L));
			}
		});

		sMapData.put(ImageType.RegionalProfileLogo, new ArrayList<ImageSizeDimension>() {
			{
				add(new ImageSizeDimension(188, 188, ImageSize.M2S));
				add(new ImageSizeDimension(308, 308, ImageSize.M2L));
			}
		});
	}

	public static ImageSize getImageSize(ImageType type, int width, int height) {
		// ArchitectureIcon at 200×150 gives the key "ArchitectureIcon_200_150"; the fixed English
		// locale keeps the digits the same whatever the device locale.
		String key = String.format(Locale.ENGLISH, "%s_%d_%d", type.toString(), width, height);
		if (sImageSizeCaching.containsKey(key)) {
			return sImageSizeCaching.get(key);
		}

		ArrayList<ImageSizeDimension> listSize = sMapData.get(type);

		ImageSize result = null;

		result = compareWithNext(listSize, 0, width, height);

		sImageSizeCaching.put(key, result);

		return result;
	}

	/**
	 * Compares the request with the entry at position and the next one, and moves up when the
	 * request exceeds the current entry by more than a fifth of the gap. For DistributorLogo2 (188
	 * then 308) the tolerance is round(120 × 0.2) = 24. So 200×200 gives M2S, 220×220 gives M2L,
	 * and anything over 308 falls through to the last entry, M2L.
	 */
	private static ImageSize compareWithNext(ArrayList<ImageSizeDimension> listSize, int position, int width, int height) {
		ImageSize result = null;
		int nextPosition = position + 1;

		if (position >= 0 && position < listSize.size() && nextPosition >= 0 && nextPosition < listSize.size()) {
			ImageSizeDimension currentSize = listSize.get(position);
			ImageSizeDimension nextSize = listSize.get(nextPosition);

			if (width <= nextSize.width && height <= nextSize.height) {
				if (width <= currentSize.width && height <= currentSize.height) {
					result = currentSize.imageSize;
				} else {
					// allow up to 20% of the gap to the next size before moving up
					int widthTolerance = Math.round((nextSize.width - currentSize.width) * 0.2f);
					int heightTolerance = Math.round((nextSize.height - currentSize.height) * 0.2f);

					if (width <= currentSize.width + widthTolerance && height <= currentSize.height + heightTolerance) {
						result = currentSize.imageSize;
					} else {
						result = compareWithNext(listSize, nextPosition, width, height);
					}
				}
			} else {
				result = compareWithNext(listSize, nextPosition, width, height);
			}
		} else if (position >= 0 && position < listSize.size()) {
			result = listSize.get(position).imageSize;
		}

		return result;
	}
}
