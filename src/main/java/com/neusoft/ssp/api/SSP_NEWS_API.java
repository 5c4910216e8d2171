/*
 * Serves news requests for the News app ID. onRecvRequest turns each request into a Hashtable of
 * funcID, flowID and, for list requests, a typeID, then calls the listener method that matches the
 * funcID. replyNewsList and replyTypeList take that table back to answer the same flow. A list
 * request whose typeID payload decodes to nothing or to an empty string is dropped; type requests
 * need no payload. Replies are nested protocol structures built from array and tuple handles,
 * turned into one string and sent with DataParser.createData through replay.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class SSP_NEWS_API extends SSP_API {

	private static final String NEWS_APP_ID = "News";
	/** 传递过来的funcID */
	private static final String FUNC_ID_NEWS_FOCUS_LIST_TOP4 = "FUNC_ID_NEWS_FOCUS_LIST_TOP4";
	private static final String FUNC_ID_NEWS_LIST_TOP4 = "FUNC_ID_NEWS_LIST_TOP4";
	private static final String FUNC_ID_NEWS_FOCUS_LIST_ALL = "FUNC_ID_NEWS_FOCUS_LIST_ALL";
	private static final String FUNC_ID_NEWS_LIST_ALL = "FUNC_ID_NEWS_LIST_ALL";
	private static final String FUNC_ID_NEWS_TYPE = "FUNC_ID_NEWS_TYPE";
	private NEWS_RequestListener news_listener;

	public void setListener(NEWS_RequestListener news_listener) {
		this.news_listener = news_listener;
	}

	private static class APIHandler {
		private static SSP_NEWS_API api = new SSP_NEWS_API(NEWS_APP_ID);
	}

	/**
	 * NewsItem is an inner, non-static class, so outside code needs an instance of this API to
	 * create one; this factory supplies it.
	 */
	public NewsItem newsItemNew() {
		return new NewsItem();
	}

	public static SSP_NEWS_API getInstance() {
		SSP_NEWS_API api = APIHandler.api;
		return api;
	}

	private SSP_NEWS_API(String appId) {
		super(appId);
	}

	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID, String[] datas) {
		Log.v("xy","ccccc->datas:"+(datas == null ? "null" : String.valueOf(datas.length)));
		for(int i=0;datas != null && i<datas.length;i++){
		Log.v("xy","ccccc->datas:"+i+":"+datas[i]);
			
		}
		Log.v("xy","ccccc->appID:"+appID);
		Log.v("xy","ccccc->funcID:"+funcID);
		Log.v("xy","ccccc->flowID:"+flowID);
		// Nothing is dispatched until setListener has been called.
		if (news_listener != null && appID != null && funcID != null) {
			Log.v("xy","if..................");
			Hashtable<String, Object> playInfo = new Hashtable<String, Object>();
			//key为funcID,value为传递过来的funcID
			playInfo.put("funcID", funcID);
			playInfo.put("flowID", flowID);

			// Every funcID except FUNC_ID_NEWS_TYPE, including unknown ones, must decode to a
			// non-empty typeID, or the method returns before dispatch. A list request with a null
			// or empty datas array skips this check and reaches its listener without a typeID key.
			if (!funcID.equalsIgnoreCase(FUNC_ID_NEWS_TYPE) && datas != null && datas.length > 0) {
			    /*传递过来的数据*/
				Log.v("xy", "datas != null");
				/*获取传递过来的字符串数组*/
				String encodeDatas = datas[0];
				
				/*初始化一个获取数据的类*/
				SSPProtocol instance = SSPProtocol.getInstance();
				Log.v("xy", "handle != null");
	            String format = "s";//传递过来的payload的格式
				Object[] objs = instance.sspDataGetBaseType_x64(encodeDatas, format);
				Log.v("xy","objs.len:"+objs.length);
				Object obj = objs[0];
				String typeID="";
				if(obj instanceof String) {
					 typeID = ((String) obj);
					 playInfo.put("typeID", typeID);
				}
			    // typeID stays empty when the decoded value is not a String, so a non-string
			    // payload is dropped the same way as an empty one.
			    if("".equals(typeID)){
				//直接返回
			    	Log.v("xy","type and statusid not has");
				return ;
		          }else{
		        	  Log.v("xy","typeID !== ");
		          }
				
				Log.d("SSP", "notifyPlayInfo");
			}

			// 指にニュース種類リストを戻す
			if (funcID.equalsIgnoreCase(FUNC_ID_NEWS_TYPE)) {
				Log.v("xy", "FUNC_ID_NEWS_TYPE ssplib start");
				news_listener.notifyNewsType(playInfo);
				Log.v("xy", "FUNC_ID_NEWS_TYPE ssplib end");
			}else if (funcID.equalsIgnoreCase(FUNC_ID_NEWS_FOCUS_LIST_TOP4)) {
				Log.v("xy", "FUNC_ID_NEWS_FOCUS_LIST_TOP4 ssplib start");
				playInfo.put("top4", "top4");
				playInfo.put("focus","focus");
				news_listener.notifyNewsListFocusTop4(playInfo);
				Log.v("xy", "FUNC_ID_NEWS_FOCUS_LIST_TOP4 ssplib end");
			}else if (funcID.equalsIgnoreCase(FUNC_ID_NEWS_LIST_TOP4)) {
				Log.v("xy", "FUNC_ID_NEWS_LIST_TOP4 ssplib start");
				playInfo.put("top4", "top4");
				playInfo.put("focus","new");
				news_listener.notifyNewsListNewTop4(playInfo);
				Log.v("xy", "FUNC_ID_NEWS_LIST_TOP4 ssplib end");
			}else if (funcID.equalsIgnoreCase(FUNC_ID_NEWS_FOCUS_LIST_ALL)) {
				Log.v("xy", "FUNC_ID_NEWS_FOCUS_LIST_ALL ssplib start");
				playInfo.put("top4", "all");
				playInfo.put("focus","focus");
				news_listener.notifyNewsListFocusAll(playInfo);
				Log.v("xy", "FUNC_ID_NEWS_FOCUS_LIST_ALL ssplib end");
			}else if (funcID.equalsIgnoreCase(FUNC_ID_NEWS_LIST_ALL)) {
				Log.v("xy", "FUNC_ID_NEWS_LIST_ALL start");
				playInfo.put("top4", "all");
				playInfo.put("focus","new");
				news_listener.notifyNewsListNewAll(playInfo);
				Log.v("xy", "FUNC_ID_NEWS_LIST_ALL end");
			}
		}
		Log.v("xy", "not if ......................");
	}

	/**
	 * obj must be the table from onRecvRequest. For a non-empty list the payload is (isiv):
	 * result, errMsg, total, then an array of one (sssssss) tuple per item. A null or empty list
	 * instead sends result 1 and total 0 with an empty array, whatever result and total were
	 * passed.
	 */
	public void replyNewsList(Object obj, int result, int total, String errMsg, ArrayList<NewsItem> list) {
		Hashtable<String, Object> re = (Hashtable<String, Object>) obj;// 传递数据

		Log.v("xy", "replyNewsList start....ssplib");
		String funcID = (String) re.get("funcID");
		int flowID = (Integer) re.get("flowID");
      if (list != null && list.size() > 0) {

			SSPProtocol sspf = SSPProtocol.getInstance();
			Handle_x64 handle = sspf.sspDataNewArrayType_x64(); // 初始化list
			int count = list.size();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i < count; i++) {
				Handle_x64 Newhandle = sspf.sspDataNewBaseType_x64(
						"(sssssss)",
						list.get(i).title,
						list.get(i).link,
						list.get(i).description,
						list.get(i).pubDate,
						list.get(i).source,
						list.get(i).author,
						list.get(i).detail
						);

				sspf.dataAddArrayType_x64(handle, Newhandle);
			}
			Handle_x64 replyStr = null;
			// The array handle filled above goes into the v slot, so the item tuples are nested
			// inside the outer reply.
			replyStr = sspf.sspDataNewBaseType_x64("(isiv)", result, errMsg, total, handle);
             
			String reply = DataParser.createData(flowID, NEWS_APP_ID, funcID, new String[] { sspf.getStr_x64(replyStr) });
			Log.v("xy", " reply msg: " + reply);
			replay(reply);
		} else {
			Log.v("xy", "error.........................else");
			String replyStr = null;
			SSPProtocol sspf = SSPProtocol.getInstance();
			Handle_x64 handle = sspf.sspDataNewArrayType_x64(); // 初始化list
			Log.v("xy", "error.........................else handle...");
			replyStr = sspf.getStr_x64(sspf.sspDataNewBaseType_x64("(isiv)", 1, errMsg, 0,handle));

			Log.v("xy", "replay result==1"+replyStr);
			String reply = DataParser.createData(flowID, NEWS_APP_ID, funcID, new String[] { replyStr });
			replay(reply);
		}
	}
	/**
	 * Sends the type tree. Each typeList entry, paired with the typeNameList entry at the same
	 * index, becomes a (ssiv) tuple of id, name, sub-type count and an array of (ss) sub-type id
	 * and name pairs looked up by that id in the two maps. The outer payload is (iiv): result,
	 * type count, array. Example: two types with 3 and 0 sub-types give loop 2 and counts of 3 and
	 * 0, the second with an empty array. An empty typeList sends {} as the payload.
	 */
	public void replyTypeList(Object obj, int result, String[] typeList, String[] typeNameList, HashMap<String, String[]> typeIDListMap, HashMap<String, String[]> typeIDNameListMap) {
		Hashtable<String, Object> re = (Hashtable<String, Object>) obj;// 传递数据
		Log.v("xy", "replyTypeList start");
		String funcID = (String) re.get("funcID");//回传数据
		Log.v("xy", "replyTypeList startfuncID:"+funcID);
		int flowID = (Integer) re.get("flowID");
		int loop = typeList.length;
		Log.v("xy", "replyTypeList start loopCount:"+loop);
		if (loop > 0) {
			Log.v("xy", "replyTypeList start SSPProtocol start");
			SSPProtocol sspf = SSPProtocol.getInstance();
			Handle_x64 recvhandle = sspf.sspDataNewArrayType_x64(); // 初始化list
			for (int i = 0; i < loop; i++) {
				String typeID = typeList[i];
				Log.v("xy", "typeId:"+typeID);
				String typeName = typeNameList[i];
				Log.v("xy", "typeName:"+typeName);
				// Both maps need an entry for every type id, and each name array must be at least
				// as long as its id array, because both are indexed with j below.
				String[] typeIDList = typeIDListMap.get(typeList[i]);
				String[] typeIDName = typeIDNameListMap.get(typeList[i]);
				// 准备第一个list
				Handle_x64 qyhandle = sspf.sspDataNewArrayType_x64(); // 初始化list
				// 开始循环
				
				
				int cloop = typeIDList.length;
				if (cloop > 0) {
					for (int j = 0; j < cloop; j++) {
						Handle_x64 refsharehandle = sspf.sspDataNewBaseType_x64("(ss)", typeIDList[j], typeIDName[j]);
						Log.v("xy", "          typeSubId:"+typeIDList[j]);
						Log.v("xy", "          typeSubName:"+typeIDName[j]);
						sspf.dataAddArrayType_x64(qyhandle, refsharehandle);
					}
				}
				// cloop goes out as the element count of the nested array that follows it in the
				// tuple.
				Handle_x64 sharehandle = sspf.sspDataNewBaseType_x64("(ssiv)", typeID, typeName, cloop, qyhandle);
				sspf.dataAddArrayType_x64(recvhandle, sharehandle);
			}
			Handle_x64 replyStr = sspf.sspDataNewBaseType_x64("(iiv)", result, loop, recvhandle);
            
			String reply = DataParser.createData(flowID, NEWS_APP_ID, funcID, new String[] { sspf.getStr_x64(replyStr) });
			Log.v("xy", " reply msg: "+reply);
			replay(reply);// Jsonx数据返回
		} else {
			String reply = DataParser.createData(flowID, NEWS_APP_ID, funcID, new String[] { "{}" });
			replay(reply);
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	 * 实体类
	 */
	public class NewsItem {
		/**
		 * replyNewsList encodes these seven fields as one (sssssss) tuple, in the order they are
		 * declared here.
		 */
		public String title;
		public String link;
		public String description;
		public String pubDate;
		public String source;
		public String author;
		public String detail;
	}
}
