/*
 * Loads the signed-in user's profile in the background and shares it through one static LiveData
 * and one static cached value, so every instance sees the same state. getUser either starts a
 * GetProfileTask on the serial executor or republishes the cached user. clearUserCache empties the
 * cache and publishes null. A failed profile load also logs the user out and clears the cache.
 */
package com.cisco.android.content.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cisco.cia.auth.GetProfileTask;
import com.cisco.cia.auth.profile.CiscoUser;
import com.cisco.disti.data.remote.service.AuthenticationUtils;
import com.drarerio.android.os.SimpleTaskCallback;
import com.drarerio.util.NullSafety;

import java.lang.ref.WeakReference;

public final class CiscoUserRepository {
    private final WeakReference<Context> contextReference;
    private static CiscoUser cacheUser;
    private static MutableLiveData<CiscoUser> user = new MutableLiveData<>();

    public CiscoUserRepository(Context context) {
        // Only the application context is kept, and weakly, so the repository never holds an
        // activity.
        this.contextReference = new WeakReference<>(context.getApplicationContext());
    }

    public LiveData<CiscoUser> getUser(boolean forceClearCache) {
        if (CiscoUserRepository.cacheUser == null || forceClearCache) {
            // Each fetch replaces the shared LiveData, so observers of an earlier returned
            // instance miss this result and callers must observe the returned object.
            CiscoUserRepository.user = new MutableLiveData<>();
            final Context context = contextReference.get();
            if (context != null) {
                final GetProfileTask getProfileTask = new GetProfileTask(context);
                getProfileTask.setDelegate(new SimpleTaskCallback<CiscoUser>() {
                    @Override
                    public void onTaskComplete(final CiscoUser result) {
                        super.onTaskComplete(result);
                        CiscoUserRepository.cacheUser = result;
                        CiscoUserRepository.user.postValue(result);
                    }

                    @Override
                    public void onTaskError(final Exception e) {
                        super.onTaskError(e);
                        // Logout runs only if the context is still reachable.
                        NullSafety.of(contextReference.get(), AuthenticationUtils::logout);
                        CiscoUserRepository.cacheUser = null;
                        CiscoUserRepository.user.postValue(null);
                    }
                });
                getProfileTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                // The context is already gone, so null is published instead of fetching.
                CiscoUserRepository.user.postValue(null);
            }
        } else {
            // postValue delivers on the main thread after this method returns, even though the
            // value is already cached.
            CiscoUserRepository.user.postValue(CiscoUserRepository.cacheUser);
        }
        return CiscoUserRepository.user;
    }

    public static void clearUserCache() {
        CiscoUserRepository.cacheUser = null;
        CiscoUserRepository.user.postValue(null);
    }
}
