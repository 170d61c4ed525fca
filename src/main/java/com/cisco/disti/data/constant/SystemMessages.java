/*
 * Shows modal alert dialogs that carry a single OK button. Every shorter showMessage overload
 * forwards to the five-argument one and passes null for the title or listeners it does not take.
 * The Exception overloads first turn the exception into text with
 * ErrorMessageUtils.getErrorMessage.
 */
package com.cisco.disti.data.constant;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.drarerio.android.message.ErrorMessageUtils;
import com.drarerio.net.R;

/**
 * Class of common message dialogs.
 */
public class SystemMessages {
    public static void showMessage(Context context, CharSequence title, CharSequence message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The OK label comes from the app's string resources. The click listener may be null, in
        // which case the button only closes the dialog.
        builder.setPositiveButton(context.getResources().getString(R.string.ok), onClickListener);

        final AlertDialog dialog = builder.create();
        // The dismiss listener is set on the built dialog rather than the builder, so it runs
        // however the dialog closes, including through the OK button.
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }

    public static void showMessage(Context context, CharSequence message, DialogInterface.OnClickListener okButtonListener) {
        showMessage(context, null, message, okButtonListener, null);
    }

    public static void showMessage(Context context, CharSequence title, CharSequence message) {
        showMessage(context, title, message, null, null);
    }

    public static void showMessage(Context context, CharSequence message) {
        showMessage(context, null, message, null, null);
    }

    public static void showMessage(Context context, Exception ex) {
        showMessage(context, ex, null);
    }

    public static void showMessage(Context context, Exception ex, DialogInterface.OnDismissListener onDismissListener) {
        showMessage(context, null, ErrorMessageUtils.getErrorMessage(context, ex), null, onDismissListener);
    }
}
