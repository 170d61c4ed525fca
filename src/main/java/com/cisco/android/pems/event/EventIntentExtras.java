package com.cisco.android.pems.event;

/**
 * The following variables can be passed (as &quot;extras&quot;) in an event intent.
 */
public interface EventIntentExtras {


    /**
     * Key for a boolean extra, prefixed with the interface's full name to avoid clashes.
     */
    public static final String IS_PAST_EVENT = EventIntentExtras.class.getName() + ".isPastEventExtra";

}
