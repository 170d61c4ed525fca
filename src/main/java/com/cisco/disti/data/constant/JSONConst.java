/*
 * Field-name strings for building and reading JSON bodies, declared as interface constants and so
 * implicitly public static final. Members are sorted by constant name. Each value is the exact,
 * case-sensitive key, usually the camel-case form of the name, but a few differ, so match payloads
 * by value rather than by name.
 */
package com.cisco.disti.data.constant;

public interface JSONConst
{
    String APP = "app";
    String APP_DOWNLOAD_URL = "appDownloadUrl";
    String APP_ID = "appId";
    String APP_VERSION = "appVersion";
    String ARCHITECTURES = "architectures";
    String ARCHITECTURE_IDS = "architectureIds";
    String BCC_LIST = "bccList";
    String BODY = "body";
    String CAPABILITIES = "capabilities";
    String CATEGORY_ID = "categoryId";
    String CATEGORY_NAME = "categoryName";
    /**
     * The key text starts with a lower-case c followed by COId, and the next key likewise uses
     * COUserId; JSON keys are case-sensitive, so cCOId and CCOId are different fields. The CCOId
     * in the ServiceUrls query template is a URL parameter, not this key.
     */
    String CCO_ID = "cCOId";
    String CCO_USER_ID = "cCOUserId";
    /**
     * This prefixed group, together with the DISTRIBUTOR_* group below, repeats the unprefixed
     * id-list keys such as ARCHITECTURE_IDS and COMMUNITY_IDS, giving each prefix its own separate
     * set of list fields.
     */
    String CISCO_ARCHITECTURE_IDS = "ciscoArchitectureIds";
    String CISCO_COMMUNICATION_LANGUAGES = "ciscoCommunicationLanguages";
    String CISCO_COMMUNITY_IDS = "ciscoCommunityIds";
    String CISCO_DELIVERY_TYPE_IDS = "ciscoDeliveryTypeIds";
    String CISCO_LOCATION_IDS = "ciscoLocationIds";
    /**
     * The constant name is singular, but the key text ends in Regions.
     */
    String CISCO_REGION = "ciscoRegions";
    String CISCO_VERTICAL_MARKET_IDS = "ciscoVerticalMarketIds";
    String COLUMN = "column";
    String COMMUNICATION_LANGUAGES = "communicationLanguages";
    String COMMUNITIES = "communities";
    String COMMUNITY_ID = "communityId";
    String COMMUNITY_IDS = "communityIds";
    String COMMUNITY_NAME = "communityName";
    String COMMUNITY_SOURCE = "communitySource";
    String COUNTRY_ID = "countryId";
    String CULTURE_CODE = "cultureCode";
    String CURRENT_TIME_UTC = "currentTimeUTC";
    String DELIVERY_TYPES = "deliveryTypes";
    String DELIVERY_TYPE_IDS = "deliveryTypeIds";
    String DEVICE = "device";
    String DEVICE_ID = "deviceId";
    String DEVICE_MODEL = "deviceModel";
    String DEVICE_PLATFORM = "devicePlatform";
    String DIRECTION = "direction";
    String DISPLAY_LENGTH = "displayLength";
    String DISPLAY_NAME = "displayName";
    /**
     * This is a separate key from displayName, because the EN suffix is part of the key text.
     */
    String DISPLAY_NAME_EN = "displayNameEN";
    String DISPLAY_START = "displayStart";
    String DISTRIBUTORS = "distributors";
    String DISTRIBUTOR_ARCHITECTURE_IDS = "distributorArchitectureIds";
    String DISTRIBUTOR_COMMUNICATION_LANGUAGES = "distributorCommunicationLanguages";
    String DISTRIBUTOR_COMMUNITY_IDS = "distributorCommunityIds";
    String DISTRIBUTOR_DELIVERY_TYPE_IDS = "distributorDeliveryTypeIds";
    String DISTRIBUTOR_LOCATION_IDS = "distributorLocationIds";
    String DISTRIBUTOR_VERTICAL_MARKET_IDS = "distributorVerticalMarketIds";
    String ENABLE_QUIET_TIME = "enableQuietTime";
    String END_DATE_TIME = "endDateTime";
    String ENTITY = "entity";
    String ENTITY_TYPE = "entityType";
    String EVENT_ID = "eventId";
    String EVENT_SOURCE = "eventSource";
    String EVENT_TYPES = "eventTypes";
    String FILE_IDS = "fileIds";
    String FILTERS = "filters";
    String FROM_DISPLAY_NAME = "fromDisplayName";
    String FROM_EMAIL = "fromEmail";
    String ICON = "icon";
    String ID = "id";
    String IS_ABLE_DOWNLOAD_LATER = "isAbleDownloadLater";
    String IS_CISCO_EMPLOYEE = "isCiscoEmployee";
    String IS_ENABLE = "isEnable";
    /**
     * The key text is isForceUpgrade, so code refers to it through a name ending in UPDATE while
     * the payload carries Upgrade.
     */
    String IS_FORCE_UPDATE = "isForceUpgrade";
    String IS_LEAF_NODE = "isLeafNode";
    String IS_PAST_EVENT = "isPastEvent";
    /**
     * Three sibling keys share the isUpdate prefix and differ only in the group they name, so each
     * must be set or read separately.
     */
    String IS_UPDATE_CISCO_EVENT_FILTER = "isUpdateCiscoEventFilter";
    String IS_UPDATE_DISTRIBUTOR_EVENT_FILTER = "isUpdateDistributorEventFilter";
    String IS_UPDATE_PARTNER_PLUS_EVENT_FILTER = "isUpdatePartnerPlusEventFilter";
    String LAST_UPDATE_TIMESTAMP = "lastUpdateTimestamp";
    String LOCATION_COUNTRY_IDS = "locationCountryIds";
    String MESSAGE = "message";
    String NAME = "name";
    String NODE_ID = "nodeId";
    String NODE_TYPE = "nodeType";
    /**
     * This is the only constant whose name ends in _KEY, and its value objectAttribute carries no
     * Key suffix.
     */
    String OBJECT_ATTRIBUTE_KEY = "objectAttribute";
    String OS_PLATFORM = "osPlatform";
    String OS_VERSION = "osVersion";
    String PARENT_NODE_ID = "parentNodeId";
    /**
     * Each quiet-time bound has a plain key and a UTC-suffixed key, four keys in all, and the UTC
     * marker lives only in the key text.
     */
    String QUIET_TIME_END = "quietTimeEnd";
    String QUIET_TIME_END_UTC = "quietTimeEndUTC";
    String QUIET_TIME_START = "quietTimeStart";
    String QUIET_TIME_START_UTC = "quietTimeStartUTC";
    String REGIONAL_NAME = "regionalName";
    String REGIONAL_PROFILES = "regionalProfiles";
    String ROOT_NODES = "rootNodes";
    String SETTING_TYPES = "settingTypes";
    String SORTING_COLUMNS = "sortingColumns";
    String START_DATE_TIME = "startDateTime";
    String STATISTIC_TYPE = "statisticType";
    String SUBJECT = "subject";
    String SYNC_TIME = "syncTime";
    String TO_DISPLAY_NAME_LIST = "toDisplayNameList";
    String TO_LIST = "toList";
    String TREE_NODES = "treeNodes";
    String UNIQUE_ID = "uniqueId";
    String UNITS = "units";
    String USER = "user";
    String USER_ID = "userId";
    String USER_LOCALE = "userLocale";
    String VERTICAL_MARKETS = "verticalMarkets";
    String VERTICAL_MARKET_IDS = "verticalMarketIds";
    String WORD = "word";
    String WS_URL = "wsUrl";

}
