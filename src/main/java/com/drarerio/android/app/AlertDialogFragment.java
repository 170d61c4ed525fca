/*
 * Shows an alert dialog built from the settings of a parcelable Builder attached to the fragment.
 * Builder.create makes a fragment and hands itself over through setBuilder, and show creates the
 * fragment and shows it at once, with a null tag in the one-argument form. onCreateDialog then
 * reads the theme, title, message, button texts and cancelable flag from that builder.
 */
package com.drarerio.android.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

/**
 * An alert dialog (title, message and up to three buttons) kept in a fragment, so it survives
 * re-creation. It is configured and shown through AlertDialogFragment.Builder.
 */
public class AlertDialogFragment extends BaseDialogFragment<AlertDialogFragment, AlertDialogFragment.Builder> {

    /**
     * Button clicks go through performButtonClick so that listeners restored with the fragment
     * are reached too. A button shows only when it has text.
     */
    @Override
    public Dialog onCreateDialog(Builder builder, Bundle savedInstanceState) {
        // The builder's theme is passed as the theme resource of the AlertDialog.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(requireContext(), builder.getTheme())
            .setTitle(builder.getTitle())
            .setMessage(builder.getMessage());

        if (builder.getPositiveText() != null) {
            // which is the DialogInterface.BUTTON_* constant of the clicked button and is passed
            // on unchanged.
            alertBuilder.setPositiveButton(builder.getPositiveText(), (dialog, which) -> performButtonClick(which));
        }
        if (builder.getNegativeText() != null) {
            alertBuilder.setNegativeButton(builder.getNegativeText(), (dialog, which) -> performButtonClick(which));
        }
        if (builder.getNeutralText() != null) {
            alertBuilder.setNeutralButton(builder.getNeutralText(), (dialog, which) -> performButtonClick(which));
        }

        AlertDialog dialog = alertBuilder.create();
        // Only outside-touch cancelling is set here from isCancelable.
        dialog.setCanceledOnTouchOutside(builder.isCancelable());
        return dialog;
    }

    public static class Builder extends BaseBuilder<AlertDialogFragment, Builder> {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Used by CREATOR to rebuild a Builder from a Parcel through the base builder's parcel
         * code.
         */
        protected Builder(Parcel in) {
            super(in);
        }

        @Override
        public AlertDialogFragment create() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            // This must happen before the fragment is shown, since onCreateDialog reads every
            // setting from this builder.
            fragment.setBuilder(this);
            return fragment;
        }

        @Override
        public AlertDialogFragment show(FragmentManager fm) {
            return show(fm, null);
        }

        @Override
        public AlertDialogFragment show(FragmentManager fm, String tag) {
            AlertDialogFragment fragment = create();
            fragment.show(fm, tag);
            return fragment;
        }

        /**
         * Rebuilds a parcelled builder as this Builder class, so the fragment gets back the same
         * builder type.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }
}
