/*
 * Shows a single promotion's details, fetched through GetPromotionViewModel with the id passed in
 * the launching intent. onCreate wires the views and the observer, then starts the first load with
 * a full-screen progress indicator, or restarts the application when no user id is stored. Each
 * successful result clears the detail container and rebuilds it through renderView. renderView
 * fills fixed views directly and appends text, table and downloads through DetailsLayoutGenerator
 * in begin, add and end order. Pull-to-refresh reloads the same id without the full-screen
 * indicator, and an error closes the screen.
 */
package com.cisco.android.pems.promotion;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.service.event.extras.UpdateStatisticIntentService;
import com.cisco.android.pems.PEMSApplication;
import com.cisco.android.pems.R;
import com.cisco.android.pems.event.VideoViewerActivity;
import com.cisco.android.pems.util.BaseActivity;
import com.cisco.android.pems.util.DetailsLayoutGenerator;
import com.cisco.android.util.DateFormatUtils;
import com.cisco.android.vm.ServiceCallObserver;
import com.cisco.disti.data.constant.ImageSize;
import com.cisco.disti.data.constant.StatisticType;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.FileInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarerio.android.text.StringUtils;
import com.drarerio.android.widget.ProgressContainerView;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;

import universalimageloader.bitmapdisplayer.BlurredBitmapDisplayer;
import universalimageloader.bitmapdisplayer.RoundedBitmapDisplayer;
import universalimageloader.extend.ExtendedImageDownloader;
import universalimageloader.extend.ImageLoaderUtils;

public class PromotionDetailActivity extends BaseActivity
{
    /**
     * Intent extra key holding the promotion id as a long; createIntent is how callers set it.
     */
    public static final String EXTRA_ID = PromotionDetailActivity.class.getSimpleName() + ".ID";


    public static Intent createIntent(Context context, long id)
    {
        return new Intent(context, PromotionDetailActivity.class).putExtra(EXTRA_ID, id);
    }


    private NestedScrollView mScrollView;
    private SwipeRefreshLayout mSwipeRefresh;
    private ProgressContainerView mProgressContainerView;

