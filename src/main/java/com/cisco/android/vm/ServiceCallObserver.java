/*
 * Receives loading changes, results and errors from AsyncTaskViewModel.
 */
package com.cisco.android.vm;

public interface ServiceCallObserver<RESPONSE> extends ExceptionObserver {
    void postIsLoading(boolean isLoading);
    void postValue (RESPONSE response);
}
