/*
 * Shows images that were not served from the memory cache through a RenderScript Gaussian blur. It
 * then displays the blurred copy. Memory-cache hits, and any bitmap whose blur fails, are shown
 * unblurred.
 */
package universalimageloader.bitmapdisplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.cisco.analytics.Analytics;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class BlurredBitmapDisplayer implements BitmapDisplayer {

  private static final String LOG_TAG = "BlurredBitmapDisplayer";

  private final Context mContext;
  private final float mRadius;

  public BlurredBitmapDisplayer(Context context, float radius) {
    mContext = context;
    mRadius = radius;
  }

  @Override
  public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
    // A bitmap from the memory cache is shown as-is, so the blur runs only for disk or network
    // loads.
    if (loadedFrom == LoadedFrom.MEMORY_CACHE) {
      imageAware.setImageBitmap(bitmap);
    }
    else {
      RenderScript rs = null;
      try {
        // Destination bitmap that receives the blurred pixels copied back from the output
        // allocation.
        Bitmap output = Bitmap.createBitmap(bitmap);

        rs = RenderScript.create(mContext);
        Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
        // The output allocation takes the input's type, so its size and pixel element match the
        // source.
        Allocation out = Allocation.createTyped(rs, input.getType());

        // The U8_4 element is four 8-bit channels per pixel, matching a four-channel bitmap such
        // as ARGB_8888.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        // ScriptIntrinsicBlur accepts radii above 0 up to 25. An out-of-range value throws, which
        // the catch turns into showing the original.
        script.setRadius(mRadius);
        script.forEach(out);

        out.copyTo(output);
        script.destroy();
        input.destroy();
        out.destroy();

        imageAware.setImageBitmap(output);
      }
      catch (Exception e) {
        // Any failure while blurring is logged, and the unblurred source is displayed instead.
        Analytics.logError(LOG_TAG, "Cannot blur image.", e);
        imageAware.setImageBitmap(bitmap);
      }
      finally {
        // rs stays null when copying the bitmap or creating the context threw first.
        if (rs != null) {
          rs.destroy();
        }
      }
    }
  }
}
