/*
 * Callback that receives the expandable list adapter when that adapter wants more data.
 */
package com.drarerio.android.view;

public interface IExpandableListMoreDataRequestListener<G, C, GVH extends BaseArrayViewHolder, CVH extends BaseArrayViewHolder> {
    public void requestMoreData(BaseExpandableListAdapter<G, C, GVH, CVH> adapter);
}
