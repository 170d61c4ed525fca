/*
 * Callback with one method that receives the BaseArrayAdapter asking for more items.
 */
package com.drarerio.android.view;

public interface IMoreDataRequestListener<E, VH extends BaseArrayViewHolder> {
    public void requestMoreData(BaseArrayAdapter<E, VH> adapter);
}
