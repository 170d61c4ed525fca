/*
 * Syncs the user's event filter preferences with the server in both directions. getUserSetting
 * downloads them, writes the per-source id sets into each stored EventFilter, and caches
 * UserSettings. It then rebuilds the selected distributors and regions in RegionOwnerFilter by
 * resolving ids against the FilterSetting from SettingService. updateUserSettings first prunes
 * each stored EventFilter against the options that can still be selected, then posts both filters
 * together with RegionOwnerFilter's ids. Both paths use the user id from PrefStore and can cause a
 * full settings load when the FilterSetting cache is empty.
 */
package com.cisco.disti.data.remote.service;

import android.content.Context;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.util.PEMSServiceException;
import com.cisco.disti.data.BaseService;
import com.cisco.disti.data.EventPropertyUtils;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.CommunicationLanguage;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.cache.EventFilter;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;
import com.cisco.disti.data.model.cache.UserSettings;
import com.cisco.disti.data.remote.CiscoRestConnection;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.net.common.RestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingService extends BaseService {

    private final static String LOG_TAG = "UserSettingService";

    public UserSettingService(Context context) {
        super(context);
    }

    /**
     * Returns true when the server answered and local state was updated. Returns false on a null
     * response, with nothing changed.
     */
    public boolean getUserSetting() throws PEMSServiceException, JSONException, RestException {
        final PrefStore.Main prefStore = PrefStore.main(mContext);

        String ccoUserId = prefStore.getCCOUserId();
        String url = "https://www.events-hub.example/services3.1/rest/cisco_user/getUserSetting?CCOId=" + ccoUserId;

        CiscoRestConnection restConn = new CiscoRestConnection(mContext);
        final JSONObject jsonObject = (JSONObject) restConn.makeHttpGet(url);
        if (jsonObject != null) {
            // save cisco filter
            saveFlatDataToFilter(jsonObject, prefStore, EventSource.Cisco);

            // save distributor filter
            saveFlatDataToFilter(jsonObject, prefStore, EventSource.Distributor);

            // get setting
            JSONArray jsonArrayDI = jsonObject.optJSONArray("distributorLocationIds");
            // These location id arrays are read now and resolved only after FilterSetting is
            // available below.
            JSONArray jsonArrayCI = jsonObject.optJSONArray("ciscoLocationIds");

            // The whole response is also kept as UserSettings in the cache. clearInstance
            // afterwards drops the in-memory instance once the cache write is done.
            UserSettings userSettings = new UserSettings(jsonObject);
            userSettings.saveToCache(mContext);

            UserSettings.clearInstance();
            // The plain getSettings call hits the network only if FilterSetting has no data. The
            // ids below are resolved against it, and ids it does not know are skipped.
            FilterSetting filterSetting = new SettingService(mContext).getSettings();
            RegionOwnerFilter eventsOfInterestFilter = RegionOwnerFilter.getInstance(mContext);

            // parse json to distributor filter values
            ArrayList<EventProperty> selectedDistributors = new ArrayList<>();
            if (jsonArrayDI != null) {
                for (int i = 0; i < jsonArrayDI.length(); i++) {
                    String uuid = jsonArrayDI.getString(i);
                    EventProperty distrisbutor = filterSetting.getDistributor(uuid);
                    // Only distributor entries that are both leaf and company nodes are kept; an
                    // id that resolves to a non-leaf grouping entry is dropped.
                    if (distrisbutor != null && (distrisbutor.isLeafNode() && distrisbutor.isCompanyNode())) {
                        selectedDistributors.add(distrisbutor);
                    }
                }
            }
            // An empty result is stored as null. Resolving ids that all fail therefore ends the
            // same as a response with no distributor array.
            eventsOfInterestFilter.setSelectedEventDistributors(selectedDistributors.size() > 0 ? selectedDistributors : null);

            // parse json to cisco filter values
            ArrayList<EventProperty> selectedCiscoRegions = new ArrayList<>();
            if (jsonArrayCI != null) {
                for (int i = 0; i < jsonArrayCI.length(); i++) {
                    String uuid = jsonArrayCI.getString(i);
                    EventProperty region = filterSetting.getRegion(uuid);
                    // Regions, unlike distributors, only need to be leaf nodes.
                    if (region != null && region.isLeafNode()) {
                        selectedCiscoRegions.add(region);
                    }
                }
            }
            eventsOfInterestFilter.setSelectedEventCiscoRegions(selectedCiscoRegions.size() > 0 ? selectedCiscoRegions : null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Order matters here: both filters are pruned and saved before they are read back at the next
     * steps, so the posted sets hold only options that are still selectable.
     */
    public void updateUserSettings() throws JSONException, PEMSServiceException, RestException {
        final PrefStore.Main prefStore = PrefStore.main(mContext);

        updateFlatDataToFilter(prefStore, EventSource.Cisco);

        updateFlatDataToFilter(prefStore, EventSource.Distributor);

        String ccoUserId = prefStore.getCCOUserId();

        EventFilter ciscoFilter = prefStore.getEventFilter(mContext, EventSource.Cisco);
        EventFilter distributorFilter = prefStore.getEventFilter(mContext, EventSource.Distributor);

        JSONObject jsonParams = createParametersForUpdateSetting(ciscoFilter, distributorFilter, ccoUserId);

        CiscoRestConnection restConn = new CiscoRestConnection(mContext);
        restConn.makeHttpPost("https://www.events-hub.example/services3.1/rest/cisco_user/updateUserSettings", jsonParams);
    }

    /**
     * Builds the update body. The two event-filter update flags are true and the third is false,
     * so only the two filters below are meant to change.
     */
    private JSONObject createParametersForUpdateSetting(EventFilter ciscoFilter,
                                                        EventFilter distributorFilter,
                                                        String ccoUserId) throws JSONException {

        RegionOwnerFilter eventsOfInterestFilter = RegionOwnerFilter.getInstance(mContext);
        JSONArray ciscoRegionIdsOfInterest = JSONUtils.toJSONArray(eventsOfInterestFilter.getUniqueIds(EventEntityType.CiscoEvent));
        JSONArray distributorCompanyIdsOfInterest =
                JSONUtils.toJSONArray(eventsOfInterestFilter.getUniqueIds(EventEntityType.DistributorEvent));

        JSONObject jsonParams = new JSONObject();

        jsonParams.put("isUpdateDistributorEventFilter", true);
        jsonParams.put("isUpdateCiscoEventFilter", true);
        jsonParams.put("isUpdatePartnerPlusEventFilter", false);

        // Location ids come from RegionOwnerFilter rather than EventFilter: region ids for
        // CiscoEvent and distributor company ids for DistributorEvent.
        jsonParams.put("ciscoLocationIds", ciscoRegionIdsOfInterest);
        // putOpt leaves a key out when toJSONArray yields null instead of sending a null value.
        jsonParams.putOpt("ciscoArchitectureIds", JSONUtils.toJSONArray(ciscoFilter.getArchIdSet()));
        jsonParams.putOpt("ciscoCommunityIds", JSONUtils.toJSONArray(ciscoFilter.getCommunityIdSet()));
        jsonParams.putOpt("ciscoDeliveryTypeIds", JSONUtils.toJSONArray(ciscoFilter.getDeliTypeIdSet()));
        jsonParams.putOpt("ciscoVerticalMarketIds", JSONUtils.toJSONArray(ciscoFilter.getVerticalMarketIdSet()));
        jsonParams.putOpt("ciscoCommunicationLanguages", JSONUtils.toJSONArray(ciscoFilter.getCommunicationLanguageSet()));

        jsonParams.put("distributorLocationIds", distributorCompanyIdsOfInterest);
        jsonParams.putOpt("distributorArchitectureIds", JSONUtils.toJSONArray(distributorFilter.getArchIdSet()));
        jsonParams.putOpt("distributorCommunityIds", JSONUtils.toJSONArray(distributorFilter.getCommunityIdSet()));
        jsonParams.putOpt("distributorDeliveryTypeIds", JSONUtils.toJSONArray(distributorFilter.getDeliTypeIdSet()));
        jsonParams.putOpt("distributorVerticalMarketIds", JSONUtils.toJSONArray(distributorFilter.getVerticalMarketIdSet()));
        jsonParams.putOpt("distributorCommunicationLanguages", JSONUtils.toJSONArray(distributorFilter.getCommunicationLanguageSet()));

        jsonParams.put("cCOUserId", ccoUserId);

        return jsonParams;
    }

    /**
     * Copies one source's id arrays from the downloaded settings into that source's stored
     * EventFilter. The initial empty arrays are replaced in both switch branches by optJSONArray,
     * which returns null when a key is absent.
     */
    private void saveFlatDataToFilter(JSONObject jsonObject, PrefStore.Main prefStore, EventSource eventSource) throws JSONException {

        JSONArray arrDeliveryType = new JSONArray();
        JSONArray arrCommunity = new JSONArray();
        JSONArray arrArchitecture = new JSONArray();
        JSONArray arrVerticalMarket = new JSONArray();
        JSONArray arrCommunicationLanguage = new JSONArray();

        switch (eventSource) {
            case Cisco:
                arrDeliveryType = jsonObject.optJSONArray("ciscoDeliveryTypeIds");
                arrCommunity = jsonObject.optJSONArray("ciscoCommunityIds");
                arrArchitecture = jsonObject.optJSONArray("ciscoArchitectureIds");
                arrVerticalMarket = jsonObject.optJSONArray("ciscoVerticalMarketIds");
                arrCommunicationLanguage = jsonObject.optJSONArray("ciscoCommunicationLanguages");
                break;
            case Distributor:
                arrDeliveryType = jsonObject.optJSONArray("distributorDeliveryTypeIds");
                arrCommunity = jsonObject.optJSONArray("distributorCommunityIds");
                arrArchitecture = jsonObject.optJSONArray("distributorArchitectureIds");
                arrVerticalMarket = jsonObject.optJSONArray("distributorVerticalMarketIds");
                arrCommunicationLanguage = jsonObject.optJSONArray("distributorCommunicationLanguages");
                break;
        }

        // If no stored filter exists for this source, its downloaded values are dropped.
        EventFilter e = prefStore.getEventFilter(mContext, eventSource);
        if (e != null) {
            e.setDeliTypeIdSet(JSONUtils.convertToHashSet(arrDeliveryType, Long.class));
            e.setCommunityIdSet(JSONUtils.convertToHashSet(arrCommunity, Long.class));
            e.setArchIdSet(JSONUtils.convertToHashSet(arrArchitecture, Long.class));
            e.setVerticalMarketIdSet(JSONUtils.convertToHashSet(arrVerticalMarket, Long.class));
            // Communication languages are kept as strings, while the other four sets are Long ids.
            e.setCommunicationLanguageSet(JSONUtils.convertToHashSet(arrCommunicationLanguage, String.class));

            prefStore.saveEventFilter(mContext, e, eventSource);
        }
    }

    /**
     * Drops ids from the stored filter that no longer match a selectable option. Communities,
     * delivery types and vertical markets are checked against this source's entity type;
     * architectures and languages use one list shared by both sources.
     */
    private void updateFlatDataToFilter(PrefStore.Main prefStore, EventSource eventSource) throws JSONException, PEMSServiceException, RestException {

        // Remove unselectable settings in Event Filter
        EventEntityType eventEntityType = eventSource.getEventEntityType();
        // This may trigger a full settings load if the FilterSetting cache is empty. It is called
        // once per source during each update.
        FilterSetting settingFilter = new SettingService(mContext).getSettings();

        ArrayList<EventProperty> architectures = settingFilter.getArchitectures();
        ArrayList<CommunicationLanguage> communicationLanguages = settingFilter.getCommunicationLanguages();
        ArrayList<EventProperty> communities = settingFilter.getCommunities(eventEntityType);
        ArrayList<EventProperty> deliveryTypes = settingFilter.getDeliveryTypes(eventEntityType);
        ArrayList<EventProperty> verticalMarkets = settingFilter.getVerticalMarkets(eventEntityType);

        // The filter is read without a null check here, unlike in saveFlatDataToFilter.
        EventFilter eventFilter = prefStore.getEventFilter(mContext, eventSource);
        EventPropertyUtils.removeUnSelectableInFilter(eventFilter.getArchIdSet(), architectures, EventProperty.class, true);
        EventPropertyUtils.removeUnSelectableInFilter(eventFilter.getCommunityIdSet(), communities, EventProperty.class, true);
        EventPropertyUtils.removeUnSelectableInFilter(eventFilter.getDeliTypeIdSet(), deliveryTypes, EventProperty.class, true);
        EventPropertyUtils.removeUnSelectableInFilter(eventFilter.getVerticalMarketIdSet(), verticalMarkets, EventProperty.class, true);
        EventPropertyUtils.removeUnSelectableInFilter(eventFilter.getCommunicationLanguageSet(), communicationLanguages, CommunicationLanguage.class, true);
        // Saved here so that updateUserSettings reads the pruned filter when it builds the
        // request.
        prefStore.saveEventFilter(mContext, eventFilter, eventSource);
    }
}
