/*
 * Creates a new PromotionDataSource each time the paging library asks for one. Every instance gets
 * the same context and the same LoadState LiveData, so observers keep a single stream across
 * reloads.
 */
package com.cisco.android.pems.promotion;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.cisco.disti.data.model.EventInfo;

public class PromotionDataSourceFactory extends DataSource.Factory<Integer, EventInfo>
{
    private final Context context;
    private final MutableLiveData<LoadState> loadState;


    public PromotionDataSourceFactory(Context context, MutableLiveData<LoadState> loadState)
    {
        this.context = context;
        this.loadState = loadState;
    }


    @NonNull
    @Override
    public DataSource<Integer, EventInfo> create()
    {
        return new PromotionDataSource(context, loadState);
    }

}
