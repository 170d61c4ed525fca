/*
 * A multi-select list of communication languages. The base activity supplies the language list and
 * a set of selected language ids, and the adapter draws a check mark for each id in that set. Each
 * tap adds or removes the tapped language's id, then refreshes the all/none control and the rows.
 */
package com.cisco.android.pems.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cisco.disti.data.model.CommunicationLanguage;

import java.util.ArrayList;
import java.util.HashSet;

public class CommunicationLanguagePropertyActivity extends BasePropertyActivity<CommunicationLanguage, //
        String, CommunicationLanguagePropertyAdapter.ViewHolder> {

    /**
     * Delegates to BasePropertyActivity.createIntent with this class as the target, passing the
     * property type key, the languages and the ids selected at launch.
     */
    public static Intent createIntent(Context context, int propertyTypeKey, //
            ArrayList<CommunicationLanguage> arrayList, HashSet<String> hashSet) {
        return BasePropertyActivity.createIntent(context, CommunicationLanguagePropertyActivity.class, //
                propertyTypeKey, arrayList, hashSet);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommunicationLanguagePropertyAdapter adapter =
                new CommunicationLanguagePropertyAdapter(this, getData(), getIdSet());
        setListAdapter(adapter);
    }
    
    @Override
    protected void onListItemClicked(AdapterView<?> l, View v, int position, long id) {
        HashSet<String> idSet = getIdSet();
        // The position indexes straight into getData(), the same list onCreate gave the adapter,
        // so rows and data must stay in the same order.
        CommunicationLanguage communicationLanguage = getData().get(position);
        String languageId = communicationLanguage.getId();
        
        // toggle isSelected value
        if (idSet.contains(languageId)) {
            idSet.remove(languageId);
            
        }
        else {
            idSet.add(languageId);
        }
        
        // This runs after the toggle so it sees the new selection, and notifyDataSetChanged then
        // redraws the rows so the check marks follow.
        updateAllNoneButton();
        
        getListAdapter().notifyDataSetChanged();
    }
}
