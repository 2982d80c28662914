package ru.quatero.leader.providers;

import java.util.Date;

/**
 * One day's working hours of a staff member, used for booking appointments.
 */
public class WorkTime {
    private final Date mStart;
    private final Date mEnd;

    public WorkTime(Date start, Date end) {
        mStart = start;
        mEnd = end;
    }

    public Date getStart() { return mStart; }

    public Date getEnd() { return mEnd; }
}
