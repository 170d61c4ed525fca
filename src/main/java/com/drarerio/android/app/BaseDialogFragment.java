/*
 * Dialog fragment driven by a BaseBuilder, which supplies theme, title, cancelable flag and
 * listeners before the fragment is shown. onCreateDialog restores the builder and its prepared
 * Messages from saved state and fills in a missing Context and theme. It builds the dialog through
 * an overridable onCreateDialog(builder, state), then turns each listener into a Message aimed at
 * an ActionHandler on the main looper. Button, cancel and dismiss events reach listeners only by
 * sending these Messages. On save, a Message whose listener is Parcelable is kept; others are
 * dropped.
 */
package com.drarerio.android.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.drarerio.android.framework.R;

import java.lang.ref.WeakReference;

public abstract class BaseDialogFragment<FRAGMENT extends ICustomDialogFragment<BUILDER>,
    BUILDER extends BaseBuilder<FRAGMENT, BUILDER>>
    extends AppCompatDialogFragment
    implements ICustomDialogFragment<BUILDER> {

    private static final String STATE_BUILDER = "STATE_BUILDER";
    private static final String STATE_BUTTON_POSITIVE_MSG = "STATE_BUTTON_POSITIVE_MSG";
    private static final String STATE_BUTTON_NEGATIVE_MSG = "STATE_BUTTON_NEGATIVE_MSG";
    private static final String STATE_BUTTON_NEUTRAL_MSG = "STATE_BUTTON_NEUTRAL_MSG";
    private static final String STATE_CANCEL_MSG = "STATE_CANCEL_MSG";
    private static final String STATE_DISMISS_MSG = "STATE_DISMISS_MSG";
    /**
     * Each Message carries the event code in what and the listener in obj.
     */
    private Message mButtonPositiveMessage;
    private Message mButtonNegativeMessage;
    private Message mButtonNeutralMessage;
    private BUILDER mBuilder;
    private Message mCancelMessage;
    private Message mDismissMessage;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved state replaces any builder given through setBuilder; the restored builder has
            // no Context and no listeners.
            mBuilder = savedInstanceState.getParcelable(STATE_BUILDER);
            mButtonPositiveMessage = savedInstanceState.getParcelable(STATE_BUTTON_POSITIVE_MSG);
            mButtonNegativeMessage = savedInstanceState.getParcelable(STATE_BUTTON_NEGATIVE_MSG);
            mButtonNeutralMessage = savedInstanceState.getParcelable(STATE_BUTTON_NEUTRAL_MSG);
            mCancelMessage = savedInstanceState.getParcelable(STATE_CANCEL_MSG);
            mDismissMessage = savedInstanceState.getParcelable(STATE_DISMISS_MSG);
        }
        if (mBuilder == null) {
            // Without a builder the plain superclass dialog is returned and no Messages are
            // prepared.
            return super.onCreateDialog(savedInstanceState);
        }

        if (mBuilder.getContext() == null) {
            mBuilder.setContext(requireContext());
        }

        // Theme 0 means none was set, so one is taken from the alertDialogFragment_dialogTheme
        // attribute of the context theme.
        if (mBuilder.getTheme() == 0) {
            TypedValue attribute = new TypedValue();
            requireContext().getTheme().resolveAttribute(R.attr.alertDialogFragment_dialogTheme, attribute, true);
            mBuilder.setTheme(attribute.resourceId);
        }

        // Subclasses build their actual dialog here; the builder by now has both a Context and a
        // theme.
        final Dialog dialog = onCreateDialog(mBuilder, savedInstanceState);

        setCancelable(mBuilder.isCancelable());

        // A new handler is made on each creation. A Message restored from a Bundle is pointed at
        // it below with setTarget, because the Message's target is not stored in the Bundle.
        ActionHandler actionHandler = new ActionHandler(Looper.getMainLooper(), this);

        // A restored Message takes priority; the builder's listener is used only when nothing was
        // restored.
        if (mButtonPositiveMessage == null) {
            if (mBuilder.positiveButtonListener != null) {
                // what is the DialogInterface button constant, such as BUTTON_POSITIVE, and obj is
                // the listener that ActionHandler will call.
                mButtonPositiveMessage = actionHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mBuilder.positiveButtonListener);
            }
        } else {
            mButtonPositiveMessage.setTarget(actionHandler);
        }

        if (mButtonNegativeMessage == null) {
            if (mBuilder.negativeButtonListener != null) {
                mButtonNegativeMessage = actionHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mBuilder.negativeButtonListener);
            }
        } else {
            mButtonNegativeMessage.setTarget(actionHandler);
        }

        if (mButtonNeutralMessage == null) {
            if (mBuilder.neutralButtonListener != null) {
                mButtonNeutralMessage = actionHandler.obtainMessage(DialogInterface.BUTTON_NEUTRAL, mBuilder.neutralButtonListener);
            }
        } else {
            mButtonNeutralMessage.setTarget(actionHandler);
        }

        if (mCancelMessage == null) {
            if (mBuilder.onCancelListener != null) {
                // Cancel and dismiss use the handler's own codes 2 and 1, which do not clash with
                // the negative button constants.
                mCancelMessage = actionHandler.obtainMessage(ActionHandler.MSG_CANCEL_DIALOG, mBuilder.onCancelListener);
            }
        } else {
            mCancelMessage.setTarget(actionHandler);
        }

        if (mDismissMessage == null) {
            if (mBuilder.onDismissListener != null) {
                mDismissMessage = actionHandler.obtainMessage(ActionHandler.MSG_DISMISS_DIALOG, mBuilder.onDismissListener);
            }
        } else {
            mDismissMessage.setTarget(actionHandler);
        }

        return dialog;
    }

    public Dialog onCreateDialog(BUILDER builder, Bundle savedInstanceState) {
        // The default dialog shows only the title; subclasses override this to add content and
        // buttons.
        AppCompatDialog dialog = new AppCompatDialog(getContext(), builder.getTheme());
        dialog.setCancelable(builder.isCancelable());
        dialog.setCanceledOnTouchOutside(builder.isCancelable());
        dialog.setTitle(builder.getTitle());

        // Routes the dialog's cancel and dismiss events into the stored Messages.
        dialog.setOnCancelListener(dialog1 -> performCancel());
        dialog.setOnDismissListener(dialog1 -> performDismiss());
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_BUILDER, mBuilder);
        // Only a Message whose listener is Parcelable can be saved; any other listener is lost
        // when the fragment is recreated, since the builder does not keep listeners either.
        if (mButtonPositiveMessage != null && mButtonPositiveMessage.obj instanceof Parcelable) {
            outState.putParcelable(STATE_BUTTON_POSITIVE_MSG, mButtonPositiveMessage);
        }
        if (mButtonNegativeMessage != null && mButtonNegativeMessage.obj instanceof Parcelable) {
            outState.putParcelable(STATE_BUTTON_NEGATIVE_MSG, mButtonNegativeMessage);
        }
        if (mButtonNeutralMessage != null && mButtonNeutralMessage.obj instanceof Parcelable) {
            outState.putParcelable(STATE_BUTTON_NEUTRAL_MSG, mButtonNeutralMessage);
        }
        if (mCancelMessage != null && mCancelMessage.obj instanceof Parcelable) {
            outState.putParcelable(STATE_CANCEL_MSG, mCancelMessage);
        }
        if (mDismissMessage != null && mDismissMessage.obj instanceof Parcelable) {
            outState.putParcelable(STATE_DISMISS_MSG, mDismissMessage);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDismissMessage != null) {
            // sendToTarget sends the stored Message itself rather than a copy.
            mDismissMessage.sendToTarget();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCancelMessage != null) {
            mCancelMessage.sendToTarget();
        }
        super.onCancel(dialog);
    }

    @Override
    public void cancel() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public BUILDER getBuilder() {
        return mBuilder;
    }

    @Override
    public void setBuilder(BUILDER builder) {
        mBuilder = builder;
    }

    @Override
    public void show(FragmentManager fm) {
        show(fm, null);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // A null or empty tag falls back to the class name, so fragments of one class share a tag
        // by default.
        super.show(fm, TextUtils.isEmpty(tag) ? getClass().getName() : tag);
    }

    /**
     * Sends a copy made with Message.obtain so the stored Message stays unsent and can be used for
     * later clicks; unknown values of which do nothing.
     */
    protected void performButtonClick(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mButtonPositiveMessage != null) {
                    Message.obtain(mButtonPositiveMessage).sendToTarget();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (mButtonNegativeMessage != null) {
                    Message.obtain(mButtonNegativeMessage).sendToTarget();
                }
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                if (mButtonNeutralMessage != null) {
                    Message.obtain(mButtonNeutralMessage).sendToTarget();
                }
                break;
        }
    }

    protected void performCancel() {
        if (mCancelMessage != null) {
            mCancelMessage.sendToTarget();
        }
    }

    protected void performDismiss() {
        if (mDismissMessage != null) {
            mDismissMessage.sendToTarget();
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so pending Messages do not keep it alive;
     * listeners may receive null if it has been collected.
     */
    private static final class ActionHandler extends Handler {
        private static final int MSG_DISMISS_DIALOG = 1;
        private static final int MSG_CANCEL_DIALOG = 2;
        private final WeakReference<DialogInterface> mDialog;

        ActionHandler(Looper looper, DialogInterface dialog) {
            super(looper);
            mDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface.OnDismissListener) msg.obj).onDismiss(mDialog.get());
                    break;

                case MSG_CANCEL_DIALOG:
                    ((DialogInterface.OnCancelListener) msg.obj).onCancel(mDialog.get());
            }
        }
    }
}
