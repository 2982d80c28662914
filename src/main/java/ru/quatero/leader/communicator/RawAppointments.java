/*
 * Holds a parsed appointments reply and turns it into date-keyed lookup maps. RECORDITEMS rows
 * become Appointment objects; canceled or rejected ones are dropped, and the rest are grouped by
 * start date and then keyed by an HH:mm start time. WORKTIME rows become WorkTime ranges keyed by
 * midnight of their start day. Both map builders iterate their lists directly, so the lists must
 * be non-null before either is called.
 */
package ru.quatero.leader.communicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ru.quatero.leader.providers.Appointment;
import ru.quatero.leader.providers.WorkTime;

public class RawAppointments extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<AppointmentRecordItem> RECORDITEMS;
    public List<WorkTimeRecordItem> WORKTIME;

    public static class AppointmentRecordItem {
        public long id;
        public long user;
        public long staff;
        public String appointmentDate;
        public int startingTime;
        public int endingTime;
        public String sTime;
        public String eTime;
        public String name;
        public String keyring;
        public int place_id;
        public int published;
        public int checked_out;
        public int status_staff;
        public int status_user;
        public int exposition_id;
        public int target;
        public String sysmsg;
        public String sysmsg_en;
        public String comments;
        public String address;
        public String created;

        public AppointmentRecordItem() {
        }

        public Appointment toAppointment() {
            Appointment a = new Appointment();
            a.setId(id);
            a.setUserId(user);
            a.setStaffId(staff);
            try {
                // A date that fails to parse is logged and left unset, and the remaining fields
                // are still copied.
                a.setAppointmentDateStart(appointmentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            a.setStartingTime(startingTime);
            a.setEndingTime(endingTime);
            a.setSTime(sTime);
            a.setETime(eTime);
            a.setName(name);
            a.setKeyring(keyring);
            // Flags arrive as ints, and only 1 counts as true, so 0, 2 or any other value map to
            // false.
            a.setIsPublished(published == 1);
            a.setIsCheckedOut(checked_out == 1);
            a.setStatusStaff(status_staff);
            a.setStatusUser(status_user);
            a.setExpoId(exposition_id);
            a.setTargetId(target);
            a.setSysMsg(sysmsg);
            a.setSysMsgEn(sysmsg_en);
            a.setComments(comments);
            a.setAddress(address);
            a.setPlaceId(place_id);
            a.activate();
            return a;
        }
    }

    public static class WorkTimeRecordItem {
        public String date;
        public String timestart;
        public String timeend;

        public WorkTimeRecordItem() {
        }

        /**
         * Joins date and time with a space and parses both ends with the given format; a timestart
         * of 09:30 yields the date text followed by " 09:30". Any parse failure is logged and null
         * is returned instead of an exception.
         */
        public WorkTime toWorkTime(SimpleDateFormat format) {
            try {
                return new WorkTime(format.parse(date + " " + timestart), format.parse(date + " " + timeend));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    // Work times keyed by the start of their day
    public HashMap<Date, WorkTime> toWorkTimeHashMap() {
        // This pattern must match the date-plus-time text that toWorkTime builds, so the two have
        // to change together.
        SimpleDateFormat dateTimeSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // One Calendar is reused for every entry, only to zero the hour, minute and second of each
        // start; milliseconds are already zero because the HH:mm pattern parses none.
        Calendar calendar = Calendar.getInstance();
        HashMap<Date, WorkTime> ret = new HashMap<>();
        // An entry that failed to parse yields null, and wt.getStart then throws, which ends the
        // whole build.
        for (WorkTimeRecordItem item : WORKTIME) {
            WorkTime wt = item.toWorkTime(dateTimeSimpleDateFormat);
            calendar.setTime(wt.getStart());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Entries falling on the same day share a key, so the later one replaces the earlier;
            // a start of 09:30 is stored under 00:00 of that day in the device time zone.
            ret.put(calendar.getTime(), wt);
        }
        return ret;
    }

    public HashMap<Date, HashMap<String, Appointment>> toAppointmentsHashMap() {
        HashMap<Date, HashMap<String, Appointment>> ret = new HashMap<>();
        // sdf reads the server start time as HH:mm:ss and sdf2 reprints it as HH:mm, so 14:30:00
        // becomes the key 14:30.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.US);

        for (AppointmentRecordItem item : RECORDITEMS) {
            Appointment a = item.toAppointment();
            // Canceled or rejected appointments are skipped before grouping, so no day map holds
            // them.
            if (a.isCanceledOrRejected()) continue;
            // Appointments share a day only when the Dates returned by getAppointmentDateStart are
            // equal.
            Date date = a.getAppointmentDateStart();
            HashMap<String, Appointment> day;
            // Creates each day's inner map on first use and reuses it afterwards.
            if (ret.containsKey(date))
                day = ret.get(date);
            else {
                day = new HashMap<>();
                ret.put(date, day);
            }
            try {
                // Two appointments starting in the same minute overwrite each other. A start time
                // that fails to parse is logged and that appointment is left out, though its day
                // map may already exist and stay empty.
                day.put(sdf2.format(sdf.parse(a.getSTime())), a);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
