/*
 * Shows a list of event videos with pull-to-refresh and a loading footer, and opens an item's
 * video files in VideoViewerActivity when the item is tapped. The host EventsActivity drives it:
 * it pushes rows through setData, sort and notifyDataSetChanged, and toggles the refresh spinner
 * and the footer. In return the fragment calls the host's reloadEventsOnPullDown and
 * loadMoreEvents. Those setters use fields that are only assigned in onViewCreated, so callers
 * should check isViewCreated first. EventInfoAdapter fills a ViewHolder of cached row views for
 * each EventInfo.
 */
package com.cisco.android.pems.event;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseCustomListFragment;
import com.cisco.android.util.DateFormatUtils;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.FileInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarerio.android.view.BaseArrayAdapter;
import com.drarerio.android.view.BaseArrayViewHolder;
import com.drarerio.android.view.IMoreDataRequestListener;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class AllVideosFragment extends BaseCustomListFragment<ListView, AllVideosFragment.EventInfoAdapter> {

    /**
     * Cast in onCreate, so hosting this fragment in anything other than an EventsActivity throws
     * ClassCastException there.
     */
    private EventsActivity mActivity;
    private EventInfoAdapter mEventAdapter;
    private View mFooterView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Set in onViewCreated and never cleared, so it only tells that the view was created at least
     * once.
     */
    private boolean mIsViewCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (EventsActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIsViewCreated = true;

        mSwipeRefresh = view.findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.cisco_blue));
        // Reloading is left to the host, which must stop the spinner through
        // setSwipeRefreshLoadingShown(false).
        mSwipeRefresh.setOnRefreshListener(() -> mActivity.reloadEventsOnPullDown());

        ListView listView = getListView();
        listView.setBackgroundResource(android.R.color.white);
        listView.setSelector(R.drawable.event_list_item_state);
        listView.setDivider(null);
        // A null item, or an item with a null or empty video list, opens nothing because viewVideo
        // checks for that.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            EventInfo eventInfo = mEventAdapter.getItem(position);
            if (eventInfo != null) {
                viewVideo(eventInfo.getVideoFiles());
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Re-enabled on every scroll callback so that the early return below leaves
                // pull-to-refresh on.
                mSwipeRefresh.setEnabled(true);

                if (totalItemCount <= 1 || visibleItemCount <= 1) {
                    return; // if list is empty/too small, always allow pull-to-refresh
                }

                // With one child or fewer the list counts as being at the top. Otherwise, if the
                // first row is scrolled up by 20px, top is -20 and refresh is disabled, so the
                // swipe scrolls the list instead.
                int top =  (listView == null || listView.getChildCount() <= 1) ? 0 : listView.getChildAt(0).getTop();
                mSwipeRefresh.setEnabled(firstVisibleItem == 0 && top >= 0); // only allowed when the list top is visible
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}
        });

        int emptyResId = R.string.m058;
        setEmptyText(getString(emptyResId));

        // add loading indicator as list footer
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated with attach set to false to get layout params from the list. Only the inner
        // footer view is kept, so setFooterVisibility hides that view while the footer row itself
        // stays in the list.
        View footer = inflater.inflate(R.layout.list_footer_loading_indicator, getListView(), false);
        mFooterView = footer.findViewById(R.id.footer);
        getListView().addFooterView(footer);

        // The footer is added before the adapter is set, which older platform versions require.
        // The adapter starts empty and forwards its more-data requests to the host.
        mEventAdapter = new EventInfoAdapter(requireActivity(), new ArrayList<>(), adapter -> mActivity.loadMoreEvents());
        setListAdapter(mEventAdapter);
        // The list starts in the not-shown state, and nothing in this class shows it again.
        setListShown(false);
    }

    /**
     * Throws NullPointerException if called before onViewCreated, because the adapter does not
     * exist yet.
     */
    public void setData(ArrayList<EventInfo> data, boolean allDataLoaded) {
        mEventAdapter.setData(data, allDataLoaded);
    }

    public void notifyDataSetChanged() {
        mEventAdapter.notifyDataSetChanged();
    }

    public void sort(Comparator<EventInfo> comparator) {
        mEventAdapter.sort(comparator);
    }

    public boolean isViewCreated() {
        return mIsViewCreated;
    }

    /**
     * mSwipeRefresh is null until onViewCreated runs.
     */
    public void setSwipeRefreshLoadingShown(boolean show) {
        mSwipeRefresh.setRefreshing(show);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden indicator takes no space.
     */
    public void setFooterVisibility(boolean visible) {
        mFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void viewVideo(ArrayList<FileInfo> videos) {
        if (!ArrayUtils.isNullOrEmpty(videos)) {
            startActivity(VideoViewerActivity.createIntentFromFileInfo(requireContext(), videos));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.list_content_swipe_refresh;
    }

    /**
     * Caches the row's child views once, so binding does not repeat findViewById for recycled
     * rows.
     */
    private static class ViewHolder extends BaseArrayViewHolder {

        final TextView companyNameView;
        final TextView titleView;
        final TextView dateView;
        final ImageView videoThumb;
        final View broadcastBanner;
        final View exclusiveBanner;

        ViewHolder(View convertView) {
            super(convertView);
            titleView = convertView.findViewById(R.id.all_video_title);
            companyNameView = convertView.findViewById(R.id.all_video_company);
            dateView = convertView.findViewById(R.id.all_video_date);
            videoThumb = convertView.findViewById(R.id.all_video_thumb);
            exclusiveBanner = convertView.findViewById(R.id.all_video_exclusive_img);
            broadcastBanner = convertView.findViewById(R.id.all_video_broadcast_img);
        }
    }

    static class EventInfoAdapter extends BaseArrayAdapter<EventInfo, ViewHolder> {

        EventInfoAdapter(Context context, ArrayList<EventInfo> data, IMoreDataRequestListener<EventInfo, ViewHolder> dataRequestListener) {
            super(context, data, dataRequestListener);
        }

        /**
         * Uses the event's own id, or -1 when there is no item at that position.
         */
        @Override
        public long getItemId(int position) {
            EventInfo item = getItem(position);
            return item != null ? item.getId() : -1;
        }

        @Override
        protected ViewHolder onCreateViewHolder(ViewGroup parent) {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_all_video, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        protected void onBindViewHolder(ViewHolder holder, int position, EventInfo eventInfo) {
            // A null item leaves a recycled row showing whatever it was last bound to.
            if (eventInfo == null) {
                return;
            }

            holder.titleView.setText(eventInfo.getTitle());
            holder.companyNameView.setText(eventInfo.getOwnerCompanyName());
            if (eventInfo.getStartDate() != null) {
                String dateString = DateFormatUtils.formatEventVideoDate(getContext(), eventInfo.getStartDate());
                holder.dateView.setText(dateString);
            } else {
                // Cleared so that a recycled row does not keep the previous event's date.
                holder.dateView.setText("");
            }

            // show banner
            holder.exclusiveBanner.setVisibility(View.INVISIBLE);
            holder.broadcastBanner.setVisibility(View.INVISIBLE);
            // Both banners are reset first because rows are recycled. At most one is then shown,
            // and other event types show neither. INVISIBLE keeps the banner space, so the row
            // layout does not shift.
            switch (eventInfo.getEventType()) {
                case BroadcastEvent:
                    holder.broadcastBanner.setVisibility(View.VISIBLE);
                    break;
                case CommunityEvent:
                    holder.exclusiveBanner.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // show video thumbnail
            holder.videoThumb.setImageDrawable(null);
            // The drawable is cleared first so that a recycled row does not show the previous
            // event's thumbnail while the new image loads.
            ImageLoader.getInstance().displayImage(eventInfo.getVideoCoverImagePath(), holder.videoThumb);
        }
    }
}
