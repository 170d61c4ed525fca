package com.cisco.android.pems.event;

/**
 * Interface used for intent actions that belong to EventActions.
 */
public interface EventActions {

    /**
     * Prefixed with the interface's full name to keep the action string unique.
     */
    public static final String ACTION_EVENTS_REFRESHED = EventActions.class.getName() + ".ACTION_EVENTS_REFRESHED";

}
