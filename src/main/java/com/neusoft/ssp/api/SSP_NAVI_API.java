/*
 * Serves map-data requests for the android_navi app ID. onRecvRequest decodes a
 * string-and-two-ints payload into a Hashtable and hands it to the listener. replyMapData later
 * takes that same table back and echoes its funcID and flowID, so the reply pairs with its
 * request. The listener must therefore pass the table on unchanged.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;

public class SSP_NAVI_API  extends SSP_API{
	private static final String NAVI_APP_ID="android_navi";
	private static final String FUNC_MAP_DATA = "mapdata";

	private NAVI_RequestListener navi_listener;

	public void setListener(NAVI_RequestListener navi_listener) {
		this.navi_listener = navi_listener;
	}
	
	private static class APIHandler{
      private  static SSP_NAVI_API api = new SSP_NAVI_API(NAVI_APP_ID);
	}
	
	public static SSP_NAVI_API getInstance(){
		SSP_NAVI_API api = APIHandler.api;
		return api;
	}
	private SSP_NAVI_API(String appId) { 
		super(appId);
	}
	
	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID,
			String[] datas) {
		// Requests are dropped without a reply until setListener has been called.
		if (navi_listener != null && appID != null && funcID != null) {
			Hashtable<String, Object> playInfo = new Hashtable<String, Object>();
			playInfo.put("funcID", funcID);
			playInfo.put("flowID", flowID);

			if (funcID.equalsIgnoreCase(FUNC_MAP_DATA)) {
				if (datas != null) {
					String encodeDatas = datas[0];
					SSPProtocol sspf = SSPProtocol.getInstance();
					String format = "(sii)";
					// Format (sii) gives three objects in order: the map level as a String, then
					// lon and lat as Integer. The listener is called only when all three have
					// those types.
					Object[] objs = sspf.sspDataGetBaseType_x64(encodeDatas, format);
					Object curMapLevelObj = objs[0];
					Object lonObj = objs[1];
					Object latObj = objs[2];
					playInfo.put("obj", curMapLevelObj);
					playInfo.put("obj1", lonObj);
					playInfo.put("obj2", latObj);
					if (curMapLevelObj instanceof String && lonObj instanceof Integer && latObj instanceof Integer) {
						String curMapLevel = (String) curMapLevelObj;
						int lon = (Integer) lonObj;
						int lat = (Integer) latObj;
						playInfo.put("level", curMapLevel);
						playInfo.put("lon", lon);
						playInfo.put("lat", lat);
						Log.v("chuxl", "notifyGetMapData start..");
						navi_listener.notifyGetMapData(playInfo);
						Log.v("chuxl", "notifyGetMapData end..");
					}
				}
			}
		}
	}
	/**
	 * Encodes the values with the given format into a protocol handle and returns that handle's
	 * string form.
	 */
	private String getProtocolStr(String format, Object... objs) {
		SSPProtocol sspf = SSPProtocol.getInstance();
		Handle_x64 handle = sspf.sspDataNewBaseType_x64(format, objs);
		String str = sspf.getStr_x64(handle);
		return str;
	}
	
	/**
	 * obj must be the table built by onRecvRequest, since its funcID and flowID are read back with
	 * casts. The payload is one (iss) tuple of mapID, MapURL and strDisList.
	 */
	public void replyMapData(Object obj,int mapID,String MapURL,String strDisList){
		Log.v("chuxl", "replyPlayInfo...");
		Hashtable<String, Object> playInfo = (Hashtable<String, Object>) obj;
		String funcID = (String) playInfo.get("funcID");
		int flowID = (Integer) playInfo.get("flowID");
		
		String playInfoStr = this.getProtocolStr("(iss)", mapID,MapURL,strDisList);
		String playInfoCmd = DataParser.createData(flowID, NAVI_APP_ID, funcID, new String[] { playInfoStr });
			replay(playInfoCmd);
		}
		
}
