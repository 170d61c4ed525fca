package com.drarerio.android.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

/**
 * Creates common dialogs without a fragment.
 */
public final class AlertCreator {

    private AlertCreator() {
    }

    /**
     * Creates, but does not show, a translucent dialog holding only a progress indicator and the
     * optional message.
     */
    public static Dialog createLoadingIndicator(Context context, @Nullable CharSequence message, boolean cancelable,
                                                @Nullable DialogInterface.OnCancelListener onCancelListener) {
        AppCompatDialog dialog = new AppCompatDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancelListener);
        attachLoadingIndicatorContent(dialog, message);
        return dialog;
    }

    /**
     * Sets the dialog content to a centred progress indicator, with the text below it when the text
     * is not empty.
     */
    public static void attachLoadingIndicatorContent(Dialog dialog, @Nullable CharSequence text) {
        final Context context = dialog.getContext();

        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));

        if (!TextUtils.isEmpty(text)) {
            final TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            content.addView(textView);
        }

        dialog.setContentView(content);
    }
}
