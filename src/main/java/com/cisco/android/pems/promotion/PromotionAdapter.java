/*
 * Binds paged promotions to list rows and, while more pages can load, appends one extra footer row
 * that shows a loading indicator. getItemCount, getItemViewType and onCreateViewHolder agree that
 * the footer is the last position whenever mCanLoadMore is true, and setCanLoadMore is the only
 * way to switch it. Row logos are loaded asynchronously by Universal Image Loader with rounded,
 * stroked corners. Each holder remembers the promotion period it last showed, so rebinding a row
 * with the same period does not reload its image.
 */
package com.cisco.android.pems.promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cisco.android.pems.R;
import com.cisco.disti.data.constant.PromotionPeriod;
import com.cisco.disti.data.model.EventInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import universalimageloader.bitmapdisplayer.RoundedBitmapDisplayer;
import universalimageloader.extend.ExtendedImageDownloader;
import universalimageloader.extend.ImageLoaderUtils;

@SuppressWarnings("WeakerAccess")
class PromotionAdapter extends PagedListAdapter<EventInfo, PromotionAdapter.ViewHolder>
{
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final LayoutInflater mInflater;

    /**
     * Built once in the constructor and shared by every row, so all logos get the same corner
     * radius, stroke colour and stroke width.
     */
    private final DisplayImageOptions mDisplayImageOptions;
    private boolean mCanLoadMore;


    PromotionAdapter(Context context, DiffUtil.ItemCallback<EventInfo> diffCallback)
    {
        super(diffCallback);
        mInflater = LayoutInflater.from(context);

        float radius = context.getResources().getDimension(R.dimen.event_dist_logo_round_corner_radius);
        int strokeColor = ContextCompat.getColor(context, R.color.promotion_logo_stroke);
        float strokeWidth = context.getResources().getDimension(R.dimen.event_dist_logo_stroke_width);
        mDisplayImageOptions = ImageLoaderUtils.getDefaultBuilder()
                .displayer(new RoundedBitmapDisplayer(radius, strokeColor, strokeWidth))
                .build();

        mCanLoadMore = false;
    }


    @Override
    public PromotionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM gets the footer layout, and the holder for it leaves
        // its title, region and image fields null.
        View view = mInflater.inflate(viewType == TYPE_ITEM ?
                R.layout.list_item_promotion : R.layout.list_footer_loading_indicator, parent, false);
        return new ViewHolder(view, viewType);
    }


    @Override
    public void onBindViewHolder(final PromotionAdapter.ViewHolder holder, int position)
    {
        // Footer rows need no binding, and their holders have no views to fill.
        if (getItemViewType(position) == TYPE_ITEM)
        {
            final EventInfo event = getItem(position);
            // A null item stands for a position whose page has not loaded yet. Clearing
            // currentPeriod makes the logo load once real data is bound to this holder.
            if (event == null)
            {
                holder.title.setText("");
                holder.region.setText("");
                holder.image.setImageBitmap(null);
                holder.currentPeriod = null;
            }
            else
            {
                holder.title.setText(event.getTitle());
                holder.region.setText(event.getTargetRegionNames());
                final PromotionPeriod promotionPeriod = event.getPromotionPeriod();
                if (promotionPeriod != null)
                {
                    // Skips the reload when the holder already shows this period, for example when
                    // notifyDataSetChanged rebinds an unchanged row. Clearing the bitmap first
                    // stops a recycled view from showing another row's logo while the new one
                    // loads.
                    if (!promotionPeriod.equals(holder.currentPeriod))
                    {
                        holder.image.setImageBitmap(null);
                        final String imageUrl = ExtendedImageDownloader.getDrawableUrl(promotionPeriod.getImageResId());
                        ImageLoader.getInstance().displayImage(imageUrl, holder.image, mDisplayImageOptions);
                    }
                }
                else
                    holder.image.setImageResource(R.mipmap.cisco_events_placeholder);

                // Stored even when null, so a later item that does have a period counts as a
                // change.
                holder.currentPeriod = promotionPeriod;
            }
        }
    }


    @Override
    public int getItemCount()
    {
        // With 20 loaded items and more pages available this reports 21, which makes position 20
        // the footer.
        return mCanLoadMore ? (super.getItemCount()+1) : super.getItemCount();
    }


    @Override
    public int getItemViewType(int position)
    {
        // getItemCount here already includes the footer, so its last index is the footer position.
        if (mCanLoadMore && position == getItemCount()-1)
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }


    @Override
    public long getItemId(int position)
    {
        final EventInfo promo = getItem(position);
        // Placeholder rows that have not loaded yet report NO_ID.
        return promo != null ? promo.getId() : RecyclerView.NO_ID;
    }


    public void setCanLoadMore(boolean canLoadMore)
    {
        // A full refresh runs only on a real change, because adding or removing the footer shifts
        // the item count.
        if (mCanLoadMore != canLoadMore)
        {
            mCanLoadMore = canLoadMore;
            notifyDataSetChanged();
        }
    }


    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView title;
        private TextView region;
        private ImageView image;
        /**
         * Period whose logo this holder last requested; onBindViewHolder compares against it to
         * avoid loading the same image twice.
         */
        private PromotionPeriod currentPeriod;

        ViewHolder(View itemView, int viewType)
        {
            super(itemView);
            if (viewType == TYPE_ITEM)
            {
                title = itemView.findViewById(R.id.title);
                region = itemView.findViewById(R.id.region);
                image = itemView.findViewById(R.id.image);
            }
            currentPeriod = null;
        }
    }

}
