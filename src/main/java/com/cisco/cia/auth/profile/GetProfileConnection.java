/*
 * Turns the XML body of a profile request into a user object. A pull parser walks from the root
 * AcknowledgeUserProfileResponse element down to the first User element. readTag descends
 * depth-first until it meets User, readUser copies the trimmed text of the known child elements
 * into fields and skips the rest, and readUserField reads one element's text. Parser errors become
 * an invalid-format RestException.
 */
package com.cisco.cia.auth.profile;

import android.content.Context;
import android.util.Xml;

import com.drarerio.net.BaseRestConnection;
import com.drarerio.net.common.PersistentHttpCookieStore;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;
import com.drarerio.net.model.HttpBodyConvertible;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class GetProfileConnection extends BaseRestConnection<CiscoUser> {

	/**
	 * Root element the reply must start with; require() throws if the document opens with anything
	 * else.
	 */
	private static final String TAG_ACKNOWLEDGE_USER_PROFILE_RESPONSE = "AcknowledgeUserProfileResponse";
	private static final String TAG_DATA_AREA = "DataArea";

	private static final String TAG_USER = "User";
	private static final String TAG_USER_ID = "UserID";
	private static final String TAG_USER_FIRST_NAME = "UserFirstName";
	private static final String TAG_USER_LAST_NAME = "UserLastName";
	private static final String TAG_COMPANY = "Company";
	private static final String TAG_STREET = "Street";
	private static final String TAG_STREET_2 = "Street2";
	private static final String TAG_CITY = "City";
	private static final String TAG_STATE = "State";
	private static final String TAG_POSTAL_CODE = "PostalCode";
	private static final String TAG_COUNTRY = "Country";
	private static final String TAG_PHONE = "Phone";
	private static final String TAG_EMAIL = "Email";
	private static final String TAG_JOB_TITLE = "JobTitle";
	private static final String TAG_USER_TYPE = "UserType";

	/**
	 * The caller's headers go to the base connection, and each connection gets a new cookie store.
	 */
	GetProfileConnection(Context context, Map<String, String> headers) {
		super(new PersistentHttpCookieStore(context), headers);
	}

	@Override
	protected CiscoUser deserializeResponse(InputStream inputStream, int httpStatus, HttpBodyConvertible body)
			throws RestException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// Namespace processing is off, so tag names are matched exactly as written, prefix
			// included.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, "UTF-8");
			// Skips the XML declaration and whitespace to reach the first start tag, which readTag
			// then requires to be the root.
			parser.nextTag();
			return readTag(parser, TAG_ACKNOWLEDGE_USER_PROFILE_RESPONSE);
		} catch (XmlPullParserException e) {
			// Only parser errors are converted here; an IOException from the stream leaves the
			// method as declared.
			throw new RestException(RestErrorType.ERROR_RESPONSE_INVALID_FORMAT, "Cannot get profile.");
		}
	}

	// move step by step into the response for searching ONLY User tag
	private CiscoUser readTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
		// Returns null when no User element lies under tag. For Response > DataArea > User, the
		// root call recurses into DataArea, which recurses into User and returns the filled user,
		// and each level then stops reading.
		CiscoUser user = null;

		// assert parser before do whatever
		parser.require(XmlPullParser.START_TAG, null, tag);
		if (!TAG_USER.equals(tag)) {
			// move down step by step into the response for searching ONLY
			// the User tag
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				// The recursive call consumes the child up to its end tag, so the loop's next
				// END_TAG is the end of the current element.
				user = readTag(parser, parser.getName());
				if (user != null) {
					// Leaves the rest of this element unread; every caller above breaks at once as
					// well.
					break;
				}
			}

		} else {
			user = readUser(parser);
		}

		return user;
	}

	/**
	 * Fields whose elements are absent are never set on the returned user.
	 */
	private CiscoUser readUser(XmlPullParser parser) throws IOException, XmlPullParserException {
		CiscoUser user = new CiscoUser();

		// assert
		parser.require(XmlPullParser.START_TAG, null, TAG_USER);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name != null) {
				switch (name) {
					case TAG_USER_ID:
						user.setUserId(readUserField(parser));
						break;

					case TAG_USER_FIRST_NAME:
						user.setUserFirstName(readUserField(parser));
						break;

					case TAG_USER_LAST_NAME:
						user.setUserLastName(readUserField(parser));
						break;

					case TAG_COMPANY:
						user.setCompany(readUserField(parser));
						break;

					case TAG_STREET:
						user.setStreet(readUserField(parser));
						break;

					case TAG_STREET_2:
						user.setStreet2(readUserField(parser));
						break;

					case TAG_CITY:
						user.setCity(readUserField(parser));
						break;

					case TAG_STATE:
						user.setState(readUserField(parser));
						break;

					case TAG_POSTAL_CODE:
						user.setPostalCode(readUserField(parser));
						break;

					case TAG_COUNTRY:
						user.setCountry(readUserField(parser));
						break;

					case TAG_PHONE:
						user.setPhone(readUserField(parser));
						break;

					case TAG_EMAIL:
						user.setEmail(readUserField(parser));
						break;

					case TAG_JOB_TITLE:
						user.setJobTitle(readUserField(parser));
						break;

					case TAG_USER_TYPE:
						user.setUserType(readUserField(parser));
						break;

					default:
						// Passes over an unknown child, nested tags included, up to its own
						// end tag.
						for (int depth = 1; depth != 0; ) {
							int event = parser.next();
							if (event == XmlPullParser.START_TAG) {
								depth++;
							} else if (event == XmlPullParser.END_TAG) {
								depth--;
							}
						}

						break;
				}
			}
		}

		return user;
	}

	/**
	 * Expects the parser on the field's start tag. For a text-only field it ends on the matching
	 * end tag and returns the last text event trimmed, or null for an empty element such as
	 * <Phone/>.
	 */
	private static String readUserField(XmlPullParser parser) throws IOException, XmlPullParserException {
		String value = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.TEXT) {
				value = refineText(parser.getText());
			}
		}

		return value;
	}

	/**
	 * Null passes through; otherwise surrounding whitespace is dropped, so " 94105 " becomes
	 * "94105".
	 */
	private static String refineText(String text) {
		if (text == null) {
			return null;
		} else {
			return text.trim();
		}
	}

}
