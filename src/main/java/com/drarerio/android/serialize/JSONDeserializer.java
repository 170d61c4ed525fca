package com.drarerio.android.serialize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deserialize a JSONObject to T, T is your data object type.
 * 
 * You can use this class to deserialize a child JSONObject.
 */
public abstract class JSONDeserializer<T> {
    
    /**
     * @param obj
     *            the parent object of this JSON Object
     * @param key
     *            the key of this JSON Object
     */
    public T deserialize(final JSONObject obj, final String key) throws JSONException {
        
        // Returns null without calling the abstract deserialize when the key is missing or not an
        // object. Unlike the array version, JSONException propagates unwrapped.
        T value = null;
        final JSONObject valueObj = obj.optJSONObject(key);
        if (valueObj != null) {
            value = deserialize(valueObj);
        }
        
        return value;
    }
    
    /**
     * deserialize a json object
     * 
     * @param obj
     *            JSONObject
     * @return the deserialized object
     * @throws JSONException
     */
    protected abstract T deserialize(JSONObject obj) throws JSONException;
    
}
