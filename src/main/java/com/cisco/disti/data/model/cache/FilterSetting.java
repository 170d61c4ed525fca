/*
 * Process-wide cache of the filter choices from the web service: architectures, delivery types,
 * vertical markets, communities, communication languages, and the distributor and Cisco region
 * trees. prepareCache clears everything, runs each update method on one response, and then records
 * that data is present along with the time. After an hour, isHasData empties the cache and reports
 * false. Tree sections index nodes by unique id and by parent id for child lookups. Getters return
 * the live collections, so later clears and updates are visible to holders. A separate loading
 * flag expires five seconds after it is set.
 */
package com.cisco.disti.data.model.cache;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.cisco.disti.data.EventPropertyUtils;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.constant.PropertyNodeType;
import com.cisco.disti.data.model.Architecture;
import com.cisco.disti.data.model.CommunicationLanguage;
import com.cisco.disti.data.model.EventProperty;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.util.ArrayUtils;
import com.drarerio.util.LazyArrayMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FilterSetting contains all filter items that are associated with each distributor and are preparing to sync from web
 * service and we hold in the cache.
 *
 */
public class FilterSetting {
	/**
	 * Milliseconds a setLoading(true) call stays in effect.
	 */
	private static final int LIMIT_LOADING_TIME = 5000;
	/**
	 * 3,600,000 ms; the age at which isHasData discards the cache.
	 */
	private static final long ONE_HOUR = 1000l * 60 * 60;

	/**
	 * Created lazily by getInstance and then reused.
	 */
	private static FilterSetting sInstance;
	/**
	 * Static deadline shared by isLoading and setLoading; null means not loading.
	 */
	private static Date sLimitTimestamp;

	/**
	 * Kept in step with architectureIdMap by updateArchitectures.
	 */
	private final ArrayList<EventProperty> architectures = new ArrayList<EventProperty>();
	private final LongSparseArray<Architecture> architectureIdMap = new LongSparseArray<Architecture>();

	/**
	 * Only the CiscoEvent and DistributorEvent keys are ever filled; until updateDeliveryTypes
	 * runs, getDeliveryTypes returns null for every type.
	 */
	private final HashMap<EventEntityType, ArrayList<EventProperty>> deliveryTypes =
            new HashMap<EventEntityType, ArrayList<EventProperty>>();

	/**
	 * Filled like deliveryTypes; getVerticalMarkets returns null for any type that has no entry.
	 */
	private final HashMap<EventEntityType, ArrayList<EventProperty>> verticalMarkets =
            new HashMap<EventEntityType, ArrayList<EventProperty>>();
	private final ArrayList<CommunicationLanguage> communicationLanguages = new ArrayList<CommunicationLanguage>();

    /**
     * Distributor root nodes, in response order.
     */
    private final ArrayList<EventProperty> distributorRootNodes = new ArrayList<EventProperty>();
    /**
     * Holds only tree nodes that are company nodes, while distributorsMap and the parent map take
     * every tree node.
     */
    private final ArrayList<EventProperty> distributorTreeNodes = new ArrayList<EventProperty>();
    private final ArrayList<EventProperty> regionRootNodes = new ArrayList<EventProperty>();
    /**
     * Holds only leaf nodes of type SubRegion or Country.
     */
    private final ArrayList<EventProperty> regionTreeNodes = new ArrayList<EventProperty>();
    /**
     * Keyed by getUniqueId over root and tree nodes; a later node with the same id replaces an
     * earlier one.
     */
    private final HashMap<String, EventProperty> distributorsMap = new HashMap<String, EventProperty>();
    private final HashMap<String, EventProperty> regionsMap = new HashMap<String, EventProperty>();
    /**
     * Parent node id to its child nodes, filled by addParentChildMap as tree nodes are read.
     */
    private final LazyArrayMap<String, EventProperty> distributorParentChildrenMap =
            new LazyArrayMap<String, EventProperty>();
    private final LazyArrayMap<String, EventProperty> regionParentChildrenMap =
            new LazyArrayMap<String, EventProperty>();

