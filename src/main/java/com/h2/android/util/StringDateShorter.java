/*
 * Maps a full English month name to its three-letter form by looking it up as an enum constant and
 * switching on the result. Each abbreviation is the first three letters of the name, so
 * "September" gives "Sep" and "May" stays "May".
 */
package com.h2.android.util;

public class StringDateShorter {

    /**
     * The constant names are the accepted inputs, because valueOf matches a constant's declared
     * name exactly; renaming a constant changes which strings shortDate accepts.
     */
    enum Months {
        January,
        February,
        March,
        April,
        May,
        June,
        July,
        August,
        September,
        October,
        November,
        December
    }

    /**
     * Takes a full English month name in exact case, e.g. "March" gives "Mar". Months.valueOf throws
     * IllegalArgumentException for any other string and NullPointerException for null, so the
     * default branch is never reached.
     */
    public static String shortDate(String date) {

        String shortedDate;

        // Every case assigns shortedDate and then breaks, so no case falls through into the next.
        switch (Months.valueOf(date)) {
            case January:
                shortedDate = "Jan";
                break;

            case February:
                shortedDate = "Feb";
                break;

            case March:
                shortedDate = "Mar";
                break;

            case April:
                shortedDate = "Apr";
                break;

            case May:
                shortedDate = "May";
                break;

            case June:
                shortedDate = "Jun";
                break;

            case July:
                shortedDate = "Jul";
                break;

            case August:
                shortedDate = "Aug";
                break;

            case September:
                shortedDate = "Sep";
                break;

            case October:
                shortedDate = "Oct";
                break;

            case November:
                shortedDate = "Nov";
                break;

            case December:
                shortedDate = "Dec";
                break;

            default:
                shortedDate = date;
                break;
        }
        return shortedDate;
    }
}
