/*
 * Holds a date as separate day, month and year, starting at today, and converts it to and from
 * dd/MM/yyyy text. Inside the object the month uses Calendar's zero-based numbering. It is shifted
 * by one only when text is read or written, so setDate and setMonth expect the zero-based value.
 */
package com.fendanex.hsprestamosapp.Ayuda;

import java.util.Calendar;
import java.util.Date;

public class DateCustom {

    int Day;
    /**
     * Zero-based, 0 for January, as Calendar.MONTH returns it.
     */
    int Month;

    public int getDay() {
        return Day;
    }

    public void setDay(int day) {
        Day = day;
    }

    public int getMonth() {
        return Month;
    }

    public void setMonth(int month) {
        Month = month;
    }

    public int getYear() {
        return Year;
    }

    public void setYear(int year) {
        Year = year;
    }

    int Year;

    public DateCustom() {
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);

        setDay(cal.get(Calendar.DAY_OF_MONTH));
        setMonth(cal.get(Calendar.MONTH));
        setYear(cal.get(Calendar.YEAR));
    }

    public String getDateStringLocalFormat() {
        String MasterDate = "";
        MasterDate = (getDay() <= 9 ? "0" : "") + getDay();
        // Example: day 5 and stored month 2 give "05/03/" followed by the year.
        MasterDate += "/"+(getMonth()+1 > 9 ? "" : "0") + (getMonth() + 1);
        MasterDate += "/" + getYear();
        return MasterDate;
    }

    public String getDateTimeString() {
        return UtilAyuda.getFechaSql2(getDay(),getMonth(),getYear());
    }

    public void setDateStringLocalFormat(String fecha) {

        // Empty or slash-free text falls back to today; other text needs three numeric parts, or
        // parseInt or the array index throws.
        if (fecha.isEmpty() || !fecha.contains("/")) {
            ResetDate();
            fecha = getDateStringLocalFormat();
        }

        String[] parts = fecha.split("/");
        setDay(Integer.parseInt(parts[0]));
        // The text month is one-based, so "07/03/..." stores 2.
        setMonth(Integer.parseInt(parts[1]) - 1);
        setYear(Integer.parseInt(parts[2]));

    }

    /**
     * Leaves the stored date untouched and builds today's text separately with a one-based month.
     */
    public String getToday() {
        String MasterDate = "";
        Calendar cal = Calendar.getInstance();
        int Day = cal.get(Calendar.DAY_OF_MONTH);
        int Month = cal.get(Calendar.MONTH) + 1;
        int Year = cal.get(Calendar.YEAR);


        MasterDate = (Day <= 9 ? "0" : "") + Day;
        MasterDate += "/"+(Month > 9 ? "" : "0") + Month;
        MasterDate += "/" + Year;
        return MasterDate;
    }

    public void setDate(int d,int m, int y) {
        setDay(d);
        setMonth(m);
        setYear(y);
    }

    public void ResetDate()
    {
        Calendar cal = Calendar.getInstance();

        setDay(cal.get(Calendar.DAY_OF_MONTH));
        setMonth(cal.get(Calendar.MONTH));
        setYear(cal.get(Calendar.YEAR));
    }

}
