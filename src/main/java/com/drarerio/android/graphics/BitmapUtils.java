/*
 * Static helpers that decode, reshape and save bitmaps: PNG byte round trips, rounded-corner and
 * circular crops, tinted backgrounds, and sampled decoding from resources, file paths, content
 * URIs, URLs or existing bitmaps. Most decoders read bounds first with inJustDecodeBounds, turn
 * calculateInSampleSize into an integer inSampleSize, decode, then apply one Matrix for EXIF
 * rotation and exact scaling and recycle the intermediate bitmap. The private BitmapSource
 * interface lets the path and URI overloads share one routine, and memorySafeLoadBitmap picks a
 * target size before handing off to it.
 */
package com.drarerio.android.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.drarerio.android.util.DisplayResolution;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class BitmapUtils {

	private static final String LOG_TAG = BitmapUtils.class.getSimpleName();

	private BitmapUtils() {
	}

	/**
	 * PNG is lossless, so the quality argument has no effect; getBitmap turns the bytes back into
	 * a bitmap.
	 */
	public static byte[] getByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Returns null when the bytes are not a decodable image; a null array fails with
	 * NullPointerException on length.
	 */
	public static Bitmap getBitmap(byte[] bitmapAsByteArray) {
		return BitmapFactory.decodeByteArray(bitmapAsByteArray, 0, bitmapAsByteArray.length);
	}

	public static Bitmap getFadedBackground(Context context, int drawableFileId, View view, float pixels, int borderMarginPixels) {
		return getFadedBackground(context, drawableFileId, view, pixels, borderMarginPixels, borderMarginPixels, borderMarginPixels, borderMarginPixels);
	}

	public static Bitmap getFadedBackground(Context context, int drawableFileId, View view, float pixels, int borderMarginPixelsLeft, int borderMarginPixelsTop, int borderMarginPixelsRight, int borderMarginPixelsBottom) {
		return getFadedBackground(context, drawableFileId, view, pixels, borderMarginPixelsLeft, borderMarginPixelsTop, borderMarginPixelsRight, borderMarginPixelsBottom, null);
	}

	public static Bitmap getFadedBackground(Context context, int drawableFileId, View view, float pixels, int borderMarginPixels, Integer tintColor) {
		return getFadedBackground(context, drawableFileId, view, pixels, borderMarginPixels, borderMarginPixels, borderMarginPixels, borderMarginPixels, tintColor);
	}

	/**
	 * Decodes the drawable, stretches it to the view's size, optionally lays it over a tint, then
	 * crops margins and rounds corners. Returns null for an undecodable resource; the intermediate
	 * bitmaps are recycled, leaving only the returned one.
	 */
	public static Bitmap getFadedBackground(Context context, int drawableFileId, View view, float pixels, int borderMarginPixelsLeft, int borderMarginPixelsTop, int borderMarginPixelsRight, int borderMarginPixelsBottom, Integer tintColor) {
		
		// Taken at call time; before layout these are 0 and createScaledBitmap throws
		// IllegalArgumentException.
		int width = view.getWidth();
		int height = view.getHeight();

		Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), drawableFileId);
		Bitmap fadedBitmap = null;
		if (originalBitmap != null) {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);

			if (tintColor != null) {
				// The tint fills the whole area first and the image is drawn over it, so the tint
				// shows through transparent parts of the image.
				Bitmap tintedBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(tintedBitmap);

				Paint paint = new Paint();
				paint.setColor((int) tintColor);
				canvas.drawRect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), paint);
				canvas.drawBitmap(scaledBitmap, 0, 0, paint);

				scaledBitmap.recycle();
				scaledBitmap = tintedBitmap;
			}

			// The result is the view size minus the margins on each axis.
			fadedBitmap = getRoundedCornerBitmap(scaledBitmap, pixels, borderMarginPixelsLeft, borderMarginPixelsTop, borderMarginPixelsRight, borderMarginPixelsBottom);
			originalBitmap.recycle();
			scaledBitmap.recycle();
		}
		return fadedBitmap;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels) {
		return getRoundedCornerBitmap(bitmap, pixels, 0, 0, 0, 0);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels, int borderMarginPixels) {
		return getRoundedCornerBitmap(bitmap, pixels, borderMarginPixels, borderMarginPixels, borderMarginPixels, borderMarginPixels);
	}

	/**
	 * Crops each margin off the source, then masks the rest to a rounded rectangle with corner
	 * radius pixels. Example: a 200x100 bitmap with all margins 10 reads source rect
	 * (10,10,190,90) into a 180x80 output. The caller's bitmap is not recycled; margins covering
	 * the full width or height make createBitmap throw IllegalArgumentException.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels, int borderMarginPixelsLeft, int borderMarginPixelsTop, int borderMarginPixelsRight, int borderMarginPixelsBottom) {
		int croppedWidth = bitmap.getWidth() - borderMarginPixelsLeft - borderMarginPixelsRight;
		int croppedHeight = bitmap.getHeight() - borderMarginPixelsTop - borderMarginPixelsBottom;
		Bitmap output = Bitmap.createBitmap(croppedWidth, croppedHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect srcRect = new Rect(borderMarginPixelsLeft, borderMarginPixelsTop, bitmap.getWidth() - borderMarginPixelsRight, bitmap.getHeight() - borderMarginPixelsBottom);
		Rect destRect = new Rect(0, 0, croppedWidth, croppedHeight);
		RectF rectF = new RectF(destRect);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);

		// Apply the mask
		paint.setColor(0xff424242);
		// Only the mask's alpha matters under SRC_IN; the opaque gray keeps the image fully opaque
		// inside the shape.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// SRC_IN keeps the image only where the mask was drawn, leaving the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// Crop bitmap
		canvas.drawBitmap(bitmap, srcRect, destRect, paint);

		return output;
	}

	/**
	 * Largest circle centered on the image: a 300x200 bitmap gives radius 100.
	 */
	public static Bitmap getCircledBitmap(Bitmap bitmap) {
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		return getCircledBitmap(bitmap, radius);
	}

	/**
	 * The diameter is truncated to whole pixels, so radius 50.7 gives 101. The crop square is
	 * centered: a 300x200 bitmap with radius 100 reads source rect (50,0,250,200), then is masked
	 * by a circle as in getRoundedCornerBitmap.
	 */
	public static Bitmap getCircledBitmap(Bitmap bitmap, float radius) {
		int diameter = (int) (radius + radius);
		if (diameter > bitmap.getWidth() || diameter > bitmap.getHeight()) {
			throw new IllegalArgumentException("Radius must be inside image.");
		}

		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int left = (bitmap.getWidth() - diameter) / 2;
		int top = (bitmap.getHeight() - diameter) / 2;

		final Paint paint = new Paint();
		final Rect srcRect = new Rect(left, top, left + diameter, top + diameter);
		final Rect destRect = new Rect(0, 0, diameter, diameter);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);

		// Apply the mask
		paint.setColor(0xff424242);
		canvas.drawCircle(radius, radius, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// Crop bitmap
		canvas.drawBitmap(bitmap, srcRect, destRect, paint);

		return output;
	}

	/**
	 * Fetches on the calling thread; any Exception, including a network failure or getContent not
	 * returning an InputStream, yields null.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		try {
			try (InputStream inputStream = (InputStream) new URL(url).openConnection().getContent()) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	public static Bitmap decodeSampledBitmap(Resources resources, int resourceId, int shrinkToFitWidth, int shrinkToFitHeight) {
		return decodeSampledBitmap(resources, resourceId, shrinkToFitWidth, shrinkToFitHeight, false, true);
	}

	public static Bitmap decodeSampledBitmap(Resources resources, int resourceId, int shrinkToFitWidth, int shrinkToFitHeight, boolean scaleToFit) {
		return decodeSampledBitmap(resources, resourceId, shrinkToFitWidth, shrinkToFitHeight, scaleToFit, true);
	}

	/**
	 * Two passes: a bounds-only decode supplies the size for inSampleSize, then the real decode
	 * samples. The decoder rounds inSampleSize down to a power of two, so 4000x3000 toward
	 * 1000x1000 gives ratio 3, decoded at 2 as 2000x1500. Without scaleToFit that larger bitmap is
	 * returned as is.
	 */
	public static Bitmap decodeSampledBitmap(Resources resources, int resourceId, int shrinkToFitWidth, int shrinkToFitHeight, boolean scaleToFit, boolean keepDensity) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resourceId, options);

		options.inSampleSize = Math.round(calculateInSampleSize(options, shrinkToFitWidth, shrinkToFitHeight, ImageResizeOption.ShrinkToFit));

		options.inJustDecodeBounds = false;

		// Keeps the resource at its source density instead of scaling it to the target density
		if (!keepDensity) {
			options.inTargetDensity = options.inDensity;
		}

		Bitmap sampledBitmap = BitmapFactory.decodeResource(resources, resourceId, options);
		if (sampledBitmap != null) {
			float newSize = 1;
			if (scaleToFit) {
				// Inverse of the larger side ratio: 2000x1500 into 1000x1000 has ratios 2 and 1.5,
				// so newSize 0.5 gives 1000x750. A bitmap already inside the box keeps newSize 1
				// and is not copied.
				newSize = 1f / calculateInSampleSize(sampledBitmap, shrinkToFitWidth, shrinkToFitHeight, ImageResizeOption.ShrinkToFit_Inside);
			}

			if (newSize != 1) {
				Matrix matrix = new Matrix();
				matrix.postScale(newSize, newSize);

				Bitmap newBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
				sampledBitmap.recycle();
				sampledBitmap = newBitmap;
			}
		}

		return sampledBitmap;
	}

	@Nullable
	public static Bitmap memorySafeLoadBitmap(String filePath) {
		// Defaults: no minimum width, long side capped at 1920 pixels, no file size limit, quality
		// 100.
		return memorySafeLoadBitmap(filePath, null, 1920, null, 100);
	}

	public static Bitmap memorySafeLoadBitmap(String filePath, Integer minPixelWidth, Integer maxPixelWidth, Long maxFileSizeInBytes) {
		return memorySafeLoadBitmap(filePath, minPixelWidth, maxPixelWidth, maxFileSizeInBytes, 100);
	}

	/**
	 * Chooses a target pixel count, then hands off to the path decoder with scaleToFit. Only when
	 * the full-size bitmap would not fit the usable heap, or the file exceeds maxFileSizeInBytes,
	 * does it walk DisplayResolution for a smaller size. Sizes are handled as long side by short
	 * side, so orientation does not affect the choice.
	 */
	public static Bitmap memorySafeLoadBitmap(String filePath, Integer minPixelWidth, Integer maxPixelWidth, Long maxFileSizeInBytes, int compressedFileSizeQuality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, options);
		int desiredWidth = Math.max(options.outWidth, options.outHeight);
		int desiredHeight = Math.min(options.outWidth, options.outHeight);
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		File originalFile = new File(filePath);
		long originalFileSizeInBytes = originalFile.length();

		long bytesPerPixel = 4;
		// Raw bytes at 4 bytes per pixel (ARGB_8888): 4000x3000 needs 48,000,000.
		long originalResolutionByteSize = bytesPerPixel * options.outWidth * options.outHeight;
		double bmpToJpgByteSize = BMP_TO_JPG_FILE_SIZE_CONVERT_APPROX;
		double compressFileSizeFactor = getJpegFileSizeQualityFactor(compressedFileSizeQuality);
		// Estimated encoded-to-raw byte ratio, the larger of the scaled baseline and the file's
		// own ratio: a 3,000,000-byte 4000x3000 file has ratio 0.0625, so the baseline 0.3 at
		// quality 100 wins.
		double fileSizeToByteSizeFactor = Math.max(bmpToJpgByteSize * compressFileSizeFactor, (double) originalFileSizeInBytes / originalResolutionByteSize);

		if (maxPixelWidth != null) {
			// Caps the long side and keeps the aspect ratio: 4000x3000 with cap 1920 becomes
			// 1920x1440.
			float scaleDown = (float) desiredHeight / desiredWidth;
			desiredWidth = Math.min(desiredWidth, maxPixelWidth);
			desiredHeight = Math.round(desiredWidth * scaleDown);
		}

		if (minPixelWidth != null) {
			minPixelWidth = Math.min(Math.max(originalWidth, originalHeight), minPixelWidth);
		}

		long maxHeap = Runtime.getRuntime().maxMemory();
		long usedHeap = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		// Heap still available: limit minus current use; 90% of it counts as usable, so a 256 MB
		// limit with 56 MB used gives 180 MB.
		long deviceHeapSpace = maxHeap - usedHeap;

		long originalHeapBytesNeeded = bytesPerPixel * options.outWidth * options.outHeight;
		int usableHeapThreshold = 90;
		long usableHeapSpaceInBytes = Math.round(deviceHeapSpace * (double) (usableHeapThreshold / 100f));

		// Original resolution is beyond the device's memory capabilities or the max desired file size
		if (originalHeapBytesNeeded > usableHeapSpaceInBytes || (maxFileSizeInBytes != null && originalFileSizeInBytes > maxFileSizeInBytes)) {

			DisplayResolution lastSupportedResolution = null;
			for (DisplayResolution resolution : DisplayResolution.values()) {

				// Estimated encoded file size at this resolution: its size times the ratio from
				// above.
				long bytesPerPixels = Math.round(resolution.size * fileSizeToByteSizeFactor);

				// Over the file budget: remember it and try the next entry.
				if (maxFileSizeInBytes != null && bytesPerPixels > maxFileSizeInBytes) {
					lastSupportedResolution = resolution;
					continue;
				}

				// Below the minimum width: fall back to the entry visited just before, or take
				// this one if it is the first.
				if (minPixelWidth != null && resolution.width < minPixelWidth) {
					if (lastSupportedResolution != null) {
						desiredWidth = lastSupportedResolution.width;
						desiredHeight = lastSupportedResolution.height;
						break;
					}
					desiredWidth = resolution.width;
					desiredHeight = resolution.height;
					break;
				}

				// The first entry that passes the checks above and is smaller than the usable heap
				// becomes the target.
				if (resolution.size < usableHeapSpaceInBytes) {
					desiredWidth = resolution.width;
					desiredHeight = resolution.height;
					break;
				}

				lastSupportedResolution = resolution;
			}
		} else {
			// Within both budgets the target is the image's own long and short sides, so
			// newSampleSize below is 1.
			desiredWidth = Math.max(originalWidth, originalHeight);
			desiredHeight = Math.min(originalWidth, originalHeight);
		}

		// Linear factor that brings the pixel count down to the target's: 4000x3000 to 1920x1440
		// gives sqrt(12,000,000 / 2,764,800) = 2.083, and 4000 / 2.083 = 1920.
		double newSampleSize = Math.sqrt((double) originalResolutionByteSize / (bytesPerPixel * desiredWidth * desiredHeight));

		return decodeSampledBitmap(filePath, (int) Math.round(originalWidth / newSampleSize), (int) Math.round(originalHeight / newSampleSize), true);
	}

	@Nullable
	public static Bitmap decodeSampledBitmap(String filePath, int shrinkToFitWidth, int shrinkToFitHeight) {
		return decodeSampledBitmap(filePath, shrinkToFitWidth, shrinkToFitHeight, false);
	}

	@Nullable
	public static Bitmap decodeSampledBitmap(String filePath, int shrinkToFitWidth, int shrinkToFitHeight, boolean scaleToFit) {
		return decodeSampledBitmap(new StringBitmapSource(filePath), shrinkToFitWidth, shrinkToFitHeight, scaleToFit);
	}

	@Nullable
	public static Bitmap decodeSampledBitmap(Context context, Uri imageUri, int shrinkToFitWidth, int shrinkToFitHeight, boolean scaleToFit) {
		return decodeSampledBitmap(new UriBitmapSource(context, imageUri), shrinkToFitWidth, shrinkToFitHeight, scaleToFit);
	}

	/**
	 * Shared decode for paths and content URIs: bounds, then EXIF rotation, then sampled decode,
	 * then one Matrix that rotates and optionally fits the result inside the box. For 90 or 270
	 * degrees the box is swapped before comparing with the stored size, so the upright result fits
	 * the caller's width and height. Returns null when the rotation cannot be read or decoding
	 * fails.
	 */
	@Nullable
	private static Bitmap decodeSampledBitmap(BitmapSource bitmapSource, int shrinkToFitWidth, int shrinkToFitHeight, boolean scaleToFit) {
		int rotationDegrees;
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		bitmapSource.decodeFile(options);

		try {
			rotationDegrees = bitmapSource.getRotationDegrees();
		} catch (IOException ex) {
			return null;
		}

		// Example: stored 4000x3000 turned 90 degrees with box 1080x1920 is sampled against
		// 1920x1080: ratios 2.08 and 2.78, the smaller rounds to 2, decoding 2000x1500.
		if (rotationDegrees == 90 || rotationDegrees == 270) {
			options.inSampleSize = Math.round(calculateInSampleSize(options, shrinkToFitHeight, shrinkToFitWidth, ImageResizeOption.ShrinkToFit));
		} else {
			options.inSampleSize = Math.round(calculateInSampleSize(options, shrinkToFitWidth, shrinkToFitHeight, ImageResizeOption.ShrinkToFit));
		}

		options.inJustDecodeBounds = false;

		Bitmap sampledBitmap = bitmapSource.decodeFile(options);
		if (sampledBitmap != null) {
			float newSize = 1;
			if (scaleToFit) {
				if (rotationDegrees == 90 || rotationDegrees == 270) {
					// Continuing the example, 2000x1500 against 1920x1080 has ratios 1.04 and
					// 1.39, so newSize 0.72 gives 1440x1080, which the rotation turns into
					// 1080x1440.
					newSize = 1f / calculateInSampleSize(sampledBitmap, shrinkToFitHeight, shrinkToFitWidth, ImageResizeOption.ShrinkToFit_Inside);
				} else {
					newSize = 1f / calculateInSampleSize(sampledBitmap, shrinkToFitWidth, shrinkToFitHeight, ImageResizeOption.ShrinkToFit_Inside);
				}
			}

			// Rotation comes before scaling; createBitmap sizes the output to the transformed
			// bounds. With no rotation and no scaling the copy is skipped.
			if (newSize != 1 || rotationDegrees != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotationDegrees);
				matrix.postScale(newSize, newSize);

				Bitmap newBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
				sampledBitmap.recycle();
				sampledBitmap = newBitmap;
			}
		}

		return sampledBitmap;
	}

	@Nullable
	public static Bitmap decodeSampledBitmap(String filePath, DisplayMetrics displayMetrics) {
		// This overload decodes at full size. An Exception or an OutOfMemoryError reaches the
		// sampled fallback below.
		try {
			Bitmap bitmap = null;

			int rotationDegrees;
			try {
				// An unreadable EXIF block returns null here directly and does not reach the
				// sampled fallback.
				rotationDegrees = getRotationDegrees(filePath);
			} catch (IOException ex) {
				return null;
			}

			bitmap = BitmapFactory.decodeFile(filePath);
			if (bitmap != null && rotationDegrees != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotationDegrees);

				Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				bitmap = newBitmap;
			}
			return bitmap;
		} catch (Exception | OutOfMemoryError ex) {
			Log.e(LOG_TAG, "Cannot load bitmap for " + filePath + ".", ex);
			// Fallback box is the screen's long side by short side, e.g. 2340x1080 for a 1080x2340
			// display; without scaleToFit the result can stay larger than the screen.
			int width = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
			int height = displayMetrics.heightPixels > displayMetrics.widthPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
			return decodeSampledBitmap(filePath, width, height);
		}
	}

	/**
	 * Files without an orientation tag read as ORIENTATION_NORMAL and give 0; the ExifInterface
	 * constructor throws IOException for files it cannot read.
	 */
	public static int getRotationDegrees(String filePath) throws IOException {
		ExifInterface exifInterface = new ExifInterface(filePath);
		int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		return getRotationDegrees(orientation);
	}

	/**
	 * Reads EXIF from a content URI stream, closed by try-with-resources; failure to open surfaces
	 * as IOException.
	 */
	public static int getRotationDegrees(Context context, Uri imageUri) throws IOException {
		try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
			ExifInterface exifInterface = new ExifInterface(inputStream);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			return getRotationDegrees(orientation);
		}
	}

	@Nullable
	public static Bitmap decodeSampledBitmap(Bitmap originalBitmap, int shrinkToFitWidth, int shrinkToFitHeight) {
		return decodeSampledBitmap(originalBitmap, shrinkToFitWidth, shrinkToFitHeight, ImageResizeOption.ShrinkToFit);
	}

	/**
	 * Returns the same instance when it is null, already the exact size, or the ratio is 1;
	 * otherwise a new bitmap, with the original left unrecycled, so callers compare references
	 * before recycling. Example: 2000x1000 to 500x500 with ShrinkToFit takes the smaller ratio 2
	 * and gives 1000x500.
	 */
	@Nullable
	public static Bitmap decodeSampledBitmap(Bitmap originalBitmap, int desiredWidth, int desiredHeight, ImageResizeOption option) {
		if (originalBitmap != null && (originalBitmap.getWidth() != desiredWidth || originalBitmap.getHeight() != desiredHeight)) {
			float sampleSize = calculateInSampleSize(originalBitmap, desiredWidth, desiredHeight, option);

			if (sampleSize != 1) {
				return Bitmap.createScaledBitmap(originalBitmap, Math.round(originalBitmap.getWidth() / sampleSize), Math.round(originalBitmap.getHeight() / sampleSize), true);
			}
		}
		return originalBitmap;
	}

	public static float calculateInSampleSize(BitmapFactory.Options options, int shrinkToFitWidth, int shrinkToFitHeight, ImageResizeOption resizeOption) {
		return calculateInSampleSize(options.outWidth, options.outHeight, shrinkToFitWidth, shrinkToFitHeight, resizeOption);
	}

	public static float calculateInSampleSize(Bitmap bitmap, int shrinkToFitWidth, int shrinkToFitHeight, ImageResizeOption resizeOption) {
		return calculateInSampleSize(bitmap.getWidth(), bitmap.getHeight(), shrinkToFitWidth, shrinkToFitHeight, resizeOption);
	}

	/**
	 * Returns how many times larger the current size is than the target, so 2 halves each side.
	 * FitOnWidth and FitOnHeight use one axis; the Either options compare both whenever the size
	 * differs; the ShrinkToFit options compare only when a side exceeds the target, else return 1.
	 * The min choice fills the box and lets one side overflow, the max choice fits inside:
	 * 4000x3000 to 1000x1000 gives 3 (1333x1000) or 4 (1000x750). A zero target side gives
	 * Infinity through float division, not an exception.
	 */
	public static float calculateInSampleSize(int currentWidth, int currentHeight, int shrinkToFitWidth, int shrinkToFitHeight, ImageResizeOption resizeOption) {
		float scale = 1;
		switch (resizeOption) {
		case FitOnWidth: {
			scale = (float) currentWidth / shrinkToFitWidth;
			break;
		}
		case FitOnHeight: {
			scale = (float) currentHeight / shrinkToFitHeight;
			break;
		}
		case FitOnEither:
		case FitOnEither_Inside: {
			if (currentWidth != shrinkToFitWidth || currentHeight != shrinkToFitHeight) {
				float scaleHeight = (float) currentHeight / (float) shrinkToFitHeight;
				float scaleWidth = (float) currentWidth / (float) shrinkToFitWidth;
				scale = resizeOption == ImageResizeOption.FitOnEither_Inside ? Math.max(scaleHeight, scaleWidth) : Math.min(scaleHeight, scaleWidth);
			}
			break;
		}
		case ShrinkToFit:
		case ShrinkToFit_Inside:
			if (currentWidth > shrinkToFitWidth || currentHeight > shrinkToFitHeight) {
				float scaleHeight = (float) currentHeight / (float) shrinkToFitHeight;
				float scaleWidth = (float) currentWidth / (float) shrinkToFitWidth;
				scale = resizeOption == ImageResizeOption.ShrinkToFit_Inside ? Math.max(scaleHeight, scaleWidth) : Math.min(scaleHeight, scaleWidth);
			}
		}

		return scale;
	}

	/**
	 * Decodes a file to fit inside desiredWidth x desiredHeight after EXIF rotation. A file
	 * already within the box and not rotated, or whose sampled decode fails, is decoded at full
	 * size instead; a failed EXIF read counts as no rotation.
	 */
	public static Bitmap loadLimitedBitmap(String filePath, int desiredWidth, int desiredHeight) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, options);
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		boolean limitWidth = originalWidth > desiredWidth;
		boolean limitHeight = originalHeight > desiredHeight;
		boolean limitSize = limitWidth || limitHeight;
		boolean swappedDimensions = false;
		int rotationDegrees = 0;

		try {
			rotationDegrees = BitmapUtils.getRotationDegrees(filePath);
			swappedDimensions = rotationDegrees == 90 || rotationDegrees == 270;
		} catch (IOException ex) {
		}

		if (limitSize || rotationDegrees != 0) {
			if (swappedDimensions) {
				// For 90 or 270 degrees the box is swapped so sampling compares matching sides of
				// the stored image.
				options.inSampleSize = Math.round(BitmapUtils.calculateInSampleSize(options, desiredHeight, desiredWidth, ImageResizeOption.ShrinkToFit));
			} else {
				options.inSampleSize = Math.round(BitmapUtils.calculateInSampleSize(options, desiredWidth, desiredHeight, ImageResizeOption.ShrinkToFit));
			}

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filePath, options);
			if (bitmap != null) {
				int actualWidth = swappedDimensions ? bitmap.getHeight() : bitmap.getWidth();
				int actualHeight = swappedDimensions ? bitmap.getWidth() : bitmap.getHeight();

				float scale = 1;
				// Wider than the box fits on width, otherwise on height: 2000x1500 into 1000x1000
				// has 1.33 >= 1, so scale 0.5 gives 1000x750. The scale can exceed 1, which
				// enlarges a small image reached here only through rotation.
				if ((float) actualWidth / actualHeight >= (float) desiredWidth / desiredHeight) {
					scale = (float) desiredWidth / actualWidth;
				} else {
					scale = (float) desiredHeight / actualHeight;
				}

				if (scale != 1 || rotationDegrees != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(rotationDegrees);
					matrix.postScale(scale, scale);

					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					bitmap.recycle();
					bitmap = newBitmap;
				}
			}
		}

		if (bitmap == null) {
			// Also reached when the bounded decode returned null, retrying without options.
			bitmap = BitmapFactory.decodeFile(filePath);
		}

		return bitmap;
	}

	public static File saveBitmap(Bitmap bitmap, File destFile) {
		return saveBitmap(bitmap, destFile, 100);
	}

	/**
	 * Writes JPEG at the given quality whatever the file extension, overwriting existing content;
	 * JPEG keeps no alpha. Returns null when the file cannot be opened or closed, else destFile.
	 */
	public static File saveBitmap(Bitmap bitmap, File destFile, int jpgQuality) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destFile, false);
			bitmap.compress(Bitmap.CompressFormat.JPEG, jpgQuality, fos);
		} catch (FileNotFoundException e) {
			destFile = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					destFile = null;
				}
			}
		}
		return destFile;
	}

	/**
	 * Each 10 quality points below 100 halves the estimate: 100 gives 1, 90 gives 0.5, 80 gives
	 * 0.25.
	 */
	private static double getJpegFileSizeQualityFactor(int quality) {
		return 1 / Math.pow(2, ((100 - quality) / (float) 10));
	}

	/**
	 * Maps EXIF orientation to degrees for Matrix.postRotate; mirrored and transposed orientations
	 * give 0, so flips are not applied.
	 */
	private static int getRotationDegrees(int orientation) {
		int rotationDegrees;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90: {
			rotationDegrees = 90;
			break;
		}
		case ExifInterface.ORIENTATION_ROTATE_180: {
			rotationDegrees = 180;
			break;
		}
		case ExifInterface.ORIENTATION_ROTATE_270: {
			rotationDegrees = 270;
			break;
		}
		case ExifInterface.ORIENTATION_NORMAL:
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
		case ExifInterface.ORIENTATION_TRANSPOSE:
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
		case ExifInterface.ORIENTATION_TRANSVERSE:
		case ExifInterface.ORIENTATION_UNDEFINED:
		default: {
			rotationDegrees = 0;
			break;
		}
		}
		return rotationDegrees;
	}

	/**
	 * Lets one decode routine read a file path or a content URI; decodeFile runs twice per decode,
	 * for bounds and then pixels, so each call must read the image from its start.
	 */
	private interface BitmapSource {

		@Nullable
		Bitmap decodeFile(BitmapFactory.Options options);

		int getRotationDegrees() throws IOException;
	}

	private static class StringBitmapSource implements BitmapSource {
		private final String filePath;

		StringBitmapSource(String filePath) {
			this.filePath = filePath;
		}

		@Nullable
		@Override
		public Bitmap decodeFile(BitmapFactory.Options options) {
			return BitmapFactory.decodeFile(filePath, options);
		}

		@Override
		public int getRotationDegrees() throws IOException {
			return BitmapUtils.getRotationDegrees(filePath);
		}
	}

	private static class UriBitmapSource implements BitmapSource {
		private final Context context;
		private final Uri imageUri;

		UriBitmapSource(Context context, Uri imageUri) {
			this.context = context;
			this.imageUri = imageUri;
		}

		@Nullable
		@Override
		public Bitmap decodeFile(BitmapFactory.Options options) {
			// A fresh stream per call lets the bounds pass and the pixel pass each start at the
			// beginning; an IOException from opening or closing yields null.
			try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
				return BitmapFactory.decodeStream(inputStream, null, options);
			} catch (IOException ignored) {
			}
			return null;
		}

		@Override
		public int getRotationDegrees() throws IOException {
			return BitmapUtils.getRotationDegrees(context, imageUri);
		}
	}

	/**
	 * Baseline encoded-to-raw byte ratio at quality 100 in memorySafeLoadBitmap; the file's own
	 * ratio replaces it when higher.
	 */
	private static final double BMP_TO_JPG_FILE_SIZE_CONVERT_APPROX = 0.3d;
}
