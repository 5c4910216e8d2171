/*
 * Holds app-wide keys, request codes and a few mutable static values shared across the app. The
 * top-level fields mix final constants with writable flags and references. These start at their
 * initializer, or null, and keep whatever a caller last assigned for the life of the process. A
 * static block fills a display-name-to-package map once, when the class is first initialized.
 * Nested classes group values by use: activity request codes, SharedPreferences names and keys,
 * Intent extra keys, and broadcast keys.
 */
package com.neusoft.ssp.intlqdriveassistant.widget;

import com.neusoft.ssp.intlqdriveassistant.util.ACache;

import java.util.HashMap;
import java.util.Map;

public class MConstants {
    public static final String APP_ID_WX = "YOUR_WX_APP_ID";
    /**
     * Starts true and is not final, so any code can flip it; its value is shared process-wide.
     */
    public static boolean isfirstbroadcast = true;
    /**
     * Has no initializer, so it stays null until some other code assigns a cache instance; callers
     * must not read it earlier.
     */
    public static ACache aCache;
    /**
     * Null until assigned elsewhere, like MapVersion below.
     */
    public static String NaviVersion;
    public static String MapVersion;
    /**
     * The two flags start with opposite defaults: isfrist false, isfrist_friend true.
     */
    public static boolean isfrist = false;
    public static boolean isfrist_friend = true;
    public static final String ServerActionName = "com.neusoft.ssp.assistant.service";
    public static final String QDRIVE_ASSISTANT_DB = "qdrive_assistant_db";
    public static boolean isTBT = false;
    public  static boolean isConfirmMZSF = false;
    /**
     * A plain mutable HashMap keyed by the Chinese display name; a lookup with an unknown name
     * returns null.
     */
    public static Map<String, String> packageNameMap = new HashMap<String, String>();

    static {
        // Runs once during class initialization, so the map is filled before any code can read
        // packageNameMap.
        packageNameMap.put("虾米音乐", "com.neusoft.ssp.qd.xiami");
        packageNameMap.put("考拉车载电台", "com.itings.myradio.auto");
        packageNameMap.put("蜻蜓FM", "fm.qingting.qtradio");
        packageNameMap.put("新闻", "com.neusoft.ssp.qd.news");
        packageNameMap.put("企鹅FM", "com.tencent.radio");
        packageNameMap.put("QQ音乐", "com.tencent.qqmusic");
        packageNameMap.put("考拉插件", "com.itings.myradio.neu");
        packageNameMap.put("考拉FM电台", "com.itings.myradio");
        // Two display names share one package here, so the map is not one-to-one and cannot be
        // reliably inverted from package to name.
        packageNameMap.put("音乐", "com.neusoft.ssp.qd.music");
        packageNameMap.put("本地音乐", "com.neusoft.ssp.qd.music");
        packageNameMap.put("天气", "com.neusoft.ssp.qd.weather");
        packageNameMap.put("萌驾地图", "com.qdrive.navi");
		packageNameMap.put("中国广播", "com.shinyv.cnr");
    }

    /**
     * Distinct values 1 to 5, so the results of different startActivityForResult calls can be told
     * apart by code.
     */
    public static class RequestCode {
        public static final int FROMGRZLACT = 1;
        public static final int FROMRoutePlan = 2;
        public static final int LOGINWX = 3;
        public static final int ERCODE = 4;
        public static final int GETERCODE = 5;
    }

