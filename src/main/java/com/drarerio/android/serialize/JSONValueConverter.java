package com.drarerio.android.serialize;

/**
 * Converts a JSON value to a Java field value and vice versa.
 * 
 * @see BaseJSONTypeValueConverter
 */
public interface JSONValueConverter<FV, JV> {
    
    /**
     * FV is the Java field value type and JV the JSON value type. The methods convert in opposite
     * directions.
     */
    FV convertToFieldValue(FieldInfo fieldInfo, JV value);
    
    FV convertToFieldValue(Class fieldClass, JV value);
    
    JV convertToJSONValue(FieldInfo fieldInfo, FV value);
}
