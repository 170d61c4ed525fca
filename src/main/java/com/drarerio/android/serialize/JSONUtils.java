/*
 * Maps Java objects to org.json trees and back by reflection, and also builds org.json trees from
 * streamed JsonReader input. Object conversion starts with registerClass, whose ClassInfo supplies
 * the constructors and a FieldInfo for each field (JSON key, JSONVariableType, item type, date
 * parser). Each field is then routed by its JSONVariableType to a basic converter, the date
 * parser, the enum path, or a recursive object, list or array conversion. Every call shares three
 * static pieces of state: custom enum parsers, basic converters keyed by exact Java class, and a
 * replaceable default date parser. Registrations therefore affect all conversions made after them.
 */
package com.drarerio.android.serialize;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import androidx.collection.LongSparseArray;

import com.drarerio.android.serialize.annotation.JSONProperty;
import com.drarerio.android.serialize.annotation.JSONVariableType;
import com.drarerio.android.serialize.parser.JSONDateParser;
import com.drarerio.android.serialize.parser.OnEnumGenericParseListener;
import com.drarerio.android.serialize.parser.UTCJSONDateParser;
import com.drarerio.android.util.Convertible;
import com.drarerio.data.IEntity;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains static methods for general JSON related operations.
 */
public final class JSONUtils extends ModelDataCache {

    private static final String LOG_TAG = JSONUtils.class.getSimpleName();
    /**
     * Custom parsers for specific enum types.
     */
    private static final HashMap<Class, OnEnumGenericParseListener> sEnumCustomParsers = new HashMap<>();
    /**
     * Basic converters for various Java classes.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final HashMap<Class, JSONValueConverter> sBasicConverters = new HashMap<Class, JSONValueConverter>() {
        {
            // Every lookup in this class uses getClass() of a value, and that is never a primitive
            // class. Of these keys, only the boxed and reference ones are ever matched here. A
            // subclass of a listed class gets no converter and falls through to object conversion.
            put(char.class, new Converters.JSONString());
            put(Character.class, new Converters.JSONString());
            put(String.class, new Converters.JSONString());

            put(Boolean.class, new Converters.JSONBoolean());
            put(boolean.class, new Converters.JSONBoolean());

            put(Double.class, new Converters.JSONDouble());
            put(double.class, new Converters.JSONDouble());
            // add float and double types to Double converter as Double is biggest float type in Java.
            put(Float.class, new Converters.JSONDouble());
            put(float.class, new Converters.JSONDouble());

            put(Long.class, new Converters.JSONLong());
            put(long.class, new Converters.JSONLong());

            // add int and other integer type
            put(Integer.class, new Converters.JSONInt());
            put(int.class, new Converters.JSONInt());
            // Short and Byte share the int converter, so they are written and read through the
            // same path as Integer.
            put(Short.class, new Converters.JSONInt());
            put(short.class, new Converters.JSONInt());
            put(Byte.class, new Converters.JSONInt());
            put(byte.class, new Converters.JSONInt());

            // convert java.util.Date to JSON string value.
            put(java.util.Date.class, new Converters.JSONString());
        }
    };
    /**
     * Default parser for date and time type.
     */
    private static com.drarerio.android.serialize.parser.JSONDateParser sDateParser = new UTCJSONDateParser();

    /**
     * Registers custom parser of specific enum type with target enum type.
     *
     * @param enumClass         Enum type to process.
     * @param customGenericEnum Custom parser for enum.
     */
    public static <T extends Enum<?>> void registerEnumClass(
            Class<T> enumClass, OnEnumGenericParseListener<T, ?> customGenericEnum) {
        // A null parser is ignored, so an earlier registration for the same enum stays in place. A
        // non-null parser replaces any earlier one for that class.
        if (customGenericEnum != null) {
            sEnumCustomParsers.put(enumClass, customGenericEnum);
        }
    }

    /**
     * Determines whether custom parser has been registered for target enum type.
     *
     * @param enumClass Enum type to process.
     */
    public static <T extends Enum<?>> boolean isEnumRegistered(Class<T> enumClass) {
        return sEnumCustomParsers.containsKey(enumClass);
    }

    /**
     * Set default date and time parser.
     */
    public static void registerDateParser(com.drarerio.android.serialize.parser.JSONDateParser dateParser) {
        // Replaces the parser used by formatDate(Date), parseDate(String), and every overload that
        // is given a null parser. The change applies to all later calls.
        sDateParser = dateParser;
    }

    /**
     * Formats the date type value. Methed uses registered default date parser to format the date to a formatted string.
     *
     * @see #registerDateParser(com.drarerio.android.serialize.parser.JSONDateParser)
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }

        return sDateParser.format(date);
    }

    /**
     * Formats the date type value. Methed uses given date parser to format the date to a formatted string.
     */
    public static String formatDate(com.drarerio.android.serialize.parser.JSONDateParser dateParser, Date date) {
        if (date == null) {
            return null;
        }

        // A null parser falls back to the registered default, so callers can pass a field's
        // optional parser unchanged.
        return dateParser == null ? JSONUtils.formatDate(date) : dateParser.format(date);
    }

