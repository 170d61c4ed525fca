/*
 * Records, off the main thread, that a user picked a search suggestion. Callers build the start
 * Intent with createIntent, which stores the entity and keyword as extras. The IntentService
 * worker thread then reads both back and passes them to SettingService.trackSelectSuggestion. JSON
 * and REST failures are dropped, so the caller never learns the outcome.
 */
package com.cisco.android.content.service.setting;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cisco.disti.data.remote.service.SettingService;
import com.drarerio.net.common.RestException;

import org.json.JSONException;

public class TrackSelectSuggestionIntentService extends IntentService {

    private static final String LOG_TAG = TrackSelectSuggestionIntentService.class.getSimpleName();

    private static final String EXTRA_ENTITY = "entity";
    private static final String EXTRA_KEYWORD = "keyword";

    /**
     * Either value may be null; onHandleIntent passes whatever it reads straight to the service
     * unchecked.
     */
    public static Intent createIntent(Context context, String entity, String keyword) {
        return new Intent(context, TrackSelectSuggestionIntentService.class)
                .putExtra(EXTRA_ENTITY, entity)
                .putExtra(EXTRA_KEYWORD, keyword);
    }

    public TrackSelectSuggestionIntentService() {
        super(TrackSelectSuggestionIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null Intent carries no extras, so there is nothing to track.
        if (intent == null) {
            return;
        }
        String entity = intent.getStringExtra(EXTRA_ENTITY);
        String keyword = intent.getStringExtra(EXTRA_KEYWORD);

        SettingService settingService = new SettingService(this);

        try {
            settingService.trackSelectSuggestion(entity, keyword);
        } catch (JSONException | RestException e) {
            //ignored
        }
    }

}
