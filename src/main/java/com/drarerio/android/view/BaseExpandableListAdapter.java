/*
 * Backs an Android expandable list with a list of groups and a map from each group to its child
 * list, and builds rows through abstract create and bind hooks for view holders. The group list
 * fixes the order that group positions refer to, while the map is looked up by the group value
 * itself. Most mutators create either collection on demand through the private ensure helpers.
 * Only some mutators call notifyDataSetChanged; the rest leave that to the caller. Every
 * notification also reaches the optional OnDataChangedListener, and binding the last child of the
 * last group asks the more-data listener for more.
 */
package com.drarerio.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseExpandableListAdapter<G, C, GVH extends BaseArrayViewHolder, CVH extends BaseArrayViewHolder> extends android.widget.BaseExpandableListAdapter {
    private final Context mContext;

    /**
     * Index i here is the groupPosition the list widget passes in; null until data is set or a
     * helper creates it.
     */
    private List<G> mGroupData;
    /**
     * Keyed by the group object, so lookups depend on G's equals and hashCode; a group with no
     * entry gets an empty list on first lookup.
     */
    private Map<G, ArrayList<C>> mChildData;

    private IExpandableListMoreDataRequestListener<G, C, GVH, CVH> mMoreDataRequestListener;
    private OnDataChangedListener mOnDataChangedListener;

    public BaseExpandableListAdapter(Context context) {
        this(context, null, null, null);
    }

    public BaseExpandableListAdapter(Context context, IExpandableListMoreDataRequestListener<G, C, GVH, CVH> moreDataRequestListener) {
        this(context, null, null, moreDataRequestListener);
    }

    public BaseExpandableListAdapter(Context context, List<G> groupData, Map<G, ArrayList<C>> childData) {
        this(context, groupData, childData, null);
    }

    /**
     * Keeps the caller's list and map as they are, not copies, so changes on either side show on
     * the other.
     */
    public BaseExpandableListAdapter(Context context, List<G> groupData, Map<G, ArrayList<C>> childData, IExpandableListMoreDataRequestListener<G, C, GVH, CVH> moreDataRequestListener) {
        mContext = context;
        mGroupData = groupData;
        mChildData = childData;
        mMoreDataRequestListener = moreDataRequestListener;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Afterwards both counts report 0, but getGroup throws IllegalArgumentException until data is
     * set again.
     */
    public void clearData(boolean notifyDataSetChanged) {
        mGroupData = null;
        mChildData = null;

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public void setData(List<G> groupData, Map<G, ArrayList<C>> childData, boolean notifyDataSetChanged) {
        mGroupData = groupData;
        mChildData = childData;

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * With no listener, all children go under a single null group whose child list is the given
     * list itself. With a listener, each child is filed under the group it returns, and groups
     * keep their order of first appearance: children a1, b1, a2 mapped to A, B, A give groups [A,
     * B] with A to [a1, a2] and B to [b1].
     */
    public void setData(ArrayList<C> childData, BaseExpandableListAdapter.OnSetDataListener<G, C> setDataListener, boolean notifyDataSetChanged) {
        // Clearing first makes the helpers build a new ArrayList and HashMap instead of adding
        // into the previous collections.
        clearData(false);

        if (setDataListener == null) {
            ensureAddGroup(null);
            ensurePutChildData(null, childData);
        } else if (childData != null) {
            for (C child : childData) {
                G gg = setDataListener.getGroup(child);
                ensureAddGroup(gg);
                ensureChildren(gg).add(child);
            }
        }

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public void setChildData(int groupIndex, ArrayList<C> childData, boolean notifyDataSetChanged) {
        // An index at or past the group count is ignored, but the notification below still runs if
        // requested.
        if (mGroupData != null && groupIndex < mGroupData.size()) {
            ensurePutChildData(mGroupData.get(groupIndex), childData);
        }

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public void setChildData(G groupData, ArrayList<C> childData, boolean notifyDataSetChanged) {
        // Only groups already listed get children, checked with equals through contains.
        if (mGroupData != null && mGroupData.contains(groupData)) {
            ensurePutChildData(groupData, childData);
        }

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public List<G> getGroupData() {
        return mGroupData;
    }

    public Map<G, ArrayList<C>> getChildData() {
        return mChildData;
    }

    /**
     * A duplicate group is not added twice, yet its child list is still replaced by an empty one.
     */
    public void addGroup(G group) {
        ensureAddGroup(group);
        ensurePutChildData(group, new ArrayList<C>());
    }

    public void addGroup(int position, G group) {
        ensureAddGroup(position, group);
        ensurePutChildData(group, new ArrayList<C>());
    }

    /**
     * The position goes through getGroup, so it throws if there is no data or it is out of range;
     * nothing is notified.
     */
    public void addChild(int groupPosition, C child) {
        ensureChildren(getGroup(groupPosition)).add(child);
    }

    public void addChild(int groupPosition, int childPosition, C child) {
        ensureChildren(getGroup(groupPosition)).add(childPosition, child);
    }

    public void addChildren(int groupPosition, List<C> children) {
        if (children != null) {
            // Unlike the single-child adds, this notifies, but only when a list is given.
            ensureChildren(getGroup(groupPosition)).addAll(children);

            notifyDataSetChanged();
        }
    }

    public void addChild(G group, C child) {
        // The group is not checked against the group list; children stored for an unlisted group
        // are never shown, since all reads go through group positions.
        ensureChildren(group).add(child);
    }

    public void addChild(G group, int position, C child) {
        ensureChildren(group).add(position, child);
    }

    public void addChildren(G group, List<C> children) {
        if (children != null) {
            ensureChildren(group).addAll(children);

            notifyDataSetChanged();
        }
    }

    public void removeGroup(int groupPosition) {
        // The group is read before removal so its map entry can be removed too; nothing is
        // notified.
        G group = getGroup(groupPosition);

        if (mChildData != null) {
            mChildData.remove(group);
        }

        if (mGroupData != null) {
            mGroupData.remove(groupPosition);
        }
    }

    public void removeChild(int groupPosition, int childPosition) {
        removeChild(groupPosition, childPosition, false);
    }

    public void removeChild(int groupPosition, int childPosition, boolean removeGroupIfNoChild) {
        G group = getGroup(groupPosition);

        if (mChildData != null) {
            ArrayList<C> children = mChildData.get(group);

            if (children != null) {
                children.remove(childPosition);

                // When requested, a group left with no children is dropped from both collections.
                if (removeGroupIfNoChild && children.size() == 0) {
                    mChildData.remove(group);
                    if (mGroupData != null) {
                        mGroupData.remove(groupPosition);
                    }
                }
            }
        }
    }

    public void sort(Comparator<? super G> groupComparator, Comparator<? super C> childComparator) {
        sort(groupComparator, childComparator, false);
    }

    public void sort(Comparator<? super G> groupComparator, Comparator<? super C> childComparator, boolean notifyDataSetChanged) {
        // When the group list is null or empty, nothing is sorted, not even the child lists.
        if (mGroupData != null && mGroupData.size() > 0) {
            // Group
            Collections.sort(mGroupData, groupComparator);

            if (mChildData != null) {
                // Child
                for (G group : mChildData.keySet()) {
                    ArrayList<C> children = mChildData.get(group);
                    if (children != null) {
                        Collections.sort(children, childComparator);
                    }
                }
            }
        }

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        // A group with no children gets an empty list here, so any childPosition then throws.
        return ensureChildren(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The lookup can add an empty list for the group to the map as a side effect.
        return (mChildData == null) ? 0 : ensureChildren(getGroup(groupPosition)).size();
    }

    @Override
    public G getGroup(int groupPosition) {
        if (mGroupData == null) {
            throw new IllegalArgumentException("Group data is not initialized.");
        }
        // Only the upper bound is checked; a negative position goes straight to the list's get.
        if (groupPosition >= mGroupData.size()) {
            throw new ArrayIndexOutOfBoundsException(new StringBuilder("groupPosition: ").append(groupPosition).append(", size: ").append(mGroupData.size()).toString());
        }
        return mGroupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (mGroupData == null) ? 0 : mGroupData.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CVH viewHolder;
        // A new holder's item view is tagged with the holder so the same holder comes back when
        // the view is recycled.
        if (convertView == null) {
            viewHolder = onCreateChildViewHolder(parent);

            convertView = viewHolder.getItemView();
            convertView.setTag(viewHolder);
        } else {
            // The unchecked cast assumes each recycled child view was made above with a CVH tag.
            viewHolder = (CVH) convertView.getTag();
        }

        onBindChildViewHolder(viewHolder, groupPosition, childPosition, isLastChild, getChild(groupPosition, childPosition));

        // Fires each time the last child of the last group is bound, so the listener can be called
        // more than once for the same data.
        if (mMoreDataRequestListener != null && isLastChild && groupPosition == getGroupCount() - 1) {
            mMoreDataRequestListener.requestMoreData(BaseExpandableListAdapter.this);
        }

        return convertView;
    }

    protected abstract void onBindChildViewHolder(CVH viewHolder, int groupPosition, int childPosition, boolean isLastChild, C child);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GVH viewHolder;
        if (convertView == null) {
            viewHolder = onCreateGroupViewHolder(parent);

            convertView = viewHolder.getItemView();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GVH) convertView.getTag();
        }

        onBindGroupViewHolder(viewHolder, groupPosition, isExpanded, getGroup(groupPosition));

        return convertView;
    }

    protected abstract void onBindGroupViewHolder(GVH viewHolder, int groupPosition, boolean isExpanded, G group);

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    @Override
    public void notifyDataSetChanged() {
        // Observers of the widget are told first, then the extra listener.
        super.notifyDataSetChanged();

        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onNotifyDataSetChanged();
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    public void setMoreDataRequestListener(IExpandableListMoreDataRequestListener<G, C, GVH, CVH> moreDataRequestListener) {
        mMoreDataRequestListener = moreDataRequestListener;
    }

    /**
     * Returns the live list stored in the map, so callers that add to it change the adapter's data
     * directly.
     */
    private ArrayList<C> ensureChildren(G group) {
        if (mChildData == null) {
            mChildData = new HashMap<G, ArrayList<C>>();
        }
        ArrayList<C> values = mChildData.get(group);
        if (values == null) {
            values = new ArrayList<C>();
            mChildData.put(group, values);
        }
        return values;
    }

    private void ensureAddGroup(G newGroup) {
        if (mGroupData == null) {
            mGroupData = new ArrayList<G>();
        }
        // contains keeps groups unique by equals but scans the whole list, so adding n groups
        // costs O(n²).
        if (!mGroupData.contains(newGroup)) {
            mGroupData.add(newGroup);
        }
    }

    private void ensureAddGroup(int position, G newGroup) {
        if (mGroupData == null) {
            mGroupData = new ArrayList<G>();
        }
        if (!mGroupData.contains(newGroup)) {
            // A group already present stays at its old index rather than moving to position.
            mGroupData.add(position, newGroup);
        }
    }

    private void ensurePutChildData(G group, ArrayList<C> childData) {
        if (mChildData == null) {
            mChildData = new HashMap<G, ArrayList<C>>();
        }
        // Overwrites any existing child list, which may be null; a later ensureChildren swaps a
        // null for an empty list.
        mChildData.put(group, childData);
    }

    public static interface OnDataChangedListener {
        public void onNotifyDataSetChanged();
    }

    public static interface OnSetDataListener<G, C> {
        public G getGroup(C child);
    }
}
