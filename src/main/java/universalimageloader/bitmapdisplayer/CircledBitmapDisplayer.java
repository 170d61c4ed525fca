/*
 * Shows every loaded bitmap, memory-cache hits included, by wrapping it in a CircleDrawable
 * instead of setting it directly.
 */
package universalimageloader.bitmapdisplayer;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.drarerio.android.graphics.drawable.CircleDrawable;

public class CircledBitmapDisplayer implements BitmapDisplayer {

  @Override
  public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
    // A new drawable wraps the bitmap on each call.
    imageAware.setImageDrawable(new CircleDrawable(bitmap));
  }
}
