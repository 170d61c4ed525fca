/*
 * Renders each communication language as a filter row. The label comes from getDisplayName, and
 * the check mark shows only when the language's string id is in the set given at construction.
 * That set is read on every bind and never changed here, so its owner edits it and then asks for a
 * redraw.
 */
package com.cisco.android.pems.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.android.pems.R;
import com.cisco.disti.data.model.CommunicationLanguage;
import com.drarerio.android.view.BaseArrayAdapter;
import com.drarerio.android.view.BaseArrayViewHolder;

import java.util.HashSet;
import java.util.List;

class CommunicationLanguagePropertyAdapter extends BaseArrayAdapter<CommunicationLanguage, CommunicationLanguagePropertyAdapter.ViewHolder> {

    /**
     * Held by reference as given, and only read here: contains() on each bind decides a row's
     * check mark.
     */
    private final HashSet<String> mIdSet;

    CommunicationLanguagePropertyAdapter(Context context, List<CommunicationLanguage> list, HashSet<String> idSet) {
        super(context, list);
        mIdSet = idSet;
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, CommunicationLanguage communicationLanguage) {

        // A null entry gets an empty label and a hidden check mark, so a recycled row shows
        // nothing of the language it last held.
        if (communicationLanguage != null) {
            holder.text.setText(communicationLanguage.getDisplayName());
            boolean selected = mIdSet.contains(communicationLanguage.getId());
            // INVISIBLE rather than GONE keeps the check mark's space, so the text stays aligned
            // whether or not the row is selected.
            holder.checkBox.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.text.setText("");
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, because languages are identified by string ids that cannot
        // serve as a long id.
        return position;
    }

    static class ViewHolder extends BaseArrayViewHolder {

        final ImageView checkBox;
        final TextView text;
        final TextView childrenCount;

        ViewHolder(View view) {
            super(view);

            checkBox = (ImageView) view.findViewById(R.id.filter_check_mark);
            text = (TextView) view.findViewById(R.id.filter_text);
            childrenCount = (TextView) view.findViewById(R.id.filter_item_count);
            
            //languages have no children, so the count is hidden.
            childrenCount.setVisibility(View.GONE);
        }
    }
}
