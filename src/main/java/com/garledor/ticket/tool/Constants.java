/*
 * Holds app-wide constants: integer codes for ticket marks, the SharedPreferences file name and
 * its key strings, header-image file names, and two factories that build fresh lists for the day
 * tabs and the ticket-type filter.
 */
package com.garledor.ticket.tool;

import com.garledor.ticket.bean.TicketsDay;

import java.util.ArrayList;

public class Constants {
    /**
     * 推荐票 mark_recom
     * 热门票 mark_hot
     * 首发票 mark_frist
     * 独家 mark_exclusive
     */
    public static final int mark_recom = 0;
    public static final int mark_hot = 1;
    public static final int mark_frist = 2;
    public static final int mark_exclusive = 3;
    /**
     * mark_favor has no entry in the Javadoc list above; the mark codes run from 0 to 4 with no
     * gaps.
     */
    public static final int mark_favor = 4;

    /**
     * Name of the SharedPreferences file the key strings below are looked up in; DrawerView, for
     * example, stores the account name in it under ACCOUNTNAME.
     */
    public static String refFilename = "rabbitTicket";
    public static String VERSIONNAME = "versionName";
    public static String PHONENUMBER = "phoneNumber";
    public static String ACCOUNTNAME = "accountName";
    public static String ACCOUNTHEADERDIR = "tiantianTicket";
    /**
     * Both file names are resolved against the external storage root by DrawerView: the camera
     * writes into the temp file, and the header file is shown at startup when it exists.
     */
    public static String ACCOUNTHEADERTEMPPATH = "rabbit_ticket_account_header_temp.jpg";
    public static String ACCOUNTHEADERPATH = "rabbit_ticket_account_header.png";
    
    public static String REFRESHTIMETODAY = "refresh_time_today";
    public static String REFRESHTIMETOMORROW = "refresh_time_tomorrow";
    public static String REFRESHTIMEWEEK = "refresh_time_week";
    public static String REFRESHTIMEMORE = "refresh_time_more";

    /**
     * Builds a new list on every call, holding four day tabs whose ids 0 to 3 match their list
     * positions: today, tomorrow, one week, more.
     */
    public static ArrayList<TicketsDay> getData() {
        ArrayList<TicketsDay> ticketsDay = new ArrayList<TicketsDay>();

        TicketsDay day = new TicketsDay();
        day.setId(0);
        day.setTitle("今天");
        ticketsDay.add(day);

        day = new TicketsDay();
        day.setId(1);
        day.setTitle("明天");
        ticketsDay.add(day);

        day = new TicketsDay();
        day.setId(2);
        day.setTitle("一周");
        ticketsDay.add(day);

        day = new TicketsDay();
        day.setId(3);
        day.setTitle("更多");
        ticketsDay.add(day);
        return ticketsDay;
    }
    
    public static ArrayList<String> getTicketType()
    {
        // Labels are added in array order, so index 0 is the all-types entry; a new list is built
        // on each call, so callers may change it.
        String[] ticketType = {"全部","演唱会","音乐会","话剧","展览"};
        ArrayList<String> ticketTypeList =new ArrayList<String>();
         ticketTypeList.add(ticketType[0]);
         ticketTypeList.add(ticketType[1]);
         ticketTypeList.add(ticketType[2]);
         ticketTypeList.add(ticketType[3]);
         ticketTypeList.add(ticketType[4]);
         return ticketTypeList;
    }
}
