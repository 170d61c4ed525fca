/*
 * Wraps the event web service: builds request bodies or query URLs from filters, the stored user
 * id and the locale, sends them synchronously through CiscoRestConnection, and converts JSON
 * replies into EventInfo, PaginateData or EmailInfo. getEvents and getPromotions both go through
 * findEventsFromMobile, which merges the filter's own JSON with the current time, user id, paging,
 * sort columns and region location ids. getEvents and getEvent discard their results when the
 * user's filters changed while the request was in flight, using EventQuery tokens and the
 * filter-changed timestamps in preferences. Connection failures surface as RestException, except
 * in findEventsFromMobile, which turns them into a no-internet PEMSServiceException.
 */
package com.cisco.disti.data.remote.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.R;
import com.cisco.android.pems.util.PEMSServiceException;
import com.cisco.android.util.LocaleUtil;
import com.cisco.disti.data.BaseService;
import com.cisco.disti.data.EventPropertyUtils;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.constant.EventType;
import com.cisco.disti.data.model.EmailInfo;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.EventSort;
import com.cisco.disti.data.model.PaginateData;
import com.cisco.disti.data.model.SortingColumnName;
import com.cisco.disti.data.model.cache.EventFilter;
import com.cisco.disti.data.model.cache.IEventFilter;
import com.cisco.disti.data.model.cache.PromotionFilter;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;
import com.cisco.disti.data.remote.CiscoRestConnection;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.net.common.RestException;
import com.drarerio.net.model.FormUri;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventService extends BaseService {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String LOG_TAG = "EventService";

    /**
     * Default page size used by the getEvents overload that takes no length.
     */
    public final static int DISPLAY_LENGTH = 25;

    // ===========================================================
    // Public Constructor
    // ===========================================================

    public EventService(Context context) {
        super(context);
    }

    // ===========================================================
    // Public methods
    // ===========================================================

    public ArrayList<EventInfo> getEvents(EventQuery eventQuery, Integer displayStart, EventSort sortingColumnName) throws JSONException, PEMSServiceException {
        // Delegates with the default page length of 25.
        return getEvents(eventQuery, displayStart, DISPLAY_LENGTH, sortingColumnName);
    }

    public ArrayList<EventInfo> getEvents(EventQuery eventQuery, Integer displayStart, Integer displayLength, EventSort sortingColumnName) throws JSONException, PEMSServiceException {

        // The cast assumes the query holds an EventFilter; any other IEventFilter implementation
        // would raise ClassCastException here.
        EventFilter filter = (EventFilter) eventQuery.getEventFilter();
        JSONArray sortingColumnsJson = new JSONArray();

        // Each sort choice sends its primary column first and then Title ascending as a tie
        // breaker; a value with no case here leaves the sort array empty.
        switch (sortingColumnName) {
            case Architecture:
                sortingColumnsJson.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.ArchitectureName, false));
                sortingColumnsJson.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.Title, false));
                break;
            case Date:
                // Past events are sorted newest first and upcoming ones oldest first.
                boolean isDESC = filter.isPastEvent();
                sortingColumnsJson.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.DateTime, isDESC));
                sortingColumnsJson.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.Title, false));
                break;
            case Distributor:
                sortingColumnsJson.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.OwnerCompanyName, false));
                sortingColumnsJson.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.Title, false));
                break;
            case DeliveryType:
                sortingColumnsJson.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.DeliveryTypeName, false));
                sortingColumnsJson.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.Title, false));
                break;
        }

        JSONArray events = findEventsFromMobile(eventQuery.getEventFilter(), displayStart, displayLength, sortingColumnsJson);

        ArrayList<EventInfo> resultEventInfos = new ArrayList<>();
        if (events != null) {

            // Validity is checked before conversion so a stale reply is not parsed at all.
            if (eventQuery.validateQuery(mContext)) {
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    EventInfo eventInfo = JSONUtils.convertToObject(event, EventInfo.class);
                    resultEventInfos.add(eventInfo);

                    // Log error so we can fix
                    if (EventType.Unknown.equals(eventInfo.getEventType())) {
                        Analytics.logError(LOG_TAG, "There is unknown event type.\n" + event.toString());
                    }
                }
            } else {
                Log.d(LOG_TAG, "Request is cancelled because filter is changed.");
            }
        }

        // Checked again after conversion because the filter may have changed while parsing; a
        // stale query always yields an empty list, never null.
        if (!eventQuery.validateQuery(mContext)) {
            // Clear the list if the filter is changed.
            resultEventInfos.clear();
        }

        return resultEventInfos;
    }

    public ArrayList<EventInfo> getPromotions(PromotionFilter promotionFilter, Integer displayStart, Integer displayLength) throws JSONException, PEMSServiceException {

        JSONArray promotions = null;
        JSONArray sortingColumnsJson = new JSONArray();
        sortingColumnsJson.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.ExpiryDate, false));

        // Promotions are sorted by expiry date ascending and, unlike events, are never checked for
        // staleness.
        promotions = findEventsFromMobile(promotionFilter, displayStart, displayLength, sortingColumnsJson);

        ArrayList<EventInfo> promotionInfos = null;
        if (promotions != null) {
            promotionInfos = JSONUtils.convertToList(promotions, EventInfo.class);
        }

        // A null reply or a null conversion both become an empty list, so callers never receive
        // null.
        if (promotionInfos == null) {
            promotionInfos = new ArrayList<>();
        }

        return promotionInfos;
    }

    private JSONArray findEventsFromMobile(IEventFilter eventFilter, Integer displayStart, Integer displayLength, JSONArray sortingColumnsJson) throws JSONException, PEMSServiceException {

        /* eventFilter json data */
        JSONObject json = eventFilter.toJSONObject(mContext);
        /* User info */
        String ccoId = PrefStore.main(mContext).getCCOUserId();
        // With org.json, putting a null user id removes the key, so anonymous requests omit
        // "cCOUserId".
        json.put("currentTimeUTC", JSONUtils.formatDate(new Date()));
        json.put("cCOUserId", ccoId);
        /* paging */
        if (displayStart != null && displayLength != null) {
            json.put("displayStart", displayStart);
            json.put("displayLength", displayLength);
        }
        /* sorting columns */
        json.put("sortingColumns", sortingColumnsJson);
        /* region filter */
        RegionOwnerFilter regionFilter = RegionOwnerFilter.getInstance(mContext);
        EventSource eventSource = eventFilter.getEventSource();
        // Only the location ids for the filter's own source are added; any other source sends no
        // location list.
        switch (eventSource) {
            case Cisco:
                json.put("ciscoLocationIds", JSONUtils.toJSONArray(regionFilter.getUniqueIds(EventEntityType.CiscoEvent)));
                break;
            case Distributor:
                json.put("distributorLocationIds", JSONUtils.toJSONArray(regionFilter.getUniqueIds(EventEntityType.DistributorEvent)));
                break;
        }
        json.put("eventSource", eventFilter.getEventSource());

        JSONArray jsonResult = null;
        try {
            CiscoRestConnection connection = new CiscoRestConnection(mContext);
            String url = "https://www.events-portal.example/services3.1/rest/event/findEventsFromMobile";
            // The reply is cast to JSONArray, so this endpoint is expected to answer with a list.
            jsonResult = (JSONArray) connection.makeHttpPost(url, json);
        } catch (RestException e) {
            // Every RestException is reported as a no-internet failure with the timeout message,
            // keeping the original as the cause.
            throw new PEMSServiceException(mContext.getString(R.string.message_connection_timeout), PEMSServiceException.Reason.NoInternet, e);
        }

        return jsonResult;
    }

    /***
     * Get event information
     *
     * @param eventID event ID
     * @return EventInfo
     * @throws RestException
     */
    public EventInfo getEvent(long eventID) throws RestException {

        Date currentDateTime = new Date();
        EventInfo resultedEvent = null;
        String requestUrl = composeGetEventUrl(eventID);
        CiscoRestConnection connection = new CiscoRestConnection(mContext);
        // A null reply leaves the result null without touching preferences.
        JSONObject json = (JSONObject) connection.makeHttpGet(requestUrl);

        if (json != null) {
            resultedEvent = JSONUtils.convertToObject(json, EventInfo.class);
            // The event's source decides whose filter-changed timestamp is compared below.
            EventEntityType entityType = resultedEvent.getEventSource().getEventEntityType();
            Date eventFilterChangeDate = PrefStore.main(mContext).getFilterChangedTimestamp(entityType);

            // if pm/dm changed during getEvent() call then ignore the result
            if (!currentDateTime.after(eventFilterChangeDate)) {
                resultedEvent = null;
            }

        }
        return resultedEvent;
    }

    public EventInfo getPromotion(long promotionID) throws RestException {

        EventInfo resultedEvent = null;
        // Promotions are fetched through the same GetEvent URL but skip the staleness check.
        String requestUrl = composeGetEventUrl(promotionID);
        CiscoRestConnection connection = new CiscoRestConnection(mContext);
        JSONObject json = (JSONObject) connection.makeHttpGet(requestUrl);

        if (json != null) {
            resultedEvent = JSONUtils.convertToObject(json, EventInfo.class);
        }
        return resultedEvent;
    }

    /***
     * Helper method to compose getEvent webservice URL. Following fields are included into URL:<br />
     * <ul>
     * <li>Id</li>
     * <li>CCOId</li>
     * <li>CultureCode</li>
     * </ul>
     *
     * @param eventId event ID which need to retrieve data from server.
     * @return Full URL of getEvent/getPromotion REST webservice request.
     */
    private String composeGetEventUrl(long eventId) {
        String ccoId = PrefStore.main(mContext).getCCOUserId();
        String cultureCode = LocaleUtil.getSupportedLanguage(mContext);


        // For id 42, culture "en" and user "abc" this builds
        // ".../event/GetEvent?Id=42&CCOId=abc&CultureCode=en"; the values are appended as they
        // are.
        StringBuilder result = new StringBuilder("https://www.events-portal.example/services3.1/rest").append("/event/GetEvent").append("?")
                .append("Id=").append(eventId)
                .append("&CCOId=").append(ccoId)
                .append("&CultureCode=").append(cultureCode);
        return result.toString();
    }

    public void uploadVideo(long eventId, Uri videoUri) throws RestException {
        CiscoRestConnection connection = new CiscoRestConnection(mContext);

        HashMap<String, Object> uploadData = new HashMap<String, Object>();
        HashMap<String, String> headers = new HashMap<String, String>();

        // The video travels as a FormUri form part named "AC"; the other fields are plain strings.
        uploadData.put("AC", new FormUri(mContext, videoUri));
        uploadData.put("eventId", String.valueOf(eventId));
        uploadData.put("cCOUserId", PrefStore.main(mContext).getCCOUserId());
        uploadData.put("autoGenerateFileName", "false");

        headers.put("Content-type", "application/json; charset=utf-8");

        String url = "https://www.events-portal.example/services3.1/rest/event/uploadVideoFile";
        // No reply is returned; failures reach the caller as RestException.
        connection.makeHttpPostFormData(url, uploadData, headers);
    }

    /**
     * @param displayStart  Paging - starting position in resultset - 0-based offset.
     * @param displayLength Paging - number of records to include in page, starting at the DisplayStart position.
     * @return the requested page, or null if the server returned nothing.
     * @throws JSONException
     * @throws RestException
     */
    public PaginateData findDistiMinutes(int displayStart, int displayLength) throws JSONException, RestException {

        String ccoId = PrefStore.main(mContext).getCCOUserId();

        JSONArray sortingColumns = new JSONArray();
        // Items are listed newest first, with Title ascending breaking ties.
        sortingColumns.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.DateTime, true));
        sortingColumns.put(EventPropertyUtils.createSortingColumnJSON(SortingColumnName.Title, false));

        JSONObject json = new JSONObject().put("cCOUserId", ccoId).put("displayStart", displayStart).put("displayLength", displayLength).put("sortingColumns", sortingColumns);

        JSONObject result = null;
        CiscoRestConnection connection = new CiscoRestConnection(mContext);
        String url = "https://www.events-portal.example/services3.1/rest/event/findDistiMinutes";
        result = (JSONObject) connection.makeHttpPost(url, json);

        // A null reply gives null rather than an empty page.
        return result == null ? null : JSONUtils.convertToObject(result, PaginateData.class);
    }

    public EmailInfo getShareByEmail(long eventId) throws RestException, JSONException {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Id", String.valueOf(eventId));
        parameters.put("CCOId", PrefStore.main(mContext).getCCOUserId());
        parameters.put("CultureCode", LocaleUtil.getSupportedLanguage(mContext));

        CiscoRestConnection connection = new CiscoRestConnection(mContext);
        String url = "https://www.events-portal.example/services3.1/rest/event/getShareByEmail";
        // The parameters are passed as a map for the GET; EmailInfo is built from the JSON object
        // reply and may throw JSONException.
        JSONObject jresult = (JSONObject) connection.makeHttpGet(url, parameters);
        return new EmailInfo(jresult);
    }

    public EmailInfo getDistiMinuteShareByEmail(long distiMinuteId) throws RestException, JSONException {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Id", String.valueOf(distiMinuteId));
        parameters.put("CCOId", PrefStore.main(mContext).getCCOUserId());
        parameters.put("CultureCode", LocaleUtil.getSupportedLanguage(mContext));

        CiscoRestConnection connection = new CiscoRestConnection(mContext);
        String url = "https://www.events-portal.example/services3.1/rest/event/getDistiMinuteShareByEmail";
        // Same request shape as getShareByEmail, with the minute id sent as "Id".
        JSONObject jresult = (JSONObject) connection.makeHttpGet(url, parameters);
        return new EmailInfo(jresult);
    }

}
