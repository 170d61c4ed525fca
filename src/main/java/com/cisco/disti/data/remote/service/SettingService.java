/*
 * Loads filter settings and locator data from the remote REST service and writes them into local
 * caches and preferences. getSettings fills or partly refreshes the shared FilterSetting singleton
 * and holds its loading flag while it runs. findSyncLocator sends the per-entity sync timestamps
 * kept in DistiLocatorPreferences, passes the returned records to LocalDistributorLocatorService,
 * and then stores the new timestamp. getRegionalProfile and trackSelectSuggestion are single POST
 * calls, and every request carries the user id read from PrefStore.
 */
package com.cisco.disti.data.remote.service;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Build;
import android.os.RemoteException;

import com.cisco.android.content.preference.DistiLocatorPreferences;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.R;
import com.cisco.android.pems.util.PEMSServiceException;
import com.cisco.android.shortcut.ShortcutUtils;
import com.cisco.android.util.LocaleUtil;
import com.cisco.disti.data.BaseService;
import com.cisco.disti.data.constant.LocatorEntityType;
import com.cisco.disti.data.constant.SettingType;
import com.cisco.disti.data.model.RegionalProfile;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.remote.CiscoRestConnection;
import com.cisco.disti.data.service.LocalDistributorLocatorService;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.net.common.RestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingService extends BaseService {

    public SettingService(Context context) {
        super(context);
    }

    /**
     * Passes no types and no force flag, so the request goes out only when the cache has no data;
     * otherwise the cached singleton comes back with no network call.
     */
    public FilterSetting getSettings() throws PEMSServiceException, JSONException, RestException {
        return getSettings(false, (SettingType[]) null);
    }

    public FilterSetting getSettings(boolean forceToLoadAll) throws JSONException, PEMSServiceException, RestException {
        return getSettings(forceToLoadAll, (SettingType[]) null);
    }

    /**
     * The result is always the shared FilterSetting instance. With cached data and a non-empty
     * typeToLoad, only those types are refreshed; with no cached data, a full load is done
     * whatever types are passed.
     */
    public FilterSetting getSettings(boolean forceToLoadAll, SettingType... typeToLoad) throws JSONException, PEMSServiceException, RestException {
        FilterSetting filterSetting = FilterSetting.getInstance();
        // The finally block pairs with this, so the loading flag is cleared even when the request
        // or parsing throws.
        filterSetting.setLoading(true);
        try {
        // Worked cases: an empty cache gives true for any arguments; a filled cache with
        // typeToLoad {Distributor} gives true; a filled cache with null types and false gives
        // false, and the cached object returns unchanged.
        forceToLoadAll = !filterSetting.isHasData() || ((typeToLoad != null) && (typeToLoad.length > 0)) ? true : forceToLoadAll;

        if (forceToLoadAll) {
            String ccoUserId = PrefStore.main(mContext).getCCOUserId();
            JSONObject params = new JSONObject().put("cCOUserId", ccoUserId);
            // settingTypes is sent only for a partial refresh. When the cache is empty, the
            // condition fails and the full set is requested even if types were passed.
            if (filterSetting.isHasData() && typeToLoad != null && typeToLoad.length > 0) {

                JSONArray settingTypes = new JSONArray();
                for (SettingType type : typeToLoad) {
                    settingTypes.put(type.toString());
                }
                params.put("settingTypes", settingTypes);
            }

            CiscoRestConnection restConn = new CiscoRestConnection(mContext);
            JSONObject response = (JSONObject) restConn.makeHttpPost(
                    "https://www.events-hub.example/services3.1/rest/setting/getSetting", params);
            // A null response is reported as a timeout with reason NoInternet, and the cache is
            // left as it was.
            if (response == null) {
                throw new PEMSServiceException(mContext.getString(R.string.message_connection_timeout)
                        , PEMSServiceException.Reason.NoInternet);
            }

            if (filterSetting.isHasData() && typeToLoad != null && typeToLoad.length > 0) {

                for (SettingType type : typeToLoad) {

                    switch (type) {
                        case Architecture:
                            filterSetting.updateArchitectures(response);
                            break;
                        case CiscoRegion:
                            filterSetting.updateCiscoRegions(response);
                            break;
                        case Community:
                            filterSetting.updateCommunities(response);
                            break;
                        case DeliveryType:
                            filterSetting.updateDeliveryTypes(response);
                            break;
                        case Distributor:
                            filterSetting.updateDistributors(response);
                            break;
                        case VerticalMarket:
                            filterSetting.updateVerticalMarkets(response);
                            break;
                        case CommunicationLanguage:
                            filterSetting.updateCommunicationLanguages(response);
                            break;
                        // Any other SettingType is still named in the request, but nothing from
                        // the response is applied for it.
                        default:
                            break;
                    }
                }
            } else {

                filterSetting.prepareCache(response);
                // Shortcuts are rebuilt only after a full load, and only on API level 25 or
                // higher, where launcher shortcuts exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
                    ShortcutUtils.createShortcutsBySettings(mContext);
                }
            }
        }

        return filterSetting;
        } finally {
            filterSetting.setLoading(false);
        }
    }

    /**
     * Pulls changes to regional profiles, capabilities and units since the last stored sync time
     * and writes them to local storage.
     */
    public void findSyncLocator() throws JSONException, RestException, RemoteException, OperationApplicationException {
        DistiLocatorPreferences prefs = new DistiLocatorPreferences(mContext);
        String ccoUserId = PrefStore.main(mContext).getCCOUserId();

        // putOpt leaves out a null value, so an entity with no stored timestamp is sent with
        // entityType only.
        JSONObject regionalProfileFilter = new JSONObject()
                .put("entityType", LocatorEntityType.RegionalProfile.name())
                .putOpt("syncTime", prefs.getString("regional_profile_timestamp", null));
        JSONObject capabilityFilter = new JSONObject()
                .put("entityType", LocatorEntityType.Capability.name())
                .putOpt("syncTime", prefs.getString("capability_timestamp", null));
        JSONObject unitFilter = new JSONObject()
                .put("entityType", LocatorEntityType.Unit.name())
                .putOpt("syncTime", prefs.getString("unit_timestamp", null));

        JSONObject params = new JSONObject()
                .put("cCOUserId", ccoUserId)
                .put("filters", new JSONArray()
                        .put(regionalProfileFilter)
                        .put(capabilityFilter)
                        .put(unitFilter));

        CiscoRestConnection restConn = new CiscoRestConnection(mContext);
        JSONObject response = (JSONObject) restConn.makeHttpPost(
                "https://www.events-hub.example/services3.1/rest/setting/findSyncLocator", params);
        // Unlike getSettings, a null response just returns. The stored timestamps stay as they
        // were, so the next call asks from the same point again.
        if (response == null) {
            return;
        }

        // update data to local data
        LocalDistributorLocatorService service = new LocalDistributorLocatorService(mContext);

        // Each array is optional, and an absent one leaves that entity's local data untouched.
        JSONArray regionalProfilesArr = response.optJSONArray("regionalProfiles");
        if (regionalProfilesArr != null) {
            service.updateRegionalProfiles(regionalProfilesArr);
        }

        JSONArray capabilitiesArr = response.optJSONArray("capabilities");
        if (capabilitiesArr != null) {
            service.updateCapabilities(capabilitiesArr);
        }

        JSONArray unitsArr = response.optJSONArray("units");
        if (unitsArr != null) {
            service.updateUnits(unitsArr);
        }

        // save last update time to preferences
        String lastUpdateTimestamp = response.optString("lastUpdateTimestamp");
        // optString gives an empty string when the key is absent. In that case all three
        // timestamps are removed, so the next sync sends no syncTime at all.
        if (lastUpdateTimestamp.isEmpty()) {
            prefs.edit()
                    .remove("regional_profile_timestamp", "capability_timestamp", "unit_timestamp")
                    .apply();
        } else {
            prefs.edit()
                    .putString("regional_profile_timestamp", lastUpdateTimestamp)
                    .putString("capability_timestamp", lastUpdateTimestamp)
                    .putString("unit_timestamp", lastUpdateTimestamp)
                    .apply();
        }
    }

    /**
     * Returns null when the server gives no response; otherwise JSONUtils maps the response fields
     * onto a RegionalProfile.
     */
    public RegionalProfile getRegionalProfile(long id) throws JSONException, RestException {
        String ccoUserId = PrefStore.main(mContext).getCCOUserId();

        JSONObject params = new JSONObject()
                .put("cCOUserId", ccoUserId)
                .put("id", id);

        CiscoRestConnection restConn = new CiscoRestConnection(mContext);
        JSONObject response = (JSONObject) restConn.makeHttpPost(
                "https://www.events-hub.example/services3.1/rest/setting/getRegionalProfile", params);
        return response == null ? null : JSONUtils.convertToObject(response, RegionalProfile.class);
    }

    /**
     * The response is ignored. The culture code comes from LocaleUtil, so it reflects the app's
     * supported language rather than a raw device locale.
     */
    public void trackSelectSuggestion(String entity, String word) throws JSONException, RestException {
        String ccoUserId = PrefStore.main(mContext).getCCOUserId();
        String language = LocaleUtil.getSupportedLanguage(mContext);
        JSONObject params = new JSONObject()
                .put("cCOUserId", ccoUserId)
                .put("cultureCode", language)
                .put("entity", entity)
                .put("word", word);

        CiscoRestConnection restConn = new CiscoRestConnection(mContext);
        restConn.makeHttpPost("https://www.events-hub.example/services3.1/rest/setting/trackSelectSuggestion", params);

    }
}
