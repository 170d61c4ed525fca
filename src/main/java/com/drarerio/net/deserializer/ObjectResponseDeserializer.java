/*
 * Maps a JSON response onto a caller-given class. Plain classes are read from a JSON object. Array
 * classes and supported collection types are read from a JSON array, whose items are converted to
 * the element class found by ClassUtils. Unsupported container types end in
 * UnsupportedOperationException.
 */
package com.drarerio.net.deserializer;

import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.reflect.ClassUtils;
import com.drarerio.util.NullSafety;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * A {@link ResponseDeserializer} to deserialize a json string to an object response.
 *
 *
 * @param <RESPONSE> A generic parameter for the response type of the object that this deserializer will deserialize.
 */
public class ObjectResponseDeserializer<RESPONSE> extends JSONResponseDeserializer<RESPONSE> {

    /**
     * Selects the branch deserialize takes and supplies the item type.
     */
    private final Class<RESPONSE> responseClass;

    /**
     * Constructor.
     *
     * @param responseClass The {@link Class} of the defined object to be deserialized.
     */
    public ObjectResponseDeserializer(@NonNull Class<RESPONSE> responseClass) {
        this.responseClass = responseClass;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public RESPONSE deserialize(@NonNull JsonReader jsonReader) throws IOException, JSONException {
        // Any class that is neither an array nor Iterable is expected to arrive as a JSON object.
        if (!responseClass.isArray() && !Iterable.class.isAssignableFrom(responseClass)) {
            final JSONObject response = (JSONObject) JSONUtils.parseJSON(jsonReader);
            return NullSafety.of(response, (JSONObject object) -> JSONUtils.convertToObject(object, responseClass));
        }

        @SuppressWarnings("rawtypes")
        final Class collectionResponseItemsClass = ClassUtils.getFirstActualGenericType(responseClass);

        @SuppressWarnings("rawtypes")
        final JSONArray response = (JSONArray) JSONUtils.parseJSON(jsonReader);

        if (responseClass.isArray()) {
            return (RESPONSE) JSONUtils.convertToArray(response, collectionResponseItemsClass);
        } else if (Collection.class.isAssignableFrom(responseClass) && !Set.class.isAssignableFrom(responseClass)) {
            // Among non-set collections, only ArrayList and its subclasses are built. A
            // LinkedList, for example, reaches the exception.
            if (ArrayList.class.isAssignableFrom(responseClass)) {
                return (RESPONSE) JSONUtils.convertToList(response, collectionResponseItemsClass);
            } else {
                throw new UnsupportedOperationException("Given response class has not been supported. " + responseClass.getName());
            }
        } else if (Set.class.isAssignableFrom(responseClass)) {
            // Only HashSet itself passes this check. Subclasses such as LinkedHashSet and other
            // Set types are rejected.
            if (responseClass == HashSet.class) {
                return (RESPONSE) JSONUtils.convertToHashSet(response, collectionResponseItemsClass);
            } else if (TreeSet.class.isAssignableFrom(responseClass)) {
                return (RESPONSE) JSONUtils.convertToTreeSet(response, collectionResponseItemsClass);
            } else {
                throw new UnsupportedOperationException("Given response class has not been supported. " + responseClass.getName());
            }
        } else {
            // Reached by Iterable types that are not Collections. They pass the first check but
            // match no container branch.
            throw new UnsupportedOperationException("Given response class has not been supported. " + responseClass.getName());
        }
    }
}
