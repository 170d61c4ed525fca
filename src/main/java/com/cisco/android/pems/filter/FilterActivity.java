/*
 * Shows one row per filter category for a single event source, each row giving how many values are
 * chosen, or "any" when every value is chosen. onCreate reads the stored EventFilter and starts
 * GetUserSettingForFilterTaskLoader; when that load finishes, bindData copies the option lists
 * from FilterSetting and builds the adapter. Tapping a row opens a picker activity, and an OK
 * result writes the returned id set into mFilter. On back, if anything was picked or this is the
 * first opening, a second loader stores the filter in the background and the activity then closes
 * with RESULT_OK.
 */
package com.cisco.android.pems.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.service.user.setting.GetUserSettingForFilterTaskLoader;
import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseListActivity;
import com.cisco.disti.data.EventPropertyUtils;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.CommunicationLanguage;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.cache.EventFilter;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;
import com.drarerio.android.app.AlertCreator;
import com.drarerio.android.content.BaseAsyncTaskLoader;
import com.drarerio.android.content.SimpleLoaderCallbacks;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class FilterActivity extends BaseListActivity {

    /**
     * Used both as the intent extra key and as the Bundle key in the save loader's arguments.
     */
    private static final String EXTRA_EVENT_SOURCE = "eventSource";
    private static final String EXTRA_FIRST_TIME_OPENING = "firstTimeOpening";

    /**
     * Loader ids must differ so the settings load and the save load stay separate within this
     * activity's LoaderManager.
     */
    private static final int LOADER_GET_SETTINGS = 1;
    private static final int LOADER_SAVE_SETTINGS = 2;

    /**
     * Request codes are matched in onActivityResult, and REQUEST_DISTRIBUTOR has no case there.
     * The distributor row gets its count from RegionOwnerFilter each time the row is drawn.
     */
    private static final int REQUEST_DISTRIBUTOR = 2;
    private static final int REQUEST_ARCHITECTURE = 3;
    private static final int REQUEST_DELIVERY = 4;
    private static final int REQUEST_COMMUNITY = 5;
    private static final int REQUEST_VERTICAL_MARKET = 6;

    private static final int REQUEST_COMMUNICATION_LANGUAGE = 7;

    /**
     * eventSource must be non-null, otherwise onCreate throws.
     */
    public static Intent createIntent(Context context, boolean firstTimeOpening, EventSource eventSource) {
        return new Intent(context, FilterActivity.class)
                .putExtra(EXTRA_FIRST_TIME_OPENING, firstTimeOpening)
        .putExtra(EXTRA_EVENT_SOURCE, eventSource);
    }

    private Dialog mLoadingIndicator;

    private EventFilter mFilter;
    /**
     * Set when a row is tapped, even if the picker is later cancelled, and again on any OK result.
     * It decides whether back triggers a save and whether onLoadSuccess may replace mFilter.
     */
    private boolean mOptionSelected = false;

    /**
     * When true, back saves even if nothing was picked.
     */
    private boolean mIsFirstTime = false;
    /**
     * Stops a second save once one has completed, and lets back close the activity directly.
     */
    private boolean mHasSaved = false;
    /**
     * Keeps onResume from building the lists before the settings loader has finished.
     */
    private boolean mHasLoaded = false;

    private ArrayList<EventProperty> mArchitectures;
    private ArrayList<EventProperty> mCommunities;
    private ArrayList<EventProperty> mDeliveryTypes;
    private ArrayList<EventProperty> mVerticalMarkets;
    private ArrayList<CommunicationLanguage> mCommunicationLanguages;

    private EventSource mEventSource;

    private boolean mIsCiscoEvents;

    private FilterOptionsAdapter mAdapter;

    /**
     * Total number of sub-regions for Cisco or companies for other sources, compared with the
     * selected count to decide whether the distributor row shows "any".
     */
    private int mAllSelectableItemCount;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mIsFirstTime = getIntent().getBooleanExtra(EXTRA_FIRST_TIME_OPENING, false);
        mEventSource = (EventSource) getIntent().getSerializableExtra(EXTRA_EVENT_SOURCE);

        // Without a source, no entity type or stored filter can be chosen, so the activity refuses
        // to start.
        if (mEventSource == null) {
            throw new IllegalArgumentException("Event Source is required.");
        }

        mIsCiscoEvents = mEventSource.equals(EventSource.Cisco);

        // Read once here so that picker results can be applied to mFilter even before the settings
        // load completes.
        mFilter = PrefStore.main(this).getEventFilter(this, mEventSource);

        mHasSaved = false;
        mHasLoaded = false;

        // mOptionSelected is set before the picker starts, so opening a picker and backing out of
        // it still leads to a save on back.
        getListView().setOnItemClickListener((parent, view, position, id) -> {

            mOptionSelected = true;

            FilterType type = mAdapter.getItem(position);
            // A null item falls back to the distributor row.
            if (type == null) type = FilterType.DISTRIBUTOR;

            Intent intent;
            switch (type) {
                case DISTRIBUTOR:
                    // Cisco events are picked by region, and other sources are picked by
                    // distributor company.
                    if (mEventSource.equals(EventSource.Cisco)) {
                        intent = new Intent(this, CiscoFilterRegionActivity.class);
                    } else {
                        intent = new Intent(this, DistributorFilterRegionActivity.class);
                    }
                    startActivityForResult(intent, REQUEST_DISTRIBUTOR);
                    break;
                case ARCHITECTURE:
                    // Each property picker receives the full option list and the current id set,
                    // and reports back under the "idSet" extra that onActivityResult reads.
                    intent = PropertyActivity.createIntent(this, R.string.architecture, mArchitectures, mFilter.getArchIdSet(),
                            mEventSource.getEventEntityType());
                    startActivityForResult(intent, REQUEST_ARCHITECTURE);
                    break;
                case DELIVERY:
                    intent = PropertyActivity.createIntent(this, R.string.delivery_type, mDeliveryTypes, mFilter.getDeliTypeIdSet(),
                            mEventSource.getEventEntityType());
                    startActivityForResult(intent, REQUEST_DELIVERY);
                    break;
                case COMMUNITY:
                    intent = PropertyActivity.createIntent(this, R.string.community, mCommunities, mFilter.getCommunityIdSet(),
                            mEventSource.getEventEntityType());
                    startActivityForResult(intent, REQUEST_COMMUNITY);
                    break;
                case VERTICAL_MARKET:
                    intent = PropertyActivity.createIntent(this, R.string.vertical_market, mVerticalMarkets, mFilter.getVerticalMarketIdSet(),
                            mEventSource.getEventEntityType());
                    startActivityForResult(intent, REQUEST_VERTICAL_MARKET);
                    break;
                case COMMUNICATION_LANGUAGE:
                    intent = CommunicationLanguagePropertyActivity.createIntent(this, R.string.language, mCommunicationLanguages, mFilter.getCommunicationLanguageSet());
                    startActivityForResult(intent, REQUEST_COMMUNICATION_LANGUAGE);
                    break;

            }
        });

        // The list stays hidden until onLoadFinished binds data and shows it.
        setListShown(false);

        LoaderManager.getInstance(this).initLoader(LOADER_GET_SETTINGS, null, new SimpleLoaderCallbacks<Void>() {

            @Override
            public Loader<Void> onCreateLoader(int id, Bundle args) {
                return new GetUserSettingForFilterTaskLoader(FilterActivity.this);
            }

            @Override
            public void onLoadFinished(Loader<Void> loader, Void data) {

                super.onLoadFinished(loader, data);

                // The loader is destroyed after its first result, so this one-shot load delivers
                // nothing further to these callbacks.
                LoaderManager.getInstance(FilterActivity.this).destroyLoader(LOADER_GET_SETTINGS);

                // From now on, onResume rebinds so that counts reflect picker results.
                mHasLoaded = true;

                bindData();

                setListShown(true);
            }

            @Override
            public void onLoadSuccess(Loader<Void> loader, Void data) {
                // Re-reads the filter stored for this source. This replaces the instance read in
                // onCreate, unless a picker result has already been applied to it.
                if (!mOptionSelected) {
                    mFilter = PrefStore.main(getApplicationContext()).getEventFilter(FilterActivity.this, mEventSource);
                }
            }

            @Override
            public void onLoadError(Loader<Void> loader, Exception e) {
                // A failed load only shows a toast.
                Toast.makeText(getApplicationContext(), R.string.message_connection_timeout, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoaderReset(Loader<Void> loader) {
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Rebuilding on resume re-reads FilterSetting and creates a fresh adapter, so counts
        // changed while a picker was open are shown on return.
        if (mHasLoaded) {
            bindData();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves mFilter unchanged.
        if (resultCode == RESULT_OK) {

            mOptionSelected = true;

            switch (requestCode) {
                case REQUEST_ARCHITECTURE:
                    // The "idSet" key must match the extra the picker activities return.
                    HashSet<Long> archIdSet = (HashSet<Long>) data.getSerializableExtra("idSet");
                    mFilter.setArchIdSet(archIdSet);
                    break;
                case REQUEST_COMMUNITY:
                    HashSet<Long> communityIdSet = (HashSet<Long>) data.getSerializableExtra("idSet");
                    mFilter.setCommunityIdSet(communityIdSet);
                    break;
                case REQUEST_DELIVERY:
                    HashSet<Long> deliTypeIdSet = (HashSet<Long>) data.getSerializableExtra("idSet");
                    mFilter.setDeliTypeIdSet(deliTypeIdSet);
                    break;
                case REQUEST_VERTICAL_MARKET:
                    HashSet<Long> verticalMarketIdSet = (HashSet<Long>) data.getSerializableExtra("idSet");
                    mFilter.setVerticalMarketIdSet(verticalMarketIdSet);
                    break;
                case REQUEST_COMMUNICATION_LANGUAGE:
                    // A raw HashSet is used here because the language set does not hold Long ids
                    // like the other categories.
                    HashSet communicationLanguageSet = (HashSet) data.getSerializableExtra("idSet");
                    mFilter.setCommunicationLanguageSet(communicationLanguageSet);
                    break;
            }

            // The adapter is null if a result arrives before the first bindData.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Rebuilds every option list and the row adapter from FilterSetting and the current mFilter;
     * it must run after the settings load so that FilterSetting is populated.
     */
    private void bindData() {

        // newArrayList copies each list, so the None entry added below never goes into
        // FilterSetting's own list.
        mArchitectures = newArrayList(FilterSetting.getInstance().getArchitectures());
        mDeliveryTypes = newArrayList(FilterSetting.getInstance().getDeliveryTypes(mEventSource.getEventEntityType()));
        mCommunities = newArrayList(FilterSetting.getInstance().getCommunities(mEventSource.getEventEntityType()));
        mVerticalMarkets = newArrayList(FilterSetting.getInstance().getVerticalMarkets(mEventSource.getEventEntityType()));
        mCommunicationLanguages = newArrayList(FilterSetting.getInstance().getCommunicationLanguages());


        // The None entry sits at index 0 of the vertical markets, so it counts toward that row's
        // size check. With 4 real markets the list holds 5, so picking all 4 shows "(4)" rather
        // than "any".
        EventProperty eventProperty = new EventProperty();
        eventProperty.setId((Long) EventProperty.getNone(EventProperty.class));
        eventProperty.setName(getString(R.string.none));
        mVerticalMarkets.add(0,eventProperty);

        ArrayList<EventProperty> regionOrCompany;
        FilterSetting filterSetting = FilterSetting.getInstance();
        if (mIsCiscoEvents) {
            regionOrCompany = filterSetting.getRegionTreeNodes();
        } else {
            regionOrCompany = filterSetting.getDistributorTreeNodes();
        }
        // This is the denominator for the distributor row's "any" check.
        mAllSelectableItemCount = mIsCiscoEvents ? EventProperty.countSelectableSubRegion(regionOrCompany) : EventProperty.countCompany(regionOrCompany);

        // Runs after None is inserted, so the vertical-market pass also sees the None entry.
        EventPropertyUtils.removeUnSelectableInFilter(mFilter.getArchIdSet(),mArchitectures,EventProperty.class,false);
        EventPropertyUtils.removeUnSelectableInFilter(mFilter.getCommunityIdSet(),mCommunities,EventProperty.class,false);
        EventPropertyUtils.removeUnSelectableInFilter(mFilter.getDeliTypeIdSet(),mDeliveryTypes,EventProperty.class,false);
        EventPropertyUtils.removeUnSelectableInFilter(mFilter.getVerticalMarketIdSet(),mVerticalMarkets,EventProperty.class,false);
        EventPropertyUtils.removeUnSelectableInFilter(mFilter.getCommunicationLanguageSet(),mCommunicationLanguages,CommunicationLanguage.class,false);

        // This list, not the enum's declaration order, sets the on-screen order of the rows.
        List<FilterType> list = new ArrayList<>();
        list.add(FilterType.DISTRIBUTOR);
        list.add(FilterType.COMMUNITY);
        list.add(FilterType.ARCHITECTURE);
        list.add(FilterType.DELIVERY);
        list.add(FilterType.VERTICAL_MARKET);
        list.add(FilterType.COMMUNICATION_LANGUAGE);
        setListAdapter(mAdapter = new FilterOptionsAdapter(this, list));
    }

    /**
     * Persists the filter off the UI thread in three steps: the filter itself, then the region
     * owner cache for the entity type, then a change timestamp for that type.
     */
    private static class SaveSettingTaskLoader extends BaseAsyncTaskLoader<Void> {

        private final EventSource mEventSource;
        private final EventFilter mFilter;

        SaveSettingTaskLoader(Context context, EventSource eventSource, EventFilter filter) {
            super(context);
            mEventSource = eventSource;
            mFilter = filter;
        }

        @Override
        public Void loadInBackground() {

            PrefStore.main(getContext()).saveEventFilter(getContext(), mFilter, mEventSource);
            RegionOwnerFilter.getInstance(getContext()).saveToCache(mEventSource.getEventEntityType());

            // Records when the filter for this entity type last changed.
            PrefStore.main(getContext()).setFilterChangedTimestamp(mEventSource.getEventEntityType(), new Date());

            return null;
        }
    }

    /**
     * A null source yields an empty list, so the later add(0, ...) and size() calls work on it.
     */
    private static <T> ArrayList<T> newArrayList(List<T> list) {

        if (list != null) {
            return new ArrayList<>(list);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onBackPressed() {

        // The save runs only once, and only when something was picked or this is the first
        // opening; in every other case back closes the activity at once.
        if (!mHasSaved && (mOptionSelected || mIsFirstTime)) {

            mLoadingIndicator = AlertCreator.createLoadingIndicator(this, null, false, null);
            mLoadingIndicator.show();

            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_EVENT_SOURCE, mEventSource);
            // The filter goes to the loader through its args Bundle as a Parcelable, and
            // onCreateLoader unpacks it.
            bundle.putParcelable("filter", mFilter);

            LoaderManager.getInstance(this).initLoader(LOADER_SAVE_SETTINGS, bundle, new LoaderManager.LoaderCallbacks<Void>() {

                @Override
                public Loader<Void> onCreateLoader(int id, Bundle args) {

                    EventSource eventSource = (EventSource) args.getSerializable(EXTRA_EVENT_SOURCE);
                    EventFilter filter = args.getParcelable("filter");

                    return new SaveSettingTaskLoader(FilterActivity.this, eventSource, filter);
                }

                @Override
                public void onLoadFinished(Loader<Void> loader, Void result) {
                    // The save completes on the UI thread, where it marks the filter as saved and
                    // closes the activity with RESULT_OK.
                    runOnUiThread(() -> {
                        mHasSaved = true;
                        setResult(RESULT_OK);
                        finish();
                    });
                }

                @Override
                public void onLoaderReset(Loader<Void> loader) {
                    // do nothing
                }
            });

        } else {
            // With nothing to save, the activity counts as saved so the check below closes it
            // immediately.
            mHasSaved = true;
        }

        // On the save path mHasSaved is still false here, so the activity stays open until the
        // loader's onLoadFinished calls finish.
        if (mHasSaved) {
            setResult(RESULT_OK);
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the loading dialog from staying attached to a destroyed window.
        if (mLoadingIndicator != null) {
            mLoadingIndicator.dismiss();
            mLoadingIndicator = null;
        }
    }

    @Override
    public void finish() {

        super.finish();

        // Every finish slides down, including the one that follows a completed save.
        overridePendingTransition(R.anim.stay, R.anim.slide_down_out);
    }

    /**
     * Draws each category row with its label, icon and either "(n)" or the "any" text. It reads
     * mFilter and the option lists from the enclosing activity.
     */
    private class FilterOptionsAdapter extends ArrayAdapter<FilterType> {

        private static final int LAYOUT_ID = R.layout.list_item_filter_main;

        private final LayoutInflater mLayoutInflater;

        FilterOptionsAdapter(Context context, List<FilterType> types) {
            super(context, LAYOUT_ID, types);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when there is one, and inflates a new row only when there is
            // none.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(LAYOUT_ID, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.filter_main_item_text);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.filter_main_item_icon);

            FilterType type = getItem(position);
            // A null item is drawn as the distributor row.
            if (type == null) type = FilterType.DISTRIBUTOR;

            int count = 0;
            boolean isAny = false;

            switch (type) {
                case DISTRIBUTOR:

                    int distiCount;
                    int allDistiCount;

                    if (mIsCiscoEvents) {
                        textView.setText(getResources().getString(R.string.region));
                        iconView.setImageResource(R.mipmap.filter_region);

                        // For Cisco, the selected count comes from RegionOwnerFilter for this
                        // source's entity type.
                        distiCount = RegionOwnerFilter.getInstance(getContext()).getCount(mEventSource.getEventEntityType());
                        allDistiCount = mAllSelectableItemCount;
                    }else{
                        textView.setText(R.string.distributor);
                        iconView.setImageResource(R.mipmap.filter_distributor);

                        // for distributors
                        distiCount = RegionOwnerFilter.getInstance(getContext()).getCount(EventEntityType.DistributorEvent);
                        allDistiCount = mAllSelectableItemCount;
                    }

                    // Zero never counts as "any". For example, 12 of 12 selected shows "any",
                    // while 0 of 0 shows "(0)".
                    if (distiCount > 0 && distiCount == allDistiCount) {
                        isAny = true;
                    }

                    // For non-Cisco sources, the "any" check uses getCount, but the number
                    // displayed comes from getDistributorCount.
                    if (!mIsCiscoEvents) {
                        count = RegionOwnerFilter.getInstance(getContext()).getDistributorCount();
                    }else{
                        count = distiCount;
                    }
                    break;
                case ARCHITECTURE:
                    textView.setText(R.string.architecture);
                    iconView.setImageResource(R.mipmap.filter_architectures);
                    // A null id set counts as zero selections.
                    count = mFilter.getArchIdSet() == null ? 0 : mFilter.getArchIdSet().size();
                    if (count > 0 && count == mArchitectures.size()) {
                        isAny = true;
                    }
                    break;
                case DELIVERY:
                    textView.setText(R.string.delivery_type);
                    iconView.setImageResource(R.mipmap.filter_delivery);
                    count = mFilter.getDeliTypeIdSet() == null ? 0 : mFilter.getDeliTypeIdSet().size();
                    if (count > 0 && count == mDeliveryTypes.size()) {
                        isAny = true;
                    }
                    break;
                case COMMUNITY:
                    textView.setText(R.string.community);
                    iconView.setImageResource(R.mipmap.filter_distributors);
                    count = mFilter.getCommunityIdSet() == null ? 0 : mFilter.getCommunityIdSet().size();
                    if (count > 0 && count == mCommunities.size()) {
                        isAny = true;
                    }
                    break;
                case VERTICAL_MARKET:
                    textView.setText(R.string.vertical_market);
                    iconView.setImageResource(R.mipmap.filter_verticalmarket);
                    count = mFilter.getVerticalMarketIdSet() == null ? 0 : mFilter.getVerticalMarketIdSet().size();
                    // mVerticalMarkets includes the None entry, so "any" requires None to be
                    // selected as well.
                    if (count > 0 && count == mVerticalMarkets.size()) {
                        isAny = true;
                    }
                    break;
                case COMMUNICATION_LANGUAGE:
                    textView.setText(R.string.language);
                    iconView.setImageResource(R.mipmap.filter_languages);
                    count = mFilter.getCommunicationLanguageSet() == null ? 0 : mFilter.getCommunicationLanguageSet().size();
                    if (count > 0 && count == mCommunicationLanguages.size()) {
                        isAny = true;
                    }
                    break;
            }

            // Locale.ENGLISH makes the count render with ASCII digits whatever the device locale
            // is.
            if (isAny) {
                ((TextView) convertView.findViewById(R.id.filter_main_item_number)).setText(R.string.any);
            } else {
                ((TextView) convertView.findViewById(R.id.filter_main_item_number)).setText(String.format(Locale.ENGLISH, "(%d)", count));
            }

            return convertView;
        }

    }

    /**
     * The declaration order is not used for display; bindData's list sets the order.
     */
    enum FilterType {

        DISTRIBUTOR,
        COMMUNITY,
        ARCHITECTURE,
        VERTICAL_MARKET,
        DELIVERY,
        COMMUNICATION_LANGUAGE
    }


}
