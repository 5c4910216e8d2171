/*
 * Bridges assistant requests arriving over the SSP protocol to a listener, and builds the matching
 * replies. onRecvRequest matches each funcID case-insensitively against the constants below and
 * decodes the payload string with SSPProtocol. It then hands the listener a Hashtable holding at
 * least funcID and flowID. The listener passes that same table back as the network object of a
 * reply method, which reads funcID and flowID from it so the reply answers the right request.
 * Replies are encoded with SSPProtocol, wrapped by DataParser.createData under the FOTON_ASSISTANT
 * app id, and passed to the inherited replay method; messages the car did not request use flow id
 * 0.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;
import java.util.List;

public class SSP_ASSISTANT_FOTON_API extends SSP_ASSISTANT_BASE_API {
	
	
	/**
	 * Receives every decoded request. While it is null, onRecvRequest drops all requests,
	 * including those it would otherwise pass to the base class.
	 */
	private ASSISTANT_FOTON_RequestListener assistant_listener;
	
	/**
	 * Holder class for the single instance: the JVM initializes it, and so builds the API object,
	 * only when getInstance first reads its field.
	 */
	private static class APIHandler
	{
		private static SSP_ASSISTANT_FOTON_API api = 
				new SSP_ASSISTANT_FOTON_API(ASSISTANT_APP_ID);
	}

	private static  final  String TAG = "SSP_ASSISTANT_FOTON_API_BY_WQ";
	
	/**
	 * Function IDs compared against incoming funcID values and used as funcID on unsolicited
	 * outgoing messages. Matching ignores case.
	 */
	private static final String ASSISTANT_01 = "ASSISTANT-01";
	private static final String ASSISTANT_04 = "ASSISTANT-04";
	private static final String ASSISTANT_05 = "ASSISTANT-05";
	private static final String ASSISTANT_07 = "ASSISTANT-07";
	private static final String ASSISTANT_08 = "ASSISTANT-08";
	private static final String ASSISTANT_09 = "ASSISTANT-09";
	private static final String ASSISTANT_06 ="ASSISTANT-06";
	/**
	 * App id placed on every outgoing message built here, whatever appID the request carried.
	 */
	private static final String ASSISTANT_APP_ID = "FOTON_ASSISTANT";
	private static final String ASSISTANT_EXIT = "ASSISTANT-EXIT";
	private static final String ASSISTANT_BACK = "ASSISTANT_BACK";
	private static final String ASSISTANT_QUIT = "ASSISTANT_QUIT";
	private static final String WIFIADDRESS ="WIFIADDRESS";
	private static final String BTADDRESS ="BTADDRESS";

	private static final String FORCE_UPGRADE ="FORCE_UPGRADE";

	private static final String UPG_PKG_COMPLETED ="UPG_PKG_COMPLETED";
	
	private static final String BTDISCONNECT ="BTDISCONNECT";

	private SSP_ASSISTANT_FOTON_API(String appName) {
		super(appName);
	}
	
	/**
	 * Returns the same instance on every call.
	 */
	public static SSP_ASSISTANT_FOTON_API getInstance()
	{
		return APIHandler.api;
	}
	
	public void setListener(ASSISTANT_FOTON_RequestListener listener)
	{
		this.assistant_listener = listener;
	}

	/**
	 * Dispatches one incoming request. It only runs when a listener is set and both appID and
	 * funcID are non-null; otherwise the request is dropped silently. Branches that carry an app
	 * id decode datas[0] and notify only when the decoded id is a non-empty string. A missing or
	 * empty id is logged, and no notification follows.
	 */
	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID, String[] datas) {
		Log.e("xy", "ccccc->datas:"+datas.length);
		for(int i=0;i<datas.length;i++){
			Log.e("xy", "ccccc->datas:"+i+":"+datas[i]);
		}
		Log.e("xy", "ccccc->appID:"+appID);
		Log.e("xy", "ccccc->funcID:"+funcID);
		Log.e("xy", "ccccc->flowID:"+flowID);
		if(assistant_listener != null)
		{
			if(appID != null)
			{
				if(funcID != null)
				{
					Log.e("xy", "if..................");
					if(funcID.equalsIgnoreCase(ASSISTANT_EXIT))
					{
						
						// The table is the network object the listener later returns to a reply
						// method, so funcID and flowID must both be stored. flowID is autoboxed to
						// Integer here, and the reply methods unbox it.
						Hashtable<String,Object> info = new Hashtable<String,Object>();
						info.put("funcID", funcID);
						info.put("flowID", flowID);

						assistant_listener.notifyConnectExit(info);
					}else if(funcID.equalsIgnoreCase(BTDISCONNECT))
					{
						Hashtable<String,Object> info = new Hashtable<String,Object>();
						info.put("funcID", funcID);
						info.put("flowID", flowID);
						Log.e("home_jo", "BT DISCONNECT");
						assistant_listener.notifyBTDisconnect(info);
					}else if(funcID.equalsIgnoreCase(WIFIADDRESS))
					{
						Hashtable<String,Object> info = new Hashtable<String,Object>();
						info.put("funcID", funcID);
						info.put("flowID", flowID);
						Log.e("home_jo", "WIFI ADDRESS");
						SSPProtocol protocol = SSPProtocol.getInstance();
						Object[] objs = null;
						if(null != datas)
						{
							// "s" decodes the payload as a single string. The ip key is added only
							// when the first decoded value is a String, since Hashtable rejects
							// null values.
							objs = protocol.sspDataGetBaseType_x64(datas[0], "s");
							Log.e("xy", "objs.len:"+objs.length);
							String rtnStr = "";
							if(objs[0] instanceof String)
							{
								rtnStr = (String)objs[0];
								info.put("ip", rtnStr);
							}
							if(!"".equals(rtnStr))
							{
								assistant_listener.notifyWifiAddress(info);
							}else
							{
								Log.e("xy", "appid not has");
							}
							
						}
					}else if(funcID.equalsIgnoreCase(ASSISTANT_BACK))
					{
						Hashtable<String,Object> info = new Hashtable<String,Object>();
						info.put("funcID", funcID);
						info.put("flowID", flowID);
						Log.e("home_jo", "UH come back");
						assistant_listener.notifyConnectBack(info);
					}else if(funcID.equalsIgnoreCase(ASSISTANT_QUIT))
					{
						Hashtable<String,Object> info = new Hashtable<String,Object>();
						info.put("funcID", funcID);
						info.put("flowID", flowID);
						Log.e("home_jo", "UH go back");
						assistant_listener.notifyConnectQuit(info);
					}else if(funcID.equalsIgnoreCase(ASSISTANT_01))
					{
						Log.e("xy", "sspLib appinfo list........start");
						Hashtable<String,Object> info = new Hashtable<String,Object>();
						info.put("funcID", funcID);
						info.put("flowID", flowID);
						// Unlike the other data-carrying branches, this one notifies the listener
						// even when datas is empty or decoding throws. The type key is then simply
						// absent from the table.
						if(null != datas && datas.length > 0)
						{
							String data = datas[0];
							Log.e("home_jo", "datas.len > 0");
							SSPProtocol protocol = SSPProtocol.getInstance();
							Object[] objs = null;
							try{
								objs = protocol.sspDataGetBaseType_x64(data, "s");
								Log.e("home_jo", "objs.len:"+objs.length);
								if(objs[0] instanceof String)
								{
									String type = (String)objs[0];
									info.put("type", type);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						assistant_listener.notifyAppInfoList(info);
						Log.e("xy", "sspLib appinfo list........end");
					}else if(funcID.equalsIgnoreCase(ASSISTANT_04)){
						
						if(null != datas)
						{
							Hashtable<String,Object> info = new Hashtable<String,Object>();
							info.put("funcID", funcID);
							info.put("flowID", flowID);
							String data = datas[0];
							SSPProtocol protocol = SSPProtocol.getInstance();
							Object[] objs = null;
							String rtnStr = "";
							
							try{
								// First tries a two-string payload: the app id, then an extra
								// value stored under the extar key. If the values are not both
								// strings, rtnStr stays empty and no notification is sent.
								objs = protocol.sspDataGetBaseType_x64(data, "(ss)");
								Log.e("xy", "objs.len:"+objs.length);
								if(objs[0] instanceof String && objs[1] instanceof String)
								{
									rtnStr = (String)objs[0];
									info.put("appId", rtnStr);
									info.put("extar", (String)objs[1]);
								}else
								{
									rtnStr = "";
								}
							}catch(Exception e)
							{
								// fall back to a payload carrying only the app id
								objs = protocol.sspDataGetBaseType_x64(data, "s");
								Log.e("xy", "objs.len:"+objs.length);
								if(objs[0] instanceof String)
								{
									rtnStr = (String)objs[0];
									info.put("appId", rtnStr);
								}
							}
							if(!"".equals(rtnStr))
							{
								assistant_listener.notifyAppFileToCar(info);
							}else
							{
								Log.e("xy", "appid not has");
							}
							
						}
					}else if(funcID.equalsIgnoreCase(ASSISTANT_05))
					{
						if(null != datas)
						{
							Hashtable<String,Object> info = new Hashtable<String,Object>();
							info.put("funcID", funcID);
							info.put("flowID", flowID);
							String data = datas[0];
							SSPProtocol protocol = SSPProtocol.getInstance();
							Object[] objs = null;
							// Same decode-and-check pattern as ASSISTANT-08. A payload decoding to
							// an empty string leaves rtnStr as "", so the branch only logs.
							objs = protocol.sspDataGetBaseType_x64(data, "s");
							Log.e("xy", "objs.len:"+objs.length);
							String rtnStr = "";
							if(objs[0] instanceof String)
							{
								rtnStr = (String)objs[0];
								info.put("appId", rtnStr);
							}
							if(!"".equals(rtnStr))
							{
								assistant_listener.notifyAppIconToCar(info);
							}else
							{
								Log.e("xy", "appid not has");
							}
						}
					}else if(funcID.equalsIgnoreCase(ASSISTANT_08))
					{
						if(null != datas)
						{
							Hashtable<String,Object> info = new Hashtable<String,Object>();
							info.put("funcID", funcID);
							info.put("flowID", flowID);
							String data = datas[0];
							SSPProtocol protocol = SSPProtocol.getInstance();
							Object[] objs = null;
							objs = protocol.sspDataGetBaseType_x64(data, "s");
							Log.e("xy", "objs.len:"+objs.length);
							String rtnStr = "";
							if(objs[0] instanceof String)
							{
								rtnStr = (String)objs[0];
								info.put("appId", rtnStr);
							}
							if(!"".equals(rtnStr))
							{
								assistant_listener.notifyAppOpen(info);
							}else
							{
								Log.e("xy", "appid not has");
							}
						}
					}else if(funcID.equalsIgnoreCase(ASSISTANT_09))
					{
						Hashtable<String,Object> info = new Hashtable<String,Object>();
						info.put("funcID", funcID);
						info.put("flowID", flowID);
						assistant_listener.notifyAppMlinkClose(info);
					}else if(funcID.equalsIgnoreCase(BTADDRESS))
					{
						Log.e("xy", "sspLib bt address........start");
						// Answered here directly, echoing the request's flowID, without involving
						// the listener.
						replyCarBTAddress(flowID);
						Log.e("xy", "sspLib bt addresst........end");
					}else{
						// Any other funcID is handled by the base class.
						super.onRecvRequest(appID, funcID, flowID, datas);
					}
				}
			
			}
			
		}
	}
	
	@Override
	public AppInfoItem appInfoItemNew()
	{
		// Factory for the list items whose fields replyAppList and replyAppModifyStateToCar
		// encode.
		AppInfoItem item = new AppInfoItem();
		return item;
	}
	

	/**
	 * base list 
	 * replay car registed app list
	 */
	
	public void replyAppList(Object networkObject, int state,
			List<AppInfoItem> appList) {
		// networkObject must be the Hashtable built by onRecvRequest. A missing flowID entry makes
		// the Integer unboxing throw NullPointerException.
		Hashtable<String,Object> info = (Hashtable<String,Object>)networkObject;
		Log.v("xy", "replyAppList start");
		String funcID = (String) info.get("funcID");
		Log.v("xy", "replyTypeList startfuncID:"+funcID);
		int flowID = (Integer) info.get("flowID");
		String appID = ASSISTANT_APP_ID;
		int listLength = appList.size();
		Log.v("xy", "replyTypeList start loopCount:"+listLength);
		SSPProtocol protocol = SSPProtocol.getInstance();
		
		// Each app becomes one "(sisss)" tuple: app id, typeSspOrMl, name, exe file name and
		// version, in that order. For two apps, the reply is "(iiv)" holding state, 2 and an array
		// of two such tuples.
		Handle_x64 result = protocol.sspDataNewArrayType_x64();
		if(listLength > 0)
		{
			Log.v("xy", "replyTypeList start SSPProtocol start");
			for(int index = 0;index < listLength;index++)
			{
				String appId = appList.get(index).appId;
				Log.v("xy", "appId"+appId);
				int typeSspOrMl = appList.get(index).typeSspOrMl;
				Log.v("xy", "typeSspOrMl:"+typeSspOrMl);
				String name = appList.get(index).appName;
				Log.v("xy", "appName:"+name);
				String path = appList.get(index).exeFileName;
				Log.v("xy", "exeFileName:"+path);
				String version = appList.get(index).version;
				Log.v("xy", "version:"+version);
				protocol.dataAddArrayType_x64(result, 
						protocol.sspDataNewBaseType_x64("(sisss)", appId,
								typeSspOrMl, name, path, version));
			}
			
			Handle_x64 data = protocol.sspDataNewBaseType_x64("(iiv)",state,listLength, result);
			
			String reply = DataParser.createData(flowID, appID, funcID,new String[]{protocol.getStr_x64(data)});
			replay(reply);
		}
		else
		{
			// With an empty list the same layout is sent, with count 0 and an empty array, so the
			// car still gets a reply.
			Handle_x64 data = protocol.sspDataNewBaseType_x64("(iiv)",state,listLength, result);
			String reply = DataParser.createData(flowID, appID, funcID,new String[]{protocol.getStr_x64(data)});
			Log.v("xy", " LIST = 0 ...reply msg: "+reply);
			replay(reply);
		}
	}
	
	@Override
	public void replyAppFileToCar(Object network,int state,String appId,int offset,int length,String md5,String data)
	{	
		Hashtable<String,Object> info = (Hashtable<String,Object>)network;
		Log.v("xy", "replyNewsList start....ssplib");
		String funcID = (String) info.get("funcID");
		int flowID = (Integer) info.get("flowID");
		String appID = ASSISTANT_APP_ID;
		SSPProtocol protocol = SSPProtocol.getInstance();
		// Field order in "(isiiss)" is state, app id, offset, length, md5, data. Offset and length
		// are passed through unchanged, so any chunking of the file is chosen by the caller.
		Handle_x64 dataReply=protocol.sspDataNewBaseType_x64("(isiiss)",state,appId,offset,length,md5,data);		
		String replyMsg = DataParser.createData(flowID, appID, funcID, new String[] {protocol.getStr_x64(dataReply)});
		Log.v("xy", " reply msg length: "+replyMsg.length());
		replay(replyMsg);
	}
	
	@Override
	public void replyAppIconToCar(Object networkObject, int state, String name, String iconData)
	{
		Hashtable<String,Object> info = (Hashtable<String,Object>)networkObject;
		Log.v("xy", "replyAppIconToCar start....ssplib");
		String funcID = (String) info.get("funcID");
		int flowID = (Integer) info.get("flowID");
		String appID = ASSISTANT_APP_ID;
		SSPProtocol protocol = SSPProtocol.getInstance();
		Handle_x64 dataReply;
		// the third field flags whether icon data is present
		if("".equals(iconData)){
			// For example, iconData "" gives flag 0 with the empty data. Any other value,
			// including null since "".equals(null) is false, gives flag 1.
			dataReply=protocol.sspDataNewBaseType_x64("(isis)",state,name,0,iconData);
		}else{
			dataReply = protocol.sspDataNewBaseType_x64("(isis)",state,name,1,iconData);
		}
		String replyMsg = DataParser.createData(flowID, appID, funcID, new String[] { protocol.getStr_x64(dataReply) });
		Log.v("xy", " reply msg length: "+replyMsg.length());
		Log.v("xy", " reply msg: "+replyMsg);
		replay(replyMsg);
		
	}
	
	public void replyAppModifyStateToCar(int state,  int eventState,AppInfoItem appItemInfo)
	{
		Log.v("xy", "replyAppModifyStateToCar start....ssplib");
		
		// Only state 0 with a non-null item produces a message. Any other state sends nothing.
		if(state == 0)
		{
			if(appItemInfo != null)
			{
				SSPProtocol protocol = SSPProtocol.getInstance();
				Handle_x64 dataReply = protocol.sspDataNewBaseType_x64("(isisss)", eventState,
						appItemInfo.appId, appItemInfo.typeSspOrMl, appItemInfo.appName, 
						appItemInfo.exeFileName, appItemInfo.version);
				// Unsolicited, so it uses flow id 0 and funcID ASSISTANT-06. eventState leads the
				// tuple, followed by the same five item fields as a replyAppList entry.
				String replyMsg = DataParser.createData(0, ASSISTANT_APP_ID, ASSISTANT_06, new String[] { protocol.getStr_x64(dataReply) });
				Log.v("xy", " reply msg length: "+replyMsg.length());
				Log.v("xy", " reply msg: "+replyMsg);
				replay(replyMsg);
			}
		}
	}
	
	public void replyAppExitToCar(String appId)
	{
		Log.v("xy", "replyAppModifyStateToCar start....ssplib");
		// Null or empty app ids send nothing. Otherwise the id goes out as ASSISTANT-07 with flow
		// id 0.
		if(appId != null && !"".equals(appId))
		{
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 dataReply = protocol.sspDataNewBaseType_x64("s", appId);
			String replyMsg = DataParser.createData(0, ASSISTANT_APP_ID, ASSISTANT_07, new String[] { protocol.getStr_x64(dataReply) });
			Log.v("xy", " reply msg length: "+replyMsg.length());
			Log.v("xy", " reply msg: "+replyMsg);
			replay(replyMsg);
		}
	}
	
	public void replyAppOpenStateToCar(Object networkObj, int state)
	{
		Hashtable<String,Object> info = (Hashtable<String,Object>)networkObj;
		Log.v("xy", "replyAppStartStateToCar start....ssplib");
		// Only flowID is read from the table; funcID is fixed to ASSISTANT-08. Like the other
		// reply methods, it needs the table built by onRecvRequest.
		int flowID = (Integer) info.get("flowID");
		// A state of -1 suppresses the reply. Every other value, for example 0, is sent as a
		// single int.
		if(state != -1)
		{
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 dataReply = protocol.sspDataNewBaseType_x64("i", state);
			String replyMsg = DataParser.createData(flowID, ASSISTANT_APP_ID, ASSISTANT_08, new String[] { protocol.getStr_x64(dataReply) });
			Log.v("xy", " reply msg length: "+replyMsg.length());
			Log.v("xy", " reply msg: "+replyMsg);
			replay(replyMsg);
		}
	}

	/**
	 * reply car 是否强制升级
	 */
	public void replyForce_Upgrade(int messageType){
		Log.v("SSP_ASSISTANT_FOTON_API_BY_WQ", "replyForce_Upgrade start....ssplib");

		SSPProtocol protocol = SSPProtocol.getInstance();
		// messageType is sent as a single int under FORCE_UPGRADE with flow id 0. Its meaning is
		// left to the caller.
		Handle_x64 dataReply = protocol.sspDataNewBaseType_x64("i", messageType);
		String replyMsg = DataParser.createData(0, ASSISTANT_APP_ID, FORCE_UPGRADE, new String[]{protocol.getStr_x64(dataReply)});
		Log.v("SSP_ASSISTANT_FOTON_API_BY_WQ", "replyForce_Upgrade reply msg length: " + replyMsg.length());
		replay(replyMsg);

	}

	/**
	 * Sends the upgrade-package-completed message.
	 */
	public void replyUpg_pkg_completed(){
		try{
			Log.e("SSP_ASSISTANT_FOTON_API_BY_WQ", "replyUpg_pkg_completed sspLib  ok........start");
			// The message carries no data fields, only the FOTON_ASSISTANT app id, the
			// UPG_PKG_COMPLETED funcID and flow id 0.
			String replyMsg = DataParser.createData(0, ASSISTANT_APP_ID, UPG_PKG_COMPLETED, new String[]{});
			Log.v("SSP_ASSISTANT_FOTON_API_BY_WQ", "replyUpg_pkg_completed reply msg: "+replyMsg);
			replay(replyMsg);
			Log.e("SSP_ASSISTANT_FOTON_API_BY_WQ", "replyUpg_pkg_completed sspLib  ok........end");
		}catch(IllegalArgumentException i){
			Log.e(TAG, "replyUpg_pkg_completed not sent: " + i);
			throw i;
		}
	}
	
	public void replyCarBTAddress(int flowID)
	{
		// The address value is fixed here and not read from any device state. It is sent as a
		// single string that echoes the caller's flowID.
		String btAddress = "SY1324";
		Log.v("linkssp", "BT ADDRESS:"+btAddress);
		Log.v("xy", "replyCarBTAddress start....ssplib");
		SSPProtocol protocol = SSPProtocol.getInstance();
		Handle_x64 dataReply = protocol.sspDataNewBaseType_x64("s", btAddress);
		String replyMsg = DataParser.createData(flowID, ASSISTANT_APP_ID, BTADDRESS, new String[] { protocol.getStr_x64(dataReply) });
		Log.v("xy", " reply msg length: "+replyMsg.length());
		Log.v("xy", " reply msg: "+replyMsg);
		replay(replyMsg);
	}

	@Override
	public void replyAppIconToCar(Object networkObject, int state, List<String> name, List<String> iconData) {
		
	}
	
}
