/*
 * Absolute REST endpoint URLs, built when the class loads by appending resource paths to one base
 * URL. They are grouped into nested interfaces by service area. Every endpoint derives from
 * REST_URL, so changing the host or version segment there moves all of them at once.
 */
package com.cisco.disti.data.constant;

public class ServiceUrls
{
    public static final String PATH = "/rest/";
    /**
     * The base ends with PATH's trailing slash, so each endpoint appends its path without a
     * leading slash.
     */
    public static final String REST_URL = "https://www.events-service.example/services3.1" + PATH;

    public interface Event
    {
        /**
         * Path segments keep their mixed casing exactly as written, for example GetEvent beside
         * getShareByEmail and updatequiettime beside UpdateUser.
         */
        String DELETE_VIDEO_FILES = REST_URL + "event/deleteVideoFiles";
        String FIND_DISTI_MINUTES = REST_URL + "event/findDistiMinutes";
        String FIND_EVENTS_FROM_MOBILE = REST_URL + "event/findEventsFromMobile";
        String GET_DISTI_MINUTE_SHARE_BY_EMAIL = REST_URL + "event/getDistiMinuteShareByEmail";
        String GET_EVENT = REST_URL + "event/GetEvent";
        String GET_HAVE_DISTRIBUTOR_EMAIL = REST_URL + "event/getHaveDistributorEmail";
        /**
         * String.format template whose three %s slots are filled in order as Id, CCOId and
         * CultureCode. Values are inserted verbatim, so callers must URL-encode them. Example:
         * arguments "42", "u1", "en-US" give
         * getHaveDistributorEmail?Id=42&CCOId=u1&CultureCode=en-US.
         */
        String GET_HAVE_DISTRIBUTOR_EMAIL_FORMAT = GET_HAVE_DISTRIBUTOR_EMAIL + "?Id=%s&CCOId=%s&CultureCode=%s";
        String GET_SHARE_BY_EMAIL = REST_URL + "event/getShareByEmail";
        String REGISTER_ATTENDEE = REST_URL + "event/registerAttendee";
        String UPDATE_EVENT_STATISTIC = REST_URL + "event/updateEventStatistic";
        String UPLOAD_VIDEO_FILE = REST_URL + "event/uploadVideoFile";
    }

    public interface CiscoUser
    {
        String GET_USER_SETTING = REST_URL + "cisco_user/getUserSetting";
        String UPDATE_QUIET_TIME = REST_URL + "cisco_user/updatequiettime";
        String UPDATE_USER = REST_URL + "cisco_user/UpdateUser";
        String UPDATE_USER_SETTINGS = REST_URL + "cisco_user/updateUserSettings";
    }

    public interface App
    {
        String CHECK_APP_VERSION = REST_URL + "app/CheckAppVersion";
    }

    public interface Setting
    {
        String FIND_SYNC_LOCATOR = REST_URL + "setting/findSyncLocator";
        String GET_REGIONAL_PROFILE = REST_URL + "setting/getRegionalProfile";
        String GET_SETTING = REST_URL + "setting/getSetting";
        String TRACK_SELECT_SUGGESTION = REST_URL + "setting/trackSelectSuggestion";
    }
}
