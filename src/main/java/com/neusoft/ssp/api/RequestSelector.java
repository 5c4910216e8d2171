/*
 * Routes incoming requests to local API objects by function id, using two static maps.
 * RegistLocalAPI stores an API under its sign and hands it the fixed function-id set for
 * recognised signs. It then maps each id in the API's funcIds to that sign. Distribution later
 * resolves funcId to sign, then sign to API, and calls onRecvRequest. A request is delivered only
 * if its funcId was registered and its sign still has an API. Both maps are plain HashMaps shared
 * by all callers, and this class does no synchronization.
 */
package com.neusoft.ssp.api;

import com.neusoft.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestSelector {
	private static final String MUSIC_APP_ID = "MUSIC";
	private static final String VOICE_APP_ID = "SSPVOICE";
	private static final String WEIBO_APP_ID = "APPLINK_WEIBO";
	private static final String WEATHER_APP_ID = "Weather";
	private static final String Calendar_APP_ID = "Calendar";
	private static final String Call_APP_ID = "Call";
	/**
	 * Signs are compared with equals, so case matters: a sign of "SMS" would not pick up
	 * smsfuncids.
	 */
	private static final String MESSAGE_APP_ID = "sms";
	private static final String FUNC_PUBLIC_STATUSES = "public_statuses";
	private static final String FUNC_AUTHORIZE = "authorize";
	private static final String FUNC_FRIENDS_STATUSES = "friends_statuses";
	private static final String FUNC_NEARBY_STATUSES = "nearby_statuses";
	private static final String FUNC_REPOST_STATUSES = "repost_statuses";
	private static final String FUNC_COMMENTS_STATUSES = "comments_statuses";
	private static final String FUNC_FAVORITES = "favorites";
	private static final String FUNC_BATCH_STATUSES = "batch_statuses";
	private static final String FUNC_FRIENDS = "friends";
	private static final String FUNC_FOLLOWERS = "followers";
	private static final String FUNC_USER = "user";
	private static final String FUNC_FAVORITES_STATUSES = "favorites_statuses";
	private static final String FUNC_DESTROY_FAVORITES = "destroy_favorites";
	private static final String FUNC_DESTROY_BATCH_FAVORITES = "destroy_batch_favorites";
	private static final String FUNC_DESTROY_STATUSES = "destroy_statuses";
	private static final String FUNC_MENTIONS = "mentions";
	private static final String FUNC_STATUS_IMAGE = "status_image";
	private static final String FUNC_USER_IMAGE = "user_image";
	private static final String FUNC_WAKE_UP = "wb_weakup";
	private static final String FUNC_WB_EXIT = "wb_exit";
	private static final String FUNC_ID_VOICE_RESULT = "vrresult";
	private static final String FUNC_ID_START_APP = "vrstartapp";

	private static final String FUNC_ID_REQUEST_VR = "startvr_req";
	private static final String FUNC_ID_END_VR_REQ = "voiceend_req";
	private static final String FUNC_ID_RESPONSE_VR = "startvr_rsp";
	private static final String FUNC_ID_END_VR_RSP = "voiceend_rsp";
	private static final String FUNC_ID_STOP_VR_RSP = "stopvr_rsp";
	private static final String FUNC_ID_STOP_VR_REQ = "stopvr_req";
	protected static final String MESSAGE_START = "MessageStart";
	protected static final String ADDRESSLIST_START = "AddressListStart";
	protected static final String Calendar_Event = "CalendarSyncEvent";
	protected static final String Calendar_Event_Search_Start = "CalendarSyncEventSearchStart";
	protected static final String Calendar_Event_Search = "CalendarSyncEventSearch";
	protected static final String Calendar_Phone_time = "CalendarPhoneTime";
	protected static final String CALENDAR_START = "CalendarStart";
	protected static final String FUNC_ID_MSG_SEND_STATUS = "S-10-05";
	protected static final String FUNC_ID_SEND_EXECTUE_STATUS = "S-10-02";
	protected static final String FUNC_ID_RESEND_EXECTUE_STATUS = "S-10-04";
	protected static final String FUNC_ID_RECEIVE_MSG = "S-10-06";
	protected static final String FUNC_ID_CAR_RESEND = "C-10-03";
	protected static final String FUNC_CAR_SEND_MSG = "C-10-01";
	protected static final String FUNC_ID_MSG_ADDRESSLIST = "msg_addresslist";
	protected static final String FUNC_ID_MSG_RECENTMSG = "msgdbreq";
	protected static final String FUNC_ID_MSG_SINGLE_CONTACT_ICON = "contact_single_iconreq";
	protected static final String FUNC_ID_HANGOFF = "hangoff";
	protected static final String FUNC_ID_SILENCE = "silence";
	protected static final String FUNC_ID_PHONE_DATE = "phoneDateTime";
	protected static final String FUNC_ID_ADDRESSLIST = "addresslist";
	protected static final String FUNC_ID_CALLPHONE = "callphone";
	protected static final String FUNC_ID_ANSWERCALL = "answercall";
	protected static final String FUNC_ID_CALL_REPLY_SMS = "callReplySMS";
	protected static final String FUNC_ID_CALLINGLOG = "callinglog";
	protected static final String FUNC_ID_YJ_CALLINGLOG = "callinglog_YJ";
	protected static final String FUNC_ID_HC_CALLINGLOG = "callinglog_HC";
	protected static final String FUNC_ID_WJ_CALLINGLOG = "callinglog_WJ";
	private static final String FUNC_ID_CONTACT_ICON_DATA_REQ = "contact_icon_data_req";
	private static final String FUNC_ID_CONTACT_ICON_DATA_RSP = "contact_icon_data_rsp";
	protected static final String FUNC_ID_WAKE_UP = "music_wakeup";
	protected static final String FUNC_ID_EXIT = "music_exit";
	protected static final String FUNC_ID_PLAY_MODE = "mode";
	protected static final String FUNC_ID_NEXT = "next";
	protected static final String FUNC_ID_PRE = "pre";
	protected static final String FUNC_ID_PLAY_PAUSE = "playpause";
	protected static final String FUNC_ID_GET_SONGINFO = "getsonginfo";
	protected static final String FUNC_ID_GET_PLAY_MODE = "getplaymode";
	protected static final String FUNC_ID_ALBUM_SONG_LIST = "albumsonglist";
	protected static final String FUNC_ID_ALBUM_LIST = "album";
	protected static final String FUNC_ID_LOCAL_LIST = "locallist";
	protected static final String FUNC_ID_ARTIST_LIST = "artistlist";
	protected static final String FUNC_ID_ARTIST_HOT_SONG = "artisthotsong";
	protected static final String FUNC_ID_COLLECT_SONG_LIST = "selectsublist";
	protected static final String FUNC_ID_COLLECT_LIST = "selectlist";
	protected static final String FUNC_ID_GET_LOCAL_IMAGE = "getlocalimage";
	protected static final String FUNC_ID_PLAY_LOCAL_SONG = "playlocalsong";
	protected static final String FUNC_ID_SONG_INFO = "songinfo";
	protected static final String FUNC_ID_PHONE_PL_PA = "phoneplpa";
	protected static final String FUNC_ID_TODAY = "WEATHER-C-01";
	protected static final String FUNC_ID_WEATHER_FORECAST = "WEATHER-C-02";
	protected static final String FUNC_ID_24_HOUR = "WEATHER-C-03";
	protected static final String FUNC_ID_INDEX = "WEATHER-C-04";
	protected static final String FUNC_ID_AIR_QUALITY = "WEATHER-C-05";
	protected static final String FUNC_ID_DETAIL = "WEATHER-C-06";
	protected static final String FUNC_ID_AIR_RANK = "WEATHER-C-07";
	protected static final String FUNC_ID_WARNING = "WEATHER-C-08";
	protected static final String FUNC_ID_GPS_CITY = "WEATHER-C-09";
	protected static final String FUNC_ID_WEATHER_CALL = "WEATHER-C-10";

	/**
	 * Maps each sign to its API. The first API registered for a sign is kept, and Release removes
	 * the entry so deliveries for that sign stop.
	 */
	private static Map<String, SSP_Local_API> LocalAPI = new HashMap<String, SSP_Local_API>();
	/**
	 * Maps each function id to a sign. The first registration of an id wins, and nothing here
	 * removes entries, so an id stays bound to its sign even after Release.
	 */
	private static Map<String, String> FuncIdMap = new HashMap<String, String>();

	/**
	 * Fixed id sets handed to registFuncId by RegistLocalAPI, one array per recognised sign. An id
	 * listed under two signs routes only to whichever sign registers it first.
	 */
	private static String[] voicefuncids = { FUNC_ID_REQUEST_VR, FUNC_ID_RESPONSE_VR,
			FUNC_ID_END_VR_REQ, FUNC_ID_END_VR_RSP, FUNC_ID_STOP_VR_RSP,
			FUNC_ID_STOP_VR_REQ, FUNC_ID_VOICE_RESULT, FUNC_ID_START_APP };
	private static String[] smsfuncids = { FUNC_CAR_SEND_MSG,
			FUNC_ID_SEND_EXECTUE_STATUS, FUNC_ID_CAR_RESEND,
			FUNC_ID_RESEND_EXECTUE_STATUS, FUNC_ID_MSG_SEND_STATUS,
			FUNC_ID_RECEIVE_MSG, FUNC_ID_MSG_ADDRESSLIST,
			FUNC_ID_PHONE_DATE, FUNC_ID_MSG_RECENTMSG,
			FUNC_ID_MSG_SINGLE_CONTACT_ICON, FUNC_ID_CONTACT_ICON_DATA_REQ,
			MESSAGE_START, ADDRESSLIST_START };
	private static String[] callfuncids = { FUNC_ID_CALLPHONE,
			FUNC_ID_ANSWERCALL, FUNC_ID_HANGOFF, FUNC_ID_SILENCE,
			FUNC_ID_ADDRESSLIST, FUNC_ID_CALLINGLOG, FUNC_ID_YJ_CALLINGLOG,
			FUNC_ID_HC_CALLINGLOG, FUNC_ID_WJ_CALLINGLOG,
			FUNC_ID_CALL_REPLY_SMS };
	private static String[] calendarfuncids = { Calendar_Event, Calendar_Event_Search, Calendar_Phone_time,
			CALENDAR_START, Calendar_Event_Search_Start };
	private static String[] weatherfuncids = { FUNC_ID_TODAY,
			FUNC_ID_WEATHER_FORECAST, FUNC_ID_24_HOUR, FUNC_ID_INDEX,
			FUNC_ID_AIR_QUALITY, FUNC_ID_DETAIL, FUNC_ID_AIR_RANK,
			FUNC_ID_WARNING, FUNC_ID_GPS_CITY, FUNC_ID_WEATHER_CALL };
	private static String[] musicfuncids = { FUNC_ID_WAKE_UP, FUNC_ID_LOCAL_LIST,
			FUNC_ID_COLLECT_LIST, FUNC_ID_COLLECT_SONG_LIST, FUNC_ID_PLAY_PAUSE,
			FUNC_ID_PRE, FUNC_ID_NEXT, FUNC_ID_PLAY_MODE, FUNC_ID_PHONE_PL_PA,
			FUNC_ID_ALBUM_LIST, FUNC_ID_EXIT, FUNC_ID_ALBUM_SONG_LIST,
			FUNC_ID_ARTIST_LIST, FUNC_ID_ARTIST_HOT_SONG,
			FUNC_ID_GET_LOCAL_IMAGE, FUNC_ID_PLAY_LOCAL_SONG,
			FUNC_ID_SONG_INFO, FUNC_ID_GET_PLAY_MODE, FUNC_ID_GET_SONGINFO };
	private static String[] Webofuncids = { WEIBO_APP_ID, FUNC_WAKE_UP,
			FUNC_AUTHORIZE, FUNC_PUBLIC_STATUSES, FUNC_FRIENDS_STATUSES,
			FUNC_NEARBY_STATUSES, FUNC_REPOST_STATUSES,
			FUNC_COMMENTS_STATUSES, FUNC_FAVORITES, FUNC_BATCH_STATUSES,
			FUNC_FRIENDS, FUNC_FOLLOWERS, FUNC_USER, FUNC_FAVORITES_STATUSES,
			FUNC_DESTROY_FAVORITES, FUNC_DESTROY_BATCH_FAVORITES,
			FUNC_DESTROY_STATUSES, FUNC_MENTIONS, FUNC_STATUS_IMAGE,
			FUNC_USER_IMAGE, FUNC_WB_EXIT };

	/**
	 * A null sign or api returns early with nothing stored. Example: registering an API under
	 * "Call" stores it, passes it callfuncids, then maps each id then in api.funcIds to "Call".
	 */
	public static void RegistLocalAPI(SSP_Local_API api, String sign) {
		if (LocalAPI == null) {
			LocalAPI = new HashMap<String, SSP_Local_API>();
		}
		if (sign == null || api == null)
			return;
		// A second API under an existing sign is not stored, yet the steps below still run on it.
		// Its ids therefore map to the sign, and Distribution delivers them to the first API
		// stored there.
		if (!LocalAPI.containsKey(sign)) {
			LocalAPI.put(sign, api);
		}

		Log.e("RequestSelector", "注册 sign: " + sign);

		// Signs outside this chain, such as "Contact", get no preset ids and are routed only by
		// the funcIds the API already holds.
		if (MESSAGE_APP_ID.equals(sign)) {
			api.registFuncId(smsfuncids);
		} else if (Call_APP_ID.equals(sign)) {
			api.registFuncId(callfuncids);
		} else if (Calendar_APP_ID.equals(sign)) {
			api.registFuncId(calendarfuncids);
		} else if (WEATHER_APP_ID.equals(sign)) {
			api.registFuncId(weatherfuncids);
		} else if (MUSIC_APP_ID.equals(sign)) {
			api.registFuncId(musicfuncids);
		} else if (VOICE_APP_ID.equals(sign)) {
			Log.e("RequestSelector", "api.registFuncId(voicefuncids); 语音注册消息");
			api.registFuncId(voicefuncids);
		}
		// Runs after registFuncId, so it reads api.funcIds as that call leaves it.
		RegistFuncIdForDis(api, sign);
	}

	/**
	 * Returns without mapping anything when the API has no funcIds list or an empty one.
	 */
	private static void RegistFuncIdForDis(SSP_Local_API api, String sign) {
		if (FuncIdMap == null) {
			FuncIdMap = new HashMap<String, String>();
		}
		if (api == null || api.funcIds == null || api.funcIds.size() <= 0)
			return;
		List<String> funcIds = api.funcIds;
		for (int i = 0; i < funcIds.size(); i++) {
			String funcId = funcIds.get(i);
			// Existing bindings are kept. If "Call" first claims "addresslist", a later sign
			// listing the same id never receives it through Distribution.
			if (!FuncIdMap.containsKey(funcId)) {
				FuncIdMap.put(funcId, sign);
			}
		}
	}

	/**
	 * Removes only the sign's API. FuncIdMap keeps its ids, so Distribution still finds the sign
	 * but drops the request until an API is registered again under the same sign.
	 */
	public static void Release(String sign) {
		LocalAPI.remove(sign);
	}

	/**
	 * Resolves funcId to a sign, then the sign to an API, and forwards all four arguments
	 * unchanged. appId plays no part in routing, and unmatched requests are dropped silently apart
	 * from the first log line.
	 */
	public static void Distribution(String appId, String funcId, int flowId, String params[]) {
		Log.e("RequestSelector", "消息分发appId : " + appId + "><" + " funcID : " + funcId);
		if (FuncIdMap.containsKey(funcId)) {
			String sign = FuncIdMap.get(funcId);
			Log.e("RequestSelector", "可以找到注册的fidsign : " + sign + "><" + " funcID : " + funcId);
			// This is false after Release(sign), so the request is discarded.
			if (LocalAPI.containsKey(sign)) {
				SSP_Local_API api = LocalAPI.get(sign);
				Log.e("RequestSelector", "发送了 消息 send sign : " + sign + "><" + " funcID : " + funcId);
				api.onRecvRequest(appId, funcId, flowId, params);
			}
		}
	}
}
