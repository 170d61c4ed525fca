/*
 * Routes both URL span clicks and view clicks to one callback, onRegionalProfileAction, which
 * receives the profile given at construction; subclasses supply only that method.
 */
package com.cisco.android.pems.locator;

import android.view.View;

import com.cisco.android.text.URLSpanNoUnderline;
import com.cisco.disti.data.model.RegionalProfile;

/**
 * Listens for Click on Regional item.
 */
abstract class OnRegionalActionClickListener implements URLSpanNoUnderline.OnURLClickListener, View.OnClickListener {
    private final RegionalProfile regionalProfile;
    OnRegionalActionClickListener(RegionalProfile regionalProfile) {
        this.regionalProfile = regionalProfile;
    }

    /**
     * Final and ignores the widget and url; onClick is not final, so subclasses may override it.
     */
    @Override
    public final void onURLClicked(View widget, String url) {
        onRegionalProfileAction(regionalProfile);
    }

    @Override
    public void onClick(View v) {
        onRegionalProfileAction(regionalProfile);
    }
    protected abstract void onRegionalProfileAction(RegionalProfile regionalProfile);
}
