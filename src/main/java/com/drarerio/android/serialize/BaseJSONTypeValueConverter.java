/*
 * Converts between Java field values and a JSON value type JV by picking a per-type converter from
 * a map keyed by Class. Each converter forwards to one of the abstract typed methods that a
 * subclass implements for its own JSON representation. Reading uses the field's declared type or a
 * caller-supplied class as the key. Writing uses the declared type when a FieldInfo is given,
 * otherwise the value's runtime class. The looked-up converter, absent for an unregistered type,
 * goes to NullSafety.of together with the conversion to run.
 */
package com.drarerio.android.serialize;

import com.drarerio.util.NullSafety;

import java.util.Date;
import java.util.HashMap;

/**
 * JV is the JSON-side value type; the Object side stays untyped so one instance can serve fields
 * of any registered type.
 */
abstract class BaseJSONTypeValueConverter<JV> implements JSONValueConverter<Object, JV> {

    /**
     * Filled by double-brace initialization: an anonymous HashMap subclass whose instance
     * initializer registers every entry. The converters inside are inner classes of this instance,
     * so they can call its abstract methods. Keys are exact classes, so a field declared int finds
     * int.class and one declared Integer finds Integer.class; both end in toInt. A type not listed
     * here, including a subclass of a listed one, finds no entry.
     */
    private final HashMap<Class, JSONValueConverter> sConverters = new HashMap<Class, JSONValueConverter>() {{
        // In each entry below, the FieldInfo variant passes the field metadata through, while the
        // Class variant passes null. The typed methods must therefore accept a null FieldInfo.
        put(Character.class, new JSONValueConverter<Character, JV>() {

            @Override public Character convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toCharacter(fieldInfo, jsonValue);
            }

            @Override public Character convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toCharacter(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Character fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        // char.class and Character.class are distinct map keys, so the primitive needs its own
        // entry even though it behaves the same as the boxed one.
        put(char.class, new JSONValueConverter<Character, JV>() {

            @Override public Character convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toCharacter(fieldInfo, jsonValue);
            }

            @Override public Character convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toCharacter(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Character fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        // The qualified call is required because, inside the anonymous class, an unqualified
        // toString resolves to that class's own Object.toString(), which takes no arguments and
        // would not match.
        put(String.class, new JSONValueConverter<String, JV>() {

            @Override public String convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return BaseJSONTypeValueConverter.this.toString(fieldInfo, jsonValue);
            }

            @Override public String convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return BaseJSONTypeValueConverter.this.toString(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, String fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(Boolean.class, new JSONValueConverter<Boolean, JV>() {

            @Override public Boolean convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toBoolean(fieldInfo, jsonValue);
            }

            @Override public Boolean convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toBoolean(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Boolean fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        // Primitive boolean fields reach the same toBoolean as Boolean fields; the result is
        // returned boxed in both cases.
        put(boolean.class, new JSONValueConverter<Boolean, JV>() {

            @Override public Boolean convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toBoolean(fieldInfo, jsonValue);
            }

            @Override public Boolean convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toBoolean(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Boolean fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(Double.class, new JSONValueConverter<Double, JV>() {

            @Override public Double convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toDouble(fieldInfo, jsonValue);
            }

            @Override public Double convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toDouble(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Double fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(double.class, new JSONValueConverter<Double, JV>() {

            @Override public Double convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toDouble(fieldInfo, jsonValue);
            }

            @Override public Double convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toDouble(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Double fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(Float.class, new JSONValueConverter<Float, JV>() {

            @Override public Float convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toFloat(fieldInfo, jsonValue);
            }

            @Override public Float convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toFloat(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Float fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(float.class, new JSONValueConverter<Float, JV>() {

            @Override public Float convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toFloat(fieldInfo, jsonValue);
            }

            @Override public Float convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toFloat(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Float fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(Long.class, new JSONValueConverter<Long, JV>() {

            @Override public Long convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toLong(fieldInfo, jsonValue);
            }

            @Override public Long convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toLong(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Long fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(long.class, new JSONValueConverter<Long, JV>() {

            @Override public Long convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toLong(fieldInfo, jsonValue);
            }

            @Override public Long convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toLong(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Long fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(Integer.class, new JSONValueConverter<Integer, JV>() {

            @Override public Integer convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toInt(fieldInfo, jsonValue);
            }

            @Override public Integer convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toInt(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Integer fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        // Same as the Integer entry; only the map key differs.
        put(int.class, new JSONValueConverter<Integer, JV>() {

                @Override public Integer convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                    return toInt(fieldInfo, jsonValue);
                }

                @Override public Integer convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                    return toInt(null, jsonValue);
                }

                @Override public JV convertToJSONValue(FieldInfo fieldInfo, Integer fieldValue) {
                    return toJSONValue(fieldInfo, fieldValue);
                }

        });

        put(Short.class, new JSONValueConverter<Short, JV>() {

            @Override public Short convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toShort(fieldInfo, jsonValue);
            }

            @Override public Short convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toShort(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Short fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(short.class, new JSONValueConverter<Short, JV>() {

            @Override public Short convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toShort(fieldInfo, jsonValue);
            }

            @Override public Short convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toShort(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Short fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(Byte.class, new JSONValueConverter<Byte, JV>() {

            @Override public Byte convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toByte(fieldInfo, jsonValue);
            }

            @Override public Byte convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toByte(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Byte fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        put(byte.class, new JSONValueConverter<Byte, JV>() {

            @Override public Byte convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toByte(fieldInfo, jsonValue);
            }

            @Override public Byte convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toByte(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Byte fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });

        // Only java.util.Date itself matches here; the wire format of dates is decided entirely by
        // the subclass's toDate and toJSONValue(FieldInfo, Date).
        put(Date.class, new JSONValueConverter<Date, JV>() {

            @Override public Date convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
                return toDate(fieldInfo, jsonValue);
            }

            @Override public Date convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
                return toDate(null, jsonValue);
            }

            @Override public JV convertToJSONValue(FieldInfo fieldInfo, Date fieldValue) {
                return toJSONValue(fieldInfo, fieldValue);
            }

        });
    }};

    /*
     * Conversions from Object (JSONValue) to Field
     */
    @Override public Object convertToFieldValue(FieldInfo fieldInfo, JV jsonValue) {
        // fieldInfo must be non-null here because its field is read for the lookup key. The
        // FieldInfo is also forwarded, so the typed method can consult field metadata.
        return NullSafety.of(sConverters.get(fieldInfo.field.getType()),
                        (JSONValueConverter converter) -> converter.convertToFieldValue(fieldInfo, jsonValue));
    }

    @Override public JV convertToJSONValue(FieldInfo fieldInfo, Object fieldValue) {
        // A null value yields a null JSON value before any lookup, so the typed toJSONValue
        // methods never receive null through this path.
        if (fieldValue == null) {
            return null;
        }
        else {
            // Without a FieldInfo the runtime class decides, which is always a boxed or reference
            // class. For example, an Integer of 5 with no fieldInfo selects the Integer.class
            // entry. With a FieldInfo for an int field, the int.class entry is used instead; both
            // reach toJSONValue(FieldInfo, Integer).
            Class fieldType = (fieldInfo == null) ? fieldValue.getClass() : fieldInfo.field.getType();

            // The map stores raw converters, so the result comes back as Object and is cast to JV
            // unchecked.
            return NullSafety.of(sConverters.get(fieldType),
                            (JSONValueConverter converter) -> (JV) converter.convertToJSONValue(fieldInfo, fieldValue));
        }
    }

    /*
     * Partial implementation for converting a class and value for setting a field value
     */
    @Override public Object convertToFieldValue(Class fieldTypeOverride, JV jsonValue) {
        // The key comes from the caller rather than from a field. The chosen entry's Class variant
        // calls the typed method with a null FieldInfo, so no field metadata reaches it. A class
        // with no entry, for example a collection type, finds no converter.
        return NullSafety.of(sConverters.get(fieldTypeOverride),
                        (JSONValueConverter converter) -> converter.convertToFieldValue(fieldTypeOverride, jsonValue));
    }

    /*
     * Conversions to static types from JSONValue
     */
    public abstract Boolean toBoolean(FieldInfo fieldInfo, JV jsonValue);

    /**
     * Each to* method is reached from both the primitive and the boxed map entry of its type.
     */
    public abstract Byte toByte(FieldInfo fieldInfo, JV jsonValue);

    /**
     * Called with a null fieldInfo when conversion goes through a class override.
     */
    public abstract Character toCharacter(FieldInfo fieldInfo, JV jsonValue);

    /**
     * Reached only for fields or override classes that are exactly java.util.Date.
     */
    public abstract Date toDate(FieldInfo fieldInfo, JV jsonValue);

    public abstract Double toDouble(FieldInfo fieldInfo, JV jsonValue);

    public abstract Float toFloat(FieldInfo fieldInfo, JV jsonValue);

    /**
     * Serves both int and Integer targets, so the Integer it returns is the value either kind of
     * field receives.
     */
    public abstract Integer toInt(FieldInfo fieldInfo, JV jsonValue);

    public abstract Long toLong(FieldInfo fieldInfo, JV jsonValue);

    public abstract Short toShort(FieldInfo fieldInfo, JV jsonValue);

    /**
     * This overloads Object.toString(); the name clash is why the String entry calls it through
     * BaseJSONTypeValueConverter.this.
     */
    public abstract String toString(FieldInfo fieldInfo, JV jsonValue);

    /*
     * Conversions from static types to JSONValue
     */
    public abstract JV toJSONValue(FieldInfo fieldInfo, Boolean value);

    /**
     * The toJSONValue overloads are chosen at compile time inside each map entry by the entry's
     * static value type. They are not chosen by the runtime type of the value.
     */
    public abstract JV toJSONValue(FieldInfo fieldInfo, Byte value);

    public abstract JV toJSONValue(FieldInfo fieldInfo, Character value);

    /**
     * Receives non-null values whenever called through convertToJSONValue, since nulls return
     * earlier.
     */
    public abstract JV toJSONValue(FieldInfo fieldInfo, Date value);

    public abstract JV toJSONValue(FieldInfo fieldInfo, Double value);

    public abstract JV toJSONValue(FieldInfo fieldInfo, Float value);

    /**
     * Shared by int and Integer fields, and by Integer values converted without a FieldInfo.
     */
    public abstract JV toJSONValue(FieldInfo fieldInfo, Integer value);

    public abstract JV toJSONValue(FieldInfo fieldInfo, Long value);

    public abstract JV toJSONValue(FieldInfo fieldInfo, Short field);

    /**
     * fieldInfo may be null here when convertToJSONValue was called without field metadata.
     */
    public abstract JV toJSONValue(FieldInfo fieldInfo, String value);

}
