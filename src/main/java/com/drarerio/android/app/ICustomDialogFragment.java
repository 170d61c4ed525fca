package com.drarerio.android.app;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

/**
 * A dialog fragment whose settings are held in a builder.
 *
 * @param <BUILDER> The builder class type of the dialog fragment this interface is describing.
 */
public interface ICustomDialogFragment<BUILDER> extends DialogInterface {

    /**
     * Should match the version of this method on DialogFragment.
     *
     * @param manager Should match the version of this method on DialogFragment.
     */
    void show(FragmentManager manager);

    /**
     * Should match the version of this method on DialogFragment.
     *
     * @param manager Should match the version of this method on DialogFragment.
     * @param tag Should match the version of this method on DialogFragment.
     */
    void show(FragmentManager manager, String tag);

    /**
     * Sets the builder holding the settings of the dialog.
     *
     * @param builder The builder holding the settings of the dialog.
     */
    void setBuilder(BUILDER builder);

    /**
     * @return The builder holding the settings of the dialog.
     */
    BUILDER getBuilder();
}
