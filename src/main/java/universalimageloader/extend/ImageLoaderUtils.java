package universalimageloader.extend;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class ImageLoaderUtils {

  private ImageLoaderUtils() {
  }

  /**
   * @return Preconfigured (but still customizable) Builder for {@link DisplayImageOptions}.
   */
  public static DisplayImageOptions.Builder getDefaultBuilder() {
    // Subsamples by powers of two, so a 2000px-wide image for a 400px view decodes at 1/4, i.e.
    // 500px.
    return new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
  }

  /**
   * @return Preconfigured (but still customizable) DisplayImageOptions.
   */
  public static DisplayImageOptions getDefaultOptions() {
    return getDefaultBuilder().build();
  }
}
