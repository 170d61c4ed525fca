package com.drarerio.android.os;

/**
 * Receives lifecycle callbacks from a {@link CallbackAsyncTask} on the UI thread.
 * 
 * @param <Result>
 *            the type argument used for onTaskComplete(Result result)
 */
@Deprecated
public interface TaskCallback<Result> {

    /**
     * Passes the task that is about to be executed.
     * 
     * @param task
     */
    void onTaskPreLoad(CallbackAsyncTask<?, ?, ?> task);

    /**
     * Passes the results retrieved when the task completes successfully via the onPostExecute method.
     * 
     * @param result
     */
    void onTaskComplete(Result result);

    /**
     * Passes the exception retrieved when the task does not complete successfully via the onPostExecute method.
     * 
     * @param exception
     */
    void onTaskError(Exception exception);
}
