/*
 * Builds the drawer menu's settings screen: the activity hosts one preference fragment, which sets
 * up the about, terms, app version, log out and push quiet time entries. The quiet time switch and
 * its start and end hour lists do not keep their own changes. Each change is sent to the server by
 * UpdateQuietTimeTask, with the cached UserSettings supplying the two values that did not change.
 * Only when the task succeeds are the values written to the cached UserSettings and shown again by
 * bindQuietTime.
 */
package com.cisco.android.pems.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.service.TaskCallback;
import com.cisco.android.content.service.user.cisco.UpdateQuietTimeTask;
import com.cisco.android.pems.BuildConfig;
import com.cisco.android.pems.PEMSApplication;
import com.cisco.android.pems.R;
import com.cisco.android.pems.menu.BaseMenuActivity;
import com.cisco.android.pems.util.CommonUtil;
import com.cisco.android.util.DateFormatUtils;
import com.cisco.disti.data.constant.MenuType;
import com.cisco.disti.data.constant.SystemMessages;
import com.cisco.disti.data.model.cache.UserSettings;
import com.cisco.disti.data.remote.service.AuthenticationUtils;
import com.drarerio.android.serialize.JSONUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Settings of the drawer menu: push quiet time, about, terms and conditions, app version and log
 * out.
 */
