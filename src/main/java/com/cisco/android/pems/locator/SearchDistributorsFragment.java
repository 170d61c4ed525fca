/*
 * Drives a distributor search screen with two text fields: a distributor or capability keyword,
 * and a location keyword. Each edit restarts a background loader. Keyword edits load distributor
 * and capability suggestions, filtered by the current region and country id sets. Location edits
 * load region suggestions and rebuild those id sets. Tapping a suggestion fills a field and may
 * search. A search hands the keyword and id sets to the hosting activity through OnSearchListener.
 * The toolbar search item is disabled when a load starts and re-enabled when a loader finishes.
 */
package com.cisco.android.pems.locator;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.BaseOnlineAsyncTaskLoader;
import com.cisco.android.content.service.setting.TrackSelectSuggestionIntentService;
import com.cisco.android.pems.R;
import com.cisco.disti.data.constant.DistiLocatorSuggestionType;
import com.cisco.disti.data.model.DistiLocatorSuggestion;
import com.cisco.disti.data.service.LocalDistributorLocatorService;
import com.drarerio.android.content.SimpleLoaderCallbacks;
import com.drarerio.android.message.ErrorMessageUtils;
import com.drarerio.android.serialize.ModelUtils;
import com.drarerio.android.text.style.CustomFontWeightSpan;
import com.drarerio.android.view.BaseEntityCursorRecyclerAdapter;
import com.drarerio.android.widget.FontWeight;
import com.drarerio.android.widget.recycler.DividerItemDecoration;
import com.drarerio.android.widget.recycler.RecyclerItemClickListener;
import com.drarerio.android.widget.recycler.SectionHeaderItemDecoration;
import com.drarerio.util.NullSafety;

import java.util.HashSet;
import java.util.Set;

/**
 * mKeyword and mLocationKeyword mirror the two text fields. mRegionIds and mCountryIds hold the
 * location filter that every distributor suggestion load and every search passes on.
 */
public class SearchDistributorsFragment extends Fragment {

    private static final String LOG_TAG = "SearchDistributorsFragment";

    /**
     * These keys name both the fragment arguments and the loader argument bundles; the region and
     * country id keys appear only in loader bundles.
     */
    private static final String EXTRA_DISTI_LOCATOR_KEYWORD = "distiLocatorKeyword";
    private static final String EXTRA_LOCATION_KEYWORD = "locationKeyword";
    private static final String EXTRA_REGION_IDS = "regionIds";
    private static final String EXTRA_COUNTRY_IDS = "countryIds";

    /**
     * Separate ids keep the two loaders apart in the LoaderManager, so destroying one leaves the
     * other running.
     */
    private static final int LOADER_DISTI_LOCATOR_SUGGESTIONS = 1;
    private static final int LOADER_REGION_SUGGESTIONS = 2;

    /**
     * Starts empty rather than null, so setText and length() work before the user types anything.
     */
    private String mKeyword = "";
    private String mLocationKeyword = "";
    private EditText mKeywordView;
    private EditText mLocationKeywordView;

    private View mClearKeywordBtn;
    private View mClearLocationKeywordBtn;
    private SuggestionRecyclerAdapter mSuggestionListAdapter;

    private RecyclerView mRecyclerView;
    private TextView mEmpty;
    /**
     * Null means no location filter, and is passed to the service as such. The sets are replaced
     * whenever a region load delivers results.
     */
    private HashSet<Long> mRegionIds;
    private HashSet<Long> mCountryIds;

