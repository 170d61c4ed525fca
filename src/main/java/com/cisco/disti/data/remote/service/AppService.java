/*
 * Builds a version-check request describing the installed app, the device and, when a user id is
 * stored, the signed-in user, then posts it synchronously and returns the server's JSON object
 * reply. checkAppVersion gathers values from the main preference store, the Build constants and
 * the package manager, nests them into "app", "device" and optional "user" objects, and hands the
 * body to CiscoRestConnection. JSON building errors and a missing package entry are both rethrown
 * as an UNKNOWN RestException carrying its localized message, so callers only have to handle
 * RestException. getDeviceName and capitalize only shape the device model string sent in the body.
 */
package com.cisco.disti.data.remote.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.util.LocaleUtil;
import com.cisco.disti.data.BaseService;
import com.cisco.disti.data.constant.DevicePlatform;
import com.cisco.disti.data.remote.CiscoRestConnection;
import com.drarerio.android.util.SystemUtils;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Introduces API service.
 * 
 */
public class AppService extends BaseService {

	// ===========================================================
	// Public Constructor
	// ===========================================================

	public AppService(final Context context) {
		super(context);
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	/**
	 * Synchronously call and return app info on in app login.
	 * 
	 * Pre-condition: This method must not be called from the main thread, or a {@link NetworkOnMainThreadException} will be thrown.
	 * 
	 * @return App metrics as JSONObject.
	 * @throws RestException 
	 */
	public JSONObject checkAppVersion() throws RestException {
		
		try {
			// The same preference store supplies the stored device id here and the user id read
			// further down.
			final PrefStore.Main pref = PrefStore.main(mContext);	
			String deviceModel = getDeviceName();
			String deviceId = pref.getUniqueDeviceId();
			String osVersion = Build.VERSION.RELEASE; // e.g. "4.0.3"
			String osPlatform = "Android";
			String appId = "com.cisco.android.pems";
			// Looking up the app's own package normally succeeds; a NameNotFoundException is
			// turned into a RestException by the catch below.
			String appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			String wsUrl = "https://www.events-portal.example/services3.1/rest/";
			boolean isTablet = SystemUtils.isTablet(mContext);
			// Tablet or Phone is chosen from SystemUtils.isTablet, and the enum's string form is
			// what goes into the request.
			String devicePlatform = (isTablet ? DevicePlatform.Tablet : DevicePlatform.Phone).toString();
			
			JSONObject app = new JSONObject()
					.put("appId", appId)
					.put("appVersion", appVersion)
					.put("wsUrl", wsUrl);
			
			JSONObject device = new JSONObject()
					.put("deviceId", deviceId)
					.put("deviceModel", deviceModel)
					.put("devicePlatform", devicePlatform)
					.put("osPlatform", osPlatform)
					.put("osVersion", osVersion);
			
			JSONObject json = new JSONObject();
			json.put("app", app);
			json.put("device", device);
			
			//user
			final String ccoId = pref.getCCOUserId();
			// The "user" object is added only when a user id is stored, so a null or empty id
			// sends just "app" and "device".
			if (!TextUtils.isEmpty(ccoId)) {
				JSONObject user = new JSONObject()
					.put("userId", ccoId)
					.put("userLocale", LocaleUtil.getSupportedLanguage(mContext));
				json.put("user", user);
			}
			
			CiscoRestConnection connection = new CiscoRestConnection(mContext);
			String url = "https://www.events-portal.example/services3.1/rest/app/CheckAppVersion";
			// The POST runs on the calling thread; a RestException from the connection is not
			// caught here and reaches the caller unchanged.
			JSONObject result = (JSONObject) connection.makeHttpPost(url, json);
			return result;
			
		} catch (JSONException e) {
			// Both caught failures map to the same generic UNKNOWN error, so the caller cannot
			// tell a JSON failure from a package lookup failure.
			throw new RestException(RestErrorType.UNKNOWN, mContext.getString(RestErrorType.UNKNOWN.getMessageResId()));
		} catch (PackageManager.NameNotFoundException e) {
			throw new RestException(RestErrorType.UNKNOWN, mContext.getString(RestErrorType.UNKNOWN.getMessageResId()));
		}
	}

	// ===========================================================
	// Private methods
	// ===========================================================

	/**
	 * Returns the consumer friendly device name
	 * 
	 * @return friendly device name
	 */
	private String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// When the model already begins with the manufacturer it is used alone to avoid repeating
		// it, e.g. manufacturer "LGE" and model "LGE Nexus" give "LGE Nexus"; otherwise "samsung"
		// and "SM-G900" give "Samsung SM-G900".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		}
		else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	/**
	 * Null or empty input gives ""; otherwise only the first character is upper-cased and the rest
	 * is kept, e.g. "motorola" becomes "Motorola".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

}
