/*
 * Loader base that checks network availability before loading. When the device is offline it skips
 * super.onLoadInBackground, stores a NO_INTERNET_CONNECTION RestException with a localized message
 * through setException, and returns null, so callers must read the stored exception rather than
 * treat null as an empty result.
 */
package com.cisco.android.content;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarerio.android.content.BaseAsyncTaskLoader;
import com.drarerio.net.R;
import com.drarerio.net.common.NetworkAvailability;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;

public abstract class BaseOnlineAsyncTaskLoader<T> extends BaseAsyncTaskLoader<T> {

  public BaseOnlineAsyncTaskLoader(@NonNull Context context) {
    super(context);
  }

  @Override
  protected T onLoadInBackground() {
    if (NetworkAvailability.isAvailable(getContext())) {
      return super.onLoadInBackground();
    } else {
      setException(new RestException(RestErrorType.NO_INTERNET_CONNECTION,
          getContext().getString(R.string.message_no_internet_connection)));
      return null;
    }
  }
}
