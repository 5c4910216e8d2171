/*
 * Bridges the car-side message (sms) service and the phone app over the SSP protocol:
 * onRecvRequest decodes each incoming car request by function id and hands it to the one
 * registered Message_RequestListener, and the reply methods encode the listener's results and send
 * them back through replay. Decoding and encoding go through the shared SSPProtocol instance,
 * using format strings whose letters line up with the positions of the values read or written,
 * with lists carried as Handle_x64 array handles. The Hashtable built for each request, holding
 * appID, funcID and flowID, ties a reply to its request: the listener must pass it back as the
 * information argument of the matching reply method. The phone date request is the only one
 * answered here without calling the listener, and replyReceiveMsg is the only reply sent without a
 * request.
 */
package com.neusoft.ssp.api;

import android.annotation.SuppressLint;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class SSP_MESSAGE_API extends SSP_Local_API {
	// application id
	private static final String MESSAGE_APP_ID = "sms";

	////car==>Phone////
	// function id
	// 消息
	private static final String FUNC_ID_PHONE_DATE = "phoneDateTime";
	
	/**
	 * Request ids matched in onRecvRequest; each one that carries data is decoded from datas[0]
	 * before the listener is called.
	 */
	private static final String FUNC_ID_MSG_RECENTMSG = "msgdbreq";
	private static final String FUNC_CAR_SEND_MSG = "C-10-01";
	private static final String FUNC_CAR_SEND_MSG_NEW = "C-10-01new";
	private static final String FUNC_ID_CAR_RESEND="C-10-03";
	private static final String FUNC_ID_MSG_ADDRESSLIST="msg_addresslist";
	private static final String FUNC_ID_MSG_CONTACT_ICON="contacticonreq";
	
	/**
	 * Send-status reply ids: the plain id is used by replyMsgSendStatus and the "new" id by
	 * replyNewMsgSendStatus, whose payload adds a leading user id string.
	 */
	private static final String FUNC_ID_MSG_SEND_STATUS = "S-10-05";
	private static final String FUNC_ID_MSG_SEND_STATUS_NEW = "S-10-05new";
	/**
	 * Used only by replyReceiveMsg, which is sent without a preceding car request.
	 */
	private static final String FUNC_ID_RECEIVE_MSG = "S-10-06";
	
	/**
	 * Execution-status reply ids: S-10-02 answers a plain send and S-10-02new the user-id
	 * variants, while S-10-04 answers a resend.
	 */
	private static final String FUNC_ID_SEND_EXECTUE_STATUS="S-10-02";
	private static final String FUNC_ID_SEND_EXECTUE_STATUS_NEW="S-10-02new";
	private static final String FUNC_ID_RESEND_EXECTUE_STATUS="S-10-04";
	
	//******************add已读短信*****************
	private static final String FUNC_ID_MSG_SINGLE_CONTACT_ICON="contact_single_iconreq";
	/**
	 * Besides replySingleConsIcon, replyMSG2Read also sends its reply under this id.
	 */
	private static final String FUNC_ID_MSG_SINGLE_CONTACT_ICON_RSP="contact_single_iconrsp";//返回头像
	private static final String FUNC_ID_CONTACT_ICON_DATA_REQ = "contact_icon_data_req";
	private static final String FUNC_ID_CONTACT_ICON_DATA_RSP = "contact_icon_data_rsp";
	private static final String FUNC_ID_MSG_SINGLE_READ="msg2read";
	
	private static final String MESSAGE_START="MessageStart";
	/**
	 * MESSAGE_START is matched with exact case, while ADDRESSLIST_START is matched as a suffix of
	 * the function id with endsWith.
	 */
	private static final String ADDRESSLIST_START="AddressListStart";
	
	private static final String TAG = "SSP Message";

	/**
	 * Single listener slot; while it is null, onRecvRequest only runs the superclass handling and
	 * drops every message request, including the date request.
	 */
	private Message_RequestListener msg_listener;

	////发送到车端的类////
	public class MsgExeData {
		/**
		 * Each entry becomes one (sssiis) tuple in replyMsgSendExeStatus and in the user-id
		 * overload that takes this type: number, name, Id, sim status, exe status, then a
		 * timestamp added at send time.
		 */
		public String msgNumber = "";
		public String name = "";
		public String Id = "";
		public int simStatus = 0;
		public int exeStatus = 0;
	}

	/**
	 * MsgExeData is an inner (non-static) class and needs an enclosing instance, so callers
	 * outside can get one here, for example SSP_MESSAGE_API.getInstance().newMsgExeData().
	 */
	public MsgExeData newMsgExeData() {
		return new MsgExeData();
	}
	
	//every exectue status has his own userID
	public class MsgNewExeData{
		/**
		 * Unlike MsgExeData, each entry carries its own user id, sent as the first field of the
		 * (ssssiis) tuple.
		 */
		public String userId="";
		public String msgNumber="";
		public String name="";
		public String Id="";
		public int simStatus=0;
		public int exeStatus=0;
	}
	
	/**
	 * Factory for the inner class, for the same reason as newMsgExeData.
	 */
	public MsgNewExeData newMsgNewExeData(){
		return new MsgNewExeData();
	}
	
	//联系人头像类型
	public class PersonIcon{
		/**
		 * replyConsIcon sends all three fields as (sis); replyConsIconData sends only Contact_id
		 * and icon_base64 as (ss) and drops valid_type.
		 */
		public String Contact_id;
		public int valid_type;
		public String icon_base64;
        public PersonIcon(String contact_id,int validtype,String iconBase){
        	Contact_id=contact_id;
        	valid_type=validtype;
        	icon_base64=iconBase;
        }
	}
	/**
	 * Factory for the inner PersonIcon class, passing the three values straight to its
	 * constructor.
	 */
	public PersonIcon personIcon(String Id, int validType, String iconBase){
		return new PersonIcon(Id, validType, iconBase);
	}
	
	public class MsgReExeData {
		/**
		 * Encoded as a (sii) tuple per entry by replyMsgReSendExeStatus; no number, name or
		 * timestamp is sent for a resend.
		 */
		public String Id = "";
		public int simStatus = 0;
		public int exeStatus = 0;
	}

	public MsgReExeData newMsgReExeData() {
		return new MsgReExeData();
	}




	/**
	 * Private so the only instance is the one held by APIHandler, registered under the "sms"
	 * application id.
	 */
	private SSP_MESSAGE_API(String appId) {
		super(appId);
	}

	/**
	 * The holder class is loaded on the first call, so the instance is created lazily, and JVM
	 * class initialisation makes that creation happen once even under concurrent calls.
	 */
	public static SSP_MESSAGE_API getInstance() {
		return APIHandler.api;
	}

	private static class APIHandler {
		// application id
		private static SSP_MESSAGE_API api = new SSP_MESSAGE_API(MESSAGE_APP_ID);
	}

	/**
	 * Replaces any earlier listener; passing null switches request dispatch off.
	 */
	public void setListener(Message_RequestListener listener) {
		msg_listener = listener;
	}

	/**
	 * Runs the superclass handling first, then picks the branch by function id; ids that match no
	 * branch are ignored and nothing is replied for them.
	 */
	@Override
	protected void onRecvRequest(String appId, String funcId, int flowId,
			String[] datas) {
		super.onRecvRequest(appId, funcId, flowId, datas);
		Log.e(TAG,"appID   "+appId+"funcID    "+funcId+"msg_listener   "+msg_listener);
		if (msg_listener != null) {
			if (appId != null && funcId != null) {
				// get information of requisition
				Hashtable<String, Object> info = new Hashtable<String, Object>();
				// Reply methods read these three keys back; flowID is stored boxed as an Integer
				// and unboxed there, so the Hashtable must reach them unchanged.
				info.put("appID", appId);
				info.put("funcID", funcId);
				info.put("flowID", flowId);

				Log.e(TAG,"funcID"+funcId);
				// Most ids are compared ignoring case; the single-icon, msg2read and MessageStart
				// ids use exact equals.
				if (funcId.equalsIgnoreCase(FUNC_ID_MSG_RECENTMSG)) {
					msg_listener.notifyMSGRecentDB(info);
				} else if (funcId.equalsIgnoreCase(FUNC_CAR_SEND_MSG)) {
					Log.e(TAG,"send Msg");
					// Only datas[0] is read; a non-null array must hold at least one element or
					// the index throws.
					if (datas != null) {
						ArrayList<String> textList = new ArrayList<String>();
						String content;
						String tmpString = datas[0];
						SSPProtocol proto = SSPProtocol.getInstance();
						// With "(vs)", values[0] is the recipient list handle as a string and
						// values[1] is the message text.
						Object[] values = proto.sspDataGetBaseType_x64(
								tmpString, "(vs)");
						if (values != null) {
							// 处理表的第一个元素的内容
							String strTmp = (String) values[0];
							Handle_x64 tmpHandle0;
							tmpHandle0 = new Handle_x64(strTmp);
							int j = 0;
							Object[] tmpValue;
							// Reads items 0, 1, 2 and so on until the iterator returns null;
							// non-string items are skipped but still advance j, so a list of three
							// strings yields textList of size three and an empty list yields an
							// empty textList.
							while ((tmpValue = proto.sspDataIterLoop_x64(
									tmpHandle0, j, "s")) != null) {
								if (tmpValue[0] instanceof String) {
									textList.add((String) tmpValue[0]);
								}
								j++;
						    }
							// 处理表的第二个元素
							Object obj = values[1];
							// The listener is called only when the text decodes as a String;
							// otherwise the request is dropped with no reply.
							if (obj instanceof String) {
								content = (String) obj;
								msg_listener.notifySendMsg(info, textList,
										content);
							}
						}					
					}
				} else if(funcId.equalsIgnoreCase(FUNC_CAR_SEND_MSG_NEW)){
					Log.e(TAG,"send Msg_new");
					if (datas != null) {
						ArrayList<String> textList = new ArrayList<String>();
						ArrayList<String> contactArrayList = new ArrayList<String>();
						String content;
						String tmpString = datas[0];
						SSPProtocol proto = SSPProtocol.getInstance();
						// "(vvs)" carries two lists and then the text: values[0] holds numbers,
						// values[1] contacts and values[2] the content.
						Object[] values = proto.sspDataGetBaseType_x64(
								tmpString, "(vvs)");
						if (values != null) {
							// 处理表的第一个元素的内容
							String strTmp = (String) values[0];
							Handle_x64 tmpHandle0;
							tmpHandle0 = new Handle_x64(strTmp);
							int j = 0;
							Object[] tmpValue;
							while ((tmpValue = proto.sspDataIterLoop_x64(
									tmpHandle0, j, "s")) != null) {
								if (tmpValue[0] instanceof String) {
									textList.add((String) tmpValue[0]);
								}
								j++;
						    }
							
							// 处理表的第二个元素
							String strTtmp = (String) values[1];
							// The second list is walked with its own handle and counter in the
							// same way as the first, so the two lists may differ in length.
							Handle_x64 tmpHandle1;
							tmpHandle1 = new Handle_x64(strTtmp);
							int jj = 0;
							Object[] tmpValue1;
							while ((tmpValue1 = proto.sspDataIterLoop_x64(
									tmpHandle1, jj, "s")) != null) {
								if (tmpValue1[0] instanceof String) {
									contactArrayList.add((String) tmpValue1[0]);
								}
								jj++;
						    }
							
							// 处理表的第三个元素
							Object obj = values[2];
							if (obj instanceof String) {
								content = (String) obj;
								msg_listener.notifyNewSendMsg(info, textList,contactArrayList,content);
							}
						}					
					}
				} else if (funcId.equalsIgnoreCase(FUNC_ID_CAR_RESEND)){
					// Resend requests have the same (vs) layout as C-10-01 and are decoded the
					// same way, but go to notifyReSendMsg.
					if (datas != null) {
						ArrayList<String> textList = new ArrayList<String>();
						String content;
						String tmpString = datas[0];
						SSPProtocol proto = SSPProtocol.getInstance();
						Object[] values = proto.sspDataGetBaseType_x64(
								tmpString, "(vs)");
						if (values != null) {
							String strTmp = (String) values[0];
							Handle_x64 tmpHandle0;
							tmpHandle0 = new Handle_x64(strTmp);
							int j = 0;
							Object[] tmpValue;
							while ((tmpValue = proto.sspDataIterLoop_x64(
									tmpHandle0, j, "s")) != null) {
								if (tmpValue[0] instanceof String) {
									textList.add((String) tmpValue[0]);
								}
								j++;
							}
							// 处理表的第二个元素
							Object obj = values[1];
							if (obj instanceof String) {
								content = (String) obj;
								msg_listener.notifyReSendMsg(info, textList,
										content);
							}
						}
					}
				} else if(funcId.equalsIgnoreCase(FUNC_ID_MSG_ADDRESSLIST)){
					// No payload is decoded; the listener gets only the request info.
					msg_listener.notifyMSGAddressList(info);
				} else if(funcId.equalsIgnoreCase(FUNC_ID_PHONE_DATE)){
					Log.e("xy", "revice car get time....");
					// Answered directly here, but still only when a listener is registered,
					// because this whole dispatch sits inside the listener check.
					replyDateToCar(info);
				} else if(funcId.equalsIgnoreCase(FUNC_ID_MSG_CONTACT_ICON)){
					Log.e(TAG,"icon req");
					//手机接收到联系人头像获取请求
					if(datas!=null){
						ArrayList<String> icon_base64Array=new ArrayList<String>();
						int type;
						String tmpString=datas[0];
						SSPProtocol proto=SSPProtocol.getInstance();
						// Here the order is reversed: values[0] is an integer type and values[1]
						// the list handle.
						Object[] values=proto.sspDataGetBaseType_x64(tmpString,"(iv)");
						if(values!=null){
							//处理联系人表
							String strTmp=(String)values[1];
							Handle_x64 tmpHandle0;
							tmpHandle0=new Handle_x64(strTmp);
							// Same termination rule as the send loops: the first null from the
							// iterator ends the list.
							for(int j=0;;j++){
								Object[] tmpValue;
								if((tmpValue=proto.sspDataIterLoop_x64(tmpHandle0,j,"s"))==null)
									break;
								else{
									if(tmpValue[0] instanceof String)
										icon_base64Array.add((String)tmpValue[0]);
								}
							}
							//对联系人表的处理结束
							Object obj=values[0];
							// A type that does not decode as Integer drops the request after the
							// list has already been read.
							if(obj instanceof Integer){
								type=(Integer)obj;
								msg_listener.notifyContsIcon(info, type, icon_base64Array);
							}
						}
					}
					
				} 
				else if(funcId.equals(FUNC_ID_MSG_SINGLE_CONTACT_ICON)){
					// The payload is a single string "s", not a tuple; values[0] is the id handed
					// to the listener.
					Log.e(TAG,"icon single req");
					//手机接收到联系人头像获取请求
					if(datas!=null){
						String idstr;
						String tmpString=datas[0];
						SSPProtocol proto=SSPProtocol.getInstance();
						Object[] values=proto.sspDataGetBaseType_x64(tmpString,"s");
						if(values!=null){
							//处理id
							Object obj=values[0];
							if(obj instanceof String){
								idstr=(String)obj;
								Log.v("chuxl", "notifyContSingleIcon...start");
								msg_listener.notifyContSingleIcon(info, idstr);
								Log.v("chuxl", "notifyContSingleIcon...end");
							}
						}
					}
				}
				else if(funcId.equalsIgnoreCase(FUNC_ID_CONTACT_ICON_DATA_REQ)){
					Log.e(TAG,"icon CONTACT_ICON_DATA req");
					//手机接收到联系人头像获取请求
					if(datas!=null){
						Integer id;
						String tmpString=datas[0];
						SSPProtocol proto=SSPProtocol.getInstance();
						// The payload is a single integer "i"; a non-Integer value drops the
						// request.
						Object[] values=proto.sspDataGetBaseType_x64(tmpString,"i");
						if(values!=null){
							//处理id
							Object obj=values[0];
							if(obj instanceof Integer){
								id=(Integer)obj;
								Log.v("chuxl", "notifyCONTACT_ICON_DATA...start");
								msg_listener.notifyContact_icon_data_req(info, id);
								Log.v("chuxl", "notifyCONTACT_ICON_DATA...end");
							}
						}
					}
				}else if(funcId.equals(FUNC_ID_MSG_SINGLE_READ)){
					Log.e(TAG,"icon msg2read req");
					if(datas!=null){
						String idstr;
						String tmpString=datas[0];
						SSPProtocol proto=SSPProtocol.getInstance();
						Object[] values=proto.sspDataGetBaseType_x64(tmpString,"s");
						if(values!=null){
							//处理id
							Object obj=values[0];
							if(obj instanceof String){
								idstr=(String)obj;
								Log.v("chuxl", "notifyContSingleIcon...start");
								msg_listener.notifyMSG2read(info, idstr);
								Log.v("chuxl", "notifyContSingleIcon...end");
							}
						}
					}
				}
				else if(funcId.equals(MESSAGE_START)){
				    // Start requests carry no payload; the listener answers through
				    // replyMessageStart or replyAddressListStart.
				    msg_listener.notifyMessageStart(info);
				}
				else if(funcId.endsWith(ADDRESSLIST_START))
				    msg_listener.notifyAddressListStart(info);
			}
		}
	}
	
	
	/**
	 * Builds a protocol value from the format and arguments, then converts it to the string form
	 * placed in the reply's data array.
	 */
	private String getProtocolStr(String format, Object... objs) {
		String result = "";
		SSPProtocol proto = SSPProtocol.getInstance();
		Object object = proto.sspDataNewBaseType_x64(format, objs);
		result = proto.getStr_x64(object);
		return result;
	}

	/**
	 * The information argument is the Hashtable built in onRecvRequest; a null one sends nothing.
	 */
	public void replyDateToCar(Object information) {
		if (information != null) {
			Hashtable<String, Object> info = (Hashtable<String, Object>) information;
			String cmdID = null;
			String appID = null;
			int flowID;
			if (info.containsKey("appID"))
				appID = (String) info.get("appID");// 获取AppID
			// Falls back to this API's own AppId when the request info has no appID.
			if (appID == null)
				appID = AppId;
			cmdID = FUNC_ID_PHONE_DATE;
			// The flowID must be present; a missing key fails on unboxing with a
			// NullPointerException.
			flowID = (Integer) info.get("flowID");// 获取FlowID
			Calendar rightNow=Calendar.getInstance();
			int year=rightNow.get(Calendar.YEAR);//年
			// Calendar.MONTH counts from 0, so March reads 2 and is sent as 3; HOUR_OF_DAY is
			// 24-hour, so 2 pm is sent as 14.
			int month = rightNow.get(Calendar.MONTH) + 1;// 获取月份，0表示1月份
			int day=rightNow.get(Calendar.DAY_OF_MONTH);//天
			int hour=rightNow.get(Calendar.HOUR_OF_DAY);//小时
			int minute=rightNow.get(Calendar.MINUTE);//分
			Log.e("xy","phone date to car:"+year+"-"+month+"-"+day+"-"+hour+"-"+minute);
			// Five integers in the order year, month, day, hour, minute.
			String[] data = {getProtocolStr("(iiiii)",year,month,day,hour, minute)};
			String Result = DataParser.createData(flowID, appID, cmdID, data);
			replay(Result);
		}
	}

	/**
	 * @Description: 用于将发送结果发送到车端。
	 */
	@SuppressLint("SimpleDateFormat")
	public void replyMsgSendExeStatus(Object information,
			List<MsgExeData> data, int flowID) {
		// information must be the request's Hashtable; a null one sends nothing, while a null data
		// list throws at data.size().
		if (information!=null) {
			Hashtable<String, Object> info = (Hashtable<String, Object>) information;
			String cmdID = null;
			String appID = null;
			if (info.containsKey("appID"))
				appID = (String) info.get("appID");// 获取AppID
			if (appID == null)
				appID = AppId;
			cmdID = FUNC_ID_SEND_EXECTUE_STATUS;
			// infoFlowID, from the request, labels the reply, while the flowID parameter is
			// written into the payload next to the status array.
			int infoFlowID = (Integer) info.get("flowID");// 获取FlowID
			SSPProtocol proto = SSPProtocol.getInstance();
			// Each entry is appended as one tuple to this array handle, which is then embedded as
			// the "v" of the outer (vi).
			Handle_x64 arrayHandle = proto.sspDataNewArrayType_x64();
			int size = data.size();
			for (int i = 0; i < size; i++) {
				String msgNumber = data.get(i).msgNumber;
				String Id = data.get(i).Id;
				String name = data.get(i).name;
				int simStatus = data.get(i).simStatus;
				int exeStatus = data.get(i).exeStatus;
				//时间获取
				SimpleDateFormat formatter = new SimpleDateFormat
						("yyyy-MM-dd HH:mm:ss");
				// A new formatter is made per entry, and the logged and sent timestamps come from
				// separate Date calls, so they can differ.
				Log.e("xy", "sms simStatus : "+simStatus+",exeStatus : "+
				    exeStatus+" ,date:"+formatter.format(new Date()));
				
				// Local time formatted as yyyy-MM-dd HH:mm:ss, for example 2 pm and five minutes
				// gives "...14:05:00" after the date part.
				String currentDate = formatter.format(new Date());
				Object objs = proto.sspDataNewBaseType_x64("(sssiis)", msgNumber,
						name, Id, simStatus, exeStatus, currentDate);
				proto.dataAddArrayType_x64(arrayHandle, objs);
			}

			// An empty data list still sends a reply, with an empty array and the flowID.
			String[] datas = { getProtocolStr("(vi)", arrayHandle,
				flowID) };

			String Result = DataParser.createData(infoFlowID, appID,
					cmdID, datas);
			Log.e(TAG, "exe status:"+Result);
			replay(Result);
		}
	}

	/**
	 * @Description: 用于将发送结果发送到车端，同时带上userID。
	 */
	@SuppressLint("SimpleDateFormat")
	public void replyNewMsgSendExeStatus(Object information, String userID,
			List<MsgExeData> data, int flowID) {
		// Same as replyMsgSendExeStatus except that the userID is placed before the array, making
		// the payload (svi), and the reply uses the "new" id.
		if (information!=null) {
			Hashtable<String, Object> info = (Hashtable<String, Object>) information;
			String cmdID = null;
			String appID = null;
			if (info.containsKey("appID"))
				appID = (String) info.get("appID");// 获取AppID
			if (appID == null)
				appID = AppId;
			int infoFlowID = (Integer) info.get("flowID");// 获取FlowID
			SSPProtocol proto = SSPProtocol.getInstance();
			Handle_x64 arrayHandle = proto.sspDataNewArrayType_x64();
			int size = data.size();
			for (int i = 0; i < size; i++) {
				String msgNumber = data.get(i).msgNumber;
				String Id = data.get(i).Id;
				String name = data.get(i).name;
				int simStatus = data.get(i).simStatus;
				int exeStatus = data.get(i).exeStatus;
				//时间获取
				SimpleDateFormat formatter = new SimpleDateFormat
						("yyyy-MM-dd HH:mm:ss");
				Log.e("xy", "sms simStatus : "+simStatus+",exeStatus : "+
				    exeStatus+" ,date:"+formatter.format(new Date()));
				
				String currentDate = formatter.format(new Date());
				Object objs = proto.sspDataNewBaseType_x64("(sssiis)", msgNumber,
						name, Id, simStatus, exeStatus, currentDate);
				proto.dataAddArrayType_x64(arrayHandle, objs);
			}

			String[] datas = { getProtocolStr("(svi)", userID,arrayHandle,
				flowID) };
			// cmdID is only assigned here, after the payload is built; it must be set before
			// createData.
			cmdID=FUNC_ID_SEND_EXECTUE_STATUS_NEW;
			String Result = DataParser.createData(infoFlowID, appID,
					cmdID, datas);
			Log.e(TAG, "exe status:"+Result);
			replay(Result);
		}
	}
	
	/**
	 * Unlike the other overload, the reply is always labelled with this API's own AppId, ignoring
	 * the appID in the request info.
	 */
	public void replyNewMsgSendExeStatus(Object information, List<MsgNewExeData> data, int flowid){
		if(information!=null){
			Hashtable<String, Object> info=(Hashtable<String, Object>) information;
			// The request's flowID labels the reply, while flowid is written into the payload.
			int flowID=(Integer)info.get("flowID");//获取flowID
		    SSPProtocol proto=SSPProtocol.getInstance();
		    Handle_x64 arrayHandle=proto.sspDataNewArrayType_x64();
		    int size=data.size();
		    for(int i=0;i<size;i++){
		    	String userId=data.get(i).userId; 
		    	Log.e("xy850", "userId"+userId);
		    	String msgNumber=data.get(i).msgNumber;
		    	Log.e("xy852", "msgNumber"+msgNumber);
		    	String Id=data.get(i).Id;
		    	Log.e("xy852", "id"+Id);
		    	String name=data.get(i).name;
		    	Log.e("xy852", "name"+name);
			    int simStatus=data.get(i).simStatus;
			    Log.e("xy852", "simStatus"+simStatus);
			    int exeStatus=data.get(i).exeStatus;
			    Log.e("xy852", "exeStatus"+exeStatus);
			    //时间获取
				SimpleDateFormat formatter = new SimpleDateFormat
						("yyyy-MM-dd HH:mm:ss");
				Log.e("xy", "856sms simStatus : "+simStatus+",exeStatus : "+
				    exeStatus+" ,date:"+formatter.format(new Date()));
				String currentDate = formatter.format(new Date());
				
				// Seven fields per entry: user id, number, name, Id, sim status, exe status and
				// timestamp.
				Object objs=proto.sspDataNewBaseType_x64("(ssssiis)", userId, 
				    msgNumber, name, 
						Id,
						simStatus, 
						exeStatus, 
						currentDate);
				proto.dataAddArrayType_x64(arrayHandle, objs);
				Log.e("xy", "859");
		    }
		    // The payload is (vi) with no separate user id, since each entry carries its own.
		    String arrayString=getProtocolStr("(vi)", arrayHandle,flowid);
		    //reply
		    String str=DataParser.createData(flowID, AppId, 
		    	FUNC_ID_SEND_EXECTUE_STATUS_NEW, 
		    	new String[]{arrayString});
		    Log.e("homejo", "exe status:"+str);
		    replay(str);
		}
	}

	/**
	 * Encodes each resend result as (sii) into an array and sends (vi) with the flowID parameter
	 * under S-10-04.
	 */
	public void replyMsgReSendExeStatus(Object information,	List<MsgReExeData> data, int flowID) {
		if (information!=null) {
			Hashtable<String, Object> info = (Hashtable<String, Object>) information;
			String cmdID = null;
			String appID = null;
			if (info.containsKey("appID"))
				appID = (String) info.get("appID");// 获取AppID
			if (appID == null)
				appID = AppId;
			cmdID = FUNC_ID_RESEND_EXECTUE_STATUS;
			int infoFlowID = (Integer) info.get("flowID");// 获取FlowID
			SSPProtocol proto = SSPProtocol.getInstance();
			Handle_x64 arrayHandle = proto.sspDataNewArrayType_x64();
			int size = data.size();
			for (int i = 0; i < size; i++) {
				String Id = data.get(i).Id;
				int simStatus = data.get(i).simStatus;
				int exeStatus = data.get(i).exeStatus;
				Object objs = proto.sspDataNewBaseType_x64("(sii)", Id,
						simStatus, exeStatus);
				proto.dataAddArrayType_x64(arrayHandle, objs);
			}

			String[] datas = { getProtocolStr("(vi)", arrayHandle,
					flowID) };

			String Result = DataParser.createData(infoFlowID, appID,
					cmdID, datas);
			replay(Result);
		}
	}

	/**
	 * information must be non-null here; there is no guard, and a null would fail at containsKey.
	 */
	public void replyMsgSendStatus(Object information, int status, String info) {
		Hashtable<String, Object> info_ = (Hashtable<String, Object>) information;
		String cmdID = "";
		String appID = "";
		// appID_ holds the request value; appID ends up as either that value or this API's AppId.
		String appID_ = null;
		if (info_.containsKey("appID"))
			appID_ = (String) info_.get("appID");// 获取AppID
		if (appID_ == null)
			appID = AppId;
		else
			appID = appID_;
		cmdID = FUNC_ID_MSG_SEND_STATUS;
		int flowID = (Integer) info_.get("flowID");

		// Payload is a status integer followed by a text string.
		String[] datas = { getProtocolStr("(is)", status, info) };
		String Result = DataParser.createData(flowID, appID, cmdID, datas);
		Log.e(TAG, "status:"+Result);
		replay(Result);
	}
	
	/**
	 * Same as replyMsgSendStatus but with the user id first, (sis), and the "new" send-status id.
	 */
	public void replyNewMsgSendStatus(Object information, String userid, int status, String info) {
		Hashtable<String, Object> info_ = (Hashtable<String, Object>) information;
		String cmdID = "";
		String appID = "";
		String appID_ = null;
		if (info_.containsKey("appID"))
			appID_ = (String) info_.get("appID");// 获取AppID
		if (appID_ == null)
			appID = AppId;
		else
			appID = appID_;
		cmdID = FUNC_ID_MSG_SEND_STATUS_NEW;
		int flowID = (Integer) info_.get("flowID");

		String[] datas = { getProtocolStr("(sis)", userid, status, info) };
		String Result = DataParser.createData(flowID, appID, cmdID, datas);
		Log.e(TAG, "status:new"+Result);
		replay(Result);
	}


	
	/**
	 * Replies under the request's own funcID, so the car receives it under the id it asked with.
	 */
	public void replyAddressList(Object information, int sim_position, String Id) {
		Hashtable<String, Object> info_ = (Hashtable<String, Object>) information;
		String cmdID = "";
		String appID = "";
		String appID_ = null;
		if (info_.containsKey("appID"))
			appID_ = (String) info_.get("appID");// 获取AppID
		if (appID_ == null)
			appID = AppId;
		else
			appID = appID_;
		cmdID = (String) info_.get("funcID");
		int flowID = (Integer) info_.get("flowID");

		// Payload is the sim position followed by the Id string.
		String[] datas = { getProtocolStr("(is)", sim_position, Id) };
		String Result = DataParser.createData(flowID, appID, cmdID, datas);
		replay(Result);
	}
	
	/**
	 * The reply id is the fixed "msgdbrsp", paired with the "msgdbreq" request that triggers
	 * notifyMSGRecentDB.
	 */
	public void replyRecentMsg(Object information, int sim_position, String Id) {
		Hashtable<String, Object> info_ = (Hashtable<String, Object>) information;
		String cmdID = "msgdbrsp";
		String appID = "";
		String appID_ = null;
		if (info_.containsKey("appID"))
			appID_ = (String) info_.get("appID");// 获取AppID
		if (appID_ == null)
			appID = AppId;
		else
			appID = appID_;
		int flowID = (Integer) info_.get("flowID");

		String[] datas = { getProtocolStr("(is)", sim_position, Id) };
		String Result = DataParser.createData(flowID, appID, cmdID, datas);
		replay(Result);
	}
	
	/**
	 * Like replyAddressListStart, this echoes the request funcID and sends a bare integer, not a
	 * tuple.
	 */
	public void replyMessageStart(Object information, int sim_position)
	{
	    Hashtable<String,Object> info_ = (Hashtable<String,Object>)information;
	    String cmdID = "";
	    String appID = "";
	    String appID_ = null;
	    if(info_.containsKey("appID"))
		appID_ = (String)info_.get("appID");
	    if(appID_ == null)
		appID = AppId;
	    else
		appID = appID_;
	    cmdID = (String)info_.get("funcID");
	    int flowID = (Integer)info_.get("flowID");

	    String[] datas = {getProtocolStr("i",sim_position)};
	    String Result = DataParser.createData(flowID,appID,cmdID,datas);
	    Log.e("","MessageStart");
	    replay(Result);
	}
	
	/**
	 * The payload is the single integer "i" holding sim_position.
	 */
	public void replyAddressListStart(Object information, int sim_position) {
		Hashtable<String, Object> info_ = (Hashtable<String, Object>) information;
		String cmdID = "";
		String appID = "";
		String appID_ = null;
		if (info_.containsKey("appID"))
			appID_ = (String) info_.get("appID");// 获取AppID
		if (appID_ == null)
			appID = AppId;
		else
			appID = appID_;
		cmdID = (String) info_.get("funcID");
		int flowID = (Integer) info_.get("flowID");
		String[] datas = { getProtocolStr("i", sim_position) };
		String Result = DataParser.createData(flowID, appID, cmdID, datas);
		replay(Result);
	}
//S-10-06
	public void replyReceiveMsg(String father, String name,String id,String content) {
		// No request precedes this message, so the flow id is 0 and the API's own AppId is used.
		int flowID = 0;

		String cmdID = FUNC_ID_RECEIVE_MSG;

		// Four strings in the order father, name, id, content.
		String[] datas = { getProtocolStr("(ssss)", father, name,id,content)};
		String Result = DataParser.createData(flowID, AppId, cmdID, datas);
		replay(Result);
	}

	/**
	 * Encodes every PersonIcon as (sis) and sends (iiv): exec_Id, need_Id, then the icon array,
	 * under the icon request id.
	 */
	public void replyConsIcon(Object information, int exec_Id, int need_Id,
	        ArrayList<PersonIcon> List) {
		if (information!=null) {
			Hashtable<String, Object> info = (Hashtable<String, Object>) information;
			String cmdID = null;
			String appID = null;
			if (info.containsKey("appID"))
				appID = (String) info.get("appID");// 获取AppID
			if (appID == null)
				appID = AppId;
			int flowID = (Integer) info.get("flowID");// 获取FlowID
			SSPProtocol proto = SSPProtocol.getInstance();
			Handle_x64 arrayHandle = proto.sspDataNewArrayType_x64();
			// An empty list still produces a reply with an empty array.
			int size = List.size();
			for (int i = 0; i < size; i++) {
				String contact_Id = List.get(i).Contact_id;
				int typ = List.get(i).valid_type;
				String base = List.get(i).icon_base64;
				Object objs = proto.sspDataNewBaseType_x64("(sis)", contact_Id, typ, base);
				proto.dataAddArrayType_x64(arrayHandle, objs);
			}
            cmdID = FUNC_ID_MSG_CONTACT_ICON;
			String[] datas = { getProtocolStr("(iiv)", exec_Id,
					need_Id,arrayHandle) };
			String Result = DataParser.createData(flowID, appID,
					cmdID, datas);
			replay(Result);
		}		
	}

	//add for icon stored in icon_data
	public void replyConsIconData(Object information, int exec_Id, int currentid,int data_formatid,int frame_ID,ArrayList<PersonIcon> List){
		// Each icon is sent as (ss), id and data only; the four integers precede the array in the
		// (iiiiv) payload.
		if (information!=null) {
			Hashtable<String, Object> info = (Hashtable<String, Object>) information;
			String cmdID = null;
			String appID = null;
			if (info.containsKey("appID"))
				appID = (String) info.get("appID");// 获取AppID
			if (appID == null)
				appID = AppId;
			cmdID = FUNC_ID_CONTACT_ICON_DATA_RSP;
			int flowID = (Integer) info.get("flowID");// 获取FlowID
			SSPProtocol proto = SSPProtocol.getInstance();
			Handle_x64 arrayHandle = proto.sspDataNewArrayType_x64();
			
			int size = List.size();
			for (int i = 0; i < size; i++) {
				String Id = List.get(i).Contact_id;
				String icondata = List.get(i).icon_base64;
				Object objs = proto.sspDataNewBaseType_x64("(ss)", Id,
						icondata);
				proto.dataAddArrayType_x64(arrayHandle, objs);
			}

			// Order on the wire: exec_Id, currentid, data_formatid, frame_ID, then the array.
			String[] datas = { getProtocolStr("(iiiiv)", exec_Id, currentid,data_formatid,frame_ID,arrayHandle) };

			String Result = DataParser.createData(flowID, appID,
					cmdID, datas);
			replay(Result);
		}
	}
	
	
	//add for 单个返回头像///
	public void replySingleConsIcon(Object information, int exec_Id, String need_Id,String contactIcon) {
		// Answers a single icon request with one (iss) tuple: exec_Id, need_Id, then the icon
		// string.
		if (information!=null) {
			Hashtable<String, Object> info = (Hashtable<String, Object>) information;
			String cmdID = null;
			String appID = null;
			if (info.containsKey("appID"))
				appID = (String) info.get("appID");// 获取AppID
			if (appID == null)
				appID = AppId;
			cmdID = FUNC_ID_MSG_SINGLE_CONTACT_ICON_RSP;
			int flowID = (Integer) info.get("flowID");
			String[] data = { getProtocolStr("(iss)", exec_Id,
			        need_Id,contactIcon)
				};
			String Result = DataParser.createData(flowID, appID,
					cmdID, data);
			replay(Result);
		}
	}
	
	//add for 已读短信所发送发的信息
	public void replyMSG2Read(Object information, int exec_Id, String need_Id,String MSG) {
		// A null information argument sends nothing; otherwise the reply follows the same appID
		// and flowID rules as the other replies.
		if (information!=null) {
			Hashtable<String, Object> info = (Hashtable<String, Object>) information;
			String cmdID = null;
			String appID = null;
			if (info.containsKey("appID"))
				appID = (String) info.get("appID");// 获取AppID
			if (appID == null)
				appID = AppId;
			cmdID = FUNC_ID_MSG_SINGLE_CONTACT_ICON_RSP;
			int flowID = (Integer) info.get("flowID");
			// Payload is (iss): exec_Id, need_Id, then the message text.
			String[] data = { getProtocolStr("(iss)", exec_Id,
			        need_Id,MSG)
				};
			String Result = DataParser.createData(flowID, appID,
					cmdID, data);
			replay(Result);
		}
	}
}
