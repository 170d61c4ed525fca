/*
 * Holds one page of results: its items stay as a raw JSON array for the caller to parse, and
 * totalRecords gives the count across all pages.
 */
package com.cisco.disti.data.model;

import com.drarerio.android.serialize.annotation.JSONProperty;

import org.json.JSONArray;

public class PaginateData {

	/**
	 * Bound to the JSON key "items", not the field name.
	 */
	@JSONProperty("items")
	private JSONArray jsonItems;
	@JSONProperty
	private long totalRecords;

	public JSONArray getJsonItems() {
		return jsonItems;
	}

	public void setJsonItems(JSONArray jsonItems) {
		this.jsonItems = jsonItems;
	}

	public long getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(long totalRecords) {
		this.totalRecords = totalRecords;
	}

}
