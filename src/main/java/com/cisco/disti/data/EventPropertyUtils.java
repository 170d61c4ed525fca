package com.cisco.disti.data;

import android.content.Context;
import android.view.MenuItem;

import com.cisco.analytics.Analytics;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.constant.PropertyNodeType;
import com.cisco.disti.data.model.Architecture;
import com.cisco.disti.data.model.BasePropertyInfo;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.SortingColumnName;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specific implementation for client side
 * 
 */
public class EventPropertyUtils {
	private static final String LOG_TAG = "EventPropertyUtils";

	/**
	 * Recomputes each parent's children count without changing the selection.
	 */
	public static void countChildren(Context context, ArrayList<EventProperty> listNodes, EventEntityType eventType) {
		countChildrenWithSelectAllChildrenOption(context, listNodes, eventType, false, false);
	}

	/**
	 * Selects or deselects every counted child of each parent first, then recomputes the counts.
	 */
	public static void selectAllAndCountChildren(Context context, ArrayList<EventProperty> listNodes, EventEntityType eventType, boolean isSelectAll) {
		countChildrenWithSelectAllChildrenOption(context, listNodes, eventType, true, isSelectAll);
	}

	/**
	 * Count sum of childreen node
	 * 
	 * @param context
	 * @param listNodes
	 * @param eventType
	 */
	private static void countChildrenWithSelectAllChildrenOption(Context context, ArrayList<EventProperty> listNodes, EventEntityType eventType,
			boolean isToSelectAll, boolean isToSelect) {
		// For each non-leaf node, the count becomes -1 when all counted children are selected, or
		// else the number selected. Distributor-event region parents instead count the distinct
		// ids of their selected company children.
		RegionOwnerFilter rof = RegionOwnerFilter.getInstance(context);
		for (EventProperty nodeParent : listNodes) {
			if (nodeParent.isLeafNode()) {
				continue;
			}
			ArrayList<EventProperty> listChildNodes = new ArrayList<EventProperty>();
			listChildNodes = recursiveCountChildren(nodeParent.getNodeId(), listChildNodes, eventType.isUseRegionFilter());

			if (isToSelectAll) {
				// select or deselect all children of current parent
				for (EventProperty childNode : listChildNodes) {
					if (isToSelect) {
						rof.addNode(eventType, childNode);
					} else {
						rof.removeNode(eventType, childNode);
					}
				}
			}

			Collection<EventProperty> selectedList = rof.getSelectedList(eventType);
			// With no selection list for this event type, the parent's count is left as it was.
			if (selectedList == null) {
				continue;
			}

			int selectedChild = 0;// default having no child selected

			try {
				// IF in distributor mode and parent is Region, this Set
				// collects the ids of the selected company children
				HashSet<Long> setRegions = new HashSet<Long>();
				for (EventProperty childNode : listChildNodes) {
					String childNodeId = childNode.getNodeId();

					if (childNodeId == null) {
						continue;
					}

					for (EventProperty selectedNode : selectedList) {
						if (selectedNode.getNodeId() == null) {
							continue;
						}

						// Ids match case-insensitively, and the break makes each child count at
						// most once.
						if (selectedNode.getNodeId().equalsIgnoreCase(childNodeId)) {
							selectedChild++;

							// IF in distributor event mode,
							// child node is company
							// parent node is region
							// selected node is in list
							if (eventType == EventEntityType.DistributorEvent && childNode.getNodeType() == PropertyNodeType.Company
									&& nodeParent.getNodeType() == PropertyNodeType.Region && selectedNode.getId().equals(childNode.getId())) {
								// A set is used so that companies sharing an id count once. The
								// cast needs a Long id; any other type throws, which is caught
								// below and leaves the count unchanged.
								setRegions.add((Long) selectedNode.getId());
							}

							// find item exist
							break;
						}
					}

				}

				// Example: all 3 children selected gives -1; 2 of 3 gives 2; a parent with no
				// children gives 0, not -1.
				if (listChildNodes.size() == selectedChild && selectedChild > 0) {
					// Set children = -1 meaning it is selected all
					nodeParent.setChildrenCount(-1);
				} else {
					// check if distributor mode and it is a region node
					if (eventType == EventEntityType.DistributorEvent && nodeParent.getNodeType() == PropertyNodeType.Region) {
						nodeParent.setChildrenCount(setRegions.size());
					} else {
						nodeParent.setChildrenCount(selectedChild);
					}
				}

			} catch (Exception e) {
				Analytics.logError(LOG_TAG, "Error on preparing event properties.", e);
			}
		}
	}

