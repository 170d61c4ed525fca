/*
 * Shows a list of distributor regional profiles and lets the user search it. When the activity is
 * created, a loader syncs the locator data from the remote service, saves the country's name into
 * the stored local profile and returns a cursor of that country's profiles. The adapter turns each
 * cursor row into a list item. The search action opens SearchDistributorsFragment, and its
 * onSearch callback starts a second loader that filters the local data by region ids, country ids
 * and keyword. The isMenuVisible flag hides the search action while either loader runs, and each
 * loader is destroyed once its result arrives.
 */
package com.cisco.android.pems.locator;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.BaseOnlineAsyncTaskLoader;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.R;
import com.cisco.android.pems.menu.BaseMenuListActivity;
import com.cisco.disti.data.ImageSizeUtils;
import com.cisco.disti.data.constant.MenuType;
import com.cisco.disti.data.model.LocalProfile;
import com.cisco.disti.data.model.RegionalProfileSummaryInfo;
import com.cisco.disti.data.remote.service.SettingService;
import com.cisco.disti.data.service.LocalDistributorLocatorService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarerio.android.content.SimpleLoaderCallbacks;
import com.drarerio.android.graphics.drawable.RoundedCornerDrawable;
import com.drarerio.android.message.ErrorMessageUtils;
import com.drarerio.android.serialize.ModelUtils;
import com.drarerio.android.view.BaseArrayViewHolder;
import com.drarerio.android.view.BaseEntityCursorAdapter;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import universalimageloader.bitmapdisplayer.RoundedBitmapDisplayer;
import universalimageloader.extend.ImageLoaderUtils;

/**
 * Activity used for managing interactions for and presentation of a list of distributors.
 */
public class DistributorListingActivity extends BaseMenuListActivity implements SearchDistributorsFragment.OnSearchListener {

    private static final String LOG_TAG = DistributorListingActivity.class.getSimpleName();

    // Loader keys
    private static final int LOADER_DEFAULT_REGIONAL_PROFILES = 1;
    /**
     * The two ids let the default and search loaders live side by side in one LoaderManager.
     */
    private static final int LOADER_RESULT_REGIONAL_PROFILES = 2;

    // Loader argument Bundle keys
    private static final String EXTRA_REGION_IDS = "regionIds";
    /**
     * These keys must match between getSearchResult, which writes the Bundle, and the search
     * loader's onCreateLoader, which reads it back.
     */
    private static final String EXTRA_COUNTRY_IDS = "countryIds";
    private static final String EXTRA_DISTI_LOCATOR_KEYWORD = "distiLocatorKeyword";

    /**
     * Used by onUpdateTitle and by the default loader's success callback to set the title and
     * subtitle.
     */
    private ActionBar mActionBar;

    private RegionalProfileAdapter mDistributorAdapter;

