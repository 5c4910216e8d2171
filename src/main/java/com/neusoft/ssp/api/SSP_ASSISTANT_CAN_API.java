/*
 * Turns requests for the CAN_ASSISTANT app into listener callbacks and builds the matching replies
 * back to the car. onRecvRequest packs funcID and flowID into a Hashtable, decodes a single string
 * argument for a few function IDs, and calls the listener set through setListener; unmatched IDs
 * go to the base class. The listener later passes that same Hashtable back as req to the reply
 * methods, which read funcID and flowID from it, encode their payload through SSPProtocol, wrap it
 * with DataParser.createData and send it with replay. Messages the phone sends on its own use flow
 * ID 0 and a fixed function ID.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;
import java.util.List;

public class SSP_ASSISTANT_CAN_API extends SSP_ASSISTANT_BASE_API {
	private static final String TAG = "SSP_ASSISTANT_CAN_API_BY_WQ";

	/**
	 * Null until setListener is called; while it is null, onRecvRequest drops every request,
	 * including those that would otherwise fall through to the base class.
	 */
	private ASSISTANT_CAN_RequestListener assistant_listener;
	/**
	 * Passed to the base constructor and used as the app ID of every outgoing message.
	 */
	protected static final java.lang.String ASSISTANT_APP_ID = "CAN_ASSISTANT";

	/**
	 * Function IDs are matched with equalsIgnoreCase, which ignores case but not punctuation, so
	 * the hyphen here and in ASSISTANT_EXIT must match exactly, while ASSISTANT_QUIT and
	 * ASSISTANT_BACK use underscores. ASSISTANT_06 and ASSISTANT_07 are only ever sent and are
	 * never matched on receipt.
	 */
	private static final String ASSISTANT_01 = "ASSISTANT-01";
	private static final String ASSISTANT_04 = "ASSISTANT-04";
	private static final String ASSISTANT_05 = "ASSISTANT-05";
	private static final String ASSISTANT_06 = "ASSISTANT-06";
	private static final String ASSISTANT_07 = "ASSISTANT-07";
	private static final String ASSISTANT_08 = "ASSISTANT-08";
	private static final String ASSISTANT_09 = "ASSISTANT-09";

	private static final String ASSISTANT_QUIT = "ASSISTANT_QUIT";
	private static final String ASSISTANT_BACK = "ASSISTANT_BACK";
	private static final String ASSISTANT_EXIT = "ASSISTANT-EXIT";

	private static final String BTADDRESS = "BTADDRESS";

	/**
	 * FORCE_UPGRADE and UPG_PKG_COMPLETED are only sent, by replyForce_Upgrade and
	 * replyUpg_pkg_completed; an incoming request with either ID reaches the base class.
	 */
	private static final String FORCE_UPGRADE = "FORCE_UPGRADE";
	private static final String WIFIADDRESS = "WIFIADDRESS";// 控制器给蓝牙发送wifi地址
	private static final String BTDISCONNECT = "BTDISCONNECT";// 控制器收到蓝牙已断开通知
	private static final String UPG_PKG_COMPLETED = "UPG_PKG_COMPLETED"; // 文件传输完成

	/**
	 * Holder class: the single instance is built the first time getInstance touches APIHandler,
	 * through the JVM's lazy class initialization.
	 */
	private static class APIHandler {
		private static SSP_ASSISTANT_CAN_API api = new SSP_ASSISTANT_CAN_API(
				ASSISTANT_APP_ID);
	}

	public static SSP_ASSISTANT_CAN_API getInstance() {
		return APIHandler.api;
	}

	public void setListener(ASSISTANT_CAN_RequestListener listener) {
		assistant_listener = listener;
	}

	private SSP_ASSISTANT_CAN_API(String appID) {
		super(appID);
	}

	@Override
	public AppInfoItem appInfoItemNew() {
		return new AppInfoItem();
	}

	/**
	 * Answers a BTADDRESS request directly, without the listener, reusing the request's flow ID
	 * and sending one "s"-encoded string.
	 */
	public void replyCarBTAddress(int flowID) {
		// fixed address reported to the car
		String btAddress = "SY1324";
		Log.v("linkssp", "BT ADDRESS:"+btAddress);

		Log.v("xy", "replyCarBTAddress start....ssplib");
		SSPProtocol instance = SSPProtocol.getInstance();
		// createData takes the flow ID, app ID, function ID and an array of encoded arguments,
		// here a single one.
		String replay_msg = DataParser.createData(flowID, ASSISTANT_APP_ID,
				BTADDRESS,
				new String[] { instance.getStr_x64(instance.sspDataNewBaseType_x64("s", btAddress)) });

		Log.v("xy", " reply msg length: " + replay_msg.length());
		Log.v("xy", " reply msg: " + replay_msg);
		replay(replay_msg);
	}

	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID,
			String[] datas) {
		Log.e("xy", "ccccc->datas:" + datas.length);
		for (int i = 0; i < datas.length; i++) {
			Log.e("xy", "ccccc->datas:" + i + ":" + datas[i]);
		}
		Log.e("xy", "ccccc->appID:" + appID);
		Log.e("xy", "ccccc->funcID:" + funcID);
		Log.e("xy", "ccccc->flowID:" + flowID);
		// All three must be non-null before anything is dispatched; otherwise the request is
		// dropped without reaching the base class.
		if (assistant_listener != null && appID != null && funcID != null) {
			Log.e("xy", "if..................");
			// This table is what the listener receives and must hand back as req; flowID is stored
			// as a boxed Integer, which the reply methods cast and unbox.
			Hashtable<String, Object> request = new Hashtable<String, Object>();
			request.put("funcID", funcID);
			request.put("flowID", flowID);
			if (funcID.equalsIgnoreCase(ASSISTANT_EXIT)) {
				assistant_listener.notifyConnectExit(request);
			} else if (funcID.equalsIgnoreCase(BTDISCONNECT)) {
				Log.e("home_jo", "BT DISCONNECT");
				assistant_listener.notifyBTDisconnect(request);
			} else if (funcID.equalsIgnoreCase(WIFIADDRESS)) {
				Log.e("home_jo", "WIFI ADDRESS");
				// Decodes the first argument as "s" and notifies the listener only when the
				// decoded value is a non-empty String, stored under "ip"; if it decodes to
				// anything else, ip stays empty and only a log line is written.
				if (datas != null) {
					String msg = datas[0];
					Object[] msgFella = SSPProtocol.getInstance()
							.sspDataGetBaseType_x64(msg, "s");
					Log.e("xy", "objs.len:" + msgFella.length);
					String ip = "";
					if (msgFella[0] instanceof String) {
						ip = (String) msgFella[0];
						request.put("ip", ip);
					}
					if (!"".equals(ip)) {
						assistant_listener.notifyWifiAddress(request);
					} else {
						Log.e("xy", "appid not has");
					}
				}
			} else if (funcID.equalsIgnoreCase(ASSISTANT_BACK)) {
				Log.e("home_jo", "UH come back");
				assistant_listener.notifyConnectBack(request);
			} else if (funcID.equalsIgnoreCase(ASSISTANT_QUIT)) {
				Log.e("home_jo", "UH go back");
				assistant_listener.notifyConnectQuit(request);
			} else if (funcID.equalsIgnoreCase(ASSISTANT_01)) {
				Log.e("xy", "sspLib appinfo list........start");
				assistant_listener.notifyAppInfoList(request);
				Log.e("xy", "sspLib appinfo list........end");
			} else if (funcID.equalsIgnoreCase(ASSISTANT_04)) {
				// ASSISTANT_04, ASSISTANT_05 and ASSISTANT_08 follow the WIFIADDRESS pattern with
				// the key "appId", differing only in the callback: file, icon or open.
				if (datas != null) {
					String msg = datas[0];
					Object[] msgFella = SSPProtocol.getInstance()
							.sspDataGetBaseType_x64(msg, "s");
					Log.e("xy", "objs.len:" + msgFella.length);
					String appId = "";
					if (msgFella[0] instanceof String) {
						appId = (String) msgFella[0];
						request.put("appId", appId);
					}
					if (!"".equals(appId)) {
						assistant_listener.notifyAppFileToCar(request);
					} else {
						Log.e("xy", "appid not has");
					}
				}
			} else if (funcID.equalsIgnoreCase(ASSISTANT_05)) {
				if (datas != null) {
					String msg = datas[0];
					Object[] msgFella = SSPProtocol.getInstance()
							.sspDataGetBaseType_x64(msg, "s");
					Log.e("xy", "objs.len:" + msgFella.length);
					String appId = "";
					if (msgFella[0] instanceof String) {
						appId = (String) msgFella[0];
						request.put("appId", appId);
					}
					if (!"".equals(appId)) {
						assistant_listener.notifyAppIconToCar(request);
					} else {
						Log.e("xy", "appid not has");
					}
				}
			} else if (funcID.equalsIgnoreCase(ASSISTANT_08)) {
				if (datas != null) {
					String msg = datas[0];
					Object[] msgFella = SSPProtocol.getInstance()
							.sspDataGetBaseType_x64(msg, "s");
					Log.e("xy", "objs.len:" + msgFella.length);
					String appId = "";
					if (msgFella[0] instanceof String) {
						appId = (String) msgFella[0];
						request.put("appId", appId);
					}
					if (!"".equals(appId)) {
						assistant_listener.notifyAppOpen(request);
					} else {
						Log.e("xy", "appid not has");
					}
				}
			} else if (funcID.equalsIgnoreCase(ASSISTANT_09)) {
				assistant_listener.notifyAppMlinkClose(request);
			} else if (funcID.equalsIgnoreCase(BTADDRESS)) {
				Log.e("xy", "sspLib bt address........start");

				replyCarBTAddress(flowID);

				Log.e("xy", "sspLib bt addresst........end");
			} else {
				// Any function ID not listed above is left to the base class.
				super.onRecvRequest(appID, funcID, flowID, datas);
			}
		}
	}

	@Override
	public void replyAppIconToCar(Object req, int res, List<String> nameList,
			List<String> pathList) {

	}

	/**
	 * Each item becomes a "(sisss)" tuple of appId, typeSspOrMl, appName, exeFileName and version,
	 * in that order, appended to one array; the reply is "(iiv)" of res, the item count and that
	 * array. For example, two items give res, 2, and an array of two tuples. An empty list sends
	 * the same structure with count 0 and an empty array; the two branches differ only in their
	 * log text.
	 */
	public void replyAppList(Object req, int res, List<AppInfoItem> items) {
		Hashtable<String, Object> request = (Hashtable<String, Object>) req;
		Log.v("xy", "replyAppList start");
		String funcID = (String) request.get("funcID");
		Log.v("xy", "replyTypeList startfuncID:" + funcID);
		int flowID = (Integer) request.get("flowID");
		int listCount = items.size();
		Log.v("xy", "replyTypeList start loopCount:" + listCount);
		SSPProtocol instance = SSPProtocol.getInstance();
		Handle_x64 arrayHandler = instance.sspDataNewArrayType_x64();
		if (listCount > 0) {
			Log.v("xy", "replyTypeList start SSPProtocol start");
			for (int i = 0; i < listCount; i++) {
				String appId = items.get(i).appId;
				Log.v("xy", "appId" + appId);
				int typeSspOrMl = items.get(i).typeSspOrMl;
				Log.v("xy", "typeSspOrMl:" + typeSspOrMl);
				String appName = items.get(i).appName;
				Log.v("xy", "appName:" + appName);
				String exeFileName = items.get(i).exeFileName;
				Log.v("xy", "exeFileName:" + exeFileName);
				String version = items.get(i).version;
				Log.v("xy", "version:" + version);
				Handle_x64 item = instance.sspDataNewBaseType_x64("(sisss)",
						appId, typeSspOrMl, appName, exeFileName, version);
				instance.dataAddArrayType_x64(arrayHandler, item);
			}
			Handle_x64 dataHandler = instance.sspDataNewBaseType_x64("(iiv)",
					res, listCount, arrayHandler);
			String replay_msg = DataParser.createData(flowID, ASSISTANT_APP_ID,
					funcID,
					new String[] { instance.getStr_x64(dataHandler) });
			Log.v("xy", " reply msg: " + replay_msg);
			replay(replay_msg);
		} else {
			Handle_x64 dataHandler = instance.sspDataNewBaseType_x64("(iiv)",
					res, listCount, arrayHandler);
			String replay_msg = DataParser.createData(flowID, ASSISTANT_APP_ID,
					funcID,
					new String[] { instance.getStr_x64(dataHandler) });
			Log.v("xy", " LIST = 0 ...reply msg: " + replay_msg);
			replay(replay_msg);
		}
	}

	/**
	 * Echoes the request's funcID and flowID; the payload is "(isiiss)" of res, fileString,
	 * fileLenness, fileSplit, fileMd5 and fileRoad in exactly that order, and the receiver depends
	 * on that order.
	 */
	@Override
	public void replyAppFileToCar(Object req, int res, String fileString,
			int fileLenness, int fileSplit, String fileMd5, String fileRoad) {

		Hashtable<String, Object> request = (Hashtable<String, Object>) req;
		Log.v("xy", "replyNewsList start....ssplib");
		String funcID = (String) request.get("funcID");
		int flowID = (Integer) request.get("flowID");
		SSPProtocol instance = SSPProtocol.getInstance();

		Handle_x64 dataHandler = instance.sspDataNewBaseType_x64(
				"(isiiss)",
				res, fileString, fileLenness, fileSplit, fileMd5, fileRoad);

		String replay_msg = DataParser.createData(flowID, ASSISTANT_APP_ID,
				funcID, new String[] { instance.getStr_x64(dataHandler) });

		Log.v("xy", " reply msg length: " + replay_msg.length());
		replay(replay_msg);
	}

	@Override
	public void replyAppIconToCar(Object req, int res, String appName,
			String icoRoad) {

		Hashtable<String, Object> request = (Hashtable<String, Object>) req;
		Log.v("xy", "replyAppIconToCar start....ssplib");
		String funcID = (String) request.get("funcID");
		int flowID = (Integer) request.get("flowID");
		SSPProtocol instance = SSPProtocol.getInstance();

		// third field flags whether an icon path is present
		Handle_x64 dataHandler;
		// An empty path gives flag 0 and any other path gives 1; the path field itself is sent in
		// both cases.
		if ("".equals(icoRoad)) {
			dataHandler = instance.sspDataNewBaseType_x64("(isis)", res, appName, 0, icoRoad);
		} else {
			dataHandler = instance.sspDataNewBaseType_x64("(isis)", res, appName, 1, icoRoad);
		}

		String replay_msg = DataParser.createData(flowID, ASSISTANT_APP_ID,
				funcID, new String[] { instance.getStr_x64(dataHandler) });

		Log.v("xy", " reply msg length: " + replay_msg.length());
		Log.v("xy", " reply msg: " + replay_msg);
		replay(replay_msg);
	}

	/**
	 * Sent on the phone's own initiative with flow ID 0 and function ASSISTANT_06, and only when
	 * res is 0 and bean is non-null; otherwise nothing is sent. The payload puts type first, then
	 * the bean fields in the same order used by replyAppList.
	 */
	public void replyAppModifyStateToCar(int res, int type, AppInfoItem bean) {

		Log.v("xy", "replyAppModifyStateToCar start....ssplib");

		if (res == 0) {
			if (bean != null) {
				SSPProtocol instance = SSPProtocol.getInstance();

				Handle_x64 dataHandler = instance.sspDataNewBaseType_x64(
						"(isisss)", type, bean.appId, bean.typeSspOrMl,
						bean.appName, bean.exeFileName, bean.version);

				String replay_msg = DataParser.createData(0, ASSISTANT_APP_ID,
						ASSISTANT_06,
						new String[] { instance.getStr_x64(dataHandler) });

				Log.v("xy", " reply msg length: " + replay_msg.length());
				Log.v("xy", " reply msg: " + replay_msg);
				replay(replay_msg);
			}
		}

	}

	/**
	 * Sends ASSISTANT_07 with flow ID 0 and the app name as one string, only for a non-null,
	 * non-empty name.
	 */
	public void replyAppExitToCar(String appName) {

		Log.v("xy", "replyAppModifyStateToCar start....ssplib");

		if (appName != null && !"".equals(appName)) {

			SSPProtocol instance = SSPProtocol.getInstance();

			Handle_x64 dataHandler = instance.sspDataNewBaseType_x64("s",
					appName);

			String replay_msg = DataParser.createData(0, ASSISTANT_APP_ID,
					ASSISTANT_07,
					new String[] { instance.getStr_x64(dataHandler) });

			Log.v("xy", " reply msg length: " + replay_msg.length());
			Log.v("xy", " reply msg: " + replay_msg);
			replay(replay_msg);
		}
	}

	/**
	 * Replies to an ASSISTANT_08 request with its original flow ID; a res of -1 suppresses the
	 * reply, and any other value is sent as a single int. The function ID is the constant, not the
	 * request's funcID, so the reply always uses the canonical spelling even if the request
	 * differed in case.
	 */
	public void replyAppOpenStateToCar(Object req, int res) {
		Hashtable<String, Object> request = (Hashtable<String, Object>) req;
		Log.v("xy", "replyAppStartStateToCar start....ssplib");
		int flowID = (Integer) request.get("flowID");
		if (res != -1) {
			SSPProtocol instance = SSPProtocol.getInstance();

			Handle_x64 dataHandler = instance.sspDataNewBaseType_x64("i", res);

			String replay_msg = DataParser.createData(flowID, ASSISTANT_APP_ID,
					ASSISTANT_08,
					new String[] { instance.getStr_x64(dataHandler) });

			Log.v("xy", " reply msg length: " + replay_msg.length());
			Log.v("xy", " reply msg: " + replay_msg);
			replay(replay_msg);
		}
	}

	/**
	 * Sends res as one int with flow ID 0 each time it is called; there is no condition on res.
	 */
	public void replyForce_Upgrade(int res) {
		Log.v(TAG, "replyForce_Upgrade start....ssplib");

		SSPProtocol instance = SSPProtocol.getInstance();

		Handle_x64 dataHandler = instance.sspDataNewBaseType_x64("i", res);

		String replay_msg = DataParser.createData(0, ASSISTANT_APP_ID,
				FORCE_UPGRADE,
				new String[] { instance.getStr_x64(dataHandler) });

		Log.v(TAG, "replyForce_Upgrade reply msg length: " + replay_msg.length());
		replay(replay_msg);

	}

	/**
	 * Sends UPG_PKG_COMPLETED with flow ID 0 and an empty argument array.
	 */
	public void replyUpg_pkg_completed() {
		try {
			Log.e(TAG, "replyUpg_pkg_completed sspLib  ok........start");
			String replay_msg = DataParser.createData(0, ASSISTANT_APP_ID,
					UPG_PKG_COMPLETED, new String[] {});

			Log.v(TAG, "replyUpg_pkg_completed reply msg: " + replay_msg);
			replay(replay_msg);
			Log.e(TAG, "replyUpg_pkg_completed sspLib  ok........end");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "replyUpg_pkg_completed not sent: " + e);
			throw e;
		}
	}
}
