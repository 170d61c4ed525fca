/*
 * Groups one converter per JSON value type (Boolean, Date, Double, Integer, Long, String), each
 * extending BaseJSONTypeValueConverter with that type. In every class the toX methods turn a value
 * of the class's own type into another Java type, and the toJSONValue overloads turn other types
 * back into the class's type. Null input gives null, and string input that is null or empty gives
 * null rather than a parse attempt, except for the Date-parsing methods, which pass it on to
 * JSONUtils. Pairs with no mapping throw UnsupportedOperationException. FieldInfo is read only to
 * pick the date parser, and every method that reads it checks it for null first.
 */
package com.drarerio.android.serialize;

import android.text.TextUtils;

import java.util.Date;

public class Converters {
    
    /**
     * Maps true to 1 and false to 0 in every numeric type; going the other way, only a value
     * strictly above zero counts as true, so 0 and -3 both give false.
     */
    public static class JSONBoolean extends BaseJSONTypeValueConverter<Boolean> {
        
        @Override
        public String toString(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public Character toCharacter(FieldInfo fieldInfo, Boolean value) {
            throw new UnsupportedOperationException("Cannot convert Boolean to Character.");
        }
        
        @Override
        public Double toDouble(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : Double.valueOf(value ? 1 : 0);
        }
        
        @Override
        public Float toFloat(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : Float.valueOf(value ? 1 : 0);
        }
        
        @Override
        public Long toLong(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : Long.valueOf(value ? 1 : 0);
        }
        
        @Override
        public Integer toInt(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : Integer.valueOf(value ? 1 : 0);
        }
        
        @Override
        public Short toShort(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : Short.valueOf(value ? (short) 1 : (short) 0);
        }
        
        @Override
        public Byte toByte(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : Byte.valueOf(value ? (byte) 1 : (byte) 0);
        }
        
        @Override
        public Date toDate(FieldInfo fieldInfo, Boolean value) {
            throw new UnsupportedOperationException("Cannot convert Boolean to Date.");
        }
        
        @Override
        public Boolean toJSONValue(FieldInfo fieldInfo, Character value) {
            throw new UnsupportedOperationException("Cannot convert Character to Boolean.");
        }
        
        /**
         * Boolean.valueOf yields true only for "true" in any letter case, so "yes", "1" or " true"
         * with a leading space all give false rather than failing.
         */
        @Override
        public Boolean toJSONValue(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Boolean.valueOf(value);
        }
        
        /**
         * NaN fails the > 0 test and so maps to false; 0.5 maps to true, and so does the smallest
         * positive double.
         */
        @Override
        public Boolean toJSONValue(FieldInfo fieldInfo, Double value) {
            return value == null ? null : value.doubleValue() > 0;
        }
        
        @Override
        public Boolean toJSONValue(FieldInfo fieldInfo, Float value) {
            return value == null ? null : value.floatValue() > 0;
        }
        
        @Override
        public Boolean toJSONValue(FieldInfo fieldInfo, Long value) {
            return value == null ? null : value.longValue() > 0;
        }
        
        @Override
        public Boolean toJSONValue(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : value.intValue() > 0;
        }
        
        @Override
        public Boolean toJSONValue(FieldInfo fieldInfo, Short value) {
            return value == null ? null : value.shortValue() > 0;
        }
        
        @Override
        public Boolean toJSONValue(FieldInfo fieldInfo, Byte value) {
            return value == null ? null : value.byteValue() > 0;
        }
        
        @Override
        public Boolean toJSONValue(FieldInfo fieldInfo, Date value) {
            throw new UnsupportedOperationException("Cannot convert Date to Boolean.");
        }
        
        @Override
        public Boolean toBoolean(FieldInfo fieldInfo, Boolean value) {
            return value;
        }
        
        @Override
        public Boolean toJSONValue(FieldInfo fieldInfo, Boolean value) {
            return value;
        }
    }
    
    /**
     * Numeric forms use two scales: Long is milliseconds since the epoch, as Date.getTime gives
     * it, while Integer is whole seconds. Strings go through JSONUtils with the field's
     * jsonDateParser, or a null parser when no FieldInfo is given.
     */
    public static class JSONDate extends BaseJSONTypeValueConverter<Date> {
        
        @Override
        public String toString(FieldInfo fieldInfo, Date value) {
            return JSONUtils.formatDate(fieldInfo == null ? null : fieldInfo.jsonDateParser, value);
        }
        
