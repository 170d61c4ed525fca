/*
 * Base of the shown exception subtypes; extending RuntimeException lets it leave methods
 * undeclared, as JSONArrayDeserializer does when wrapping a JSONException, and each constructor
 * forwards message and cause unchanged.
 */
package com.drarerio.android.serialize;

/**
 * Unchecked exception thrown when JSON serialization or deserialization fails.
 */
public class JSONSerializeException extends RuntimeException {
    
    public JSONSerializeException() {
        super();
    }
    
    public JSONSerializeException(String detailMessage) {
        super(detailMessage);
    }
    
    public JSONSerializeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public JSONSerializeException(Throwable throwable) {
        super(throwable);
    }
}
