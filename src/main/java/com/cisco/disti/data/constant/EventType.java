/*
 * Kinds of event record, serialized by constant name, with Unknown returned as the parser default.
 */
package com.cisco.disti.data.constant;

import com.drarerio.android.serialize.parser.EnumGenericParser;

public enum EventType implements EnumGenericParser<EventType, String>
{
    PublicEvent,
    CommunityEvent,
    BroadcastEvent,
    Promotion,
    ExclusivePromotion,
    Unknown;

    public static final EventType DEFAULT = EventType.Unknown;

    /**
     * Returns name(), so renaming a constant changes the string this reports for it.
     */
    @Override
    public String getValue()
    {
        return this.name();
    }

    @Override
    public EventType getDefaultValue()
    {
        return DEFAULT;
    }
}