	/**
	 * Support counting number of children when select parent
	 * 
	 * @param parentNodeId
	 * @param listChildNodes
	 */
	private static ArrayList<EventProperty> recursiveCountChildren(String parentNodeId, ArrayList<EventProperty> listChildNodes, boolean isRegionFilter) {
		FilterSetting fs = FilterSetting.getInstance();
		if (!fs.isHasData()) {
			return listChildNodes;
		}

		List<EventProperty> list;
		if (!isRegionFilter) {
			list = fs.getChildDistributors(parentNodeId);
		} else {
			list = fs.getChildRegions(parentNodeId);
		}

		if (ArrayUtils.isNullOrEmpty(list)) {
			return listChildNodes;
		}

		for (EventProperty node : list) {
			String nodeId = node.getNodeId();
			if (!isRegionFilter) {
				if (node.isCompanyNode()) {
					listChildNodes.add(node);
				} else if (!node.isLeafNode()) {
					listChildNodes = recursiveCountChildren(nodeId, listChildNodes, false);
				}
			} else {
				if (node.isSubRegionNode()) {
					listChildNodes.add(node);
				} else if (!node.isLeafNode()) {
					listChildNodes = recursiveCountChildren(nodeId, listChildNodes, true);
				}
			}
		}
		return listChildNodes;
	}

	/**
	 * Support checking whether or not a parent node has any children
	 * 
	 * @param parentNodeId
	 * @param listChildNodes
	 */
	private static ArrayList<EventProperty> hasAnyChildren(String parentNodeId, ArrayList<EventProperty> listChildNodes, Boolean isRegionFilter) {
		FilterSetting fs = FilterSetting.getInstance();
		if (!fs.isHasData()) {
			return listChildNodes;
		}

		List<EventProperty> list;
		// A null isRegionFilter throws NullPointerException on unboxing.
		if (!isRegionFilter) {
			list = fs.getChildDistributors(parentNodeId);
		} else {
			list = fs.getChildRegions(parentNodeId);
		}

		if (ArrayUtils.isNullOrEmpty(list)) {
			return listChildNodes;
		}

		for (EventProperty node : list) {
			String nodeId = node.getNodeId();
			if (!isRegionFilter) {
				if (node.isCompanyNode()) {
					listChildNodes.add(node);
					break;
				} else if (!node.isLeafNode()) {
					listChildNodes = hasAnyChildren(nodeId, listChildNodes, false);
				}
			} else {
				if (node.isSubRegionNode()) {
					listChildNodes.add(node);
					break;
				} else if (!node.isLeafNode()) {
					listChildNodes = hasAnyChildren(nodeId, listChildNodes, true);
				}
			}
		}
		return listChildNodes;
	}

