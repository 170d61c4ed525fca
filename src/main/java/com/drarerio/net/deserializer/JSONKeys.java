package com.drarerio.net.deserializer;

/**
 * Field names read from error bodies by RestErrorDeserializer.
 */
class JSONKeys {
    //OuterObject Key
    static final String ERROR = "error";

    //InnerObject Error Keys
    static final String CODE = "code";
    static final String MESSAGE = "message";
    static final String ERRORS = "errors";

    //ErrorDetail Keys
    static final String DETAIL = "detail";
}