    /**
     * parses the formatted date string. Methed uses registered default date parser to parse the formatted date string.
     */
    public static Date parseDate(String dateString) {
        // Both null and empty strings yield null without reaching the parser.
        return TextUtils.isEmpty(dateString) ? null : sDateParser.parse(dateString);
    }

    /**
     * parses the formatted date string. Methed uses given date parser to parse the formatted date string.
     */
    public static Date parseDate(com.drarerio.android.serialize.parser.JSONDateParser dateParser, String dateString) {
        // Only null short-circuits here. An empty string is handed to a given parser. Without a
        // parser it goes to parseDate(String), which returns null for it.
        return dateString == null ? null : dateParser == null ? parseDate(dateString) : dateParser.parse(dateString);
    }

    public static Object opt(JSONObject jo, String key) throws JSONException {
        return opt(jo, key, null);
    }

    public static Object opt(JSONObject jo, String key, Object defaultValue) throws JSONException {
        // isNull is true both for a missing key and for a JSON null, so either one yields
        // defaultValue. Any other value is returned as get gives it, with no coercion.
        return jo.isNull(key) ? defaultValue : jo.get(key);
    }

    public static String optString(JSONObject jo, String key) throws JSONException {
        return optString(jo, key, null);
    }

    public static String optString(JSONObject jo, String key, String defaultValue) throws JSONException {
        // The typed variants follow the same missing-or-null rule but use org.json's coercing
        // getters. Those throw JSONException when a present value cannot be converted.
        return jo.isNull(key) ? defaultValue : jo.getString(key);
    }

    public static Double optDouble(JSONObject jo, String key) throws JSONException {
        return optDouble(jo, key, null);
    }

    public static Double optDouble(JSONObject jo, String key, Double defaultValue) throws JSONException {
        // getDouble also accepts numeric text such as "2.5". Non-numeric text throws JSONException
        // instead of falling back to defaultValue.
        return jo.isNull(key) ? defaultValue : jo.getDouble(key);
    }

    public static Long optLong(JSONObject jo, String key) throws JSONException {
        return optLong(jo, key, null);
    }

    public static Long optLong(JSONObject jo, String key, Long defaultValue) throws JSONException {
        return jo.isNull(key) ? defaultValue : jo.getLong(key);
    }

    public static Integer optInt(JSONObject jo, String key) throws JSONException {
        return optInt(jo, key, null);
    }

    public static Integer optInt(JSONObject jo, String key, Integer defaultValue) throws JSONException {
        return jo.isNull(key) ? defaultValue : jo.getInt(key);
    }

    public static Boolean optBoolean(JSONObject jo, String key) throws JSONException {
        return optBoolean(jo, key, null);
    }

    public static Boolean optBoolean(JSONObject jo, String key, Boolean defaultValue) throws JSONException {
        return jo.isNull(key) ? defaultValue : jo.getBoolean(key);
    }

    public static <T extends Enum<T>> T optEnum(JSONObject jo, String key, Class<T> enumType) throws JSONException {
        // The string must match a constant name exactly, or Enum.valueOf throws
        // IllegalArgumentException. Parsers registered through registerEnumClass are not consulted
        // on this path.
        return jo.isNull(key) ? null : Enum.valueOf(enumType, jo.getString(key));
    }

    public static long[] parseLongArray(JSONObject jo, String key) throws JSONException {
        // A missing or null key gives null, not an empty array.
        if (jo.isNull(key)) {
            return null;
        }

        JSONArray array = jo.getJSONArray(key);
        // The result is sized to the JSON array. getLong throws JSONException on the first item
        // that is not numeric.
        long[] longArray = new long[array.length()];
        for (int i = 0; i < array.length(); i++) {
            longArray[i] = array.getLong(i);
        }

        return longArray;
    }