    /**
     * Starts empty, is passed to the search fragment to prefill it, and is replaced by each
     * onUpdateTitle call.
     */
    private String mKeyword = "";
    /**
     * Comes from the stored profile's country after the default load, or from onUpdateTitle, and
     * is shown as the subtitle.
     */
    private String mLocationKeyword;
    /**
     * Read once in onCreate; a new sync loader always uses this value.
     */
    private long mCountryId;
    /**
     * False while a loader is running; onPrepareOptionsMenu copies it onto the search item's
     * visibility.
     */
    private boolean isMenuVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_listing);

        // Title
        setTitle(R.string.distributors);

        // keep a reference to info from the profile
        mCountryId = PrefStore.main(this).getLocalProfile().getCountryId();

        // ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        mActionBar = getSupportActionBar();
        // Forces onPrepareOptionsMenu to run, so the search action is hidden before the first load
        // begins.
        invalidateOptionsMenu();

        // Adapter and Loader callbacks
        mDistributorAdapter = new RegionalProfileAdapter(this);
        setListAdapter(mDistributorAdapter);

        // Create our Loader callbacks that will allow the LoaderManager to create and handle our regional profile loader.
        final SimpleLoaderCallbacks<Cursor> cb = new SimpleLoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Ignores id and args and builds the sync loader from mCountryId.
                return new DistributorListingActivity.FindSyncLocatorTaskLoader(DistributorListingActivity.this, mCountryId);
            }

            @Override
            public void onLoadSuccess(Loader<Cursor> loader, Cursor data) {
                mDistributorAdapter.changeCursor(data);

                    // The profile is read again here because the sync loader saved the resolved
                    // country name into it on the background thread.
                    final LocalProfile vmProfile = PrefStore.main(DistributorListingActivity.this).getLocalProfile();
                    mLocationKeyword = vmProfile.getCountry();

                mActionBar.setSubtitle(mLocationKeyword);

                // The search action stays hidden until a load finishes. onPrepareOptionsMenu reads
                // this flag, so invalidateOptionsMenu must follow.
                isMenuVisible = true;
                invalidateOptionsMenu();
                setListShown(true);
            }

            @Override
            public void onLoadError(Loader<Cursor> loader, Exception exception) {
                // Shows the error but still reveals the list, so the empty text or the earlier
                // rows replace the progress view.
                Toast.makeText(getApplicationContext(), ErrorMessageUtils.getErrorMessage(DistributorListingActivity.this, exception), Toast.LENGTH_SHORT).show();
                isMenuVisible = true;
                invalidateOptionsMenu();
                setListShown(true);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data)   {
                super.onLoadFinished(loader, data);
                // Removes the loader after its result is handled, so a later initLoader with this
                // id builds and runs a new loader instead of reusing the finished one.
                LoaderManager.getInstance(DistributorListingActivity.this).destroyLoader(LOADER_DEFAULT_REGIONAL_PROFILES);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // Nothing to do.
            }
        };

        // List elements
        setEmptyText(getString(R.string.m057));
        // The list stays hidden, showing progress, until a loader succeeds or fails.
        setListShown(false);
        // Passes no args because the sync loader takes the country from mCountryId.
        LoaderManager.getInstance(this).initLoader(LOADER_DEFAULT_REGIONAL_PROFILES, null, cb);

        // OnListItem Click
        getListView().setOnItemClickListener(
                (parent, view, position, id) -> startActivity(DistributorProfileActivity.createIntent(this, id, mDistributorAdapter.getItem(position).getName()))
        );
    }

    @Override
    public MenuType getMenuType() {
        // The menu type that BaseMenuListActivity uses for this screen.
        return MenuType.DISTRIBUTOR_LOCATOR;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The inflated menu must contain ac_search, because onPrepareOptionsMenu calls setVisible
        // on the item it finds by that id.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ac_search) {
            // Replaces the container with the search fragment and adds the change to the back
            // stack, so Back pops it. The fragment slides up on entry and slides down when popped,
            // and it is prefilled with the current keyword and location.
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .setCustomAnimations(R.anim.slide_up_in, 0,                    // entering
                            0, R.anim.slide_down_out)                       // popping back
                    .replace(R.id.container, SearchDistributorsFragment.createFragment(mKeyword, mLocationKeyword))
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.ac_search);
        // Keeps the search action hidden while a load is running.
        searchMenuItem.setVisible(isMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSearch(
            HashSet<Long> regionIds,
            HashSet<Long> countryIds,
            String keyword,
            boolean popBackStack) {
        // Closes the search fragment when it asks for this, so the results list is visible again.
        if (popBackStack)
            getSupportFragmentManager().popBackStack();

        // The search action is hidden while a new search loads. It comes back when the search
        // loader succeeds or fails.
        isMenuVisible = false;
        invalidateOptionsMenu();

        getSearchResult(regionIds, countryIds, keyword);
    }

    @Override
    public void onUpdateTitle(
            String keyword,
            String locationKeyword) {
        // Worked cases: keyword "" and location null give the distributor_locator title and an
        // empty subtitle. Keyword "router" and location null give the title "router" and an empty
        // subtitle. Keyword "" and location "Brazil" give the distributors title and the subtitle
        // "Brazil".
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(locationKeyword)) {
            mActionBar.setTitle(R.string.distributor_locator);
            mActionBar.setSubtitle("");
        } else {
            if (!TextUtils.isEmpty(keyword))
                mActionBar.setTitle(keyword);
            else mActionBar.setTitle(R.string.distributors);

            if (!TextUtils.isEmpty(locationKeyword))
                mActionBar.setSubtitle(locationKeyword);
            else mActionBar.setSubtitle("");
        }
        // Both values are stored even when empty or null, so the next search fragment opens with
        // exactly what the title shows.
        mKeyword = keyword;
        mLocationKeyword = locationKeyword;
    }

    private void getSearchResult(HashSet<Long> regionIds, HashSet<Long> countryIds, String distiLocatorKeyword) {

        final Bundle extras = new Bundle();
        // HashSet is Serializable, so the id sets travel in the Bundle that initLoader hands to
        // onCreateLoader.
        extras.putSerializable(EXTRA_REGION_IDS, regionIds);
        extras.putSerializable(EXTRA_COUNTRY_IDS, countryIds);
        extras.putString(EXTRA_DISTI_LOCATOR_KEYWORD, distiLocatorKeyword);


        final SimpleLoaderCallbacks<Cursor> cb = new SimpleLoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Each value stays null if no Bundle arrives, and the null is passed on to the
                // search loader.
                HashSet<Long> regionIds = null;
                HashSet<Long> countryIds = null;
                String distiLocatorKeyword = null;

                if (args != null) {
                    // getSerializable returns a Serializable, so it is cast back to the HashSet
                    // type it was stored with.
                    regionIds = (HashSet<Long>) args.getSerializable(EXTRA_REGION_IDS);
                    countryIds = (HashSet<Long>) args.getSerializable(EXTRA_COUNTRY_IDS);
                    distiLocatorKeyword = args.getString(EXTRA_DISTI_LOCATOR_KEYWORD);
                }

                return new DistributorListingActivity.GetSearchResultLoader(DistributorListingActivity.this, regionIds, countryIds, distiLocatorKeyword);
            }

            @Override
            public void onLoadSuccess(Loader<Cursor> loader, Cursor data) {
                // Swaps in the search results, replacing the rows the adapter showed before.
                mDistributorAdapter.changeCursor(data);
                isMenuVisible = true;
                invalidateOptionsMenu();
                setListShown(true);
            }

            @Override
            public void onLoadError(Loader<Cursor> loader, Exception exception) {
                Toast.makeText(getApplicationContext(), ErrorMessageUtils.getErrorMessage(DistributorListingActivity.this, exception), Toast.LENGTH_SHORT).show();
                isMenuVisible = true;
                invalidateOptionsMenu();
                setListShown(true);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                super.onLoadFinished(loader, data);
                // Needed for every new search: initLoader keeps an existing loader with the same
                // id and ignores the new Bundle, so without this call a second search would not
                // use its new filters.
                LoaderManager.getInstance(DistributorListingActivity.this).destroyLoader(LOADER_RESULT_REGIONAL_PROFILES);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // Nothing to do.
            }
        };

        // The current list is hidden until the search loader succeeds or fails.
        setListShown(false);
        // The extras reach onCreateLoader only when no loader with this id exists, which the
        // destroy in onLoadFinished ensures.
        LoaderManager.getInstance(this).initLoader(LOADER_RESULT_REGIONAL_PROFILES, extras, cb);

    }

    /**
     * Cursor adapter implementation for displaying regional profiles.
     */
    private class RegionalProfileAdapter extends BaseEntityCursorAdapter<RegionalProfileSummaryInfo, ViewHolder> {

        private final Context mContext;
        private final Drawable mPlaceHolder;
        private final DisplayImageOptions mDisplayImageOptions;
        private final int mLogoWidth;
        private final int mLogoHeight;

        /**
         * Builds the placeholder drawable and the image options once, and every row shares them.
         */
        RegionalProfileAdapter(Context context) {
            super(context);
            mContext = context;

            // The placeholder and the RoundedBitmapDisplayer use the same radius, border color and
            // border width, so loaded logos match the placeholder's shape.
            final float roundedCornerRadius =
                    context.getResources().getDimension(R.dimen.distributor_locator_logo_round_round_corner_radius);
            Bitmap bitmap =
                    BitmapFactory.decodeResource(context.getResources(), R.mipmap.distributor_events_placeholder);
            int boarderColor = ContextCompat.getColor(context, R.color.logo_stroke);
            float borderWidth = context.getResources().getDimension(R.dimen.distributor_locator_logo_stroke_width);
            mPlaceHolder = new RoundedCornerDrawable(bitmap, roundedCornerRadius, boarderColor, borderWidth);
            // The placeholder shows while a logo loads, when it fails, and when the URI is empty.
            mDisplayImageOptions = ImageLoaderUtils.getDefaultBuilder()
                    .showImageOnFail(mPlaceHolder)
                    .showImageForEmptyUri(mPlaceHolder)
                    .showImageOnLoading(mPlaceHolder)
                    .displayer(new RoundedBitmapDisplayer(roundedCornerRadius, boarderColor, borderWidth))
                    .build();

            // The logo's size in pixels, passed to ImageSizeUtils to pick the remote image size to
            // request.
            mLogoWidth = context.getResources().getDimensionPixelSize(R.dimen.distributor_locator_list_logo_width);
            mLogoHeight = context.getResources().getDimensionPixelSize(R.dimen.distributor_locator_list_logo_height);
        }

        @Override
        protected RegionalProfileSummaryInfo convertToObject(Cursor cursor) {
            // Maps the cursor's current row onto a RegionalProfileSummaryInfo model through
            // ModelUtils.
            return ModelUtils.convertFromCursor(cursor, RegionalProfileSummaryInfo.class);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View layout = LayoutInflater.from(mContext).inflate(R.layout.list_item_distributor_locator, parent, false);
            return new ViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position, RegionalProfileSummaryInfo profile) {
            // set info elements
            viewHolder.companyNameView.setText(profile.getName());
            viewHolder.countryView.setText(profile.getCountryName());
            // Fills the localized format string with the profile's location count.
            viewHolder.noOfLocationsView.setText(MessageFormat.format(getString(R.string.number_locations_format), profile.getLocationNumber()));

            // A null or non-positive count hides the line with GONE, so it takes no space. For
            // example, 0 hides the line and 3 shows it with the format text.
            if (profile.getAccreditationNumber() != null && profile.getAccreditationNumber() > 0) {
                viewHolder.noOfAccreditations.setText(MessageFormat.format(getString(R.string.number_accreditations_format), profile.getAccreditationNumber()));
                viewHolder.noOfAccreditations.setVisibility(View.VISIBLE);
            } else {
                viewHolder.noOfAccreditations.setVisibility(View.GONE);
            }

            // Row views are recycled, so the placeholder is set first. Without it, a profile with
            // no logo would show the logo from the row's earlier profile.
            viewHolder.logo.setImageDrawable(mPlaceHolder);

            if (profile.getLogo() != null) {
                // Requests the remote logo URL sized for this row's logo dimensions and loads it
                // into the ImageView.
                ImageLoader.getInstance().displayImage(profile.getLogo().getRemoteFileUrl(ImageSizeUtils.getImageSize(ImageSizeUtils.ImageType.RegionalProfileLogo, mLogoWidth, mLogoHeight)),
                        viewHolder.logo, mDisplayImageOptions);
            }
        }

        @Override
        public long getItemId(int position) {
            // The profile id becomes the item id, which the click listener passes to
            // DistributorProfileActivity.createIntent.
            return getItem(position).getId();
        }
    }

    /**
     * Holds the views of a distributor list item.
     */
    private static class ViewHolder extends BaseArrayViewHolder {

        final ImageView logo;
        final TextView companyNameView;
        final TextView countryView;
        final TextView noOfLocationsView;
        final TextView noOfAccreditations;

        /**
         * Looks each child view up once per inflated row, so binding does not repeat findViewById.
         */
        ViewHolder(View itemView) {
            super(itemView);
            this.logo = (ImageView) itemView.findViewById(R.id.distributor_locator_logo);
            this.companyNameView = (TextView) itemView.findViewById(R.id.distributor_locator_name);
            this.countryView = (TextView) itemView.findViewById(R.id.distributor_locator_country);
            this.noOfLocationsView = (TextView) itemView.findViewById(R.id.distributor_locator_no_of_locations);
            this.noOfAccreditations = (TextView) itemView.findViewById(R.id.distributor_locator_no_of_accreditations);
        }
    }

    /**
     * Loader that synchronizes the distributor locator data with the remote API and then
     * returns the local regional profiles for a country.
     */
    private static class FindSyncLocatorTaskLoader extends BaseOnlineAsyncTaskLoader<Cursor> {
        /**
         * The country whose name is resolved and stored, and whose regional profiles are queried.
         */
        final long countryId;

        /**
         * The Constructor for the Loader.
         *
         * @param context
         *            The context the loader is running in to allow class to access a Resources object.
         * @param countryId
         *            The country id used to lookup corresponding information.
         */
        FindSyncLocatorTaskLoader(Context context, long countryId) {
            super(context);
            this.countryId = countryId;
        }

        @Override
        public Cursor loadInBackground() {
            try {
                // The remote sync runs before any local query, so the name lookup and the profile
                // query read the synced data.
                new SettingService(getContext()).findSyncLocator();

                final LocalDistributorLocatorService locatorService = new LocalDistributorLocatorService(getContext());

                // store countryName in local profile
                final PrefStore.Main prefs = PrefStore.main(getContext());
                final LocalProfile localProfile = prefs.getLocalProfile();
                // Resolves the country id to a name and saves it in the local profile, which the
                // activity's success callback reads for the subtitle.
                final String countryName = locatorService.getRegionName(countryId);
                localProfile.setCountry(countryName);
                prefs.saveLocalProfile(localProfile);

                Analytics.trackViewDistiLocators(getContext(), countryName);

                // query for local regional profile information
                return locatorService.getRegionalProfiles(countryId);

            } catch (Exception e) {
                // Any failure, in the sync, the name lookup or the query, is stored on the loader
                // instead of thrown, and the method falls through to return null.
                setException(e);
            }

            return null;
        }
    }

    /**
     * Loader that gets the search result from the local locator service.
     */
    private static class GetSearchResultLoader extends BaseOnlineAsyncTaskLoader<Cursor> {
        /**
         * Any of these may be null if the loader was created without a Bundle.
         */
        final Set<Long> regionIds;
        final Set<Long> countryIds;
        final String keyword;

        GetSearchResultLoader(Context context, Set<Long> regionIds, Set<Long> countryIds, String keyword) {
            super(context);
            this.regionIds = regionIds;
            this.countryIds = countryIds;
            this.keyword = keyword;
        }

        @Override
        public Cursor loadInBackground() {
            try {
                // Queries only local data, with no remote sync, using the filters given at
                // construction.
                return new LocalDistributorLocatorService(getContext()).getRegionalProfiles(regionIds, countryIds, keyword);
            } catch (Exception e) {
                setException(e);
            }

            return null;
        }
    }

}
