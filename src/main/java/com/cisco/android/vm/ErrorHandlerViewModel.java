/*
 * Holds the latest exception in LiveData and forwards it to a single ExceptionObserver on the main
 * thread, whichever thread setException was called from.
 */
package com.cisco.android.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

public class ErrorHandlerViewModel extends AndroidViewModel {

    private static final String LOG_TAG = ErrorHandlerViewModel.class.getSimpleName();

    private ExceptionObserver mExceptionObserver = null;

    private final MutableLiveData<Exception> mLiveException = new MutableLiveData<>();

    public ErrorHandlerViewModel(@NonNull Application application) {
        super(application);
    }

    public void observeException(LifecycleOwner owner, ExceptionObserver observer) {
        // A later call replaces the observer that receives errors.
        mExceptionObserver = observer;
        mLiveException.observe(owner,
                exception -> {
                    if (null != mExceptionObserver) {
                        mExceptionObserver.postError(exception);
                    }
                });
    }

    protected void setException(Exception e) {
        // postValue allows background threads; if several exceptions are posted before delivery,
        // only the last reaches the observer.
        mLiveException.postValue(e);
    }
}