public class SettingsActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        // The preference library's list fragment layout serves as a plain container for the
        // settings fragment.
        setContentView(R.layout.preference_list_fragment);

        // On a recreation the fragment manager restores the fragment already in the container, and
        // a second replace would throw that restored one away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.list_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public MenuType getMenuType() {
        return MenuType.SETTINGS;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Request type handed to UpdateQuietTimeTask; onTaskComplete does not look at the type it
         * gets back.
         */
        private static final int UPDATE_QUIET_TIME_TASK = 1;

        /**
         * Kept so onQuietTimeChange can tell by identity which control changed, and so
         * bindQuietTime can show the cached values in them.
         */
        private SwitchPreferenceCompat mQuietTime;
        private ListPreference mQuietTimeStart;
        private ListPreference mQuietTimeEnd;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The keys looked up below must exist in R.xml.settings, otherwise findPreference
            // returns null and the next call throws.
            setPreferencesFromResource(R.xml.settings, rootKey);

            findPreference(PrefStore.Main.UserSettings.KEY_ABOUT).setTitle(R.string.about);
            findPreference(PrefStore.Main.UserSettings.KEY_TERMS).setTitle(R.string.terms_and_conditions);
            findPreference(PrefStore.Main.UserSettings.KEY_APP_VERSION).setSummary(BuildConfig.VERSION_NAME);

            // The hour of day (0-23) is the value, its label from CommonUtil the entry.
            CharSequence[] hours = CommonUtil.getTimeListValues();
            // Entry values are the index strings, paired by position with the labels: e.g. the
            // label at index 13 gets "13", which toQuietTimeDate turns into 13:00 today and
            // bindQuietTimeHour reads back as "13".
            CharSequence[] values = new CharSequence[hours.length];
            for (int i = 0; i < hours.length; i++) {
                values[i] = String.valueOf(i);
            }

            mQuietTime = findPreference(PrefStore.Main.UserSettings.KEY_PUSH_QUIET_TIME);
            mQuietTimeStart = findPreference(PrefStore.Main.UserSettings.KEY_PUSH_QUIET_TIME_START);
            mQuietTimeEnd = findPreference(PrefStore.Main.UserSettings.KEY_PUSH_QUIET_TIME_END);
            // Both lists share labels, values and listener; the listener tells them apart by
            // identity.
            for (ListPreference preference : new ListPreference[] { mQuietTimeStart, mQuietTimeEnd }) {
                preference.setEntries(hours);
                preference.setEntryValues(values);
                preference.setOnPreferenceChangeListener(this::onQuietTimeChange);
            }
            mQuietTime.setOnPreferenceChangeListener(this::onQuietTimeChange);

            // Fills the switch and both lists from the cached UserSettings.
            bindQuietTime();
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Returning true marks the click as handled; any other key gets the default handling.
            final String key = preference.getKey();
            if (PrefStore.Main.UserSettings.KEY_ABOUT.equals(key)) {
                startActivity(new Intent(requireContext(), PlainViewActivity.class)
                        .putExtra(PlainViewActivity.TITLE, R.string.about)
                        .putExtra(PlainViewActivity.EXTRA, getString(R.string.settings_about_text)));
                return true;
            }
            if (PrefStore.Main.UserSettings.KEY_TERMS.equals(key)) {
                // Without EXTRA_FIRST_TIME the terms are shown read-only.
                startActivity(new Intent(requireContext(), TermsActivity.class));
                return true;
            }
            if (PrefStore.Main.UserSettings.KEY_LOG_OUT.equals(key)) {
                AuthenticationUtils.logout(requireContext());
                PEMSApplication.restartApplication(requireActivity());
                return true;
            }
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Sends the quiet time with the changed value and returns false: the screen shows the new
         * value once the server has taken it.
         */
        private boolean onQuietTimeChange(Preference preference, Object newValue) {
            // Starts from the cached values and replaces only the changed one, because the request
            // carries all three: e.g. picking "22" as start sends the cached enable flag and end
            // date, with 22:00 today as the start.
            final UserSettings settings = UserSettings.getInstance(requireContext());
            boolean enable = settings.isEnableQuiet();
            Date start = settings.getStartQuietTimeDate();
            Date end = settings.getEndQuietTimeDate();
            // The switch passes a Boolean and the lists pass their entry value string. Any
            // preference that is neither the switch nor the start list is taken as the end list.
            if (preference == mQuietTime) {
                enable = (Boolean) newValue;
            } else if (preference == mQuietTimeStart) {
                start = toQuietTimeDate((String) newValue);
            } else {
                end = toQuietTimeDate((String) newValue);
            }
            updateQuietTime(enable, start, end);
            // If the task fails nothing is rebound, so the control keeps its old value.
            return false;
        }

        private void updateQuietTime(final boolean enable, final Date start, final Date end) {
            // The application context is captured because the callback may run after the fragment
            // is detached, when requireContext would throw.
            final Context context = requireContext().getApplicationContext();
            final String ccoUserId = PrefStore.main(context).getCCOUserId();

            // Start and end go out formatted by JSONUtils.formatDate, and the enable flag is the
            // argument to execute.
            new UpdateQuietTimeTask(requireActivity(), new TaskCallback<Void>() {
                @Override
                public void onTaskComplete(Void result, int type) {
                    // The cache changes only here, after the task reports success, and is then
                    // saved.
                    UserSettings settings = UserSettings.getInstance(context);
                    settings.setEnableQuiet(enable);
                    settings.setStartQuietTimeDate(start);
                    settings.setEndQuietTimeDate(end);
                    settings.saveToCache(context);
                    // The cache is updated even if the fragment is gone. Only the rebinding needs
                    // it attached, because bindQuietTime calls requireContext.
                    if (isAdded()) {
                        bindQuietTime();
                    }
                }

                @Override
                public void onTaskError(Exception exception) {
                    // requireActivity would throw once the fragment is detached, so the error
                    // message is dropped then.
                    if (isAdded()) {
                        SystemMessages.showMessage(requireActivity(), exception);
                    }
                }
            }, false, UPDATE_QUIET_TIME_TASK, ccoUserId, JSONUtils.formatDate(start), JSONUtils.formatDate(end)).execute(enable);
        }

        private void bindQuietTime() {
            final UserSettings settings = UserSettings.getInstance(requireContext());
            // Setting values from code does not call the change listeners, so rebinding sends no
            // new request.
            mQuietTime.setChecked(settings.isEnableQuiet());
            bindQuietTimeHour(mQuietTimeStart, settings.getStartQuietTimeDate());
            bindQuietTimeHour(mQuietTimeEnd, settings.getEndQuietTimeDate());
        }

        /**
         * A null date clears both the selection and the summary. Otherwise the hour of day in the
         * device's time zone is selected: e.g. a date at 22:30 selects "22".
         */
        private void bindQuietTimeHour(ListPreference preference, Date date) {
            if (date == null) {
                preference.setValue(null);
                preference.setSummary(null);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                preference.setValue(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                preference.setSummary(DateFormatUtils.formatQuietTime(requireContext(), date));
            }
        }

        /**
         * @param hour hour of day in the device's time zone, "0" to "23"
         * @return today at that hour
         */
        private static Date toQuietTimeDate(String hour) {
            // Keeps today's date and moves the time to the full hour, e.g. "7" gives today at
            // 07:00:00.000; a string that is not a number throws NumberFormatException.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }
    }
}