	// SharedPreferences key
    public static class PreferenceKey {
        /**
         * Names the preference file itself; the other constants are keys stored inside it.
         */
        public static final String PREFERENCENAME = "mpreference";
        public static final String USER_INFO = "user_info";
        public static final String ECARD_INFO = "ecard_info";//电子保卡信息
        public static final String HAS_UPDATE = "has_update";
        public static final String HAS_LINK_UPDATE = "has_link_update";
        public static final String CONFIG_INFORMATION = "config_information";
        /**
         * The stored string is what existing saved preferences were written under, so changing it
         * would make earlier values unreadable.
         */
        public static final String DOWNLOAD_ADDR = "dwonload_addr";
        public static final String SERVICE_VERSION = "service_version";
        public static final String NEW_MESSAGE = "new_message";
        public static final String CURRENT_CAR_POSITION = "current_car_position";
        public static final String JJLXRPHONE = "jjlxrphone";
        public static final String SDHD = "sdhd";
        public static final String HAS_YD = "hasyd";
        public static final String ISFIRSTSTART = "isfirststart";
        public static final String HAS_SKIP_VIDEO = "has_skip_video";
        public static final String ALREADYHASCAR = "alreadyhascar";
        public static final String QUICKCALLDATA = "quickcalldata";//快速电话数据
        public static final String WHITE_LIST_APP_STATE = "appstate";//点了播放后弹框不在弹了
    }

	// Intent里的key
    public static class IntentKey {

        /**
         * Extra keys only have to match between the putExtra and getExtra sides; renaming a value
         * breaks any sender or receiver that uses the old string.
         */
        public static final String APP_ID = "app_id";
        public static final String CAR_TYPE = "car_type";
        public static final String MSGTYPE = "msgtype";
        public static final String URL = "car_url";
        public static final String TYPE = "type";
        public static final String TYPELOGIN = "typelogin";
        public static final String USERID = "userId";
        public static final String TITLE = "title";
        public static final String TITLESTR = "titlestr";
        public static final String WXXX = "wxxx";
        public static final String ISRESET = "isreset";
        public static final String DOPOST = "doPost";
        public static final String JBZH_TITLE = "jbtitle";
        public static final String JBZH_iv = "jbiv";
        public static final String JBZH_tv = "jbtv";
        /**
         * Unlike its neighbours this key is not final, as are the keys below from
         * MAIN_ACTIVITY_BOTTOM_CHOOSED_ITEM on, so any code could reassign it process-wide.
         */
        public static String USERINFO = "userinfo";
        public static final String ORDERID = "orderid";
        public static final String ZHHC = "zhhc";
        public static final String IS_CHANGE_SCREEN = "ischangescreen";
        public static final String ISFROMCARFRIEND = "isfromcarfriend";
        public static final String RESULTSTR = "result_str";

        public static final String FACTORY = "factory";
        public static final String PHONE_NUM = "phone_num";

        public static final String WIFI_CONNECT = "wifi_connect";
        /**
         * Holds "exitapp", a different string from BroadCastKey.EXIT_APP ("exit_app"); the two
         * constants are not interchangeable.
         */
        public static final String EXIT_APP = "exitapp";
        public static final String STOP_SPEAK = "stop_speak";
        public static final String HAS_LOGIN = "has_login";

        public static String MAIN_ACTIVITY_BOTTOM_CHOOSED_ITEM = "mainactivitybottomchooseditem";
        public static String MAIN_ACTIVITY_CURRENT_FRAGMENT = "main_activity_current_fragment";

        public static String QUICK_CALL_CHOOSED_POSITION = "quickcallchoosedposition";

        //输入框的key
        public static String ACT_INPUT_HINT = "hint";
        //输入框的key
        public static String ACT_INPUT_TITLE_STR = "title_str";

        //输入框的key
        public static String ACT_REQUEST_KEY = "requestkey";
        //规约详情规约文字有无底部的key
        public static String ACT_GY_HAS_BOTTOM = "has_bottom";
        //跳转的class
        public static String TO_ACT_CLASS = "toactclass";
    }

    /**
     * Value names used as lookup keys; they are plain strings with no connection to the preference
     * file.
     */
    public static final String VALUE_CONTROL_ANDROID_VERSION = "ControlAndroidVersion";
    public static final String VALUE_HCLINK_LOG_SWTICH = "HclinkLogSwtich";
    public static final String VALUE_INTERGRATOR_SERVER = "IntegratorServer";