        @Override
        public Character toCharacter(FieldInfo fieldInfo, Date value) {
            throw new UnsupportedOperationException("Cannot convert Date to Character.");
        }
        
        @Override
        public Double toDouble(FieldInfo fieldInfo, Date value) {
            throw new UnsupportedOperationException("Cannot convert Date to Double.");
        }
        
        @Override
        public Float toFloat(FieldInfo fieldInfo, Date value) {
            throw new UnsupportedOperationException("Cannot convert Date to Float.");
        }
        
        @Override
        public Long toLong(FieldInfo fieldInfo, Date value) {
            return value == null ? null : Long.valueOf(value.getTime());
        }
        
        /**
         * Divides milliseconds by 1000 and truncates toward zero, so getTime 1,500 gives 1 and
         * -1,500 gives -1; the int cast keeps only the low 32 bits, so second counts beyond
         * Integer.MAX_VALUE wrap.
         */
        @Override
        public Integer toInt(FieldInfo fieldInfo, Date date) {
            return date == null ? null : Integer.valueOf((int) (date.getTime() / 1000L));
        }
        
        @Override
        public Short toShort(FieldInfo fieldInfo, Date date) {
            throw new UnsupportedOperationException("Cannot convert Date to Short.");
        }
        
        @Override
        public Byte toByte(FieldInfo fieldInfo, Date date) {
            throw new UnsupportedOperationException("Cannot convert Date to Byte.");
        }
        
        @Override
        public Date toDate(FieldInfo fieldInfo, Date date) {
            return date;
        }
        
        @Override
        public Boolean toBoolean(FieldInfo fieldInfo, Date date) {
            throw new UnsupportedOperationException("Cannot convert Date to Boolean.");
        }
        
        @Override
        public Date toJSONValue(FieldInfo fieldInfo, Boolean date) {
            throw new UnsupportedOperationException("Cannot convert Boolean to Date.");
        }
        
        @Override
        public Date toJSONValue(FieldInfo fieldInfo, Character date) {
            throw new UnsupportedOperationException("Cannot convert Character to Date.");
        }
        
        /**
         * Uses the same parser lookup as toString, so a Date formatted and parsed through the same
         * FieldInfo goes through one parser in both directions.
         */
        @Override
        public Date toJSONValue(FieldInfo fieldInfo, String date) {
            return JSONUtils.parseDate(fieldInfo == null ? null : fieldInfo.jsonDateParser, date);
        }
        
        @Override
        public Date toJSONValue(FieldInfo fieldInfo, Double date) {
            throw new UnsupportedOperationException("Cannot convert Double to Date.");
        }
        
        @Override
        public Date toJSONValue(FieldInfo fieldInfo, Float date) {
            throw new UnsupportedOperationException("Cannot convert Float to Date.");
        }
        
        /**
         * Reads the long as milliseconds, the inverse of toLong, so a Date survives the round trip
         * exactly.
         */
        @Override
        public Date toJSONValue(FieldInfo fieldInfo, Long date) {
            return date == null ? null : new Date(date);
        }
        
        /**
         * The 1000L literal makes the multiply long, so 3,000,000 seconds becomes 3,000,000,000 ms
         * without int overflow; this undoes toInt up to the milliseconds that toInt dropped.
         */
        @Override
        public Date toJSONValue(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : new Date(value * 1000L);
        }
        
        @Override
        public Date toJSONValue(FieldInfo fieldInfo, Short date) {
            throw new UnsupportedOperationException("Cannot convert Short to Date.");
        }
        
        @Override
        public Date toJSONValue(FieldInfo fieldInfo, Byte date) {
            throw new UnsupportedOperationException("Cannot convert Byte to Date.");
        }
        
        @Override
        public Date toJSONValue(FieldInfo fieldInfo, Date date) {
            return date;
        }
    }
    
    /**
     * Numeric narrowing follows Java's primitive casts, and Dates are rejected in both directions,
     * so a Double never carries a timestamp.
     */
    public static class JSONDouble extends BaseJSONTypeValueConverter<Double> {
        
