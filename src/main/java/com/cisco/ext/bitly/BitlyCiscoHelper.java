package com.cisco.ext.bitly;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drarerio.net.RequestCall;
import com.drarerio.net.SimpleRestConnection;
import com.drarerio.net.common.PersistentHttpCookieStore;
import com.drarerio.net.constant.RequestMethod;
import com.drarerio.net.deserializer.JSONObjectDeserializer;
import com.drarerio.net.model.JSONHttpBody;

import org.json.JSONObject;

/**
 * Shortens URLs through the link shortening service. Must not be called from the main thread.
 */
public final class BitlyCiscoHelper {

	private static final String LOG_TAG = BitlyCiscoHelper.class.getSimpleName();

	private static final String SHORTEN_URL = "https://bitly.disti.local/v4/shorten";

	private BitlyCiscoHelper() {
	}

	/**
	 * Posts {"long_url": url} for each non-empty URL and reads the short link from the "link" key
	 * of the answer. Empty URLs are not sent. The status is Success only when every request gave a
	 * link; a URL that gave none keeps its long form.
	 */
	public static BitlyResponse shortenUrls(Context context, String... urls) {
		BitlyResponse.ResponseStatus status = BitlyResponse.ResponseStatus.Success;
		String[] shortenUrls = new String[urls.length];

		SimpleRestConnection<JSONObject> connection = new SimpleRestConnection<>(new PersistentHttpCookieStore(context));
		for (int i = 0; i < urls.length; i++) {
			shortenUrls[i] = urls[i];
			if (TextUtils.isEmpty(urls[i])) {
				continue;
			}

			try {
				JSONObject body = new JSONObject().put("long_url", urls[i]);
				RequestCall<JSONObject> call = new RequestCall<>(SHORTEN_URL, RequestMethod.POST, new JSONObjectDeserializer())
						.setBody(new JSONHttpBody(body));
				JSONObject result = connection.execute(call);
				String link = result == null || result.isNull("link") ? null : result.optString("link");
				if (TextUtils.isEmpty(link)) {
					status = BitlyResponse.ResponseStatus.Error;
				} else {
					shortenUrls[i] = link;
				}
			} catch (Exception e) {
				Log.w(LOG_TAG, "Cannot shorten " + urls[i], e);
				status = BitlyResponse.ResponseStatus.Error;
			}
		}

		return new BitlyResponse(status, shortenUrls);
	}
}
