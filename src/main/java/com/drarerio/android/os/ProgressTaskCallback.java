package com.drarerio.android.os;

/**
 * A {@link TaskCallback} that also receives progress updates and messages from a task.
 * 
 * @param <Progress>
 *            the type of progress values passed to onProgress
 * @param <Result>
 *            the type argument used for onTaskComplete(Result result)
 */
public interface ProgressTaskCallback<Progress, Result> extends TaskCallback<Result> {

    /**
     * Receives a message sent by the task.
     * 
     * @param message
     */
    void onMessageSent(String message);

    /**
     * Receives the first progress value published by the task.
     * 
     * @param progress
     */
    void onProgress(Progress progress);
}
