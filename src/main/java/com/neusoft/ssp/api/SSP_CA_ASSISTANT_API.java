/*
 * Bridges the car-side assistant app and a phone-side listener: onRecvRequest decodes an incoming
 * request, records its funcID and flowID (plus any decoded ids) in a Hashtable and hands that
 * table to one CA_ASSISTANT_RequestListener callback. The listener answers by passing the same
 * table back to a reply method, which reads funcID and flowID from it, encodes the payload with
 * SSPProtocol, wraps it with DataParser.createData and sends it through the inherited replay.
 * replyAppModifyStateToCar, replyForce_Upgrade and replyUpg_pkg_completed instead send with flowID
 * 0 and a fixed funcID, so they need no table. One shared instance is reached through getInstance.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;
import java.util.List;

public class SSP_CA_ASSISTANT_API extends SSP_API {

	/**
	 * Given to the constructor of the single instance and written as the app id of every outgoing
	 * message built here.
	 */
	private static final String ASSISTANT_APP_ID = "CHANGAN_ASSISTANT";

	private static final String ASSISTANT_01 = "ASSISTANT-01";

	private static final String ASSISTANT_04 = "ASSISTANT-04";
	private static final String ASSISTANT_05 = "ASSISTANT-05";
	private static final String ASSISTANT_06 = "ASSISTANT-06";
	private static final String FORCE_UPGRADE = "FORCE_UPGRADE"; // 车机端强制升级

	private static final String UPG_PKG_COMPLETED = "UPG_PKG_COMPLETED";
	private static String TAG = "SSP_CA_ASSISTANT_API_BY_DEV";

	/**
	 * The only receiver of decoded requests; while it is null, onRecvRequest logs and returns
	 * without notifying anything. setListener replaces it rather than adding a second one.
	 */
	private CA_ASSISTANT_RequestListener assistant_listener;

	/**
	 * 服务器应用信息实体
	 */
	public class AppInfoItem{
		/**
		 * The reply methods in this class read only appId, appName, exeFileName and imageId; the
		 * other fields are not encoded by them.
		 */
		public String appId;
		public String appName;
		public String exeFileName;
		public String imageId;

		public int appSize;
		public int downLoadCnt;
		public String description;
		public String author;
		public String newFunctions;

		public String detailImages;

		public String appInfoVlaue;

		public String imageData;
	}
	/**
	 * AppInfoItem is an inner class, so creating one needs an enclosing instance; callers
	 * elsewhere can use getInstance().appInfoItemNew().
	 */
	public AppInfoItem appInfoItemNew() {
		return new AppInfoItem();
	}


	/**
	 * Holder class: the instance is created when getInstance first touches it, and JVM
	 * class-initialization locking keeps it to one.
	 */
	private static class APIHandler{
		/** 单例 */
		private static SSP_CA_ASSISTANT_API api = new SSP_CA_ASSISTANT_API(ASSISTANT_APP_ID);
	}

	private SSP_CA_ASSISTANT_API(String appID) {
		super(appID);
	}

	public static SSP_CA_ASSISTANT_API getInstance() {
		return APIHandler.api;
	}

	public void setListener(CA_ASSISTANT_RequestListener listener) {
		assistant_listener = listener;
	}

	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID, String[] data) {

		Log.v("xy", "ca->datas:" + data.length);
		for(int i = 0; i < data.length; i++)
			Log.v("xy", "ca->datas:" + i + ":" + data[i]);

		Log.v("xy", "ca->appID:" + appID);
		Log.v("xy", "ca->funcID:" + funcID);
		Log.v("xy", "ca->flowID:" + flowID);

		// Without a listener no one can answer, so the request is dropped after logging and no
		// reply is sent.
		if(assistant_listener == null || appID == null || funcID == null){
			return ;
		}
		Log.v("xy", "if..................");
		// This table is the reply token: the reply methods read funcID and flowID back from it, so
		// the listener must return this same object.
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		table.put("funcID", funcID);
		table.put("flowID", flowID);

		// Matching ignores case, so "assistant-01" selects the same branch as "ASSISTANT-01".
		if(funcID.equalsIgnoreCase(ASSISTANT_01)){
			// 获取apps列表数据
			Log.v("xy", "sspLib appinfo list........start");
			assistant_listener.notifyAppInfoList(table);
			Log.v("xy", "sspLib appinfo list........end");
		}else if(funcID.equalsIgnoreCase(ASSISTANT_04)){
			// 获取 apps把应用文件数据
			if(data != null){
				String xml = data[0];
				// The "s" format decodes one string, the requested app id; a non-string result
				// leaves app_id empty, and then the request is only logged.
				Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(xml, "s");
				Log.v("xy", "objs.len:" + objs.length);
				String app_id;
				if(objs[0] instanceof String){
					app_id = (String)objs[0];
					table.put("appId", app_id);
				}else{
					app_id = "";
				}
				if(!"".equals(app_id)){
					assistant_listener.notifyAppFileToCar(table);
				}else{
					Log.v("xy", "appid not has");
				}
			}
		}else if(funcID.equalsIgnoreCase(ASSISTANT_05)){
			// 获取 icon 随app 回传图片图片数据
			if(data != null){
				String xml = data[0];
				// Decodes two strings, app id then icon id. Example: objs {"A1","I7"} puts
				// appId=A1 and iconId=I7 and notifies; if either is not a string, its empty
				// default blocks the callback.
				Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(xml, "(ss)");
				Log.v("xy", "objs.len:" + objs.length);
				String app_id;
				if(objs[0] instanceof String){
					app_id = (String)objs[0];
					table.put("appId", app_id);
				}else{
					app_id = "";
				}
				String icon_id = "";
				if(objs[1] instanceof String){
					icon_id = (String)objs[1];
					table.put("iconId", icon_id);
				}
				if("".equals(app_id) || "".equals(icon_id)){
					Log.v("xy", "appid not has");
				}else{
					assistant_listener.notifyAppIconToCar(table);
				}
			}
		}
	}

	public void replyAppFileToCar(Object tableObj, int type, String appId, int fileSize, int fileDowload, String fileName, String fileData) {
		String funcID;
		int flowID;
		String data;
		Hashtable<String, Object> table = (Hashtable<String, Object>)tableObj;
		Log.v("xy", "replyAppFileToCar start....ssplib");
		funcID = (String) table.get("funcID");
		// Unboxes the Integer that onRecvRequest stored; a table without flowID fails here with a
		// NullPointerException.
		flowID = (Integer) table.get("flowID");


		SSPProtocol ssp = SSPProtocol.getInstance();
		// Tuple order follows "(isiiss)" one for one: type, appId, fileSize, fileDowload,
		// fileName, fileData.
		data = ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(isiiss)", type, appId, fileSize, fileDowload, fileName, fileData));

		String msg = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID, new String[]{data});
		Log.v("xy", " reply msg length: " + msg.length());
		Log.v("xy", " reply msg: " + msg);
		super.replay(msg);
	}



	/**
	 * 只有 state 为 0 且 item 不为空时才回复
	 */
	public void replyAppModifyStateToCar(int state, int reason, AppInfoItem item){

		/** 回复 */
		Log.v("xy", "replyAppModifyStateToCar start....ssplib");
		if(state == 0 && item != null){
			SSPProtocol ssp = SSPProtocol.getInstance();
			// Sent unprompted, with no request table: flowID 0 and the fixed ASSISTANT-06 funcID,
			// and a tuple of reason followed by four item fields.
			String data = ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(issss)", reason, item.appId, item.appName, item.exeFileName, item.imageId));
			String msg = DataParser.createData(0, ASSISTANT_APP_ID, ASSISTANT_06, new String[]{data});
			Log.v("xy", " reply msg length: " + msg.length());
			Log.v("xy", " reply msg: " + msg);
			super.replay(msg);
		}

	}


	public void replyAppIconToCar(Object tableObj, int type, String appId, String iconId, String iconData) {
		String funcID;
		int flowID;
		String data;
		Hashtable<String, Object> table = (Hashtable<String, Object>)tableObj;
		Log.v("xy", "replyAppIconToCar start....ssplib");
		funcID = (String) table.get("funcID");
		flowID = (Integer) table.get("flowID");

		SSPProtocol ssp = SSPProtocol.getInstance();
		// Tuple order follows "(isss)": type, appId, iconId, iconData.
		data = ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(isss)", type, appId, iconId, iconData));

		String msg = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID, new String[]{data});
		Log.v("xy", " reply msg length: " + msg.length());
		Log.v("xy", " reply msg: " + msg);
		super.replay(msg);
	}

	public void replyAppList(Object tableObj, int errorType, List<AppInfoItem> appsList){
		String funcID;
		int flowID;
		int listCount;
		Hashtable<String, Object> table = (Hashtable<String, Object>)tableObj;
		Log.v("xy", "replyAppList start");

		funcID = (String)table.get("funcID");

		Log.v("xy", "replyTypeList startfuncID:" + funcID);
		flowID = (Integer)table.get("flowID");
		listCount = appsList.size();

		Log.v("xy", "replyTypeList start loopCount:" + listCount);

		SSPProtocol ssp = SSPProtocol.getInstance();
		Handle_x64 array_hld;
		// The array handle is created before the empty check, so both paths send the same "(iiv)"
		// shape of errorType, count and array.
		array_hld = ssp.sspDataNewArrayType_x64();
		String data;

		// Empty list example: errorType 0 is sent as (0, 0, empty array), and the method returns
		// before the loop.
		if(listCount <= 0){
			// 列表为空时回复空数组
			data = ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(iiv)", errorType, listCount, array_hld));
			// 填写到xml文件中
			String msg = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID, new String[]{data});
			Log.v("xy", " LIST = 0 ...reply msg: " + msg);
			super.replay(msg);
			return;
		}

		Log.v("xy", "replyTypeList start SSPProtocol start");

		for(int i = 0; i < listCount; i++){
			String appID = appsList.get(i).appId;
			Log.v("xy", "appId" +appID);
			String appName = appsList.get(i).appName;
			Log.v("xy", "appName:" + appName);
			String exeFileName =  appsList.get(i).exeFileName;
			Log.v("xy", "exeFileName:" + exeFileName);
			String imageID = appsList.get(i).imageId;
			Log.v("xy", "imageId:" + imageID);
			// Each item is appended as one "(ssss)" tuple in list order; three items give a count
			// of 3 and three tuples in the array.
			ssp.dataAddArrayType_x64(array_hld, ssp.sspDataNewBaseType_x64("(ssss)", appID, appName, exeFileName, imageID));

		}

		data = ssp.getStr_x64(ssp.sspDataNewBaseType_x64(
				"(iiv)", errorType, listCount, array_hld));

		String msg = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID, new String[]{data});
		Log.v("xy", " reply msg: " + msg);
		super.replay(msg);


	}
	/** 向车机端发送是否强制升级标识 */
	public void replyForce_Upgrade(int isForceUpgrade) {
		String funcID;
		int flowID;
		String data;
		Log.v(TAG, "replyForce_Upgrade start....ssplib");
		funcID = FORCE_UPGRADE;
		flowID = 0;
		SSPProtocol ssp = SSPProtocol.getInstance();

		// A single integer payload, the caller's flag passed through unchanged.
		data = ssp.getStr_x64(ssp.sspDataNewBaseType_x64("i", isForceUpgrade));

		// 填写到xml文件中
		String msg = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID, new String[]{data});
		Log.v(TAG, "replyForce_Upgrade reply msg length: " + msg.length());
		super.replay(msg);

	}
	/** 通知升级包已完成，不带数据 */
	public void replyUpg_pkg_completed(){
		try {
			String funcID;
			int flowID;
			Log.e(TAG, "replyUpg_pkg_completed sspLib  ok........start");
			funcID = UPG_PKG_COMPLETED;
			flowID = 0;

			// 填写到xml文件中
			String msg = DataParser.createData(flowID, ASSISTANT_APP_ID, funcID, new String[0]);
			Log.v(TAG, "replyUpg_pkg_completed"+" reply msg: "+msg);
			super.replay(msg);
			Log.e(TAG, "replyUpg_pkg_completed sspLib  ok........end");

		} catch (IllegalArgumentException illegalArgumentException) {
			Log.e(TAG, "replyUpg_pkg_completed not sent: " + illegalArgumentException);
			throw illegalArgumentException;
		}

	}

}
