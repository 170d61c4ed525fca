/*
 * Shows the events of one source in an expandable list grouped by event group, with
 * pull-to-refresh, a loading footer and a floating group header. The header sticks at the top and
 * is pushed up as the next group's header scrolls into it. The host EventsActivity drives the
 * fragment: the fragment forwards refresh and load-more requests to it, and the activity pushes
 * data back through setData, sort, notifyDataSetChanged and the refresh and footer setters.
 * Clicking a child opens the detail screen, and an event returned from there is merged into the
 * activity's cache before the list is refreshed. The nested adapter binds each event row, choosing
 * the image, labels and banners by event source and event type.
 */
package com.cisco.android.pems.event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseCustomListFragment;
import com.cisco.android.util.DateFormatUtils;
import com.cisco.android.view.ScrollableExpandableListView;
import com.cisco.disti.data.ImageSizeUtils;
import com.cisco.disti.data.constant.EventGroup;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.Category;
import com.cisco.disti.data.model.EventGroupComparator;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.FileInfo;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarerio.android.graphics.drawable.RoundedCornerDrawable;
import com.drarerio.android.view.BaseArrayViewHolder;
import com.drarerio.android.view.BaseExpandableListAdapter;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;

import universalimageloader.bitmapdisplayer.RoundedBitmapDisplayer;
import universalimageloader.extend.ImageLoaderUtils;

/**
 * Must be hosted by an EventsActivity, because onCreate casts the host to it, and must be built
 * through createFragment so the event source argument exists.
 */
@SuppressLint("DefaultLocale")
public class EventsFragment extends BaseCustomListFragment<ScrollableExpandableListView, EventsFragment.EventInfoAdapter> {

	/**
	 * Bundle key under which createFragment stores the EventSource and onCreate reads it back.
	 */
	private static final String EXTRA_EVENT_SOURCE = "EventsFragment" + ".eventSource";
	/**
	 * Matched in onActivityResult to recognise results coming back from EventDetailActivity.
	 */
	private static final int REQUEST_CODE_DETAILS = 1;

	private EventsActivity mActivity;

	private EventInfoAdapter mEventAdapter;
	private EventSource mEventSource;

	private SwipeRefreshLayout mSwipeRefresh;

	private View mFloatingHeaderViewContainer;
	private TextView mFloatingHeaderView;
	/**
	 * Height and on-screen Y of the floating header container, measured once by the global layout
	 * listener and used in onScroll to compute how far to push the header up.
	 */
	private int mFloatingHeaderViewHeight;
	private int mFloatingHeaderViewY;
	private View mFooterView;

	/**
	 * Lets the host check isViewCreated before calling methods that touch views or the adapter,
	 * which only exist after onViewCreated.
	 */
	private boolean mIsViewCreated;
	/**
	 * Mirrors the last setListShown value so setData only changes floating header visibility while
	 * the list is shown.
	 */
	private boolean mIsListShown;

