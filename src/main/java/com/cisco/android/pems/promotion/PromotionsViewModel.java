/*
 * Builds a paged stream of promotion events for the UI, together with a load state and a
 * can-load-more flag. loadState is handed to PromotionDataSourceFactory, so its values come from
 * the data source side, not from this class. reload invalidates the current data source, so the
 * builder makes a fresh one from the factory and emits a new PagedList from key 0. Before the
 * first list exists, reload does nothing.
 */
package com.cisco.android.pems.promotion;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.cisco.disti.data.model.EventInfo;

public class PromotionsViewModel extends AndroidViewModel {
    private final LiveData<PagedList<EventInfo>> promotions;
    private final MutableLiveData<LoadState> loadState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> canLoadMore = new MutableLiveData<>();

    public PromotionsViewModel(Application application) {
        super(application);
        // Each page holds 25 items, and so does the first load. The next page is requested once
        // the reader is within 5 items of the loaded end. Without placeholders, the list grows
        // only as data arrives.
        PagedList.Config config = new PagedList.Config.Builder().setInitialLoadSizeHint(25).setPageSize(25).setPrefetchDistance(5).setEnablePlaceholders(false).build();
        promotions = new LivePagedListBuilder<>(new PromotionDataSourceFactory(application, loadState), config
        ).setInitialLoadKey(0).setBoundaryCallback(new PagedList.BoundaryCallback<EventInfo>() {
            @Override
            public void onZeroItemsLoaded() {
                super.onZeroItemsLoaded();
                canLoadMore.postValue(false);
            }

            @Override
            public void onItemAtFrontLoaded(EventInfo itemAtFront) {
                super.onItemAtFrontLoaded(itemAtFront);
                canLoadMore.postValue(true);
            }

            @Override
            public void onItemAtEndLoaded(EventInfo itemAtEnd) {
                super.onItemAtEndLoaded(itemAtEnd);
                canLoadMore.postValue(false);
            }
        }).build();
    }

    public LiveData<PagedList<EventInfo>> getPromotions() {
        return promotions;
    }

    public LiveData<Boolean> getCanLoadMore() {
        return canLoadMore;
    }

    public LiveData<LoadState> getLoadState() {
        return loadState;
    }

    public void reload() {
        PagedList<EventInfo> list = promotions.getValue();
        if (list != null) {
            DataSource<?, EventInfo> pds = list.getDataSource();
            pds.invalidate();
        }
    }
}
