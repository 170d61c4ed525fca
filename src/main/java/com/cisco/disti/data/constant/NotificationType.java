/*
 * Notification kinds keyed by integer codes, with getEnum mapping a code back to its constant by
 * linear search.
 */
package com.cisco.disti.data.constant;

public enum NotificationType
{
    NewEvent(1),
    UpdatedEvent(2),
    ApprovedEvent(3),
    DeletedEvent(6),
    AddedToCommunity(7),
    NewDistributorProfile(11),
    UpdatedDistributorProfile(12),
    NewDistiMinutes(13),
    NewPromotion(14),
    UpdatePromotion(15),
    Unknown(-1);

    /**
     * Codes are not contiguous, since no constant uses 4, 5 or 8 to 10, and Unknown carries -1.
     */
    private final int value;

    private NotificationType(final int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Example: 6 returns DeletedEvent. 4 matches nothing and returns the preset Unknown. -1 also
     * yields Unknown, through a match on Unknown's own code.
     */
    public static NotificationType getEnum(int value)
    {
        NotificationType result = Unknown;
        for (NotificationType notificationType : values())
        {
            if (notificationType.getValue() == value)
            {
                result = notificationType;
                break;
            }
        }

        return result;
    }
}
