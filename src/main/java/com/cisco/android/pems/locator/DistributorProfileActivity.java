/*
 * Shows one regional distributor profile in a collapsing app bar, with a tabbed pager below it.
 * onCreate reads the profile id and name from the launching intent and fills the header with the
 * name and a placeholder logo. It then starts two asynchronous loads. A SettingService fetch on a
 * background loader builds the pager tabs when it succeeds. A content provider query for the
 * summary row supplies the subtitle and the logo image. An app bar offset listener switches the
 * title colors, padding and up icon tint as the bar crosses the scrim trigger, and the progress
 * view stays up until the profile load succeeds or fails.
 */
package com.cisco.android.pems.locator;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.BaseOnlineAsyncTaskLoader;
import com.cisco.android.content.provider.DistiLocatorProvider;
import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseActivity;
import com.cisco.disti.data.ImageSizeUtils;
import com.cisco.disti.data.model.RegionalProfile;
import com.cisco.disti.data.model.RegionalProfileSummaryInfo;
import com.cisco.disti.data.remote.service.SettingService;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarerio.android.content.ContentProviderUtils;
import com.drarerio.android.content.SimpleLoaderCallbacks;
import com.drarerio.android.database.sqlite.AsyncQueryCallbacks;
import com.drarerio.android.database.sqlite.EntityQueryBuilder;
import com.drarerio.android.graphics.drawable.RoundedCornerDrawable;
import com.drarerio.android.message.ErrorMessageUtils;
import com.drarerio.android.widget.CustomTextView;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

import universalimageloader.bitmapdisplayer.RoundedBitmapDisplayer;
import universalimageloader.extend.ImageLoaderUtils;

/**
 * Distributor Profile screen.
 */

public class DistributorProfileActivity extends BaseActivity {
    private static final String LOG_TAG = DistributorProfileActivity.class.getSimpleName();

    /**
     * createIntent writes these keys and onCreate reads them back. The whole extras bundle is also
     * passed as loader args, so onCreateLoader depends on the same id key.
     */
    private static final String EXTRA_REGIONAL_PROFILE_ID = "regionalProfileId";
    private static final String EXTRA_REGIONAL_PROFILE_NAME = "regionalProfileName";

    private Toolbar mToolbar;

    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private View mTitleContainer;
    private TextView mTitleView;
    private CustomTextView mSubtitleView;
    private ImageView mLogoView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * The collapsed padding is the theme's actionBarSize in pixels, so the collapsed title is
     * inset on both sides by one action bar height; the extended state uses no padding.
     */
    private int mTitleContainerPaddingCollapsed;
    private int mTitleContainerPaddingExtended;

    private int mTextCollapsedColor;
    private int mTextExtendedColor;
    private int mUpIconCollapsedColor;
    private int mUpIconExtendedColor;

    /**
     * Null until the first offset callback. After that it holds the text color last applied, so
     * repeated offset events in the same state skip re-styling.
     */
    private Integer mCurrentColor;
    /**
     * Set only when the profile load succeeds, before setupViewPager reads it to build the tab
     * fragments.
     */
    private RegionalProfile mRegionalProfile;

    /**
     * Loader ids; each loader is destroyed once its result has been handled.
     */
    private static final int LOADER_REGIONAL_PROFILE = 1;
    private static final int LOADER_REGIONAL_PROFILE_SUMMARY = 2;

    public static Intent createIntent(Context context, long regionalProfileId, String regionalProfileName) {
        return new Intent(context, DistributorProfileActivity.class)
                .putExtra(EXTRA_REGIONAL_PROFILE_ID, regionalProfileId)
                .putExtra(EXTRA_REGIONAL_PROFILE_NAME, regionalProfileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_distributor_profile);

        // Falls back to an empty string when the extra is absent, so the title is set from a
        // non-null value.
        String regionalProfileName = getIntent().getStringExtra(EXTRA_REGIONAL_PROFILE_NAME);
        if (regionalProfileName == null) {
            regionalProfileName = "";
        }

        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        mTitleContainer = findViewById(R.id.titleContainer);
        mTitleView = findViewById(R.id.title);
        mSubtitleView = findViewById(R.id.subTitle);
        mLogoView = findViewById(R.id.logo);

        int[] attrs = {R.attr.actionBarSize};
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        // Resolves the action bar height attribute to pixels, or -1 when the theme does not define
        // it; for example 56dp at density 3 gives 168.
        mTitleContainerPaddingCollapsed = ta.getDimensionPixelSize(0, -1);
        ta.recycle();
        mTitleContainerPaddingExtended = 0;

        mTextCollapsedColor = ContextCompat.getColor(this, R.color.app_bar_title_collapse);
        mTextExtendedColor = ContextCompat.getColor(this, R.color.app_bar_title_extended);
        mUpIconCollapsedColor = ContextCompat.getColor(this, R.color.cisco_blue);
        mUpIconExtendedColor = ContextCompat.getColor(this, android.R.color.white);

        mCollapsingToolbarLayout = findViewById(R.id.collapse_toolbar);
        // adjust toolbar title between expanded and collapsed state
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);

