/*
 * Loads the signed-in user's profile in the background. It decrypts the access token, and when no
 * user ID is cached it asks the token service for one and saves it. It then fetches the profile
 * with the token and the ID. Errors from either service go to setException and leave the result
 * null, and a null result posts LoginFailed to AuthHelper's login state.
 */
package com.cisco.cia.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cisco.cia.auth.cloudsso.TokenOAuthService;
import com.cisco.cia.auth.profile.CiscoUser;
import com.cisco.cia.auth.profile.ProfileService;
import com.drarerio.android.os.CallbackAsyncTask;
import com.drarerio.net.common.RestException;

public class GetProfileTask extends CallbackAsyncTask<Void, Void, CiscoUser> {

    private static final String LOG_TAG = "Get Profile";

    public GetProfileTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected CiscoUser doInBackground(Void... params) {
        CiscoUser user = null;

        Context context = getContext();
        // Without a context or a saved access token, no request is made and the user stays null.
        if (context != null) {
            String accessToken = AuthHelper.getAccessToken(context);
            if (accessToken != null) {
                String userId = AuthHelper.getUserId(context);
                if (userId == null) {
                    try {
                        TokenOAuthService tokenOAuthService = new TokenOAuthService(context);
                        userId = tokenOAuthService.getUserId(accessToken);
                        // Only a non-null ID is cached, so a failed lookup is tried again on the
                        // next run.
                        if (userId != null) {
                            AuthHelper.setUserId(context, userId);
                        }

                    } catch (RestException e) {
                        setException(e);
                    }
                }

                // Skipped when the lookup threw or returned null, leaving the user null.
                if (userId != null) {
                    try {
                        String uid = "com.cisco.android.pems";

                        ProfileService profileService = new ProfileService(context);
                        user = profileService.getUserProfile(uid, accessToken, userId);

                    } catch (RestException e) {
                        setException(e);
                    }
                }
            }
        }

        return user;
    }

    @Override
    protected void onPostExecute(CiscoUser user) {
        super.onPostExecute(user);

        // Only failure changes the login state; a successful load posts nothing.
        if (user == null) {
            AuthHelper.updateLoginState(LoginState.LoginFailed);
        }
    }
}