    private DetailsLayoutGenerator mLayoutGenerator;
    private GetPromotionViewModel mGetPromotionViewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.promotion_details);
        setContentView(R.layout.activity_promotion_detail);

        mScrollView = findViewById(R.id.scroll);
        mProgressContainerView = findViewById(R.id.progressContainer);

        mSwipeRefresh = findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.cisco_blue));
        // Reloads the same id without the full-screen indicator, since the swipe spinner already
        // shows progress. The observer stops the spinner when the result arrives.
        mSwipeRefresh.setOnRefreshListener(() ->
        {
            Intent intent = getIntent();
            long promotionId = intent.getLongExtra(EXTRA_ID, -1);
            loadPromotion(promotionId, false);
        });

        // Pull-to-refresh is enabled only while the scroll view is at the top, so dragging down in
        // the middle of the content scrolls instead of refreshing.
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            mSwipeRefresh.setEnabled(mScrollView.getScrollY() == 0);
        });

        final ViewGroup mDetailLayout = findViewById(R.id.events_detail_content);
        mLayoutGenerator = new DetailsLayoutGenerator(this, mDetailLayout);
        // ViewModelProvider returns the same view model instance across configuration changes of
        // this activity.
        mGetPromotionViewModel = new ViewModelProvider(this).get(GetPromotionViewModel.class);
        mGetPromotionViewModel.observe(this, new ServiceCallObserver<EventInfo>()
        {
            @Override
            public void postValue(EventInfo value)
            {
                // The layout generator only appends views, so the container is emptied first;
                // without this, each refresh would duplicate every section.
                clearContent();

                // A null result is handled like a failed connection: a toast is shown and the
                // content is hidden, but unlike postError the screen stays open.
                if (value != null)
                {
                    mScrollView.setVisibility(View.VISIBLE);
                    renderView(value);
                }
                else
                {
                    Toast.makeText(PromotionDetailActivity.this, R.string.message_connection_timeout, Toast.LENGTH_LONG).show();
                    mScrollView.setVisibility(View.GONE);
                }

                dismissLoadingIndicator();
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void postIsLoading(boolean isLoading)
            {

            }

            @Override
            public void postError(Exception e)
            {
                // Errors close the screen after the toast.
                dismissLoadingIndicator();
                Toast.makeText(PromotionDetailActivity.this, R.string.message_connection_timeout, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        Intent intent = getIntent();
        long promotionId = intent.getLongExtra(EXTRA_ID, 0);

        if (!TextUtils.isEmpty(PrefStore.main(this).getCCOUserId()))
            loadPromotion(promotionId, true);
        else
            PEMSApplication.restartApplication(this);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        mSwipeRefresh.setRefreshing(false); // cancelling the swipeRefresh
    }


    private void clearContent()
    {
        // The generator is recreated as well, so the next render starts with a fresh generator
        // bound to the emptied container.
        final ViewGroup mDetailLayout = findViewById(R.id.events_detail_content);
        mDetailLayout.removeAllViews();
        mLayoutGenerator = new DetailsLayoutGenerator(this, mDetailLayout);
    }


    private void loadPromotion(long promotionId, boolean showLoadingIndicator)
    {
        // Only the first load swaps the content for the progress view; refreshes rely on the swipe
        // spinner instead.
        if (showLoadingIndicator)
            showScreenLoadingIndicator();

        mGetPromotionViewModel.setPromotionId(promotionId);
        mGetPromotionViewModel.execute();
    }


    /**
     * Expects an emptied container and a fresh generator, as clearContent provides before each
     * call. Sections are appended in display order: plain text, details heading and table, then
     * downloads.
     */
    private void renderView(@NonNull final EventInfo promotion)
    {
        final Resources resources = getResources();

        ((TextView) findViewById(R.id.promotion_title)).setText(promotion.getTitle());

        final ImageView logoView = findViewById(R.id.logo);
        // A promotion period selects a bundled drawable for the logo, loaded through a drawable
        // URL. Without a period, the event source supplies the placeholder image.
        if (promotion.getPromotionPeriod() != null)
        {
            final float radius = getResources().getDimension(R.dimen.event_dist_logo_round_corner_radius);
            DisplayImageOptions options = ImageLoaderUtils.getDefaultBuilder().displayer(new RoundedBitmapDisplayer(radius)).build();
            ImageLoader.getInstance().displayImage(
                    ExtendedImageDownloader.getDrawableUrl(promotion.getPromotionPeriod().getImageResId()),
                    logoView, options);
        }
        else
            logoView.setImageResource(promotion.getEventSource().getEventsPlaceHolderResId());

        // The background loads at size M1L and is blurred. When there is no background image, the
        // view keeps what it already shows.
        if (promotion.getBackgroundImage() != null)
        {
            final int radius = getResources().getInteger(R.integer.event_dist_blur_radius);
            DisplayImageOptions options = ImageLoaderUtils.getDefaultBuilder().displayer(new BlurredBitmapDisplayer(this, radius)).build();
            ImageView backgroundView = findViewById(R.id.backgroundImage);
            ImageLoader.getInstance().displayImage(promotion.getBackgroundImage().getRemoteFileUrl(ImageSize.M1L), backgroundView, options);
        }

        // The region label is hidden rather than shown blank when there are no region names.
        if (TextUtils.isEmpty(promotion.getTargetRegionNames()))
            findViewById(R.id.target_regions).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.target_regions)).setText(promotion.getTargetRegionNames());

        final ImageView playVideoImageButton = findViewById(R.id.video_play_button);
        // The play button appears only when video files exist; viewVideo checks the list again
        // when tapped.
        if (!ArrayUtils.isNullOrEmpty(promotion.getVideoFiles()))
        {
            playVideoImageButton.setOnClickListener(view -> viewVideo(promotion));
            playVideoImageButton.setVisibility(View.VISIBLE);
        }
        else
        {
            playVideoImageButton.setVisibility(View.GONE);
        }

        // The abstract and the extra text go into one plain block. Each lambda adds a field only
        // for text that takeNonBlankText passes on, so the block may end up empty.
        mLayoutGenerator.beginPlain();
        StringUtils.takeNonBlankText(promotion.getAbstractInfo(), text -> mLayoutGenerator.addField(text, 1));

        // The extra text starts hidden under a show-more link, and both views get the same top
        // margin.
        StringUtils.takeNonBlankText(promotion.getMore(), text -> {
            final int margin = getResources().getDimensionPixelSize(R.dimen.detail_more_margin_top);
            final TextView contentMore = mLayoutGenerator.addField(text);
            contentMore.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) contentMore.getLayoutParams()).topMargin = margin;

            final TextView link = mLayoutGenerator.addField(
                    mLayoutGenerator.linkifyText(getString(R.string.show_more)));
            ((LinearLayout.LayoutParams) link.getLayoutParams()).topMargin = margin;

            // Each tap reads the current visibility to decide whether to expand. It then flips the
            // hidden text and swaps the link label between show more and show less, so repeated
            // taps alternate.
            link.setOnClickListener(v -> {
                boolean expand = contentMore.getVisibility() == View.GONE;
                contentMore.setVisibility(expand ? View.VISIBLE : View.GONE);
                link.setText(mLayoutGenerator.linkifyText(
                        getString(expand ? R.string.show_less : R.string.show_more)));
            });
        });
        mLayoutGenerator.endPlain();


        mLayoutGenerator.addHeading(getString(R.string.upper_case_promotion_details));

        // Table rows follow in order: region, expiry date, then a single contact row when any of
        // name, phone, extension or email is non-empty.
        mLayoutGenerator.beginTable();
        StringUtils.takeNonBlankText(promotion.getTargetRegionNames(), text -> {
            mLayoutGenerator.addTableRow(getString(R.string.region), text);
        });

        if (promotion.getExpiryDate() != null)
            mLayoutGenerator.addTableRow(getString(R.string.expiry_date), DateFormatUtils.formatPromotionExpiryDate(this, promotion.getExpiryDate()));

        if ((!TextUtils.isEmpty(promotion.getContactName())) || (!TextUtils.isEmpty(promotion.getDisplayContactPhone())) || (!TextUtils.isEmpty(promotion.getContactExt())) || (!TextUtils.isEmpty(promotion.getContactEmail())))
            mLayoutGenerator.addContactRow(getString(R.string.contact), promotion.getContactName(), promotion.getDisplayContactPhone(), promotion.getContactExt(), promotion.getContactEmail());
        mLayoutGenerator.endTable();

        // Downloads get their own heading and an unpadded plain block, and only when the promotion
        // has files.
        if (ArrayUtils.hasData(promotion.getFiles()))
        {
            mLayoutGenerator.addHeading(resources.getString(R.string.upper_case_downloads));
            mLayoutGenerator.beginPlain().setPadding(0, 0, 0, 0);
            mLayoutGenerator.addDownloadsField(promotion.getFiles());
            mLayoutGenerator.endPlain();
        }

        // Records a page view each time details render, including after every successful refresh.
        UpdateStatisticIntentService.startService(this, StatisticType.VIEWED_PAGE, promotion.getId());

        mLayoutGenerator.removeLastDivider();
    }


    private void viewVideo(@NonNull final EventInfo event)
    {
        final ArrayList<FileInfo> files = event.getVideoFiles();
        if (!ArrayUtils.isNullOrEmpty(files))
            startActivity(VideoViewerActivity.createIntentFromFileInfo(this, files));
    }


    /**
     * Hides the content behind the progress view on a transparent background;
     * dismissLoadingIndicator shows the content again.
     */
    private void showScreenLoadingIndicator()
    {
        mProgressContainerView.setProgressBackgroundColor(Color.TRANSPARENT);
        mProgressContainerView.setDisplayMode(ProgressContainerView.DisplayMode.Swap);
        mProgressContainerView.setContentShown(false);
    }


    private void dismissLoadingIndicator()
    {
        mProgressContainerView.setContentShown(true);
    }

}
