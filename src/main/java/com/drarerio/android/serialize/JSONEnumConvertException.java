/*
 * A subtype of JSONSerializeException with no added state; its four constructors forward message
 * and cause, so a handler for the parent also catches it.
 */
package com.drarerio.android.serialize;

public class JSONEnumConvertException extends JSONSerializeException {
    
    public JSONEnumConvertException() {
        super();
    }
    
    public JSONEnumConvertException(String detailMessage) {
        super(detailMessage);
    }
    
    public JSONEnumConvertException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public JSONEnumConvertException(Throwable throwable) {
        super(throwable);
    }
    
}
