/*
 * Resolves the authority that the manifest gives a ContentProvider class inside the calling app's
 * own package. PackageManager is asked once per class, and the answer is kept in a static map for
 * later calls.
 */
package com.drarerio.android.content;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import java.util.HashMap;

public final class ContentProviderUtils {
	
	private static final HashMap<Class, String> sProviderAuthorityMap = new HashMap<>(); 

	private ContentProviderUtils() {
		// hidden constructor
	}
	
	public static <T extends ContentProvider> String getCurrentPackageAuthority(Context context, Class<T> contentProviderClazz) {
		if (sProviderAuthorityMap.containsKey(contentProviderClazz)) {
			return sProviderAuthorityMap.get(contentProviderClazz);
		}
		final ComponentName componentName = new ComponentName(context.getPackageName(), contentProviderClazz.getName());
		final ProviderInfo providerInfo;
		try {
			providerInfo = context.getPackageManager().getProviderInfo(componentName, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			// Thrown when the class is not declared as a provider in this package, so callers get
			// an unchecked error that names the component.
			throw new IllegalArgumentException("Cannot get provider information: " + componentName.flattenToShortString(), e);
		}
		
		final String authority = providerInfo.authority;
		sProviderAuthorityMap.put(contentProviderClazz, authority);
		
		return authority;
	}
	
	public static <T extends ContentProvider> Uri getContentUri(Context context, Class<T> contentProviderClazz) {
		return Uri.parse("content://" + ContentProviderUtils.getCurrentPackageAuthority(context, contentProviderClazz));
	}
}
