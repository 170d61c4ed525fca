/*
 * Callback receiving exceptions that ErrorHandlerViewModel forwards on the main thread.
 */
package com.cisco.android.vm;

public interface ExceptionObserver {
    void postError(Exception exception);
}
