/*
 * Background loader that signs in the given profile through UserService and, when needed,
 * refetches the user's settings. Errors are never thrown to the caller; each is stored with
 * setException and the result is always null, so callers must check the loader's exception rather
 * than the return value.
 */
package com.cisco.android.content.service.user;

import android.content.Context;

import com.cisco.android.content.BaseOnlineAsyncTaskLoader;
import com.cisco.disti.data.model.LocalProfile;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.remote.service.UserService;
import com.cisco.disti.data.remote.service.UserSettingService;

public class AuthTaskLoader extends BaseOnlineAsyncTaskLoader<Void> {

    private static final String LOG_TAG = AuthTaskLoader.class.getSimpleName();

    private final LocalProfile mProfile;
    private final boolean mIsFirstAuthentication;

    public AuthTaskLoader(Context context, LocalProfile profile, boolean isFirstAuthentication) {
        super(context);

        mProfile = profile;
        mIsFirstAuthentication = isFirstAuthentication;
    }

    @Override
    public Void loadInBackground() {
        try {
            new UserService(getContext()).authenticate(mProfile);
        } catch (Exception e) {
            setException(e);
            return null;
        }

        // Settings are refetched on a first sign-in or when FilterSetting holds no data. The cache
        // is cleared first so the fetch starts from empty. This step is reached only after
        // authentication succeeded.
        if (mIsFirstAuthentication || !FilterSetting.getInstance().isHasData()) {
            FilterSetting.getInstance().clearCache();
            try {
                new UserSettingService(getContext()).getUserSetting();
            } catch (Exception e) {
                setException(e);
            }
        }
        return null;
    }

}
