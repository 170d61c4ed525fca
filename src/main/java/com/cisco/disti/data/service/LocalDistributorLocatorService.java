/*
 * Reads and replaces locally stored distributor-locator data held in a content provider: regional
 * profiles, capabilities and location units linked by parent ids. Read methods build
 * EntityQueryBuilder queries against provider URIs from getContentUri, filter by unit or country
 * ids and by free text, and return Cursors, falling back to an empty MatrixCursor with fixed
 * columns when nothing applies or matches. Update methods add a name_ascii field from
 * getASCIIString to each JSON object, then queue a delete of the whole table followed by inserts
 * and apply them in one applyBatch call. Unit parent ids link the queries: a profile filter
 * expands a parent unit to its child units, and a capability filter maps a unit to its parent
 * region.
 */
package com.cisco.disti.data.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cisco.android.content.provider.DistiLocatorProvider;
import com.cisco.disti.data.BaseService;
import com.cisco.disti.data.constant.DistiLocatorSuggestionType;
import com.cisco.disti.data.model.Capability;
import com.cisco.disti.data.model.DistiLocatorSuggestion;
import com.cisco.disti.data.model.DistiLocatorUnit;
import com.cisco.disti.data.model.RegionalProfileCapabilityMap;
import com.cisco.disti.data.model.RegionalProfileLocationCountryMap;
import com.cisco.disti.data.model.RegionalProfileSummaryInfo;
import com.drarerio.android.content.ContentProviderUtils;
import com.drarerio.android.database.sqlite.EntityQueryBuilder;
import com.drarerio.android.database.sqlite.SQLWhereBuilder;
import com.drarerio.android.database.sqlite.SQLiteUtils;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.android.serialize.ModelUtils;
import com.drarerio.util.ArrayUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDistributorLocatorService extends BaseService {

	public LocalDistributorLocatorService(Context context) {
		super(context);
	}
	
	//-----
	// Regional Profile operations
	//-----

	public Cursor getRegionalProfiles(long countryId) {
		// Wraps the single id in a set and passes null units and null filter text, so only the
		// country condition restricts the query.
		Set<Long> countryIds = new HashSet<Long>();
		countryIds.add(countryId);
		return getRegionalProfiles(null, countryIds, null);
	}

	public Cursor getRegionalProfiles(Set<Long> unitIds, Set<Long> countryIds, String filterText) {
		Cursor cursor = null;
		// Null means "no restriction" and an empty set means "nothing selected", so the query runs
		// unless both sets are non-null and empty. For example, units empty and countries {5}
		// still queries; both empty yields an empty cursor.
		if((unitIds == null || unitIds.size() != 0) || (countryIds == null || countryIds.size() != 0)) {
			boolean isFiltered = !TextUtils.isEmpty(filterText);
						
			// The joined location_countries path is paired with true below, so a profile matches
			// on either its own country_id or any mapped location_country_id.
			EntityQueryBuilder<RegionalProfileSummaryInfo> builder = EntityQueryBuilder.of(RegionalProfileSummaryInfo.class, getContentUri("regional_profiles/location_countries"));
			appendLocationConditionsForRegionalProfiles(builder, unitIds, countryIds, true);
			
			if(isFiltered) {
				// Double single quotes so they stay inside the SQL literal
				String escapedFilterText = filterText.replace("'", "''");
				
				// Collects ids of profiles having a capability whose text contains the filter, so
				// the orIn on _id below lets those profiles match even when neither name contains
				// it.
				List<Long> regionalProfileIdList = EntityQueryBuilder.of(RegionalProfileCapabilityMap.class, getContentUri("regional_prof_capa_map"))
						.columns("regional_profile_id")
						.where("capability LIKE '%" + escapedFilterText + "%'")
						.ids(mContext, "regional_profile_id");
				
				// The three text conditions are ORed inside one builder so they form a single
				// group, appended after the location condition.
				SQLWhereBuilder where = new SQLWhereBuilder();
				where.or("name LIKE '%" + escapedFilterText + "%'");
				where.or("distributor_name LIKE '%" + escapedFilterText + "%'"); 
				where.orIn("_id", regionalProfileIdList);
				builder.appendWhere(where);
			}
			
			// Sorts by accreditation_number first, then by name using the helper's
			// case-insensitive ordering column.
			builder.
				orderBy("accreditation_number", true).
				appendOrderBy(SQLiteUtils.getCompatIgnoreCaseOrderColumn("name"));
				
			cursor = builder.selectCursor(mContext);
		}
		else {
			// The empty cursor carries the same RegionalProfileSummaryInfo column names as a real
			// result, so callers can read either the same way.
			cursor = new MatrixCursor(ModelUtils.generateProjection(RegionalProfileSummaryInfo.Columns.class));
		}
		
		return cursor;
	}
	
	//-----
	// Suggestion operations
	//-----
	
	public Cursor getSuggestDistributorAndCapabilities(Set<Long> regionIds, Set<Long> unitIds, String filterText) {
		// Column names for the empty fallback cursor; they match the type and accreditation
		// columns that the queries below select.
		String[] columns = {"_id", "name", "type", "is_accreditation"};
		List<Cursor> cursorList = new ArrayList<Cursor>();
		
		boolean isFiltered = !TextUtils.isEmpty(filterText);
		// Double single quotes so they stay inside the SQL literal
		String escapedFilterText = isFiltered ? getASCIIString(filterText).replace("'", "''") : filterText;
		
		// Profiles are suggested either with no filter and no id sets at all, or with a filter and
		// at least one set null or non-empty. So a filter "ab" with regions empty and units {3}
		// queries, but without a filter any given id set skips profiles and only capabilities are
		// suggested.
		if ( (!isFiltered && unitIds == null && regionIds == null) || (isFiltered && ((unitIds == null || !unitIds.isEmpty()) || (regionIds == null || !regionIds.isEmpty()))) ) {
			EntityQueryBuilder<RegionalProfileSummaryInfo> regionalProfileServiceBuilder = EntityQueryBuilder.of(RegionalProfileSummaryInfo.class, getContentUri("regional_profiles"));
			// The literal type column labels each row, so rows of the merged cursor can be told
			// apart from capability rows.
			regionalProfileServiceBuilder.columns("_id", "name", "name_ascii", "'" + DistiLocatorSuggestionType.RegionalProfile.name() + "' AS 'type'");
			// Arguments are passed swapped by position: regionIds act as parent units expanded to
			// their children, unitIds act as country ids, and false limits matching to country_id.
			appendLocationConditionsForRegionalProfiles(regionalProfileServiceBuilder, regionIds, unitIds, false);
			
			if(isFiltered) {
				regionalProfileServiceBuilder.appendWhere("name_ascii LIKE '%" + escapedFilterText + "%'");
			}
				
			Cursor regionalProfileCursor = regionalProfileServiceBuilder.selectCursor(mContext);
			// Empty cursors are closed and dropped so the MergeCursor only spans cursors with
			// rows.
			if(regionalProfileCursor != null && regionalProfileCursor.getCount() > 0) cursorList.add(regionalProfileCursor);
			else if(regionalProfileCursor != null) regionalProfileCursor.close();
		}
		
		EntityQueryBuilder<Capability> capabilityBuilder = EntityQueryBuilder.of(Capability.class, getContentUri("capabilities"));
		capabilityBuilder.columns("_id", "name", "name_ascii", "'" + DistiLocatorSuggestionType.Capability.name() + "' AS 'type'", "is_accreditation");
		
		// Both sets non-null and empty keeps only capabilities with no region. If either set is
		// non-null, capabilities of the given regions and of the given units' parents are kept
		// together with region-less ones; both null applies no region condition.
		if (regionIds != null && regionIds.isEmpty() && unitIds != null && unitIds.isEmpty()) {
			capabilityBuilder.appendWhere("region_id IS NULL");
		} else if (regionIds != null || unitIds != null) {
			Set<Long> regionIdSet = new HashSet<Long>();
			
			if(regionIds != null) regionIdSet.addAll(regionIds);
			if(unitIds != null) {
				// A unit's parent_id is its region, so selected units contribute their regions'
				// capabilities.
				List<Long> parentIdList = EntityQueryBuilder
						.of(DistiLocatorUnit.class, getContentUri("units"))
						.whereIn("_id", unitIds)
						.columns("parent_id")
						.selectList(mContext, Long.class);
				
				if(parentIdList != null && parentIdList.size() > 0) regionIdSet.addAll(parentIdList);
			}
			
			SQLWhereBuilder whereClause = new SQLWhereBuilder();
			whereClause.andIn("region_id", regionIdSet);
			whereClause.or("region_id IS NULL");
			
			capabilityBuilder.appendWhere(whereClause);
		}
		
		if(isFiltered) {
			capabilityBuilder.appendWhere("name_ascii LIKE '%" + escapedFilterText + "%'");
		}
		
		Cursor capability_cursor = capabilityBuilder.selectCursor(mContext);
		if(capability_cursor != null && capability_cursor.getCount() > 0) cursorList.add(capability_cursor);
		else if(capability_cursor != null) capability_cursor.close();
		
		Cursor result = null;
		
		// Results from the profile and capability queries are concatenated in that order; with
		// none, an empty cursor with the declared columns is returned.
		if(cursorList.size() > 0) {
			Cursor[] cursors = new Cursor[cursorList.size()];
			cursorList.toArray(cursors);

			MergeCursor mergeCursor = new MergeCursor(cursors);
			result = mergeCursor;
		}
		else {
			MatrixCursor matrixCursor = new MatrixCursor(columns);
			result = matrixCursor;
		}
		
		return result;
	}
	
	private void appendLocationConditionsForRegionalProfiles(EntityQueryBuilder<RegionalProfileSummaryInfo> builder, Set<Long> parentUnitIds, Set<Long> countryIds, boolean usesLocationCountryMap) {
		// With both sets null the builder is left without any location condition, so every profile
		// can match.
		if(parentUnitIds == null && countryIds == null) return;
		
		Set<Long> targetCountryIds = new HashSet<Long>();
		if(countryIds != null) targetCountryIds.addAll(countryIds);
		
		// Parent unit ids are expanded to their child unit ids, which are then treated as country
		// ids. For example parents {10} with children {11,12} plus countries {20} give {11,12,20}.
		if(parentUnitIds != null && parentUnitIds.size() > 0) {
			List<Long> unitCountryIds = EntityQueryBuilder
					.of(DistiLocatorUnit.class, getContentUri("units"))
					.whereIn("parent_id", parentUnitIds)
					.columns("_id")
					.selectList(mContext, Long.class);
			
			if(unitCountryIds != null && unitCountryIds.size() > 0) {
				targetCountryIds.addAll(unitCountryIds);
			}
		}
		
		// When the combined set is empty, for instance an empty parent set with no children and
		// null countries, no condition is added at all.
		if(targetCountryIds.size() > 0) {
			SQLWhereBuilder where = new SQLWhereBuilder();
			where.andIn("country_id", targetCountryIds);
			
			if(usesLocationCountryMap) {
				where.orIn("location_country_id", targetCountryIds);
			}
			
			builder.appendWhere(where);
		}
	}
	
	public Cursor getSuggestRegions (String filterText) {
		String[] columns = {"_id", "name", "type", "is_parent"};
		List<Cursor> cursorList = new ArrayList<Cursor>();
		
		EntityQueryBuilder<DistiLocatorSuggestion> builder_region = EntityQueryBuilder.of(DistiLocatorSuggestion.class, getContentUri("suggestion/regions"));
		
		if(!TextUtils.isEmpty(filterText)) {
			if(filterText != null){

				// Folding to ASCII matches the stored name_ascii values, so "Méx" finds names
				// stored as "Mex".
				filterText = getASCIIString(filterText);
				if (filterText.contains("'"))
				{
					// native query has some issues with single quote. Include one more single quote to search for ' in SQL by doubling the ' character
					filterText = filterText.replaceAll( "'", "''");
				}		
				// This is a prefix match, unlike the substring matches elsewhere. The text is
				// converted to ASCII before matching.
				builder_region.appendWhere("name_ascii LIKE '" + filterText + "%'");
			}
		}
		
		// Without filter text no condition is appended and every suggested region is returned.
		Cursor regionCursor = builder_region.selectCursor(mContext);
		
		if(regionCursor != null && regionCursor.getCount() > 0) cursorList.add(regionCursor);
		else if(regionCursor != null) regionCursor.close();
		
		Cursor result = null;
		
		if(cursorList.size() > 0) {
			Cursor[] cursors = new Cursor[cursorList.size()];
			cursorList.toArray(cursors);

			MergeCursor mergeCursor = new MergeCursor(cursors);
			result = mergeCursor;
		}
		else {
			MatrixCursor matrixCursor = new MatrixCursor(columns);
			result = matrixCursor;
		}
		
		return result;
	}
	
	
	
	//-----
	// Get Name operations
	//-----

	public String getRegionName(long globalId) {
		// An unknown id returns the empty string, whereas getRegionalProfileName returns null.
		String name = "";
		
		EntityQueryBuilder<DistiLocatorUnit> builder = EntityQueryBuilder.of(DistiLocatorUnit.class, getContentUri("units"));
		// Only the name is used; index 1 in getString below is the second selected column, "name",
		// so this column order must be kept.
		builder.columns("_id", "name", "name_ascii", "'" + DistiLocatorSuggestionType.Unit.name() + "' AS 'type'", "CASE WHEN parent_id IS NULL THEN 1 ELSE 0 END AS is_parent");
		builder.appendWhereEqual("_id", globalId);
		Cursor cursor = builder.selectCursor(mContext);

		if(cursor != null) {
			if(cursor.moveToNext()) {
				name = cursor.getString(1);
			}
			
			cursor.close();
		}
		
		return name;
	}
	
	public String getRegionalProfileName(long id) {
		RegionalProfileSummaryInfo entity = EntityQueryBuilder
				.of(RegionalProfileSummaryInfo.class, getContentUri("regional_profiles"))
				.whereEqual("_id", id)
				.select(mContext);
		return (entity == null ? null : entity.getName());
	}
	
	//-----
	// Update operations
	//-----

	public void updateRegionalProfiles(JSONArray jsonArray) throws JSONException, RemoteException, OperationApplicationException {
		Uri profileTableUri = getContentUri("regional_profiles");
		Uri profileCapabilityMapTableUri = getContentUri("regional_prof_capa_map");
		Uri profileCountryMapTableUri = getContentUri("regional_prof_loca_country_map");
		ArrayList<ContentProviderOperation> profileItemList = new ArrayList<ContentProviderOperation>();
		
		// Mutates the caller's JSON objects in place, adding name_ascii before
		// buildInsertOperations reads them; a missing "name" throws JSONException before any
		// operation is applied.
		for(int profile=0; profile < jsonArray.length(); profile++) {
			String name = jsonArray.getJSONObject(profile).getString("name");
			String nameASCII = getASCIIString(name);
			
			jsonArray.getJSONObject(profile).put("name_ascii", nameASCII);
		}
		
		// The three deletes come first in the batch so the inserts that follow replace all profile
		// and mapping rows rather than adding to them.
		profileItemList.add(EntityQueryBuilder.of(RegionalProfileSummaryInfo.class, profileTableUri).buildDeleteOperation());
		profileItemList.add(EntityQueryBuilder.of(RegionalProfileCapabilityMap.class, profileCapabilityMapTableUri).buildDeleteOperation());
		profileItemList.add(EntityQueryBuilder.of(RegionalProfileLocationCountryMap.class, profileCountryMapTableUri).buildDeleteOperation());
		profileItemList.addAll(EntityQueryBuilder.of(RegionalProfileSummaryInfo.class, profileTableUri).buildInsertOperations(jsonArray));
		
		for(int profile=0; profile < jsonArray.length(); profile++) {
			JSONObject profileItem = jsonArray.getJSONObject(profile);
			// The profile's JSON "id" becomes regional_profile_id in each mapping row built below.
			long profileId = profileItem.getLong("id");
			
			// Capabilities arrive as a JSON string that is parsed again; each element becomes one
			// map row. For example id 7 with "[\"A\",\"B\"]" yields rows (7,"A") and (7,"B").
			String valueString = JSONUtils.optString(profileItem, "capabilities");
			if(!TextUtils.isEmpty(valueString)) {
				JSONArray capabilitiesJsonArray = new JSONArray(valueString);
				ArrayList<String> capabilityIdList = JSONUtils.convertToList(capabilitiesJsonArray, String.class);
				
				if(ArrayUtils.hasData(capabilityIdList)) {
					for(String capabilityId : capabilityIdList) {
						ContentProviderOperation operation = ContentProviderOperation.newInsert(profileCapabilityMapTableUri).
								withValue("regional_profile_id", profileId).
								withValue("capability", capabilityId).
								build();
						
						profileItemList.add(operation);
					}
				}
			}
			
			// Unlike capabilities, location country ids are read as a real JSON array; a missing
			// or empty array adds no rows.
			JSONArray countryJsonArray = profileItem.optJSONArray("locationCountryIds");
			if(countryJsonArray != null && countryJsonArray.length() > 0) {
				ArrayList<Long> countryIdList = JSONUtils.convertToList(countryJsonArray, Long.class);
				
				if(ArrayUtils.hasData(countryIdList)) {
					for(long countryId : countryIdList) {
						ContentProviderOperation operation = ContentProviderOperation.newInsert(profileCountryMapTableUri).
								withValue("regional_profile_id", profileId).
								withValue("location_country_id", countryId).
								build();
						
						profileItemList.add(operation);
					}
				}
			}
			
			
		}
		
		// All deletes and inserts go to the provider in a single applyBatch call; a failing
		// operation surfaces as OperationApplicationException.
		mContext.getContentResolver().applyBatch(ContentProviderUtils.getCurrentPackageAuthority(mContext, DistiLocatorProvider.class), profileItemList);
	}
	
	public void updateCapabilities(JSONArray jsonArray) throws JSONException, RemoteException, OperationApplicationException {
		Uri capabilityTableUri = getContentUri("capabilities");
		
		ArrayList<ContentProviderOperation> capabilityItemList = new ArrayList<ContentProviderOperation>();
		
		// Same name_ascii preparation as for profiles, so capability suggestions can match
		// accent-free text.
		for(int profile=0; profile < jsonArray.length(); profile++) {
			String name = jsonArray.getJSONObject(profile).getString("name");
			String nameASCII = getASCIIString(name);
			
			jsonArray.getJSONObject(profile).put("name_ascii", nameASCII);
		}
		
		capabilityItemList.add(EntityQueryBuilder.of(Capability.class, capabilityTableUri).buildDeleteOperation());
		capabilityItemList.addAll(EntityQueryBuilder.of(Capability.class, capabilityTableUri).buildInsertOperations(jsonArray));
		
		mContext.getContentResolver().applyBatch(ContentProviderUtils.getCurrentPackageAuthority(mContext, DistiLocatorProvider.class), capabilityItemList);
	}

	public void updateUnits(JSONArray jsonArray) throws JSONException, RemoteException, OperationApplicationException {
		Uri unitTableUri = getContentUri("units");
		
		ArrayList<ContentProviderOperation> unitItemList = new ArrayList<ContentProviderOperation>();
		
		for(int profile=0; profile < jsonArray.length(); profile++) {
			String name = jsonArray.getJSONObject(profile).getString("name");
			String nameASCII = getASCIIString(name);
			
			jsonArray.getJSONObject(profile).put("name_ascii", nameASCII);
		}
		
		unitItemList.add(EntityQueryBuilder.of(DistiLocatorUnit.class, unitTableUri).buildDeleteOperation());
		unitItemList.addAll(EntityQueryBuilder.of(DistiLocatorUnit.class, unitTableUri).buildInsertOperations(jsonArray));
		
		mContext.getContentResolver().applyBatch(ContentProviderUtils.getCurrentPackageAuthority(mContext, DistiLocatorProvider.class), unitItemList);
	}
	
	//-----
	// Helper operations
	//-----
	
	private Uri getContentUri(String encodedPath) {
		// The path is appended already encoded, so a value like
		// "regional_profiles/location_countries" becomes two path segments.
		return ContentProviderUtils.getContentUri(mContext, DistiLocatorProvider.class).buildUpon().appendEncodedPath(encodedPath).build();
	}
	
	/**
	 * NFD splits accented letters into a base letter plus combining mark, and the mark is then
	 * stripped as non-ASCII, so "é" becomes "e". Characters with no ASCII base vanish entirely,
	 * and a null argument makes Normalizer throw NullPointerException.
	 */
	public static String getASCIIString(String nonAsciiString){
		// The typographic apostrophe is turned into ' before non-ASCII characters are stripped
		return Normalizer.normalize(nonAsciiString, Normalizer.Form.NFD).replaceAll("’", "'").replaceAll("[^\\p{ASCII}]", "");
	}
}
