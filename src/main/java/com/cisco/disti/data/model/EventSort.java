package com.cisco.disti.data.model;

/**
 * Sort orders of the events list, in the order the sort button cycles through them.
 */
public enum EventSort {
	Date, Distributor, Architecture, DeliveryType;

	/**
	 * Returns the following sort, wrapping from the last back to Date.
	 */
	public EventSort next() {
		final EventSort[] values = values();
		return values[(ordinal() + 1) % values.length];
	}
}
