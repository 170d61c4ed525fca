/*
 * Holds a single shared selection of distributors and Cisco regions, each keyed by the property's
 * unique id. Each selection is mirrored to preferences as a JSON array string. getInstance builds
 * the instance once and loads both lists from preferences. The set methods replace a whole
 * selection and save it at once. addNode and removeNode change memory only, until
 * saveToCache(entityType) is called. The application context is held weakly; once it is gone, the
 * singleton is dropped and cache reads and writes do nothing.
 */
package com.cisco.disti.data.model.cache;

import android.content.Context;
import android.text.TextUtils;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;
import com.drarerio.util.ArrayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class RegionOwnerFilter
{
    /**
     * Reset to null by clearInstance, or by getContext when the context has been collected; the
     * next getInstance then rebuilds it from preferences.
     */
    private static RegionOwnerFilter sInstance;
    private final WeakReference<Context> weakContext;

    /**
     * Because entries are keyed by getUniqueId, adding the same property twice leaves one entry,
     * and the later object replaces the earlier one.
     */
    private final HashMap<String, EventProperty> selectedEventDistributors;
    private final HashMap<String, EventProperty> selectedEventCiscoRegions;

    public static RegionOwnerFilter getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new RegionOwnerFilter(context);
            try
            {
                // loadFromCache returns null when nothing is stored, and the setter treats null as
                // empty. Loading through the setters also writes the lists back and stamps the
                // filter-changed time.
                sInstance.setSelectedEventDistributors(sInstance.loadFromCache(EventEntityType.DistributorEvent));
                sInstance.setSelectedEventCiscoRegions(sInstance.loadFromCache(EventEntityType.CiscoEvent));
            }
            catch (JSONException e)
            {
                // If the distributor list fails to parse, the region list is never loaded. The
                // instance is still returned, with whatever was set before the failure.
                e.printStackTrace();
            }
        }

        return sInstance;
    }

    public static void clearInstance()
    {
        sInstance = null;
    }

    private RegionOwnerFilter(Context context)
    {
        // Only the application context is kept, so no activity is held by the singleton.
        Context appContext = context.getApplicationContext();
        this.weakContext = new WeakReference<Context>(appContext);

        this.selectedEventDistributors = new HashMap<String, EventProperty>();
        this.selectedEventCiscoRegions = new HashMap<String, EventProperty>();
    }

    public Collection<EventProperty> getSelectedEventDistributors()
    {
        // values() is a live view of the map, so later adds, removes or clears show through to the
        // caller.
        return this.selectedEventDistributors.values();
    }

    public Collection<EventProperty> getSelectedEventCiscoRegions()
    {
        return this.selectedEventCiscoRegions.values();
    }

    public void setSelectedEventDistributors(ArrayList<EventProperty> selectedEventDistributors)
    {
        updateDataMap(EventEntityType.DistributorEvent, selectedEventDistributors);
    }

    public void setSelectedEventCiscoRegions(ArrayList<EventProperty> selectedEventCiscoRegions)
    {
        updateDataMap(EventEntityType.CiscoEvent, selectedEventCiscoRegions);
    }

    private void updateDataMap(EventEntityType entityType, ArrayList<EventProperty> list)
    {
        Map<String, EventProperty> map = getMap(entityType);
        if (map == null)
        {
            return;
        }

        // Clearing first makes the call replace the whole selection; a null or empty list leaves
        // it empty. Among duplicate unique ids in the list, the last one wins.
        map.clear();

        if (!ArrayUtils.isNullOrEmpty(list))
        {
            for (EventProperty eventProperty : list)
            {
                map.put(eventProperty.getUniqueId(), eventProperty);
            }
        }

        saveToCache(entityType, map.values());
    }

    private void saveToCache(EventEntityType entityType, Collection<EventProperty> values)
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        String prefName = getPreferenceName(entityType);

        PrefStore.Main prefStore = PrefStore.main(context);
        // An empty selection removes the key instead of storing "[]". loadFromCache treats both
        // cases as null either way.
        if (ArrayUtils.isNullOrEmpty(values))
        {
            prefStore.edit().remove(prefName).apply();
        }
        else
        {
            JSONArray arrayNode = new JSONArray();

            for (EventProperty eventProperty : values)
            {
                // A property that fails to serialize is skipped, and the rest are still saved.
                try
                {
                    arrayNode.put(eventProperty.toJSONObject());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            prefStore.edit().putString(prefName, arrayNode.toString()).apply();
        }

        // The timestamp is stamped on every save, including saves that clear the selection.
        prefStore.setFilterChangedTimestamp(entityType, new Date());
    }

    /**
     * Persists the current in-memory selection; this is needed after addNode or removeNode.
     */
    public void saveToCache(EventEntityType entityType)
    {
        Map<String, EventProperty> map = getMap(entityType);
        if (map != null)
        {
            saveToCache(entityType, map.values());
        }
    }

    private ArrayList<EventProperty> loadFromCache(EventEntityType entityType) throws JSONException
    {
        Context context = getContext();
        if (context == null)
        {
            return null;
        }

        String prefName = getPreferenceName(entityType);
        String cachedList = PrefStore.main(context).getString(prefName);

        if (TextUtils.isEmpty(cachedList))
        {
            return null;
        }

        // Malformed stored text throws JSONException, which propagates to getInstance.
        JSONArray arrayNode = new JSONArray(cachedList);

        // A stored empty array returns null, the same as a missing key.
        if (arrayNode.length() > 0)
        {
            ArrayList<EventProperty> list = new ArrayList<EventProperty>();
            for (int i = 0; i < arrayNode.length(); i++)
            {
                list.add(new EventProperty(arrayNode.getJSONObject(i), false));
            }

            return list;
        }

        return null;
    }

    private String getPreferenceName(EventEntityType entityType)
    {
        // Any type other than DistributorEvent maps to the region key. getMap, by contrast,
        // returns null for types it doesn't know.
        switch (entityType)
        {
            case DistributorEvent:
                return "selected_company_list";

            default:
                return "selected_sub_region_list";
        }
    }

    public Collection<EventProperty> getSelectedList(EventEntityType entityType)
    {
        switch (entityType)
        {
            case DistributorEvent:
                return getSelectedEventDistributors();

            case CiscoEvent:
                return getSelectedEventCiscoRegions();

            default:
                return null;
        }
    }

    /**
     * Changes memory only; the preference copy stays stale until saveToCache(entityType) is
     * called.
     */
    public void addNode(EventEntityType entityType, EventProperty eventProperty)
    {
        if (eventProperty == null)
        {
            return;
        }

        Map<String, EventProperty> map = getMap(entityType);
        if (map != null)
        {
            map.put(eventProperty.getUniqueId(), eventProperty);
        }
    }

    public boolean removeNode(EventEntityType entityType, EventProperty eventProperty)
    {
        if (eventProperty == null)
        {
            return false;
        }

        Map<String, EventProperty> map = getMap(entityType);
        // Returns true only if an entry with this unique id was present and removed.
        return (map != null) && map.remove(eventProperty.getUniqueId()) != null;
    }

    private HashMap<String, EventProperty> getMap(EventEntityType entityType)
    {
        switch (entityType)
        {
            case DistributorEvent:
                return this.selectedEventDistributors;

            case CiscoEvent:
                return this.selectedEventCiscoRegions;

            default:
                return null;
        }
    }

    public Collection<String> getUniqueIds(EventEntityType eventEntityType)
    {
        Map<String, EventProperty> map = getMap(eventEntityType);
        if (map != null)
        {
            // A live key view; it reflects later changes to the selection.
            return map.keySet();
        }

        // An unknown type gets a new empty list rather than null.
        return new ArrayList<String>();
    }

    public EventProperty getNode(EventEntityType eventEntityType, String key)
    {
        Map<String, EventProperty> map = getMap(eventEntityType);
        if (map != null)
        {
            return map.get(key);
        }
        return null;
    }

    public int getCount(EventEntityType entityType)
    {
        Map<String, EventProperty> map = getMap(entityType);
        if (map != null)
        {
            return map.size();
        }

        return 0;
    }

    /**
     * Counts distinct getId values, not entries. For example, three entries with ids 7, 7 and 9
     * give 2. Each id must be a Long, or the cast throws ClassCastException.
     */
    public int getDistributorCount()
    {
        Map<String, EventProperty> map = getMap(EventEntityType.DistributorEvent);
        if (map != null)
        {
            Set<Long> ids = new HashSet<Long>();
            Collection<EventProperty> values = map.values();
            for (EventProperty eventProperty : values)
            {
                ids.add((Long) eventProperty.getId());
            }

            return ids.size();
        }

        return 0;
    }

    /**
     * Unlike saveToCache, clearing does not update the filter-changed timestamp. If the context is
     * gone, nothing is cleared, not even memory.
     */
    public void clearCache()
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        selectedEventCiscoRegions.clear();
        selectedEventDistributors.clear();

        PrefStore.main(context).edit()
                .remove(getPreferenceName(EventEntityType.CiscoEvent), getPreferenceName(EventEntityType.DistributorEvent)).apply();
    }

    /**
     * When the context has been collected, the singleton is dropped so the next getInstance
     * rebuilds with a live context. This instance keeps working on its maps only.
     */
    private Context getContext()
    {
        Context context = weakContext.get();
        if (context == null)
        {
            clearInstance();
        }

        return context;
    }
}
