/*
 * Reports a statistic for an event to the remote service from a background IntentService. It
 * starts in one of two ways: directly through startService with the type and event id as extras,
 * or as the target of a share chooser. For the chooser, createIntentForChooser stores the event id
 * and a component-to-type map in static fields, and the callback intent names the picked app.
 * onHandleIntent tries the chooser state first, clears it after use, and otherwise falls back to
 * the extras.
 */
package com.cisco.android.content.service.event.extras;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.util.LocaleUtil;
import com.cisco.disti.data.constant.StatisticType;
import com.cisco.disti.data.remote.CiscoRestConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateStatisticIntentService extends IntentService {

	private static final String LOG_TAG = UpdateStatisticIntentService.class.getSimpleName();

	private static final String EXTRA_STAT_TYPE = "statType";
	private static final String EXTRA_EVENT_ID = "eventId";

	/**
	 * Chooser state shared between createIntentForChooser and the next chooser callback; -1 and
	 * null mean nothing is pending, and each new chooser call overwrites earlier state.
	 */
	private static long chooserEventId = -1;
	private static ComponentNameStatisticTypeMap componentNameStatisticTypeMap;

	/**
	 * The returned intent carries no extras; the event id and map travel only through these static
	 * fields, which do not survive the process being recreated before the callback.
	 */
	public static Intent createIntentForChooser(Context context, long eventId, ComponentNameStatisticTypeMap componentNameStatisticTypeMap) {
		UpdateStatisticIntentService.chooserEventId = eventId;
		UpdateStatisticIntentService.componentNameStatisticTypeMap = componentNameStatisticTypeMap;
		return new Intent(context, UpdateStatisticIntentService.class);
	}

	public static void startService(Context context, StatisticType type, long eventId) {
		Intent intent = new Intent(context, UpdateStatisticIntentService.class);
		intent.putExtra(EXTRA_STAT_TYPE, type );
		intent.putExtra(EXTRA_EVENT_ID, eventId );

		context.startService(intent);
	}

	public UpdateStatisticIntentService() {
		super(UpdateStatisticIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;

		StatisticType statisticType = null;
		long eventId = -1;
		// Needs the chosen-component extra and a positive stored event id; because the state is
		// consumed once, a second callback finds chooserEventId at -1 and uses the extras.
		if (intent.hasExtra(Intent.EXTRA_CHOSEN_COMPONENT) && chooserEventId > 0) {
			if (UpdateStatisticIntentService.componentNameStatisticTypeMap != null) {
				ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
				// An app missing from the map gives a null type, and the type extra is then tried,
				// while eventId still comes from the chooser state.
				statisticType = component == null ? null : UpdateStatisticIntentService.componentNameStatisticTypeMap.get(component);

				eventId = UpdateStatisticIntentService.chooserEventId;
				UpdateStatisticIntentService.chooserEventId = -1;
				UpdateStatisticIntentService.componentNameStatisticTypeMap = null;
			}
		}

		if (statisticType == null) {
			statisticType = (StatisticType) intent.getSerializableExtra(EXTRA_STAT_TYPE);
			if(statisticType == null) return;
		}

		// A type and an event id above zero are both required; missing either ends the call
		// without a request.
		if (eventId <= 0) {
			eventId = intent.getLongExtra(EXTRA_EVENT_ID, -1);
			if (eventId <= 0) return;
		}

		String ccoUserId = PrefStore.main(this).getCCOUserId();
		// Failed updating statistics should be ignored silently.
		try {
			String language = LocaleUtil.getSupportedLanguage(this);

			JSONObject json = new JSONObject()
			.put("cCOId", ccoUserId)
			.put("eventId", eventId)
			.put("statisticType", statisticType.toString())
			.put("cultureCode", language);

			new CiscoRestConnection(this).makeHttpPost("https://www.events-service.example/services3.1/rest/event/updateEventStatistic", json);
		} catch (Exception e) {
			// Ignore
		}
	}

	public static class ComponentNameStatisticTypeMap implements Parcelable {
		public static final Parcelable.Creator<ComponentNameStatisticTypeMap> CREATOR = new Parcelable.Creator<ComponentNameStatisticTypeMap>() {

			@Override
			public ComponentNameStatisticTypeMap createFromParcel(Parcel source) {
				return new ComponentNameStatisticTypeMap(source);
			}

			@Override
			public ComponentNameStatisticTypeMap[] newArray(int size) {
				return new ComponentNameStatisticTypeMap[size];
			}
		};

		/**
		 * Keys are flattened component strings, so lookups match by package and class name rather
		 * than by ComponentName instance.
		 */
		private final HashMap<String, StatisticType> map = new HashMap<String, StatisticType>();

		public ComponentNameStatisticTypeMap() {
		}

		private ComponentNameStatisticTypeMap(Parcel source) {
			int size = source.readInt();
			for (int i = 0; i < size; i++) {
				String componentInfo = source.readString();
				int index = source.readInt();
				// Types are stored by enum ordinal with -1 for null, so a value read back matches
				// the one written only while the StatisticType order is the same on both sides.
				map.put(componentInfo, index == -1 ? null : StatisticType.values()[index]);
			}
		}

		public void put(ResolveInfo ri, StatisticType type) {
			// Keeps only the resolved activity's package and class name, built the same way get
			// flattens the chosen component.
			ComponentName component = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			map.put(component.flattenToString(), type);
		}

		public StatisticType get(ComponentName component) {
			return map.get(component.flattenToString());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(map.size());

			for (Map.Entry<String, StatisticType> entry : map.entrySet()) {
				String componentInfo = entry.getKey();
				StatisticType statType = entry.getValue();

				dest.writeString(componentInfo);
				dest.writeInt(statType == null ? -1 : statType.ordinal());
			}
		}
	}
}
