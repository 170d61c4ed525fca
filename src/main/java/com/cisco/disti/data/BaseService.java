/*
 * Base for services; keeps the Context it is given so subclasses can reach it.
 */
package com.cisco.disti.data;

import android.content.Context;

public class BaseService {

	protected final Context mContext;

	public BaseService(Context context) {
		mContext = context;
	}
}
