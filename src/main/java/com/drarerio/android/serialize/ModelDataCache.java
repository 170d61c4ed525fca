/*
 * Builds and caches reflection metadata for model classes whose fields carry DBColumn or
 * JSONProperty, and converts single column values between Android Cursor/ContentValues and Java
 * field types. registerClass is the entry point. It registers the superclass chain first, then
 * builds a FieldInfo for each annotated field with its column name, column type, JSON type and
 * key, date parser and a DBValueConverter picked from the static converter tables, and stores the
 * result in sClassInfoMap. Enum columns go through sEnumDBValueConverter, which looks in
 * sDBEnumCustomParsers, and enums implementing EnumGenericParser get a SimpleEnumParseListener
 * registered. Every cache is a static HashMap shared by all callers, with no synchronization in
 * this code.
 */
package com.drarerio.android.serialize;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.drarerio.android.compat.CharsetCompat;
import com.drarerio.android.serialize.annotation.DBColumn;
import com.drarerio.android.serialize.annotation.DBTable;
import com.drarerio.android.serialize.annotation.JSONProperty;
import com.drarerio.android.serialize.annotation.JSONVariableType;
import com.drarerio.android.serialize.parser.EnumGenericParser;
import com.drarerio.android.serialize.parser.JSONDateParser;
import com.drarerio.android.serialize.parser.OnEnumGenericParseListener;
import com.drarerio.android.serialize.parser.SimpleJSONDateParser;
import com.drarerio.android.util.Convertible;
import com.drarerio.reflect.ClassUtils;
import com.drarerio.util.ArrayUtils;
import com.drarerio.util.NullSafety;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and helpers; it is never instantiated, and every map below lives for the
 * life of the process.
 */
class ModelDataCache {

    private static final String LOG_TAG = "ModelDataCache";

    /**
     * Cache of derived column names keyed by field name, filled only by
     * convertMemberNameToColumnName so each name is converted once.
     */
    private static final Map<String, String> sMemberNameColumnNameMaps = new HashMap<String, String>();
    /**
     * Reverse of the map above; for a column name the first field name that produced it is kept
     * and later ones are ignored.
     */
    private static final Map<String, String> sColumnNameMemberNameMaps = new HashMap<String, String>();

    /**
     * ClassInfo per registered class, including superclasses that were registered along the way
     * while a subclass was being gathered.
     */
    static final HashMap<Class<?>, ClassInfo> sClassInfoMap = new HashMap<Class<?>, ClassInfo>();

    // custom parsers for enums stored in database columns, keyed by enum class
    static final HashMap<Class, OnEnumGenericParseListener> sDBEnumCustomParsers = new HashMap<Class, OnEnumGenericParseListener>();

    /**
     * Caches the resolved value class (second type argument of OnEnumGenericParseListener) per
     * parser class, so the generic signature is walked once per parser.
     */
    private static final HashMap<Class, Class> sEnumParseListenerValueTypeMap = new HashMap<Class, Class>();

