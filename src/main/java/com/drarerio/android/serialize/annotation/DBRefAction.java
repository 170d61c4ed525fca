package com.drarerio.android.serialize.annotation;

/**
 * Keyword is the SQL reference action that follows the DBRefEvent keyword.
 */
public enum DBRefAction {
    NoAction("NO ACTION"), Restrict("RESTRICT"), SetNull("SET NULL"), SetDefault("SET DEFAULT"), Cascade("CASCADE");

    // @formatter:off

    private final String keyword;

    private DBRefAction(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    // @formatter:on
}
