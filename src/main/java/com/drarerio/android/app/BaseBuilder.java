/*
 * Holds the settings of a custom dialog: theme, title, message, three button texts with their
 * click listeners, cancel and dismiss listeners, and the cancelable flag. Setters return the
 * concrete builder type so chained calls keep subclass methods. Subclasses implement create and
 * show to build the fragment. The builder is Parcelable so a dialog fragment can save and restore
 * it. Only the theme, the five texts and the cancelable flag are written, though. A restored
 * builder has no Context and no listeners until they are set again.
 */
package com.drarerio.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

/**
 * BUILDER_IMPL is meant to be the subclass's own type; the unchecked casts to it in the setters
 * hold only when a subclass names itself there.
 */
public abstract class BaseBuilder<FRAGMENT extends ICustomDialogFragment<BUILDER_IMPL>, BUILDER_IMPL extends BaseBuilder>
    implements Parcelable {

    /**
     * Not parceled, so it is null in a builder read from a Parcel until setContext is called.
     */
    private Context mContext;

    /**
     * 0 means no explicit theme; BaseDialogFragment then resolves one from the context's theme
     * attribute.
     */
    private int theme;

    CharSequence title;
    CharSequence message;

    CharSequence positiveText;
    CharSequence negativeText;
    CharSequence neutralText;

    /**
     * Package-private so BaseDialogFragment can read the listeners directly when it builds its
     * Messages; they are never parceled.
     */
    DialogInterface.OnClickListener positiveButtonListener;
    DialogInterface.OnClickListener negativeButtonListener;
    DialogInterface.OnClickListener neutralButtonListener;

    DialogInterface.OnDismissListener onDismissListener;
    DialogInterface.OnCancelListener onCancelListener;

    /**
     * Defaults to true, so a dialog can be cancelled unless setCancelable(false) is called.
     */
    boolean cancelable = true;

    public BaseBuilder(Context context) {
        this(context, 0);
    }

    public BaseBuilder(Context context, int theme) {
        mContext = context;
        this.theme = theme;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field. Context and listeners stay null.
     */
    protected BaseBuilder(Parcel in) {
        mContext = null;
        theme = in.readInt();
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        positiveText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        negativeText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        neutralText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        cancelable = in.readByte() != 0;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getMessage() {
        return message;
    }

    public CharSequence getPositiveText() {
        return positiveText;
    }

    public BUILDER_IMPL setPositiveText(int resId) {
        // The resource is resolved to text right away, so a builder without a Context, such as one
        // just read from a Parcel, throws IllegalStateException here.
        return setPositiveText(requireContext().getText(resId));
    }

    public BUILDER_IMPL setPositiveText(CharSequence text) {
        positiveText = text;
        return (BUILDER_IMPL) this;
    }

    public CharSequence getNegativeText() {
        return negativeText;
    }

    public BUILDER_IMPL setNegativeText(int resId) {
        return setNegativeText(requireContext().getText(resId));
    }

    public BUILDER_IMPL setNegativeText(CharSequence text) {
        negativeText = text;
        return (BUILDER_IMPL) this;
    }

    public CharSequence getNeutralText() {
        return neutralText;
    }

    public BUILDER_IMPL setNeutralText(int resId) {
        return setNeutralText(requireContext().getText(resId));
    }

    public BUILDER_IMPL setNeutralText(CharSequence text) {
        neutralText = text;
        return (BUILDER_IMPL) this;
    }

    public DialogInterface.OnClickListener getPositiveButtonListener() {
        return positiveButtonListener;
    }

    /**
     * Unlike the other setters these return nothing, so they cannot continue a chain.
     */
    public void setPositiveButtonListener(DialogInterface.OnClickListener positiveButtonListener) {
        this.positiveButtonListener = positiveButtonListener;
    }

    public DialogInterface.OnClickListener getNegativeButtonListener() {
        return negativeButtonListener;
    }

    public void setNegativeButtonListener(DialogInterface.OnClickListener negativeButtonListener) {
        this.negativeButtonListener = negativeButtonListener;
    }

    public DialogInterface.OnClickListener getNeutralButtonListener() {
        return neutralButtonListener;
    }

    public void setNeutralButtonListener(DialogInterface.OnClickListener neutralButtonListener) {
        this.neutralButtonListener = neutralButtonListener;
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public DialogInterface.OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public BUILDER_IMPL setTitle(int resId) {
        return setTitle(requireContext().getText(resId));
    }

    public BUILDER_IMPL setTitle(CharSequence text) {
        title = text;
        return (BUILDER_IMPL) this;
    }

    public BUILDER_IMPL setMessage(int resId) {
        return setMessage(requireContext().getText(resId));
    }

    public BUILDER_IMPL setMessage(CharSequence text) {
        message = text;
        return (BUILDER_IMPL) this;
    }

    public BUILDER_IMPL setPositiveButton(int resId,
                                          DialogInterface.OnClickListener listener) {
        // Resolves the text through the Context, then delegates so the text and listener are
        // stored in one place.
        setPositiveButton(requireContext().getText(resId), listener);
        return (BUILDER_IMPL) this;
    }

    public BUILDER_IMPL setPositiveButton(CharSequence text,
                                          DialogInterface.OnClickListener listener) {
        // Text and listener are replaced together; passing a null listener clears one set earlier.
        positiveText = text;
        positiveButtonListener = listener;
        return (BUILDER_IMPL) this;
    }

    public BUILDER_IMPL setNegativeButton(int resId,
                                          DialogInterface.OnClickListener listener) {
        setNegativeButton(requireContext().getText(resId), listener);
        return (BUILDER_IMPL) this;
    }

    public BUILDER_IMPL setNegativeButton(CharSequence text,
                                          DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeButtonListener = listener;
        return (BUILDER_IMPL) this;
    }

    public BUILDER_IMPL setNeutralButton(int resId,
                                         DialogInterface.OnClickListener listener) {
        setNeutralButton(requireContext().getText(resId), listener);
        return (BUILDER_IMPL) this;
    }

    public BUILDER_IMPL setNeutralButton(CharSequence text,
                                         DialogInterface.OnClickListener listener) {
        neutralText = text;
        neutralButtonListener = listener;
        return (BUILDER_IMPL) this;
    }

    /**
     * Read by BaseDialogFragment both for the fragment's cancelable flag and for the dialog's
     * cancel-on-touch-outside setting.
     */
    public BUILDER_IMPL setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return (BUILDER_IMPL) this;
    }

    public BUILDER_IMPL setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return (BUILDER_IMPL) this;
    }

    public BUILDER_IMPL setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return (BUILDER_IMPL) this;
    }

    /**
     * Shared guard for every resource-id setter; it fails fast rather than letting getText run on
     * a null Context.
     */
    private Context requireContext() {
        if (mContext == null) {
            throw new IllegalStateException("Context is missing.");
        }
        return mContext;
    }

    public abstract FRAGMENT create();

    public abstract FRAGMENT show(FragmentManager fm);

    public abstract FRAGMENT show(FragmentManager fm, String tag);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor. Context and listeners are not written.
        dest.writeInt(theme);
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(message, dest, flags);
        TextUtils.writeToParcel(positiveText, dest, flags);
        TextUtils.writeToParcel(negativeText, dest, flags);
        TextUtils.writeToParcel(neutralText, dest, flags);
        // Stored as byte 1 or 0 and read back with != 0.
        dest.writeByte((byte) (cancelable ? 1 : 0));
    }
}
