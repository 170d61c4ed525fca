/*
 * Immutable snapshot of a paging load, posted by the data source and observed by the list screen.
 * Instances are built only through the three static factories, and only the error factory attaches
 * an exception.
 */
package com.cisco.android.pems.promotion;

public class LoadState
{
    public enum State
    {
        LOADING,
        LOADED,
        ERROR
    }


    private final State state;
    private final Exception exception;


    public State getState()
    {
        return state;
    }


    /**
     * Null unless the state is ERROR.
     */
    public Exception getException()
    {
        return exception;
    }


    private LoadState(final State state, final Exception exception)
    {
        this.state = state;
        this.exception = exception;
    }


    public static LoadState loading()
    {
        return new LoadState(State.LOADING, null);
    }


    public static LoadState loaded()
    {
        return new LoadState(State.LOADED, null);
    }


    public static LoadState error(final Exception exception)
    {
        return new LoadState(State.ERROR, exception);
    }

}
