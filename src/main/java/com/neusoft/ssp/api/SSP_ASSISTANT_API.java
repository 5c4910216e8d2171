/*
 * Turns assistant requests arriving through SSP_API into callbacks on an
 * ASSISTANT_RequestListener, and turns the listener's answers back into protocol messages.
 * onRecvRequest reads funcID and flowID, decodes the first data string with SSPProtocol, and puts
 * these values in a Hashtable that it passes to the listener. The listener later hands that same
 * Hashtable to a reply method. The reply method reads funcID and flowID back out, packs its fields
 * with an SSPProtocol format string, wraps them with DataParser.createData and passes the text to
 * replay. setListener must be called before requests arrive, or they are dropped; push messages
 * that answer no request go out with flow ID 0.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;
import java.util.List;

/**
 * Abstract with a protected constructor, so a subclass is needed to supply the log server string
 * to SSP_API.
 */
public abstract class SSP_ASSISTANT_API extends SSP_API {
	private static final String TAG = "SSP_ASSISTANT_API_BY_WQ";
	
	/**
	 * Same value as the literal "ASSISTANT" that most reply methods pass to createData.
	 */
	private static final String ASSISTANT_APP_ID = "ASSISTANT";
	
	/**
	 * Function IDs 01 to 05 are matched case-insensitively against incoming funcID; 06 is only
	 * sent outward by replyAppModifyStateToCar.
	 */
	private static final String ASSISTANT_01 = "ASSISTANT-01";
	
	private static final String ASSISTANT_02 = "ASSISTANT-02";

	private static final String ASSISTANT_03 = "ASSISTANT-03";
	
	private static final String ASSISTANT_04 = "ASSISTANT-04";
	
	private static final String ASSISTANT_05 = "ASSISTANT-05";

	private static final String ASSISTANT_06= "ASSISTANT-06";
	
	/**
	 * Sent only outward, with flow ID 0, by replyForce_Upgrade and replyUpg_pkg_completed.
	 */
	private static final String FORCE_UPGRADE= "FORCE_UPGRADE";
	
	private static final String UPG_PKG_COMPLETED= "UPG_PKG_COMPLETED";
	
	/**
	 * Stays null until setListener; while it is null onRecvRequest returns before any dispatch,
	 * the weather request included.
	 */
	private ASSISTANT_RequestListener assistant_listener = null;
		
	/**
	 * AppInfoItem is an inner, non-static class, so it can only be created through an instance of
	 * this API; this factory gives callers that instance-bound constructor.
	 */
	public AppInfoItem appInfoItemNew() {
		return new AppInfoItem();
		
	}
	
	public void setListener(ASSISTANT_RequestListener listener) {
		assistant_listener = listener;
	};
	
	/**
	 * Plain holder whose fields are copied into reply payloads; the int fields fill "i" slots and
	 * the String fields fill "s" slots.
	 */
	public class AppInfoItem {
		public String appId;
		
		public String appName;		
		
		public String exeFileName;

		public String description;
		
		public int downLoadCnt;
		
		public int appSize;
			
		public String imageId;
		
		public String imageData;

		public String newFunctions;
		
		public String detailImages;
		
		public String author;
		
		public String appInfoVlaue;
	}

