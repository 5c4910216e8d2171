/*
 * Serves weather requests from the in-car side and answers them through a process-wide singleton.
 * Incoming requests reach onRecvRequest, which keeps only the accepted app ids, decodes the first
 * payload string and calls one Weather_RequestListener callback. Each callback gets a Hashtable
 * holding the request's app id, function id and flow id. The app later passes that table back into
 * the matching reply method, which encodes a payload, wraps it with DataParser.createData and
 * sends it through replay. The inner data classes carry the values the reply methods encode.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

/**
 * 天气应用服务接口
 *
 */
public class SSP_WEATHER_API extends SSP_Local_API {

	/**
	 * Local version string that getMatchResult compares with the version reported by the car; its
	 * ordering against that version picks reply code 0, 1 or 2.
	 */
	private String mobileVer = "1.0";
	private static final String weatherVersion = "1.0.0";
	private boolean logFlag = false;
	private static final String TAG = "SSP Weather";
	private static final String TAGW = "sspweatherapibylisi";
	/**
	 * Second app id that onRecvRequest accepts besides AppId, but only while it is non-null; while
	 * it stays null, only AppId passes the filter.
	 */
	private static String OTHER_APPID = null;
	/**
	 * Receives every decoded request; while it is null, onRecvRequest drops all requests after the
	 * superclass call.
	 */
	private Weather_RequestListener weather_listener;
	private static final String WEATHER_APP_ID = "Weather";

	/**
	 * Only held for callers through getInputStream and setInputStream; no weather request or reply
	 * here reads it.
	 */
	private InputStream inputStream;
	
	private static final String FUNC_ID_EXIT = "exit";//退出应用命令
	private static final String FUNC_ID_CONNECT_FAIL = "connectFail";//连接失败命令
	private static final String FUNC_ID_WAKEUP_ID = "wakeup_id";//语音唤醒命令
	
	/**
	 * Request ids from the car use the "C" series; each reply method answers with the "S" id of
	 * the same number, so WEATHER-C-05 is answered as WEATHER-S-05.
	 */
	private static final String FUNC_ID_TODAY = "WEATHER-C-01";//今日天气
	private static final String FUNC_ID_WEATHER_FORECAST = "WEATHER-C-02";//6日预报
	private static final String FUNC_ID_24_HOUR = "WEATHER-C-03";//24小时预报
	private static final String FUNC_ID_INDEX = "WEATHER-C-04";//生活指数
	private static final String FUNC_ID_AIR_QUALITY = "WEATHER-C-05";//空气质量
	private static final String FUNC_ID_DETAIL = "WEATHER-C-06";//详情
	private static final String FUNC_ID_AIR_RANK = "WEATHER-C-07";//空气质量日排名
	private static final String FUNC_ID_WARNING = "WEATHER-C-08";//气象预警
	
	private static final String FUNC_ID_GPS_CITY = "WEATHER-C-09";//GPS定位城市
	private static final String FUNC_ID_WEATHER_CALL = "WEATHER-C-10";//打开天气应用
	
	/**
	 * Matched without regard to case like every other id; its reply echoes the request's own
	 * function id rather than a fixed "S" id.
	 */
	private static final String FUNC_ID_VERSION_MATCH = "versionmatch";//versionMatch
	
	/**
	 * Values passed to notifyConnectStatus: 1 on a connectFail request, 0 when the car asks to
	 * open the weather app.
	 */
	private static int notShowShadow = 1,showShadow = 0;
	
	/**
	 * Holder idiom: the JVM builds the instance the first time getInstance touches this class, and
	 * class initialization runs only once even with concurrent callers.
	 */
	private static class APIHandler {
		private static SSP_WEATHER_API api = new SSP_WEATHER_API(WEATHER_APP_ID);
	}

	/**
	 * Private so that getInstance is the only way to get an instance, always bound to the
	 * "Weather" app id.
	 */
	private SSP_WEATHER_API(String appID) {
		super(appID);
	}

