package universalimageloader.extend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.drarerio.android.compat.DrawableCompatUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adds a "drawableres://" scheme for drawable and mipmap resources of any kind, vector and XML
 * drawables included, which the built-in "drawable://" scheme (bitmaps only) cannot load.
 */
public class ExtendedImageDownloader extends BaseImageDownloader {

  private static final String SCHEME_DRAWABLE_RES = "drawableres://";

  public ExtendedImageDownloader(Context context) {
    super(context);
  }

  /**
   * @return The image URI of the resource, for ImageLoader.displayImage.
   */
  public static String getDrawableUrl(@DrawableRes int drawableResId) {
    return SCHEME_DRAWABLE_RES + drawableResId;
  }

  @Override
  protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
    if (imageUri == null || !imageUri.startsWith(SCHEME_DRAWABLE_RES)) {
      return super.getStreamFromOtherSource(imageUri, extra);
    }

    final int drawableResId = Integer.parseInt(imageUri.substring(SCHEME_DRAWABLE_RES.length()));
    final Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
    if (drawable == null) {
      throw new IOException("Cannot load drawable resource " + imageUri);
    }

    // The drawable is rendered at its intrinsic size and handed over as PNG for the decoder.
    final Bitmap bitmap = DrawableCompatUtils.convertToBitmapDrawable(context.getResources(), drawable).getBitmap();
    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
    return new ByteArrayInputStream(os.toByteArray());
  }
}
