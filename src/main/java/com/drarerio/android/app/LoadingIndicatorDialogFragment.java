/*
 * The fragment's setters, called only from Builder.create, copy the builder's values into fields.
 * onCreateDialog reads those fields to build an AppCompatDialog whose content AlertCreator
 * attaches. onCancel and onDismiss pass each event to the supplied listener before the base
 * DialogFragment handles it.
 */
package com.drarerio.android.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A built in fragment that shows a basic loading indicator as the content. The dialog is configured
 * through a LoadingIndicatorDialogFragment.Builder instantiated with a context. Once the
 * builder is instantiated the configuration methods are called on the builder instance and then the
 * show method is called to create and show the dialog in one line.
 */
@SuppressWarnings("WeakerAccess")
public class LoadingIndicatorDialogFragment extends AppCompatDialogFragment {
	/**
	 * Null selects the default translucent, title-less theme in onCreateDialog.
	 */
	@Nullable private Integer mTheme;
	@Nullable private CharSequence mLoadingText;
	@Nullable private DialogInterface.OnCancelListener onCancelListener;
	@Nullable private DialogInterface.OnDismissListener onDismissListener;


	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A Builder made with only a context leaves the theme null, so
		// Theme_Translucent_NoTitleBar is used.
		int theme = mTheme != null ? mTheme : android.R.style.Theme_Translucent_NoTitleBar;
		AppCompatDialog dialog = new AppCompatDialog(getContext(), theme);
		// The loading text is passed on as given, including null.
		AlertCreator.attachLoadingIndicatorContent(dialog, mLoadingText);
		return dialog;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialogInterface) {
		// The custom listener runs first, then DialogFragment's own dismiss handling.
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialogInterface);
		}
		super.onDismiss(dialogInterface);
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialogInterface) {
		if (onCancelListener != null) {
			onCancelListener.onCancel(dialogInterface);
		}
		super.onCancel(dialogInterface);
	}

	///////////////////////////////////////////////////////////////////////////

	private void setTheme(@Nullable Integer theme) {
		mTheme = theme;
	}

	void setLoadingText(@Nullable CharSequence loadingText) {
		mLoadingText = loadingText;
	}

	public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	///////////////////////////////////////////////////////////////////////////

	public static class Builder {
		@NonNull
		private final Context mContext;
		@Nullable
		private final Integer theme;
		/**
		 * Starts as true in the constructor and is passed to DialogFragment.setCancelable, which
		 * controls whether back presses and outside touches cancel the dialog.
		 */
		private boolean isCancelable;
		@Nullable
		private CharSequence loadingText;
		@Nullable
		private DialogInterface.OnDismissListener onDismissListener;
		@Nullable
		private DialogInterface.OnCancelListener onCancelListener;


		public Builder(@NonNull Context context) {
			this(context, null);
		}

		public Builder(@NonNull Context context, @Nullable Integer theme) {
			isCancelable = true;

			mContext = context;
			this.theme = theme;
		}

		@NonNull
		public Context getContext() {
			return mContext;
		}

		public Builder setCancelable(boolean cancelable) {
			isCancelable = cancelable;
			return this;
		}

		public Builder setLoadingText(@Nullable CharSequence loadingText) {
			this.loadingText = loadingText;
			return this;
		}

		public Builder setOnDismissListener(@Nullable DialogInterface.OnDismissListener onDismissListener) {
			this.onDismissListener = onDismissListener;
			return this;
		}

		public Builder setOnCancelListener(@Nullable DialogInterface.OnCancelListener onCancelListener) {
			this.onCancelListener = onCancelListener;
			return this;
		}

		///////////////////////////////////////////////////////////////////////////

		@NonNull
		public LoadingIndicatorDialogFragment create() {
			// Each call copies the builder's values into a new fragment, so one builder can
			// produce several independent dialogs.
			LoadingIndicatorDialogFragment dialogFragment = new LoadingIndicatorDialogFragment();
			dialogFragment.setTheme(theme);
			dialogFragment.setCancelable(isCancelable);
			dialogFragment.setLoadingText(loadingText);
			dialogFragment.setOnDismissListener(onDismissListener);
			dialogFragment.setOnCancelListener(onCancelListener);
			return dialogFragment;
		}

		public LoadingIndicatorDialogFragment show(@NonNull FragmentManager fragmentManager) {
			return show(fragmentManager, null);
		}

		public LoadingIndicatorDialogFragment show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
			// show builds a fresh fragment and adds it through the manager under the given tag,
			// which may be null. The returned instance is the handle for dismissing it later.
			LoadingIndicatorDialogFragment dialog = create();
			dialog.show(fragmentManager, tag);
			return dialog;
		}
	}
}