	/**
	 * onCreate reads the source with requireArguments, so a fragment made with the plain
	 * constructor throws there.
	 */
	public static EventsFragment createFragment(EventSource eventSource) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_EVENT_SOURCE, eventSource);
		EventsFragment fragment = new EventsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (EventsActivity) getActivity();
		mEventSource = (EventSource) requireArguments().getSerializable(EXTRA_EVENT_SOURCE);

		mIsViewCreated = false;
		// Starts as true, but onViewCreated ends with setListShown(false), so the list begins in
		// its loading state.
		mIsListShown = true;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mIsViewCreated = true;

		mSwipeRefresh = view.findViewById(R.id.swipeRefresh);
		mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.cisco_blue));
		// Only starts the reload; the spinner is cleared through setSwipeRefreshLoadingShown.
		mSwipeRefresh.setOnRefreshListener(() -> mActivity.reloadEventsOnPullDown());

		mFloatingHeaderView = view.findViewById(R.id.floatingGroupHeader);
		mFloatingHeaderViewContainer = view.findViewById(R.id.floatingGroupHeaderContainer);
		// Kept hidden until setListShown(true) or setData with events makes it visible.
		mFloatingHeaderViewContainer.setVisibility(View.GONE);
		ViewTreeObserver vto = mFloatingHeaderViewContainer.getViewTreeObserver();
		// A GONE container lays out with height 0, so this listener keeps firing until the header
		// has actually been laid out with a height, then records its screen Y and removes itself
		// so the values are taken once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mFloatingHeaderViewHeight = mFloatingHeaderViewContainer.getHeight();
				if (mFloatingHeaderViewHeight > 0) {
					int[] location = new int[2];
					mFloatingHeaderViewContainer.getLocationOnScreen(location);
					mFloatingHeaderViewY = location[1];

					ViewTreeObserver vto = mFloatingHeaderViewContainer.getViewTreeObserver();
					vto.removeOnGlobalLayoutListener(this);
				}
			}
		});

		ScrollableExpandableListView listView = getListView();
		listView.setAlwaysExpandGroup(true);
		listView.setGroupIndicator(null);
		listView.setVerticalScrollBarEnabled(false);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setSelector(R.drawable.event_list_item_state);

		// The detail screen gets the event id, which getChildId takes from the event itself;
		// returning false reports the click as not handled.
		listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
			Intent intent = new Intent(getActivity(), EventDetailActivity.class);
			intent.putExtra(EventDetailActivity.EXTRA_ID, mEventAdapter.getChildId(groupPosition, childPosition));
			startActivityForResult(intent, REQUEST_CODE_DETAILS);
			return false;
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Re-enabled on every scroll event, then narrowed below to when the list sits at
				// its very top.
				mSwipeRefresh.setEnabled(true);

				if (totalItemCount > 1 && visibleItemCount > 1) {
					// With firstVisibleItem 0 and a first child top of -12, the list is partly
					// scrolled, so refresh is disabled and a pull-down scrolls the list instead.
					int top = view == null || view.getChildCount() <= 1 ? 0 : view.getChildAt(0).getTop();
					mSwipeRefresh.setEnabled(firstVisibleItem == 0 && top >= 0);

					ScrollableExpandableListView listView = (ScrollableExpandableListView) view;
					// For positions that are neither group nor child rows, such as the footer, the
					// packed group is negative, so the header is left alone.
					int groupPosition = getGroupPosition(listView, firstVisibleItem);
					if (groupPosition >= 0) {
						EventGroup eventGroup = (EventGroup) mEventAdapter.getGroup(groupPosition);
						if (eventGroup != null) {
							mFloatingHeaderView.setText(eventGroup.getResId());
						}

						// Finds the first visible row of a different group, its offset from the
						// first visible row matching the getChildAt index used below.
						int index = -1;
						for (int i = 1; i < visibleItemCount; i++) {
							int groupPos = getGroupPosition(listView, firstVisibleItem + i);
							if (groupPos != groupPosition) {
								index = i;
								break;
							}
						}

						if (index >= 0) {
							View groupHeaderView = listView.getChildAt(index);

							int[] location = new int[2];
							groupHeaderView.getLocationOnScreen(location);
							int y = location[1];
							// y1 is the floating header's bottom edge. With the header at Y 200
							// and height 48, y1 is 248; a next header at 230 gives -18 and pushes
							// it up 18 px, while one at 300 gives 52, which is clamped to 0.
							int y1 = mFloatingHeaderViewY + mFloatingHeaderViewHeight;
							int translationY = y - y1;
							mFloatingHeaderViewContainer.setTranslationY(Math.min(translationY, 0));
						} else {
							// No other group is visible, so the header returns to its resting
							// place.
							mFloatingHeaderViewContainer.setTranslationY(0);
						}

					}
				}
			}

			private int getGroupPosition(ExpandableListView listView, int position) {
				long flatPos = listView.getExpandableListPosition(position);
				return ExpandableListView.getPackedPositionGroup(flatPos);
			}

		});

		// The adapter exists only from here on, so setData, sort and notifyDataSetChanged must not
		// be called before the view is created.
		mEventAdapter = new EventInfoAdapter(requireContext(), mEventSource);
		// Asks the activity for the next page whenever the adapter signals it needs more data.
		mEventAdapter.setMoreDataRequestListener(adapter -> mActivity.loadMoreEvents());
		setListAdapter(mEventAdapter);
		setEmptyText(getString(R.string.m018));

		// Inflated against the list without attaching, then added as a footer; setFooterVisibility
		// toggles only the inner footer view, so the footer row itself stays in the list.
		View loadingFooter = requireActivity().getLayoutInflater()
				.inflate(R.layout.list_footer_loading_indicator, getListView(), false);
		mFooterView = loadingFooter.findViewById(R.id.footer);
		getListView().addFooterView(loadingFooter);

		setListShown(false);
	}

	@Override
	public void setListShown(boolean shown) {
		super.setListShown(shown);

		mIsListShown = shown;
		if (mIsListShown) {
			if (mEventAdapter.getGroupCount() == 0) {
				mFloatingHeaderViewContainer.setVisibility(View.GONE);
			}
			else {
				mFloatingHeaderViewContainer.setVisibility(View.VISIBLE);
			}
		}
		else {
			mFloatingHeaderViewContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the detail request carrying an event is handled; the event is
		// wrapped in a one-item list for the activity's merge.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_DETAILS)) {
			if (data.hasExtra(EventDetailActivity.EXTRA_EVENT)) {
				EventInfo event = data.getParcelableExtra(EventDetailActivity.EXTRA_EVENT);
				// add event to cached list
				ArrayList<EventInfo> newItems = new ArrayList<EventInfo>();
				newItems.add(event);
				mActivity.mergeCalendarData(newItems);

				mActivity.refreshEventList(false, false);
			}
		}
	}

	/**
	 * Empty data also picks the empty message: a Distributor source with no selected distributors
	 * gets m025, anything else m018. Each event is grouped by its EventGroup, null events under a
	 * null group, and append is passed straight to the adapter.
	 */
	public void setData(ArrayList<EventInfo> events, final boolean append) {
		if (events.size() > 0) {
			if (mIsListShown) {
				mFloatingHeaderViewContainer.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (mIsListShown) {
				mFloatingHeaderViewContainer.setVisibility(View.GONE);
			}
			Collection<EventProperty> eventDistributors = RegionOwnerFilter.getInstance(requireContext()).getSelectedEventDistributors();
			if (mEventSource.equals(EventSource.Distributor)
					&& ArrayUtils.isNullOrEmpty(eventDistributors)) {
				setEmptyText(getString(R.string.m025));
			}
			else {
				setEmptyText(getString(R.string.m018));
			}
		}

		mEventAdapter.setData(events, event -> {
			if (event != null) {
				return event.getEventGroup();
			}
			return null;
		}, append);
	}

	public void notifyDataSetChanged() {
		mEventAdapter.notifyDataSetChanged();
	}

	@Override
	public void setSelection(final int position) {
		getListView().setSelection(position);
	}

	/**
	 * Groups are ordered by EventGroupComparator, and events inside each group by the given
	 * comparator.
	 */
	public void sort(Comparator<EventInfo> comparator) {
		mEventAdapter.sort(new EventGroupComparator(), comparator);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_events;
	}

	public boolean isViewCreated() {
		return mIsViewCreated;
	}

	public void setSwipeRefreshLoadingShown(boolean showLoading) {
		mSwipeRefresh.setRefreshing(showLoading);
	}

	public void setFooterVisibility(boolean isShown) {
		mFooterView.setVisibility(isShown ? View.VISIBLE : View.GONE);
	}

	/**
	 * The group row layout's root must be a TextView, since the item view is cast to one.
	 */
	private static class GroupViewHolder extends BaseArrayViewHolder {

		final TextView textView;

		GroupViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView;
		}

	}

	/**
	 * Looks up the row's views once, so binding a recycled row needs no findViewById calls.
	 */
	private static class ChildViewHolder extends BaseArrayViewHolder {

		final TextView titleText;
		final TextView categoryText;
		final TextView listTypeText;
		final TextView companyText;
		final TextView locationText;
		final TextView dateText;
		final TextView durationText;
		final ImageView image;
		final View videoIcon;
		final View exclusiveBannerIcon;
		final View broadcastBannerIcon;
		final View insideDivider;

		ChildViewHolder(View itemView) {
			super(itemView);

			titleText = itemView.findViewById(R.id.event_list_title);
			categoryText = itemView.findViewById(R.id.event_list_category);
			listTypeText = itemView.findViewById(R.id.event_list_type);
			companyText = itemView.findViewById(R.id.event_list_company);
			locationText = itemView.findViewById(R.id.event_list_location);
			dateText = itemView.findViewById(R.id.event_list_date);
			durationText = itemView.findViewById(R.id.duration);
			image = itemView.findViewById(R.id.image);
			videoIcon = itemView.findViewById(R.id.event_list_row_icon);
			exclusiveBannerIcon = itemView.findViewById(R.id.event_list_exclusive_img);
			broadcastBannerIcon = itemView.findViewById(R.id.event_list_broadcast_img);
			insideDivider = itemView.findViewById(R.id.insideDivider);
		}

	}

	/**
	 * Groups are EventGroup values and children are EventInfo items; its image setup depends on
	 * the event source fixed at construction.
	 */
	static class EventInfoAdapter
			extends BaseExpandableListAdapter<EventGroup, EventInfo, GroupViewHolder, ChildViewHolder> {

		private final EventSource mEventSource;
		private final Drawable mPlaceHolder;
		private final DisplayImageOptions mDisplayImageOptions;
		private final int mLogoWidth;
		private final int mLogoHeight;

		EventInfoAdapter(Context context, EventSource eventSource) {
			super(context);

			mEventSource = eventSource;
			// The rounded placeholder is built from the source's placeholder bitmap and is shown
			// while loading, on failure, for an empty URI, and before every bind.
			float radius = context.getResources().getDimension(R.dimen.event_dist_logo_round_corner_radius);
			final Bitmap icon = BitmapFactory.decodeResource(context.getResources(), eventSource.getEventsPlaceHolderResId());
			mPlaceHolder = new RoundedCornerDrawable(icon, radius);

			DisplayImageOptions.Builder builder = ImageLoaderUtils.getDefaultBuilder()
					.showImageOnLoading(mPlaceHolder)
					.showImageOnFail(mPlaceHolder)
					.showImageForEmptyUri(mPlaceHolder);

			// Non-Cisco logos are drawn rounded with a stroke; Cisco images use the default
			// displayer from the builder.
			if (!EventSource.Cisco.equals(eventSource)) {
				int strokeColor = ContextCompat.getColor(getContext(), R.color.logo_stroke);
				float strokeWidth = context.getResources().getDimension(R.dimen.event_dist_logo_stroke_width);
				builder.displayer(new RoundedBitmapDisplayer(radius, strokeColor, strokeWidth));
			}
			mDisplayImageOptions = builder.build();

			// Pixel sizes handed to ImageSizeUtils to choose which remote image size to request.
			mLogoWidth = context.getResources().getDimensionPixelSize(R.dimen.event_list_logo_width);
			mLogoHeight = context.getResources().getDimensionPixelSize(R.dimen.event_list_logo_height);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			EventInfo event = getChild(groupPosition, childPosition);
			return event.getId();
		}

		@Override
		protected GroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_event_group, parent, false);
			GroupViewHolder holder = new GroupViewHolder(view);
			return holder;
		}

		@Override
		protected void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, boolean isExpanded,
				EventGroup group) {
			holder.textView.setText(group.getResId());
		}

		@Override
		protected ChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_event, parent, false);
			ChildViewHolder holder = new ChildViewHolder(view);
			return holder;
		}

		@Override
		protected void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition,
				boolean isLastChild, EventInfo event) {
			// Each optional view is set both visible and gone across its branches because rows are
			// recycled, so values from a previously bound event never remain.
			holder.titleText.setText(event.getTitle());

			String category = null;
			if (!ArrayUtils.isNullOrEmpty(event.getCategories())) {
				// Only the first category is shown.
				category = ((Category) event.getCategories().get(0)).getName();
			}

			String architecture = event.getArchitectureName();
			String deliveryType = event.getDeliveryTypeName();
			String company = event.getOwnerCompanyName();
			boolean hasCategories = false;
			// If Architecture name exists, prefix to category, i.e.
			// architecture/category
			if (!TextUtils.isEmpty(architecture)) {
				holder.categoryText.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(category)) {
					holder.categoryText.setText(String.format(Locale.ENGLISH, "%s / %s", architecture, category));
				}
				else {
					holder.categoryText.setText(architecture);
				}
				hasCategories = true;
			}
			else if (!TextUtils.isEmpty(category)) {
				holder.categoryText.setVisibility(View.VISIBLE);
				holder.categoryText.setText(category);
				hasCategories = true;
			}

			if (!hasCategories) {
				holder.categoryText.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(deliveryType)) {
				holder.listTypeText.setVisibility(View.VISIBLE);
				holder.listTypeText.setText(deliveryType);
			}
			else {
				holder.listTypeText.setVisibility(View.GONE);
			}

			// Company is shown only for non-Cisco sources, with a null company shown as empty
			// text.
			if (!mEventSource.equals(EventSource.Cisco)) {
				holder.companyText.setVisibility(View.VISIBLE);
				holder.companyText.setText(company == null ? "" : company);
			}
			else {
				holder.companyText.setVisibility(View.GONE);
			}

			if (event.getStartDate() != null) {
				String date = DateFormatUtils.formatEventDate(getContext(), event.getStartDate());
				holder.dateText.setText(date);
				holder.dateText.setVisibility(View.VISIBLE);
			}
			else {
				holder.dateText.setVisibility(View.GONE);
			}

			String duration = event.getDuration();
			if (!TextUtils.isEmpty(duration)) {
				holder.durationText.setText(duration);
				holder.durationText.setVisibility(View.VISIBLE);
			}
			else {
				holder.durationText.setVisibility(View.GONE);
			}

			final String state = event.getState();
			final String city = event.getCity();
			final boolean hasState = !TextUtils.isEmpty(state);
			final boolean hasCity = !TextUtils.isEmpty(city);
			// City "C" and state "S" give "C / S"; either alone is shown by itself, and neither
			// hides the view.
			if (hasState && hasCity) {
				String location = city + " / " + state;
				holder.locationText.setVisibility(View.VISIBLE);
				holder.locationText.setText(location);
			}
			else if (hasState) {
				holder.locationText.setVisibility(View.VISIBLE);
				holder.locationText.setText(state);
			}
			else if (hasCity) {
				holder.locationText.setVisibility(View.VISIBLE);
				holder.locationText.setText(city);
			}
			else {
				holder.locationText.setVisibility(View.GONE);
			}

			// set placeholder image first then override with actual images
			holder.image.setImageDrawable(mPlaceHolder);
			// Distributor rows load the distributor logo and Cisco rows the architecture icon; any
			// other source, or a missing file, keeps the placeholder.
			switch (mEventSource) {
			case Distributor:
				if (event.getDistributorLogo() != null) {
					String url = event.getDistributorLogo().getRemoteFileUrl(ImageSizeUtils.getImageSize(ImageSizeUtils.ImageType.DistributorLogo2, mLogoWidth, mLogoHeight));
					ImageLoader loader = ImageLoader.getInstance();
					loader.displayImage(url, holder.image, mDisplayImageOptions);
				}
				break;
			case Cisco:
				FileInfo fileInfo = event.getArchitectureIcon();
				if (fileInfo != null) {
					String url = fileInfo.getRemoteFileUrl(
									ImageSizeUtils.getImageSize(ImageSizeUtils.ImageType.ArchitectureIcon, mLogoWidth, mLogoHeight));
					ImageLoader loader = ImageLoader.getInstance();
					loader.displayImage(url, holder.image, mDisplayImageOptions);
				}
				break;
			default:
				break;

			}

			// Both banners are reset first, so a recycled row shows at most the banner of this
			// event's type.
			holder.exclusiveBannerIcon.setVisibility(View.GONE);
			holder.broadcastBannerIcon.setVisibility(View.GONE);
			switch (event.getEventType()) {
			case CommunityEvent:
				holder.exclusiveBannerIcon.setVisibility(View.VISIBLE);
				break;
			case BroadcastEvent:
				holder.broadcastBannerIcon.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

			// The listener is cleared so a recycled row without videos keeps no handler from an
			// earlier event.
			holder.videoIcon.setVisibility(View.GONE);
			holder.videoIcon.setOnClickListener(null);
			if (!ArrayUtils.isNullOrEmpty(event.getVideoFiles())) {
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.videoIcon.setOnClickListener(v -> {
					// Files without a virtual URL are skipped; the viewer still opens if none has
					// one.
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<FileInfo> videoFiles = event.getVideoFiles();
					if (!ArrayUtils.isNullOrEmpty(videoFiles)) {
						for (FileInfo file : videoFiles) {
							String videoUrl = file.getRemoteVirtualFileUrl();
							if (videoUrl != null) {
								urls.add(videoUrl);
							}
						}
						Intent intent = VideoViewerActivity.createIntent(getContext(), urls);
						getContext().startActivity(intent);
					}
				});
			}

			// The last child of a group hides its inner divider.
			if (isLastChild) {
				holder.insideDivider.setVisibility(View.GONE);
			}
			else {
				holder.insideDivider.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