        @Override
        public String toString(FieldInfo fieldInfo, Double value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public Character toCharacter(FieldInfo fieldInfo, Double value) {
            throw new UnsupportedOperationException("Cannot convert Double to Character.");
        }
        
        @Override
        public Double toDouble(FieldInfo fieldInfo, Double value) {
            return value;
        }
        
        /**
         * Narrowing rounds to the nearest float; magnitudes past Float.MAX_VALUE become infinity.
         */
        @Override
        public Float toFloat(FieldInfo fieldInfo, Double value) {
            return value == null ? null : Float.valueOf(value.floatValue());
        }
        
        @Override
        public Long toLong(FieldInfo fieldInfo, Double value) {
            return value == null ? null : Long.valueOf(value.longValue());
        }
        
        /**
         * intValue truncates toward zero (2.9 gives 2, -2.9 gives -2), maps NaN to 0 and clamps
         * out-of-range values to Integer.MIN_VALUE or MAX_VALUE.
         */
        @Override
        public Integer toInt(FieldInfo fieldInfo, Double value) {
            return value == null ? null : Integer.valueOf(value.intValue());
        }
        
        /**
         * Unlike toInt, shortValue narrows through int and then keeps only 16 bits, so 40000.0
         * becomes -25536 instead of clamping; toByte below does the same with 8 bits, turning
         * 300.0 into 44.
         */
        @Override
        public Short toShort(FieldInfo fieldInfo, Double value) {
            return value == null ? null : Short.valueOf(value.shortValue());
        }
        
        @Override
        public Byte toByte(FieldInfo fieldInfo, Double value) {
            return value == null ? null : Byte.valueOf(value.byteValue());
        }
        
        @Override
        public Date toDate(FieldInfo fieldInfo, Double value) {
            throw new UnsupportedOperationException("Cannot convert Double to Date.");
        }
        
        @Override
        public Boolean toBoolean(FieldInfo fieldInfo, Double value) {
            return value == null ? null : value.doubleValue() > 0;
        }
        
        @Override
        public Double toJSONValue(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : Double.valueOf(value ? 1 : 0);
        }
        
        @Override
        public Double toJSONValue(FieldInfo fieldInfo, Character value) {
            throw new UnsupportedOperationException("Cannot convert Character to Double.");
        }
        
        /**
         * Double.valueOf accepts forms such as "1e3" (1000.0) and trims surrounding whitespace,
         * but a blank " " passes the emptiness check and then throws NumberFormatException, as
         * does "abc".
         */
        @Override
        public Double toJSONValue(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Double.valueOf(value);
        }
        
        @Override
        public Double toJSONValue(FieldInfo fieldInfo, Double value) {
            return value;
        }
        
        /**
         * Widening is exact but exposes the float's binary value: 0.1f becomes
         * 0.10000000149011612.
         */
        @Override
        public Double toJSONValue(FieldInfo fieldInfo, Float value) {
            return value == null ? null : Double.valueOf(value.doubleValue());
        }
        
        /**
         * A double holds 53 significant bits, so longs above 2^53 may lose their low digits.
         */
        @Override
        public Double toJSONValue(FieldInfo fieldInfo, Long value) {
            return value == null ? null : Double.valueOf(value.doubleValue());
        }
        
        @Override
        public Double toJSONValue(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : Double.valueOf(value.doubleValue());
        }
        
        @Override
        public Double toJSONValue(FieldInfo fieldInfo, Short value) {
            return value == null ? null : Double.valueOf(value.doubleValue());
        }
        
        @Override
        public Double toJSONValue(FieldInfo fieldInfo, Byte value) {
            return value == null ? null : Double.valueOf(value.doubleValue());
        }
        
        @Override
        public Double toJSONValue(FieldInfo fieldInfo, Date value) {
            throw new UnsupportedOperationException("Cannot convert Date to Double.");
        }
    }
    
    /**
     * Narrowing to short and byte wraps, while parsing text rejects anything out of range; Dates
     * count as whole seconds, matching JSONDate's Integer handling.
     */
    public static class JSONInt extends BaseJSONTypeValueConverter<Integer> {
        
