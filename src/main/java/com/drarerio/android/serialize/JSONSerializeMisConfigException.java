/*
 * A subtype of JSONSerializeException adding no state or behaviour; constructors forward message
 * and cause unchanged, so catching the parent type also catches it.
 */
package com.drarerio.android.serialize;

public class JSONSerializeMisConfigException extends JSONSerializeException {
    public JSONSerializeMisConfigException() {
        super();
    }
    
    public JSONSerializeMisConfigException(String detailMessage) {
        super(detailMessage);
    }
    
    public JSONSerializeMisConfigException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public JSONSerializeMisConfigException(Throwable throwable) {
        super(throwable);
    }
}
