/*
 * Receives a task's result with its type tag, or its failure.
 */
package com.cisco.android.content.service;

public interface TaskCallback<RESULT> {
	public void onTaskComplete(RESULT result, int type);

    public void onTaskError(Exception exception);
}
