/*
 * Ties the local broadcast receiver view model base to the single events-refreshed action from
 * EventActions.
 */
package com.cisco.android.pems.event;

import android.app.Application;

import androidx.annotation.NonNull;

import com.cisco.android.vm.LocalBroadcastReceiverViewModel;

public class RefreshEventsReceiverViewModel extends LocalBroadcastReceiverViewModel {

    public RefreshEventsReceiverViewModel(@NonNull Application application) {
        super(application, EventActions.ACTION_EVENTS_REFRESHED);
    }

}