    @SafeVarargs
    public static <T> JSONArray toJSONArray(T... datas) {
        // Unlike the Collection overload, a null or empty argument list yields null rather than an
        // empty array.
        if (datas == null || datas.length == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (T data : datas) {
            if (data == null) {
                // A null element keeps its slot, so indexes in the result match the input.
                jsonArray.put(null);
            } else if (data instanceof Enum) {

                // Enums go through toEnumJSON with their runtime class, so a parser registered for
                // that class decides the written value.
                jsonArray.put(toEnumJSON((Enum<?>) data, data.getClass()));

            } else {

                // Exact-class lookup: a String, Boolean or boxed number uses its converter with no
                // FieldInfo. Anything else is serialized field by field through toJSONObject.
                JSONValueConverter converter = sBasicConverters.get(data.getClass());
                if (converter != null) {
                    jsonArray.put(converter.convertToJSONValue(null, data));
                } else {
                    jsonArray.put(toJSONObject(data));
                }

            }
        }

        return jsonArray;
    }

    public static <T> JSONArray toJSONArray(Collection<T> datas) {
        if (datas == null) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        // An empty collection gives an empty JSONArray, while null gives null. Callers can tell
        // "none" from "empty" this way.
        if (datas.size() == 0) {
            return jsonArray;
        }

        for (T data : datas) {
            if (data == null) {
                jsonArray.put(null);
            } else if (data instanceof Enum) {

                jsonArray.put(toEnumJSON((Enum<?>) data, data.getClass()));

            } else {

                JSONValueConverter converter = sBasicConverters.get(data.getClass());
                if (converter != null) {
                    jsonArray.put(converter.convertToJSONValue(null, data));
                } else {
                    jsonArray.put(toJSONObject(data));
                }

            }
        }

        return jsonArray;
    }

    public static JSONArray convertArrayToJSONArray(Object array) {
        if (array == null) {
            return null;
        } else if (!array.getClass().isArray()) {
            // Any Java array is accepted, primitive or not. Only non-array arguments are rejected.
            throw new IllegalArgumentException("'array' is not primitive array.");
        }

        JSONArray jsonArray = new JSONArray();
        int arrayLength = Array.getLength(array);
        if (arrayLength == 0) {
            return jsonArray;
        }

        for (int i = 0; i < arrayLength; i++) {
            // Array.get boxes primitive elements. For example, int[]{1, 2} yields Integer 1 and
            // Integer 2, which then match the Integer converter.
            Object value = Array.get(array, i);
            if (value == null) {
                jsonArray.put(null);
            } else {

                JSONValueConverter converter = sBasicConverters.get(value.getClass());
                if (converter != null) {
                    jsonArray.put(converter.convertToJSONValue(null, value));
                } else {
                    jsonArray.put(toJSONObject(value));
                }

            }
        }

        return jsonArray;
    }

    public static boolean isNullOrEmpty(JSONArray jsonArray) {
        return jsonArray == null || jsonArray.length() == 0;
    }

    public static boolean hasData(JSONArray jsonArray) {
        return !isNullOrEmpty(jsonArray);
    }

    public static <T> void convertToList(final Collection<T> list, JSONArray jsonArray, Class<T> dataClass)
            throws JSONException {
        // Items are appended in array order. Accepting any Collection is what lets the HashSet and
        // TreeSet variants below reuse this method.
        convertToMultipleItems(new MultipleItemsParser<Collection<T>, T>(list) {
            @Override
            void add(int index, T data) {
                items.add(data);
            }
        }, jsonArray, dataClass);
    }

    public static <T> ArrayList<T> convertToList(JSONArray jsonArray, Class<T> dataClass) throws JSONException {
        // A null array gives null rather than an empty list.
        if (jsonArray == null) {
            return null;
        }

        ArrayList<T> list = new ArrayList<>();
        JSONUtils.convertToList(list, jsonArray, dataClass);

        return list;
    }

    public static <T> void convertToArray(final T[] array, JSONArray jsonArray, Class<T> dataClass)
            throws JSONException {
        // Item i is written to slot i, so the array needs at least jsonArray.length() slots or
        // ArrayIndexOutOfBoundsException follows. Extra slots keep their contents.
        convertToMultipleItems(new MultipleItemsParser<T[], T>(array) {
            @Override
            void add(int index, T data) {
                items[index] = data;
            }
        }, jsonArray, dataClass);
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] convertToArray(JSONArray jsonArray, Class<T> dataClass) throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        // Array.newInstance creates a real array whose runtime component type is dataClass and
        // whose length matches the JSON array. That makes the T[] cast valid.
        T[] array = (T[]) Array.newInstance(dataClass, jsonArray.length());
        JSONUtils.convertToArray(array, jsonArray, dataClass);

        return array;
    }

    public static <T extends IEntity> void convertToLongSparseArray(final LongSparseArray<T> array,
                                                                    JSONArray jsonArray, Class<T> dataClass) throws JSONException {
        convertToMultipleItems(new MultipleItemsParser<LongSparseArray<T>, T>(array) {
            @Override
            void add(int index, T data) {
                // Null items are dropped because they have no id. Items sharing an id keep only
                // the last one, since put replaces the earlier entry.
                if (data != null) {
                    items.put(data.getId(), data);
                }
            }
        }, jsonArray, dataClass);
    }

    public static <T extends IEntity> LongSparseArray<T> convertToLongSparseArray(JSONArray jsonArray, Class<T> dataClass)
            throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        LongSparseArray<T> array = new LongSparseArray<>();
        JSONUtils.convertToLongSparseArray(array, jsonArray, dataClass);

