/*
 * Routes requests for the "Call" app to one registered listener and builds the encoded replies to
 * them. onRecvRequest decodes parameters where a function carries them and packs appID, funcID and
 * flowID into a Hashtable. The listener receives that table, and the reply methods take it back to
 * address their answer. Each reply encodes its payload with SSPProtocol, wraps it with
 * DataParser.createData and sends it through replay. One shared instance is built by the nested
 * holder class and returned by getInstance. Requests are dropped after base handling until a
 * listener is set.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SSP_Call_New_API extends SSP_Local_API{
	private static final String TAG = "SSP CALL NEW";
	private static final String Call_APP_ID = "Call";
	private static final String FUNC_ID_CALLPHONE = "callphone";
	private static final String FUNC_ID_ANSWERCALL = "answercall";
	private static final String FUNC_ID_HANGOFF = "hangoff";
	private static final String FUNC_ID_SILENCE = "silence";
	private static final String FUNC_ID_ADDRESSLIST = "addresslist";
	private static final String FUNC_ID_CALLINGLOG = "callinglog";
	private static final String FUNC_ID_YJ_CALLINGLOG = "callinglog_YJ";
	private static final String FUNC_ID_HC_CALLINGLOG = "callinglog_HC";
	private static final String FUNC_ID_WJ_CALLINGLOG = "callinglog_WJ";
	private static final String FUNC_ID_CALL_REPLY_SMS = "callReplySMS";

	/**
	 * Receives every decoded request. While it is null, onRecvRequest returns right after the
	 * base-class call, so no notify method runs and no reply is built.
	 */
	private Call_RequestListener call_listener;
	/**
	 * Constructor with appId
	 * @param appId appId
	 */
	protected SSP_Call_New_API(String appId) {
		super(appId);
	}

	/**
	 * CallLogsBean is a non-static inner class, so it needs an enclosing instance. This factory
	 * lets callers build beans for the replyXXCallLogs methods without writing api.new
	 * CallLogsBean().
	 */
	public CallLogsBean callLogsBean(){
		return new CallLogsBean();
	}
	/**
	 * Get instance
	 * @return instance
	 */
	public static SSP_Call_New_API getInstance() {
		// The holder class is initialised on its first access, so the single instance is created
		// here on first use, with Call_APP_ID as its appId.
		return APIHandler.api;
	}

	/**
	 * Set listener
	 * @param listener request listener
	 */
	public void setListener(Call_RequestListener listener) {
		this.call_listener = listener;
	}

	@Override
	protected void onRecvRequest(String appId, String funcId, int flowId,
			String[] parm) {
		// The base class sees every request first, even when no listener is set or appId or funcId
		// is null.
		super.onRecvRequest(appId, funcId, flowId, parm);
		if (call_listener == null || appId == null || funcId == null){
			return ;
		}
		// This table is the token passed to the listener and later back into the reply methods.
		// Those methods read exactly the keys "appID", "funcID" and "flowID". flowId is stored as
		// a boxed Integer, and the replies unbox it with an (Integer) cast.
		Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put("appID", appId);
		info.put("funcID", funcId);
		info.put("flowID", flowId);
		

		// Function ids are matched case-insensitively, so "CallPhone" and "callphone" take the
		// same branch. An id that matches no branch is ignored.
		if (funcId.equalsIgnoreCase(FUNC_ID_CALLPHONE)) {//callphone
			if (parm == null){
				return ;
			}
			String sspData=parm[0];//sspdata
			// The "s" format decodes a single string from the first parameter only, and any
			// further elements of parm are unused.
			Object[] SspObject=SSPProtocol.getInstance().sspDataGetBaseType_x64(sspData, "s");
			Object T1 = SspObject[0];
			String phoneNumber="";
			// The listener is notified only if the decoded value is a String. Otherwise the
			// request is dropped with no reply. Appending to "" simply yields the decoded number.
			if(T1 instanceof String){
			    phoneNumber+=(String)T1;
				call_listener.notifyCallPhone(info,phoneNumber);	
			}
			
		}
		else if (funcId.equalsIgnoreCase(FUNC_ID_ANSWERCALL)) {//answercall
			call_listener.notifyAnswerCall(info);
		}
		else if (funcId.equalsIgnoreCase(FUNC_ID_HANGOFF)) {//hangoff
			call_listener.notifyHangOFF(info);
		}
		else if (funcId.equalsIgnoreCase(FUNC_ID_SILENCE)) {//silence
			call_listener.notifySilence(info);
		}
		else if (funcId.equalsIgnoreCase(FUNC_ID_ADDRESSLIST)) {//addresslist
			call_listener.notifyAddressList(info);
		}
		else if (funcId.equalsIgnoreCase(FUNC_ID_CALLINGLOG)) {//callinglog
			call_listener.notifyCallLog(info);
		}
		else if (funcId.equalsIgnoreCase(FUNC_ID_YJ_CALLINGLOG)) {//YJcallinglog
			Log.v(TAG, "notifyYJCallLog...start");
			call_listener.notifyYJCallLog(info);
			Log.v(TAG, "notifyYJCallLog...end");
		}
		else if (funcId.equalsIgnoreCase(FUNC_ID_HC_CALLINGLOG)) {//HCcallinglog
			Log.v(TAG, "notifyHCCallLog...start");
			call_listener.notifyHCCallLog(info);
			Log.v(TAG, "notifyHCCallLog...end");
		}
		else if (funcId.equalsIgnoreCase(FUNC_ID_WJ_CALLINGLOG)) {//WJcallinglog
			Log.v(TAG, "notifyWJCallLog...start");
			call_listener.notifyWJCallLog(info);
			Log.v(TAG, "notifyWJCallLog...end");
		}
		else if (funcId.equalsIgnoreCase(FUNC_ID_CALL_REPLY_SMS)) {//callReplySMS
			if (parm == null){
				return ;
			}
			String sspData=parm[0];
			// The "(ss)" format decodes a two-string tuple: element 0 is the phone number and
			// element 1 is the reply text. Both must be Strings before the listener is called.
			Object[] SspObject=SSPProtocol.getInstance().sspDataGetBaseType_x64(sspData, "(ss)");
			Object T1 = SspObject[0];
			Object T2 = SspObject[1];
			String phoneNumber="";
			String replyContent="";
			if(T1 instanceof String&&T2 instanceof String){
			    phoneNumber=(String)T1;
			    replyContent=(String)T2;
				Log.v(TAG, "notifyCallReplySMS...start");
				call_listener.notifyCallReplySMS(info,phoneNumber,replyContent);
				Log.v(TAG, "notifyCallReplySMS...end");
			}
	    }
	}
	/**
	 * Builds a protocol handle from the format and its arguments, then serialises it to the string
	 * form that DataParser.createData embeds. Only sendCallPhone uses it.
	 */
	private String getProtocolStr(String proto_string, Object... args){
		SSPProtocol proc = SSPProtocol.getInstance();
		Handle_x64 handle = proc.sspDataNewBaseType_x64(proto_string, args);
		return proc.getStr_x64(handle);
	}
	/**
	 * Sends a call phone message.
	 * @param flowId responseID
	 * @param funcId function ID
	 * @param number phone number
	 * @param name contact name
	 * @param numberType number type
	 * @param lastCallTime last call time
	 */
	public void sendCallPhone(int flowId,String funcId,String number ,String name,String numberType,String lastCallTime){
		//send callphone request
		String parm = getProtocolStr("(ssss)",number, name, numberType,lastCallTime);
		// The serialised tuple goes in a one-element array. The reply methods below instead pass
		// the string directly.
		String message = DataParser.createData(flowId, AppId, funcId, new String[] { parm });
		replay(message);
	}

	/**
	 * info must be the Hashtable built by onRecvRequest, because the cast and the flowID unboxing
	 * depend on it. A missing or null appID falls back to this API's AppId. The payload is the
	 * tuple (count, ret_val) encoded as "(ii)".
	 */
	public void replyCallPhone(Object info,int count,int ret_val){
		Hashtable<String, Object> infos = (Hashtable<String, Object>) info;
		String appId =null;
		if (infos.containsKey("appID")) {
			appId = (String) infos.get("appID");
		}
		if (appId == null) {
			appId = AppId;
		}
		
		String funcId = (String) infos.get("funcID");
		Handle_x64 ssp_params = SSPProtocol.getInstance().sspDataNewBaseType_x64("(ii)", count,ret_val);
		String parm = SSPProtocol.getInstance().getStr_x64(ssp_params);
		int responseId = (Integer) infos.get("flowID");
		String message = DataParser.createData(responseId, appId, funcId, parm);
		replay(message);
	}

	/**
	 * Same addressing as replyCallPhone. The payload is "(is)": an int count followed by the
	 * string result, for example (3, "...") for three entries.
	 */
	public void replyAddressList(Object info,int count,String ret_val){
		Hashtable<String, Object> infos = (Hashtable<String, Object>) info;
		
		String appId =null;
		if (infos.containsKey("appID")) {
			appId = (String) infos.get("appID");
		}
		if (appId == null) {
			appId = AppId;
		}
		
		String funcId = (String) infos.get("funcID");
		Handle_x64 ssp_params = SSPProtocol.getInstance().sspDataNewBaseType_x64("(is)", count,ret_val);
		String parm = SSPProtocol.getInstance().getStr_x64(ssp_params);
		int responseId = (Integer) infos.get("flowID");
		String message = DataParser.createData(responseId, appId, funcId, parm);
		replay(message);
	}

	/**
	 * Encodes up to four call-log lists as protocol arrays inside one "(ivvvv)" reply. Only the
	 * first list includes the int type field. Its entries are "(sisss)": date, type, name, number,
	 * numType. The other three lists use "(ssss)" without type. A null list leaves its handle null
	 * in its "v" slot. For example, num1 with two beans becomes an array of two five-field tuples.
	 */
	public void replyCallLogs(Object info,int count,ArrayList<CallLogsBean> num1, ArrayList<CallLogsBean> num2, ArrayList<CallLogsBean> num3, ArrayList<CallLogsBean> num4){
		Hashtable<String, Object> infos = (Hashtable<String, Object>) info;
		
		String appId =null;
		if (infos.containsKey("appID")) {
			appId = (String) infos.get("appID");
		}
		if (appId == null) {
			appId = AppId;
		}
		
		String funcId = (String) infos.get("funcID");
		int responseId = (Integer) infos.get("flowID");
		Handle_x64 log1=null,log2=null,log3=null,log4=null;
		// Each bean becomes one tuple appended in list order, so the receiver sees entries in the
		// caller's ArrayList order.
		if(num1!=null) {
			SSPProtocol proc1 = SSPProtocol.getInstance();
			log1 = proc1.sspDataNewArrayType_x64();
			int size = num1.size();
			for (int i = 0; i < size; i++) {
				String date = num1.get(i).date;
				int type = num1.get(i).type;
				String name = num1.get(i).name;
				String number = num1.get(i).number;
				String numType = num1.get(i).numType;
				Handle_x64 log1_values = proc1.sspDataNewBaseType_x64("(sisss)", date, type, name, number, numType);
				proc1.dataAddArrayType_x64(log1, log1_values);
			}
		}
		if(num2!=null) {
			SSPProtocol proc2 = SSPProtocol.getInstance();
			log2 = proc2.sspDataNewArrayType_x64();
			int size = num2.size();
			for (int i = 0; i < size; i++) {
				Handle_x64 log2_values = proc2.sspDataNewBaseType_x64("(ssss)", num2.get(i).date, num2.get(i).name, num2.get(i).number, num2.get(i).numType);
				proc2.dataAddArrayType_x64(log2, log2_values);
			}
		}
		if(num3!=null) {
			SSPProtocol proc3 = SSPProtocol.getInstance();
			log3 = proc3.sspDataNewArrayType_x64();
			int size = num3.size();
			for (int i = 0; i < size; i++) {
				Handle_x64 log3_values = proc3.sspDataNewBaseType_x64("(ssss)", num3.get(i).date, num3.get(i).name, num3.get(i).number, num3.get(i).numType);
				proc3.dataAddArrayType_x64(log3, log3_values);
			}
		}
		// the reply is sent whether or not the fourth list is present
		if(num4!=null) {
			SSPProtocol proc4 = SSPProtocol.getInstance();
			log4 = proc4.sspDataNewArrayType_x64();
			int size = num4.size();
			for (int i = 0; i < size; i++) {
				Handle_x64 log4_values = proc4.sspDataNewBaseType_x64("(ssss)", num4.get(i).date, num4.get(i).name, num4.get(i).number, num4.get(i).numType);
				proc4.dataAddArrayType_x64(log4, log4_values);
			}
		}
		SSPProtocol ssp = SSPProtocol.getInstance();
		// Order matters: count first, then the arrays built from num1 through num4.
		Handle_x64 ssp_params = ssp.sspDataNewBaseType_x64("(ivvvv)", count,log1,log2,log3,log4);
		String parm = ssp.getStr_x64(ssp_params);
		String message = DataParser.createData(responseId, appId, funcId,parm);
		replay(message);
	}
	/**
	 * Sends one "(ssss)" log array after the count. A non-null but empty list still sends an empty
	 * array. A null list sends a message with no parameter at all, through the three-argument
	 * createData.
	 */
	public void replyYJCallLogs(Object info, int count, ArrayList<CallLogsBean> num1) {
		Hashtable<String, Object> infos = (Hashtable<String, Object>) info;

		String appId = null;
		if (infos.containsKey("appID")) {
			appId = (String) infos.get("appID");
		}
		if (appId == null) {
			appId = AppId;
		}

		String funcId = (String) infos.get("funcID");
		int responseId = (Integer) infos.get("flowID");
		Handle_x64 log1 = null;
		if (num1 != null) {
			SSPProtocol proc1 = SSPProtocol.getInstance();
			log1 = proc1.sspDataNewArrayType_x64();
			int size = num1.size();
			for (int i = 0; i < size; i++) {
				Handle_x64 log1_values = proc1.sspDataNewBaseType_x64("(ssss)", num1.get(i).date, num1.get(i).name, num1.get(i).number, num1.get(i).numType);
				proc1.dataAddArrayType_x64(log1, log1_values);
			}
			SSPProtocol ssp = SSPProtocol.getInstance();
			Handle_x64 ssp_params = ssp.sspDataNewBaseType_x64("(iv)", count, log1);
			String parm = ssp.getStr_x64(ssp_params);
			Log.v(TAG, "replyYJCallLogs...start");
			String message = DataParser.createData(responseId, appId, funcId, parm);
			replay(message);
			Log.v(TAG, "replyYJCallLogs...msg:"+ message);
		}else{
			Log.v(TAG, "replyYJCallLogs...start");
			String message = DataParser.createData(responseId, appId, funcId);
			replay(message);
			Log.v(TAG, "replyYJCallLogs...msg:"+ message);
		}
	}
	/**
	 * Follows the same shape as replyYJCallLogs. The entries are built with the non-_x64 array
	 * calls before they are placed into the "(iv)" reply.
	 */
	public void replyHCCallLogs(Object info, int count, ArrayList<CallLogsBean> num1) {
		Hashtable<String, Object> infos = (Hashtable<String, Object>) info;

		String appId = null;
		if (infos.containsKey("appID")) {
			appId = (String) infos.get("appID");
		}
		if (appId == null) {
			appId = AppId;
		}

		String funcId = (String) infos.get("funcID");
		int responseId = (Integer) infos.get("flowID");
		Handle log1 = null;
		if (num1 != null) {
			SSPProtocol proc1 = SSPProtocol.getInstance();
			log1 = proc1.sspDataNewArrayType();
			int size = num1.size();
			for (int i = 0; i < size; i++) {
				Handle log1_values = proc1.sspDataNewBaseType("(ssss)", num1.get(i).date, num1.get(i).name, num1.get(i).number, num1.get(i).numType);
				proc1.dataAddArrayType(log1, log1_values);
			}
			SSPProtocol ssp = SSPProtocol.getInstance();
			Handle_x64 ssp_params = ssp.sspDataNewBaseType_x64("(iv)", count, log1);
			String parm = ssp.getStr_x64(ssp_params);
			Log.v(TAG, "replyHCCallLogs...start");
			String message = DataParser.createData(responseId, appId, funcId, parm);
			replay(message);
			Log.v(TAG, "replyHCCallLogs...msg:"+ message);
		}else{
			Log.v(TAG, "replyHCCallLogs...start");
			String message = DataParser.createData(responseId, appId, funcId);
			replay(message);
			Log.v(TAG, "replyHCCallLogs...msg:"+ message);
		}
	}
	/**
	 * Identical in structure to replyYJCallLogs. Only the log tag differs; the funcID still comes
	 * from info.
	 */
	public void replyWJCallLogs(Object info, int count, ArrayList<CallLogsBean> num1) {
		Hashtable<String, Object> infos = (Hashtable<String, Object>) info;

		String appId = null;
		if (infos.containsKey("appID")) {
			appId = (String) infos.get("appID");
		}
		if (appId == null) {
			appId = AppId;
		}

		String funcId = (String) infos.get("funcID");
		int responseId = (Integer) infos.get("flowID");
		Handle_x64 log1 = null;
		if (num1 != null) {
			SSPProtocol proc1 = SSPProtocol.getInstance();
			log1 = proc1.sspDataNewArrayType_x64();
			int size = num1.size();
			for (int i = 0; i < size; i++) {
				Handle_x64 log1_values = proc1.sspDataNewBaseType_x64("(ssss)", num1.get(i).date, num1.get(i).name, num1.get(i).number, num1.get(i).numType);
				proc1.dataAddArrayType_x64(log1, log1_values);
			}
			SSPProtocol ssp = SSPProtocol.getInstance();
			Handle_x64 ssp_params = ssp.sspDataNewBaseType_x64("(iv)", count, log1);
			String parm = ssp.getStr_x64(ssp_params);
			Log.v(TAG, "replyWJCallLogs...start");
			String message = DataParser.createData(responseId, appId, funcId, parm);
			replay(message);
			Log.v(TAG, "replyWJCallLogs...msg:"+ message);
		}else{
			Log.v(TAG, "replyWJCallLogs...start");
			String message = DataParser.createData(responseId, appId, funcId);
			replay(message);
			Log.v(TAG, "replyWJCallLogs...msg:"+ message);
		}
	}


	//短信发送状态回复
	public void replyMsgSendExeStatus(Object info,List<SSP_MESSAGE_API.MsgExeData> data,int count){
		if (info == null){
			return;
		}
		String appId = null;
		Hashtable<String, Object> infos = (Hashtable<String, Object>) info;
		if (infos.containsKey("appID")) {
			appId = (String) infos.get("appID");
		}
		if (appId == null) {
			appId = AppId;
		}
		String funcId = (String) infos.get("funcID");
		int responseId = (Integer) infos.get("flowID");
		Handle_x64 msgDataArr = null;
		SSPProtocol proc2 = SSPProtocol.getInstance();
		msgDataArr = proc2.sspDataNewArrayType_x64();
		// The loop variables are reused across iterations. Each entry is encoded fresh from the
		// current element, so nothing carries over between messages.
		int size = data.size();
		String msgNumber = null;
		String Id = null;
		String name = null;
		int simStatus = 0;
		int exeStatus = 0;

		for (int i = 0; i < size; i++) {
			msgNumber = data.get(i).msgNumber;
			Id = data.get(i).Id;
			name = data.get(i).name;
			simStatus = data.get(i).simStatus;
			exeStatus = data.get(i).exeStatus;

			// The tuple order is number, name, Id, simStatus, exeStatus, with name ahead of Id.
			// The receiver decodes by position.
			Handle_x64 msgData_values = proc2.sspDataNewBaseType_x64("(sssii)",msgNumber,name,Id,simStatus,exeStatus);
			proc2.dataAddArrayType_x64(msgDataArr, msgData_values);
		}
		SSPProtocol ssp = SSPProtocol.getInstance();
		// The array comes before the count here, which is the reverse of the call-log replies'
		// "(i...)" layout.
		Handle_x64 ssp_params = ssp.sspDataNewBaseType_x64("(vi)",msgDataArr,count);
		String parm = ssp.getStr_x64(ssp_params);
		String message = DataParser.createData(responseId, appId, funcId,parm);
		replay(message);
	}

	/**
	 * Answers a callReplySMS request. The funcID is fixed to "sc_callReplySMS" instead of echoing
	 * the request's funcID, so only appID and flowID are taken from info.
	 */
	public void replyMsgSendStatus(Object info,int responseStatus,String phoneNumber) {
		Log.v("sms", "call....replyMsgSendStatus");
		Hashtable<String, Object> infos = (Hashtable<String, Object>) info;

		String appId = null;
		if (infos.containsKey("appID")) {
			appId = (String) infos.get("appID");
		}
		if (appId == null) {
			appId = AppId;
		}

		String funcId = "sc_callReplySMS";
		int responseId = (Integer) infos.get("flowID");
		// Encodes "(is)" as the status code followed by the phone number it refers to. The
		// serialised string is then wrapped in a one-element array, as sendCallPhone does.
		Handle_x64 ssp_params= SSPProtocol.getInstance().sspDataNewBaseType_x64("(is)", responseStatus,phoneNumber);
		String parm = SSPProtocol.getInstance().getStr_x64(ssp_params);
		String message = DataParser.createData(responseId, appId, funcId,new String[] { parm });
		replay(message);
	}

	/**
	 * A plain holder for one call-log row. type is read only for the first list in replyCallLogs.
	 * Every other log reply sends just date, name, number and numType.
	 */
	public class CallLogsBean {
		public String date;
		public String name;
		public String numType;
		public String number;
		public int    type;
	}
	/**
	 * Initialization-on-demand holder: the JVM initialises this class once, on first access, so
	 * the instance is created safely without explicit locking.
	 */
	private static class APIHandler {
		private static SSP_Call_New_API api = new SSP_Call_New_API(Call_APP_ID);
	}
}
