/*
 * Routes requests addressed to the "Call" app to a registered listener and encodes the listener's
 * answers as replies. onRecvRequest packs the incoming appId, funcId and flowId into a Hashtable,
 * decodes the payload where the function carries one, and calls the matching listener method. The
 * listener later passes that same Hashtable back into a reply method, which reads the ids from it,
 * encodes the result through getProtocolStr with an SSPProtocol type string, and hands the
 * DataParser.createData output to the inherited replay. Only one instance exists, held in
 * APIHandler and reached through getInstance.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SSP_Call_API extends SSP_Local_API {
	private static final String TAG = "SSP CALL";
	/**
	 * App id handed to the superclass constructor when the single instance is built.
	 */
	private static final String Call_APP_ID = "Call";
	/**
	 * The function ids below are compared with equalsIgnoreCase in onRecvRequest, so "CallPhone"
	 * and "callphone" reach the same branch.
	 */
	private static final String FUNC_ID_CALLPHONE = "callphone";
	private static final String FUNC_ID_HANGOFF = "hangoff";
	private static final String FUNC_ID_ANSWERCALL = "answercall";
	private static final String FUNC_ID_SILENCE = "silence";
	private static final String FUNC_ID_ADDRESSLIST = "addresslist";
	private static final String FUNC_ID_CALLINGLOG = "callinglog";
	private static final String FUNC_ID_YJ_CALLINGLOG = "callinglog_YJ";
	private static final String FUNC_ID_HC_CALLINGLOG = "callinglog_HC";
	private static final String FUNC_ID_WJ_CALLINGLOG = "callinglog_WJ";
	private static final String FUNC_ID_CALL_REPLY_SMS = "callReplySMS";
	
	/**
	 * While this is null, onRecvRequest still runs the superclass handling but dispatches nothing
	 * and no reply is produced.
	 */
	private Call_RequestListener call_listener;

	/**
	 * Holder class: the JVM runs its static initializer once, on first access through getInstance,
	 * so the instance is created lazily and exactly once.
	 */
	private static class APIHandler {
		private static SSP_Call_API api;
		static {
			api = new SSP_Call_API(Call_APP_ID);
		};
	}
	
	/**
	 * CallLogsBean is an inner, non-static class and needs an enclosing instance, so outside code
	 * creates beans through this method, e.g. getInstance().callLogsBean().
	 */
	public CallLogsBean callLogsBean(){
		return new CallLogsBean();
	}
	
	/**
	 * One call-log entry; only replyCallLogs reads type, and only for its first list; every other
	 * encoder sends date, name, number and numType.
	 */
	public class CallLogsBean	{
		public String date;
		public int type;
		public String name;
		public String number;
		public String numType;
	}

	protected SSP_Call_API(String appId) {
		super(appId);
	}
	
	public static SSP_Call_API getInstance(){
		return APIHandler.api;
	}
	
	public void setListener(Call_RequestListener l) {
		call_listener = l;
	}

	/**
	 * Dispatches only when the listener, appId and funcId are all non-null; a funcId matching none
	 * of the branches gets no callback and therefore no reply.
	 */
	@Override
	protected void onRecvRequest(String appId, String funcId, int flowId, String[] data) {
		super.onRecvRequest(appId, funcId, flowId, data);
		if (call_listener != null && appId != null && funcId != null) {
			// Every put here has a non-null value (flowId is autoboxed, the two ids were checked),
			// so Hashtable never throws; this table is the token the listener must hand back to a
			// reply method.
			Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
			hashtable.put("appID", appId);
			hashtable.put("funcID", funcId);
			hashtable.put("flowID", flowId);
			if (funcId.equalsIgnoreCase(FUNC_ID_CALLPHONE)) {//拨号
				// Only data[0] is read, so an empty array would throw
				// ArrayIndexOutOfBoundsException rather than be skipped.
				if (data != null) {
					String content = data[0];
					SSPProtocol protocol = SSPProtocol.getInstance();
					// Decodes the payload as a single string ("s") and takes element 0; if that
					// element is not a String the request is dropped without a callback.
					Object object = protocol.sspDataGetBaseType_x64(content, "s")[0];
					if(object instanceof String) {
						String item = object + "";
						call_listener.notifyCallPhone(hashtable, item);
					}
				}
				
			} else if (funcId.equalsIgnoreCase(FUNC_ID_ANSWERCALL)) {//接听
				call_listener.notifyAnswerCall(hashtable);
			} else if (funcId.equalsIgnoreCase(FUNC_ID_HANGOFF)) {//挂断
				call_listener.notifyHangOFF(hashtable);
			} else if (funcId.equalsIgnoreCase(FUNC_ID_SILENCE)) {//静音
				call_listener.notifySilence(hashtable);
			} else if (funcId.equalsIgnoreCase(FUNC_ID_ADDRESSLIST)) {//通讯录查询
				call_listener.notifyAddressList(hashtable);
			} else if (funcId.equalsIgnoreCase(FUNC_ID_CALLINGLOG)) {//通话记录查询
				call_listener.notifyCallLog(hashtable);
			} else if (funcId.equalsIgnoreCase(FUNC_ID_YJ_CALLINGLOG)) {//通话记录查询
				Log.v(TAG, "notifyYJCallLog...start");
				call_listener.notifyYJCallLog(hashtable);
				Log.v(TAG, "notifyYJCallLog...end");
			} else if (funcId.equalsIgnoreCase(FUNC_ID_HC_CALLINGLOG)) {
				Log.v(TAG, "notifyHCCallLog...start");
				call_listener.notifyHCCallLog(hashtable);
				Log.v(TAG, "notifyHCCallLog...end");
			} else if (funcId.equalsIgnoreCase(FUNC_ID_WJ_CALLINGLOG)) {
				Log.v(TAG, "notifyWJCallLog...start");
				call_listener.notifyWJCallLog(hashtable);
				Log.v(TAG, "notifyWJCallLog...end");
			}else if (funcId.equalsIgnoreCase(FUNC_ID_CALL_REPLY_SMS)) {
				if (data != null) {
					String content = data[0];
					SSPProtocol protocol = SSPProtocol.getInstance();
					// Decodes a two-string tuple "(ss)"; both parts must be Strings or the request
					// is dropped silently.
					Object[] datas = protocol.sspDataGetBaseType_x64(content, "(ss)");
                    Object obj1 = datas[0];
                    Object obj2 = datas[1];
                    
					if(obj1 instanceof String && obj2 instanceof String) {
						String str1 = (String) obj1;
						String str2 = (String) obj2;
						Log.v(TAG, "notifyCallReplySMS...start");
						call_listener.notifyCallReplySMS(hashtable, str1, str2);
						Log.v(TAG, "notifyCallReplySMS...end");
					}
				}
			}
		}
	}
	
	/**
	 * Builds a protocol value from a type string and its arguments, then serializes it to the
	 * string placed in the reply; in this class "s" takes a String, "i" an int and "v" a
	 * Handle_x64.
	 */
	private String getProtocolStr(String protocolTtpe, Object... objects) {
		SSPProtocol protocol = SSPProtocol.getInstance();
		Handle_x64 handle = protocol.sspDataNewBaseType_x64(protocolTtpe, objects);
		return protocol.getStr_x64(handle);
	}
	
	
	/**
	 * Unsolicited send rather than a reply: the caller supplies flowId, and the inherited AppId
	 * and the appId argument go in the positions where replies put the target app and function
	 * ids.
	 */
	public void sendCallPhone(int flowId, String appId, String name, String numType, String number, String types) {
		String content = getProtocolStr("(ssss)", name, numType, number, types);
		replay(DataParser.createData(flowId, AppId, appId, new String[]{content}));
	}
	
	public void replyCallPhone(Object data, int result, int type) {
		// data must be the Hashtable built by onRecvRequest; a missing appID falls back to AppId,
		// while a missing flowID throws NullPointerException when unboxed.
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)data;
		String toAppId = null;
		if (hashtable.containsKey("appID")) {
			toAppId = (String)hashtable.get("appID");
		}
		if (toAppId == null) {
			toAppId = AppId;
		}
		// The reply goes back under the request's own funcID and flowID, which lets the peer match
		// it to its request.
		String toFuncId = (String) hashtable.get("funcID");
		int flowId = (Integer) hashtable.get("flowID");
		
		// Encodes the call result as two ints, result then type.
		String content = getProtocolStr("(ii)", result, type);
		replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
	}
	
	//通讯录查询
	public void replyAddressList(Object data, int result, String addresslistjson) {
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)data;
		String toAppId = null;
		if (hashtable.containsKey("appID")) {
			toAppId = (String)hashtable.get("appID");
		}
		if (toAppId == null) {
			toAppId = AppId;
		}
		String toFuncId = (String) hashtable.get("funcID");
		int flowId = (Integer) hashtable.get("flowID");
		
		// Encodes the result code followed by the address list as one string.
		String content = getProtocolStr("(is)", result, addresslistjson);
		replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
	}
	
	//通话记录查询
	public void replyCallLogs(Object data, int resultType, ArrayList<CallLogsBean> json1, ArrayList<CallLogsBean> json2,
			ArrayList<CallLogsBean> json3, ArrayList<CallLogsBean> json4) {
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)data;
		String toAppId = null;
		if (hashtable.containsKey("appID")) {
			toAppId = (String)hashtable.get("appID");
		}
		if (toAppId == null) {
			toAppId = AppId;
		}
		String toFuncId = (String) hashtable.get("funcID");
		int flowId = (Integer) hashtable.get("flowID");
		
		// Each non-null list becomes an array handle with one tuple per bean; a null list leaves
		// its handle null and an empty list yields an empty array. Only this first list includes
		// type, as "(sisss)".
		Handle_x64 array1 = null;
		if(json1 != null) {
			SSPProtocol protocol = SSPProtocol.getInstance();
			array1 = protocol.sspDataNewArrayType_x64();
			int size = json1.size();
			for (int i = 0; i < size; ++i) {
				String date = json1.get(i).date;
				int type = json1.get(i).type;
				String name = json1.get(i).name;
				String number = json1.get(i).number;
				String numType = json1.get(i).numType;
				protocol.dataAddArrayType_x64(array1, protocol.sspDataNewBaseType_x64("(sisss)", date, type, name, number, numType));
			}
		}
		// Lists two to four use "(ssss)", dropping the bean's type field.
		Handle_x64 array2 = null;
		if(json2 != null) {
			SSPProtocol protocol = SSPProtocol.getInstance();
			array2 = protocol.sspDataNewArrayType_x64();
			int size = json2.size();
			for (int i = 0; i < size; ++i) {
				String date = json2.get(i).date;
				String name = json2.get(i).name;
				String number = json2.get(i).number;
				String numType = json2.get(i).numType;
				protocol.dataAddArrayType_x64(array2, protocol.sspDataNewBaseType_x64("(ssss)", date, name, number, numType));
			}
		}
		Handle_x64 array3 = null;
		if(json3 != null) {
			SSPProtocol protocol = SSPProtocol.getInstance();
			array3 = protocol.sspDataNewArrayType_x64();
			int size = json3.size();
			for (int i = 0; i < size; ++i) {
				String date = json3.get(i).date;
				String name = json3.get(i).name;
				String number = json3.get(i).number;
				String numType = json3.get(i).numType;
				protocol.dataAddArrayType_x64(array3, protocol.sspDataNewBaseType_x64("(ssss)", date, name, number, numType));
			}
		}
		// array4 likewise stays null when json4 is null, and the reply is always sent.
		Handle_x64 array4 = null;
		if(json4 != null) {
			SSPProtocol protocol = SSPProtocol.getInstance();
			array4 = protocol.sspDataNewArrayType_x64();
			int size = json4.size();
			for (int i = 0; i < size; ++i) {
				String date = json4.get(i).date;
				String name = json4.get(i).name;
				String number = json4.get(i).number;
				String numType = json4.get(i).numType;
				protocol.dataAddArrayType_x64(array4, protocol.sspDataNewBaseType_x64("(ssss)", date, name, number, numType));
			}
		}
		// Example: resultType 0, two beans in json1 and the other lists null gives an int, an
		// array of two five-field tuples, then three null handles.
		String content = getProtocolStr("(ivvvv)", resultType, array1, array2, array3, array4);
		replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
	}
	
	//YJ获取通话记录
	public void replyYJCallLogs(Object data, int resultType, ArrayList<CallLogsBean> json) {
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)data;
		String toAppId = null;
		if (hashtable.containsKey("appID")) {
			toAppId = (String)hashtable.get("appID");
		}
		if (toAppId == null) {
			toAppId = AppId;
		}
		String toFuncId = (String) hashtable.get("funcID");
		int flowId = (Integer) hashtable.get("flowID");

		// With a list, the reply carries "(iv)": resultType and an array of "(ssss)" tuples; with
		// null, it is sent with an empty data array and resultType is not sent at all.
		if(json != null) {
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 array = protocol.sspDataNewArrayType_x64();
			int size = json.size();
			for (int i = 0; i < size; ++i) {
				String date = json.get(i).date;
				String name = json.get(i).name;
				String number = json.get(i).number;
				String numType = json.get(i).numType;
				protocol.dataAddArrayType_x64(array, protocol.sspDataNewBaseType_x64("(ssss)", date, name, number, numType));
			}
			String content = getProtocolStr("(iv)", resultType, array);
			Log.v(TAG, "replyYJCallLogs...start");
			replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
			// The logged message is produced by a second createData call with the same arguments,
			// not taken from the one just sent.
			Log.v(TAG, "replyYJCallLogs...msg:"+DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
		}else{
			Log.v(TAG, "replyYJCallLogs...start");
			replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{}));
			Log.v(TAG, "replyYJCallLogs...msg:"+DataParser.createData(flowId, toAppId, toFuncId, new String[]{}));
		}
	}

	//HC获取通话记录
	public void replyHCCallLogs(Object data, int resultType, ArrayList<CallLogsBean> json) {
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)data;
		String toAppId = null;
		if (hashtable.containsKey("appID")) {
			toAppId = (String)hashtable.get("appID");
		}
		if (toAppId == null) {
			toAppId = AppId;
		}
		String toFuncId = (String) hashtable.get("funcID");
		int flowId = (Integer) hashtable.get("flowID");

		if(json != null) {
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 array = protocol.sspDataNewArrayType_x64();
			int size = json.size();
			for (int i = 0; i < size; ++i) {
				String date = json.get(i).date;
				String name = json.get(i).name;
				String number = json.get(i).number;
				String numType = json.get(i).numType;
				protocol.dataAddArrayType_x64(array, protocol.sspDataNewBaseType_x64("(ssss)", date, name, number, numType));
			}
			String content = getProtocolStr("(iv)", resultType, array);
			Log.v(TAG, "replyHCCallLogs...start");
			replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
			Log.v(TAG, "replyHCCallLogs...msg:"+DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
		}else{
			Log.v(TAG, "replyHCCallLogs...start");
			replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{}));
			Log.v(TAG, "replyHCCallLogs...msg:"+DataParser.createData(flowId, toAppId, toFuncId, new String[]{}));
		}
	}

	/**
	 * Same encoding and null handling as replyYJCallLogs, answering the "callinglog_WJ" request.
	 */
	public void replyWJCallLogs(Object data, int resultType, ArrayList<CallLogsBean> json) {
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)data;
		String toAppId = null;
		if (hashtable.containsKey("appID")) {
			toAppId = (String)hashtable.get("appID");
		}
		if (toAppId == null) {
			toAppId = AppId;
		}
		String toFuncId = (String) hashtable.get("funcID");
		int flowId = (Integer) hashtable.get("flowID");

		if(json != null) {
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 array = protocol.sspDataNewArrayType_x64();
			int size = json.size();
			for (int i = 0; i < size; ++i) {
				String date = json.get(i).date;
				String name = json.get(i).name;
				String number = json.get(i).number;
				String numType = json.get(i).numType;
				protocol.dataAddArrayType_x64(array, protocol.sspDataNewBaseType_x64("(ssss)", date, name, number, numType));
			}
			String content = getProtocolStr("(iv)", resultType, array);
			Log.v(TAG, "replyWJCallLogs...start");
			replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
			Log.v(TAG, "replyWJCallLogs...msg:"+DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
		}else{
			Log.v(TAG, "replyWJCallLogs...start");
			replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{}));
			Log.v(TAG, "replyWJCallLogs...msg:"+DataParser.createData(flowId, toAppId, toFuncId, new String[]{}));
		}
	}

	//发送短信结果查询
	public void replyMsgSendExeStatus(Object data, List<SSP_MESSAGE_API.MsgExeData> pList, int result) {
		// A null data sends nothing; otherwise pList must be non-null, since its size is read
		// without a check.
		if(data != null) {
			Hashtable<String, Object> hashtable = (Hashtable<String, Object>)data;
			String toAppId = null;
	        if(hashtable.containsKey("appID")) {
	            toAppId = (String)hashtable.get("appID");
	        }
	        if(toAppId == null) {
	            toAppId = AppId;
	        }
	        String toFuncId = (String)hashtable.get("funcID");
	        int flowId = (Integer) hashtable.get("flowID");
			
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 array = protocol.sspDataNewArrayType_x64();
			int size = pList.size();
			for (int i = 0; i < size; ++i) {
				String dest = pList.get(i).msgNumber;
				String content = pList.get(i).Id;
				String displayName = pList.get(i).name;
				int type = pList.get(i).simStatus;
				int status = pList.get(i).exeStatus;
				// Tuple order is number, name, Id, simStatus, exeStatus, so Id travels in the
				// third slot although it is read second.
				protocol.dataAddArrayType_x64(array, protocol.sspDataNewBaseType_x64("(sssii)", dest, displayName, content, type, status));
			}
			
			// Unlike the other replies, the array comes first and the int result last, as "(vi)".
			String content = getProtocolStr("(vi)", array, result);
			replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
			
		}
	}	
	
	//发送短信状态回复
	public void replyMsgSendStatus(Object data, int result, String json) {
		Log.v("sms", "call....replyMsgSendStatus");
		Hashtable<String, Object> hashtable = (Hashtable<String, Object>)data;
		String toAppId = null;
		if (hashtable.containsKey("appID")) {
			toAppId = (String)hashtable.get("appID");
		}
		if (toAppId == null) {
			toAppId = AppId;
		}
		String toFuncId = "sc_callReplySMS";
		int flowId = (Integer) hashtable.get("flowID");
		
		// Encodes the result code followed by the json string, as "(is)".
		String content = getProtocolStr("(is)", result, json);
		replay(DataParser.createData(flowId, toAppId, toFuncId, new String[]{content}));
	}	

}