	/**
	 * Shows Select None when every parent is fully selected (-1) or childless and at least one is
	 * fully selected. Shows Select All when any parent is partly selected, or is unselected but
	 * has children.
	 */
	public static void updateAllNoneButton(ArrayList<EventProperty> listNode, MenuItem itemSelectAll, MenuItem itemSelectNone, Boolean isRegionFilter) {
		// IF at least one parent can still get more selections
		// => show select all
		boolean noParentNode, allParentsFullySelected, anyParentSelectable;
		noParentNode = true;
		allParentsFullySelected = true;
		anyParentSelectable = false;

		for (EventProperty node : listNode) {
			if (node.isLeafNode()) {
				continue;
			}
			// A count of 0 means either nothing selected or no children at all; only the lookup
			// tells the two apart.
			if (node.getChildrenCount() == 0) {
				// Check if having any children
				if (hasAnyChildren(node.getNodeId(), new ArrayList<EventProperty>(), isRegionFilter).size() > 0) {
					// meaning children > 0
					noParentNode = false;
					allParentsFullySelected = false;
					anyParentSelectable = true;
					break;
				}
			} else if (node.getChildrenCount() > 0) {
				// One partly selected parent settles the result as Select All.
				noParentNode = allParentsFullySelected = false;
				anyParentSelectable = true;
				break;
			} else {
				anyParentSelectable = true;
			}
			noParentNode = false;
		}

		// noParentNode ==> no parent node in the list
		// allParentsFullySelected ==> every parent is fully selected or has no children
		// anyParentSelectable ==> at least one parent is selected or still selectable

		if (noParentNode || !anyParentSelectable) {
			return;
		}

		if (allParentsFullySelected) {// all selected => show icon to select none
			itemSelectAll.setVisible(false);
			itemSelectNone.setVisible(true);
		} else {
			// some selectable => show icon to select all
			itemSelectAll.setVisible(true);
			itemSelectNone.setVisible(false);
		}
	}

	/**
	 * Create array of event property by JSON array
	 * 
	 * @param eventType
	 * @param jsonArray
	 * @param isDTC
	 * @throws JSONException
	 */
	public static ArrayList<EventProperty> createEventPropArray(EventEntityType eventType, JSONArray jsonArray, boolean isDTC) throws JSONException {
		ArrayList<EventProperty> list = new ArrayList<EventProperty>();
		if (jsonArray == null || jsonArray.length() == 0) {
			return list;
		}

		if (isDTC) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				String type = JSONUtils.optString(json, "communitySource");
				// A missing source becomes empty so equalsIgnoreCase is not called on null; it
				// then matches neither type.
				if (type == null) {
					type = "";
				}

				if (eventType.equals(EventEntityType.CiscoEvent) && type.equalsIgnoreCase("Cisco")) {
					list.add(new EventProperty(json));
				} else if (eventType.equals(EventEntityType.DistributorEvent) && type.equalsIgnoreCase("Distributor")) {
					list.add(new EventProperty(json));
				}
			}
		} else {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new EventProperty(jsonArray.getJSONObject(i)));
			}
		}

		return list;
	}

	/**
	 * Create array of architecture by JSON array
	 * 
	 * @param jsonArray
	 * @throws JSONException
	 */
	public static <E extends EventProperty> ArrayList<E> createArchitectureArray(JSONArray jsonArray) throws JSONException {
		ArrayList<E> list = new ArrayList<E>();
		if (jsonArray == null || jsonArray.length() == 0) {
			return list;
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			list.add((E) new Architecture(jsonArray.getJSONObject(i)));
		}

		return list;
	}

	/**
	 * Remove unselectable id in filter
	 * 
	 * @param collection
	 * @param listFinding
	 * @param classType
	 * @param isUsingLimitedOption
	 */
	public static <TClass extends BasePropertyInfo<TId>, TId> void removeUnSelectableInFilter(HashSet<TId> collection, ArrayList<TClass> listFinding,
			Class<TClass> classType, boolean isUsingLimitedOption) {
		if (collection == null) {
			return;
		}

		// Removals are gathered first, since removing from a HashSet while iterating over it
		// throws ConcurrentModificationException.
		HashSet<TId> listRemove = new HashSet<TId>();
		for (TId id : collection) {
			if (isUsingLimitedOption && id.equals(BasePropertyInfo.getNone(classType))) {
				continue;
			}

			boolean isFound = false;
			if (listFinding != null) {
				for (TClass p : listFinding) {
					if (p.getId().equals(id)) {
						isFound = true;
						break;
					}
				}
			}

			if (!isFound) {
				listRemove.add(id);
			}
		}

		for (TId id : listRemove) {
			collection.remove(id);
		}
	}

	/**
	 * Direction is 1 for ascending and 0 for descending.
	 */
	public static JSONObject createSortingColumnJSON(SortingColumnName column, boolean isAscending) throws JSONException {
		return new JSONObject().put("column", column.getValue()).put("direction", isAscending ? 1 : 0);
	}
}
