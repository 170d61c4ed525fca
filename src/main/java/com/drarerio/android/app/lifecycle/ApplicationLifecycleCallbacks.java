/*
 * Listener contract that ApplicationLifecycleHandler notifies on foreground entry, UI hiding, and
 * application close.
 */
package com.drarerio.android.app.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface ApplicationLifecycleCallbacks {
    void onForeground(@NonNull Activity activity);

    void inBackground();

    void onApplicationClosed();
}
