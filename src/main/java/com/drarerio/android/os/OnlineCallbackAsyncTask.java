package com.drarerio.android.os;

import android.content.Context;

import com.drarerio.net.common.NetworkAvailability;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;

/**
 * An AsyncTask implementation with convenience methods for detecting network connectivity before doing certain work.
 */
@Deprecated
public abstract class OnlineCallbackAsyncTask<Param, Progress, Result> extends
        CallbackAsyncTask<Param, Progress, Result> {

    /**
     * Construct this task with a required Context
     * 
     * @param context
     *            a context for the task
     */
    public OnlineCallbackAsyncTask(Context context) {
        // The context must be non-null, since the superclass calls getApplicationContext on it.
        super(context);
    }

    /**
     * Checks connectivity and then delegates to doOnline or doOffline. Returns null if the context is gone.
     * 
     * @param params
     *            the parameters to pass to doOnline or doOffline
     */
    @Override
    protected final Result doInBackground(Param[] params) {
        Context context = getContext();
        // When the context is no longer available, neither handler runs and no exception is set,
        // so the delegate receives onTaskComplete with null.
        if (context != null) {
            if (NetworkAvailability.isAvailable(context)) {
                return doOnline(context, params);
            } else {
                return doOffline(context, params);
            }
        }
        return null;
    }

    /**
     * Default handler when the device is offline. This method runs on a background thread.
     * 
     * @param params
     *            the parameters used for doOffline
     * @return the result after doOffline completes
     */
    protected Result doOffline(Context context, Param... params) {
        // Recording the error makes onPostExecute call onTaskError instead of onTaskComplete with
        // the null result.
        setException(new RestException(RestErrorType.NO_INTERNET_CONNECTION, "No internet connection."));
        return null;
    }

    /**
     * Override this method to perform an io operation. This method runs on a background thread.
     * 
     * @param params
     *            the parameters used for doOnline
     * @return the result after doOnline completes
     */
    protected abstract Result doOnline(Context context, Param... params);
}
