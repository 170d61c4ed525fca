package com.cisco.android.view.calendar;

import com.drarerio.data.IEntity;

import java.util.Date;

/**
 * The model class for the CalendarView object. A BaseEvent is associated with a given date.
 */
public interface IBaseEvent extends IEntity {
    /**
     * Bounds of the event's time span; this interface sets no order between them.
     */
    Date getStartDate();

    Date getEndDate();
}
