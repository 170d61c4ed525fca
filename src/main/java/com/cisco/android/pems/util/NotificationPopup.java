/*
 * Shows a one-off alert dialog, posted from anywhere, in whichever registered activity is active
 * to receive it. notify stores a single pending item and posts true to a shared LiveData, and each
 * activity registered through register observes it with its own lifecycle. The first observer to
 * run displayDialog shows the dialog and clears the item, so later deliveries find nothing to
 * show. Both steps lock on the class.
 */
package com.cisco.android.pems.util;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.cisco.android.pems.R;
import com.drarerio.android.app.AlertDialogFragment;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class NotificationPopup {

    private static final String LOG_TAG = "NotificationPopup";

    /**
     * Weak keys let activities be garbage-collected, while the map still prevents a second
     * observer for the same activity.
     */
    private static final WeakHashMap<FragmentActivity, Observer<Boolean>> activityObserver = new WeakHashMap<>();

    /**
     * Only the newest notification is kept; calling notify before the previous item is shown
     * replaces it.
     */
    private static PopupItem popupItem = null;

    /**
     * Its value is always true and serves only as a trigger. Because postValue merges posts made
     * before dispatch, several quick notify calls produce one dialog showing the last message.
     */
    private static final MutableLiveData<Boolean> notifiedLiveData = new MutableLiveData<>();

    private static class PopupItem {
        private final String message;
        private final CharSequence actionLabel;
        private final PendingIntent pendingIntent;

        PopupItem(String message, CharSequence actionLabel, PendingIntent pendingIntent) {
            this.message = message;
            this.actionLabel = actionLabel;
            this.pendingIntent = pendingIntent;
        }
    }

    /**
     * Holds the activity weakly so the observer does not keep it alive; a collected activity is
     * skipped.
     */
    private static class PopupObserver implements Observer<Boolean> {

        private final WeakReference<FragmentActivity> activityWeakReference;

        PopupObserver(FragmentActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onChanged(Boolean aBoolean) {
            FragmentActivity act = activityWeakReference.get();
            if (act != null) {
                displayDialog(act);
            }
        }
    }

    /**
     * Observing with the activity as lifecycle owner means the dialog appears only while the
     * activity is at least started, and the observer is removed when it is destroyed. A pending
     * value is delivered when the activity next becomes active.
     */
    public static void register(FragmentActivity activity) {
        Observer<Boolean> ob = activityObserver.get(activity);
        if (ob == null) {
            ob = new PopupObserver(activity);
            notifiedLiveData.observe(activity, ob);
            activityObserver.put(activity, ob);
        }
    }

    /**
     * postValue hands the trigger to the main thread, so this can be called from background
     * threads.
     */
    public static synchronized void notify(String message, CharSequence actionLabel, PendingIntent pendingIntent) {
        popupItem = new PopupItem(message, actionLabel, pendingIntent);
        notifiedLiveData.postValue(true);
    }

    private static synchronized void displayDialog(FragmentActivity activity) {
        if (popupItem != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);

            builder.setMessage(popupItem.message);

            OnPositiveClickListener onPositiveClickListener = null;

            if (popupItem.pendingIntent != null) {
                onPositiveClickListener = new OnPositiveClickListener(popupItem.pendingIntent);
            }

            // With a pending intent, the dialog offers the action, labelled with actionLabel or
            // with OK when that is empty, plus a Close button.
            if (onPositiveClickListener != null) {
                if (!TextUtils.isEmpty(popupItem.actionLabel)) {
                    builder.setPositiveButton(popupItem.actionLabel, onPositiveClickListener);
                } else {
                    builder.setPositiveButton(R.string.ok, onPositiveClickListener);
                }
                builder.setNegativeButton(R.string.close, null);
            } else {
                // Without a pending intent, only a Close button is shown, as the positive button
                builder.setPositiveButton(R.string.close, null);
            }

            builder.show(activity.getSupportFragmentManager());

            // Clearing the item means it is shown once, even if several activities are notified.
            popupItem = null;
        }
    }

    /**
     * Fires the stored PendingIntent when the positive button is pressed.
     */
    private static class OnPositiveClickListener implements DialogInterface.OnClickListener {

        private final PendingIntent targetPendingIntent;

        OnPositiveClickListener(PendingIntent pendingIntent) {
            this.targetPendingIntent = pendingIntent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                targetPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // Do nothing
            }
        }
    }
}
