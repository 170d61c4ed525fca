/*
 * For the view model's lifetime, listens to local broadcasts with the actions given at
 * construction. Each matching Intent goes to one observer through OneTimeLiveData, so an intent is
 * delivered once and not replayed to later observers. The receiver is registered in the
 * constructor and unregistered in onCleared.
 */
package com.cisco.android.vm;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public abstract class LocalBroadcastReceiverViewModel extends AndroidViewModel {

    private final ArrayList<String> mActions = new ArrayList<>();
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again against the stored list; a null intent or any other action
            // is ignored.
            if (intent != null && mActions.contains(intent.getAction())) {
                // OneTimeLiveData drops values until observe has been called, so broadcasts
                // received earlier are lost.
                mLiveData.postValue(intent);
            }
        }
    };

    private final OneTimeLiveData<Intent> mLiveData = new OneTimeLiveData<>();

    public LocalBroadcastReceiverViewModel(Application application, String... actions) {
        super(application);
        // Register the receiver for the given actions with the local broadcast manager
        IntentFilter intentFilter = new IntentFilter();

        // With no actions, mActions stays empty and onReceive never posts.
        if (actions != null && actions.length > 0) {
            for (String action : actions) {
                intentFilter.addAction(action);
                mActions.add(action);
            }
        }

        LocalBroadcastManager.getInstance(application).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onCleared() {
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(mBroadcastReceiver);
        super.onCleared();
    }

    public void observe(LifecycleOwner lifecycleOwner, Observer<Intent> observer) {
        mLiveData.observe(lifecycleOwner, observer);
    }
}
