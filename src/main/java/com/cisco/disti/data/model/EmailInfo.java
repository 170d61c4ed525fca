package com.cisco.disti.data.model;

import com.drarerio.android.serialize.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An email template from the server. The body is HTML.
 */
public class EmailInfo {
	private final String subject;
	private final String body;

	/**
	 * A missing key or JSON null leaves that part null.
	 */
	public EmailInfo(JSONObject json) throws JSONException {
		this.subject = JSONUtils.optString(json, "subject");
		this.body = JSONUtils.optString(json, "body");
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}
}
