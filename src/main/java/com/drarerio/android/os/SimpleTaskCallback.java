package com.drarerio.android.os;

/**
 * A simple callback with empty implementations of the methods so you don't have to implement anything you don't need.
 */
@Deprecated
public class SimpleTaskCallback<Result> implements TaskCallback<Result> {

    /**
     * Every method here does nothing; subclasses override only the callbacks they need.
     */
    @Override
    public void onTaskComplete(Result result) {

    }

    @Override
    public void onTaskError(Exception exception) {
        
    }
    
    @Override
    public void onTaskPreLoad(CallbackAsyncTask<?, ?, ?> task) {
        
    }
}