    // database value converters keyed by field type
    private static final HashMap<Class, DBValueConverter<?>> sDBValueConverters = new HashMap<Class, DBValueConverter<?>>() {

        {
            // Keys are exact classes, so lookups only match the listed types and not their
            // subclasses. Primitive entries read without an isNull check because a primitive
            // cannot hold null, while boxed entries return null for SQL NULL.
            put(String.class, new DBValueConverter<String>() {

                @Override
                public String getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (String) value);
                }

            });
            put(double.class, new DBValueConverter<Double>() {

                @Override
                public Double getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.getDouble(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Double) value);
                }

            });
            put(Double.class, new DBValueConverter<Double>() {

                @Override
                public Double getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.isNull(columnIndex) ? null : cursor.getDouble(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Double) value);
                }

            });
            put(float.class, new DBValueConverter<Float>() {

                @Override
                public Float getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.getFloat(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Float) value);
                }

            });
            put(Float.class, new DBValueConverter<Float>() {

                @Override
                public Float getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.isNull(columnIndex) ? null : cursor.getFloat(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Float) value);
                }

            });
            put(short.class, new DBValueConverter<Short>() {

                @Override
                public Short getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.getShort(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Short) value);
                }

            });
            put(Short.class, new DBValueConverter<Short>() {

                @Override
                public Short getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.isNull(columnIndex) ? null : cursor.getShort(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Short) value);
                }

            });
            put(int.class, new DBValueConverter<Integer>() {

                @Override
                public Integer getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.getInt(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Integer) value);
                }

            });
            put(Integer.class, new DBValueConverter<Integer>() {

                @Override
                public Integer getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Integer) value);
                }

            });
            put(long.class, new DBValueConverter<Long>() {

                @Override
                public Long getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.getLong(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Long) value);
                }

            });
            put(Long.class, new DBValueConverter<Long>() {

                @Override
                public Long getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Long) value);
                }

            });
            // Bytes are read as long and narrowed by the cast, so a stored 300 reads back as 44
            // (300 - 256).
            put(byte.class, new DBValueConverter<Byte>() {

                @Override
                public Byte getValue(Type type, Cursor cursor, int columnIndex) {
                    return (byte) cursor.getLong(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Byte) value);
                }

            });
            put(Byte.class, new DBValueConverter<Byte>() {

                @Override
                public Byte getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.isNull(columnIndex) ? null : (byte) cursor.getLong(columnIndex);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, (Byte) value);
                }

            });
            // Booleans are stored as 1 or 0, and any value greater than zero reads as true, so a
            // stored -1 reads as false.
            put(boolean.class, new DBValueConverter<Boolean>() {

                @Override
                public Boolean getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.getLong(columnIndex) > 0;
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    // The primitive field always holds a value, so it is unboxed directly; the
                    // boxed entry below keeps null as SQL NULL.
                    values.put(columnName, (Boolean) value ? 1L : 0L);
                }

            });
            put(Boolean.class, new DBValueConverter<Boolean>() {

                @Override
                public Boolean getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex) > 0;
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, value == null ? null : ((Boolean) value) ? 1L : 0L);
                }

            });
            // A char is stored as a one-character string and read back from its first character;
            // an empty stored string makes charAt(0) throw, unlike the Character entry, which
            // returns null.
            put(char.class, new DBValueConverter<Character>() {

                @Override
                public Character getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.getString(columnIndex).charAt(0);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, "" + (char) value);
                }

            });
            put(Character.class, new DBValueConverter<Character>() {

                @Override
                public Character getValue(Type type, Cursor cursor, int columnIndex) {
                    if (cursor.isNull(columnIndex))
                        return null;
                    final String str = cursor.getString(columnIndex);
                    return str.length() == 0 ? null : str.charAt(0);
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, value == null ? null : "" + (char) value);
                }

            });
            // Dates are written as epoch milliseconds from getTime() and rebuilt with new
            // Date(long).
            put(Date.class, new DBValueConverter<Date>() {

                @Override
                public Date getValue(Type type, Cursor cursor, int columnIndex) {
                    return cursor.isNull(columnIndex) ? null : new Date(cursor.getLong(columnIndex));
                }

                @Override
                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, value == null ? null : ((Date) value).getTime());
                }

            });
            // Stored as JSON text; text that fails to parse is swallowed and read back as null
            // instead of throwing.
            put(JSONArray.class, new DBValueConverter<JSONArray>() {

                @Override
                public JSONArray getValue(Type type, Cursor cursor, int columnIndex) {
                    JSONArray element = null;
                    try {
                        if (!cursor.isNull(columnIndex))
                            element = new JSONArray(cursor.getString(columnIndex));
                    } catch (JSONException e) {
                    }
                    return element;
                }

                @Override

                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, value == null ? null : value.toString());
                }

            });
            // Same round trip as JSONArray: toString on write, and a parse failure is read as
            // null.
            put(JSONObject.class, new DBValueConverter<JSONObject>() {

                @Override
                public JSONObject getValue(Type type, Cursor cursor, int columnIndex) {
                    JSONObject element = null;
                    try {
                        if (!cursor.isNull(columnIndex))
                            element = new JSONObject(cursor.getString(columnIndex));
                    } catch (JSONException e) {
                    }
                    return element;
                }

                @Override

                public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
                    values.put(columnName, value == null ? null : value.toString());
                }

            });
        }
    };

    /**
     * Used by guessJSONType: float maps to Double, short and byte map to Int, and char and Date
     * map to String.
     */
    private static final HashMap<Class, JSONVariableType> sFieldTypeJSONTypeMap = new HashMap<Class, JSONVariableType>() {

        {
            put(String.class, JSONVariableType.String);
            put(double.class, JSONVariableType.Double);
            put(Double.class, JSONVariableType.Double);
            put(float.class, JSONVariableType.Double);
            put(Float.class, JSONVariableType.Double);
            put(short.class, JSONVariableType.Int);
            put(Short.class, JSONVariableType.Int);
            put(int.class, JSONVariableType.Int);
            put(Integer.class, JSONVariableType.Int);
            put(long.class, JSONVariableType.Long);
            put(Long.class, JSONVariableType.Long);
            put(byte.class, JSONVariableType.Int);
            put(Byte.class, JSONVariableType.Int);
            put(boolean.class, JSONVariableType.Boolean);
            put(Boolean.class, JSONVariableType.Boolean);
            put(char.class, JSONVariableType.String);
            put(Character.class, JSONVariableType.String);
            put(Date.class, JSONVariableType.String);
        }

    };

    private static final HashMap<Class, Integer> sFieldTypeColumnTypeMap = new HashMap<Class, Integer>() {

        {
            put(String.class, Cursor.FIELD_TYPE_STRING);
            put(double.class, Cursor.FIELD_TYPE_FLOAT);
            put(Double.class, Cursor.FIELD_TYPE_FLOAT);
            put(float.class, Cursor.FIELD_TYPE_FLOAT);
            put(Float.class, Cursor.FIELD_TYPE_FLOAT);
            put(short.class, Cursor.FIELD_TYPE_INTEGER);
            put(Short.class, Cursor.FIELD_TYPE_INTEGER);
            put(int.class, Cursor.FIELD_TYPE_INTEGER);
            put(Integer.class, Cursor.FIELD_TYPE_INTEGER);
            put(long.class, Cursor.FIELD_TYPE_INTEGER);
            put(Long.class, Cursor.FIELD_TYPE_INTEGER);
            put(byte.class, Cursor.FIELD_TYPE_INTEGER);
            put(Byte.class, Cursor.FIELD_TYPE_INTEGER);
            put(boolean.class, Cursor.FIELD_TYPE_INTEGER);
            put(Boolean.class, Cursor.FIELD_TYPE_INTEGER);
            put(char.class, Cursor.FIELD_TYPE_STRING);
            put(Character.class, Cursor.FIELD_TYPE_STRING);
            put(Date.class, Cursor.FIELD_TYPE_STRING);
            put(JSONObject.class, Cursor.FIELD_TYPE_STRING);
            put(JSONArray.class, Cursor.FIELD_TYPE_STRING);
        }

    };

    private static final DBValueConverter<Object> sJSONSerializationColumnConverter = new DBValueConverter<Object>() {

        @Override
        public Object getValue(Type type, Cursor cursor, int columnIndex) {
            if (cursor.isNull(columnIndex))
                return null;

            final String value = cursor.getString(columnIndex);
            // For fields registered here the type is a Class, because ArrayList fields are routed
            // to the collection converter first and only that branch replaces fieldType with the
            // generic type.
            final Class valueClass = (Class) type;
            try {
                if (JSONArray.class.isAssignableFrom(valueClass)) {
                    return new JSONArray(value);
                } else if (JSONObject.class.isAssignableFrom(valueClass)) {
                    return new JSONObject(value);
                } else if (ArrayList.class.isAssignableFrom(valueClass)) {
                    return JSONUtils.convertToList(new JSONArray(value), valueClass);
                } else {
                    return JSONUtils.convertToObject(new JSONObject(value), valueClass);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Cannot convert String data in the database to specific type. Value: %s, Type: %s",
                        value, valueClass.getName()), e);
            }
        }

        // Writes choose a branch from the value's runtime class, not from the declared type, so a
        // subclass of JSONObject is still stored with toString.
        @Override
        public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
            if (value == null) {
                values.put(columnName, (String) null);
            } else {
                if (JSONArray.class.isAssignableFrom(value.getClass()) || JSONObject.class.isAssignableFrom(value.getClass())) {
                    values.put(columnName, value.toString());
                } else if (ArrayList.class.isAssignableFrom(value.getClass())) {
                    final JSONArray array = JSONUtils.toJSONArray((ArrayList) value);
                    if (array == null) {
                        values.put(columnName, (String) null);
                    } else {
                        values.put(columnName, array.toString());
                    }
                } else {
                    final JSONObject data = JSONUtils.toJSONObject(value, value.getClass());
                    values.put(columnName, data.toString());
                }
            }
        }

    };

    /**
     * Converter for enum columns. Without a custom parser the constant is stored as text and read
     * back through the enum's static valueOf. With a parser registered in sDBEnumCustomParsers,
     * the value the parser maps the constant to is stored with the converter for that value's
     * class.
     */
    private static final DBValueConverter<Object> sEnumDBValueConverter = new DBValueConverter<Object>() {

        @Override
        public Object getValue(Type type, Cursor cursor, int columnIndex) {
            if (cursor.isNull(columnIndex))
                return null;

            final Class valueClass = (Class) type;

            // containsKey is checked rather than a null get, so a class mapped explicitly to null
            // yields null for every row instead of falling back to valueOf.
            if (sDBEnumCustomParsers.containsKey(valueClass)) {
                final OnEnumGenericParseListener valueParser = sDBEnumCustomParsers.get(valueClass);
                if (valueParser == null)
                    return null;

                // The parser's value class is resolved from its generic signature, the column is
                // read through that class's converter, and the parser turns the read value into a
                // constant.
                return NullSafety.of(getEnumValueTypeFromListener(valueParser.getClass()), enumValueType -> {
                    final Object enumValueData = getValueFromCursorByClass(cursor, columnIndex, enumValueType);
                    return valueParser.getEnum(enumValueData);
                });
            } else {
                // An unknown name makes valueOf throw IllegalArgumentException, which arrives
                // wrapped in InvocationTargetException and is rethrown by the second catch as
                // RuntimeException.
                final String enumName = cursor.getString(columnIndex);
                try {
                    final Method valueOfMethod = valueClass.getMethod("valueOf", String.class);
                    return valueOfMethod.invoke(null, enumName);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Cannot find valueOf method of " + valueClass.getName() + ".", e);
                } catch (Exception e) {
                    throw new RuntimeException("Method valueOf of " + valueClass.getName() + " cannot be called.", e);
                }
            }
        }

        @Override
        public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
            // Any failure, including the unsupported-type throw below, is logged and then
            // propagated to the caller.
            try {
                final Enum objectEnum = (Enum) value;
                final Class enumClass = (Class) type;

                // With a parser typed as OnEnumGenericParseListener<Color, Integer>, the constant
                // is mapped to an Integer and written through the Integer converter.
                final OnEnumGenericParseListener valueParser = sDBEnumCustomParsers.get(enumClass);
                if (valueParser != null) {
                    Object enumValueData = null;
                    final Class enumValueClass = getEnumValueTypeFromListener(valueParser.getClass());
                    // If the value class cannot be resolved or has no entry in sDBValueConverters,
                    // no column is written and the call fails.
                    final DBValueConverter<Object> valueConverter = enumValueClass == null ? null : (DBValueConverter<Object>) sDBValueConverters.get(enumValueClass);
                    if (valueConverter == null)
                        throw new UnsupportedOperationException("Type '" + (enumValueClass == null ? null : enumValueClass.getName()) + "' is not supported to set in ContentValues for enum value.");

                    // A null enum still reaches the converter with null data, so the boxed
                    // converters store SQL NULL.
                    if (objectEnum != null)
                        enumValueData = valueParser.getValue(objectEnum);

                    valueConverter.updateContentValues(enumClass, values, columnName, enumValueData);
                } else {
                    // Without a parser the round trip relies on toString returning the constant
                    // name, which Enum's default does and which valueOf expects when reading.
                    values.put(columnName, objectEnum != null ? objectEnum.toString() : null);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Cannot get enum value.", e);
                throw new IllegalArgumentException("Cannot get enum value.", e);
            }
        }
    };

    /**
     * Collections are stored as JSON array text. On read, the item class comes from the first
     * generic argument of the field's parameterized type, so a raw type cannot be read.
     */
    private static final DBValueConverter<Collection> sCollectionDBValueConverter = new DBValueConverter<Collection>() {

        @Override
        public Collection getValue(Type type, Cursor cursor, int columnIndex) {
            if (cursor.isNull(columnIndex))
                return null;

            final String value = cursor.getString(columnIndex);
            final Class itemType;
            if (type instanceof ParameterizedType) {
                itemType = ClassUtils.getFirstActualGenericType((ParameterizedType) type);
            } else {
                throw new IllegalArgumentException("String cannot be converted to Collection.");
            }

            try {
                return JSONUtils.convertToList(new JSONArray(value), itemType);
            } catch (JSONException e) {
                // A malformed stored array is logged and read as null rather than throwing, unlike
                // the JSON-serialization converter.
                Log.e(LOG_TAG, "Cannot convert value '" + value + "' to JSONArray.");
                return null;
            }
        }

        @Override
        public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
            if (value == null) {
                values.put(columnName, (String) null);
            } else {
                final JSONArray array = JSONUtils.toJSONArray((Collection) value);
                values.put(columnName, array == null ? null : array.toString());
            }
        }

    };

    /**
     * Chosen whenever the column type is FIELD_TYPE_BLOB, ahead of any other converter. Only
     * byte[] and String fields are accepted, and Strings are encoded as UTF-8 on write and decoded
     * the same way on read.
     */
    private static final DBValueConverter<Object> sBlobDbValueConverter = new DBValueConverter<Object>() {

        @Override
        public Object getValue(Type type, Cursor cursor, int columnIndex) {
            if (cursor.isNull(columnIndex))
                return null;

            final byte[] blob = cursor.getBlob(columnIndex);
            if (byte[].class.equals(type)) { // byte array
                return blob;
            } else if (String.class.equals(type)) { // String
                return new String(blob, CharsetCompat.UTF_8);
            } else {
                throw new IllegalArgumentException("BLOB now supports byte[] or String only.");
            }
        }

        @Override
        public void updateContentValues(Type type, ContentValues values, String columnName, Object value) {
            if (value == null) {
                values.put(columnName, (byte[]) null);
            } else {
                if (value instanceof byte[]) { // byte array
                    values.put(columnName, (byte[]) value);
                } else if (value instanceof String) { // String
                    values.put(columnName, ((String) value).getBytes(CharsetCompat.UTF_8));
                } else {
                    throw new IllegalArgumentException("BLOB now supports byte[] or String only.");
                }
            }
        }

    };

    /**
     * Cheap path for classes already in the cache; otherwise the full gather runs and its result
     * is cached there.
     */
    static ClassInfo registerClass(Class<?> clazz) {
        final ClassInfo existing = sClassInfoMap.get(clazz);
        if (existing != null)
            return existing;

        return gatherFieldInformationForRegister(clazz);
    }

    /**
     * Recursive builder: the superclass is registered first, so its ClassInfo is cached too and
     * its fields are reused. Then this class's declared fields are turned into FieldInfo entries,
     * sorted, and placed after the inherited ones. Fields without either annotation are ignored.
     */
    private static ClassInfo gatherFieldInformationForRegister(Class<?> clazz) {
        ClassInfo classInfo = sClassInfoMap.get(clazz);
        if (classInfo != null)
            return classInfo;

        ArrayList<FieldInfo> superFields = new ArrayList<FieldInfo>();
        // The walk stops at Object or at a null superclass, so Object itself is never registered.
        if (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class) {
            ClassInfo superClassInfo = gatherFieldInformationForRegister(clazz.getSuperclass());
            // Only the cached superclass list is copied, so its order is kept and no inherited
            // field is rebuilt.
            if (!ArrayUtils.isNullOrEmpty(superClassInfo.fields)) { // plus super class information
                superFields.addAll(superClassInfo.fields);
            }
        }

        DBColumn dbColumn;
        JSONProperty jsonProperty;
        final ArrayList<FieldInfo> fields = new ArrayList<FieldInfo>();
        // getDeclaredFields returns only this class's own fields; inherited fields come from
        // superFields, so none is listed twice.
        for (Field field : clazz.getDeclaredFields()) {
            final FieldInfo fieldInfo = new FieldInfo();
            final Class fieldJavaType = field.getType();
            Type fieldType = fieldJavaType;

            // A field can carry both annotations, and each fills its own part of the same
            // FieldInfo.
            for (Annotation annotation : field.getDeclaredAnnotations()) {
                if (annotation instanceof DBColumn) {
                    dbColumn = (DBColumn) annotation;
                    fieldInfo.dbColumn = dbColumn;
                    // Name precedence is value(), then name(), then a name derived from the field,
                    // e.g. field createdAt becomes created_at and field id becomes _id.
                    String columnName = dbColumn.value();
                    if (TextUtils.isEmpty(columnName)) {
                        columnName = dbColumn.name();
                    }

                    if (TextUtils.isEmpty(columnName)) {
                        fieldInfo.columnName = convertMemberNameToColumnName(field.getName());
                    } else {
                        fieldInfo.columnName = columnName;
                    }

                    // Inference order for an unspecified type: an enum with a custom parser takes
                    // the column type of the parser's value class; any other enum, and ArrayList,
                    // JSONObject or JSONArray fields, are STRING; other types come from
                    // sFieldTypeColumnTypeMap, or STRING when JSON-serialized, otherwise
                    // registration throws.
                    if (dbColumn.type() == Integer.MAX_VALUE) { // not specified column type
                        if (fieldJavaType.isEnum()) {
                            // Only a parser already in sDBEnumCustomParsers when the class is
                            // registered affects the column type, because the result is cached
                            // with the ClassInfo.
                            final OnEnumGenericParseListener enumParser = sDBEnumCustomParsers.get(fieldType);
                            if (enumParser != null) {
                                final Class enumValueClass = getEnumValueTypeFromListener(enumParser.getClass());
                                if (enumValueClass == null)
                                    throw new UnsupportedOperationException("Unsupported enum " + fieldJavaType.getName() + " for a database column");
                                if (!sFieldTypeColumnTypeMap.containsKey(enumValueClass))
                                    throw new UnsupportedOperationException("Unsupported " + enumValueClass.getName() + " of enum " + fieldJavaType.getName() + " for a database column");

                                fieldInfo.columnType = sFieldTypeColumnTypeMap.get(enumValueClass);
                            } else {
                                fieldInfo.columnType = Cursor.FIELD_TYPE_STRING;
                            }

                        } else if (!ArrayList.class.isAssignableFrom(fieldJavaType) && !JSONObject.class.isAssignableFrom(fieldJavaType) && !JSONArray.class.isAssignableFrom(fieldJavaType)) {
                            if (sFieldTypeColumnTypeMap.containsKey(fieldType)) {
                                fieldInfo.columnType = sFieldTypeColumnTypeMap.get(fieldType);
                            } else if (dbColumn.isJSONSerialization()) {
                                fieldInfo.columnType = Cursor.FIELD_TYPE_STRING;
                            } else {
                                throw new UnsupportedOperationException("Unsupported " + fieldJavaType.getName() + " for getting column type. Please specify type instead.");
                            }
                        } else {
                            fieldInfo.columnType = Cursor.FIELD_TYPE_STRING;
                        }
                    } else {
                        fieldInfo.columnType = dbColumn.type();
                    }
                    fieldInfo.dbIsNullable = dbColumn.isNullable();

                    // A primitive field cannot hold null, so it is never marked nullable, whatever
                    // the annotation says.
                    if (fieldInfo.dbIsNullable && fieldJavaType.isPrimitive()) {
                        fieldInfo.dbIsNullable = false;
                    }
                } else if (annotation instanceof JSONProperty) {
                    jsonProperty = (JSONProperty) annotation;
                    fieldInfo.jsonProperty = jsonProperty;
                    // guessJSONType also registers the default enum parser for EnumGenericParser
                    // enums as a side effect.
                    if (jsonProperty.type() == JSONVariableType.Unspecified) {
                        fieldInfo.jsonType = guessJSONType(fieldJavaType);
                    } else {
                        fieldInfo.jsonType = jsonProperty.type();
                    }
                    fieldInfo.jsonKey = JSONUtils.getJSONKey(fieldInfo.jsonProperty, field);

                    // An explicit parser name wins over dateFormat; with neither set,
                    // jsonDateParser stays unset.
                    if (!TextUtils.isEmpty(jsonProperty.jsonDateParser())) { // JSONDateParser explicitly specified by user
                        fieldInfo.jsonDateParser = getJSONDateParser(jsonProperty.jsonDateParser());
                    } else if (!TextUtils.isEmpty(jsonProperty.dateFormat())) { // JSONDateParser was built by specified format
                        fieldInfo.jsonDateParser = new SimpleJSONDateParser(jsonProperty.dateFormat(), jsonProperty.dateTimeZoneId());
                        ((SimpleJSONDateParser) fieldInfo.jsonDateParser).setAlternativeFormats(jsonProperty.dateFormatsAlt());
                    }
                }
            }

            // Fields with neither annotation are dropped here and never reach the converters or
            // column lists.
            if (fieldInfo.dbColumn != null || fieldInfo.jsonProperty != null) { // valid field
                fieldInfo.field = field;
                // The field's accessibility as found here is recorded in the FieldInfo.
                fieldInfo.isFieldAccessible = field.isAccessible();

                // Converter priority: BLOB column type, then ArrayList, then JSON serialization,
                // then enum, then an exact-class table lookup. The lookup yields null for a type
                // not in sDBValueConverters, e.g. a JSON-only field of a custom class.
                if (fieldInfo.columnType == Cursor.FIELD_TYPE_BLOB) { // BLOB column
                    fieldInfo.dbConverter = sBlobDbValueConverter;
                } else if (ArrayList.class.isAssignableFrom(fieldJavaType)) {
                    fieldInfo.dbConverter = sCollectionDBValueConverter;
                    // The generic type replaces the raw class so the collection converter can read
                    // the item class; converterFieldType below keeps this generic type.
                    fieldType = field.getGenericType();
                    if (fieldType instanceof ParameterizedType) {
                        fieldInfo.listItemType = ClassUtils.getFirstActualGenericType((ParameterizedType) fieldType);
                        // Enum list items get the same default parser registration as enum fields,
                        // so their JSON form can be converted.
                        if (fieldInfo.listItemType.isEnum()) {
                            tryRegisterEnumGenericParser(fieldInfo.listItemType);
                        }
                    }
                } else if (fieldInfo.dbColumn != null && fieldInfo.dbColumn.isJSONSerialization()) {
                    fieldInfo.dbConverter = sJSONSerializationColumnConverter;
                } else if (fieldJavaType.isEnum()) {
                    fieldInfo.dbConverter = sEnumDBValueConverter;
                    tryRegisterEnumGenericParser(fieldJavaType);
                } else {
                    fieldInfo.dbConverter = sDBValueConverters.get(fieldType);
                }
                fieldInfo.converterFieldType = fieldType;

                fields.add(fieldInfo);
            }
        }

        // Both constructor lookups are optional; getConstructor finds only public constructors,
        // and a missing one leaves the ClassInfo field null.
        classInfo = new ClassInfo();

        classInfo.dbTable = clazz.getAnnotation(DBTable.class);

        try {
            classInfo.constructorDefault = clazz.getConstructor();
        } catch (NoSuchMethodException e) {
        }

        try {
            classInfo.constructorJSONObject = clazz.getConstructor(JSONObject.class);
        } catch (NoSuchMethodException e) {
        }

        // A nested class named Columns supplies the valid column names from its static String
        // fields and its interfaces; if there is none, the names come from the fields instead.
        final Class[] innerClasses = clazz.getDeclaredClasses();
        Class columnNamesClass = null;
        for (Class cls : innerClasses) {
            if ("Columns".equals(cls.getSimpleName())) {
                columnNamesClass = cls;
            }
        }
        if (columnNamesClass != null) { // with Columns inner class
            classInfo.validColumnNames = gatherColumnNames(columnNamesClass);
        }

        // Order fields by @DBColumn's order and name ASC
        Collections.sort(fields, (lhs, rhs) -> {
            // Fields without @DBColumn compare equal among themselves, and Collections.sort is
            // stable, so they keep their declaration order. Column fields sort by order() and then
            // by name ignoring case, e.g. (order 1, "b"), (order 1, "A"), (order 0, "z") becomes
            // z, A, b.
            if (lhs.dbColumn == null && rhs.dbColumn == null) {
                return 0;
            } else if (lhs.dbColumn != null && rhs.dbColumn == null) { // fields that have @DBColumn come after the others
                return 1;
            } else if (lhs.dbColumn == null) {
                return -1;
            }

            int orderDiff = lhs.dbColumn.order() - rhs.dbColumn.order();
            if (orderDiff == 0) {
                orderDiff = lhs.columnName.compareToIgnoreCase(rhs.columnName);
            }
            return orderDiff;
        });

        // Put super fields into the beginning of fields list
        fields.addAll(0, superFields);
        // Inherited fields stay ahead of this class's own fields and keep their own sorted order;
        // the subclass's order() values are never compared with them.
        classInfo.fields = fields;

        // The fallback list is built after inherited fields were prepended, so it also contains
        // the superclass's column names, in field order.
        if (columnNamesClass == null && ArrayUtils.isNullOrEmpty(classInfo.validColumnNames)) {
            classInfo.validColumnNames = gatherColumnNames(fields);
        }

        // The cache is written last, so a throw earlier in registration leaves no entry and the
        // next call tries again.
        sClassInfoMap.put(clazz, classInfo);
        return classInfo;
    }

    /**
     * Branch order matters: enums are tested before the table and ArrayList before JSONObject.
     * Convertible types map to Unspecified, and any other class maps to Object.
     */
    private static JSONVariableType guessJSONType(Class fieldType) {
        if (fieldType.isEnum()) {
            tryRegisterEnumGenericParser(fieldType);
            return JSONVariableType.Enum;
        } else if (fieldType.isArray()) {
            return JSONVariableType.Array;
        } else if (ArrayList.class.isAssignableFrom(fieldType)) {
            return JSONVariableType.ArrayList;
        } else if (JSONObject.class.isAssignableFrom(fieldType)) {
            return JSONVariableType.JSONObject;
        } else if (JSONArray.class.isAssignableFrom(fieldType)) {
            return JSONVariableType.JSONArray;
        } else if (sFieldTypeJSONTypeMap.containsKey(fieldType)) {
            return sFieldTypeJSONTypeMap.get(fieldType);
        } else if (Convertible.class.isAssignableFrom(fieldType)) {
            return JSONVariableType.Unspecified;
        } else {
            return JSONVariableType.Object;
        }
    }

    /**
     * Resolves the literal in two steps: first as a short name, so "Foo" becomes
     * "com.drarerio.android.serialize.parser.FooJSONDateParser", then as a fully qualified class
     * name. The class needs a public no-argument constructor and must implement JSONDateParser,
     * otherwise IllegalArgumentException is thrown.
     */
    private static JSONDateParser getJSONDateParser(String jsonDateParser) {
        // Without a package name the short form is looked up with no prefix, e.g. "Foo" as
        // "FooJSONDateParser".
        final Package p = JSONDateParser.class.getPackage();
        final String prefix = p == null ? "" : p.getName() + ".";
        final String predefinedClassName = prefix + jsonDateParser + "JSONDateParser";

        final Class parserClass;
        Class predefined = null;
        try {
            predefined = Class.forName(predefinedClassName);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Cannot find " + predefinedClassName, e);
        }

        // The literal is tried as a fully qualified name only when the short-form lookup found
        // nothing; a miss in both lookups ends in the IllegalArgumentException below.
        if (predefined == null) {
            try {
                predefined = Class.forName(jsonDateParser);
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "Cannot find " + predefinedClassName, e);
            }
        }

        parserClass = predefined;
        if (parserClass == null)
            throw new IllegalArgumentException("Invalid JSONDateParser literal: " + jsonDateParser);

        try {
            // A new parser instance is created for each field that names it, so parsers are not
            // shared between fields.
            final Object parserObject = parserClass.getConstructor().newInstance();
            if (parserObject instanceof JSONDateParser) {
                return (JSONDateParser) parserObject;
            } else {
                throw new IllegalArgumentException("'" + jsonDateParser + "' must refer to a class implemented JSONDateParser");
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Cannot find default constructor JSONDateParser of '" + jsonDateParser + "'.");
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot instantiate JSONDateParser for '" + jsonDateParser + "'.");
        }
    }

    /**
     * Collects constant column names from a Columns holder class. Names from its interfaces are
     * added first, so inherited names come first in iteration order. field.get(null) works only
     * for static fields; instance or non-String fields throw, are logged and skipped. Nulls and
     * "_count" are excluded.
     */
    static Set<String> gatherColumnNames(Class clazz) {
        final Set<String> validColumnNames = instantiateInsertionOrderSet();

        final Class[] intfs = clazz.getInterfaces();
        if (intfs.length > 0) {
            for (Class intf : intfs) {
                validColumnNames.addAll(gatherColumnNames(intf));
            }
        }

        String validColumnName;
        final Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            try {
                validColumnName = (String) field.get(null);
                if (validColumnName != null && !"_count".equals(validColumnName)) {
                    validColumnNames.add(validColumnName);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Cannot get columnName.", e);
            }
        }

        return validColumnNames;
    }

    /**
     * A LinkedHashSet drops duplicates and keeps first-insertion order, so the column lists keep
     * declaration and sort order.
     */
    static Set<String> instantiateInsertionOrderSet() {
        return new LinkedHashSet<>();
    }

    /**
     * Builds the valid column set from the resolved FieldInfo list; JSON-only fields have no
     * column name and no dbColumn, so they add nothing.
     */
    private static Set<String> gatherColumnNames(ArrayList<FieldInfo> fields) {
        final Set<String> columns = instantiateInsertionOrderSet();

        if (ArrayUtils.isNullOrEmpty(fields))
            return columns;

        for (FieldInfo fieldInfo : fields) {
            if (!TextUtils.isEmpty(fieldInfo.columnName)) {
                columns.add(fieldInfo.columnName);
            } else if (fieldInfo.dbColumn != null) {
                String columnName = fieldInfo.dbColumn.value();
                if (TextUtils.isEmpty(columnName)) {
                    columnName = fieldInfo.dbColumn.name();
                }
                columns.add(columnName);
            }
        }

        return columns;
    }

    /**
     * Each upper-case ASCII letter becomes '_' plus its lower case, e.g. userName becomes
     * user_name and userID becomes user_i_d; other characters, including non-ASCII capitals, are
     * copied unchanged. Results are cached in both directions.
     */
    private static String convertMemberNameToColumnName(String memberName) {
        if (memberName == null || memberName.length() == 0)
            return memberName;

        if ("id".equals(memberName)) // for id specifically
            return "_id";

        String columnName = sMemberNameColumnNameMaps.get(memberName);
        if (columnName == null) {
            final StringBuilder sb = new StringBuilder();
            char ch;
            for (int i = 0; i < memberName.length(); ++i) {
                ch = memberName.charAt(i);
                if ('A' <= ch && ch <= 'Z') {
                    // Locale.ENGLISH keeps the lower-casing independent of the device locale,
                    // where a locale-specific mapping could turn 'I' into a dotless i.
                    sb.append(("_" + ch).toLowerCase(Locale.ENGLISH)); // upper case letter becomes '_' plus its lower case
                } else {
                    sb.append(ch);
                }
            }
            columnName = sb.toString();
            sMemberNameColumnNameMaps.put(memberName, columnName);
        }

        if (!sColumnNameMemberNameMaps.containsKey(columnName)) { // save mapping
            sColumnNameMemberNameMaps.put(columnName, memberName);
        }

        return columnName;
    }

    /**
     * Types without a converter fall back to reading the column as a String.
     */
    private static Object getValueFromCursorByClass(Cursor cursor, int columnIndex, Class<?> valueClass) {
        final DBValueConverter<?> selector = sDBValueConverters.get(valueClass);
        if (selector == null)
            return cursor.getString(columnIndex);
        return selector.getValue(valueClass, cursor, columnIndex);
    }

    /**
     * Finds V in OnEnumGenericParseListener<T, V> for a parser class. It checks each parameterized
     * generic interface directly, recurses into its raw type for interfaces that extend the
     * listener, then tries the superclass. Interfaces used without type arguments are skipped.
     * Only non-null results are cached, so a failed lookup is repeated on each call. Example: a
     * class implementing OnEnumGenericParseListener<Color, Integer> resolves to Integer.
     */
    private static Class<?> getEnumValueTypeFromListener(Class<?> parserClass) {
        Class result = sEnumParseListenerValueTypeMap.get(parserClass);
        if (result != null)
            return result;

        final Type[] interfaces = parserClass.getGenericInterfaces();
        if (interfaces.length > 0) {
            for (Type intf : interfaces) {
                if (intf instanceof ParameterizedType) {
                    final ParameterizedType paramIntf = (ParameterizedType) intf;
                    final Class rawType = (Class) paramIntf.getRawType();
                    if (rawType.equals(OnEnumGenericParseListener.class)) {
                        // Index 1 is V, the stored value type; index 0 is the enum type.
                        result = (Class<?>) paramIntf.getActualTypeArguments()[1];
                        break;
                    } else {
                        result = getEnumValueTypeFromListener(rawType);
                        if (result != null)
                            break;
                    }
                }
            }
        }

        final Class superClass = parserClass.getSuperclass();
        if (result == null && superClass != null && !superClass.equals(Object.class)) {
            result = getEnumValueTypeFromListener(superClass);
        }

        if (result != null) {
            sEnumParseListenerValueTypeMap.put(parserClass, result);
        }
        return result;
    }

    /**
     * Enum targets first get the default parser registration and then go through
     * sEnumDBValueConverter; every other type uses the exact-class table or a String read.
     */
    static <RESULT> RESULT getValueFromCursor(Cursor cursor, int columnIndex, Class<RESULT> varType) {
        if (varType.isEnum()) {
            tryRegisterEnumGenericParser((Class<? extends Enum>) varType);
            return (RESULT) sEnumDBValueConverter.getValue(varType, cursor, columnIndex);
        }
        return (RESULT) getValueFromCursorByClass(cursor, columnIndex, varType);
    }

    /**
     * Try to register default enum generic parser.
     */
    private static void tryRegisterEnumGenericParser(Class<? extends Enum> enumClass) {
        // Registers only enums that implement EnumGenericParser and that JSONUtils does not
        // already report as registered, so an existing registration is left in place.
        if (EnumGenericParser.class.isAssignableFrom(enumClass) && !JSONUtils.isEnumRegistered(enumClass)) {
            JSONUtils.registerEnumClass(enumClass, new SimpleEnumParseListener(enumClass));
        }
    }

    /**
     * Maps each constant to and from the value given by its own EnumGenericParser.getValue.
     */
    private static class SimpleEnumParseListener<T extends Enum<T> & EnumGenericParser<T, V>, V> implements OnEnumGenericParseListener<T, V> {

        private final Class<T> clazz;

        /**
         * Simple enum parse listener with an enum class implemented {@link EnumGenericParser}.
         *
         * @param clazz enum class
         */
        SimpleEnumParseListener(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public T getEnum(Object dbValue) {
            // Linear scan over the constants; a null value from the column matches a constant
            // whose value is null.
            final T[] enums = this.clazz.getEnumConstants();
            if (enums != null) {
                for (T enu : enums) {
                    final V enumValue = enu.getValue();
                    // The match uses equals, so the read value must have the same boxed class as
                    // V, e.g. Integer 1 does not equal Long 1.
                    if (enumValue == null && dbValue == null || enumValue != null && enumValue.equals(dbValue))
                        return enu;
                }
                // When no constant matches, the result comes from the first constant's
                // getDefaultValue, not from a null.
                return (T) enums[0].getDefaultValue(); // default value as given by the first constant
            }
            return null;
        }

        @Override
        public V getValue(T enu) {
            // A null enum maps to a null value, which the enum converter then stores as SQL NULL.
            return enu == null ? null : enu.getValue();
        }
    }

}
