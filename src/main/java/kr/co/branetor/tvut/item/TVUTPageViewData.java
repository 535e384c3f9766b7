/*
 * Holds a view count with either separate year, month and day values or a date string, chosen by
 * which constructor is used. Each constructor zeroes every field before assigning its own, so the
 * unused form stays 0 or null.
 */
package kr.co.branetor.tvut.item;

@SuppressWarnings("unused")
public class TVUTPageViewData {
    private int count;
    private int year;
    private int month;
    private int day;
    private String date;

    @Deprecated
    public TVUTPageViewData(int nCount, int nYear, int nMonth, int nDay) {
        // Setting everything to 0 or null first leaves date null when this deprecated form is
        // used.
        count = 0;
        year = 0;
        month = 0;
        day = 0;
        date = null;

        count = nCount;
        year = nYear;
        month = nMonth;
        day = nDay;
    }

    public TVUTPageViewData(int nCount, String strDate) {
        count = 0;
        year = 0;
        month = 0;
        day = 0;
        date = null;

        count = nCount;
        date = strDate;
    }

    public int getCount() {
        return count;
    }


    @Deprecated
    public int getYear() {
        return year;
    }

    @Deprecated
    public int getMonth() {
        return month;
    }

    @Deprecated
    public int getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    @Deprecated
    public String getDateToString() {
        // Uses only year, month and day. Month and day are left-padded to two digits: month 3
        // becomes "03" while 11 stays "11". With the string constructor all three are 0, so the
        // result is "0" + "00" + "00" = "00000".
        final StringBuffer dataString = new StringBuffer();

        final String yearStr = year + "";
        final String monthStr = month + "";
        final String dayStr = day + "";

        dataString.append(yearStr);
        for(int i=0; i<"00".length() - monthStr.length(); i++)
            dataString.append("0");
        dataString.append(monthStr);

        for(int i=0; i<"00".length() - dayStr.length(); i++)
            dataString.append("0");
        dataString.append(dayStr);

        return dataString.toString();
    }
}
