/*
 * Shows a paged list of Disti Minutes entries from EventService in a RecyclerView with
 * pull-to-refresh. Tapping a row opens its videos, and tapping its share icon builds share info in
 * a loader and passes it to ShareUtils. While the adapter's item count is below totalRecords it
 * adds a trailing loading row. Binding that row calls loadMore, which starts a
 * FindDistiMinutesLoaderTask at mDisplayStart, appends the results and advances the offset. Each
 * loader is destroyed when it finishes, so the next initLoader builds a new task with the current
 * offset.
 */
package com.cisco.android.pems.distiminutes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cisco.android.content.ShareInfo;
import com.cisco.android.content.ShareUtils;
import com.cisco.android.content.service.event.extras.PrepareDistiMinutesShareInfoTaskLoader;
import com.cisco.android.content.service.event.extras.UpdateStatisticIntentService;
import com.cisco.android.pems.R;
import com.cisco.android.pems.event.VideoViewerActivity;
import com.cisco.android.pems.menu.BaseMenuActivity;
import com.cisco.android.util.DateFormatUtils;
import com.cisco.disti.data.constant.MenuType;
import com.cisco.disti.data.constant.StatisticType;
import com.cisco.disti.data.constant.SystemMessages;
import com.cisco.disti.data.model.DistiMinutes;
import com.cisco.disti.data.model.FileInfo;
import com.cisco.disti.data.model.PaginateData;
import com.cisco.disti.data.remote.service.EventService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarerio.android.content.BaseAsyncTaskLoader;
import com.drarerio.android.content.SimpleLoaderCallbacks;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.android.view.BaseEntityJSONRecyclerAdapter;
import com.drarerio.android.widget.ProgressContainerView;
import com.drarerio.android.widget.recycler.LinearLayoutManager;
import com.drarerio.android.widget.recycler.RecyclerItemClickListener;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistiMinutesActivity extends BaseMenuActivity implements OnLoadMoreListener {

	//****************************
	// Static
	//****************************

	private static final String		EXTRA_ITEM				= "item";
	
	private static final int		LOADER_DISTI_MINUTES	= 0x01;
	private static final int		LOADER_PREPARE_SHARE_INFO	= 0x02;
	/**
	 * Page size requested from the service on each load.
	 */
	private static final int		DISPLAY_LENGTH			= 50;

	//****************************
	// Private fields
	//****************************

	private ProgressContainerView			mPageProgressContainerView;
	private ProgressContainerView			mListProgressContainerView;
	private SwipeRefreshLayout				mSwipeRefresh;
	private TextView						mEmptyView;

	private DistiMinutesAdapter				mAdapter;
	
	/**
	 * Offset of the next page to request, which equals the number of items received since the last
	 * refresh.
	 */
	private int						mDisplayStart;
	
	//****************************
	// Override
	//****************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.disti_minutes);
		setContentView(R.layout.activity_disti_minutes);

		mSwipeRefresh = findViewById(R.id.swipeRefresh);
		mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.cisco_blue));
		mSwipeRefresh.setOnRefreshListener(() -> refreshLoadData());

		mPageProgressContainerView = findViewById(R.id.pageProgressContainer);
		mListProgressContainerView = findViewById(R.id.listProgressContainer);
		mEmptyView = findViewById(R.id.empty);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView, LinearLayoutManager.VERTICAL, false));

		mAdapter = new DistiMinutesAdapter(this);
		mAdapter.setOnLoadMoreListener(this);
		recyclerView.setAdapter(mAdapter);

		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener() {
			@Override
			public void onItemClick(@NonNull RecyclerView rv, @NonNull View view, int position, long id, @NonNull View childView) {
				// This is null when the tapped position is the trailing loading row.
				DistiMinutes item = mAdapter.getItem(position);
				int viewId = childView.getId();

				if (viewId == R.id.shareIcon) {
					// Hides the page content while share info is prepared; onLoadFinished of
					// PrepareDistiMinutesShareCallback shows it again.
					setPageContentShown(false);

					Bundle args = new Bundle();
					args.putParcelable(EXTRA_ITEM, item);
					LoaderManager.getInstance(DistiMinutesActivity.this)
							.initLoader(LOADER_PREPARE_SHARE_INFO, args, new PrepareDistiMinutesShareCallback());
				} else {
					// A null item here (the loading row) or a row without videos falls through to
					// the error toast.
					ArrayList<FileInfo> videos = item != null ? item.getVideoFiles() : null;
					if (ArrayUtils.hasData(videos)) {
						// Update statistic
						UpdateStatisticIntentService.startService(DistiMinutesActivity.this, StatisticType.VIEWED_PAGE, item.getId());

						Intent intent = VideoViewerActivity.createIntentFromFileInfo(DistiMinutesActivity.this, videos);
						startActivity(intent);
					} else {
						Toast.makeText(DistiMinutesActivity.this, R.string.message_common_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// The list stays hidden until the first page finishes loading.
		mListProgressContainerView.setContentShown(false);
		refreshLoadData();
	}

	@Override
	public MenuType getMenuType() {
		return MenuType.DISTI_MINUTES;
	}

	//****************************
	// Private methods
	//****************************

	private void refreshLoadData() {
		// Reset, always load new data
		mDisplayStart = 0;

		// Set total records
		mAdapter.setTotalRecords(Long.MAX_VALUE);

		// Drops any page load still running so that loadMore creates a new task starting at offset
		// 0 instead of keeping the old one.
		LoaderManager.getInstance(this).destroyLoader(LOADER_DISTI_MINUTES);
		loadMore();
	}

	@Override
	public void loadMore() {
		if (mAdapter.canLoadMore()) {
			Loader<PaginateData> loader = LoaderManager.getInstance(this).getLoader(LOADER_DISTI_MINUTES);
			// An abandoned or reset loader will not deliver results, so it is discarded and
			// replaced.
			if (loader != null && (loader.isAbandoned() || loader.isReset())) {
				LoaderManager.getInstance(this).destroyLoader(LOADER_DISTI_MINUTES);
				loader = null;
			}
			
			// If a page loader is still running, nothing is started, so repeated binds of the
			// loading row do not issue duplicate requests.
			if (loader == null) {				
				LoaderManager.getInstance(this).initLoader(LOADER_DISTI_MINUTES, null, new SimpleLoaderCallbacks<PaginateData>() {
					@NonNull
					@Override
					public Loader<PaginateData> onCreateLoader(int id, Bundle args) {
						// The offset is captured now, so a later change to mDisplayStart does not
						// affect this request.
						return new FindDistiMinutesLoaderTask(DistiMinutesActivity.this, mDisplayStart);
					}
					
					@Override
					public void onLoadSuccess(@NonNull Loader<PaginateData> loader, PaginateData data) {
						if (data != null) {
							long totalRecords = data.getTotalRecords();
							mAdapter.setTotalRecords(totalRecords);
							
							// Example: the first page returns 50 of 120 records, so the list is
							// replaced, mDisplayStart becomes 50, and the adapter reports 51 rows
							// including the loading row.
							if (mDisplayStart == 0) { // Clear the entire list
								if (totalRecords > 0) {						
									mEmptyView.setVisibility(View.GONE);
									mAdapter.setData(data.getJsonItems(), true);
								} else {
									mAdapter.setData(new JSONArray(), true);
									// Display 'No result page' 
									mEmptyView.setVisibility(View.VISIBLE);
								}
							} else { // Otherwise, only add the new items
								// The loading row sat at position mDisplayStart, right after the
								// items already shown.
								if (mDisplayStart > 0) {
		                            // Remove the LoadMore item
		                            mAdapter.notifyItemRemoved(mDisplayStart);
		                        }
								mAdapter.addData(data.getJsonItems(), true);
							}
                            
							JSONArray jsonItems = data.getJsonItems();
                            if (jsonItems != null) {
                                // If not null, update mDisplayStart
                                mDisplayStart += jsonItems.length();
                            } else {
                            	// When no item array comes back, totalRecords is set to -1, so
                            	// canLoadMore turns false and paging stops with no loading row.
                            	mAdapter.setTotalRecords(-1L);
                            }
						}
					}
					
					@Override
					public void onLoadError(@NonNull Loader<PaginateData> loader, @NonNull Exception ex) {
						// mDisplayStart is left unchanged on error.
						SystemMessages.showMessage(DistiMinutesActivity.this, ex);
					}
					
					@Override
					public void onLoadFinished(@NonNull Loader<PaginateData> loader, PaginateData data) {						
						// Destroying the loader here lets the next loadMore find no loader and
						// create a new one.
						LoaderManager.getInstance(DistiMinutesActivity.this).destroyLoader(LOADER_DISTI_MINUTES);
						
						super.onLoadFinished(loader, data);
						mListProgressContainerView.setContentShown(true);
						// Stops the pull-to-refresh spinner, whether a swipe or the initial load
						// started it.
						mSwipeRefresh.setRefreshing(false);
					}
					
					@Override
					public void onLoaderReset(@NonNull Loader<PaginateData> loader) {
					}
				});
			}
		}
	}

	private void setPageContentShown(boolean shown) {
		mPageProgressContainerView.setContentShown(shown);
	}

	//****************************
	// Nested classes
	//****************************

	private static class FindDistiMinutesLoaderTask extends BaseAsyncTaskLoader<PaginateData> {

		private final int displayStart;

		FindDistiMinutesLoaderTask(Context context, int displayStart) {
			super(context);
			this.displayStart = displayStart;
		}

		@Override
		public PaginateData loadInBackground() {
			try {
				EventService service = new EventService(getContext());
				return service.findDistiMinutes(displayStart, DISPLAY_LENGTH);
			} catch (Exception ex) {
				// The exception is stored on the loader and null is returned instead of throwing
				// on the background thread.
				setException(ex);
				return null;
			}
		}
	}

	/**
	 * A single holder type serves both the item layout and the loading footer; its fields are only
	 * used for item rows.
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder {

		final TextView titleView;
		final TextView dateView;
		final ImageView videoThumb;
		final View shareIconView;

		ViewHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.all_video_title);
			dateView = itemView.findViewById(R.id.all_video_date);
			videoThumb = itemView.findViewById(R.id.all_video_thumb);
			shareIconView = itemView.findViewById(R.id.shareIcon);
		}
	}

	static class DistiMinutesAdapter extends BaseEntityJSONRecyclerAdapter<DistiMinutes, ViewHolder> {

		private static final int VIEW_TYPE_ITEM = 0x01;
		private static final int VIEW_TYPE_LOADING = 0x02;

		/**
		 * Long.MAX_VALUE after a refresh, then the server's total, or -1 to stop paging.
		 */
		private long totalRecords;
		private OnLoadMoreListener onLoadMoreListener;

		DistiMinutesAdapter(Context context) {
			super(context);
		}

		private void setTotalRecords(long totalRecords) {
			this.totalRecords = totalRecords;
		}

		private void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
			this.onLoadMoreListener = loadMoreListener;
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = viewType == VIEW_TYPE_LOADING
					? LayoutInflater.from(getContext()).inflate(R.layout.list_footer_loading_indicator, parent, false)
					: LayoutInflater.from(getContext()).inflate(R.layout.list_item_disti_minutes, parent, false);
			return new ViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position, DistiMinutes item) {
			// Binding the loading row is what starts the next page fetch, so scrolling to the end
			// drives pagination.
			if (getItemViewType(position) == VIEW_TYPE_ITEM) {
				holder.titleView.setText(item.getTitle());
				if (item.getDateTime() != null) {
					holder.dateView.setText(DateFormatUtils.formatDistiMinutesDate(getContext(), item.getDateTime()));
				} else {
					holder.dateView.setText("");
				}
				// Clears the recycled holder's previous image before the asynchronous load.
				holder.videoThumb.setImageDrawable(null);
				ImageLoader.getInstance().displayImage(item.getCoverImageFileUrl(), holder.videoThumb);

				// The share icon is shown only when the item has a share URL.
				holder.shareIconView.setVisibility(TextUtils.isEmpty(item.getFullShareSocialMediaUrl()) ? View.GONE : View.VISIBLE);
			} else {
				if (onLoadMoreListener != null) {
					onLoadMoreListener.loadMore();
				}
			}
		}

		@Override
		public long getItemId(int position) {
			DistiMinutes item = getItem(position);
			// -1 is returned for the loading row, which has no item.
			return item != null ? item.getId() : -1;
		}

		@Override
		public int getItemCount() {
			// Example: 50 loaded of 120 gives 51; 120 loaded of 120 gives 120, with no footer.
			int itemCount = super.getItemCount();

			// The LoadMore item
			if (canLoadMore()) {
				itemCount += 1;
			}

			return itemCount;
		}

		@Override
		public int getItemViewType(int position) {
			if (isLoadMoreItem(position)) {
				return VIEW_TYPE_LOADING;
			}

			return VIEW_TYPE_ITEM;
		}

		@Override
		public DistiMinutes getItem(int position) {
			// Guards against indexing past the loaded data at the footer position.
			return isLoadMoreItem(position) ? null : super.getItem(position);
		}

		@Override
		protected DistiMinutes convertToObject(JSONObject json) {
			return JSONUtils.convertToObject(json, DistiMinutes.class);
		}

		//****************************
		// Private methods
		//****************************

		private boolean canLoadMore() {
			// Compares the loaded item count, without the footer, against the long total.
			return super.getItemCount() < totalRecords;
		}

		private boolean isLoadMoreItem(int position) {
			// The footer can only be the last position, and only while more records remain.
			boolean isLast = (position == getItemCount() - 1);
			return isLast && canLoadMore();// Only the last item && canLoadMore()
		}
	}
	
    /********************************
	 * Prepare share info callback
	 ********************************/

	private class PrepareDistiMinutesShareCallback extends SimpleLoaderCallbacks<ShareInfo<DistiMinutes>> {

		@NonNull
		@Override
		public Loader<ShareInfo<DistiMinutes>> onCreateLoader(int id, Bundle args) {
            DistiMinutes item = args.getParcelable(EXTRA_ITEM);

            // Builds the loader for the item passed in args by the share-icon click.
            return new PrepareDistiMinutesShareInfoTaskLoader(DistiMinutesActivity.this, item);
		}

		@Override
		public void onLoadFinished(@NonNull Loader<ShareInfo<DistiMinutes>> loader, ShareInfo<DistiMinutes> data) {
            // The loader is destroyed so that the next share tap creates a new loader for its own
            // item, since initLoader would otherwise reuse this one.
            LoaderManager.getInstance(DistiMinutesActivity.this).destroyLoader(loader.getId());
            super.onLoadFinished(loader, data);

			// Restores the page content hidden when the share icon was tapped.
			setPageContentShown(true);
		}

		@Override
		public void onLoadSuccess(@NonNull Loader<ShareInfo<DistiMinutes>> loader, ShareInfo<DistiMinutes> shareInfo) {
			// Share
			ShareUtils.shareDetails(DistiMinutesActivity.this, shareInfo);
		}

		@Override
		public void onLoadError(@NonNull Loader<ShareInfo<DistiMinutes>> loader, @NonNull Exception ex) {
			SystemMessages.showMessage(DistiMinutesActivity.this, ex);
		}

		@Override
		public void onLoaderReset(@NonNull Loader<ShareInfo<DistiMinutes>> loader) {
		}
	}
}
