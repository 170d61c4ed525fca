/*
 * Prepares share information for an event on a loader thread. It loads an email template only if
 * asked to, and always asks the URL shortener for short forms of the registration and share detail
 * URLs. It hands everything to a private ShareInfo subclass that builds all messages once in its
 * constructor, starting each with a localized title prefix chosen by event source. Later compose
 * calls only return these stored strings, for Twitter and Weibo with a social handle prepended.
 */
package com.cisco.android.content.service.event.extras;

import android.content.Context;
import android.text.TextUtils;

import com.cisco.android.content.BaseOnlineAsyncTaskLoader;
import com.cisco.android.content.ShareInfo;
import com.cisco.android.content.ShareUtils;
import com.cisco.android.pems.R;
import com.cisco.android.pems.util.DetailsLayoutGenerator;
import com.cisco.disti.data.ImageSizeUtils;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.EmailInfo;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.remote.service.EventService;
import com.cisco.ext.bitly.BitlyCiscoHelper;
import com.cisco.ext.bitly.BitlyResponse;
import com.drarerio.android.text.StringUtils;

public class PrepareEventShareInfoTaskLoader extends BaseOnlineAsyncTaskLoader<ShareInfo<EventInfo>> {

	private static final String LOG_TAG = PrepareEventShareInfoTaskLoader.class.getSimpleName();

	private final EventInfo eventInfo;
	private final boolean loadEmailTemplate;


	public PrepareEventShareInfoTaskLoader(Context context, EventInfo eventInfo, boolean loadEmailTemplate) {
		super(context);
		this.eventInfo = eventInfo;
		this.loadEmailTemplate = loadEmailTemplate;
	}

	@Override
	public ShareInfo<EventInfo> loadInBackground() {
		EmailInfo emailInfo = null;
		String registrationUrl = null;
		String shareDetailUrl = null;
		// Needs both the caller's flag and an installed email app; failures are ignored and leave
		// emailInfo null.
		if (loadEmailTemplate && ShareUtils.hasEmailAppsInstalled(getContext()))
		{
			try {
				emailInfo = new EventService(getContext()).getShareByEmail(eventInfo.getId());
			} catch (Exception e) {
				// Ignore
			}
		}
		// The URLs are passed in this order, so index 0 is the registration URL and index 1 the
		// share detail URL; on a non-success status both short URLs stay null.
		BitlyResponse response = BitlyCiscoHelper.shortenUrls(getContext(), eventInfo.getRegistrationURL(), eventInfo.getShareDetailUrl());
		if (BitlyResponse.ResponseStatus.Success.equals(response.getStatus()))
		{
			registrationUrl = response.getShortenUrl(0);
			shareDetailUrl = response.getShortenUrl(1);
		}

		Result result = new Result(getContext(), eventInfo, emailInfo, registrationUrl, shareDetailUrl);

		return result;
	}

	private static class Result extends ShareInfo<EventInfo> {

		private final String normalMessage;
		private final String fullShareMessage;
		private final String twitterMessage;
		private final String weiboMessage;

		private Result(Context context, EventInfo eventInfo, EmailInfo emailInfo, String registrationUrl, String shareDetailUrl) {
			super(eventInfo, emailInfo);

			String title = null;
			// Each of the two listed sources gets a localized prefix ending in a colon, and the
			// distributor prefix includes the owner company name; any other source value leaves
			// title null.
			switch (getItem().getEventSource())
			{
				case Cisco:
					title = context.getResources().getString(R.string.sharing_message_cisco_event) + ":";
					break;
				case Distributor:
					title = context.getResources().getString(R.string.sharing_message_distributor_event, eventInfo.getOwnerCompanyName()) + ":";
					break;
			}

			// The normal message carries both full URLs, while the Twitter message below uses the
			// shortened pair.
			normalMessage = StringUtils.join(" ", true, title, eventInfo.getTitle(), eventInfo.getRegistrationURL(), eventInfo.getShareDetailUrl());

			fullShareMessage = StringUtils.join(" ", true, title, eventInfo.getTitle(),
					StringUtils.getFirstValidString(eventInfo.getFullShareSocialMediaUrl(),eventInfo.getShareDetailUrl()) );

			twitterMessage = StringUtils.join(" ", true, title, eventInfo.getTitle(), registrationUrl, shareDetailUrl);

			weiboMessage = StringUtils.join(" ", true, title, eventInfo.getTitle());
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
			EventInfo eventInfo = getItem();
			// Only distributor events that have a logo return an image, requested at the size
			// ImageSizeUtils gives for the logo type with 2000 and 2000; every other event returns
			// null.
			return EventSource.Distributor.equals(eventInfo.getEventSource()) && eventInfo.getDistributorLogo() != null ? eventInfo.getDistributorLogo().getRemoteFileUrl(ImageSizeUtils.getImageSize(ImageSizeUtils.ImageType.DistributorLogo2, 2000, 2000)) : null;
		}

		@Override
		public String composeNormalMessage() {
			return normalMessage;
		}

		@Override
		public String composeFullShareMessage() {
			return fullShareMessage;
		}

		@Override
		public String composeTwitterMessage() {
			String twitterHandle = DetailsLayoutGenerator.getTwitterHandle(getItem());
			// A non-empty handle is followed by one space, so "@x" yields "@x " plus the stored
			// message; with no handle the stored message is returned unchanged.
			return (TextUtils.isEmpty(twitterHandle) ? "" : twitterHandle + " ") + twitterMessage;
		}
		@Override
		public String composeWeiboMessage() {
			String weiboHandle = DetailsLayoutGenerator.getWeiboHandle(getItem());
			return (TextUtils.isEmpty(weiboHandle) ? "" : weiboHandle + " ") + weiboMessage;
		}
	}
}
