package com.drarerio.android.serialize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deserialize a JSONArray to List<T>, T is your data object type.
 * 
 * You can use this class to deserialize a child JSONArray of a JSONObject.
 */
public abstract class JSONArrayDeserializer<T> {
    
    /**
     * @param obj
     *            the parent object of this JSON Array (the Full JSONObject)
     * @param key
     *            the key of this JSON Array
     */
    public List<T> deserialize(final JSONObject obj, final String key) {
        
        // Returns null, not an empty list, when the key is missing or its value is not an array.
        // An empty array gives an empty list.
        List<T> list = null;
        final JSONArray arrayObj = obj.optJSONArray(key);
        if (arrayObj != null) {
            
            list = new ArrayList<T>();
            
            for (int i = 0; i < arrayObj.length(); i++) {
                
                try {
                    // getJSONObject throws when an item is not an object, such as a number or
                    // null. The checked exception is wrapped unchecked, with the index and the
                    // whole array in the message.
                    final T value = deserialize(arrayObj.getJSONObject(i));
                    list.add(value);
                } catch (final JSONException e) {
                    throw new JSONSerializeException("Cannot deserialize.\nIndex: " + i + "\nJson: " + arrayObj.toString(), e);
                }
                
            }
            
        }
        
        return list;
    }
    
    /**
     * deserialize an item of json array
     * 
     * @param obj
     *            JSONObject
     * @return the deserialized object
     * @throws JSONException
     *             if an error occurs
     */
    protected abstract T deserialize(JSONObject obj) throws JSONException;
    
}
