/*
 * Bridges a voice-recognition app over SSP using a single lazily created instance. Each incoming
 * request is first passed to SSP_Local_API. When a listener is set, start, stop and end requests
 * are then forwarded to it with a table of appID, funcID and flowID. The reply methods do not take
 * that table: each one sends its own fixed response funcID with flow id 0. Any values are encoded
 * through getProtocolStr, and the message goes out with replay.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;

public class SSP_VOICE_API extends SSP_Local_API {

	/**
	 * While this is null, requests reach only the base class handling.
	 */
	private VOICE_RequestListener voice_listener;

	private final static String VOICE_APP_ID = "SSPVOICE";

	/**
	 * The _req ids are matched in onRecvRequest. The _rsp ids, vrresult and vrstartapp are only
	 * used as outgoing funcIDs.
	 */
	private final static String FUNC_ID_RESPONSE_VR = "startvr_rsp";
	private final static String FUNC_ID_REQUEST_VR = "startvr_req";
	private final static String FUNC_ID_STOP_VR_REQ = "stopvr_req";
	private final static String FUNC_ID_STOP_VR_RSP = "stopvr_rsp";
	private final static String FUNC_ID_VOICE_RESULT = "vrresult";

	private final static String FUNC_ID_END_VR_REQ = "voiceend_req";	
	private final static String FUNC_ID_END_VR_RSP = "voiceend_rsp";
	
	private final static String FUNC_ID_START_APP = "vrstartapp";

	private SSP_VOICE_API(String appID) {
		super(appID);
		Log.e(VOICE_APP_ID, "appID" + appID);
	}

	// 单例持有类
	private static class APIHandler {
		private static SSP_VOICE_API api = new SSP_VOICE_API(VOICE_APP_ID);
	}

	public static SSP_VOICE_API getInstance() {
		return APIHandler.api;
	}

	public void setListener(VOICE_RequestListener voice_listener) {
		this.voice_listener = voice_listener;
	}

	@Override
	protected void onRecvRequest(String app_id, String func_id, int flow_id,
			String[] args) {
		// Called first, so the base class handles every request even when no listener is set.
		super.onRecvRequest(app_id, func_id, flow_id, args);

		if (voice_listener != null && app_id != null && func_id != null) {

			Hashtable<String, Object> reqTagsTable = new Hashtable<String, Object>();
			reqTagsTable.put("appID", app_id);
			reqTagsTable.put("funcID", func_id);
			reqTagsTable.put("flowID", flow_id);

			// Matched ignoring case; other funcIDs get no listener call.
			if (func_id.equalsIgnoreCase(FUNC_ID_REQUEST_VR)) {

				Log.v(VOICE_APP_ID, "notifyStartVR..start");
				voice_listener.notifyStartVR(reqTagsTable);
				Log.v(VOICE_APP_ID, "notifyStartVR..end");
				
			} else if (func_id.equalsIgnoreCase(FUNC_ID_STOP_VR_REQ)) {

				Log.v(VOICE_APP_ID, "notifyStopVR start..." );
				voice_listener.notifyStopVR(reqTagsTable);
				Log.v(VOICE_APP_ID, "notifyStopVR end..." );
				
			} else if (func_id.equalsIgnoreCase(FUNC_ID_END_VR_REQ)) {

				Log.v(VOICE_APP_ID, "notifyEndVR start..." );
				voice_listener.notifyEndVR(reqTagsTable);
				Log.v(VOICE_APP_ID, "notifyEndVR end..." );
			}
		}
	}

	/**
	 * 系统向语音应用发送openvr请求的结果
	 * 
	 * @param statusID
	 *            语音服务返回的连接结果
	 */
	public void replyVoiceStartVR(int statusID) {
		Log.v( VOICE_APP_ID, "replyVoiceStartVR...start...");
		
		String replay =  getProtocolStr("i",statusID);

		// Flow id 0 is sent rather than the request's flowID; AppId comes from the base class.
		String msg = DataParser.createData(0, AppId, FUNC_ID_RESPONSE_VR, new String[] { replay });
		replay(msg);
		
		Log.v( VOICE_APP_ID, "replyVoiceStartVR...msg:" + msg);
	}

	/**
	 * 系统向语音应用发送语音识别结果
	 * 
	 * @param statusID
	 *            错误码
	 * @param volume
	 *            声音大小的返回值
	 */
	public void replyVoiceResult(int statusID,int volume) {
		Log.v(VOICE_APP_ID, "sendVoiceResult...start..." );
		
		// Status and volume are packed as a struct of two ints.
		String replay =  getProtocolStr("(ii)", statusID, volume);

		String msg = DataParser.createData(0, AppId, FUNC_ID_VOICE_RESULT, new String[] { replay });
		replay(msg);

		Log.v(VOICE_APP_ID, "sendVoiceResult...msg:" + msg );
	}
	

	public void replyVoiceStopVR() {
		Log.v(VOICE_APP_ID, "replyVoiceStopVR...start..." );
		
		// Stop and end replies carry an empty argument array, so there is no payload.
		String msg = DataParser.createData(0, AppId, FUNC_ID_STOP_VR_RSP, new String[] {});
		replay(msg);
		
		Log.v(VOICE_APP_ID, "replyVoiceStopVR...msg:" + msg);
	}
	
	public void replyVoiceEnd() {

		Log.v(VOICE_APP_ID, "replyVoiceEnd...start..." );

		String msg = DataParser.createData(0, AppId, FUNC_ID_END_VR_RSP, new String[] {});
		replay(msg);

		Log.v(VOICE_APP_ID, "replyVoiceEnd...msg:" + msg );
	}

	public void replyStartApp(int statusOV, String app) {
		Log.v(VOICE_APP_ID, "replyStartApp...start..." );
		
		// The status and the app string are packed as an int-string struct.
		String replay =  getProtocolStr("(is)",statusOV, app);

		String msg = DataParser.createData(0, AppId, FUNC_ID_START_APP, new String[] {replay});
		replay(msg);

		Log.v(VOICE_APP_ID, "replyStartApp...msg:" + msg );
		
	}
	
	/**
	 * format gives one type code per value. For example, "(is)" with (0, "x") builds a struct of
	 * an int and a string, which getStr_x64 then turns into text.
	 */
	private String getProtocolStr(String format, Object... values){
		Handle_x64 handle = SSPProtocol.getInstance().sspDataNewBaseType_x64(format, values);
		return SSPProtocol.getInstance().getStr_x64(handle);
	}
}