    /**
     * Broadcast keys are matched as exact strings by senders and receivers, so each value must
     * stay unique within its use.
     */
    public static class BroadCastKey {

        /**
         * Shares its text with the start of ServerActionName but is a separate, shorter string.
         */
        public static final String PiratedACTION = "com.neusoft.ssp.assistant";

        public static final String WHETHER_PIRATE = "whetherPirate";
        //上传日志
        public static final String LOG_WX = "log_wx";
        //退出APP
        public static final String EXIT_APP = "exit_app";
        public static final String WIFI_DISCONNECT = "wifi_disconnect";
        //连接车载
        public static final String CONNECT_CAR = "connect_car";
        //有下载包的更新
        public static final String Upgpkg_DownloadOK = "upgpkg_downloadok";
        //微信支付成功
        public static final String PAY_OK = "payok";
        //转动车身dialog 跳转界面用
        public static final String SKIP_PAGE = "skip_page";
        //横屏跳转竖屏
        public static final String SCREEN_CHANGE = "screen_change";
        //其他用户登录
        public static final String OnOthersLogin = "onotherlogin";
        //跳转到社交
        public static final String SKIP_TO_SOCIAL = "skiptosocial";
        //getalluserstatus 成功
        public static final String ON_LINE = "on_line";
        //自己登录成功
        public static final String ON_LOG_IN = "on_log_in";
        //自己注销成功
        public static final String ON_LOG_OUT = "on_log_out";
        //收到新消息
        public static final String ON_NEW_MESSAGE = "onnewmessage";

        //分享成功
        public static final String SHARE_SUCCESS = "sharesuccess";
        /**
         * Holds "nettyconnectsuccee", spelled as stored; a receiver must match this exact text.
         */
        public static final String NettyConnectSuccee = "nettyconnectsuccee";
        /**
         * The TBT-related values all start with "tbt", keeping them apart from the other broadcast
         * values.
         */
        public static final String RELOAD = "tbtreload";//tbt
        public static final String NotifyCalcRoute = "tbtnotifycalcuroute";//tbt
        public static final String FINISH_ALL_SERVICE = "finish_all_service";
        //重新下载
        public static final String ActionUpdate = "actionupdate";
        //下载完成
        public static final String ActionFinish = "finishlinking";
        //更新下载离线地图
        public static final String OfflineMap = "offinelinemap";
        //更新下载全国行政区划
        public static final String OfflineMap_allcounty = "offinelinemapallcounty";

        //以车唤车的跳转去导航
        public static final String SKIP_TO_NAVI = "skiptonavi";
        //以车唤车的唤醒百灵的广播
        public static final String TBT_WakeUp = "tbtwakeup";
        //以车唤车的启动导航的广播
        public static final String TBT_STARTNAVI = "tbtstartnavi";
        //以车唤车的停止导航的广播
        public static final String TBT_STOPNAVI = "tbtstopnavi";
        //以车唤车的跳转去拨打电话
        public static final String SKIP_TO_CALL = "skiptocall";
        //以车唤车的唤醒智行的广播
        public static final String TBT_ICALL = "tbticall";
        //以车唤车的点击选路按钮的广播
        public static final String TBT_CHANGEROUTE = "tbtchangeroute";
        //以车唤车的点击路书按钮结束导航的广播
        public static final String TBT_RETURNBUTTON = "tbtreturnbutton";
        //以车唤车的点击路书中返回按钮的广播
        public static final String TBT_EXIT = "tbtexit";
        //以车唤车的点击路书家按钮的广播
        public static final String TBT_GOHOME = "tbtgohome";
        //以车唤车的点击公司按钮的广播
        public static final String TBT_GOCOMPANY = "tbtgocompany";
        //以车唤车的点击输入框搜索的广播
        public static final String TBT_KEYWORDSEARCH = "tbtkeywordsearch";
    }
}
