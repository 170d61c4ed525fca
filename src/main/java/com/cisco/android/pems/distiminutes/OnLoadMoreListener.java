/*
 * Callback the adapter invokes when its loading row is bound.
 */
package com.cisco.android.pems.distiminutes;

public interface OnLoadMoreListener {
	void loadMore();
}