    /**
     * A null or empty keyword is treated as absent by onViewCreated, which checks both with
     * TextUtils.isEmpty.
     */
    public static SearchDistributorsFragment createFragment(String distiLocatorKeyword, String locationKeyword) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DISTI_LOCATOR_KEYWORD, distiLocatorKeyword);
        bundle.putString(EXTRA_LOCATION_KEYWORD, locationKeyword);

        SearchDistributorsFragment result = new SearchDistributorsFragment();
        result.setArguments(bundle);

        return result;
    }

    /**
     * Implemented by the host activity, which performSearch casts to this type.
     */
    public interface OnSearchListener {
        void onSearch(HashSet<Long> regionIds, HashSet<Long> countryIds, String keyword, boolean finishActivityWhenComplete);

        void onUpdateTitle(String distiLocatorKeyword, String locationKeyword);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Rejects any other host at attach time, so a wrong host fails here rather than at the
        // first search.
        if (!(getActivity() instanceof DistributorListingActivity)) {
            throw new IllegalArgumentException("This fragment must be used with " +
                    DistributorListingActivity.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_distributor, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.ic_action_close);
            toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
            toolbar.inflateMenu(R.menu.search);
            mSearchMenu = toolbar.getMenu().findItem(R.id.ac_search);
            // Every load call also disables this item, and each loader's onLoadFinished enables it
            // again.
            mSearchMenu.setEnabled(false); // disable search until first load complete
            toolbar.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.ac_search) {
                    performSearch(true);
                    return true;
                }
                return false;
            });
            toolbar.setTitle(R.string.distributor_locator);
        }

        mSuggestionListAdapter = new SuggestionRecyclerAdapter(getContext());

        // Reset so the filter is rebuilt from the location keyword each time the view is created,
        // rather than carried over from an earlier view.
        mRegionIds = null;
        mCountryIds = null;

        mClearKeywordBtn = view.findViewById(R.id.btnClearKeyword);
        mClearKeywordBtn.setOnClickListener(v -> mKeywordView.setText(""));

        String distiLocatorKeyword = requireArguments().getString(EXTRA_DISTI_LOCATOR_KEYWORD);
        if (!TextUtils.isEmpty(distiLocatorKeyword)) {
            mKeyword = distiLocatorKeyword;
            mSuggestionListAdapter.setKeyword(mKeyword);
            mClearKeywordBtn.setVisibility(View.VISIBLE);
        }

        mClearLocationKeywordBtn = view.findViewById(R.id.btnClearLocationKeyword);
        mClearLocationKeywordBtn.setOnClickListener(v -> mLocationKeywordView.setText(""));

        String locationKeyword = requireArguments().getString(EXTRA_LOCATION_KEYWORD);
        // With a location keyword, the region loader runs in first-load mode. Its result only sets
        // the id filter and then starts the distributor load with mKeyword. Without one,
        // distributor suggestions load with null ids, meaning unfiltered.
        if (!TextUtils.isEmpty(locationKeyword)) {
            mLocationKeyword = locationKeyword;
            loadRegionSuggestions(mLocationKeyword, true);
        } else {
            loadDistiLocatorSuggestions(mRegionIds, mCountryIds, mKeyword);
        }

        mKeywordView = view.findViewById(R.id.distributorKeyword);
        // The text is set before the watcher is added, so this initial text does not start a
        // second suggestion load.
        mKeywordView.setText(mKeyword);
        mKeywordView.addTextChangedListener(mKeywordTextWatcher);

        // The focus listener is installed only afterwards, so this initial focus request is not
        // handled as a field switch.
        mKeywordView.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mKeywordView, InputMethodManager.SHOW_IMPLICIT);
        }

        // Focusing a field swaps the list's content and highlight keyword. The keyword field shows
        // distributor suggestions; the location field shows region suggestions.
        mKeywordView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mSuggestionListAdapter.setKeyword(mKeyword);
                loadDistiLocatorSuggestions(mRegionIds, mCountryIds, mKeyword);
                if (!TextUtils.isEmpty(mKeyword)) {
                    mClearKeywordBtn.setVisibility(View.VISIBLE);
                }
            } else {
                mClearKeywordBtn.setVisibility(View.INVISIBLE);
            }
        });

        TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
            // Because && binds tighter than ||, this fires on the IME search action or on an Enter
            // key-down. The event can be null for editor actions, so it is checked before use.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                performSearch(true);
                return true;
            }
            return false;
        };

        // The same listener serves both fields, so a search from either field submits the keyword
        // together with the current id filter.
        mKeywordView.setOnEditorActionListener(onEditorActionListener);

        mLocationKeywordView = view.findViewById(R.id.locationKeyword);
        mLocationKeywordView.setText(mLocationKeyword);
        mLocationKeywordView.addTextChangedListener(mLocationKeywordTextWatcher);
        mLocationKeywordView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mSuggestionListAdapter.setKeyword(mLocationKeyword);
                loadRegionSuggestions(mLocationKeyword, false);
                if (!TextUtils.isEmpty(mLocationKeyword)) {
                    mClearLocationKeywordBtn.setVisibility(View.VISIBLE);
                }
            } else {
                mClearLocationKeywordBtn.setVisibility(View.INVISIBLE);
            }
        });
        mLocationKeywordView.setOnEditorActionListener(onEditorActionListener);

        mEmpty = view.findViewById(R.id.empty);
        mRecyclerView = view.findViewById(R.id.listSuggestion);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // The section decoration reads header values from the adapter. The divider decoration is
        // added after it.
        SectionHeaderItemDecoration sectionDecor = new SectionHeaderItemDecoration(mSuggestionListAdapter, true);
        mRecyclerView.addItemDecoration(sectionDecor);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(), R.drawable.horizontal_divider);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setAdapter(mSuggestionListAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener() {

            @Override
            public void onItemClick(RecyclerView view, View childView, int position, long id, View child) {
                // Ignores taps on positions for which the adapter returns no item.
                DistiLocatorSuggestion suggestion = mSuggestionListAdapter.getItem(position);
                if (suggestion == null) {
                    return;
                }
                switch (suggestion.getType()) {
                    // A regional profile replaces the keyword and reports the selection to the
                    // tracking service. It then searches and opens that distributor's profile.
                    // setText also fires the keyword watcher, which reloads suggestions for the
                    // new text.
                    case RegionalProfile:
                        long distiId = suggestion.getId();
                        String distiName = suggestion.getName();

                        mKeyword = distiName;
                        mKeywordView.setText(mKeyword);
                        // Runs after setText because the selection index must fall within the new
                        // text. It places the cursor at the end of the name.
                        mKeywordView.setSelection(mKeyword.length());

                        // track the selected suggestion
                        Intent trackingIntent = TrackSelectSuggestionIntentService.createIntent(getContext(), DistiLocatorSuggestionType.RegionalProfile.name(), mKeyword);
                        requireActivity().startService(trackingIntent);

                        // Passes false as finishActivityWhenComplete, unlike the capability and
                        // editor paths, just before the profile screen is started.
                        performSearch(false);
                        startActivity(DistributorProfileActivity.createIntent(getContext(), distiId, distiName));
                        break;
                    // A unit only fills the location field; no search runs. The location watcher
                    // then reloads region suggestions and rebuilds the id sets.
                    case Unit:
                        mLocationKeyword = suggestion.getName();
                        mLocationKeywordView.setText(mLocationKeyword);
                        mLocationKeywordView.setSelection(mLocationKeyword.length());
                        break;
                    // A capability replaces the keyword, is tracked, and searches with
                    // finishActivityWhenComplete set to true.
                    case Capability:
                        mKeyword = suggestion.getName();
                        mKeywordView.setText(mKeyword);
                        mKeywordView.setSelection(mKeyword.length());

                        // track the selected suggestion
                        trackingIntent = TrackSelectSuggestionIntentService.createIntent(getContext(), DistiLocatorSuggestionType.Capability.name(), mKeyword);
                        requireActivity().startService(trackingIntent);

                        performSearch(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {
            // Hides the soft keyboard using the root view's window token. This is skipped when the
            // fragment has no view.
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    private final TextWatcher mKeywordTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is visible exactly while the field has text.
            mClearKeywordBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

            // update keyword
            mKeyword = s.toString();

            // The highlight keyword is updated before the reload, so rows bound from the new
            // cursor bold the new text.
            mSuggestionListAdapter.setKeyword(mKeyword);
            loadDistiLocatorSuggestions(mRegionIds, mCountryIds, mKeyword);
        }
    };

    private final TextWatcher mLocationKeywordTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mClearLocationKeywordBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);

            // update location keyword
            mLocationKeyword = s.toString();

            // update region id and country id again
            mSuggestionListAdapter.setKeyword(mLocationKeyword);
            // Runs in non-first-load mode, so the region results fill the list. The id sets change
            // only when that load succeeds.
            loadRegionSuggestions(mLocationKeyword, false);
        }
    };

    /**
     * The id sets travel through the bundle as Serializable, and a null set stays null. The
     * keyword is stored under the same key used for the fragment argument.
     */
    private void loadDistiLocatorSuggestions(HashSet<Long> regionIds, HashSet<Long> countryIds, String keyword) {
        Bundle loaderArgs = new Bundle();
        loaderArgs.putSerializable(EXTRA_REGION_IDS, regionIds);
        loaderArgs.putSerializable(EXTRA_COUNTRY_IDS, countryIds);
        loaderArgs.putString(EXTRA_DISTI_LOCATOR_KEYWORD, keyword);

        SimpleLoaderCallbacks<Cursor> cursorLoaderCallback = new SimpleLoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                Set<Long> regionIds = null;
                Set<Long> countryIds = null;
                String keyword = null;
                if (args != null) {
                    // Unchecked casts back to Set. With a null bundle, the loader is built with
                    // null ids and a null keyword.
                    regionIds = (Set<Long>) args.getSerializable(EXTRA_REGION_IDS);
                    countryIds = (Set<Long>) args.getSerializable(EXTRA_COUNTRY_IDS);
                    keyword = args.getString(EXTRA_DISTI_LOCATOR_KEYWORD);
                }
                return new DistiSuggestionsLoader(requireContext(), regionIds, countryIds, keyword);
            }

            @Override
            public void onLoadSuccess(Loader<Cursor> loader, Cursor data) {
                // A non-empty cursor is handed to the adapter, and the list scrolls to the top. A
                // null or empty result shows the empty view instead. An empty cursor is closed
                // here because nothing else keeps it.
                if (data != null && data.getCount() > 0) {
                    mEmpty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mSuggestionListAdapter.changeCursor(data);
                    mRecyclerView.smoothScrollToPosition(0);

                } else {
                    mEmpty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    if (data != null) {
                        data.close();
                    }
                }
            }

            @Override
            public void onLoadError(Loader<Cursor> loader, Exception exception) {
                // show error message
                Toast.makeText(getContext(),
                        ErrorMessageUtils.getErrorMessage(requireContext(), exception),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                super.onLoadFinished(loader, data);

                // The loader is destroyed after each result, so the next initLoader builds a fresh
                // loader with new arguments. The super call runs first, before the loader is torn
                // down.
                LoaderManager.getInstance(SearchDistributorsFragment.this).destroyLoader(LOADER_DISTI_LOCATOR_SUGGESTIONS);
                mSearchMenu.setEnabled(true);
            }

        };

        // initLoader alone would reuse a loader still registered under this id, along with its old
        // arguments. Destroying it first forces a new load with loaderArgs.
        mSearchMenu.setEnabled(false);
        LoaderManager.getInstance(this).destroyLoader(LOADER_DISTI_LOCATOR_SUGGESTIONS);
        LoaderManager.getInstance(this).initLoader(LOADER_DISTI_LOCATOR_SUGGESTIONS, loaderArgs, cursorLoaderCallback);

    }

    private void loadRegionSuggestions(String locationKeyword, boolean isFirstLoad) {

        Bundle loaderArgs = new Bundle();
        loaderArgs.putString(EXTRA_LOCATION_KEYWORD, locationKeyword);

        // The callbacks carry the first-load flag because onLoadSuccess treats a first-load result
        // differently.
        RegionSuggestionsCallbacks regionSuggestionsCallbacks = new RegionSuggestionsCallbacks(isFirstLoad);
        LoaderManager.getInstance(this).destroyLoader(LOADER_REGION_SUGGESTIONS);
        mSearchMenu.setEnabled(false);
        LoaderManager.getInstance(this).initLoader(LOADER_REGION_SUGGESTIONS, loaderArgs, regionSuggestionsCallbacks);
    }

    /**
     * Handles region results in two modes. In first-load mode the results only update the id
     * filter and chain into a distributor load. Otherwise the region suggestions are shown in the
     * list.
     */
    private class RegionSuggestionsCallbacks extends SimpleLoaderCallbacks<RegionSuggestionResults> {

        private final boolean mFirstLoad;

        public RegionSuggestionsCallbacks(boolean isFirstLoad) {
            super();
            mFirstLoad = isFirstLoad;
        }

        @Override
        public Loader<RegionSuggestionResults> onCreateLoader(int id, Bundle args) {

            // A null bundle yields a null keyword for the region loader.
            String locationKeyword = args == null ? null : args.getString(EXTRA_LOCATION_KEYWORD);
            return new RegionSuggestionsLoader(getContext(), locationKeyword);
        }

        @Override
        public void onLoadSuccess(Loader<RegionSuggestionResults> loader, RegionSuggestionResults data) {

            // A null result, which the loader returns after an exception, clears both id sets and
            // so removes the location filter.
            Cursor cursor = data == null ? null : data.cursor;

            mRegionIds = data == null ? null : data.regionIds;
            mCountryIds = data == null ? null : data.countryIds;

            // update region id and country id for loading disti suggestion
            if (mFirstLoad) {
                if (cursor != null) {
                    cursor.close();
                }
                // In first-load mode the region cursor is closed unused. The distributor load then
                // starts with the new id sets and the current keyword.
                loadDistiLocatorSuggestions(mRegionIds, mCountryIds, mKeyword);
            } else {
                // Same display rule as distributor results: show non-empty cursors, and show the
                // empty view while closing an empty one.
                if (cursor != null && cursor.getCount() > 0) {
                    mEmpty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mSuggestionListAdapter.changeCursor(cursor);
                    mRecyclerView.smoothScrollToPosition(0);

                } else {
                    mEmpty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        @Override
        public void onLoadError(Loader<RegionSuggestionResults> loader, Exception exception) {
            // show error message
            Toast.makeText(getContext(),
                    ErrorMessageUtils.getErrorMessage(requireContext(), exception),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoaderReset(Loader<RegionSuggestionResults> loader) {

        }

        @Override
        public void onLoadFinished(Loader<RegionSuggestionResults> loader, RegionSuggestionResults data) {
            super.onLoadFinished(loader, data);

            // As with the distributor loader, the loader is destroyed after delivery so later
            // restarts get fresh arguments, and search is re-enabled.
            LoaderManager.getInstance(SearchDistributorsFragment.this).destroyLoader(LOADER_REGION_SUGGESTIONS);
            mSearchMenu.setEnabled(true);
        }

    }

    private void performSearch(boolean finishActivityWhenComplete) {
        // getActivity is null once detached. In that case no search or title update is sent,
        // though analytics is still called.
        OnSearchListener listener = (OnSearchListener) getActivity();
        if (listener != null) {
            listener.onSearch(mRegionIds, mCountryIds, mKeyword, finishActivityWhenComplete);
            listener.onUpdateTitle(mKeyword, mLocationKeyword);
        }

        // Records both keywords with each search, including searches started from a suggestion
        // tap.
        Analytics.trackDistiLocatorSearch(requireContext(), mKeyword, mLocationKeyword);
    }

    /**
     * Queries distributor and capability suggestions on a background thread. Null id sets are
     * passed through unchanged to the service.
     */
    private static class DistiSuggestionsLoader extends BaseOnlineAsyncTaskLoader<Cursor> {

        final Set<Long> regionIds;
        final Set<Long> countryIds;
        final String keyword;

        public DistiSuggestionsLoader(Context context, Set<Long> regionIds, Set<Long> countryIds, String keyword) {
            super(context);
            this.regionIds = regionIds;
            this.countryIds = countryIds;
            this.keyword = keyword;
        }

        @Override
        public Cursor loadInBackground() {
            // Any exception is recorded with setException and the method returns null, rather than
            // throwing from the background thread.
            try {
                LocalDistributorLocatorService service = new LocalDistributorLocatorService(getContext());
                return service.getSuggestDistributorAndCapabilities(regionIds, countryIds, keyword);

            } catch (Exception e) {
                setException(e);
                return null;
            }
        }
    }

    /**
     * Holds the region cursor and the id sets derived from it. Both sets stay null when the
     * keyword is empty.
     */
    private static class RegionSuggestionResults {

        final Cursor cursor;
        HashSet<Long> regionIds;
        HashSet<Long> countryIds;

        RegionSuggestionResults(Cursor cursor) {
            this.cursor = cursor;
        }
    }

    private static class RegionSuggestionsLoader extends BaseOnlineAsyncTaskLoader<RegionSuggestionResults> {

        final String keyword;

        public RegionSuggestionsLoader(Context context, String keyword) {
            super(context);
            this.keyword = keyword;
        }

        @Override
        public RegionSuggestionResults loadInBackground() {
            try {
                LocalDistributorLocatorService service = new LocalDistributorLocatorService(getContext());
                // Builds the id sets by scanning the same cursor that is returned, so one query
                // serves both the list and the filter.
                Cursor cursor = service.getSuggestRegions(keyword);

                RegionSuggestionResults data = new RegionSuggestionResults(cursor);

                // An empty keyword leaves both sets null, meaning no filter. A non-empty keyword
                // always yields non-null sets, which may be empty.
                if (!TextUtils.isEmpty(keyword)) {
                    data.regionIds = new HashSet<>();
                    data.countryIds = new HashSet<>();
                    if (cursor.getCount() > 0) {
                        // The cursor starts before the first row, so moveToNext visits every row
                        // once.
                        while (cursor.moveToNext()) {
                            DistiLocatorSuggestion suggestion = ModelUtils.convertFromCursor(cursor, DistiLocatorSuggestion.class);
                            // Only unit rows feed the filter. A parent unit adds a region id only
                            // when its match position is 0; a parent reporting position 3 is
                            // skipped. Every child unit adds its id to the country set, whatever
                            // its match position.
                            if (suggestion.getType() == DistiLocatorSuggestionType.Unit) {
                                if (suggestion.isParent()) {
                                    int regionNameMatchPosition = suggestion.findMatchPositionInName(keyword);
                                    if (regionNameMatchPosition == 0) {
                                        data.regionIds.add(suggestion.getId());
                                    }
                                } else {
                                    data.countryIds.add(suggestion.getId());
                                }
                            }
                        }
                    }
                }
                return data;

            } catch (Exception e) {
                setException(e);
                return null;
            }
        }
    }

    /**
     * Binds suggestion rows from a cursor and supplies section header values for
     * SectionHeaderItemDecoration. The keyword set by setKeyword is bolded in rows at bind time.
     */
    private static class SuggestionRecyclerAdapter extends BaseEntityCursorRecyclerAdapter<DistiLocatorSuggestion, ViewHolder> implements SectionHeaderItemDecoration.SectionHeaderAdapterCallback<DistiLocatorSuggestionType> {

        private String keyword;

        SuggestionRecyclerAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_search_suggestion, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            // Falls back to 0 when no item exists at the position.
            return NullSafety.of(getItem(position),
                    DistiLocatorSuggestion::getId,
                    () -> 0L);
        }

        @Override
        protected DistiLocatorSuggestion convertToObject(Cursor cursor) {
            return ModelUtils.convertFromCursor(cursor, DistiLocatorSuggestion.class);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i, DistiLocatorSuggestion suggestion) {
            if (suggestion == null) {
                return;
            }
            DistiLocatorSuggestionType itemType = suggestion.getType();

            // Both icons are reset first because view holders are reused between rows of different
            // types.
            viewHolder.accreditationIcon.setVisibility(View.INVISIBLE);
            viewHolder.rightArrow.setVisibility(View.GONE);

            String name = suggestion.getName();
            if (!TextUtils.isEmpty(keyword)) {
                // Bolds the keyword where the name matches. If the match position reported is 6
                // and the keyword has 4 characters, characters 6 to 10 are bold. A position of -1
                // leaves the name plain.
                int start = suggestion.findMatchPositionInName(keyword);
                int end = start + keyword.length();
                if (start != -1) {
                    Spannable span = new SpannableString(name);
                    span.setSpan(new CustomFontWeightSpan(viewHolder.dataTxt.getContext(), FontWeight.Bold), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.dataTxt.setText(span);
                } else {
                    viewHolder.dataTxt.setText(name);
                }
            } else {
                viewHolder.dataTxt.setText(name);
            }

            // Only tappable result types, regional profiles and capabilities, show the forward
            // arrow.
            if (itemType == DistiLocatorSuggestionType.RegionalProfile
                    || itemType == DistiLocatorSuggestionType.Capability) {

                viewHolder.rightArrow.setVisibility(View.VISIBLE);
            }

            // The icon stays INVISIBLE, keeping its space, unless the row is an accredited
            // capability.
            if (itemType == DistiLocatorSuggestionType.Capability
                    && suggestion.isAccreditation()) {
                viewHolder.accreditationIcon.setVisibility(View.VISIBLE);
            }

            // Parent units drop the icon to GONE, so it takes no space.
            if (itemType == DistiLocatorSuggestionType.Unit
                    && suggestion.isParent()) {
                viewHolder.accreditationIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public View onCreateSectionHeaderView(RecyclerView parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_disti_suggestion_heading, parent, false);
        }

        public void onBindSectionHeaderView(RecyclerView parent, View sectionHeaderView, int position) {
            DistiLocatorSuggestion suggestion = getItem(position);
            TextView headerTextView = sectionHeaderView.findViewById(R.id.txtHeader);

            if (suggestion != null) {
                // The header text comes from the row's suggestion type; a missing row gets an
                // empty header.
                headerTextView.setText(suggestion.getType().getHeaderTextResId());

            } else {
                headerTextView.setText("");
            }
        }

        /**
         * Every row reports Content; no row is itself a header.
         */
        public SectionHeaderItemDecoration.ItemType getItemType(int position) {
            return SectionHeaderItemDecoration.ItemType.Content;
        }

        /**
         * The suggestion type is the section value given to the decoration. It is null when no
         * item exists at that index.
         */
        public DistiLocatorSuggestionType getHeaderValue(int columnIndex) {
            return NullSafety.of(getItem(columnIndex), DistiLocatorSuggestion::getType);
        }

        /**
         * Takes effect only when rows are next bound; callers set it before starting the matching
         * load.
         */
        void setKeyword(@Nullable String keyword) {
            this.keyword = keyword;
        }
    }

    /**
     * Caches the row's text view and its two icons, so onBindViewHolder does not look them up for
     * each bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView dataTxt;
        final ImageView accreditationIcon;
        final ImageView rightArrow;


        ViewHolder(View itemView) {
            super(itemView);
            dataTxt = itemView.findViewById(R.id.txtData);
            accreditationIcon = itemView.findViewById(R.id.iconAccreditation);
            rightArrow = itemView.findViewById(R.id.btnNext);
        }
    }

    /**
     * Set in onViewCreated when the layout has a toolbar. Both loaders share this one item's
     * enabled state.
     */
    private MenuItem mSearchMenu;
}
