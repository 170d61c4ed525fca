/*
 * Runs the launch sequence as a chain of steps. The steps check the app version, validate or start
 * the login session, register a push token, resolve the screen to open next from the launching
 * intent, and show the terms if needed. Each step ends by calling doNextStepOf, which moves by
 * enum order through doStep. Some steps wait on asynchronous results that arrive through loaders,
 * a Firebase task, LiveData observers or the payload view model, and those callbacks carry the
 * chain forward. mNextScreenPendingIntent is filled by the payload step and read by the terms and
 * Done steps, and the activity finishes once that intent is sent or handed to the terms screen.
 */
package com.cisco.android.pems;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.repository.CiscoUserRepository;
import com.cisco.android.content.service.app.CheckAppVersionTaskLoader;
import com.cisco.android.content.service.user.AuthTaskLoader;
import com.cisco.android.pems.setting.TermsActivity;
import com.cisco.android.shortcut.AppShortcut;
import com.cisco.android.shortcut.ShortcutUtils;
import com.cisco.android.util.LocaleUtil;
import com.cisco.android.vm.ServiceCallObserver;
import com.cisco.cia.auth.AuthHelper;
import com.cisco.cia.auth.LoginState;
import com.cisco.cia.auth.profile.CiscoUser;
import com.cisco.disti.data.constant.SystemMessages;
import com.cisco.disti.data.model.LocalProfile;
import com.cisco.disti.data.remote.service.AuthenticationUtils;
import com.cisco.disti.push.UpdateDeviceTokenService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.drarerio.android.app.IntentUtils;
import com.drarerio.android.compat.DrawableCompatUtils;
import com.drarerio.android.content.SimpleLoaderCallbacks;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.net.common.NetworkAvailability;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private static final String LOG_TAG = "SplashActivity";

    /**
     * Loader ids must differ so the version check and the authentication loader are not mistaken
     * for each other by the LoaderManager.
     */
    private static final int LOADER_AUTHENTICATION = 1;
    private static final int LOADER_CHECK_APP_VERSION = 2;

    /**
     * Default shared-preferences key read by checkTerms; when the key is absent the terms screen
     * is shown.
     */
    public static final String PREF_SHOW_TERMS = "show_terms";

    public static final String STATE_IS_FIRST_AUTHENTICATION = "isFirstAuthentication";

    /**
     * Passed to AuthTaskLoader; set when a login intent is validated or a fresh login starts, and
     * kept across recreation via STATE_IS_FIRST_AUTHENTICATION.
     */
    private boolean mIsFirstAuthentication = false;
    /**
     * True from initLogin until onNewIntent delivers the login result; onResume uses it to close
     * the splash if the user comes back without that result.
     */
    private boolean mIsGettingAuthCode = false;
    private ProgressBar mProgressBar;

    /**
     * Target screen resolved by ProceedPayloadViewModel; checkTerms and Done both need it non-null
     * and otherwise loop back to CheckNotificationIntent.
     */
    private PendingIntent mNextScreenPendingIntent = null;

    private ProceedPayloadViewModel mProceedPayloadViewModel;

    /**
     * Reacts to the shared login state after handleUserSession or a login redirect: an invalid
     * token starts login, success loads the profile, failure closes the splash.
     */
    private final Observer<LoginState> loginStateObserver = new Observer<LoginState>() {
        @Override
        public void onChanged(LoginState loginState) {
            if (loginState != null) {
                switch (loginState) {
                    case InvalidToken:
                        initLogin();
                        break;

                    case LoggedIn:
                        // N_MR1 is API 25, the first level with dynamic app shortcuts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            ShortcutUtils.createShortcutsBySettings(SplashActivity.this);
                        }
                        // The login state is reset before the profile is loaded, and the flow
                        // continues only through the profile observer.
                        AuthHelper.clearLoginState();
                        getProfile();
                        break;

                    case LoginFailed:
                        AuthHelper.clearLoginState();
                        Toast.makeText(SplashActivity.this, R.string.cisco_message_not_authorized, Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Null values from the repository are skipped, so the flow waits until a real user arrives
     * before authenticating.
     */
    private final Observer<CiscoUser> ciscoUserObserver = new Observer<CiscoUser>() {
        @Override
        public void onChanged(CiscoUser user) {
            if (user != null) {
                updateProfile(user);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        if (savedInstanceState != null) {
            // A missing key restores as true, so a restored activity is treated as a first
            // authentication unless it saved false.
            mIsFirstAuthentication = savedInstanceState.getBoolean(STATE_IS_FIRST_AUTHENTICATION, true);
        }

        // Both progress and indeterminate drawables are tinted white if present, since a bar may
        // have only one of them; the bar stays hidden until a loading step starts.
        mProgressBar = findViewById(R.id.progressBar);
        if (mProgressBar.getProgressDrawable() != null) {
            DrawableCompatUtils.setColorFilter(mProgressBar.getProgressDrawable(), Color.WHITE,
                    PorterDuff.Mode.SRC_IN);
        }
        if (mProgressBar.getIndeterminateDrawable() != null) {
            DrawableCompatUtils.setColorFilter(mProgressBar.getIndeterminateDrawable(), Color.WHITE,
                    PorterDuff.Mode.SRC_IN);
        }
        mProgressBar.setVisibility(View.INVISIBLE);

        // Observed with this activity as lifecycle owner, so state changes are delivered only
        // while the activity is started.
        AuthHelper.getLoginState().observe(this, loginStateObserver);

        // When the launching intent is a valid login redirect, the version check is skipped and
        // the flow continues from the login state observer instead of doStep.
        if (AuthHelper.validateLoginIntent(this)) {
            mIsFirstAuthentication = true;
        } else {
            doStep(Step.CheckAppVersion);
        }

        mProceedPayloadViewModel = new ViewModelProvider(this).get(ProceedPayloadViewModel.class);
        // The payload result is the only way CheckNotificationIntent advances: a non-null intent
        // is stored and the flow moves to CheckTerms, while a null result or an error only logs
        // and shows a toast, and no step follows.
        mProceedPayloadViewModel.observe(this, new ServiceCallObserver<PendingIntent>() {
            @Override
            public void postIsLoading(boolean isLoading) {
            }

            @Override
            public void postValue(PendingIntent pendingIntent) {
                if (pendingIntent != null) {
                    mNextScreenPendingIntent = pendingIntent;
                    doNextStepOf(Step.CheckNotificationIntent);
                } else {
                    String message = "Next screen pending intent is null.";
                    Analytics.logError(LOG_TAG, message);
                    Toast.makeText(SplashActivity.this, R.string.message_common_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void postError(Exception error) {
                Analytics.logError(LOG_TAG, "Cannot process payload.", error);
                Toast.makeText(SplashActivity.this, R.string.message_common_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Login redirects may arrive here when the activity already exists; any new intent clears the
     * waiting flag so onResume does not finish the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            if (AuthHelper.validateLoginIntent(this, intent)) {
                mIsFirstAuthentication = true;
            }
        }

        mIsGettingAuthCode = false;
    }

    /**
     * Covers a return from the login screen with no redirect: initLogin set the flag, no
     * onNewIntent cleared it, so the splash closes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mIsGettingAuthCode) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_FIRST_AUTHENTICATION, mIsFirstAuthentication);
    }

    /**
     * Picks the step after currentStep by ordinal; for example CheckTerms has ordinal 4, so step
     * 5, Done, runs, and Done itself (ordinal 5) gives 6, which is past the end, so Done runs
     * again.
     */
    private void doNextStepOf(Step currentStep) {
        int nextStepPosition = currentStep.ordinal() + 1;

        if (nextStepPosition < Step.values().length) {
            doStep(Step.values()[nextStepPosition]);
        } else {
            doStep(Step.Done);
        }
    }

    /**
     * Dispatches one step; each step method later calls doNextStepOf itself, directly or from an
     * asynchronous callback.
     */
    private void doStep(Step currentStep) {
        switch (currentStep) {
            case CheckAppVersion:
                checkAppVersion();
                break;

            case HandleUserSession:
                handleUserSession();
                break;

            case RegisterDeviceToken:
                registerDeviceToken();
                break;

            case CheckNotificationIntent:
                checkNotificationIntent();
                break;

            case CheckTerms:
                checkTerms();
                break;

            // Sends the resolved screen and closes the splash even if sending fails; without a
            // resolved screen it goes back to resolving the payload.
            case Done:
                if (mNextScreenPendingIntent != null) {
                    try {
                        mNextScreenPendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        Analytics.logError(LOG_TAG, "Cannot start next activity.");
                        Toast.makeText(SplashActivity.this, R.string.message_common_error, Toast.LENGTH_LONG).show();
                    }
                    finish();
                } else {
                    doStep(Step.CheckNotificationIntent);
                }
                break;
        }
    }

    /**
     * Declaration order is the execution order, because doNextStepOf relies on ordinals;
     * reordering constants changes the flow.
     */
    private enum Step {
        CheckAppVersion,
        HandleUserSession,
        RegisterDeviceToken,
        CheckNotificationIntent,
        CheckTerms,
        Done,
    }

    /**
     * Shows a forced-update dialog when the server response asks for it; otherwise the flow
     * continues to HandleUserSession.
     */
    private void checkAppVersion() {
        mProgressBar.setVisibility(View.VISIBLE);

        LoaderManager.getInstance(this).initLoader(LOADER_CHECK_APP_VERSION, null,
                new SimpleLoaderCallbacks<JSONObject>() {
                    @NonNull
                    @Override
                    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
                        return new CheckAppVersionTaskLoader(SplashActivity.this);
                    }

                    @Override
                    public void onLoadSuccess(@NonNull Loader<JSONObject> loader, JSONObject data) {
                        // Destroying the loader on success means a later initLoader with this id
                        // builds a new CheckAppVersionTaskLoader instead of reusing the cached
                        // result.
                        LoaderManager.getInstance(SplashActivity.this).destroyLoader(LOADER_CHECK_APP_VERSION);

                        if (data != null) {
                            try {
                                // Missing flags default to false, so a response without
                                // isForceUpgrade lets the flow continue.
                                boolean needToUpdate = JSONUtils.optBoolean(data, "isForceUpgrade", false);

                                if (needToUpdate) {
                                    String message = JSONUtils.optString(data, "message");
                                    boolean canLater = JSONUtils.optBoolean(data, "isAbleDownloadLater", false);
                                    String url = JSONUtils.optString(data, "appDownloadUrl");

                                    // For example, a response of isForceUpgrade true and
                                    // isAbleDownloadLater false with no message gets the default
                                    // message and the fallback store address, and it shows only
                                    // the update button.
                                    if (TextUtils.isEmpty(message)) {
                                        message = getString(R.string.default_message_update_app);
                                    }

                                    if (TextUtils.isEmpty(url) || url == null) {
                                        url = "https://play.google.com/store/apps/details?id=com.cisco.android.pems";
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                    builder.setTitle(R.string.app_update);
                                    builder.setMessage(message);
                                    final String finalUrl = url;
                                    // Choosing update opens the download address and closes the
                                    // splash, so the login steps never run.
                                    builder.setPositiveButton(
                                            getResources().getString(R.string.update),
                                            (dialog, which) -> {
                                                IntentUtils.openUrl(SplashActivity.this, finalUrl);
                                                finish();
                                            }
                                    );

                                    // execute next step when dialog is closed
                                    if (canLater) {
                                        builder.setNegativeButton(
                                                getResources().getString(R.string.not_now),
                                                (dialog, which) -> doNextStepOf(Step.CheckAppVersion)
                                        );
                                        builder.setOnCancelListener(
                                                (dialog) -> doNextStepOf(Step.CheckAppVersion)
                                        );
                                    } else {
                                        builder.setOnCancelListener(
                                                (dialog) -> finish()
                                        );
                                    }

                                    builder.create().show();
                                } else {
                                    doNextStepOf(Step.CheckAppVersion);
                                }
                            } catch (Exception ex) {
                                Analytics.logError(LOG_TAG, "Cannot update app.", ex);
                                Toast.makeText(SplashActivity.this, R.string.message_common_error, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } else {
                            Analytics.logError(LOG_TAG, "Error on checking app version. Response is invalid.");
                            Toast.makeText(SplashActivity.this, R.string.message_common_error, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onLoadError(@NonNull Loader<JSONObject> loader, Exception error) {
                        SystemMessages.showMessage(SplashActivity.this, error,
                                (dialog) -> {
                                    if (NetworkAvailability.isAvailable(SplashActivity.this)) {
                                        Intent intent = new Intent(SplashActivity.this, SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                    finish();
                                });
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<JSONObject> loader) {
                    }
                });
    }

    /**
     * The result arrives later as a LoginState through loginStateObserver, not as a return value.
     */
    private void handleUserSession() {
        AuthHelper.validateToken(this);
    }

    /**
     * Anonymous shortcuts replace the signed-in ones while no valid session exists.
     */
    private void initLogin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutUtils.createShortcuts(this, AppShortcut.ANONYMOUS_SET);
        }

        mIsFirstAuthentication = true;
        // Marks that the activity is waiting for an external login result; see onResume and
        // onNewIntent.
        mIsGettingAuthCode = true;

        AuthHelper.login(this);
    }

    /**
     * true is passed to the repository's getUser; each non-null user it emits reaches
     * updateProfile through ciscoUserObserver.
     */
    private void getProfile() {
        mProgressBar.setVisibility(View.VISIBLE);

        CiscoUserRepository repo = new CiscoUserRepository(this);
        repo.getUser(true)
                .observe(this, ciscoUserObserver);
    }

    private void updateProfile(CiscoUser ciscoUser) {
        // Stored user data is cleared only when a different user signs in; for example a stored id
        // "a" and a current id "b" clears it, while no stored id or the same id keeps it.
        final String prevCcoUserId = PrefStore.main(this).getCCOUserId();
        final String currCcoUserId = ciscoUser.getUserId();

        if (prevCcoUserId != null && !prevCcoUserId.equals(currCcoUserId)) {
            AuthenticationUtils.clearUserData(this);
        }

        // The profile travels to the loader through the args bundle, and onCreateLoader reads it
        // back under the same "localProfile" key.
        Bundle extras = new Bundle();
        extras.putParcelable("localProfile", new LocalProfile(LocaleUtil.getSupportedLanguage(this), ciscoUser));

        LoaderManager.getInstance(this).initLoader(LOADER_AUTHENTICATION, extras,
                new SimpleLoaderCallbacks<Void>() {
                    @NonNull
                    @Override
                    public Loader<Void> onCreateLoader(int id, Bundle args) {
                        LocalProfile localProfile = args.getParcelable("localProfile");
                        return new AuthTaskLoader(SplashActivity.this, localProfile, mIsFirstAuthentication);
                    }

                    // The loader is destroyed before the result is passed to the base class, so a
                    // later updateProfile call starts a new authentication instead of reusing this
                    // one.
                    @Override
                    public void onLoadFinished(@NonNull Loader<Void> loader, Void data) {
                        LoaderManager.getInstance(SplashActivity.this).destroyLoader(LOADER_AUTHENTICATION);
                        super.onLoadFinished(loader, data);
                    }

                    // Success continues after HandleUserSession, that is with RegisterDeviceToken;
                    // any error closes the splash with a not-authorized message.
                    @Override
                    public void onLoadSuccess(@NonNull Loader<Void> loader, Void data) {
                        doNextStepOf(Step.HandleUserSession);
                    }

                    @Override
                    public void onLoadError(@NonNull Loader<Void> loader, Exception error) {
                        Toast.makeText(SplashActivity.this, R.string.cisco_message_not_authorized, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<Void> loader) {
                    }
                });
    }

    /**
     * Runs only when a user id is stored; success and failure both advance, so a missing push
     * token never blocks the launch.
     */
    private void registerDeviceToken() {
        final String ccoUserId = PrefStore.main(this).getCCOUserId();

        if (!TextUtils.isEmpty(ccoUserId)) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(token -> {
                        // The token is saved before the update service is started with it and the
                        // stored user id.
                        PrefStore.main(SplashActivity.this)
                                .edit()
                                .putString("notificationToken", token)
                                .apply();

                        startService(UpdateDeviceTokenService.createIntent(SplashActivity.this, true, ccoUserId));
                        doNextStepOf(Step.RegisterDeviceToken);
                    })
                    .addOnFailureListener(e -> {
                        Analytics.logError(LOG_TAG, "Cannot get device token.", e);
                        doNextStepOf(Step.RegisterDeviceToken);
                    });
        } else {
            doNextStepOf(Step.RegisterDeviceToken);
        }
    }

    /**
     * Hands the launching intent to the view model; its result arrives in the observer set up in
     * onCreate.
     */
    private void checkNotificationIntent() {
        mProceedPayloadViewModel.setIntent(getIntent());
        mProceedPayloadViewModel.execute();
    }

    /**
     * On first run, or whenever the preference is still true, the terms screen gets the
     * next-screen intent and replaces the splash; otherwise Done sends it directly.
     */
    private void checkTerms() {
        if (mNextScreenPendingIntent != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean showTerms = prefs.getBoolean(PREF_SHOW_TERMS, true);

            if (showTerms) {
                Intent intent = new Intent(this, TermsActivity.class);
                intent.putExtra(TermsActivity.EXTRA_FIRST_TIME, true);
                intent.putExtra(TermsActivity.EXTRA_ACCEPT_PENDING_INTENT, mNextScreenPendingIntent);
                startActivity(intent);
                finish();
            } else {
                doNextStepOf(Step.CheckTerms);
            }
        } else {
            doStep(Step.CheckNotificationIntent);
        }
    }
}