    private final HashMap<EventEntityType, ArrayList<EventProperty>> communities =
            new HashMap<EventEntityType, ArrayList<EventProperty>>();

	/**
	 * Construct FilterSetting.
	 */
	private FilterSetting() {
        // Pre-fills every entity type so getCommunities returns a list, not null, even before data
        // arrives.
        final EventEntityType[] supportEventEntityTypes = EventEntityType.values();
        for (EventEntityType entityType : supportEventEntityTypes) {
            communities.put(entityType, new ArrayList<EventProperty>());
        }
    }

	/**
	 * Ensure only one FilterSeting is alive at the same time.
	 */
	public static FilterSetting getInstance() {
		if (sInstance == null) {
			sInstance = new FilterSetting();
		}

		return sInstance;
	}

	/**
	 * Help to indicate that it is being inserting data.
	 */
	public synchronized boolean isLoading() {
		// True only between setLoading(true) and five seconds later, or until setLoading(false).
		return sLimitTimestamp != null && new Date().before(sLimitTimestamp);
	}

	public synchronized void setLoading(final boolean isLoading) {
		if (isLoading) {
			// A call made at time T sets the deadline to T plus 5000 ms.
			final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
			calendar.add(Calendar.MILLISECOND, LIMIT_LOADING_TIME);
			sLimitTimestamp = calendar.getTime();
		} else {
			sLimitTimestamp = null;
		}
	}

	/**
	 * clear all caches.
	 */
    public void clearCache() {
		// Lists are emptied in place rather than replaced, so references returned earlier by
		// getters also become empty; map keys for entity types stay.
		this.architectures.clear();
		this.architectureIdMap.clear();
        for (final ArrayList<EventProperty> arrayList : deliveryTypes.values()) {
            arrayList.clear();
        }
        for (final ArrayList<EventProperty> arrayList : verticalMarkets.values()) {
            arrayList.clear();
        }
        for (final ArrayList<EventProperty> arrayList : communities.values()) {
            arrayList.clear();
        }
		this.communicationLanguages.clear();
        this.distributorRootNodes.clear();
        this.distributorTreeNodes.clear();
        this.regionRootNodes.clear();
        this.regionTreeNodes.clear();
        this.distributorsMap.clear();
        this.regionsMap.clear();
        this.distributorParentChildrenMap.clear();
        this.regionParentChildrenMap.clear();

		// Resetting hasData here is what lets isHasData return false right after an expiry clear.
		this.hasData = false;
		this.lastUpdateTimestamp = 0;
	}

	private boolean hasData;

	private long lastUpdateTimestamp;

	public void prepareCache(final JSONObject jsonObject) throws JSONException {
		// Clearing first means any section missing from the response stays empty instead of
		// keeping older data.
		clearCache();

		// update distributor and cisco
		updateDistributors(jsonObject);
		updateCiscoRegions(jsonObject);

		updateArchitectures(jsonObject);
        updateCommunities(jsonObject);
		updateVerticalMarkets(jsonObject);
		updateDeliveryTypes(jsonObject);
		updateCommunicationLanguages(jsonObject);

		// Set only after every update succeeds; a JSONException leaves hasData false with whatever
		// sections were already filled.
		this.hasData = true;
		this.lastUpdateTimestamp = System.currentTimeMillis();
	}

	public boolean isHasData() {
		// An hour-old cache is cleared, and the method then returns false because clearCache reset
		// hasData.
		if(hasData && (System.currentTimeMillis()-lastUpdateTimestamp) >= ONE_HOUR) {
			clearCache();
		}
		return hasData;
	}

