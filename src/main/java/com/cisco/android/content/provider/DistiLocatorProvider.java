/*
 * Exposes the locator tables through a content provider. It registers five entity tables and two
 * custom URIs whose queries are hand-built joins. The match indexes returned while preparing the
 * URI matcher are stored in fields, and onCustomQuery compares against them to pick a query. The
 * regions suggestion query lists each top-level unit with its child units. The location-countries
 * query returns whole regional profile rows filtered through the profile-to-country mapping table.
 * Any other index goes to the base class.
 */
package com.cisco.android.content.provider;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.cisco.disti.data.constant.DistiLocatorSuggestionType;
import com.drarerio.android.database.BaseDatabaseContentProvider;
import com.drarerio.android.database.EntityItem;
import com.drarerio.android.text.StringUtils;

import java.util.List;

/**
 * Database content provider.
 */
public class DistiLocatorProvider extends BaseDatabaseContentProvider<DistiLocatorDatabase> {
	private static final String LOG_TAG = DistiLocatorProvider.class.getSimpleName();

	/**
	 * Match index for suggestion/regions; it holds 0 until onPrepareCustomUriMatcher assigns it.
	 */
	private int INDEX_SUGGESTION_REGIONS;
	
	private int INDEX_REGIONAL_PROFILE_LOCATION_COUNTRIES;

	@Override
	protected void onCreateEntityItems(final List<EntityItem> items) {
		super.onCreateEntityItems(items);
		// The third argument is an order column built by getCompatIgnoreCaseOrderColumn, so
		// profiles and capabilities sort by name without regard to case.
		items.add(new EntityItem("regional_profiles", "regional_profiles", getCompatIgnoreCaseOrderColumn("name")));
		items.add(new EntityItem("capabilities", "capabilities", getCompatIgnoreCaseOrderColumn("name")));
		items.add(new EntityItem("units"));
		items.add(new EntityItem("regional_prof_capa_map"));
		items.add(new EntityItem("regional_prof_loca_country_map"));
	}
	
	@Override
	protected void onPrepareCustomUriMatcher(final UriMatcher uriMatcher) {
		super.onPrepareCustomUriMatcher(uriMatcher);
		INDEX_SUGGESTION_REGIONS = addCustomUri("suggestion/regions");
		INDEX_REGIONAL_PROFILE_LOCATION_COUNTRIES = addCustomUri("regional_profiles/location_countries");
	}
	