        // noinspection ConstantConditions
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, offset) -> {
            // Height plus offset is the part of the bar still visible, since the offset is 0 when
            // fully expanded and grows negative while collapsing. For example, height 600 with
            // offset -450 leaves 150, and with a scrim trigger of 200 the collapsed branch runs.
            if (mCollapsingToolbarLayout.getHeight() + offset < mCollapsingToolbarLayout.getScrimVisibleHeightTrigger()) {
                // The Integer is unboxed and compared by value with the color int; the null check
                // covers the first callback.
                if (mCurrentColor == null || mCurrentColor != mTextCollapsedColor) {
                    mCurrentColor = mTextCollapsedColor;
                    mTitleView.setTextColor(mTextCollapsedColor);
                    mSubtitleView.setTextColor(mTextCollapsedColor);
                    mTitleContainer.setPadding(mTitleContainerPaddingCollapsed, 0, mTitleContainerPaddingCollapsed, 0);

                    if (mToolbar != null) {
                        // The up icon is tinted per state: blue on the collapsed bar, white on the
                        // expanded one.
                        Drawable drawable = mToolbar.getNavigationIcon();
                        if (drawable != null) {
                            DrawableCompat.setTint(drawable, mUpIconCollapsedColor);
                        }
                    }
                }
            } else {
                if (mCurrentColor == null || mCurrentColor != mTextExtendedColor) {
                    mCurrentColor = mTextExtendedColor;
                    mTitleView.setTextColor(mTextExtendedColor);
                    mSubtitleView.setTextColor(mTextExtendedColor);
                    mTitleContainer.setPadding(mTitleContainerPaddingExtended, 0, mTitleContainerPaddingExtended, 0);

                    if (mToolbar != null) {
                        Drawable drawable = mToolbar.getNavigationIcon();
                        if (drawable != null) {
                            DrawableCompat.setTint(drawable, mUpIconExtendedColor);
                        }
                    }
                }
            }
        });

        mTitleView.setText(regionalProfileName);

        mViewPager = findViewById(R.id.pager);
        mTabLayout = findViewById(R.id.tabs);

        SimpleLoaderCallbacks<RegionalProfile> profileCallbacks = new SimpleLoaderCallbacks<RegionalProfile>() {
            @Override
            public void onLoadSuccess(Loader<RegionalProfile> loader, RegionalProfile data) {
                // The profile is stored first because setupViewPager and the tab fragments read
                // it; the tabs are then linked to the filled pager, and only then is the content
                // revealed.
                mRegionalProfile = data;
                setupViewPager(mViewPager);
                mTabLayout.setupWithViewPager(mViewPager);
                Analytics.trackViewRegionalProfile(DistributorProfileActivity.this, mRegionalProfile);
                setContentShown(true);
            }

            @Override
            public void onLoadError(Loader<RegionalProfile> loader, Exception exception) {
                // On failure no tabs are built, but the progress view is still hidden so the
                // screen does not stay on a spinner.
                Toast.makeText(getApplicationContext(), ErrorMessageUtils.getErrorMessage(DistributorProfileActivity.this, exception), Toast.LENGTH_SHORT).show();
                setContentShown(true);
            }

            @Override
            public Loader<RegionalProfile> onCreateLoader(int id, Bundle args) {
                // With no args the id defaults to 0.
                long regionalProfileId = 0;
                if (args != null) {
                    regionalProfileId = args.getLong(EXTRA_REGIONAL_PROFILE_ID);
                }
                return new GetRegionalProfileTaskLoader(DistributorProfileActivity.this, regionalProfileId);
            }

            @Override
            public void onLoadFinished(Loader<RegionalProfile> loader, RegionalProfile data) {
                super.onLoadFinished(loader, data);
                // Once its result is delivered the loader is removed, so a later initLoader with
                // this id creates a new loader and fetches again instead of reusing the cached
                // result.
                LoaderManager.getInstance(DistributorProfileActivity.this).destroyLoader(LOADER_REGIONAL_PROFILE);
            }

            @Override
            public void onLoaderReset(Loader<RegionalProfile> loader) {
            }
        };

        // The pager stays hidden behind the progress view until the profile callbacks call
        // setContentShown(true).
        setContentShown(false);
        // Passes the intent extras as loader args; if the intent carries no extras, args is null
        // and the id becomes 0.
        LoaderManager.getInstance(this).initLoader(LOADER_REGIONAL_PROFILE, getIntent().getExtras(), profileCallbacks);

        // The placeholder is drawn with the same corner radius, white border and stroke width that
        // the loaded logo uses, so the swap keeps the same frame.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.distributor_events_placeholder);
        float logoRadius = getResources().getDimension(R.dimen.distributor_locator_details_logo_round_round_corner_radius);
        int logoBorderColor = ContextCompat.getColor(this, R.color.white);
        float logoBorderSize = getResources().getDimension(R.dimen.distributor_locator_details_logo_stroke_width);
        mLogoView.setImageDrawable(new RoundedCornerDrawable(defaultBitmap, logoRadius, logoBorderColor, logoBorderSize));

        // Selects the summary row whose _id matches the intent id, using -1 when the extra is
        // absent, from the regional_profiles path of the locator provider.
        EntityQueryBuilder.of(RegionalProfileSummaryInfo.class,
                ContentProviderUtils.getContentUri(this, DistiLocatorProvider.class).buildUpon()
                        .appendPath("regional_profiles")
                        .build())
                .whereEqual("_id", getIntent().getLongExtra(EXTRA_REGIONAL_PROFILE_ID, -1))
                .asyncSelectOne(this, LOADER_REGIONAL_PROFILE_SUMMARY, new AsyncQueryCallbacks<RegionalProfileSummaryInfo>() {
                    @Override
                    public void onLoadSuccess(int token, RegionalProfileSummaryInfo regionalProfileInfo) {
                        // The query loader is destroyed before the result is used, both here and
                        // in onLoadError.
                        LoaderManager.getInstance(DistributorProfileActivity.this).destroyLoader(LOADER_REGIONAL_PROFILE_SUMMARY);
                        // A null result means no matching row; the subtitle and the placeholder
                        // logo are then left as they are.
                        if (regionalProfileInfo != null) {
                            mSubtitleView.setText(regionalProfileInfo.getCountryName());

                            float logoRadius = getResources().getDimension(R.dimen.distributor_locator_details_logo_round_round_corner_radius);
                            int logoBorderColor = ContextCompat.getColor(DistributorProfileActivity.this, R.color.white);
                            float logoBorderSize = getResources().getDimension(R.dimen.distributor_locator_details_logo_stroke_width);

                            if (regionalProfileInfo.getLogo() != null) {
                                DisplayImageOptions displayImageOptions = ImageLoaderUtils.getDefaultBuilder()
                                        .displayer(new RoundedBitmapDisplayer(logoRadius, logoBorderColor, logoBorderSize))
                                        .build();

                                // The logo view's pixel size picks the image size variant that
                                // goes into the remote file URL.
                                int logoWidth = getResources().getDimensionPixelSize(R.dimen.distributor_locator_details_logo_width);
                                int logoHeight = getResources().getDimensionPixelSize(R.dimen.distributor_locator_details_logo_height);
                                ImageLoader.getInstance().displayImage(regionalProfileInfo.getLogo().getRemoteFileUrl(ImageSizeUtils.getImageSize(ImageSizeUtils.ImageType.RegionalProfileLogo, logoWidth, logoHeight)), mLogoView, displayImageOptions);
                            }
                        }
                    }

                    @Override
                    public void onLoadError(int token, Exception exception) {
                        LoaderManager.getInstance(DistributorProfileActivity.this).destroyLoader(LOADER_REGIONAL_PROFILE_SUMMARY);
                        Toast.makeText(getApplicationContext(), ErrorMessageUtils.getErrorMessage(DistributorProfileActivity.this, exception), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Toggles between the progressContainer and the pager; both views are looked up on every call.
     */
    private void setContentShown(boolean shown) {
        View progress, content;
        progress = findViewById(R.id.progressContainer);
        content = findViewById(R.id.pager);

        if (shown) {
            progress.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Tabs are added in a fixed order: About, Locations, then Capabilities only when the profile
     * has capabilities, giving two or three pages. All must be added before setAdapter.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(AboutDistributorFragment.createFragment(mRegionalProfile), getString(R.string.about));
        adapter.addFragment(LocationsDistributorFragment.createFragment(mRegionalProfile), getString(R.string.locations));
        if (ArrayUtils.hasData(mRegionalProfile.getCapabilities())) {
            adapter.addFragment(CapabilitiesDistributorFragment.createFragment(mRegionalProfile.getCapabilities()),
                    getString(R.string.capabilities));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Runs the profile fetch for one id off the main thread.
     */
    private static class GetRegionalProfileTaskLoader extends BaseOnlineAsyncTaskLoader<RegionalProfile> {
        final long mRegionalProfileId;

        GetRegionalProfileTaskLoader(Context context, long regionalProfileId) {
            super(context);
            mRegionalProfileId = regionalProfileId;
        }

        @Override
        public RegionalProfile loadInBackground() {
            // Starts from an empty RegionalProfile, so when the fetch throws, the loader returns
            // that empty instance and records the exception with setException instead of returning
            // null.
            RegionalProfile regionalProfile = new RegionalProfile();
            try {
                SettingService settingService = new SettingService(getContext());
                regionalProfile = settingService.getRegionalProfile(mRegionalProfileId);
            } catch (Exception exception) {
                setException(exception);
            }
            return regionalProfile;
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists; index i of each describes the same page,
     * and addFragment keeps them the same length.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            // With this behavior only the current page's fragment is resumed, so onResume in a tab
            // fragment runs when that tab becomes the current page.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }
}