    /**
     * Update distributor children
     *
     * @param jsonObject JSON Object
     * @throws JSONException
     */
    public void updateDistributors(final JSONObject jsonObject) throws JSONException {
        // isNull is true for an absent key or JSON null, in which case the existing distributor
        // data is left untouched.
        if (!jsonObject.isNull("distributors")) {
            this.distributorTreeNodes.clear();
            this.distributorRootNodes.clear();
            this.distributorsMap.clear();
            this.distributorParentChildrenMap.clear();

            final JSONObject jsonDistributors = jsonObject.getJSONObject("distributors");
            // getJSONArray throws if rootNodes or treeNodes is missing, after the lists were
            // already cleared.
            final JSONArray rootNodes = jsonDistributors.getJSONArray("rootNodes");
            final JSONArray treeNodes = jsonDistributors.getJSONArray("treeNodes");

            for (int i = 0; i < rootNodes.length(); i++) {
                final JSONObject jsonProp = rootNodes.getJSONObject(i);
                final EventProperty eProp = new EventProperty(jsonProp, true);
                this.distributorRootNodes.add(eProp);
                this.distributorsMap.put(eProp.getUniqueId(), eProp);
            }

            for (int i = 0; i < treeNodes.length(); i++) {
                final JSONObject jsonProp = treeNodes.getJSONObject(i);
                final EventProperty eProp = new EventProperty(jsonProp, true);
                // Non-company tree nodes are still registered by id and under their parent.
                if (eProp.isCompanyNode()) {
                    this.distributorTreeNodes.add(eProp);
                }
                this.distributorsMap.put(eProp.getUniqueId(), eProp);
                addParentChildMap(this.distributorParentChildrenMap, eProp);
            }
        }
    }