	@Override
	protected Cursor onCustomQuery(
			final Uri uri, 
			final int customUriMatchIndex,
			final SQLiteDatabase db, 
			final String[] projection,
			final String selection, 
			final String[] selectionArgs, 
			final String sortOrder) {
		
		// M holds ids of top-level units that match the selection or have a matching child. P is
		// that top-level unit. C supplies the parent's own row plus its children: all of them
		// without a selection, only matching ones with a selection.
		if (customUriMatchIndex == INDEX_SUGGESTION_REGIONS) {
			final boolean hasSelection = !TextUtils.isEmpty(selection);
			
			final String[] countryColumns = new String[] {
					"C._id AS _id", 
					"C.name AS name", 
					"C.name_ascii AS name_ascii", 
					"CASE WHEN C.parent_id IS NULL THEN 1 ELSE 0 END AS is_parent",
					"'" + DistiLocatorSuggestionType.Unit.name() + "' AS 'type'",
			};
			
			String matchingUnitsTable;
			String countriesUnitsTable;
			if (hasSelection) {
				// The caller's selection is pasted into the SQL text twice here and once in
				// countriesUnitsTable, so its placeholders appear three times.
				matchingUnitsTable =
						" (" +
						"  SELECT _id AS __matching_id FROM units\n" +
						"     WHERE parent_id IS NULL AND \n" + selection +
						"\n UNION \n" +
						" SELECT parent_id AS __matching_id FROM units\n" +
						"     WHERE parent_id IS NOT NULL AND \n" + selection +
						"\n ) AS M ";
				countriesUnitsTable =
						" ( \n SELECT * FROM units\n" +
						" WHERE parent_id IS NULL\n " +
						"   OR (parent_id IS NOT NULL AND \n" + selection + "\n" +
						"    ) \n )" +
						" AS C ";
			} else {
				// Without a filter, every top-level unit is matched and C is the plain units
				// table.
				matchingUnitsTable = " ( SELECT _id AS __matching_id FROM units WHERE parent_id IS NULL ) AS M ";
				countriesUnitsTable = "units AS C";
			}
			
			String[] countrySelectionArgs;
			// Placeholders bind in textual order, so the arguments are repeated once per copy of
			// the selection. For example, args [a, b] become [a, b, a, b, a, b]. Without a
			// selection or arguments, they pass through unchanged.
			if (!hasSelection || selectionArgs == null || selectionArgs.length <= 0) {
				countrySelectionArgs = selectionArgs;
			} else {
				// special operation where we need to duplicate the selectionArgs three times because of the 'selection'
				final int size = selectionArgs.length;
				countrySelectionArgs = new String[size * 3];
				final int copyCount = 3;
				for (int i = 0; i < copyCount; i++) {
					System.arraycopy(selectionArgs, 0, countrySelectionArgs, size * i, size);
				}
			}
			
			// Rows are grouped by parent name, with the parent row first, and then sorted by child
			// name. Both names are compared without regard to case.
			final String orderBy =
					getCompatIgnoreCaseOrderColumn("P.name") + " ASC, \n" + 
					"is_parent DESC, \n" + 
					getCompatIgnoreCaseOrderColumn("C.name") + " ASC";
			final String table = 
					matchingUnitsTable + 
					"\n INNER JOIN units AS P ON M.__matching_id = P._id\n" +
					" LEFT JOIN " + countriesUnitsTable + "\n" +
					"    ON (\n" +
					"        M.__matching_id = C._id\n" +
					"        OR\n" +
					"        M.__matching_id = C.parent_id\n" +
					"    )";
			final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(table);
			// The selection is passed as null because the filter already lives inside the table
			// subqueries, which consume countrySelectionArgs.
			return builder.query(db, countryColumns, null, countrySelectionArgs, null, null, orderBy);
		} else if (customUriMatchIndex == INDEX_REGIONAL_PROFILE_LOCATION_COUNTRIES) {
			// The subquery collects distinct profile ids. The caller's selection may reference
			// mapping-table columns, and the LEFT JOIN keeps profiles with no mapping when there
			// is no selection. Joining back to regional_profiles returns full profile rows, so the
			// projection and sortOrder refer to regional_profiles columns.
			final String resultTable = TextUtils.isEmpty(selection) ? 
					StringUtils.concat(
						" ( \n SELECT DISTINCT regional_profiles._id AS _resultId\n" +
						" FROM regional_profiles\n" +
						" LEFT JOIN regional_prof_loca_country_map\n" +
						" ON regional_profiles._id = regional_prof_loca_country_map.regional_profile_id",
						" )")
					: StringUtils.concat(
						" ( \n SELECT DISTINCT regional_profiles._id AS _resultId\n" +
						" FROM regional_profiles\n" +
						" LEFT JOIN regional_prof_loca_country_map\n" +
						" ON regional_profiles._id = regional_prof_loca_country_map.regional_profile_id",
						" \nWHERE " + selection + " )");
			final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			final String table = 
					resultTable + 
					"\n INNER JOIN regional_profiles\n" +
					" ON regional_profiles._id = _resultId";
			builder.setTables(table);
			return builder.query(db, projection, null, selectionArgs, null, null, sortOrder);
		}
		
		return super.onCustomQuery(uri, customUriMatchIndex, db, projection, selection, selectionArgs, sortOrder);
	}
}
