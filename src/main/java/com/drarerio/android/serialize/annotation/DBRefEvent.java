/*
 * Maps each database reference event to the keyword text it stands for, with Unspecified carrying
 * an empty keyword.
 */
package com.drarerio.android.serialize.annotation;

public enum DBRefEvent {
    Unspecified(""), OnUpdate("ON UPDATE"), OnDelete("ON DELETE");

    // @formatter:off

    private final String keyword;

    private DBRefEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    // @formatter:on
}
