/*
 * ViewModel that turns a launch Intent's push payload into a PendingIntent off the main thread;
 * setIntent supplies the Intent that doInBackground reads. With no Intent, or when
 * OPayloadHandler.proceed returns null, it falls back to a PendingIntent that opens
 * CiscoEventsActivity.
 */
package com.cisco.android.pems;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.cisco.android.pems.event.CiscoEventsActivity;
import com.cisco.android.util.PendingIntentCompat;
import com.cisco.android.vm.AsyncTaskViewModel;
import com.cisco.disti.push.OPayload;
import com.cisco.disti.push.OPayloadHandler;

public class ProceedPayloadViewModel extends AsyncTaskViewModel<PendingIntent> {

    private Intent intent;

    public ProceedPayloadViewModel(Application application) {
        super(application);
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    protected PendingIntent doInBackground() {
        if (intent == null) {
            return createDefaultPendingIntent();
        }
        OPayload payload = new OPayload(intent);
        // Both callbacks are empty, so only the returned PendingIntent matters.
        PendingIntent pendingIntent = OPayloadHandler.proceed(getApplication(), payload, (id, notificationType, message, intent) -> {},
                error -> {});
        if (pendingIntent == null) {
            pendingIntent = createDefaultPendingIntent();
        }
        return pendingIntent;
    }

    private PendingIntent createDefaultPendingIntent() {
        Intent notificationIntent = CiscoEventsActivity.createIntent(getApplication());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time; the compat helper adjusts the flags for immutability.
        int pendingIntentFlags = PendingIntentCompat.getImmutableCompatFlags(PendingIntent.FLAG_UPDATE_CURRENT);
        return PendingIntent.getActivity(getApplication(), 0, notificationIntent, pendingIntentFlags);
    }

}
