/*
 * Fetches one promotion for the detail screen. setPromotionId stores the id in a field that
 * doInBackground reads later, so the id must be set before the base class runs the load.
 */
package com.cisco.android.pems.promotion;

import android.app.Application;

import com.cisco.android.vm.AsyncTaskViewModel;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.remote.service.EventService;

public class GetPromotionViewModel extends AsyncTaskViewModel<EventInfo>
{
    private long promotionId;


    public void setPromotionId(long promotionId)
    {
        this.promotionId = promotionId;
    }


    public GetPromotionViewModel(final Application application)
    {
        super(application);
    }


    @Override
    protected EventInfo doInBackground() throws Exception
    {
        return new EventService(getApplication()).getPromotion(promotionId);
    }

}
