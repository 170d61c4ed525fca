/*
 * Fetches a user's profile by posting to the profile service with the access token in a Bearer
 * header. GetProfileConnection then parses the XML reply into a user object.
 */
package com.cisco.cia.auth.profile;

import android.content.Context;

import com.cisco.cia.auth.BaseService;
import com.drarerio.net.common.RestException;
import com.drarerio.net.constant.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class ProfileService extends BaseService {

	public ProfileService(Context context) {
		super(context);
	}

	/**
	 * The query carries the searched user id, the app id and a fixed deviceTypeId of 1.
	 */
	public CiscoUser getUserProfile(String appId, String token, String userId) throws RestException {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + token);
		GetProfileConnection connection = new GetProfileConnection(getContext(), headers);

		String url = ProfileConstants.PROFILE_SERVICE_DOMAIN //
				+ "/auth/profileService.do?searchUserId=" + userId + "&deviceTypeId=1" + "&appId=" + appId;
		return connection.execute(RequestMethod.POST, url);
	}
}
