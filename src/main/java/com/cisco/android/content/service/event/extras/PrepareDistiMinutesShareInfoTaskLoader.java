/*
 * Builds share information for one minutes item on a loader background thread. It fetches an email
 * template only when an email app is installed. It shortens the item's share detail URL only when
 * a Twitter app is installed. It then wraps both with the item in a private ShareInfo subclass,
 * which composes each channel's message from the item's title and a URL at call time rather than
 * caching it.
 */
package com.cisco.android.content.service.event.extras;

import android.content.Context;
import android.text.TextUtils;

import com.cisco.android.content.BaseOnlineAsyncTaskLoader;
import com.cisco.android.content.ShareInfo;
import com.cisco.android.content.ShareUtils;
import com.cisco.disti.data.model.DistiMinutes;
import com.cisco.disti.data.model.EmailInfo;
import com.cisco.disti.data.remote.service.EventService;
import com.cisco.ext.bitly.BitlyCiscoHelper;
import com.cisco.ext.bitly.BitlyResponse;
import com.drarerio.android.text.StringUtils;

public class PrepareDistiMinutesShareInfoTaskLoader extends BaseOnlineAsyncTaskLoader<ShareInfo<DistiMinutes>> {

	private static final String LOG_TAG = PrepareDistiMinutesShareInfoTaskLoader.class.getSimpleName();

	private final DistiMinutes distiMinutes;


	public PrepareDistiMinutesShareInfoTaskLoader(Context context, DistiMinutes distiMinutes) {
		super(context);
		this.distiMinutes = distiMinutes;
	}

	@Override
	public ShareInfo<DistiMinutes> loadInBackground() {
		EmailInfo emailInfo = null;
		if (ShareUtils.hasEmailAppsInstalled(getContext()))
		{
			// Errors while fetching the template are swallowed so sharing still works with
			// emailInfo left null.
			try {
				emailInfo = new EventService(getContext()).getDistiMinuteShareByEmail(distiMinutes.getId());
			} catch (Exception e) {
				// Ignore
			}
		}

		String shortenUrl = null;
		// Shortening runs only when there is a URL to shorten and a Twitter app that would use it.
		if (!TextUtils.isEmpty(distiMinutes.getShareDetailUrl()) && ShareUtils.hasTwitterAppsInstalled(getContext()))
		{
			BitlyResponse response = BitlyCiscoHelper.shortenUrls(getContext(), distiMinutes.getShareDetailUrl());
			// Only a successful response yields a short URL; otherwise shortenUrl stays null and
			// the Twitter message uses the full detail URL.
			if (BitlyResponse.ResponseStatus.Success.equals(response.getStatus()))
			{
				shortenUrl = response.getShortenUrl(0);
			}
		}

		Result result = new Result(distiMinutes, emailInfo, shortenUrl);

		return result;
	}

	/**
	 * Adds shortenUrl as its only state on top of the base ShareInfo and reads everything else
	 * from the wrapped item on each call.
	 */
	private static class Result extends ShareInfo<DistiMinutes> {

		private final String shortenUrl;

		private Result(DistiMinutes distiMinutes, EmailInfo emailInfo, String shortenUrl) {
			super(distiMinutes, emailInfo);
			this.shortenUrl = shortenUrl;
		}

		@Override
		public String getShareDetailUrl() {
			return getItem().getShareDetailUrl();
		}

		@Override
		public String getFullShareSocialMediaUrl() {
			return getItem().getFullShareSocialMediaUrl();
		}

		@Override
		public String getImageUrl() {
			return getItem().getCoverImageFileUrl();
		}

		@Override
		public String composeNormalMessage() {
			return formatMessage(getItem().getTitle(), getShareDetailUrl());
		}

		@Override
		public String composeFullShareMessage() {
			// Passes the full social media URL first and the share detail URL second, so the full
			// URL is preferred when getFirstValidString accepts it.
			return formatMessage(getItem().getTitle(), StringUtils.getFirstValidString(getItem().getFullShareSocialMediaUrl(), getItem().getShareDetailUrl()));
		}

		@Override
		public String composeTwitterMessage() {
			// With shortenUrl set, the message is the title followed by the short link; an empty
			// or null shortenUrl falls back to the detail URL.
			return formatMessage(getItem().getTitle(), TextUtils.isEmpty(shortenUrl) ? getShareDetailUrl() : shortenUrl);
		}

		@Override
		public String composeWeiboMessage() {
			// Weibo gets the title alone, with a null title turned into an empty string so the
			// result is never null.
			return getItem().getTitle() == null ? "" : getItem().getTitle();
		}

		private static String formatMessage(String title, String url) {
			return StringUtils.join(" ", true, title, url);
		}
	}
}
