/*
 * Connects phone-call requests from a remote peer to a local Call_RequestListener and encodes the
 * replies that go back. onRecvRequest builds a Hashtable key holding the request's appID, funcID
 * and flowID. It picks a listener callback by funcID and decodes the payload only for callphone
 * and callReplySMS. The listener later hands that same key object to one of the reply methods.
 * Each reply method reads the appID (falling back to AppId), funcID and flowID from the key, packs
 * its values with SSPProtocol format strings into a string, wraps that with DataParser.createData
 * and passes it to replay.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SSP_PHONE_API extends SSP_Local_API {
	/**
	 * Application id given to the superclass constructor for the shared instance returned by
	 * getInstance.
	 */
	private static final String Call_APP_ID = "Call";
	/**
	 * Function ids below are matched with equalsIgnoreCase in onRecvRequest, so a request id such
	 * as "CallPhone" also selects the callphone branch.
	 */
	private final static String FUNC_ID_CALLPHONE = "callphone";
	private final static String FUNC_ID_ANSWERCALL = "answercall";
	private final static String FUNC_ID_HANGOFF = "hangoff";
	private final static String FUNC_ID_SILENCE = "silence";
	private final static String FUNC_ID_ADDRESSLIST = "addresslist";
	private final static String FUNC_ID_CALLINGLOG = "callinglog";
	private final static String FUNC_ID_YJ_CALLINGLOG = "callinglog_YJ";
	private final static String FUNC_ID_HC_CALLINGLOG = "callinglog_HC";
	private final static String FUNC_ID_WJ_CALLINGLOG = "callinglog_WJ";
	private final static String FUNC_ID_CALL_REPLY_SMS = "callReplySMS";
	private static final String TAG = "SSP PHONE";

	/**
	 * CallLogsBean is a non-static inner class, so it needs an enclosing instance; this factory
	 * lets callers write getInstance().callLogsBean() instead of the outer.new syntax.
	 */
	public CallLogsBean callLogsBean() {
		return new CallLogsBean();
	}
	
	/**
	 * One call-log row; replyCallLogs sends type only for missed calls, and every other list
	 * encoding drops it.
	 */
	public class CallLogsBean {
		public String date;
		public int type;
		public String name;
		public String number;
		public String numType;
	}

	/**
	 * The holder class is initialised, and the shared instance created, on the first getInstance
	 * call.
	 */
	private static class APIHandler {
		private static SSP_PHONE_API api = new SSP_PHONE_API(Call_APP_ID);
	}

	public static SSP_PHONE_API getInstance() {
		return APIHandler.api;
	}

	/**
	 * While this is null, onRecvRequest still calls the superclass handler but notifies nobody, so
	 * setListener must run before requests arrive.
	 */
	private Call_RequestListener call_listener = null;

	public void setListener(Call_RequestListener listener) {
		this.call_listener = listener;
	}

	protected SSP_PHONE_API(String appID) {
		super(appID);
	}

	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID,
			String[] content) {
		// The superclass handler runs first for every request, whether or not a listener is set or
		// the ids are null.
		super.onRecvRequest(appID, funcID, flowID, content);
		if (call_listener != null && appID != null && funcID != null) {
			// Hashtable rejects null values; the guard above keeps appID and funcID non-null, and
			// flowID is autoboxed to Integer, which the reply methods later cast back.
			Hashtable<String, Object> key = new Hashtable<String, Object>();
			key.put("appID", appID);
			key.put("funcID", funcID);
			key.put("flowID", flowID);
			// A funcID that matches none of the branches below produces no callback and no reply.
			if (funcID.equalsIgnoreCase(FUNC_ID_CALLPHONE)) {
				// Only content[0] is read; when content is null the callphone request is dropped
				// without a callback.
				if (content != null) {
					String string = content[0];
					// Decodes the payload with format "s" and keeps the first decoded item; if
					// that item is not a String, notifyCallPhone is not called.
					Object[] objecte = SSPProtocol.getInstance()
							.sspDataGetBaseType_x64(string, "s");
					Object object = objecte[0];
					if (object instanceof String) {
						String address = object + "";
						call_listener.notifyCallPhone(key, address);
					}

				}
			} else if (funcID.equalsIgnoreCase(FUNC_ID_ANSWERCALL)) {
				call_listener.notifyAnswerCall(key);

			} else if (funcID.equalsIgnoreCase(FUNC_ID_HANGOFF)) {
				call_listener.notifyHangOFF(key);
			} else if (funcID.equalsIgnoreCase(FUNC_ID_SILENCE)) {
				call_listener.notifySilence(key);
			} else if (funcID.equalsIgnoreCase(FUNC_ID_ADDRESSLIST)) {
				call_listener.notifyAddressList(key);
			} else if (funcID.equalsIgnoreCase(FUNC_ID_CALLINGLOG)) {
				call_listener.notifyCallLog(key);
			} else if (funcID.equalsIgnoreCase(FUNC_ID_YJ_CALLINGLOG)) {
				Log.v(TAG, "notifyYJCallLog...start");
				call_listener.notifyYJCallLog(key);
				Log.v(TAG, "notifyYJCallLog...end");
			} else if (funcID.equalsIgnoreCase(FUNC_ID_HC_CALLINGLOG)) {
				Log.v(TAG, "notifyHCCallLog...start");
				call_listener.notifyHCCallLog(key);
				Log.v(TAG, "notifyHCCallLog...end");
			} else if (funcID.equalsIgnoreCase(FUNC_ID_WJ_CALLINGLOG)) {
				Log.v(TAG, "notifyWJCallLog...start");
				call_listener.notifyWJCallLog(key);
				Log.v(TAG, "notifyWJCallLog...end");
			}
			else if(funcID.equalsIgnoreCase(FUNC_ID_CALL_REPLY_SMS)){
				if(content!=null){
					String structString = content[0];
					Object [] object = SSPProtocol.getInstance().sspDataGetBaseType_x64(structString, "(ss)");
					Object sendNumberobjct = object[0];
					Object msgObject = object[1];
					if(sendNumberobjct instanceof String && msgObject instanceof String){
						String sendNumberString = (String)sendNumberobjct;
						String msgString = (String)msgObject;
						Log.v(TAG, "notifyCallReplySMS...start");
						call_listener.notifyCallReplySMS(key, sendNumberString, msgString);
						Log.v(TAG, "notifyCallReplySMS...end");
					}
				}
			}

		}
	}

	/**
	 * Builds a handle from the format and items, then returns its string form; the number and
	 * order of items must match the format, e.g. "(ii)" takes two ints.
	 */
	private String getProtocolStr(String sspFmtProt_x64,
			Object... sspDataItems) {
		SSPProtocol sspProtocol = SSPProtocol.getInstance();
		Handle_x64 handle_x64 = sspProtocol.sspDataNewBaseType_x64(
				sspFmtProt_x64, sspDataItems);
		return sspProtocol.getStr_x64(handle_x64);
	}

	/**
	 * Takes flowID and funcID straight from the caller instead of from a request key, and sends
	 * four strings in the order number, callName, callNumber, callTime.
	 */
	public void sendCallPhone(int flowID, String funcID,
			String number, String callName, String callNumber, String callTime) {
		String sspDataItems = getProtocolStr("(ssss)", number, callName, callNumber,
				callTime);
		replay(DataParser.createData(flowID, AppId, funcID,
				new String[] { sspDataItems }));
	}

	public void replyCallPhone(Object object, int statusCode, int statusSubCode) {
		// The object must be the Hashtable key from onRecvRequest; anything else fails this cast
		// with a ClassCastException.
		Hashtable<String, Object> key = (Hashtable<String, Object>) object;
		String appID = key.containsKey("appID") ? (String) key
				.get("appID") : null;
		// Keys made by onRecvRequest always hold appID, so the AppId fallback only matters for
		// keys built elsewhere.
		appID = appID == null ? AppId : appID;
		String funcID = (String) key.get("funcID");
		String string = getProtocolStr("(ii)", statusCode, statusSubCode);
		replay(DataParser.createData(
				(Integer) key.get("flowID"), appID, funcID,
				new String[] { string }));
	}

	/**
	 * Replies with the result code followed by the names string, using the same key lookup as
	 * replyCallPhone.
	 */
	public void replyAddressList(Object key, int result, String names) {
		Hashtable<String, Object> res = null;
		res = (Hashtable<String, Object>) key;

		String appID = res.containsKey("appID") ? (String) res
				.get("appID") : null;
		appID = appID == null ? AppId : appID;
		String funcID = (String) res.get("funcID");
		int typeId = 0;
		typeId = result;
		 
		String params = getProtocolStr("(is)", typeId, names);
		replay(DataParser.createData(
				(Integer) res.get("flowID"), appID, funcID,
				new String[] { params }));
	}

	/**
	 * Builds one protocol array per list. The count arguments are sent as given and are never
	 * checked against the list sizes, and the combined list is sent without a count.
	 */
	public void replyCallLogs(Object key, int statusCode, int statusSubCode,
			ArrayList<CallLogsBean> missedcalls, int missedCallsCount,
			ArrayList<CallLogsBean> outgoingcalls, int outgingCallsCount,
			ArrayList<CallLogsBean> incomingcalls, int incomingCallsCount, ArrayList<CallLogsBean> combinedcalls) {
		Hashtable<String, Object> res = null;
		res = (Hashtable<String, Object>) key;

		String appID = res.containsKey("appID") ? (String) res
				.get("appID") : null;
		appID = appID == null ? AppId : appID;
		String funcID = (String) res.get("funcID");
		// flowID is unboxed here, so a key without flowID throws a NullPointerException before
		// anything is encoded.
		int flowID = (Integer) res.get("flowID");

		Handle_x64 missedCalls = null;
		if (missedcalls != null) {
			SSPProtocol instance = SSPProtocol.getInstance();
			missedCalls = instance.sspDataNewArrayType_x64();
			// The loop runs over the list's real size, not missedCallsCount; e.g. three beans with
			// missedCallsCount 5 adds three entries and still sends 5.
			int missedCallsCountTmp = missedcalls.size();
			for (int i = 0; i < missedCallsCountTmp; i++) {
				String string = missedcalls.get(i).date;
				int string2 = missedcalls.get(i).type;
				String string3 = missedcalls.get(i).name;
				String string4 = missedcalls.get(i).number;
				String string5 = missedcalls.get(i).numType;
				// Missed entries are encoded as date, type, name, number, numType, the only list
				// that carries the int type.
				instance.dataAddArrayType_x64(missedCalls,
						instance.sspDataNewBaseType_x64("(sisss)", string, string2, string3, string4, string5));
			}
		}

		Handle_x64 outgoingCalls = null;
		if (outgoingcalls != null) {
			SSPProtocol instance = SSPProtocol.getInstance();
			outgoingCalls = instance.sspDataNewArrayType_x64();
			int size = outgoingcalls.size();
			for (int i = 0; i < size; i++) {
				String date = outgoingcalls.get(i).date;
				String name = outgoingcalls.get(i).name;
				String string4 = outgoingcalls.get(i).number;
				String numType = outgoingcalls.get(i).numType;
				// Outgoing, incoming and combined entries carry date, name, number, numType, with
				// no type field.
				instance.dataAddArrayType_x64(
						outgoingCalls, instance.sspDataNewBaseType_x64("(ssss)",
								date, name, string4, numType));
			}
		}

		Handle_x64 incomingCalls = null;
		if (incomingcalls != null) {
			SSPProtocol instance = SSPProtocol.getInstance();
			incomingCalls = instance.sspDataNewArrayType_x64();
			int size = incomingcalls.size();
			for (int i = 0; i < size; i++) {
				String date = incomingcalls.get(i).date;
				String name = incomingcalls.get(i).name;
				String string4 = incomingcalls.get(i).number;
				String numType = incomingcalls.get(i).numType;
				instance.dataAddArrayType_x64(
						incomingCalls, instance.sspDataNewBaseType_x64("(ssss)",
								date, name, string4, numType));
			}
		}

		// the combined list, like the others, stays null when absent
		Handle_x64 combinedCalls = null;
		if (combinedcalls != null) {
			SSPProtocol instance = SSPProtocol.getInstance();
			combinedCalls = instance.sspDataNewArrayType_x64();
			int size = combinedcalls.size();
			for (int i = 0; i < size; i++) {
				String date = combinedcalls.get(i).date;
				String name = combinedcalls.get(i).name;
				String string4 = combinedcalls.get(i).number;
				String numType = combinedcalls.get(i).numType;
				instance.dataAddArrayType_x64(
						combinedCalls, instance.sspDataNewBaseType_x64("(ssss)",
								date, name, string4, numType));
			}
		}

			// Items must follow the format exactly: statusCode, statusSubCode, then the missed,
			// outgoing and incoming arrays, each followed by its count, then the combined array
			// last.
			String params = getProtocolStr("(iiviviviv)",
					statusCode, statusSubCode, missedCalls,
					missedCallsCount,outgoingCalls,
					outgingCallsCount,incomingCalls, incomingCallsCount, combinedCalls);
			replay(DataParser.createData(
					flowID, appID, funcID,
					new String[] { params }));
	}

	/**
	 * When yjcalls is non-null, the reply carries typeId, errorNo and the array. When it is null,
	 * the content array is empty, so typeId and errorNo are not sent.
	 */
	public void replyYJCallLogs(Object key, int typeId, int errorNo,
			ArrayList<CallLogsBean> yjcalls) {
		Hashtable<String, Object> res = null;
		res = (Hashtable<String, Object>) key;

		String appID = res.containsKey("appID") ? (String) res
				.get("appID") : null;
		appID = appID == null ? AppId : appID;
		String funcID = (String) res.get("funcID");

		Handle_x64 yjcall = null;
		if (yjcalls != null) {
			SSPProtocol instance = SSPProtocol.getInstance();
			yjcall = instance.sspDataNewArrayType_x64();
			int size = yjcalls.size();
			// Each entry carries date, name, number, numType; the bean's type is not sent.
			for (int i = 0; i < size; i++) {
				String date = yjcalls.get(i).date;
				String name = yjcalls.get(i).name;
				String string4 = yjcalls.get(i).number;
				String numType = yjcalls.get(i).numType;
				instance.dataAddArrayType_x64(yjcall,
						instance.sspDataNewBaseType_x64("(ssss)", date, name, string4, numType));
			}
			String params = getProtocolStr("(iiv)", typeId, errorNo, yjcall);
			Log.v(TAG, "dbg...replyYJCallLogs...start");
			String data = DataParser.createData((Integer) res.get("flowID"), appID,
					funcID, new String[] { params });
			replay(data);
			Log.v(TAG, "dbg...replyYJCallLogs...msg:" + data);
		} else {
			// Null list: the reply keeps the request's flowID and funcID but has no payload.
			Log.v(TAG, "dbg...replyYJCallLogs...start");
			String data = DataParser.createData((Integer) res.get("flowID"), appID,
					funcID, new String[] {});
			replay(data);
			Log.v(TAG, "dbg...replyYJCallLogs...msg:" + data);

		}

	}

	/**
	 * Same structure as replyYJCallLogs for the HC list: typeId, errorNo and array when the list
	 * is present, an empty content array when it is null.
	 */
	public void replyHCCallLogs(Object key, int typeId, int errorNo,
			ArrayList<CallLogsBean> hccalls) {
		Hashtable<String, Object> res = null;
		res = (Hashtable<String, Object>) key;

		String appID = res.containsKey("appID") ? (String) res
				.get("appID") : null;
		appID = appID == null ? AppId : appID;
		String funcID = (String) res.get("funcID");

		Handle_x64 hccall = null;
		// typeId and errorNo are only sent inside this branch.
		if (hccalls != null) {
			SSPProtocol instance = SSPProtocol.getInstance();
			hccall = instance.sspDataNewArrayType_x64();
			int size = hccalls.size();
			for (int i = 0; i < size; i++) {
				String date = hccalls.get(i).date;
				String name = hccalls.get(i).name;
				String string4 = hccalls.get(i).number;
				String numType = hccalls.get(i).numType;
				instance.dataAddArrayType_x64(hccall,
						instance.sspDataNewBaseType_x64("(ssss)", date, name, string4, numType));
			}
			String params = getProtocolStr("(iiv)", typeId, errorNo, hccall);
			Log.v(TAG, "dbg...replyHCCallLogs...start");
			String data = DataParser.createData((Integer) res.get("flowID"), appID,
					funcID, new String[] { params });
			replay(data);
			Log.v(TAG, "dbg...replyHCCallLogs...msg:" + data);
		} else {
			Log.v(TAG, "dbg...replyHCCallLogs...start");
			String data = DataParser.createData((Integer) res.get("flowID"), appID,
					funcID, new String[] {});
			replay(data);
			Log.v(TAG, "dbg...replyHCCallLogs...msg:" + data);
		}
	}

	/**
	 * Same structure as replyYJCallLogs for the WJ list: typeId, errorNo and array when the list
	 * is present, an empty content array when it is null.
	 */
	public void replyWJCallLogs(Object key, int typeId, int errorNo,
			ArrayList<CallLogsBean> wjcalls) {
		Hashtable<String, Object> res = null;
		res = (Hashtable<String, Object>) key;

		String appID = res.containsKey("appID") ? (String) res
				.get("appID") : null;
		appID = appID == null ? AppId : appID;
		String funcID = (String) res.get("funcID");

		Handle_x64 wjcall = null;
		// A null wjcalls falls to the else branch, which sends a reply without typeId, errorNo or
		// entries.
		if (wjcalls != null) {
			SSPProtocol instance = SSPProtocol.getInstance();
			wjcall = instance.sspDataNewArrayType_x64();
			int size = wjcalls.size();
			for (int i = 0; i < size; i++) {
				String date = wjcalls.get(i).date;
				String name = wjcalls.get(i).name;
				String string4 = wjcalls.get(i).number;
				String numType = wjcalls.get(i).numType;
				instance.dataAddArrayType_x64(wjcall,
						instance.sspDataNewBaseType_x64("(ssss)", date, name, string4, numType));
			}
			String params = getProtocolStr("(iiv)", typeId, errorNo, wjcall);
			Log.v(TAG, "dbg...replyWJCallLogs...start");
			String data = DataParser.createData((Integer) res.get("flowID"), appID,
					funcID, new String[] { params });
			replay(data);
			Log.v(TAG, "dbg...replyWJCallLogs...msg:" + data);
		} else {
			Log.v(TAG, "dbg...replyWJCallLogs...start");
			String data = DataParser.createData((Integer) res.get("flowID"), appID,
					funcID, new String[] {});
			replay(data);
			Log.v(TAG, "dbg...replyWJCallLogs...msg:" + data);
		}
	}

	/**
	 * 回复短信发送执行状态列表
	 */
	public void replyMsgSendExeStatus(Object object,
			List<SSP_MESSAGE_API.MsgExeData> datas, int listCounts) {
		// A null object sends nothing at all, since flowID and funcID can only come from the key.
		if (object != null) {
			Hashtable<String,Object> res = null;

			res = (Hashtable<String, Object>) object;

			String appID= null;
			appID = res.containsKey("appID") ? (String) res
					.get("appID") : null;
			appID = appID == null ? AppId : appID;
			String funcID = (String) res.get("funcID");
			int flowID = (Integer) res.get("flowID");

			SSPProtocol instance = SSPProtocol.getInstance();
			Handle_x64 sendExeStatus = instance.sspDataNewArrayType_x64();
			int datasSize = datas.size();
			// The loop uses datas.size(); listCounts is sent separately and is not compared with
			// it.
			for (int i = 0; i < datasSize; i++) {
				String string2 = datas.get(i).msgNumber;
				String string3 = datas.get(i).Id;
				String string = datas.get(i).name;
				int int1 = datas.get(i).simStatus;
				int int2 = datas.get(i).exeStatus;
				// The encoded order is msgNumber, name, Id, which differs from the order the
				// fields are read above, so the second item is the name and the third the Id.
				instance.dataAddArrayType_x64(sendExeStatus, instance
						.sspDataNewBaseType_x64("(sssii)",
								string2,
								string, string3, int1, int2));
			}

			// Packs the array with listCounts directly instead of through getProtocolStr, so the
			// array handle is the first item and the count the second.
			String addDatas = instance.getStr_x64(instance.sspDataNewBaseType_x64(
					"(vi)", sendExeStatus, listCounts));

			String data = DataParser.createData(
					flowID, appID, funcID,
					new String[] { addDatas });
			replay(data);
		}

	}
	
	/**
	 * 回复短信发送状态
	 */
	public void replyMsgSendStatus(Object object,
			int respCode, String depict) {
		Log.v("sms", "call....replyMsgSendStatus");
		Hashtable<String,Object> res = null;
		res = (Hashtable<String, Object>) object;
		String appID = null;
		appID = res.containsKey("appID") ? (String) res
				.get("appID") : null;
		appID = appID == null ? AppId : appID;
		// Only appID and flowID come from the key; the reply's funcID is always "sc_callReplySMS",
		// whatever funcID the request had.
		String structString = getProtocolStr("(is)", respCode, depict);
		String data = DataParser.createData(
				(Integer) res.get("flowID"), appID, "sc_callReplySMS",
				new String[] { structString });
		replay(data);
	}
	
	/**
	 * 回复播报状态
	 */
	public void replySpeakerState(int speakStateCode, String speakDepict) {
		// Not tied to any request: the message uses flowID 0, this API's own AppId and the fixed
		// function id "sc_speakstate".
		Log.v("sms", "replySpeakerState....depict");
		// Packs the state code first and its description second, matching the "(is)" format.
		String structString = getProtocolStr("(is)", speakStateCode,
				speakDepict);
		String data = DataParser.createData(0, AppId, "sc_speakstate",
				new String[] { structString });
		replay(data);
	}
	
	
}