        @Override
        public String toString(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public Character toCharacter(FieldInfo fieldInfo, Integer value) {
            throw new UnsupportedOperationException("Cannot convert Integer to Character.");
        }
        
        @Override
        public Double toDouble(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : Double.valueOf(value.doubleValue());
        }
        
        @Override
        public Float toFloat(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : Float.valueOf(value.floatValue());
        }
        
        @Override
        public Long toLong(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : Long.valueOf(value.longValue());
        }
        
        @Override
        public Integer toInt(FieldInfo fieldInfo, Integer value) {
            return value;
        }
        
        /**
         * Keeps the low 16 bits: 70000 gives 4464 and 40000 gives -25536.
         */
        @Override
        public Short toShort(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : Short.valueOf(value.shortValue());
        }
        
        /**
         * Keeps the low 8 bits, so 300 gives 44 and 200 gives -56.
         */
        @Override
        public Byte toByte(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : Byte.valueOf(value.byteValue());
        }
        
        /**
         * Reads the int as seconds; widening to long before multiplying lets values near
         * Integer.MAX_VALUE convert without overflow.
         */
        @Override
        public Date toDate(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : new Date(value.longValue() * 1000);
        }
        
        @Override
        public Boolean toBoolean(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : value.intValue() > 0;
        }
        
        @Override
        public Integer toJSONValue(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : Integer.valueOf(value ? 1 : 0);
        }
        
        @Override
        public Integer toJSONValue(FieldInfo fieldInfo, Character value) {
            throw new UnsupportedOperationException("Cannot convert Character to Integer.");
        }
        
        /**
         * Integer.valueOf accepts only an optional sign and decimal digits and does not trim, so
         * "1.5", " 7" and "3000000000" all throw NumberFormatException.
         */
        @Override
        public Integer toJSONValue(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Integer.valueOf(value);
        }
        
        @Override
        public Integer toJSONValue(FieldInfo fieldInfo, Double value) {
            return value == null ? null : Integer.valueOf(value.intValue());
        }
        
        @Override
        public Integer toJSONValue(FieldInfo fieldInfo, Integer value) {
            return value;
        }
        
        @Override
        public Integer toJSONValue(FieldInfo fieldInfo, Float value) {
            return value == null ? null : Integer.valueOf(value.intValue());
        }
        
        /**
         * Keeps the low 32 bits of the long, so 4,294,967,297 gives 1.
         */
        @Override
        public Integer toJSONValue(FieldInfo fieldInfo, Long value) {
            return value == null ? null : Integer.valueOf(value.intValue());
        }
        
        @Override
        public Integer toJSONValue(FieldInfo fieldInfo, Short value) {
            return value == null ? null : Integer.valueOf(value.intValue());
        }
        
        @Override
        public Integer toJSONValue(FieldInfo fieldInfo, Byte value) {
            return value == null ? null : Integer.valueOf(value.intValue());
        }
        
        /**
         * Uses the same seconds scale as JSONDate.toInt, dropping the milliseconds and wrapping
         * above the int range.
         */
        @Override
        public Integer toJSONValue(FieldInfo fieldInfo, Date value) {
            return value == null ? null : Integer.valueOf((int) (value.getTime() / 1000));
        }
    }
    
    /**
     * Dates are milliseconds here, unlike JSONInt's seconds, so the same instant gives numbers
     * 1000 times apart in the two converters.
     */
    public static class JSONLong extends BaseJSONTypeValueConverter<Long> {
        
        @Override
        public String toString(FieldInfo fieldInfo, Long value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public Character toCharacter(FieldInfo fieldInfo, Long value) {
            throw new UnsupportedOperationException("Cannot convert Long to Character.");
        }
        
        @Override
        public Double toDouble(FieldInfo fieldInfo, Long value) {
            return value == null ? null : value.doubleValue();
        }
        
        /**
         * A float keeps 24 significant bits, so 16,777,217 becomes 16,777,216.0f.
         */
        @Override
        public Float toFloat(FieldInfo fieldInfo, Long value) {
            return value == null ? null : value.floatValue();
        }
        
        @Override
        public Long toLong(FieldInfo fieldInfo, Long value) {
            return value;
        }
        
        /**
         * Keeps the low 32 bits, as JSONInt's Long overload does.
         */
        @Override
        public Integer toInt(FieldInfo fieldInfo, Long value) {
            return value == null ? null : value.intValue();
        }
        
        @Override
        public Short toShort(FieldInfo fieldInfo, Long value) {
            return value == null ? null : Short.valueOf(value.shortValue());
        }
        
        @Override
        public Byte toByte(FieldInfo fieldInfo, Long value) {
            return value == null ? null : Byte.valueOf(value.byteValue());
        }
        
        /**
         * Treats the long as milliseconds, matching toJSONValue(Date) below, so a Date round-trips
         * exactly.
         */
        @Override
        public Date toDate(FieldInfo fieldInfo, Long value) {
            return value == null ? null : new Date(value);
        }
        
        @Override
        public Boolean toBoolean(FieldInfo fieldInfo, Long value) {
            return value == null ? null : value.longValue() > 0;
        }
        
        @Override
        public Long toJSONValue(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : Long.valueOf(value ? 1 : 0);
        }
        
        @Override
        public Long toJSONValue(FieldInfo fieldInfo, Character value) {
            throw new UnsupportedOperationException("Cannot convert Character to Long.");
        }
        
        @Override
        public Long toJSONValue(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Long.valueOf(value);
        }
        
        @Override
        public Long toJSONValue(FieldInfo fieldInfo, Double value) {
            // Truncates like Double.longValue: 2.9 gives 2, NaN gives 0, and huge values clamp to
            // Long.MAX_VALUE or MIN_VALUE.
            return value == null ? null : Long.valueOf(value.longValue());
        }
        
        @Override
        public Long toJSONValue(FieldInfo fieldInfo, Long value) {
            return value;
        }
        
        @Override
        public Long toJSONValue(FieldInfo fieldInfo, Float value) {
            return value == null ? null : Long.valueOf(value.longValue());
        }
        
        @Override
        public Long toJSONValue(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : Long.valueOf(value.longValue());
        }
        
        @Override
        public Long toJSONValue(FieldInfo fieldInfo, Short value) {
            return value == null ? null : Long.valueOf(value.longValue());
        }
        
        @Override
        public Long toJSONValue(FieldInfo fieldInfo, Byte value) {
            return value == null ? null : Long.valueOf(value.longValue());
        }
        
        @Override
        public Long toJSONValue(FieldInfo fieldInfo, Date value) {
            return value == null ? null : Long.valueOf(value.getTime());
        }
    }
    
