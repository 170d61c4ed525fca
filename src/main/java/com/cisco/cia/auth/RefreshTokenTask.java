/*
 * Uses the stored refresh token to renew the session in the background and posts the outcome to
 * AuthHelper's login state.
 */
package com.cisco.cia.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cisco.cia.auth.cloudsso.TokenOAuthService;
import com.drarerio.android.os.CallbackAsyncTask;
import com.drarerio.net.common.RestException;

class RefreshTokenTask extends CallbackAsyncTask<Void, Void, Void> {

    RefreshTokenTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Stays Idle only when the context is gone.
        LoginState state = LoginState.Idle;

        Context context = getContext();
        if (context != null) {
            String refreshToken = AuthHelper.getRefreshToken(context);

            // A missing token, a false result or a RestException each give InvalidToken; only a
            // true result gives LoggedIn.
            if (refreshToken != null) {
                try {
                    TokenOAuthService tokenOAuthService = new TokenOAuthService(context);
                    if (tokenOAuthService.refreshToken(refreshToken)) {
                        state = LoginState.LoggedIn;

                    } else {
                        state = LoginState.InvalidToken;
                    }
                } catch (RestException e) {
                    state = LoginState.InvalidToken;
                }

            } else {
                state = LoginState.InvalidToken;
            }
        }

        // Posted from the background thread, which postValue allows.
        AuthHelper.updateLoginState(state);
        return null;
    }
}