        return array;
    }

    /**
     * Lets convertToMultipleItems fill lists, arrays and sparse arrays with one loop. items is the
     * target container, and add stores one converted element, given its index in the source array.
     */
    private static abstract class MultipleItemsParser<M, T> {
        M items;

        MultipleItemsParser(M items) {
            this.items = items;
        }

        abstract void add(int index, T data);
    }

    @SuppressWarnings("unchecked")
    private static <M, T> void convertToMultipleItems(MultipleItemsParser<M, T> parser, JSONArray jsonArray,
                                                      Class<T> dataClass) throws JSONException {
        // Convertible targets take each item exactly as get returns it, object or scalar, through
        // the type's Object constructor. This branch skips the null check that the other branch
        // makes.
        if (Convertible.class.isAssignableFrom(dataClass)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                parser.add(i, JSONUtils.getConvertible(dataClass, jsonArray.get(i)));
            }
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.isNull(i)) {
                    // A null slot is reported as null so that position-based containers stay
                    // aligned. The sparse-array adapter discards it.
                    parser.add(i, null);
                    continue;
                }

                Object object = jsonArray.get(i);
                if (object instanceof JSONObject) {
                    // A JSON object item is built the same way as in convertToObject. A
                    // constructor taking JSONObject wins; otherwise the no-arg constructor is used
                    // and the annotated fields are filled.
                    ClassInfo classInfo = registerClass(dataClass);
                    if (classInfo.constructorJSONObject != null) {
                        // Constructor with parameter of JSONObject found.
                        try {
                            T variable = (T) classInfo.constructorJSONObject.newInstance(jsonArray.get(i));
                            parser.add(i, variable);
                        } catch (Exception e) {
                            throw new UnsupportedOperationException("Cannot initialize instance with parameter "
                                    + "JSONObject for " + dataClass.getName() + ".", e);
                        }
                    } else if (classInfo.constructorDefault != null) {
                        // constructor without any parameters found.
                        T variable;
                        try {
                            variable = (T) classInfo.constructorDefault.newInstance();
                        } catch (Exception e) {
                            throw new UnsupportedOperationException("Cannot initialize instance without any "
                                    + "parameters for " + dataClass.getName() + ".", e);
                        }

                        // Setup member variables corresponding to JSON data.
                        JSONUtils.updateMemberVariables(variable, jsonArray.getJSONObject(i), dataClass,
                                classInfo.fields);
                        parser.add(i, variable);
                    } else {
                        throw new JSONSerializeException("Cannot get constructor for " + dataClass.getName() + ".");
                    }
                } else {
                    // Scalar items become enums through getEnumValue. Other scalars use the
                    // converter chosen by the JSON value's own class, with dataClass passed along
                    // as the target. For example, a JSON 5 read into Long.class goes through the
                    // Integer converter.
                    if (dataClass.isEnum()) {
                        parser.add(i, (T) JSONUtils.getEnumValue(object, dataClass));
                    } else {
                        JSONValueConverter converter = sBasicConverters.get(object.getClass());
                        // A scalar whose class has no converter, such as a nested JSONArray item,
                        // cannot be converted and stops the whole conversion.
                        if (converter == null) {
                            throw new UnsupportedOperationException("Cannot convert JSONArray item to '"
                                    + dataClass.getName() + "'.");
                        }
                        try {
                            parser.add(i, (T) converter.convertToFieldValue(dataClass, object));
                        } catch (ClassCastException e) {
                            throw new UnsupportedOperationException("Conversion problem for " + dataClass.getName()
                                    + ", value is " + jsonArray.get(i) + ".", e);
                        }
                    }
                }
            }
        }
    }

    public static JSONArray convertMapToJSON(Map<String, String> map) throws JSONException {
        // A null or empty map gives null. Each entry becomes {"Key": k, "Value": v}, the shape
        // convertJSONToMap reads back, in the map's iteration order.
        if (map == null || map.size() <= 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        Set<Entry<String, String>> entrySet = map.entrySet();
        for (Entry<String, String> entrySets : entrySet) {
            JSONObject jo = new JSONObject();
            jo.put("Key", entrySets.getKey());
            // org.json's put removes the key when the value is null. An entry with a null value is
            // therefore written without "Value", and convertJSONToMap's getString throws on it.
            jo.put("Value", entrySets.getValue());
            jsonArray.put(jo);
        }
        return jsonArray;
    }

    public static Map<String, String> convertJSONToMap(JSONObject jsonObject, String fieldName) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        Map<String, String> map = null;
        // A missing or null field gives a null map, not an empty one. Duplicate keys keep the last
        // value. An entry lacking "Key" or "Value" makes getString throw JSONException.
        if (!jsonObject.isNull(fieldName)) {
            map = new HashMap<>();
            JSONArray jsonArray = jsonObject.getJSONArray(fieldName);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                map.put(jo.getString("Key"), jo.getString("Value"));
            }
        }
        return map;
    }

    public static <T> HashSet<T> convertToHashSet(JSONArray jsonArray, Class<T> dataClass) throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        HashSet<T> set = new HashSet<>();
        // Duplicate items collapse by equals, so the set can be smaller than the JSON array.
        JSONUtils.convertToList(set, jsonArray, dataClass);

        return set;
    }

    public static <T extends Comparable<T>> TreeSet<T> convertToTreeSet(JSONArray jsonArray, Class<T> dataClass)
            throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        TreeSet<T> set = new TreeSet<>();
        // Items are ordered by their natural ordering. A null item makes TreeSet.add throw
        // NullPointerException.
        JSONUtils.convertToList(set, jsonArray, dataClass);

        return set;
    }

    public static <T> T convertToObject(JSONObject jo, Class<T> dataClass) {
        ClassInfo classInfo = registerClass(dataClass);
        // registerClass supplies the constructors and field list used by the private overload.
        return convertToObject(jo, dataClass, classInfo);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convertToObject(JSONObject jo, Class<T> dataClass, ClassInfo classInfo) {
        T dataObj;
        // The JSONObject constructor takes precedence and receives the whole object. Fields are
        // not filled afterwards in that case.
        if (classInfo.constructorJSONObject != null) {
            // Constructor with parameter of JSONObject found.
            try {
                dataObj = (T) classInfo.constructorJSONObject.newInstance(jo);
            } catch (Exception e) {
                throw new UnsupportedOperationException("Cannot initialize instance with parameter " + "JSONObject.",
                        e);
            }
        } else if (classInfo.constructorDefault != null) {
            // constructor without any parameters found.
            try {
                dataObj = (T) classInfo.constructorDefault.newInstance();
            } catch (Exception e) {
                throw new UnsupportedOperationException("Cannot initialize instance without any parameters.", e);
            }

            // Setup member variables corresponding to JSON data.
            JSONUtils.updateMemberVariables(dataObj, jo, dataClass, classInfo.fields);
        } else {
            // With neither supported constructor available, no instance can be made, so conversion
            // fails.
            throw new JSONSerializeException("Cannot get constructor for " + dataClass.getName() + ".");
        }

        return dataObj;
    }

    public static <T> void updateMemberVariables(T dataObj, JSONObject jo) {
        // Fills an existing instance using its runtime class's field list. Fields without a value
        // in jo are left untouched.
        ClassInfo classInfo = registerClass(dataObj.getClass());
        updateMemberVariables(dataObj, jo, dataObj.getClass(), classInfo.fields);
    }

    private static <T> void updateMemberVariables(T dataObj, JSONObject jo, Class<?> dataClass,
                                                  ArrayList<FieldInfo> fieldInfoes) {
        // Only fields with a JSONProperty annotation are read. A null result (missing key or JSON
        // null) leaves the field's current value, so defaults set by the constructor survive.
        for (FieldInfo fieldInfo : fieldInfoes) {
            final Field field = fieldInfo.field;
            try {
                JSONProperty pro = fieldInfo.jsonProperty;
                if (pro != null) {
                    Object fieldValue;
                    fieldValue = JSONUtils.getValueFromJSONObject(jo, fieldInfo, dataClass);
                    if (fieldValue != null) {
                        // request accessibility
                        fieldInfo.requestAccessibility();
                        try {
                            field.set(dataObj, fieldValue);
                        } catch (IllegalAccessException | RuntimeException e) {
                            String errMsg = "Cannot set member variable. (" + dataClass.getName() + "."
                                    + field.getName() + ")";
                            Log.e(LOG_TAG, errMsg, e);
                            throw new JSONSerializeException(errMsg, e);
                        }
                        // release accessibility request
                        fieldInfo.releaseAccessibility();
                    }
                }
            } catch (JSONException e) {
                // JSONException here comes from typed getters. For example, an Object-typed field
                // whose key holds a string makes getJSONObject throw, and the error is reported
                // with the class and field name.
                throw new JSONSerializeException("Cannot get value for " + dataClass.getName() + "."
                        + field.getName(), e);
            } catch (NullPointerException e) {
                throw new JSONSerializeException("Null pointer reference on " + dataClass.getName() + "."
                        + field.getName(), e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T getConvertible(Class<T> dataClass, Object value) throws JSONException {
        if (value == null) {
            return null;
        }

        T data;
        try {
            // getConstructor finds only a public constructor taking exactly Object. Both a missing
            // constructor and a failing one are logged and reported as JSONException, so
            // JSON-reading callers handle a single exception type.
            Constructor<T> con = dataClass.getConstructor(Object.class);
            try {
                data = con.newInstance(value);
            } catch (Exception e) {
                Log.e(JSONUtils.class.getSimpleName(), "Cannot initialize: " + dataClass.getName(), e);
                throw new JSONException("Cannot initialize: " + dataClass.getName());
            }
        } catch (NoSuchMethodException e) {
            Log.w(JSONUtils.class.getSimpleName(), "Cannot get constructor with Object as parameter for:"
                    + dataClass.getName(), e);
            throw new JSONException("Cannot get constructor with Object as parameter for: " + dataClass.getName());
        }

        return data;
    }

    public static Object optValue(JSONObject jsonObject, String keyToFind, Class<?> dataClass)
            throws JSONException {
        // Reads one key the way this class's field mapping would, without building an instance.
        // The first FieldInfo whose jsonKey equals keyToFind decides the result; with no match the
        // result is null.
        ClassInfo classInfo = registerClass(dataClass);

        Object fieldValue = null;
        for (FieldInfo fieldInfo : classInfo.fields) {
            if (keyToFind.equals(fieldInfo.jsonKey)) {
                fieldValue = JSONUtils.getValueFromJSONObject(jsonObject, fieldInfo, dataClass);
                break;
            }
        }

        return fieldValue;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object getValueFromJSONObject(JSONObject jsonObject, FieldInfo fieldInfo, Class<?> dataClass)
            throws JSONException {
        String keyName = fieldInfo.jsonKey;

        Object fieldValue = null;
        JSONValueConverter converter = null;

        // Scalar types fetch the raw value and pick a converter by the JSON value's runtime class.
        // Structured types build their result and return at once, skipping the conversion step
        // below.
        switch (fieldInfo.jsonType) {

            case String:
            case Boolean:
            case Double:
            case Int:
            case Long:
                // For example, an Int field holding 3 in JSON gets the Integer converter. If the
                // JSON holds "3", the String converter is chosen instead, and that converter turns
                // it into the field value.
                fieldValue = jsonObject.isNull(keyName) ? null : jsonObject.get(keyName);
                if (fieldValue != null) {
                    converter = sBasicConverters.get(fieldValue.getClass());
                }

                break;
            case Date:
                // The field's own date parser is used, or the default when it has none. A missing
                // or null key gives null.
                fieldValue = parseDate(fieldInfo.jsonDateParser, optString(jsonObject, keyName));
                break;
            case Enum:
                Object enumObj = JSONUtils.opt(jsonObject, keyName);
                // The raw value, string or not, is handed to getEnumValue together with the
                // field's declared type.
                return enumObj == null ? null : JSONUtils.getEnumValue(enumObj, fieldInfo.field.getType());
            case Object:
                return jsonObject.isNull(keyName) ? fieldValue : JSONUtils.convertToObject(
                        jsonObject.getJSONObject(keyName), fieldInfo.field.getType());
            case ArrayList:
                return jsonObject.isNull(keyName) ? fieldValue : JSONUtils.convertToList(
                        jsonObject.getJSONArray(keyName), fieldInfo.listItemType);
            case Array:
                return jsonObject.isNull(keyName) ? fieldValue : JSONUtils.convertToArray(
                        jsonObject.getJSONArray(keyName), fieldInfo.listItemType);
            case JSONObject:
                // optJSONObject and optJSONArray return null for a missing key or a value of
                // another type, rather than throwing.
                return jsonObject.optJSONObject(keyName);
            case JSONArray:
                return jsonObject.optJSONArray(keyName);

        }

        // Dates reach this step with no converter chosen, so the JSONVariableType's own converter
        // is used for them.
        if (fieldValue != null) {
            if (Convertible.class.isAssignableFrom(fieldInfo.field.getType())) {
                // Convertible field types bypass converters and receive the raw JSON value through
                // their Object constructor.
                fieldValue = JSONUtils.getConvertible(fieldInfo.field.getType(), fieldValue);
            } else {
                if (converter == null) {
                    converter = (JSONValueConverter) fieldInfo.jsonType.getConverter();
                }
                if (converter == null) {
                    // Neither the value's class nor the field's JSON type offers a converter, so
                    // the error names the field, the source class and the target class.
                    throw new UnsupportedOperationException("Field[" + dataClass.getName() + "." + fieldInfo.field
                            .getName() + "]: Cannot convert '" + fieldValue.getClass().getName() + "' to '" + fieldInfo
                            .field.getType().getName() + "'.");
                }
                fieldValue = converter.convertToFieldValue(fieldInfo, fieldValue);
            }
        }

        return fieldValue;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object getEnumValue(Object value, Class<?> enumClass) {
        try {
            // A registered parser takes precedence and receives the raw JSON value, which may be a
            // number. Otherwise the enum's static valueOf(String) is called reflectively. A
            // non-string value fails inside invoke and lands in the last catch. An unknown
            // constant name makes valueOf throw, which arrives as InvocationTargetException.
            OnEnumGenericParseListener customParser = sEnumCustomParsers.get(enumClass);
            if (customParser != null) {
                return customParser.getEnum(value);
            }

            // Get valueOf method, must have the method 'valueOf' in enum type.
            Method valueOfMethod = enumClass.getMethod("valueOf", String.class);
            // Parse value to enum type.
            return valueOfMethod.invoke(null, value);
        } catch (NoSuchMethodException e) {
            throw new JSONEnumConvertException("Cannot convert value '" + value + "' to enum type '"
                    + enumClass.getName() + "'.\nCannot find valueOf method of " + enumClass.getName() + ".", e);
        } catch (InvocationTargetException e) {
            throw new JSONEnumConvertException("Cannot convert value '" + value + "' to enum type '"
                    + enumClass.getName() + "'.\nMethod valueOf of " + enumClass.getName() + " cannot be called.", e);
        } catch (Exception e) {
            throw new JSONEnumConvertException("Cannot convert value '" + value + "' to enum type '"
                    + enumClass.getName() + "'.", e);
        }
    }

    @SuppressWarnings("rawtypes")
    private static Object toEnumJSON(Enum<?> e, Class<?> enumClass) {
        // A registered parser's getValue result is written as is. Otherwise toString is used,
        // which gives the constant name unless the enum overrides it.
        OnEnumGenericParseListener customParser = sEnumCustomParsers.get(enumClass);
        if (customParser != null) {
            @SuppressWarnings("unchecked")
            Object ret = customParser.getValue(e);
            return ret;
        }

        return e.toString();
    }

    public static <T> JSONObject toJSONObject(T dataObj) {
        // Uses dataObj's runtime class. Passing an explicit dataClass, as the overloads below
        // allow, serializes by that class's field list instead.
        return toJSONObject(dataObj, dataObj.getClass());
    }

    public static <T> JSONObject toJSONObject(T dataObj, Class<?> dataClass) {
        return toJSONObject(dataObj, dataClass, new JSONObject());
    }

    public static <T> JSONObject toJSONObject(T dataObj, JSONObject jo) {
        // Writes into the given object. Keys already in jo stay unless a field writes the same
        // key.
        return toJSONObject(dataObj, dataObj.getClass(), jo);
    }

    public static <T> JSONObject toJSONObject(T dataObj, Class<?> dataClass, JSONObject jo) {
        ClassInfo classInfo = registerClass(dataClass);
        return JSONUtils.toJSONObject(dataObj, dataClass, classInfo.fields, jo);
    }

    private static <T> JSONObject toJSONObject(T dataObj, Class<?> dataClass, ArrayList<FieldInfo> fieldInfoes,
                                               JSONObject jo) {
        // Each annotated field is read, converted by getJSONValue, and stored with putOpt. putOpt
        // skips null values, so null fields are omitted rather than written as JSON null.
        for (FieldInfo fieldInfo : fieldInfoes) {
            final Field field = fieldInfo.field;

            JSONProperty pro = fieldInfo.jsonProperty;
            if (pro != null) {
                // request accessibility
                fieldInfo.requestAccessibility();

                String keyName = fieldInfo.jsonKey;
                Object fieldValue;
                try {
                    fieldValue = field.get(dataObj);
                } catch (Exception e) {
                    throw new JSONSerializeException("Cannot get value of '" + dataClass.getName() + "."
                            + field.getName() + "'.", e);
                }

                try {
                    fieldValue = JSONUtils.getJSONValue(fieldInfo.jsonType, fieldValue, field.getType(), fieldInfo);
                } catch (Exception e) {
                    throw new JSONSerializeException("Cannot convert field '" + dataClass.getName() + "."
                            + field.getName() + "'.");
                }
                try {
                    // Access is released only after the value has been stored.
                    jo.putOpt(keyName, fieldValue);
                } catch (JSONException e) {
                    throw new JSONSerializeException("Cannot put data to JSONObject for field '"
                            + dataClass.getName() + "." + field.getName() + "'", e);
                }
                // release accessibility request
                fieldInfo.releaseAccessibility();
            }
        }
        return jo;
    }

    public static Object getJSONValue(JSONVariableType type, Object fieldVariable, Class<?> fieldClass) {
        // With no FieldInfo, a Date uses the default date parser.
        return getJSONValue(type, fieldVariable, fieldClass, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object getJSONValue(JSONVariableType type, Object fieldVariable, Class<?> fieldClass,
                                      FieldInfo fieldInfo) {
        if (fieldVariable == null) {
            return null;
        }

        // A Convertible value takes precedence over the declared JSON type, and its
        // getConvertibleValue result is written directly.
        if (fieldVariable instanceof Convertible) {
            return ((Convertible) fieldVariable).getConvertibleValue();
        }

        Object fieldValue = null;
        switch (type) {

            case String:
            case Boolean:
            case Double:
            case Int:
            case Long:
                fieldValue = ((JSONValueConverter) type.getConverter()).convertToJSONValue(fieldInfo, fieldVariable);
                break;
            case Date:
                fieldValue = ((JSONValueConverter) type.getConverter()).convertToJSONValue(fieldInfo, fieldVariable);
                // The converter's result is formatted with the field's date parser, or with the
                // default when there is no FieldInfo or no parser.
                fieldValue = JSONUtils.formatDate(fieldInfo == null ? null : fieldInfo.jsonDateParser, (Date) fieldValue);
                break;
            case Enum:
                // An enum field may already hold a preformatted string, which is written
                // unchanged. Any other non-enum value fails.
                if (fieldVariable instanceof Enum<?>) {
                    fieldValue = JSONUtils.toEnumJSON((Enum<?>) fieldVariable, fieldClass);
                } else if (fieldVariable instanceof String) {
                    fieldValue = fieldVariable;
                } else {
                    throw new JSONEnumConvertException("Cannot get JSON value for (" + fieldVariable
                            + ") in enum type.");
                }
                break;
            case Object:
                // Recurses with fieldClass, so a nested object is serialized by its declared field
                // type's mapping.
                fieldValue = JSONUtils.toJSONObject(fieldVariable, fieldClass);
                break;
            case ArrayList:
                // Collection items are converted by their runtime class, using the same rules as
                // toJSONArray.
                fieldValue = toJSONArray((Collection) fieldVariable);
                break;
            case Array:
                fieldValue = convertArrayToJSONArray(fieldVariable);
                break;
            case JSONObject:
                fieldValue = fieldVariable;
                break;
            case JSONArray:
                fieldValue = fieldVariable;
                break;

        }

        return fieldValue;

    }

    /**
     * Reads one top-level value, which must be an array or an object. A scalar token at top level
     * throws JSONException, and a reader with nothing to read returns null. The opening bracket or
     * brace is consumed here because the helpers expect to start inside it.
     */
    public static Object parseJSON(JsonReader reader) throws IOException, JSONException {
        while (reader.hasNext()) {
            JsonToken token = reader.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    reader.beginArray();
                    return parseJSONArray(reader);
                case BEGIN_OBJECT:
                    reader.beginObject();
                    return parseJSONObject(reader);
                case BOOLEAN:
                case END_ARRAY:
                case END_DOCUMENT:
                case END_OBJECT:
                case NAME:
                case NULL:
                case NUMBER:
                case STRING:
                    throw new JSONException("Invalid token [" + token + "].");
            }
        }

        return null;
    }

    private static JSONObject parseJSONObject(JsonReader reader) throws IOException, JSONException {
        String key = "";
        JSONObject jsonObject = new JSONObject();
        // hasNext turns false when the closing brace is next, so the loop normally ends there and
        // endObject below consumes it. The END_OBJECT case is a second route to the same result.
        while (reader.hasNext()) {
            JsonToken token = reader.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    reader.beginArray();
                    jsonObject.put(key, parseJSONArray(reader));
                    break;
                case BEGIN_OBJECT:
                    reader.beginObject();
                    jsonObject.put(key, parseJSONObject(reader));
                    break;
                case BOOLEAN:
                    jsonObject.put(key, reader.nextBoolean());
                    break;
                case END_ARRAY:
                case END_DOCUMENT:
                    throw new JSONException("Invalid token [" + token + "].");
                case END_OBJECT:
                    reader.endObject();
                    return jsonObject;
                case NAME:
                    // The name is kept until the following value token stores under it. A
                    // duplicate name in the stream overwrites the earlier value.
                    key = reader.nextName();
                    break;
                case NULL:
                    reader.nextNull();
                    // JSONObject.NULL is stored instead of null because put with null would remove
                    // the key. This way the key is kept with an explicit null.
                    jsonObject.put(key, JSONObject.NULL);
                    break;
                case NUMBER:
                    jsonObject.put(key, getNumberValue(reader));
                    break;
                case STRING:
                    jsonObject.put(key, reader.nextString());
                    break;
            }
        }
        reader.endObject();

        return jsonObject;
    }

    private static JSONArray parseJSONArray(JsonReader reader) throws IOException, JSONException {
        // Mirrors parseJSONObject without names. Inside an array, a NAME or END_OBJECT token is
        // malformed input.
        JSONArray jsonArray = new JSONArray();
        while (reader.hasNext()) {
            JsonToken token = reader.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    reader.beginArray();
                    jsonArray.put(parseJSONArray(reader));
                    break;
                case BEGIN_OBJECT:
                    reader.beginObject();
                    jsonArray.put(parseJSONObject(reader));
                    break;
                case BOOLEAN:
                    jsonArray.put(reader.nextBoolean());
                    break;
                case END_ARRAY:
                    reader.endArray();
                    return jsonArray;
                case END_DOCUMENT:
                case END_OBJECT:
                case NAME:
                    throw new JSONException("Invalid token [" + token + "].");
                case NULL:
                    reader.nextNull();
                    // JSONObject.NULL keeps the slot, so later indexes are not shifted.
                    jsonArray.put(JSONObject.NULL);
                    break;
                case NUMBER:
                    jsonArray.put(getNumberValue(reader));
                    break;
                case STRING:
                    jsonArray.put(reader.nextString());
                    break;
            }
        }
        reader.endArray();

        return jsonArray;
    }

    private static Object getNumberValue(JsonReader reader) throws IOException {
        // Reading the number as text avoids rounding large integers through double. The narrowest
        // type that parses wins: "42" gives Integer, "3000000000" (above 2147483647) gives Long,
        // and "1.5" or "1e3" gives Double.
        String value = reader.nextString();
        Object num;
        try {
            num = Integer.valueOf(value);
        } catch (NumberFormatException e0) {
            try {
                num = Long.valueOf(value);
            } catch (NumberFormatException e1) {
                num = Double.valueOf(value);
            }
        }

        return num;
    }

    public static String getJSONKey(JSONProperty pro, Field field) {
        // The field's own name is the fallback key.
        return getJSONKey(pro, field.getName());
    }

    public static String getJSONKey(JSONProperty pro, String defaultValue) {
        String keyName;
        // value() wins, then name(), then defaultValue. For example, @JSONProperty(name = "id") on
        // a field count gives "id", and with both attributes empty it gives "count".
        String proValue = pro.value();
        if (TextUtils.isEmpty(proValue)) {
            String proName = pro.name();
            keyName = TextUtils.isEmpty(proName) ? defaultValue : proName;
        } else {
            keyName = proValue;
        }

        return keyName;
    }

}
