/*
 * Serves calendar requests from the car: onRecvRequest first passes each request to the
 * SSP_Local_API handler, then, when a Calendar_RequestListener is set, stores appID, funcID and
 * flowID (and a decoded search year for the two search requests) in a Hashtable and calls the
 * matching listener method. The listener replies by giving that table back to a reply method. The
 * reply method takes appID from the table or falls back to the inherited AppId, encodes its
 * payload through getProtocolStr and sends the DataParser message with replay. A single shared
 * instance is reached through getInstance.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;

public class SSP_Calendar_API extends SSP_Local_API {

    private static final String TAG = "SSP Calendar";

    /**
     * Log tag used on the search-start request path and in replyCalendarEventStart.
     */
    private static final String TAG_EVENT_START = "replyCalendarEventStartByDev";

    private static final String Calendar_APP_ID = "Calendar";
    private static final String CALENDAR_START = "CalendarStart";
    private static final String Calendar_Phone_time = "CalendarPhoneTime";
    private static final String Calendar_Event = "CalendarSyncEvent";

    private static final String Calendar_Event_Search = "CalendarSyncEventSearch";
    private static final String Calendar_Event_Search_Start = "CalendarSyncEventSearchStart";


    /**
     * While this is null, the base handler still sees each request, but no calendar callback runs
     * and nothing is answered from here.
     */
    private Calendar_RequestListener calendar_listener;

    /**
     * Holder class: the instance is built on the first getInstance call, and class-initialization
     * locking keeps it to one.
     */
    private static class APIHandler{
        private static SSP_Calendar_API api = new SSP_Calendar_API(Calendar_APP_ID);
    }

    protected SSP_Calendar_API(String appID) {
        super(appID);
    }

    public static SSP_Calendar_API getInstance() {
        return APIHandler.api;
    }

    public void setListener(Calendar_RequestListener listener){
        calendar_listener = listener;
    }

    @Override
    protected void onRecvRequest(String appID, String funcID, int flowID, String[] data) {
        Log.v(TAG, "Calendar onRecvRequest appID:" + appID+"; funcID:"+funcID);
        // Runs before the listener check, so the base class sees every request even when no
        // listener is set.
        super.onRecvRequest(appID, funcID, flowID, data);
        if(calendar_listener == null || appID == null || funcID == null){
            return ;
        }
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        // Stored so the replies can answer under the app id the request came with.
        table.put("appID", appID);
        table.put("funcID", funcID);
        table.put("flowID", flowID);
        // Matching ignores case; this branch and the phone-time branch decode no payload, so the
        // listener gets only the ids.
        if(funcID.equalsIgnoreCase(Calendar_Event)){
            calendar_listener.notifyCalendarEventDB(table);
        }else if(funcID.equalsIgnoreCase(Calendar_Event_Search)){
            // 获取 车机端完整日历信息
            if(data != null){
                String xml = data[0];
                // Decodes one string, the year to search; a null result ends handling with no
                // callback and no reply.
                Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(xml, "s");
                if(objs == null){
                    return;
                }
                Log.v("xy", "objs.len:" + objs.length);
                String search_year;
                // A string year is stored as searchYear and, if non-empty, triggers
                // notifyCalendarEventDBSearch; a non-string or empty value leaves it empty, and
                // the request is only logged.
                if(objs[0] instanceof String){
                    search_year = (String)objs[0];
                    table.put("searchYear", search_year);
                }else{
                    search_year = "";
                }
                if(!"".equals(search_year)){
                    calendar_listener.notifyCalendarEventDBSearch(table);
                }else{
                    Log.v("xy", "appid not has");
                }
            }
        }else if(funcID.equalsIgnoreCase(CALENDAR_START)){
            Log.e(TAG, "CALENDAR_START开始前的准备工作");
            calendar_listener.notifyCalendarStart(table);
        }else if(funcID.equalsIgnoreCase(Calendar_Event_Search_Start)){
            // 获取 车机端完整日历信息的开始回复
            if(data != null){
                String xml = data[0];
                // Same decoding as the search branch, but a valid year goes to
                // notifyCalendarEventDBSearchStart instead.
                Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(xml, "s");
                if(objs == null){
                    return;
                }
                Log.v(TAG_EVENT_START, "objs.len:" + objs.length);
                String search_year;
                if(objs[0] instanceof String){
                    search_year = (String)objs[0];
                    table.put("searchYear", search_year);
                }else{
                    search_year = "";
                }
                if(!"".equals(search_year)){
                    calendar_listener.notifyCalendarEventDBSearchStart(table);
                }else{
                    Log.v(TAG_EVENT_START, "appid not has");
                }
            }
        }
        else if(funcID.equalsIgnoreCase(Calendar_Phone_time)){
            calendar_listener.notifyCalendarPhoneTime(table);
        }
    }
    /**
     * Encodes params according to an SSPProtocol format string and returns the encoded text; for
     * example, ("i", errorCode) gives a one-integer payload.
     */
    private String getProtocolStr(String formatter, Object... params) {
        SSPProtocol sspLib = SSPProtocol.getInstance();
        Handle_x64 hd = sspLib.sspDataNewBaseType_x64(formatter, params);
        return sspLib.getStr_x64(hd);
    }
    public void replyCalendarStart(Object tableObj, int errorCode){
        Log.e("ssplibCalendarStart", "ssplib-replyCalendarStart");

        Hashtable<String, Object> table = (Hashtable<String, Object>) tableObj;
        String appID = null;
        // appID is read only when the key is present; otherwise the inherited AppId is used, so
        // tables not built by onRecvRequest still get an id.
        if (table.containsKey("appID")) {
            appID = (String) table.get("appID");
            Log.e("ssplibCalendarStart", "ssplib-table.containsKey(appID):" + appID);
        }
        if (appID == null) {
            appID = AppId;
            Log.e("ssplibCalendarStart", "ssplib-appId == null APPID:" + appID);
        }
        String funcID = (String) table.get("funcID");
        // flowID must be present as an Integer, or unboxing fails here.
        int flowID = (Integer) table.get("flowID");
        String data = getProtocolStr("i", errorCode);
        String msg = DataParser.createData(flowID, appID, funcID, new String[]{data});
        Log.e(TAG, "CalendarStart funcID==" + funcID);
        Log.e(TAG, "CalendarStart data==" + data);
        Log.e(TAG, "CalendarStart msg==" + msg);
        replay(msg);
    }

    public void replyCalendarEventStart(Object tableObj, int errorCode){
        Log.i("ssplibCalendarStart", "ssplib-replyCalendarEventStart");

        Hashtable<String, Object> table = (Hashtable<String, Object>) tableObj;
        String appID = null;
        if (table.containsKey("appID")) {
            appID = (String) table.get("appID");
            Log.i("ssplibCalendarStart", "ssplib-table.containsKey appid:" + appID);
        }
        if (appID == null) {
            appID = AppId;
            Log.i("ssplibCalendarStart", "ssplib-appId == null APPID:" + appID);
        }
        String funcID = (String) table.get("funcID");
        int flowID = (Integer) table.get("flowID");
        // Same message shape as replyCalendarStart: one integer error code, sent under the table's
        // funcID and flowID.
        String data = getProtocolStr("i", errorCode);
        String msg = DataParser.createData(flowID, appID, funcID, new String[]{data});
        Log.v(TAG_EVENT_START, "replyCalendarEventStart funcID==" + funcID);
        Log.v(TAG_EVENT_START, "replyCalendarEventStart data==" + data);
        Log.v(TAG_EVENT_START, "replyCalendarEventStart msg==" + msg);
        replay(msg);
    }


    public void replyCalendarEvent(Object tableObj, String eventDB){
        Hashtable<String, Object> table = (Hashtable<String, Object>) tableObj;
        String appID = null;
        if (table.containsKey("appID")) {
            appID = (String) table.get("appID");
        }
        if (appID == null) {
            appID = AppId;
        }
        String funcID = (String) table.get("funcID");
        int flowID = (Integer) table.get("flowID");
        // The whole event text is sent as a single encoded string.
        String data = getProtocolStr("s", eventDB);
        String msg = DataParser.createData(flowID, appID, funcID, new String[]{data});
        Log.v(TAG, "Calendar funcID==" + funcID);
        Log.v(TAG, "Calendar data==" + data);
        Log.v(TAG, "Calendar msg==" + msg);
        replay(msg);
    }

    public void replyPhoneTime(Object tableObj){
        Hashtable<String, Object> table = (Hashtable<String, Object>) tableObj;
        Log.v(TAG, "replyPhoneTime...start");
        String appID = null;
        if (table.containsKey("appID")) {
            appID = (String) table.get("appID");
        }
        if (appID == null) {
            appID = AppId;
        }
        String funcID = (String) table.get("funcID");
        int flowID = (Integer) table.get("flowID");
        Log.v(TAG, "funcID...:"+funcID);
        Log.v(TAG, "flowID...:"+flowID);
        // The listener must add year, month, day, hour, minute and week to the table as Integers;
        // if any one is missing, the reply carries no data at all instead of a partial tuple.
        if(table.get("year") == null || table.get("month") == null
                || table.get("day") == null|| table.get("hour") == null
                || table.get("minute") == null || table.get("week") == null){
            // 回复空数据
            Log.v(TAG, "replyPhoneTime space start");
            String msg = DataParser.createData(flowID, appID, funcID, new String[0]);
            replay(msg);
            Log.v(TAG, "replyPhoneTime space end");
        }else{
            int year = (Integer) table.get("year");
            int month = (Integer) table.get("month");
            int day = (Integer) table.get("day");
            int hour = (Integer) table.get("hour");
            int minute = (Integer) table.get("minute");
            int week = (Integer) table.get("week");
            // Encoded in the fixed order year, month, day, hour, minute, week, which matches the
            // six "i" slots of the format.
            String data = getProtocolStr("(iiiiii)", year, month, day, hour, minute, week);
            Log.v(TAG, "data...:"+data);
            String msg = DataParser.createData(flowID, appID, funcID, new String[]{data});
            Log.v(TAG, "Calendar funcID:" + funcID + "year:"+year);
            Log.v(TAG, "Calendar msg==" + msg);
            replay(msg);
        }

    }
}
