/*
 * Base address that ProfileService builds its profile request URLs from.
 */
package com.cisco.cia.auth.profile;

interface ProfileConstants {

	static final String PROFILE_SERVICE_DOMAIN = "https://userinfo.example";

}
