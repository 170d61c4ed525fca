/*
 * Builds a picker of apps from a list of intents passed as an extra and starts the one the user
 * taps. createIntent packs the intents. onCreate resolves each one to every matching activity and
 * wraps each match in an AppItem. That item's intent is a copy of the source intent, aimed at that
 * component. A single match is started at once; otherwise the items go to a RecyclerView through
 * Adapter and ViewHolder.
 */
package com.drarerio.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerio.android.framework.R;
import com.drarerio.android.view.BaseRecyclerAdapter;
import com.drarerio.android.widget.recycler.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the activities able to handle a set of intents and starts the one the user picks.
 */
public class ChooserActivity extends AppCompatActivity {

	/**
	 * The key is prefixed with the class name so it is unlikely to share a name with extras
	 * carried by the wrapped intents.
	 */
	private static final String EXTRA_INTENTS = ChooserActivity.class.getName() + ".intents";

	/**
	 * Assigned only in the branch that shows the list; the click listener is added in that same
	 * branch.
	 */
	private Adapter adapter = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooser);

		List<AppItem> items = new ArrayList<>();
		// A missing extra gives null, which leaves the item list empty, so the blank list is
		// shown.
		ArrayList<Intent> intents = getIntent().getParcelableArrayListExtra(EXTRA_INTENTS);
		if (intents != null) {
			for (Intent intent : intents) {
				// Flag 0 lists every matching activity, not only CATEGORY_DEFAULT ones, unlike the
				// checks in IntentUtils. One intent can add several items, and two intents matched
				// by the same app add it twice.
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

				for (ResolveInfo resolveInfo : list) {
					items.add(new AppItem(
							resolveInfo.loadLabel(getPackageManager()),
							resolveInfo.loadIcon(getPackageManager()),
							createIntentFromResolveInfo(resolveInfo, intent)
					));
				}
			}
		}

		// Tapping the empty view closes the picker, which is the way out when no app matched.
		findViewById(R.id.emptyView).setOnClickListener(view -> finish());

		// If only 1 item is in the list start the activity now. The only time there are 0 items is
		// if there are no apps that can accept the intents, in which case we still want to load the
		// blank list so it shows that to the user.
		boolean areItemsAvailable = items.size() == 1;
		if (areItemsAvailable) {
			// Exactly one result, so open it immediately.
			startActivity(items.get(0).intent);
		} else {
			RecyclerView recyclerView = findViewById(R.id.list);
			recyclerView.setAdapter(adapter = new Adapter(this, items));
			// A tap is mapped to an adapter position. The chosen intent is started and the picker
			// finished so it does not remain under the target.
			recyclerView.addOnItemTouchListener(new RecyclerItemClickListener() {
				@Override
				public void onItemClick(RecyclerView parent, View view, int position, long id, View itemView) {
					if (adapter != null) {
						AppItem item = adapter.getItem(position);
						if (item != null) {
							// Fire the intent requested to resolve the selected item.
							startActivity(item.intent);
							finish();
						}
					}
				}
			});
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Close the picker once its UI is no longer visible.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			finish();
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public static Intent createIntent(Context context, ArrayList<Intent> intents) {
		// NEW_TASK lets callers start the picker from a non-activity context. NO_HISTORY drops the
		// picker from the stack once the user leaves it, so the single-match path in onCreate also
		// leaves it off the stack when launched through this intent.
		return new Intent(context, ChooserActivity.class)
				.putExtra(EXTRA_INTENTS, intents)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
	}

	/**
	 * Row model fixed at construction: the label and icon loaded from a ResolveInfo, plus the
	 * explicit intent to fire when it is picked.
	 */
	private static class AppItem {
		private final CharSequence appName;
		private final Drawable appIcon;
		private final Intent intent;


		AppItem(CharSequence appName, Drawable appIcon, Intent intent) {
			this.appName = appName;
			this.appIcon = appIcon;
			this.intent = intent;
		}
	}

	/**
	 * Copies the source intent, keeping its action, data, extras and flags, then sets the
	 * component so only the picked activity receives it. A null source gives a bare intent with
	 * just the component.
	 */
	private static Intent createIntentFromResolveInfo(ResolveInfo resolveInfo, Intent chooserIntent) {
		Intent targetIntent;

		if (chooserIntent != null) {
			targetIntent = new Intent(chooserIntent);
		} else {
			targetIntent = new Intent();
		}

		targetIntent.setClassName(
				resolveInfo.activityInfo.packageName,
				resolveInfo.activityInfo.name
		);

		return targetIntent;
	}


	/**
	 * Looks up the two child views once per inflated row so binding does not repeat findViewById.
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder {
		private final TextView appName;
		private final ImageView appIcon;

		ViewHolder(View itemView) {
			super(itemView);
			appName = itemView.findViewById(R.id.appName);
			appIcon = itemView.findViewById(R.id.appIcon);
		}
	}

	/**
	 * Items are held by BaseRecyclerAdapter. getItem can return null, so binding clears the row in
	 * that case rather than leaving a recycled row's old icon and label.
	 */
	private static class Adapter extends BaseRecyclerAdapter<AppItem, ViewHolder> {
		private final LayoutInflater inflater;


		Adapter(Context context, List<AppItem> items) {
			super(context, items);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView adds the row to the parent itself.
			return new ViewHolder(inflater.inflate(R.layout.list_item_app, parent, false));
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			AppItem item = getItem(position);
			if (item != null) {
				holder.appIcon.setImageDrawable(item.appIcon);
				holder.appName.setText(item.appName);
			} else {
				holder.appIcon.setImageDrawable(null);
				holder.appName.setText("");
			}
		}
	}


}
