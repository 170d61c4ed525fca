/*
 * Runs a subclass's doInBackground on the AsyncTask thread pool and publishes the outcome through
 * LiveData. execute marks loading, then the task does one of two things. On success it posts the
 * result and clears loading on the main thread. On an exception it passes the exception to
 * ErrorHandlerViewModel's error LiveData and clears loading. observe connects one
 * ServiceCallObserver to both streams. The task holds the view model only weakly, and clearing the
 * view model cancels the task so no result is posted afterwards.
 */
package com.cisco.android.vm;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import java.lang.ref.WeakReference;

/**
 *
 *
 * This class will call {@link #doInBackground()} on a background thread, and then post the result to the observer
 *
 *
 * @param <RESPONSE> type of the result produced by {@link #doInBackground()}
 */

public abstract class AsyncTaskViewModel<RESPONSE> extends ErrorHandlerViewModel {

    private final MutableLiveData<RESPONSE> mServiceCallLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsLoadingLiveData = new MutableLiveData<>();

    /**
     * Only the most recent observer passed to observe receives callbacks.
     */
    private ServiceCallObserver<RESPONSE> mObserver = null;

    private Task<RESPONSE> mTask = null;

    /**
     * Volatile because it is set on the main thread and polled through isCancelled from the
     * background thread.
     */
    private volatile boolean mCancelled = false;

    public AsyncTaskViewModel(Application application) {
        super(application);
    }

    public AsyncTaskViewModel<RESPONSE> observe(LifecycleOwner owner, ServiceCallObserver<RESPONSE> observer) {
        observeException(owner, observer);
        mObserver = observer;
        mIsLoadingLiveData.observe(owner, response -> {
            if (null != mObserver) {
                // A null loading value is reported as false.
                mObserver.postIsLoading(response != null && response);
            }
        });
        mServiceCallLiveData.observe(owner, response -> {
            if (null != mObserver) {
                mObserver.postValue(response);
            }
        });

        // Returned for chaining, e.g. observe(owner, observer).execute().
        return this;
    }

    public void execute() {
        // postValue lets execute be called from any thread.
        mIsLoadingLiveData.postValue(true);
        mTask = new Task<>(this);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected abstract RESPONSE doInBackground() throws Exception;


    @Override
    protected void onCleared() {
        super.onCleared();
        cancelTask();
    }

    protected boolean isCancelled() {
        // Subclasses can poll this inside doInBackground to stop early; mCancelled stays true
        // after the task reference is set to null.
        return mCancelled || (mTask != null && mTask.isCancelled());
    }

    private void cancelTask() {
        if (mTask != null) {
            mCancelled = true;
            // cancel(true) interrupts the worker and makes AsyncTask skip onPostExecute, so
            // nothing is posted after clearing.
            mTask.cancel(true);
            mTask = null;
        }
    }

    private static class Task<RESPONSE> extends AsyncTask<Void, Void, RESPONSE> {

        /**
         * Weak so a running task does not keep a cleared view model alive; if the view model has
         * been collected, the task does nothing.
         */
        private final WeakReference<AsyncTaskViewModel<RESPONSE>> mWeakVM;
        private boolean mIsSuccess = false;

        Task(AsyncTaskViewModel<RESPONSE> viewModel) {
            super();
            mWeakVM = new WeakReference<>(viewModel);
        }

        @Override
        protected RESPONSE doInBackground(Void... voids) {

            final AsyncTaskViewModel<RESPONSE> viewModel = mWeakVM.get();
            RESPONSE result = null;

            if (null != viewModel) {
                try {
                    result = viewModel.doInBackground();
                    mIsSuccess = true;
                } catch (Exception e) {
                    viewModel.setException(e);
                    viewModel.mIsLoadingLiveData.postValue(false);
                    mIsSuccess = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(RESPONSE result) {

            // this code will be executed on the main thread
            super.onPostExecute(result);

            final AsyncTaskViewModel<RESPONSE> viewModel = mWeakVM.get();

            if (null != viewModel) {
                // After an exception, loading was already cleared on the background thread, so
                // only success posts here.
                if (mIsSuccess) {
                    viewModel.mServiceCallLiveData.postValue(result);
                    viewModel.mIsLoadingLiveData.postValue(false);
                }

                viewModel.mTask = null;
            }
        }
    }
}
