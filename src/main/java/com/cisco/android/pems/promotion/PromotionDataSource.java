/*
 * Loads promotions page by page from EventService for the paging library and reports progress
 * through a shared LiveData of LoadState. Both loadInitial and loadRange post LOADING and then
 * delegate to loadPromotions. That method fetches the requested slice, hands it to whichever
 * callback it was given and posts LOADED, or posts ERROR if anything throws. When the weakly held
 * context has been collected, the load is skipped.
 */
package com.cisco.android.pems.promotion;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PositionalDataSource;

import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.cache.PromotionFilter;
import com.cisco.disti.data.remote.service.EventService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PromotionDataSource extends PositionalDataSource<EventInfo>
{
    /**
     * Held weakly so this data source does not stop the context from being collected.
     */
    private final WeakReference<Context> mWeakContext;
    private final MutableLiveData<LoadState> loadState;


    public PromotionDataSource(final Context context, final MutableLiveData<LoadState> loadState)
    {
        this.mWeakContext = new WeakReference<>(context);
        this.loadState = loadState;
    }


    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<EventInfo> callback)
    {
        // postValue can be called from any thread, unlike setValue.
        if (loadState != null)
            loadState.postValue(LoadState.loading());

        Context context = mWeakContext.get();
        if (context != null)
            loadPromotions(context, params.requestedStartPosition, params.requestedLoadSize, callback, null);
    }


    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<EventInfo> callback)
    {
        if (loadState != null)
            loadState.postValue(LoadState.loading());

        Context context = mWeakContext.get();
        if (context != null)
            loadPromotions(context, params.startPosition, params.loadSize, null, callback);
    }


    private void loadPromotions(Context context, int position, int size,
                                LoadInitialCallback<EventInfo> initialCallback,
                                LoadRangeCallback<EventInfo> rangeCallback)
    {
        try
        {
            EventService service = new EventService(context);
            ArrayList<EventInfo> promotions = service.getPromotions(new PromotionFilter(), position, size);

            // Exactly one callback is non-null here. loadInitial passes only the initial callback
            // and loadRange only the range callback. The initial result also reports its start
            // position, for example 0 for the first page.
            if (initialCallback!= null)
                initialCallback.onResult(promotions, position);
            else if (rangeCallback != null)
                rangeCallback.onResult(promotions);

            if (loadState != null)
                loadState.postValue(LoadState.loaded());
        }
        catch (Exception e)
        {
            // On failure no paging callback is invoked, and the exception reaches observers only
            // through loadState.
            if (loadState != null)
                loadState.postValue(LoadState.error(e));
        }
    }

}
