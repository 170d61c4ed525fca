/*
 * Lists promotions in a paged RecyclerView fed by PromotionsViewModel and opens the detail screen
 * for a tapped row. Three LiveData streams drive the screen. Each new paged list goes to the
 * adapter and ends the progress and refresh indicators. An ERROR load state shows a system
 * message. The can-load-more flag toggles the adapter's footer and the empty view. Pull-to-refresh
 * asks the view model to reload.
 */
package com.cisco.android.pems.promotion;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cisco.android.pems.R;
import com.cisco.android.pems.menu.BaseMenuActivity;
import com.cisco.disti.data.constant.MenuType;
import com.cisco.disti.data.constant.SystemMessages;
import com.cisco.disti.data.model.EventInfo;
import com.drarerio.android.widget.ProgressContainerView;
import com.drarerio.android.widget.recycler.DividerItemDecoration;
import com.drarerio.android.widget.recycler.RecyclerItemClickListener;
import com.drarerio.util.ArrayUtils;

public class PromotionsActivity extends BaseMenuActivity
{
    private ProgressContainerView mProgressContainer;
    private SwipeRefreshLayout mSwipeRefresh;

    private PromotionAdapter mAdapter;
    private PromotionsViewModel mPromotionsViewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cisco_promotions);
        setContentView(R.layout.activity_promotions);

        // progress indicators
        mProgressContainer = findViewById(R.id.progressContainer);
        mSwipeRefresh = findViewById(R.id.swipeRefresh);
        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.cisco_blue));
        mSwipeRefresh.setOnRefreshListener(() ->
        {
            // The spinner is stopped later, when the promotions observer receives the next list.
            mSwipeRefresh.setRefreshing(true);
            if (mPromotionsViewModel != null)
                mPromotionsViewModel.reload();
        });

        //setting up the recyclerView
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.horizontal_divider));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener()
        {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id, View childView)
            {
                // The detail screen loads its promotion by the id passed here.
                startActivity(PromotionDetailActivity.createIntent(PromotionsActivity.this, id));
            }

        });
        // The diff callback lets submitList work out row changes between successive paged lists.
        recyclerView.setAdapter(mAdapter = new PromotionAdapter(this, new EventInfo.EventDiffCallback()));


        // setup the content
        mProgressContainer.setContentShown(false);

        mPromotionsViewModel = new ViewModelProvider(this).get(PromotionsViewModel.class);
        mPromotionsViewModel.getPromotions().observe(this, promotions ->
        {
            // Every list, including one delivered after a reload, also stops the progress and
            // refresh indicators.
            mAdapter.submitList(promotions);
            mProgressContainer.setContentShown(true);
            mSwipeRefresh.setRefreshing(false);
        });
        mPromotionsViewModel.getLoadState().observe(this, loadState ->
        {
            // Only errors are surfaced here; LOADING and LOADED states are ignored.
            if (loadState != null && LoadState.State.ERROR.equals(loadState.getState()))
                SystemMessages.showMessage(this, loadState.getException());
        });

        mPromotionsViewModel.getCanLoadMore().observe(this, canLoadMore ->
        {
            // A null flag counts as false, which removes the footer and allows the empty view to
            // appear when no items are loaded.
            boolean canLoad = canLoadMore != null && canLoadMore;
            mAdapter.setCanLoadMore(canLoad);

            // Emptiness is checked only when no more pages can load, otherwise the empty view is
            // hidden. The empty view shows when the adapter's current list is null or empty.
            if (!canLoad)
                findViewById(R.id.empty).setVisibility(!ArrayUtils.isNullOrEmpty(mAdapter.getCurrentList()) ? View.GONE : View.VISIBLE);
            else
                findViewById(R.id.empty).setVisibility(View.GONE);
        });
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        mSwipeRefresh.setRefreshing(false); // cancelling the swipeRefresh
    }


    @Override
    public MenuType getMenuType()
    {
        return MenuType.CISCO_PROMOTIONS;
    }

}
