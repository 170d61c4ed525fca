/*
 * Models one node of a property tree (company, sub-region or country) that serves as a selectable
 * property with a Long id. An instance is filled from JSON in one of two layouts, copied field by
 * field, written back to JSON, or passed through a Parcel. The static counters and the
 * isCompanyNode and isSubRegionNode checks read nodeType and isLeafNode to classify nodes in a
 * list. The parcel write and read must keep the same field order.
 */
package com.cisco.disti.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cisco.disti.data.constant.PropertyNodeType;
import com.drarerio.android.serialize.JSONUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventProperty extends BasePropertyInfo<Long> {

	protected String name;
	private String nodeId;
	private PropertyNodeType nodeType;
	private String parentNodeId;
	private boolean isLeafNode;
	/**
	 * The JSON constructors leave this at 0; it gets a value only from the setter, the copy
	 * constructor or a parcel.
	 */
	private int childrenCount;
	private String uniqueId;
	private String regionalName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public PropertyNodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(PropertyNodeType nodeType) {
		this.nodeType = nodeType;
	}

	public boolean isLeafNode() {
		return isLeafNode;
	}

	public void setLeafNode(boolean isLeafNode) {
		this.isLeafNode = isLeafNode;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getRegionalName() {
		return regionalName;
	}

	public void setRegionalName(String regionalName) {
		this.regionalName = regionalName;
	}

	@Override
	public Long getNoneValue() {
		return -1L;
	}

	@Override
	public String getPropertyLabel() {
		return getName();
	}

	public EventProperty() {

	}

	/**
	 * Copies every field one by one, including childrenCount, which the JSON constructors never
	 * set; the id goes through the base setter.
	 */
	public EventProperty(EventProperty info) {
		super.setId(info.getId());
		this.name = info.getName();
		this.nodeId = info.getNodeId();
		this.childrenCount = info.getChildrenCount();
		this.isLeafNode = info.isLeafNode();
		this.nodeType = info.getNodeType();
		this.parentNodeId = info.getParentNodeId();
		this.uniqueId = info.getUniqueId();
		this.regionalName = info.getRegionalName();
	}

	/**
	 * Strict form: getLong and getString throw JSONException when "id" or "name" is missing, and
	 * only those two fields are set.
	 */
	public EventProperty(JSONObject jsonObject) throws JSONException {
		super.setId(jsonObject.getLong("id"));
		setName(jsonObject.getString("name"));
	}

	/**
	 * With isObjectAttribute true, id, name, uniqueId and regionalName come from the nested
	 * "objectAttribute" object, but the node fields below are always read from the outer object;
	 * "uniqueId" is read with getString, so it throws when absent while the other keys go through
	 * the opt helpers.
	 */
	public EventProperty(JSONObject jsonObject, boolean isObjectAttribute) throws JSONException {
		if (isObjectAttribute) {
			JSONObject jsonAttributeObj = jsonObject.getJSONObject("objectAttribute");
			super.setId(JSONUtils.optLong(jsonAttributeObj, "id"));
			setName(JSONUtils.optString(jsonAttributeObj, "name"));
			setUniqueId(jsonAttributeObj.getString("uniqueId"));
			setRegionalName(JSONUtils.optString(jsonAttributeObj, "regionalName"));

		} else {
			super.setId(JSONUtils.optLong(jsonObject, "id"));
			setName(JSONUtils.optString(jsonObject, "name"));
			setUniqueId(jsonObject.getString("uniqueId"));
			setRegionalName(JSONUtils.optString(jsonObject, "regionalName"));
		}
		setNodeId(JSONUtils.optString(jsonObject, "nodeId"));
		setNodeType(PropertyNodeType.getEnum(JSONUtils.optString(jsonObject, "nodeType")));
		setParentNodeId(JSONUtils.optString(jsonObject, "parentNodeId"));
		// A missing "isLeafNode" key counts as false.
		setLeafNode(JSONUtils.optBoolean(jsonObject, "isLeafNode", false));
	}

	/**
	 * Writes the flat layout that the isObjectAttribute false constructor reads, without
	 * childrenCount; with org.json, putting a null value removes the key, so null fields are left
	 * out.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("id", getId());
		jsonObject.put("name", getName());
		jsonObject.put("uniqueId", getUniqueId());
		jsonObject.put("regionalName", getRegionalName());
		jsonObject.put("nodeId", getNodeId());
		jsonObject.put("nodeType", getNodeType());
		jsonObject.put("parentNodeId", getParentNodeId());
		jsonObject.put("isLeafNode", isLeafNode());
		return jsonObject;
	}

	public boolean isCompanyNode() {
		// Calling equals on the constant keeps this false rather than throwing when nodeType is
		// null.
		return PropertyNodeType.Company.equals(nodeType);
	}

	/**
	 * True only for a leaf of type SubRegion or Country; a Country node with children gives false.
	 */
	public boolean isSubRegionNode() {
		return isLeafNode && (PropertyNodeType.SubRegion.equals(nodeType) || PropertyNodeType.Country.equals(nodeType));
	}

	/**
	 * A null list counts as 0; Company nodes are counted whether or not they are leaves.
	 */
	public static int countCompany(ArrayList<EventProperty> list) {
		if (list == null) {
			return 0;
		}
		int count = 0;
		for (EventProperty property : list) {
			if (PropertyNodeType.Company.equals(property.getNodeType())) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Applies the same test as isSubRegionNode to each element, so the count matches how many
	 * elements that method accepts.
	 */
	public static int countSelectableSubRegion(ArrayList<EventProperty> list) {
		if (list == null) {
			return 0;
		}
		int count = 0;
		for (EventProperty property : list) {
			if (property.isLeafNode()) {
				if (PropertyNodeType.Country.equals(property.nodeType) || PropertyNodeType.SubRegion.equals(property.nodeType)) {
					++count;
				}
			}
		}
		return count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.nodeId);
		// A null nodeType is written as -1, which the Parcel constructor turns back into null.
		dest.writeInt(this.nodeType == null ? -1 : this.nodeType.ordinal());
		dest.writeString(this.parentNodeId);
		dest.writeByte(this.isLeafNode ? (byte) 1 : (byte) 0);
		dest.writeInt(this.childrenCount);
		dest.writeString(this.uniqueId);
		dest.writeString(this.regionalName);
		// The id is written last, and the Parcel constructor also reads it last.
		dest.writeLong(this.getId());
	}

	protected EventProperty(Parcel in) {
		this.name = in.readString();
		this.nodeId = in.readString();
		int tmpNodeType = in.readInt();
		// Maps the ordinal back through values(), so writer and reader need the same enum order.
		this.nodeType = tmpNodeType == -1 ? null : PropertyNodeType.values()[tmpNodeType];
		this.parentNodeId = in.readString();
		this.isLeafNode = in.readByte() != 0;
		this.childrenCount = in.readInt();
		this.uniqueId = in.readString();
		this.regionalName = in.readString();
		this.setId(in.readLong());
	}

	public static final Parcelable.Creator<EventProperty> CREATOR = new Parcelable.Creator<EventProperty>() {
		@Override
		public EventProperty createFromParcel(Parcel source) {
			return new EventProperty(source);
		}

		@Override
		public EventProperty[] newArray(int size) {
			return new EventProperty[size];
		}
	};
}
