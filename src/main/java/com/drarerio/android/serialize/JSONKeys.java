package com.drarerio.android.serialize;

/*package*/class JSONKeys {
    
    /**
     * Map key
     */
    static final String MAP_KEY = "Key";
    /**
     * Map value
     */
    static final String MAP_VALUE = "Value";
    
}
