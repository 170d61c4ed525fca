/*
 * Wraps each loaded bitmap in a RoundedCornerDrawable and sets it on the target. The drawable is
 * built from a fixed corner radius and an optional stroke colour and width.
 */
package universalimageloader.bitmapdisplayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.drarerio.android.graphics.drawable.RoundedCornerDrawable;

public class RoundedBitmapDisplayer implements BitmapDisplayer {

  private final float cornerRadius;
  /**
   * Boxed so that null can stand for a stroke value that was not given.
   */
  private final Integer strokeColor;
  private final Float strokeWidth;

  /**
   * @param cornerRadius Corner radius.
   */
  public RoundedBitmapDisplayer(float cornerRadius) {
    // The radius-only form passes null for both stroke colour and stroke width.
    this(cornerRadius, null, null);
  }

  /**
   * @param cornerRadius Corner radius.
   * @param strokeColor Stroke color.
   * @param strokeWidth Stroke width.
   */
  public RoundedBitmapDisplayer(float cornerRadius, Integer strokeColor, Float strokeWidth) {
    this.cornerRadius = cornerRadius;

    this.strokeColor = strokeColor;
    this.strokeWidth = strokeWidth;
  }

  @Override
  public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
    // The same radius and stroke settings apply whatever the load source, with a fresh drawable
    // per call.
    imageAware.setImageDrawable(new RoundedCornerDrawable(bitmap, cornerRadius, strokeColor, strokeWidth));
  }
}
