package com.drarerio.android.serialize.parser;

/**
 * Date parser for the server's "yyyy-MM-dd'T'HH:mm:ss" in UTC. JSONProperty.jsonDateParser "UTC"
 * names it, and it is the default parser of JSONUtils.
 */
public class UTCJSONDateParser extends SimpleJSONDateParser {

    public UTCJSONDateParser() {
        super("yyyy-MM-dd'T'HH:mm:ss", true);
    }
}
