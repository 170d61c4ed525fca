/*
 * Binds event filter nodes to list rows. Each row shows a name, a check mark when the node's
 * numeric id is in the selection set, and a child count unless the node counts as a leaf. Which
 * leaf test applies depends on the entity type given at construction. Row ids are node ids rather
 * than positions.
 */
package com.cisco.android.pems.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.analytics.Analytics;
import com.cisco.android.pems.R;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.constant.PropertyNodeType;
import com.cisco.disti.data.model.EventProperty;
import com.drarerio.android.text.StringUtils;
import com.drarerio.android.view.BaseArrayAdapter;
import com.drarerio.android.view.BaseArrayViewHolder;

import java.util.HashSet;
import java.util.List;

class EventPropertyAdapter extends BaseArrayAdapter<EventProperty, EventPropertyAdapter.ViewHolder> {

    private final static String LOG_TAG = "EventPropertyAdapter";
    private static final int LAYOUT_ID = R.layout.list_item_filter;
    private final EventEntityType mEventEntityType;
    /**
     * Held as given and only read here; the presence of a node's id alone decides its check mark.
     */
    private final HashSet<Long> mIdSet;
    private final LayoutInflater mInflater;

    EventPropertyAdapter(Context context, EventEntityType entityType, List<EventProperty> list, HashSet<Long> idSet) {
        super(context, list);
        mEventEntityType = entityType;
        mIdSet = idSet;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        EventProperty item = super.getItem(position);

        // A null item gets the id -1 instead of a node id.
        return (item != null) ? item.getId() : -1;
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(LAYOUT_ID, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, EventProperty item) {
        // For a null item the row's views are left exactly as the previous bind set them.
        if (item == null) {
            return;
        }

        // set text for this row
        String regionalName = item.getRegionalName();
        String name = item.getName();
        // The regional name is passed ahead of the plain name, so it is the first candidate for
        // the label.
        String text = StringUtils.getFirstValidString(regionalName, name);
        holder.text.setText(text);

        // set the selection state
        boolean isSelected = mIdSet.contains(item.getId());
        holder.checkBox.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        //set children counter
        try{
            String nodeId = item.getNodeId();
            PropertyNodeType nodeType = item.getNodeType();
    
            // When either the node id or the node type is null, the count view is hidden.
            if ((nodeId != null) && (nodeType != null)) {
                boolean leafNode;
                // Entity types that use the region filter ask isLeafNode. For the others, any
                // company node hides the count.
                if (mEventEntityType.isUseRegionFilter()) {
                    leafNode = item.isLeafNode();
                } else {
                    //cisco & distributor company nodes
                    leafNode = item.isCompanyNode();
                }
    
                int visibility = (leafNode) ? View.GONE : View.VISIBLE;
                int childrenCount = item.getChildrenCount();
                holder.childrenCount.setVisibility(visibility);
                //sets display text for childrenCount
                String displayString;
                // A count of -1 shows the localized "any" string, while for example a count of 3
                // shows "(3)". The text is set even when the count view is GONE.
                if (childrenCount == -1) {
                    displayString = getContext().getResources().getString(R.string.any);
                } else {
                    displayString = "(" + childrenCount + ")";
                }
                holder.childrenCount.setText(displayString);
            } else {
                holder.childrenCount.setVisibility(View.GONE);
            }
        }catch(Exception e){
            // Any exception while working out the count is logged with the node's id and type and
            // goes no further than this row. The label and check mark were set before the try
            // block.
            Analytics.logError(LOG_TAG, "GetChildren Error!" + item.getNodeId() + " " + item.getNodeType() ,e);
        }
    }

    /**
     * Looks up the check mark, label and count views once per inflated row. Unlike the language
     * adapter's holder, this one leaves the count view's visibility for each bind to decide.
     */
    public static class ViewHolder extends BaseArrayViewHolder {

        final ImageView checkBox;
        final TextView text;
        final TextView childrenCount;

        ViewHolder(View view) {
            super(view);

            checkBox = (ImageView) view.findViewById(R.id.filter_check_mark);
            text = (TextView) view.findViewById(R.id.filter_text);
            childrenCount = (TextView) view.findViewById(R.id.filter_item_count);
        }
    }
}