    /**
     * Update region children
     *
     * @param jsonObject JSON Object
     * @throws JSONException
     */
    public void updateCiscoRegions(final JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("ciscoRegions")) {
            this.regionTreeNodes.clear();
            this.regionRootNodes.clear();
            this.regionsMap.clear();
            this.regionParentChildrenMap.clear();

            final JSONObject jsonCiscoRegions = jsonObject.getJSONObject("ciscoRegions");
            final JSONArray rootNodes = jsonCiscoRegions.getJSONArray("rootNodes");
            final JSONArray treeNodes = jsonCiscoRegions.getJSONArray("treeNodes");

            for (int i = 0; i < rootNodes.length(); i++) {
                final JSONObject jsonProp = rootNodes.getJSONObject(i);
                final EventProperty eProp = new EventProperty(jsonProp, true);
                this.regionRootNodes.add(eProp);
                this.regionsMap.put(eProp.getUniqueId(), eProp);
            }

            for (int i = 0; i < treeNodes.length(); i++) {
                final JSONObject jsonProp = treeNodes.getJSONObject(i);
                final EventProperty eProp = new EventProperty(jsonProp, true);
                // Restricts the list to leaf sub-regions and countries; every tree node is still
                // indexed by id and by parent.
                if (eProp.isLeafNode() && (PropertyNodeType.SubRegion.equals(eProp.getNodeType())
                        || PropertyNodeType.Country.equals(eProp.getNodeType()))) {
                    this.regionTreeNodes.add(eProp);
                }
                this.regionsMap.put(eProp.getUniqueId(), eProp);
                addParentChildMap(this.regionParentChildrenMap, eProp);
            }
        }
    }

	public ArrayList<EventProperty> getArchitectures() {
		return this.architectures;
	}

	public Architecture getArchitecture(final long architectureId) {
        // LongSparseArray returns null for an id that is not cached.
        return this.architectureIdMap.get(architectureId);
    }

	public ArrayList<EventProperty> getDeliveryTypes(final EventEntityType eventEntityType) {
		return deliveryTypes.get(eventEntityType);
	}

	public ArrayList<EventProperty> getVerticalMarkets(final EventEntityType eventEntityType) {
		return verticalMarkets.get(eventEntityType);
	}

    public ArrayList<EventProperty> getCommunities(final EventEntityType eventEntityType) {
        return communities.get(eventEntityType);
    }

	public ArrayList<CommunicationLanguage> getCommunicationLanguages() {
		return communicationLanguages;
	}

    public ArrayList<EventProperty> getDistributorRootNodes() {
        return distributorRootNodes;
    }

	public ArrayList<EventProperty> getDistributorTreeNodes() {
		return distributorTreeNodes;
	}

    public ArrayList<EventProperty> getRegionRootNodes() {
        return regionRootNodes;
    }

    public ArrayList<EventProperty> getRegionTreeNodes() {
        return regionTreeNodes;
    }

	public void updateArchitectures(final JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("architectures")) {
			// The list is rebuilt from scratch, but the id map is only added to, with entries for
			// the same id replaced.
			this.architectures.clear();
            final JSONArray jsonArchitectures = jsonObject.getJSONArray("architectures");
            final ArrayList<Architecture> architectures = EventPropertyUtils.createArchitectureArray(jsonArchitectures);
            for (Architecture architecture: architectures) {
                this.architectures.add(architecture);
                this.architectureIdMap.put(architecture.getId(), architecture);
            }
		}
	}

    public void updateCommunities(final JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("communities")) {
            final JSONArray jsonCommunities = jsonObject.getJSONArray("communities");
            // The same JSON array is parsed twice, once per entity type; communities pass true as
            // the third argument where vertical markets and delivery types pass false.
            communities.put(EventEntityType.CiscoEvent,
                    EventPropertyUtils.createEventPropArray(EventEntityType.CiscoEvent, jsonCommunities, true));
            communities.put(EventEntityType.DistributorEvent,
                    EventPropertyUtils.createEventPropArray(EventEntityType.DistributorEvent, jsonCommunities, true));
        }
    }

	public void updateVerticalMarkets(final JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("verticalMarkets")) {
            final JSONArray jsonArray = jsonObject.getJSONArray("verticalMarkets");
            verticalMarkets.put(EventEntityType.CiscoEvent,
                    EventPropertyUtils.createEventPropArray(EventEntityType.CiscoEvent, jsonArray, false));
            verticalMarkets.put(EventEntityType.DistributorEvent,
                    EventPropertyUtils.createEventPropArray(EventEntityType.DistributorEvent, jsonArray, false));
        }
	}

	public void updateDeliveryTypes(final JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("deliveryTypes")) {
			final JSONArray jsonArray = jsonObject.getJSONArray("deliveryTypes");
			deliveryTypes.put(EventEntityType.CiscoEvent,
                    EventPropertyUtils.createEventPropArray(EventEntityType.CiscoEvent, jsonArray, false));
			deliveryTypes.put(EventEntityType.DistributorEvent,
                    EventPropertyUtils.createEventPropArray(EventEntityType.DistributorEvent, jsonArray, false));
		}
	}

	public void updateCommunicationLanguages(final JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("communicationLanguages")) {
			this.communicationLanguages.clear();
			final JSONArray jsonArray = jsonObject.getJSONArray("communicationLanguages");
			final ArrayList<CommunicationLanguage> communicationLanguages =
					JSONUtils.convertToList(jsonArray, CommunicationLanguage.class);
			// An empty result leaves the list cleared.
			if (ArrayUtils.hasData(communicationLanguages)) {
				this.communicationLanguages.addAll(communicationLanguages);
			}
		}
	}

    public EventProperty getDistributor(final String uniqueId) {
        // Returns null for an unknown id, covering both root and tree distributors.
        return this.distributorsMap.get(uniqueId);
    }

    public EventProperty getRegion(final String uniqueId) {
        return this.regionsMap.get(uniqueId);
    }

    private void addParentChildMap(final LazyArrayMap<String, EventProperty> map,
                                   final EventProperty eventProperty) {
        final String parentNodeId = eventProperty.getParentNodeId();
        // Nodes with a null or empty parent id are not registered as anyone's child.
        if (!TextUtils.isEmpty(parentNodeId)) {
            map.add(parentNodeId, eventProperty);
        }
    }

    public List<EventProperty> getChildDistributors(final String parentNodeId) {
        // Lists only tree nodes, since root nodes are never added to the parent map.
        return this.distributorParentChildrenMap.get(parentNodeId);
    }

    public List<EventProperty> getChildRegions(final String parentNodeId) {
        return this.regionParentChildrenMap.get(parentNodeId);
    }
}