    /**
     * Serves fields whose JSON side holds text: each toX parses the string, and each toJSONValue
     * formats with String.valueOf, except Date, which goes through JSONUtils with the field's
     * parser.
     */
    public static class JSONString extends BaseJSONTypeValueConverter<String> {
        
        @Override
        public String toString(FieldInfo fieldInfo, String value) {
            return value;
        }
        
        /**
         * Returns only the first char, so "abc" gives 'a', and a character outside the Basic
         * Multilingual Plane yields just its high surrogate.
         */
        @Override
        public Character toCharacter(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Character.valueOf(value.charAt(0));
        }
        
        @Override
        public Double toDouble(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Double.valueOf(value);
        }
        
        @Override
        public Float toFloat(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Float.valueOf(value);
        }
        
        @Override
        public Long toLong(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Long.valueOf(value);
        }
        
        @Override
        public Integer toInt(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Integer.valueOf(value);
        }
        
        /**
         * Short.valueOf rejects out-of-range text, so "40000" throws NumberFormatException rather
         * than wrapping as the numeric narrowing paths do; Byte.valueOf below behaves the same for
         * "300".
         */
        @Override
        public Short toShort(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Short.valueOf(value);
        }
        
        @Override
        public Byte toByte(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Byte.valueOf(value);
        }
        
        /**
         * Passes null and empty strings straight to JSONUtils.parseDate, unlike the numeric
         * methods here, which turn them into null themselves.
         */
        @Override
        public Date toDate(FieldInfo fieldInfo, String value) {
            return JSONUtils.parseDate(fieldInfo == null ? null : fieldInfo.jsonDateParser, value);
        }
        
        @Override
        public Boolean toBoolean(FieldInfo fieldInfo, String value) {
            return TextUtils.isEmpty(value) ? null : Boolean.valueOf(value);
        }
        
        @Override
        public String toJSONValue(FieldInfo fieldInfo, Boolean value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public String toJSONValue(FieldInfo fieldInfo, Character value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public String toJSONValue(FieldInfo fieldInfo, String value) {
            return value;
        }
        
        /**
         * String.valueOf on a Double always includes a fraction or exponent: 1.0 gives "1.0" and
         * 1e21 gives "1.0E21".
         */
        @Override
        public String toJSONValue(FieldInfo fieldInfo, Double value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public String toJSONValue(FieldInfo fieldInfo, Float value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public String toJSONValue(FieldInfo fieldInfo, Long value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public String toJSONValue(FieldInfo fieldInfo, Integer value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public String toJSONValue(FieldInfo fieldInfo, Short value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public String toJSONValue(FieldInfo fieldInfo, Byte value) {
            return value == null ? null : String.valueOf(value);
        }
        
        @Override
        public String toJSONValue(FieldInfo fieldInfo, Date value) {
            return JSONUtils.formatDate(fieldInfo == null ? null : fieldInfo.jsonDateParser, value);
        }
    }
}
