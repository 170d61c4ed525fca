package com.cisco.ext.bitly;

/**
 * Result of BitlyCiscoHelper.shortenUrls: the short links in the order of the given URLs.
 */
public class BitlyResponse {

	public enum ResponseStatus {
		/** Every non-empty URL was shortened. */
		Success,
		/** At least one URL could not be shortened. */
		Error
	}

	private final ResponseStatus status;
	private final String[] shortenUrls;

	BitlyResponse(ResponseStatus status, String[] shortenUrls) {
		this.status = status;
		this.shortenUrls = shortenUrls;
	}

	public ResponseStatus getStatus() {
		return status;
	}

	/**
	 * @return the short link of the URL at index, or that URL itself when it was empty or could
	 * not be shortened
	 */
	public String getShortenUrl(int index) {
		return shortenUrls[index];
	}
}