	protected SSP_ASSISTANT_API(String logServer){
		super(logServer);		
	}
		
	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID, String[] datas) {
	
		Log.v("xy","ccccc->datas:" + datas.length);
		for(int i=0;i<datas.length;i++){
			Log.v("xy","ccccc->datas:" +i+":"+ datas[i]);
		}
		
		Log.v("xy","ccccc->appID:" + appID);
		Log.v("xy","ccccc->funcID:" + funcID);
		Log.v("xy","ccccc->flowID:" + flowID);
		if(assistant_listener == null || appID == null || funcID == null) {
			return;
		}
		Log.v("xy","if..................");
		// request context handed to the listener and passed back into the reply methods
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		hashtable.put("funcID", funcID);
		hashtable.put("flowID", flowID);
		
		if (funcID.equalsIgnoreCase(ASSISTANT_01)) {
			
			Log.v("xy","sspLib appinfo list........start");
			assistant_listener.notifyAppInfoList(hashtable);
			Log.v("xy","sspLib appinfo list........end");
			
		}else if (funcID.equalsIgnoreCase(ASSISTANT_02)) {
			
			// Format "s" decodes a single string. If element 0 is not a String, appid stays "" and
			// the request is only logged.
			if (datas != null) {
				String data = datas[0];
				SSPProtocol tmpInstance = SSPProtocol.getInstance();
				
				Object[] objects = tmpInstance.sspDataGetBaseType_x64(data, "s");
				Log.v("xy","objs.len:"+objects.length);
				String appid = "";
				if(objects[0] instanceof String) {
					appid = (String)objects[0];
					hashtable.put("appId", appid);
				}
		
				if (!"".equals(appid)) {
					assistant_listener.notifyAppInfoDetailById(hashtable);
				}else{
						Log.v("xy","appid not has");
				}
			}
		}else if (funcID.equalsIgnoreCase(ASSISTANT_03)) {
			
			if (datas != null) {
				String data = datas[0];
				SSPProtocol tmpInstance = SSPProtocol.getInstance();
				
				// "(ss)" decodes a two-string struct, app ID then icon ID; both must be non-empty
				// before notifyAppInfoImageById fires.
				Object[] objects = tmpInstance.sspDataGetBaseType_x64(data, "(ss)");
				Log.v("xy","objs.len:"+objects.length);
				String appid = "";
				String iconId = "";
				if(objects[0] instanceof String) {
					appid = (String)objects[0];
					hashtable.put("appId", appid);
				}
				if(objects[1] instanceof String) {
					iconId = (String)objects[1];
					hashtable.put("iconId", iconId);
				}
		
				if (!"".equals(appid)&&!"".equals(iconId)) {
					assistant_listener.notifyAppInfoImageById(hashtable);
				}else{
						Log.v("xy","appid not has");
				}
			}
		} else if (funcID.equalsIgnoreCase(ASSISTANT_04)) {
			
			if (datas != null) {
				String data = datas[0];
				SSPProtocol tmpInstance = SSPProtocol.getInstance();
				
				Object[] objects = tmpInstance.sspDataGetBaseType_x64(data, "s");
				Log.v("xy","objs.len:"+objects.length);
				String appid = "";
				if(objects[0] instanceof String) {
					appid = (String)objects[0];
					hashtable.put("appId", appid);
				}
		
				if (!"".equals(appid)) {
					assistant_listener.notifyAppFileToCar(hashtable);
				}else{
						Log.v("xy","appid not has");
				}
			}
			
		} else if (funcID.equalsIgnoreCase(ASSISTANT_05)) {
						
			if (datas != null) {
				String data = datas[0];
				SSPProtocol tmpInstance = SSPProtocol.getInstance();
				
				// Same two-string layout as ASSISTANT-03, but it is routed to notifyAppIconToCar.
				Object[] objects = tmpInstance.sspDataGetBaseType_x64(data, "(ss)");
				Log.v("xy","objs.len:"+objects.length);
				String appid = "";
				String iconId = "";
				if(objects[0] instanceof String) {
					appid = (String)objects[0];
					hashtable.put("appId", appid);
				}
				if(objects[1] instanceof String) {
					iconId = (String)objects[1];
					hashtable.put("iconId", iconId);
				}
		
				if (!"".equals(appid)&&!"".equals(iconId)) {
					assistant_listener.notifyAppIconToCar(hashtable);
				}else{
						Log.v("xy","appid not has");
				}
			}
			
		} else if (funcID.equalsIgnoreCase("WEATHER-C-10")) {
			Log.v("xy","ssssWEATHER-C-10");
			this.replyWEATHER();			
		}					
	}
	
	/**
	 * Sends a single int 0 under app "Weather" with function "WEATHER-S-NO" and flow ID 0, not the
	 * request's flowID.
	 */
	public void replyWEATHER(){
		SSPProtocol tmpInstance = SSPProtocol.getInstance();
		String data =DataParser.createData(0,"Weather","WEATHER-S-NO",
				new String[] {tmpInstance.getStr_x64(tmpInstance.sspDataNewBaseType_x64("i",0))});
		Log.v("xy", " reply msg length: "+data.length());			
		Log.v("xy", " reply msg: "+data);			
		replay(data);		
	}
	
	public void replyAppFileToCar(Object requestObj, int result, String appid, int ftype, int sigLen, String sign, String filename){
		// requestObj must be the Hashtable built by onRecvRequest: another type throws
		// ClassCastException, and a missing flowID throws NullPointerException on unboxing.
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)requestObj;
		Log.v("xy", "replyNewsList start....ssplib");
		String funcID = (String)hashtable.get("funcID");		
		int flowID = ((Integer)hashtable.get("flowID")).intValue();
		SSPProtocol tmpInstance = SSPProtocol.getInstance();
		String data =DataParser.createData(flowID,"ASSISTANT",funcID,
				new String[] {tmpInstance.getStr_x64(tmpInstance.sspDataNewBaseType_x64("(isiiss)",result,appid,ftype,sigLen, sign, filename))});
		Log.v("xy", " reply msg length: "+data.length());			
		Log.v("xy", " reply msg: "+data);			
		replay(data);		
	}
	
	/**
	 * A push message that answers no request, so it uses flow ID 0 and the fixed ASSISTANT-06 ID;
	 * nothing is sent when result is nonzero or appInfo is null.
	 */
	public void replyAppModifyStateToCar(int result, int iFlag, AppInfoItem appInfo)
	{
		Log.v("xy", "replyAppModifyStateToCar start....ssplib");
		if (result != 0 || null == appInfo) {
			return;
		}
		
		SSPProtocol tmpInstance = SSPProtocol.getInstance();
		
		String data =DataParser.createData(0,"ASSISTANT",ASSISTANT_06,
				new String[] {tmpInstance.getStr_x64(
						tmpInstance.sspDataNewBaseType_x64(
								"(isssiiss)", iFlag, appInfo.appId, 
								appInfo.appName, appInfo.exeFileName, 
								appInfo.downLoadCnt, appInfo.appSize, 
								appInfo.description, appInfo.imageId))});
		
		Log.v("xy", " reply msg length: "+data.length());			
		Log.v("xy", " reply msg: "+data);			
		replay(data);
	}
	
	public void replyAppIconToCar(Object requestObj, int result, String appid, String iconId, String iconData){
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)requestObj;
		Log.v("xy", "replyAppIconToCar start....ssplib");
		String funcID = (String)hashtable.get("funcID");		
		int flowID = ((Integer)hashtable.get("flowID")).intValue();
		SSPProtocol tmpInstance = SSPProtocol.getInstance();
		String data =DataParser.createData(flowID,"ASSISTANT",funcID,
				new String[] {tmpInstance.getStr_x64(tmpInstance.sspDataNewBaseType_x64("(iss)",result,iconId,iconData))});
		Log.v("xy", " reply msg length: "+data.length());			
		Log.v("xy", " reply msg: "+data);			
		replay(data);
	}
	
	public void replyAppDetailToCar(Object requestObj, int result, 
			AppInfoItem appInfo, 
			String typeStr, String subTypeStr){
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)requestObj;
		Log.v("xy", "replyAppList start");
		String funcID = (String)hashtable.get("funcID");
		Log.v("xy", "replyTypeList startfuncID:"+funcID);
		int flowID = ((Integer)hashtable.get("flowID")).intValue();
		int typeCount = 0;
		int subTypeCount = 0;
		String[] typeValues = null;
		String[] subTypeValues = null;
		SSPProtocol tmpInstance = SSPProtocol.getInstance();
		Handle_x64 typeList = tmpInstance.sspDataNewArrayType_x64();
		Handle_x64 subTypeList = tmpInstance.sspDataNewArrayType_x64();
		// Boxed zero used as the placeholder for every int slot in the failure reply.
		Integer min = 0;
		
		// The failure reply keeps the full 14-slot layout, with empty strings, zero counts and the
		// two empty arrays, so the receiver can parse the same shape on both paths.
		if (result != 0 || null == appInfo)
		{
			String data =DataParser.createData(flowID,"ASSISTANT",funcID,
					new String[] {tmpInstance.getStr_x64(tmpInstance.sspDataNewBaseType_x64("(isssiisivsivs)" , 
							result, "", "", "", min, min, "",
							min, typeList,"",min,subTypeList,""))});					

			Log.v("xy", " reply msg: "+data);			
			replay(data);		

			return ;
		}	
		
		// both lists are ';'-separated
    	if ( typeStr != null && !"".equals(typeStr) ) {
			typeValues = typeStr.split(";");
			typeCount = typeValues.length;
		}
    	
    	if (subTypeStr != null && !"".equals(subTypeStr)) {
    		subTypeValues = subTypeStr.split( ";" );
    		subTypeCount = subTypeValues.length;
    	}

		Log.v("xy", "replyTypeList start SSPProtocol start");
		if (typeValues != null) {
			for (int i = 0; i < typeValues.length; i++) {
				// Each piece is wrapped as an "s" value and appended, so the array's length equals
				// typeCount.
				tmpInstance.dataAddArrayType_x64(typeList,
									tmpInstance.sspDataNewBaseType_x64("s",typeValues[i]));
			}
		}

		if (subTypeValues != null) {
			for (int i = 0; i<subTypeValues.length; i++) {
				tmpInstance.dataAddArrayType_x64(subTypeList, tmpInstance.sspDataNewBaseType_x64("s",subTypeValues[i]));
			}
		}				

		
		// Slot order: i result, s appId, s appName, s imageId, i downLoadCnt, i appSize, s author,
		// then i and v for the type count and array, s description, i and v for the subtype count
		// and array, and a final empty s.
		String data =DataParser.createData(flowID,"ASSISTANT",funcID,
				new String[] {tmpInstance.getStr_x64(tmpInstance.sspDataNewBaseType_x64("(isssiisivsivs)" , 
						result, 
						appInfo.appId, 
						appInfo.appName, 
						appInfo.imageId, 
						appInfo.downLoadCnt,
						appInfo.appSize, 
						appInfo.author,
						typeCount,typeList,
						appInfo.description,
						subTypeCount,subTypeList,
						""))});					

		Log.v("xy", " reply msg: "+data);			
		replay(data);		
	}
	
	public void replyAppDetailImageToCar(Object requestObj, int result, String imageId, String imageData){
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)requestObj;
		Log.v("xy", "replyAppIconToCar start....ssplib");
		String funcID = (String)hashtable.get("funcID");		
		int flowID = ((Integer)hashtable.get("flowID")).intValue();
		SSPProtocol tmpInstance = SSPProtocol.getInstance();
		// Same (iss) layout as the icon reply: result, then the image ID and its data.
		String data =DataParser.createData(flowID,"ASSISTANT",funcID,
				new String[] {tmpInstance.getStr_x64(tmpInstance.sspDataNewBaseType_x64("(iss)",result,imageId,imageData))});
		Log.v("xy", " reply msg length: "+data.length());			
		Log.v("xy", " reply msg: "+data);			
		replay(data);
	}
	
	/**
	 * list must not be null, because size() is called before any check.
	 */
	public void replyAppList(Object requestObj, int result, List<AppInfoItem> list){
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)requestObj;
		Log.v("xy", "replyAppList start");
		String funcID = (String)hashtable.get("funcID");
		Log.v("xy", "replyTypeList startfuncID:"+funcID);
		int flowID = ((Integer)hashtable.get("flowID")).intValue();
		int loopCount = list.size();
		Log.v("xy", "replyTypeList start loopCount:"+loopCount);
		
		SSPProtocol tmpInstance = SSPProtocol.getInstance();
		Handle_x64 newsList = tmpInstance.sspDataNewArrayType_x64();
		// Both branches send the same "(iiv)" message of result, count and array. With an empty
		// list the count is 0 and the array is empty.
		if(loopCount > 0) {
			Log.v("xy", "replyTypeList start SSPProtocol start");
			for(int i=0; i<loopCount; i++) {
				String appId = list.get(i).appId;	
				Log.v("xy","appId"+appId);
				
				String appName = list.get(i).appName;	
				Log.v("xy","appName:"+appName);
				
				String exeFileName = list.get(i).exeFileName;				
				Log.v("xy","exeFileName:"+exeFileName);
				
				int downLoadCnt = list.get(i).downLoadCnt;
				int appSize = list.get(i).appSize;
				
				String description = list.get(i).description;
				Log.v("xy","description:"+description);
				
				String imageId = list.get(i).imageId;
				
				// Each item becomes a "(sssiiss)" struct with seven fields appended to one array;
				// imageId is the last field and description comes just before it.
				tmpInstance.dataAddArrayType_x64(newsList, 
							tmpInstance.sspDataNewBaseType_x64("(sssiiss)", 
									appId,appName,exeFileName,downLoadCnt,appSize,
									description,imageId));
			}
		
			String data =DataParser.createData(flowID,
										"ASSISTANT",
										funcID,
										new String[] {tmpInstance.getStr_x64(tmpInstance.sspDataNewBaseType_x64("(iiv)",result,loopCount, newsList))});
			Log.v("xy", " reply msg: "+data);			
			replay(data);	
		}else {
			String data =DataParser.createData(flowID,
					"ASSISTANT",
					funcID,
					new String[] {tmpInstance.getStr_x64(tmpInstance.sspDataNewBaseType_x64("(iiv)",result,loopCount, newsList))});
			Log.v("xy", " LIST = 0 ...reply msg: "+data);	
			replay(data);	
		}
	}
	
		/**
		 * Unsolicited: flow ID 0, payload is the single int iFlag.
		 */
		public void replyForce_Upgrade(int iFlag)
		{
			Log.v(TAG, "replyForce_Upgrade start....ssplib");

			String data = null;
			SSPProtocol tmpInstance = SSPProtocol.getInstance();
			data = DataParser.createData(0, ASSISTANT_APP_ID, FORCE_UPGRADE,
						 new String[] { tmpInstance.getStr_x64(tmpInstance.sspDataNewBaseType_x64("i", iFlag)) });

			Log.v(TAG, "replyForce_Upgrade reply msg length: " + data.length());

			replay(data);
		}

		public void replyUpg_pkg_completed()
		{
			try {
				Log.e(TAG, "replyUpg_pkg_completed sspLib  ok........start");

				String data = null;
				// Sent with an empty data array, so the message carries only the app and function
				// IDs.
				data = DataParser.createData(0, ASSISTANT_APP_ID, UPG_PKG_COMPLETED, new String[]{});

				Log.v(TAG, "replyUpg_pkg_completed reply msg: " + data);

				replay(data);

				Log.e(TAG, "replyUpg_pkg_completed sspLib  ok........end");
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "replyUpg_pkg_completed not sent: " + e);
				throw e;
			}
		}
}
