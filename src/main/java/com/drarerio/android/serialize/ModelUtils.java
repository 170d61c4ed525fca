package com.drarerio.android.serialize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.drarerio.android.serialize.annotation.DBAction;
import com.drarerio.android.serialize.annotation.DBColumn;
import com.drarerio.android.serialize.annotation.DBIndex;
import com.drarerio.android.serialize.annotation.DBIndices;
import com.drarerio.android.serialize.annotation.DBRefEvent;
import com.drarerio.android.serialize.annotation.DBReference;
import com.drarerio.android.serialize.annotation.DBTable;
import com.drarerio.android.serialize.parser.OnEnumGenericParseListener;
import com.drarerio.util.ArrayUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelUtils extends ModelDataCache {

	private static final String LOG_TAG = ModelUtils.class.getSimpleName();

	private static final String INDEX_FORMAT = " CREATE INDEX %s ON %s (%s);";
	private static final String REFERENCES_FORMAT = " REFERENCES %s(%s)";

	/**
	 * Register custom parser for the enum class.
	 * 
	 * @param <T>
	 * @param enumClass
	 * @param listener
	 */
	public static <T extends Enum<?>> void registerEnumClass(final Class<T> enumClass, final OnEnumGenericParseListener<T, ?> listener) {
		// A null listener is ignored, so it cannot clear a parser registered earlier.
		if (listener != null) {
			sDBEnumCustomParsers.put(enumClass, listener);
		}
	}

	/**
	 * Convert {@link Cursor}'s row to instance of the class.
	 * <p>
	 * One element should exist in the cursor.
	 * </p>
	 * 
	 * @param cursor
	 * @param clazz
	 * @return
	 */
	public static <T> T convertFromCursor(final Cursor cursor, final Class<T> clazz) {
		// get class info
		final ClassInfo info = registerClass(clazz);

		// Get the default constructor for the object
		Constructor<T> c = null;
		try {
			// getConstructor finds only a public constructor, so the class needs a public
			// no-argument constructor.
			c = clazz.getConstructor();
		} catch (final NoSuchMethodException e) {
			Log.e(LOG_TAG, "Cannot get constructor without any parameters.", e);
			throw new RuntimeException("Cannot get constructor without any parameters.", e);
		}

		// inflate a new implementation of the class
		T obj = null;
		try {
			obj = c.newInstance();
		} catch (final Exception e) {
			Log.e(LOG_TAG, "Cannot initialize.", e);
			throw new RuntimeException("Cannot initialize.", e);
		}

		// update member variables
		updateMemberVariables(obj, cursor, info.fields);

		// return the hydrated instance
		return obj;
	}

	/**
	 * Update member variables of a bean by reflection based on values of given {@link Cursor}.
	 * 
	 * @param <T>
	 * @param obj
	 * @param cursor
	 * @param infoArray
	 */
	private static <T> void updateMemberVariables(final T obj, final Cursor cursor, final ArrayList<FieldInfo> infoArray) {
		// prepare
		if (ArrayUtils.isNullOrEmpty(infoArray)) {
			return;
		}

		// iterate all columns
		for (final FieldInfo info : infoArray) {
			// only handle db fields
			if (info.dbColumn == null) {
				continue;
			}

			final Field f = info.field;
			final int columnIndex = cursor.getColumnIndex(info.columnName);
			// A column missing from the cursor leaves the field at whatever the constructor set.
			if (columnIndex >= 0) {
				// make sure the field is accessible
				info.requestAccessibility();

				try {
					// check value is not null and set value based on class
					if (cursor.isNull(columnIndex)) {
						// Setting null on a primitive field throws IllegalArgumentException, which
						// is logged and rethrown below.
						f.set(obj, null);
					} else if (info.dbConverter != null) {
						// use converter to parse data from cursor
						f.set(obj, info.dbConverter.getValue(info.converterFieldType, cursor, columnIndex));
					} else {
						// fetch data from cursor by its type
						switch (cursor.getType(columnIndex)) {
						// Cursor should be either: Integer, Float, String or BLOB.
						case Cursor.FIELD_TYPE_STRING:
							f.set(obj, cursor.getString(columnIndex));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							f.set(obj, cursor.getDouble(columnIndex));
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							f.set(obj, cursor.getLong(columnIndex));
							break;
						case Cursor.FIELD_TYPE_BLOB:
							f.set(obj, cursor.getBlob(columnIndex));
							break;
						default:
							throw new IllegalArgumentException("Database type (" + cursor.getType(columnIndex) + ") has not been supported.");
						}
					}
				} catch (final IllegalAccessException e) {
					final String msg = "Cannot set member variable. (" + f.getName() + ")";
					Log.e(LOG_TAG, msg, e);
					throw new RuntimeException(msg, e);
				} catch (final RuntimeException e) {
					Log.e(LOG_TAG, "Cannot set member variable. (" + f.getName() + ")", e);
					throw e;
				}

				// reset accessibility
				info.releaseAccessibility();
			}
		}
	}

	/**
	 * Convert object data to {@link ContentValues}.
	 * <p>
	 * This method will deep search for all parents.
	 * </p>
	 * 
	 * @param <T>
	 * @param obj
	 * @param validFields
	 * @return
	 */
	public static <T> ContentValues convertToContentValues(final T obj, final String... validFields) {
		// register class cache information
		registerClass(obj.getClass());

		// fetch class information
		final ClassInfo clazzInfo = sClassInfoMap.get(obj.getClass());

		// instantiate new ContentValues
		final ContentValues values = new ContentValues();

		// With no valid column names, an empty ContentValues is returned.
		if ((clazzInfo != null) && (clazzInfo.validColumnNames != null)) {
			// hydrate database values with given object data
			updateContentValues(values, obj, clazzInfo.getValidFields(validFields));
		}

		return values;
	}

	/**
	 * Fill {@link ContentValues} by reflection based on given object's field values.
	 * 
	 * @param <T>
	 * @param values
	 * @param obj
	 * @param infoArray
	 */
	private static <T> void updateContentValues(final ContentValues values, final T obj, final ArrayList<FieldInfo> infoArray) {
		// prepare
		if (ArrayUtils.isNullOrEmpty(infoArray)) {
			return;
		}

		// iterate all columns
		for (final FieldInfo info : infoArray) {
			final Field f = info.field;

			// make sure the field is accessible
			info.requestAccessibility();

			// Every field handed in must have a converter. The first one without a converter
			// aborts the whole conversion, and values may by then hold earlier columns.
			if (info.dbConverter != null) {
				// parse field data with converter
				try {
					info.dbConverter.updateContentValues(info.converterFieldType, values, info.columnName, f.get(obj));
				} catch (final IllegalAccessException e) {
					final String msg = "Cannot get value from instance for field '" + f.getName() + " (" + f.getType().getName() + ")'.";
					Log.e(LOG_TAG, msg, e);
					throw new RuntimeException(msg, e);
				}
			} else {
				// fields without converter are not supported
				throw new UnsupportedOperationException("Type '" + f.getType().getName() + "' is not supported in updateContentValues.");
			}

			// reset accessibility
			info.releaseAccessibility();
		}
	}

	/**
	 * Convert {@link JSONObject} data to {@link ContentValues}.
	 * <p>
	 * This method will deep search for all parents.
	 * </p>
	 * 
	 * @param clazz
	 * @param json
	 * @param validFields
	 * @return
	 * @throws JSONException
	 */
	public static ContentValues convertToContentValues(final Class<?> clazz, final JSONObject json, final String... validFields) throws JSONException {
		// register class cache information
		final ClassInfo clazzInfo = registerClass(clazz);

		// instantiate new ContentValues
		final ContentValues values = new ContentValues();

		if (clazzInfo.validColumnNames != null) {
			// hydrate database values with given JSON data
			updateContentValues(clazz, values, json, clazzInfo.getValidFields(validFields));
		}

		return values;
	}

	/**
	 * Fill {@link ContentValues} based on given class and {@link JSONObject}'s data.
	 * 
	 * @param clazz
	 * @param values
	 * @param json
	 * @param infoArray
	 * @throws JSONException
	 */
	private static void updateContentValues(final Class<?> clazz, final ContentValues values, final JSONObject json, final ArrayList<FieldInfo> infoArray) throws JSONException {
		// prepare
		if (ArrayUtils.isNullOrEmpty(infoArray)) {
			return;
		}

		// iterate all columns
		for (final FieldInfo info : infoArray) {
			// only handle db and json fields
			if ((info.jsonProperty == null) || (info.dbColumn == null)) {
				continue;
			}

			try {
				// get property value
				final Object value = JSONUtils.getValueFromJSONObject(json, info, clazz);

				// A JSON field without a converter throws instead of being skipped.
				if (info.dbConverter != null) {
					// parse field data with converter
					info.dbConverter.updateContentValues(info.converterFieldType, values, info.columnName, value);
				} else {
					// fields without converter are not supported
					throw new UnsupportedOperationException("Type '" + info.field.getType().getName() + "' is not supported in updateContentValues.");
				}
			} catch (final RuntimeException e) {
				Log.e(LOG_TAG, "Cannot set member variable. (" + clazz.getName() + "." + info.field.getName() + ")", e);
				throw e;
			}
		}
	}

	/**
	 * Generate projection according to the class definition.
	 * <p>
	 * This is useful to generate the projection only when database contains more columns than this class.
	 * </p>
	 * 
	 * @param clazz
	 * @return
	 */
	public static String[] generateProjection(final Class clazz) {
		// The array order follows the iteration order of the gathered column set.
		final Set<String> columns = gatherColumnNames(clazz);

		// generate array
		final String[] result = new String[columns.size()];
		int index = 0;
		for (final String columnName : columns) {
			result[index] = columnName;
			index++;
		}

		return result;
	}

	/**
	 * Retrieve valid column names.
	 * 
	 * @param clazz
	 * @return
	 */
	public static Set<String> getValidColumnNames(final Class<?> clazz) {
		final ClassInfo info = registerClass(clazz);

		// add names to result
		final Set<String> columnSet = instantiateInsertionOrderSet();
		columnSet.addAll(info.validColumnNames);

		return columnSet;
	}

	public static <T> void createTable(final SQLiteDatabase db, final Class<T> clazz) {
		createTable(db, clazz, false);
	}

	public static <T> void createTable(final SQLiteDatabase db, final Class<T> clazz, final boolean createIfNotExists) {
		// get annotation value
		final DBTable table = clazz.getAnnotation(DBTable.class);
		if (table == null) {
			throw new IllegalArgumentException("DBTable annotation is required for given class.");
		}

		final String tableName = table.value();
		// value() takes precedence, and name() is used only when value() is empty.
		createTable(db, clazz, TextUtils.isEmpty(tableName) ? table.name() : tableName, createIfNotExists);
	}

	public static <T> void createTable(final SQLiteDatabase db, final Class<T> clazz, final String tableName) {
		createTable(db, clazz, tableName, false);
	}

	public static <T> void createTable(final SQLiteDatabase db, final Class<T> clazz, final String tableName, final boolean createIfNotExists) {
		// get class info by class
		registerClass(clazz);

		// concatenate fields
		final StringBuilder builder = new StringBuilder();

		// for each field, collect database info
		final ArrayList<String> indexArray = new ArrayList<String>();
		final ClassInfo info = sClassInfoMap.get(clazz);
		if ((info != null) && !ArrayUtils.isNullOrEmpty(info.fields)) {
			for (final FieldInfo fieldInfo : info.fields) {
				final DBColumn column = fieldInfo.dbColumn;
				if (column == null) {
					continue;
				}

				// append column name
				final String columnName = fieldInfo.columnName;
				builder.append(columnName);
				builder.append(" ");

				if (column.isPrimaryKey()) {
					// generate primary key
					builder.append("INTEGER PRIMARY KEY");

					// index primary key
					final String indexFormat = getIndexSQL(tableName, new String[] { columnName });
					if (indexFormat != null) {
						indexArray.add(indexFormat);
					}
				} else {
					switch (fieldInfo.columnType) {
					case Cursor.FIELD_TYPE_INTEGER:
						builder.append("INTEGER");
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						builder.append("REAL");
						break;
					case Cursor.FIELD_TYPE_BLOB:
						builder.append("BLOB");
						break;
					case Cursor.FIELD_TYPE_STRING:
						builder.append("TEXT");
						break;
					default:
						throw new UnsupportedOperationException("Cursor type which is not Integer, Float, String or BLOB is unsupported.");
					}

					if (fieldInfo.dbIsNullable) {
						builder.append(" NULL");
					} else {
						builder.append(" NOT NULL");
					}

					// The default is inserted into the SQL as written, so a text default must
					// carry its own quotes.
					final String defaultValue = column.sqlDefaultValue().trim();
					if (defaultValue.length() > 0) {
						builder.append(" DEFAULT ");
						builder.append(defaultValue);
					}

					if (column.isUnique()) {
						builder.append(" UNIQUE");
					}

					final String collate = column.sqlCollate().trim();
					if (collate.length() > 0) {
						builder.append(" COLLATE ");
						builder.append(collate);
					}
				}

				final DBReference reference = fieldInfo.field.getAnnotation(DBReference.class);
				if (reference != null) {
					builder.append(getReferenceSQL(reference.tableName(), reference.columnNames(), reference.actions()));
				}

				// append split
				builder.append(", ");
			}
		}

		final Annotation[] annotations = clazz.getAnnotations();
		if (annotations.length > 0) {
			for (final Annotation annotation : annotations) {
				if (annotation instanceof DBIndex) {
					final String indexFormat = getIndexSQL(tableName, ((DBIndex) annotation).value());
					if (indexFormat != null) {
						indexArray.add(indexFormat);
					}
				} else if ((annotation instanceof DBIndices)) {
					final DBIndex[] subIndexArray = ((DBIndices) annotation).value();
					for (final DBIndex subIndex : subIndexArray) {
						final String indexFormat = getIndexSQL(tableName, subIndex.value());
						if (indexFormat != null) {
							indexArray.add(indexFormat);
						}
					}
				}
			}
		}

		// get columns
		if (builder.length() <= 2) {
			throw new IllegalStateException("No columns information for '" + tableName + "' (" + clazz.getName() + ").");
		}

		// build create table query
		db.beginTransaction();
		try {
			// The substring drops the trailing ", " from the last column. When createIfNotExists is
			// false, the empty string leaves a harmless double space after CREATE TABLE.
			db.execSQL(String.format(Locale.ENGLISH, "CREATE TABLE %s %s (%s);", createIfNotExists ? "IF NOT EXISTS" : "", tableName, builder.substring(0, builder.length() - 2)));

			// index columns
			for (final String format : indexArray) {
				db.execSQL(createIfNotExists ? format.replaceFirst("CREATE INDEX", "CREATE INDEX IF NOT EXISTS") : format);
			}

			// done
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static String getIndexSQL(final String tableName, final String[] columnsArray) {
		// An empty column list yields no index, and callers skip the null result.
		if ((columnsArray == null) || (columnsArray.length == 0)) {
			return null;
		}

		// define index name by format "{tableName}_{columnNames}_idx"
		final String indexName = tableName + "_" + TextUtils.join("_", columnsArray) + "_idx";
		return String.format(Locale.ENGLISH, INDEX_FORMAT, indexName, tableName, TextUtils.join(",", columnsArray));
	}

	private static String getReferenceSQL(final String tableName, final String[] columnNames, final DBAction[] actions) {
		final String reference = String.format(Locale.ENGLISH, REFERENCES_FORMAT, tableName, TextUtils.join(",", columnNames));

		// A lone Unspecified action adds nothing, so the plain REFERENCES clause is returned.
		if ((actions == null) || (actions.length <= 0) || ((actions.length == 1) && (actions[0].when() == DBRefEvent.Unspecified))) {
			return reference;
		}

		final StringBuilder builder = new StringBuilder();
		builder.append(reference);

		// append actions
		for (final DBAction action : actions) {
			getReferenceActionSQL(action, builder);
		}

		return builder.toString();
	}

	private static void getReferenceActionSQL(final DBAction action, final StringBuilder builder) {
		// Unspecified entries are skipped, so mixed lists emit only the events that were set.
		if (action.when() == DBRefEvent.Unspecified) {
			return;
		}

		builder.append(" ");
		builder.append(action.when().getKeyword());
		builder.append(" ");
		builder.append(action.action().getKeyword());
	}

	/**
	 * Get next negative _ID for local operation.
	 * <p>
	 * This method assumes that _ID column should be primary column. During sync operation, this row should be updated.
	 * </p>
	 * 
	 * @param context
	 * @param tableUri
	 * @return
	 */
	public static synchronized long getNextNegativeId(final Context context, final Uri tableUri) {
		// Starting at 0 keeps the result negative when the table holds only positive ids.
		long minValue = 0;

		final Cursor cursor = context.getContentResolver().query(tableUri, new String[] { "MIN(_id)" }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				final long tableMinId = cursor.getLong(0);
				if (tableMinId <= 0) {
					minValue = tableMinId;
				}
			}
			cursor.close();
		}

		// Always returns a negative id: with the smallest _id at -3 this gives -4, and when the
		// smallest _id is positive (say 5) or no row comes back, it gives -1.
		return minValue - 1;
	}

	/**
	 * Fetching data from cursor by current data.
	 * 
	 * @param cursor
	 * @param index
	 * @param resultClass
	 * @return
	 */
	public static <RESULT> RESULT getValueFromCursor(final Cursor cursor, final int index, final Class<RESULT> resultClass) {
		return ModelDataCache.getValueFromCursor(cursor, index, resultClass);
	}
}
