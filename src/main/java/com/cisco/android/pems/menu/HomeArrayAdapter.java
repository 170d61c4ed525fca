/*
 * Supplies the drawer's two-level menu. Group rows show a MenuGroup title looked up from the group
 * name, and child rows show a MenuType's title and icon. The child equal to the MenuType given at
 * construction is drawn highlighted with its arrow hidden. The divider is hidden under the last
 * child of each group.
 */
package com.cisco.android.pems.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.android.pems.R;
import com.cisco.disti.data.constant.MenuGroup;
import com.cisco.disti.data.constant.MenuType;
import com.drarerio.android.view.BaseArrayViewHolder;
import com.drarerio.android.view.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HomeArrayAdapter
        extends BaseExpandableListAdapter<String, MenuType, HomeArrayAdapter.GroupViewHolder, HomeArrayAdapter.ChildViewHolder> {

    private final Context mContext;
    /**
     * The hosting activity's own MenuType. It must be non-null because onBindChildViewHolder calls
     * equals on it for every child row.
     */
    private final MenuType mSelectedMenu;

    HomeArrayAdapter(Context context, List<String> groupList,
            Map<String, ArrayList<MenuType>> childMap, MenuType selectedMenu) {
        super(context, groupList, childMap);
        this.mSelectedMenu = selectedMenu;
        mContext = context;
    }

    @Override
    protected GroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.list_item_menu_group_header, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    protected void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition,
            boolean isExpanded, String group) {
        // valueOf throws IllegalArgumentException if the group string is not exactly a MenuGroup
        // constant name.
        final String title = mContext.getString(MenuGroup.valueOf(group).getTitleResId());
        holder.titleView.setText(title);
    }

    @Override
    protected ChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view =
                LayoutInflater.from(getContext()).inflate(R.layout.menu_list_item, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    protected void onBindChildViewHolder(ChildViewHolder holder, int groupPosition,
            int childPosition, boolean isLastChild, MenuType menuType) {
        holder.titleView.setText(menuType.getTitleResId());
        holder.iconView.setImageResource(menuType.getIconResId());

        // Highlight selected menu item
        if (mSelectedMenu.equals(menuType)) {
            holder.rootView.setBackgroundResource(R.color.cisco_blue);
            holder.arrowView.setVisibility(View.INVISIBLE);
        } else {
            holder.rootView.setBackground(holder.defaultBackground);
            holder.arrowView.setVisibility(View.VISIBLE);
        }
        // Hiding the divider on the last child in each group leaves no line between a group's
        // final entry and the next header.
        holder.dividerView.setVisibility((isLastChild) ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean hasStableIds() {
        // Every id below is 0, so ids are not unique and must not be reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets ExpandableListView deliver child clicks to the listener that
        // DrawerHandler installs.
        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    static class ChildViewHolder extends BaseArrayViewHolder {

        final View rootView;
        final View arrowView;
        final TextView titleView;
        final ImageView iconView;
        final View dividerView;
        /**
         * Background taken from the freshly inflated layout before any highlighting, kept so that
         * unselected rows can be restored to it.
         */
        final Drawable defaultBackground;

        ChildViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = (TextView) view.findViewById(R.id.home_text);
            iconView = (ImageView) view.findViewById(R.id.home_image);
            arrowView = view.findViewById(R.id.home_arrow);
            dividerView = view.findViewById(R.id.divider);
            defaultBackground = view.getBackground();
        }
    }

    static class GroupViewHolder extends BaseArrayViewHolder {

        final View rootView;
        final TextView titleView;

        GroupViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = (TextView) view.findViewById(R.id.title);
        }
    }
}