	public static SSP_WEATHER_API getInstance() {
		return APIHandler.api;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
	
	/**
	 * 使用newIndexInfo方法用于创建出一个IndexInfo对象
	 * 
	 * @return IndexInfo对象
	 */
	public IndexInfo newIndexInfo() {
		// The data classes are non-static inner classes, so code outside this class needs an
		// existing SSP_WEATHER_API to create them; each of these factory methods creates one
		// through the singleton with its default field values.
		IndexInfo LifeTipsInfo = new IndexInfo();
		return LifeTipsInfo;
	}
	
	/**
	 * 使用newAirQualityInfo方法用于创建出一个AirQualityInfo对象
	 * 
	 * @return AirQualityInfo对象
	 */
	public AirQualityInfo newAirQualityInfo() {
		AirQualityInfo AirQuality = new AirQualityInfo();
		return AirQuality;
	}
	
	/**
	 * 使用newAqiValue方法用于创建出一个AqiValue对象
	 * 
	 * @return AqiValue对象
	 */
	public AqiValue newAqiValue() {
		AqiValue aqi = new AqiValue();
		return aqi;
	}
	
	/**
	 * 使用newCityAqiValue方法用于创建出一个CityAqiValue对象
	 * 
	 * @return CityAqiValue对象
	 */
	public CityAqiValue newCityAqiValue() {
		CityAqiValue aqi = new CityAqiValue();
		return aqi;
	}

	/**
	 * 使用newWarnData方法用于创建出一个WarnData对象
	 * 
	 * @return WarnData对象
	 */
	public WarnData newWarnData() {
		WarnData WarnDataClass = new WarnData();
		return WarnDataClass;
	}

	/**
	 * 使用newLiveData方法用于创建出一个LiveWeahterData对象
	 * 
	 * @return LiveWeahterData对象
	 */
	public LiveWeahterData newLiveData() {
		LiveWeahterData time = new LiveWeahterData();
		return time;
	}
	
	/**
	 * 使用newTodayData方法用于创建出一个TodayWeahterData对象
	 * 
	 * @return TodayWeahterData对象
	 */
	public TodayWeahterData newTodayData() {
		TodayWeahterData today = new TodayWeahterData();
		return today;
	}
	
	/**
	 * 使用newSixWeahterData方法用于创建出一个SixWeahterData对象
	 * 
	 * @return SixWeahterData对象
	 */
	public SixWeahterData newSixWeahterData() {
		SixWeahterData today = new SixWeahterData();
		return today;
	}
	
	/**
	 * 使用newWeatherDetailData方法用于创建出一个WeatherDetailData对象
	 * 
	 * @return WeatherDetailData对象
	 */
	public WeatherDetailData newWeatherDetailData() {
		WeatherDetailData ret = new WeatherDetailData();
		return ret;
	}

	/**
	 * 设置天气请求监听器
	 */
	public void setListener(Weather_RequestListener weather_listener) {
		// Replaces any earlier listener; passing null makes onRecvRequest ignore every later
		// request.
		this.weather_listener = weather_listener;
	}

	/**
	 * 接收车机请求并分发给监听器
	 */
	protected void onRecvRequest(String appId, String function_id, int flow_id,
			final String[] value) {
		// The superclass handles the request first, so its work happens even when the listener is
		// missing or this method drops the request.
		super.onRecvRequest(appId, function_id, flow_id, value);
		// A null app id or function id cannot be routed, so the request is dropped without a
		// callback.
		if (weather_listener == null ||null == appId ||null == function_id) {
			return;
		}
		// Accepts the request when appId equals AppId, or equals OTHER_APPID while that field is
		// non-null; for example, with OTHER_APPID null any other id returns here.
		if (!AppId.equals(appId)) {
			if (!(OTHER_APPID!=null && OTHER_APPID.equals(appId))) {
				return;
			}
		}

		// This table is the request handle: reply methods read "appID" and "flowID" from it, and
		// replyMatchResult also reads "funcID". flowID is stored as a boxed Integer, which is why
		// the reply methods can cast it back.
		Hashtable<String,Object>info=new Hashtable<String,Object>();
		String value0;
		
		Log.e(TAGW,"appID:"+appId+",funcID:"+function_id+",flowID:"+flow_id);
		info.put("appID", appId);
		info.put("funcID", function_id);
		info.put("flowID", flow_id);
		
		// Ids are compared without regard to case, so "weather-c-01" routes like "WEATHER-C-01".
		// Payload branches read only value[0]; an id with no branch falls through and gets no
		// callback.
		if (function_id.equalsIgnoreCase(FUNC_ID_WAKEUP_ID)) {
			if (null != value) {
				value0 = value[0];
				Object[] wuiValue = null;
				// The descriptor "s" asks for one string; the instanceof check guards the cast so
				// that a mismatched payload skips the typed path.
				wuiValue = SSPProtocol.getInstance().sspDataGetBaseType_x64(value0, "s");
				if (wuiValue[0] instanceof String) {
					String wakeUpId = (String) wuiValue[0];
					weather_listener.notifyWakeUpId(wakeUpId);
				} else {
					// A missing or non-string wake-up id still reaches the listener, as an empty
					// string, unlike the weather branches, which skip the callback on a bad
					// payload.
					weather_listener.notifyWakeUpId("");
				}
			} else {
				weather_listener.notifyWakeUpId("");
			}
		} else if (function_id.equalsIgnoreCase(FUNC_ID_TODAY)) {
			if (null != value) {
				value0 = value[0];
				Object[] wuiValue = null;
				wuiValue = SSPProtocol.getInstance().sspDataGetBaseType_x64(value0, "s");
				// If the decoded value is not a String, no callback fires and the car gets no
				// reply unless the app sends one some other way.
				if (wuiValue[0] instanceof String) {
					String cityid = (String) wuiValue[0];
					weather_listener.notifyTodayWeather(info,cityid);
				}
			}
		} else if (function_id.equalsIgnoreCase(FUNC_ID_WEATHER_FORECAST)) {
			if (null != value) {
				value0 = value[0];
				Object[] wuiValue = null;
				wuiValue = SSPProtocol.getInstance().sspDataGetBaseType_x64(value0, "s");
				if (wuiValue[0] instanceof String) {
					String cityid = (String) wuiValue[0];
					weather_listener.notifyWeatherForecast(info,cityid);
				}
			}
		} else if (function_id.equalsIgnoreCase(FUNC_ID_24_HOUR)) {
			if (null != value) {
				value0 = value[0];
				Object[] wuiValue = null;
				wuiValue = SSPProtocol.getInstance().sspDataGetBaseType_x64(value0, "s");
				if (wuiValue[0] instanceof String) {
					String cityid = (String) wuiValue[0];
					weather_listener.notify24HourData(info,cityid);
				}
			}
		} else if (function_id.equalsIgnoreCase(FUNC_ID_INDEX)) {
			if (null != value) {
				value0 = value[0];
				Object[] wuiValue = null;
				wuiValue = SSPProtocol.getInstance().sspDataGetBaseType_x64(value0, "s");
				if (wuiValue[0] instanceof String) {
					String cityid = (String) wuiValue[0];
					weather_listener.notifyIndexData(info,cityid);
				}
			}
		} else if (function_id.equalsIgnoreCase(FUNC_ID_AIR_QUALITY)) {
			if (null != value) {
				value0 = value[0];
				Object[] wuiValue = null;
				wuiValue = SSPProtocol.getInstance().sspDataGetBaseType_x64(value0, "s");
				if (wuiValue[0] instanceof String) {
					String cityid = (String) wuiValue[0];
					weather_listener.notifyAirQuality(info,cityid);
				}
			}
		} else if (function_id.equalsIgnoreCase(FUNC_ID_DETAIL)) {
			if (null != value) {
				value0 = value[0];
				Object[] wuiValue = null;
				// "(si)" decodes a city id and a day id; both types must match or the listener is
				// not called.
				wuiValue = SSPProtocol.getInstance().sspDataGetBaseType_x64(value0, "(si)");
				if (wuiValue[0] instanceof String && wuiValue[1] instanceof Integer) {
					String cityid = (String) wuiValue[0];
					int dayid = (Integer) wuiValue[1];
					weather_listener.notifyWeatherDetail(info,cityid,dayid);
				}
			}
		} else if (function_id.equalsIgnoreCase(FUNC_ID_AIR_RANK)) {
			if (null != value) {
				value0 = value[0];
				Object[] wuiValue = null;
				// This request carries a single integer, the number of cities, and no city id.
				wuiValue = SSPProtocol.getInstance().sspDataGetBaseType_x64(value0, "i");
				if (wuiValue[0] instanceof Integer) {
					int citynum = (Integer) wuiValue[0];
					weather_listener.notifyAqiRank(info,citynum);
				}
			}
		} else if (function_id.equalsIgnoreCase(FUNC_ID_WARNING)) {
			if (null != value) {
				value0 = value[0];
				Object[] wuiValue = null;
				wuiValue = SSPProtocol.getInstance().sspDataGetBaseType_x64(value0, "s");
				if (wuiValue[0] instanceof String) {
					String cityid = (String) wuiValue[0];
					weather_listener.notifyWarnInfo(info,cityid);
				}
			}
		} else if (function_id.equalsIgnoreCase(FUNC_ID_GPS_CITY)) {
			// No payload is decoded here; the listener gets only the request info and answers
			// through replyGpsTodayWeather.
			weather_listener.notifyGPSTodayWeather(info);
		} else if (function_id.equalsIgnoreCase(FUNC_ID_WEATHER_CALL)) {
			// Answered here without a listener data callback; replyWeatherCall still calls
			// notifyConnectStatus on the listener, which the null check above ensures is present.
			replyWeatherCall(info);
		} else if (function_id.equalsIgnoreCase(FUNC_ID_EXIT)) {
			weather_listener.notifyExitApp();
		} else if (function_id.equalsIgnoreCase(FUNC_ID_CONNECT_FAIL)) {
			// A connect failure sends notShowShadow (1) to the listener and sends no reply.
			weather_listener.notifyConnectStatus(notShowShadow);
		} else if (function_id.equalsIgnoreCase(FUNC_ID_VERSION_MATCH)) {
			if (null != value) {
				value0 = value[0];
				Object[] wuiValue = null;
				wuiValue = SSPProtocol.getInstance().sspDataGetBaseType_x64(value0, "s");
				if (wuiValue[0] instanceof String) {
					String carVersion = (String) wuiValue[0];
					// Version matching is answered here through getMatchResult; the listener is
					// not involved.
					getMatchResult(info,carVersion);
				}
			}
		}
	}

	/**
	 * Builds one protocol value from a type descriptor and its arguments in order, then converts
	 * it to the string that becomes the payload of the reply.
	 */
	private String getProtocolStr(String dec, Object... objs) {
		SSPProtocol sp = SSPProtocol.getInstance();
		return sp.getStr_x64(sp.sspDataNewBaseType_x64(dec, objs));
	}
	
	/**
	 *回复语音唤醒ID
	 */
	public void replyWakeUpId(int flowId){
		// Uses the fixed "Weather" app id and the "wakeup_id" function, with the flow id encoded
		// inside the payload as an "i" value and 0 as the first createData argument.
		String functionId = "wakeup_id";
		String param = getProtocolStr("i", flowId);
		int retCode = 0;
		String dataContent = DataParser.createData(retCode, WEATHER_APP_ID, functionId, new String[] { param });
		replay(dataContent);
	}
	
	/**
	 * 回复打开天气应用的请求
	 */
	public void replyWeatherCall(Object requsetInfo){
		// Tells the listener to use showShadow (0) before building the reply.
		weather_listener.notifyConnectStatus(showShadow);
		Log.v(TAG, "replyWeatherCall start");

		if (null != requsetInfo) {
			Hashtable<String, Object> receivedData = (Hashtable<String, Object>) requsetInfo;
			String tarAppId = null;
			if (receivedData.containsKey("appID")) {
				tarAppId = (String) receivedData.get("appID");
			}
			if (null == tarAppId) {
				tarAppId = AppId;
			}
			// Unboxing assumes "flowID" holds an Integer, as the table built in onRecvRequest
			// does; a table without it throws here.
			int flowId = (Integer) receivedData.get("flowID");
			Log.v(TAG, "flowID:" + flowId);
			String functionId = "WEATHER-S-10";
			// The reply payload is the single integer 0 under WEATHER-S-10, sent to the request's
			// app id, or to AppId if the table lacks one.
			String param = getProtocolStr("i", 0);
			String dataContent = DataParser.createData(flowId, tarAppId, functionId, new String[] { param });
			
			replay(dataContent);
		}
	}
	
	
	/**
	 * 返回当天的天气总值
	 */
	@SuppressWarnings("rawtypes")
	public String replyTodayWeather(Object requsetInfo,int ret,String getTime,String date,LiveWeahterData live,TodayWeahterData today,
			int pollution_index,String pollutionRemind) {
		// Returns the encoded payload for the caller's use, or "" when requsetInfo is null and
		// nothing is sent.
		String param = "";
		if (null != requsetInfo) {
			Hashtable receivedData = (Hashtable) requsetInfo;
			String tarAppId = null;
			if (receivedData.containsKey("appID")) {
				tarAppId = (String) receivedData.get("appID");
			}
			if (null == tarAppId) {
				tarAppId = AppId;
			}
			int flowId = (Integer) receivedData.get("flowID");
			String functionId = "WEATHER-S-01";
			// Each descriptor letter types the argument in the same position: i for ret, weatherID
			// and pollution_index, s for the rest. live and today must be non-null here, since
			// their fields are read directly.
			param = getProtocolStr("(isssssissssssis)",ret,getTime,live.publisTime,date,
										today.weatherPhen,live.currentTemp,live.weatherID,
										live.cityName,today.lunar,today.maxTemp,today.minTemp,
										live.humidity,today.wind,pollution_index,pollutionRemind);
			
			Log.e(TAGW,"WEATHER-S-01 flowID:"+flowId+",appId:"+tarAppId);
			String dataContent = DataParser.createData(flowId, tarAppId, functionId, new String[] { param });
			replay(dataContent);
			
		}
		return param;
	}
	
	/**
	 *返回GPS的当天的天气总值
	 */
	@SuppressWarnings("rawtypes")
	public String replyGpsTodayWeather(Object requsetInfo,int ret,String getTime,String date,LiveWeahterData live,TodayWeahterData today,
			int pollution_index,String pollutionRemind) {
		String param = "";
		if (null != requsetInfo) {
			Hashtable receivedData = (Hashtable) requsetInfo;
			String tarAppId = null;
			if (receivedData.containsKey("appID")) {
				tarAppId = (String) receivedData.get("appID");
			}
			if (null == tarAppId) {
				tarAppId = AppId;
			}
			int flowId = (Integer) receivedData.get("flowID");
			String functionId = "WEATHER-S-09";
			// Same 15-value layout as replyTodayWeather; only the function id differs,
			// WEATHER-S-09, so the car can tell the GPS-city answer apart.
			param = getProtocolStr("(isssssissssssis)",ret,getTime,live.publisTime,date,
										today.weatherPhen,live.currentTemp,live.weatherID,
										live.cityName,today.lunar,today.maxTemp,today.minTemp,
										live.humidity,today.wind,pollution_index,pollutionRemind);
			
			Log.e(TAGW,"WEATHER-S-09 flowID:"+flowId+",appId:"+tarAppId);
			String dataContent = DataParser.createData(flowId, tarAppId, functionId, new String[] { param });
			replay(dataContent);
		}
		return param;
	}


	/**
	 * 返回24小的天气总值
	 */
	public String reply24HData(Object requsetInfo, int ret, String publishTime, String date,int simple_index,
			 String[] failover, int[] temp, int[] time) {
		// Returns "{}" when a list array is missing, the encoded payload otherwise, and "" when
		// there is no request info.
		String param = "{}";
		if (null != requsetInfo) {
			@SuppressWarnings("rawtypes")
			Hashtable receivedData = (Hashtable) requsetInfo;
			String tarAppId = null;
			if (receivedData.containsKey("appID")) {
				tarAppId = (String) receivedData.get("appID");
			}
			if (null == tarAppId) {
				tarAppId = AppId;
			}

			int flowId = (Integer) receivedData.get("flowID");

			// If any of the three arrays is null, the reply still goes out, with the literal
			// payload "{}" in place of encoded data.
			if ( null == failover || null==time ||null == temp) {
				Log.v("log", "回复车机报文");
				param = "{}";
			} else {
				SSPProtocol sp = SSPProtocol.getInstance();

				Handle_x64 firstArray = sp.sspDataNewArrayType_x64();
				// failover sets the entry count, so temp and time must be at least as long; for
				// example, with three failover entries, temp[0..2] and time[0..2] are read and
				// three "(sii)" entries are added.
				int maxLength = failover.length;
				for (int i = 0; i < maxLength; i++) {
					String mFailover = failover[i];
					int mTempIndex = 	 temp[i];
					int mHourIndex =  	 time[i];
					
					sp.dataAddArrayType_x64(firstArray, sp.sspDataNewBaseType_x64("(sii)", mFailover,mTempIndex,mHourIndex));
				}
				// The hour array is embedded in the "v" slot after ret, the publish time, the date
				// and simple_index.
				param = sp.getStr_x64(sp.sspDataNewBaseType_x64("(issiv)", ret,publishTime,date,simple_index,firstArray));
			}
			String functionId = "WEATHER-S-03";
			
			Log.e(TAGW,"WEATHER-S-03 flowID:"+flowId+",appId:"+tarAppId);
			String content = DataParser.createData(flowId, tarAppId, functionId, new String[] { param });
			replay(content);
		} else {
			// Without request info, no reply is sent and an empty string is returned.
			param = "";
		}
		return param;
	}
	
	/**
	 * 返回未来6天的天气
	 */
	@SuppressWarnings("rawtypes")
	public String replySixDayWeather(Object requsetInfo,int ret,List<SixWeahterData> info) {
		// Unlike the today and 24-hour replies, this one does not check requsetInfo or info for
		// null, so both must be non-null.
		Hashtable receivedData = (Hashtable) requsetInfo;
		String tarAppId = null;
		if (receivedData.containsKey("appID")) {
			tarAppId = (String) receivedData.get("appID");
		}
		if (null == tarAppId) {
			tarAppId = AppId;
		}

		int flowId = (Integer) receivedData.get("flowID");
		SSPProtocol sp = SSPProtocol.getInstance();
		Handle_x64 array = sp.sspDataNewArrayType_x64();
		// Each SixWeahterData becomes one "(ssiiiiss)" entry; fields left at their -1 defaults are
		// sent as -1.
		int maxLength = info.size();
		for (int i = 0; i < maxLength; i++) {
			String mDate = 	 info.get(i).date;
			String mWeek = 	 info.get(i).week;
			int mMaxTemp =info.get(i).maxTemp;
			int mMinTemp = info.get(i).minTemp;
			int mdayid = info.get(i).dayId;
			int mnightid = info.get(i).nightId;
			String mwindpower = info.get(i).windPower;
			String mwindDir = info.get(i).windDirection;
			sp.dataAddArrayType_x64(array, sp.sspDataNewBaseType_x64("(ssiiiiss)", mDate,mWeek,mMaxTemp,mMinTemp,mdayid,mnightid,mwindpower,mwindDir));
		}
		String functionId = "WEATHER-S-02";
		// The entry count goes next to the array, so the car gets the count separately; for
		// example, 6 days gives (ret, 6, array of 6).
		String param = sp.getStr_x64(sp.sspDataNewBaseType_x64("(iiv)", ret,info.size(),array));
		Log.e(TAGW,"WEATHER-S-02 flowID:"+flowId+",appId:"+tarAppId);
		String content = DataParser.createData(flowId, tarAppId, functionId, new String[] { param });
		replay(content);
		return param;
	}
	
	/**
	 * 某天的气象指数
	 */
	@SuppressWarnings("rawtypes")
	public String replyWeatherIndexInfo(Object requsetInfo,int ret,IndexInfo info) {
		// When info is null, the reply is skipped and "" is returned; the request info is still
		// read first and must not be null.
		String param = "";
		Hashtable receivedData = (Hashtable) requsetInfo;
		String tarAppId = null;
		if (receivedData.containsKey("appID")) {
			tarAppId = (String) receivedData.get("appID");
		}
		if (null == tarAppId) {
			tarAppId = AppId;
		}
		int flowid = (Integer) receivedData.get("flowID");
		String functionId = "WEATHER-S-04";
		// ret is followed by the index and tip string of each category in field order, dress first
		// and umbrella last.
		if(null != info){
			param = getProtocolStr("(issssssssssssssssss)",ret,info.dressIndex,info.dressTip,info.carwashIndex,info.carwashTip,
										info.sportsIndex,info.sportsTip,info.uv_intensityIndex,info.uv_intensityTip,
										info.coldIndex,info.coldTip,info.makeupIndex,info.makeupTip,info.fishIndex,info.fishTip,
										info.dryingIndex,info.dryingTip,info.umbrellaIndex,info.umbrellaTip);
			Log.e(TAGW,"WEATHER-S-04 flowID:"+flowid+",appId:"+tarAppId);
			String dataDecode = DataParser.createData(flowid, tarAppId, functionId, new String[] { param });
			replay(dataDecode);
		}
		return param;
	}
	
	/**
	 * 返回空气质量
	 */
	@SuppressWarnings("rawtypes")
	public void replyAirQualityInfo(Object requsetInfo,int ret,AirQualityInfo info,List<AqiValue> values) {
		Hashtable receivedData = (Hashtable) requsetInfo;
		String tarAppId = null;
		if (receivedData.containsKey("appID")) {
			tarAppId = (String) receivedData.get("appID");
		}
		if (null == tarAppId) {
			tarAppId = AppId;
		}
		int flowId = (Integer) receivedData.get("flowID");
		SSPProtocol sp = SSPProtocol.getInstance();
		Handle_x64 valueArray = sp.sspDataNewArrayType_x64();
		// values must be non-null; an empty list still sends an empty array in the "v" slot.
		int maxLength = values.size();
		for (int i = 0; i < maxLength; i++) {
			String mTime = 	 values.get(i).aqi_time;
			int mValue =     values.get(i).aqi_value;
			sp.dataAddArrayType_x64(valueArray, sp.sspDataNewBaseType_x64("(si)", mTime,mValue));
		}
		String functionId = "WEATHER-S-05";
		// The seven pollutant integers follow ret, then the time-series array, the grade string,
		// the rank integer and the description string, matching "(iiiiiiiivsis)" position by
		// position.
		String param = sp.getStr_x64(sp.sspDataNewBaseType_x64("(iiiiiiiivsis)", ret,info.pm25,info.aqi,info.pm10,info.so2,info.no2,info.co,info.o3,
															   valueArray,info.air_grade,info.aqi_rank,info.aqi_discribe));
		String dataContent = DataParser.createData(flowId, tarAppId, functionId, new String[] { param });
		replay(dataContent);
	}
	
	/**
	 * 返回某天的气象详情
	 */
	@SuppressWarnings("rawtypes")
	public void replyWeatherDetailInfo(Object requsetInfo,int ret,WeatherDetailData data) {
		Hashtable receivedData = (Hashtable) requsetInfo;
		String tarAppId = null;
		if (receivedData.containsKey("appID")) {
			tarAppId = (String) receivedData.get("appID");
		}
		if (null == tarAppId) {
			tarAppId = AppId;
		}
		int flowId = (Integer) receivedData.get("flowID");
		String functionId = "WEATHER-S-06";
		//12 (isssssssssss)
		String param = getProtocolStr("(isssssssssss)",ret,data.publisTime,data.week,
									  data.lunar,data.holiday,data.discribe,data.weatherPhen,
									  data.maxTemp,data.minTemp,data.wind,data.sunRise,
									  data.sunSet);
		// Sends the 12-value detail under WEATHER-S-06; nothing is returned, and requsetInfo and
		// data must both be non-null.
		String dataContent = DataParser.createData(flowId, tarAppId, functionId, new String[] { param });
		replay(dataContent);
	}
	
	/**
	 * 返回城市AQI排名列表
	 */
	@SuppressWarnings("rawtypes")
	public void replyAQIRank(Object requsetInfo,int ret,int pub,List<CityAqiValue> values) {
		Hashtable receivedData = (Hashtable) requsetInfo;
		String tarAppId = null;
		if (receivedData.containsKey("appID")) {
			tarAppId = (String) receivedData.get("appID");
		}
		if (null == tarAppId) {
			tarAppId = AppId;
		}
		int flowId = (Integer) receivedData.get("flowID");
		SSPProtocol sp = SSPProtocol.getInstance();
		Handle_x64 valueArray = sp.sspDataNewArrayType_x64();
		// Each city becomes one "(isi)" entry of rank, name and AQI value, in list order.
		int maxLength = values.size();
		for (int i = 0; i < maxLength; i++) {
			int mRank = values.get(i).cityRank;
			String mCity = 	values.get(i).cityName;
			int mValue = 	values.get(i).aqiValue;
			//3 (isi)
			sp.dataAddArrayType_x64(valueArray, sp.sspDataNewBaseType_x64("(isi)", mRank,mCity,mValue));
		}
		String functionId = "WEATHER-S-07";
		// pub is sent as a plain integer between ret and the city array.
		String param = sp.getStr_x64(sp.sspDataNewBaseType_x64("(iiv)",ret,pub, valueArray));
		String dataContent = DataParser.createData(flowId, tarAppId, functionId, new String[] { param });
		replay(dataContent);
	}
	
	/**
	 * 气象预警信息
	 */
	@SuppressWarnings("rawtypes")
	public void replyWarnInfo(Object requsetInfo,int ret,WarnData data) {
		Hashtable receivedData = (Hashtable) requsetInfo;
		String tarAppId = null;
		if (receivedData.containsKey("appID")) {
			tarAppId = (String) receivedData.get("appID");
		}
		if (null == tarAppId) {
			tarAppId = AppId;
		}
		int flowId = (Integer) receivedData.get("flowID");
		String functionId = "WEATHER-S-08";
		// ret is followed by six warning strings in WarnData field order.
		String param = getProtocolStr("(issssss)",ret,data.publishTime,data.warnStatus,
										data.effectCity,data.warnGrade,data.warnTitle,
										data.warnContent);
		String dataContent = DataParser.createData(flowId, tarAppId, functionId, new String[] { param });
		replay(dataContent);
	}
	
	@SuppressWarnings("rawtypes")
	public void getMatchResult(Object requsetInfo,String carVersion){
		// compareVersion's sign picks the reply: 0 becomes 0, positive becomes 1 and negative
		// becomes 2. For example, if it returns 3, the reply is 1 with the message that the car
		// version is lower than the phone version.
		int ret = -1;
		try {
			ret = compareVersion(mobileVer,carVersion);
		} catch (Exception e) {
			// If the comparison throws, the versions are treated as equal and reply code 0 is
			// sent.
			ret = 0;
			e.printStackTrace();
		}
		if(ret == 0){//相同
			replyMatchResult(requsetInfo,0);
		}else if(ret > 0){//手机版本高
			replyMatchResult(requsetInfo,1);
		}else{//车机版本高
			replyMatchResult(requsetInfo,2);
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void replyMatchResult(Object requsetInfo,int ret){
		if (null != requsetInfo) {
			Hashtable receivedData = (Hashtable) requsetInfo;
			String tarAppId = null;
			if (receivedData.containsKey("appID")) {
				tarAppId = (String) receivedData.get("appID");
			}
			if (null == tarAppId) {
				tarAppId = AppId;
			}
			// The reply reuses the request's function id, so the car gets back the same spelling
			// it sent for versionmatch.
			String functionId = (String) receivedData.get("funcID");
			int flowId = (Integer) receivedData.get("flowID");
			String des = "";
			switch(ret){
			case 0:des="版本相同";
					break;
			case 1:des="车机版本低于手机版本，请在手机助手更新栏中进行更新";
					break;
			case 2:des="手机版本低于车机版本，请在手机助手更新栏中进行更新";
					break;
			default:break;
			}
			// The payload is the code and its message; a code other than 0, 1 or 2 is sent with an
			// empty message.
			String param = getProtocolStr("(is)", ret,des);
			String dataContent = DataParser.createData(flowId, tarAppId, functionId, new String[] { param });
			replay(dataContent);
		}
	}

	@Override
	public boolean replay(String data) {	
		// Every reply in this class goes through here to the superclass, and its boolean result is
		// passed back unchanged.
		return super.replay(data);
	}
	
	/**
	 * <p>
	 * 返回天气接口的版本
	 * </p>
	 * 
	 * @return 返回当前天气接口的版本号
	 */
    public static String replyWeatherVersion(){
    	// Static, so it can be read without the singleton; it differs from mobileVer, which is
    	// what version matching uses.
    	return weatherVersion;
    }
    
    /**
     * Nine categories, each an index and a tip string, all sent as strings by
     * replyWeatherIndexInfo; unset fields go out as "".
     */
    public class IndexInfo {
		public String dressIndex = "";
		public String dressTip = "";
		public String carwashIndex = "";
		public String carwashTip = "";
		public String sportsIndex = "";
		public String sportsTip = "";
		public String uv_intensityIndex = "";
		public String uv_intensityTip = "";
		public String coldIndex = "";
		public String coldTip = "";
		public String makeupIndex = "";
		public String makeupTip = "";
		public String fishIndex = "";
		public String fishTip = "";
		public String dryingIndex = "";
		public String dryingTip = "";
		public String umbrellaIndex = "";
		public String umbrellaTip = "";
	}
	
	/**
	 * Pollutant values and aqi_rank are integers and the grade and description are strings,
	 * matching their positions in the WEATHER-S-05 descriptor.
	 */
	public class AirQualityInfo {
		public int pm25 = 0;
		public int aqi = 0;
		public int pm10 = 0;
		public int so2 = 0;
		public int no2 = 0;
		public int co = 0;
		public int o3 = 0;
		public String air_grade = "";
		public int aqi_rank = 0;
		public String aqi_discribe = "";
	}

	/**
	 * One point of the air-quality time series, encoded as "(si)".
	 */
	public class AqiValue {
		public String aqi_time = "";
		public int aqi_value = 0;
	}
	
	/**
	 * One row of the AQI ranking, encoded as "(isi)" in rank, name, value order.
	 */
	public class CityAqiValue{
		public int cityRank = 0;
		public String cityName = "";
		public int aqiValue = 0;
	}
	
	public class WarnData{
		public String publishTime = "";
		public String warnStatus = "";
		public String effectCity = "";
		public String warnGrade = "";
		public String warnTitle = "";
		public String warnContent = "";
	}
	
	/**
	 * Combined with TodayWeahterData in the today and GPS replies; weatherID is the one integer
	 * field here, and the rest go out as strings.
	 */
	public class LiveWeahterData {
		public String publisTime = "";// 获取时间
		public String currentTemp = "";
		public int weatherID = 0;
		public String cityName = "";
		public String humidity = "";
	}
	
	/**
	 * Numeric fields default to -1 rather than 0, so an unset day sends -1 for its temperatures
	 * and day and night ids.
	 */
	public class SixWeahterData {
		public String date = "";
		public String week = "";
		public int maxTemp = -1;
		public int minTemp = -1;
		public int dayId = -1;
		public int nightId = -1;
		public String windPower = "";
		public String windDirection = "";
	}
	
	/**
	 * Temperatures here are strings, unlike the integer temperatures in SixWeahterData, and are
	 * encoded as "s" in the today replies.
	 */
	public class TodayWeahterData {
		public String weatherPhen ="";
		public String lunar ="";
		public String maxTemp ="";
		public String minTemp ="";
		public String wind ="";
	}
	
	/**
	 * All eleven fields are strings and follow ret in the WEATHER-S-06 payload in this field
	 * order.
	 */
	public class WeatherDetailData {
		public String publisTime = "";
		public String week = "";
		public String lunar = "";
		public String holiday = "";
		public String discribe = "";
		public String weatherPhen = "";
		public String maxTemp = "";
		public String minTemp = "";
		public String wind = "";
		public String sunRise = "";
		public String sunSet = "";
	}
	
}
