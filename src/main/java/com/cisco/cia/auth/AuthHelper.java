/*
 * Coordinates the app's login state. login stores a random state value and starts sign-in, then
 * validateLoginIntent checks the returned code against that state and exchanges it. The token
 * handler's callback then saves encrypted tokens and a timestamp to one preferences file.
 * validateToken later decrypts the stored lifetime, adds it to the saved time, and either reports
 * LoggedIn or starts a refresh. Every outcome goes through one static LiveData that can be posted
 * from any thread and that UI code observes via getLoginState.
 */
package com.cisco.cia.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cisco.cia.Security;
import com.cisco.cia.TokenHandler;
import com.cisco.cia.auth.cloudsso.CIAAuthHelper;
import com.drarerio.android.content.BaseAppPreferences;
import com.drarerio.android.serialize.JSONUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthHelper {

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_STATE = "state";

    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String TOKEN_TYPE = "token_type";
    private static final String EXPIRES_IN = "expires_in";
    private static final String AUTH_DATE = "auth_date";

    /**
     * The same alias is passed to Security for every encrypt and decrypt call in this class.
     */
    private static final String SECURE_ALIAS = "AndroidKeyStore";

    /**
     * postValue is used throughout so background threads can update it; several posts made before
     * the main thread runs collapse into the last value.
     */
    private static MutableLiveData<LoginState> loginState = new MutableLiveData<>();

    private AuthHelper() { }

    public static void login(@NonNull Activity activity) {
        // Resets to Idle first so observers do not keep seeing the result of an earlier attempt.
        loginState.postValue(LoginState.Idle);
        // The sign-in page hands this value back with the code, which tells its answer from a code
        // that another app or link delivers.
        String state = UUID.randomUUID().toString();
        new CIAPreferences(activity).edit().putString(KEY_STATE, state).apply();
        CIAAuthHelper.startOAuthSSO(activity, state);
    }

    public static LiveData<LoginState> getLoginState() {
        return loginState;
    }

    /**
     * Reaches its result along several paths. A missing token, a missing lifetime or an unparsable
     * lifetime gives InvalidToken. An expired token starts RefreshTokenTask, which posts its own
     * state, and otherwise the result is LoggedIn. Example: saved at 10:00:00 with expires_in
     * 3600, the token counts as valid until 11:00:00.
     */
    public static void validateToken(@NonNull Context context) {
        BaseAppPreferences prefs = new CIAPreferences(context);

        String accessToken = prefs.getString(ACCESS_TOKEN, null);

        if (TextUtils.isEmpty(accessToken)) {
            loginState.postValue(LoginState.InvalidToken);

        } else {
            String expiresIn = prefs.getString(EXPIRES_IN, null);

            if (TextUtils.isEmpty(expiresIn)) {
                loginState.postValue(LoginState.InvalidToken);

            } else {

                Security sEncrypt = new Security();
                sEncrypt.createNewKeys();

                int expiresInInt;
                // The stored lifetime is encrypted, so it is decrypted before parsing; a null or
                // non-numeric result makes parseInt throw, which is caught below.
                expiresIn = sEncrypt.decryptString(SECURE_ALIAS, expiresIn);

                try {
                    expiresInInt = Integer.parseInt(expiresIn);

                } catch (Exception e) {
                    loginState.postValue(LoginState.InvalidToken);
                    return;
                }

                // A missing auth date reads as 0, the epoch, so for any ordinary lifetime the
                // expiry lies in the past and a refresh starts.
                long authDate = prefs.getLong(AUTH_DATE, 0);

                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(authDate);

                calendar.add(Calendar.SECOND, expiresInInt);
                Date expiration = calendar.getTime();

                if (expiration.before(new Date())) {
                    // SERIAL_EXECUTOR runs these tasks one at a time, so repeated checks queue up
                    // instead of refreshing in parallel.
                    new RefreshTokenTask(context).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                } else {
                    loginState.postValue(LoginState.LoggedIn);
                }
            }
        }
    }

    public static boolean validateLoginIntent(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        // Uses the Intent that started the activity, which carries the redirect after sign-in.
        return validateLoginIntent(activity, intent);
    }

    @SuppressWarnings("RedundantIfStatement")
    public static boolean validateLoginIntent(@NonNull Context context, @NonNull Intent intent) {
        Uri data = intent.getData();

        if (data != null) {
            String code = data.getQueryParameter("code");
            BaseAppPreferences prefs = new CIAPreferences(context);
            String state = prefs.getString(KEY_STATE, null);

            if (code != null && !code.isEmpty() && state != null && state.equals(data.getQueryParameter("state"))) {
                prefs.edit().remove(KEY_STATE).apply();
                // The handler keeps only the application context, so the exchange does not hold on
                // to the calling activity.
                CIAAuthHelper.exchangeAuthCode(context, new CiscoTokenHandler(context), code);
                return true;
            }
        }

        return false;
    }

    @Nullable
    static String getUserId(@NonNull Context context) {
        BaseAppPreferences prefs = new CIAPreferences(context);
        // The user ID is stored in plain form, unlike the tokens.
        return prefs.getString(KEY_USER_ID);
    }

    static void setUserId(@NonNull Context context, @Nullable String userId) {
        BaseAppPreferences prefs = new CIAPreferences(context);
        prefs.edit().putString(KEY_USER_ID, userId).apply();
    }

    @Nullable
    static String getAccessToken(@NonNull Context context) {
        BaseAppPreferences prefs = new CIAPreferences(context);

        // Null when no token is saved; otherwise the stored value decrypted with the same alias
        // used to encrypt it.
        String accessToken = prefs.getString(ACCESS_TOKEN, null);
        if (accessToken != null) {
            Security sDecrypt = new Security();
            sDecrypt.createNewKeys();
            accessToken = sDecrypt.decryptString(SECURE_ALIAS, accessToken);
        }

        return accessToken;
    }

    @Nullable
    static String getRefreshToken(@NonNull Context context) {
        BaseAppPreferences prefs = new CIAPreferences(context);

        String refreshToken = prefs.getString(REFRESH_TOKEN, null);
        if (refreshToken != null) {
            Security sDecrypt = new Security();
            sDecrypt.createNewKeys();
            refreshToken = sDecrypt.decryptString(SECURE_ALIAS, refreshToken);
        }

        return refreshToken;
    }

    /**
     * Encrypts each non-null value of the JSON object and keeps null for the rest. Only the four
     * known token keys are then stored; any other key is encrypted and dropped.
     */
    public static void updateTokens(@NonNull Context context, @NonNull JSONObject tokens) throws JSONException {
        HashMap<String, String> encryptedTokens = new HashMap<>();

        Security sEncrypt = new Security();
        sEncrypt.createNewKeys();

        for(Iterator<String> iter = tokens.keys(); iter.hasNext();) {
            String key = iter.next();
            String value = JSONUtils.optString(tokens, key);

            String encrypted = null;
            if(value != null) {
                encrypted = sEncrypt.encryptString(SECURE_ALIAS, value);
            }

            encryptedTokens.put(key, encrypted);
        }

        updateTokens(context, encryptedTokens);
    }

    /**
     * Also records the current time as the auth date, the starting point to which validateToken
     * adds expires_in; a key absent from the map is stored as null.
     */
    private static void updateTokens(@NonNull Context context, @NonNull HashMap<String, String> tokens){
        BaseAppPreferences prefs = new CIAPreferences(context);
        prefs.edit()
                .putString(ACCESS_TOKEN, tokens.get(ACCESS_TOKEN))
                .putString(REFRESH_TOKEN, tokens.get(REFRESH_TOKEN))
                .putString(TOKEN_TYPE, tokens.get(TOKEN_TYPE))
                .putString(EXPIRES_IN, tokens.get(EXPIRES_IN))
                .putDate(AUTH_DATE, new Date())
                .apply();
    }

    static void updateLoginState(LoginState state) {
        loginState.postValue(state);
    }

    public static void clearLoginState() {
        loginState.postValue(LoginState.Idle);
    }

    public static void clearUserSession(@NonNull Context context) {
        BaseAppPreferences prefs = new CIAPreferences(context);
        // Clears the whole preferences file, including the pending state, the user ID and every
        // token.
        prefs.edit().clear().apply();

        loginState.postValue(LoginState.Idle);
    }

    /**
     * Every helper here reads and writes this one preferences file, named "CIA".
     */
    private static class CIAPreferences extends BaseAppPreferences {

        CIAPreferences(Context context) {
            super(context, "CIA");
        }

    }

    /**
     * Receives TokenHandler's result. On status 200 it saves the map, already encrypted by
     * TokenHandlerAsync, and posts LoggedIn; any other status posts LoginFailed. If the context
     * has been collected, nothing is posted.
     */
    private static class CiscoTokenHandler extends TokenHandler {

        private final WeakReference<Context> contextReference;

        CiscoTokenHandler(@NonNull Context context) {
            contextReference = new WeakReference<>(context.getApplicationContext());
        }

        @Override
        public void token(int httpCodeResponse, HashMap<String, String> encryptedTokens) {
            Context context = contextReference.get();
            if (context != null) {

                if (httpCodeResponse == 200) {
                    updateTokens(context, encryptedTokens);
                    loginState.postValue(LoginState.LoggedIn);

                } else {
                    loginState.postValue(LoginState.LoginFailed);
                }
            }
        }

        @Override
        public void soap(int httpCodeResponse, HashMap<String, String> encryptedTokens) {
            // not used
        }
    }
}
