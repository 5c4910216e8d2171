/*
 * Connects a remote peer's news requests to a local TT_RequestListener and sends encoded answers
 * back. onRecvRequest picks a branch by funcID, ignoring case. It puts the funcID and flowID into
 * a Hashtable and passes that table to the listener as an opaque token. A reply method later takes
 * the same token back, reads funcID and flowID out of it, and encodes the payload with SSPProtocol
 * type strings. DataParser.createData then wraps the payload under the app id, and the inherited
 * replay sends it. Wakeup, collect and quit requests are answered inside onRecvRequest, while
 * every other request waits for a reply call made from outside.
 */
package com.neusoft.ssp.api;

import android.graphics.Bitmap;
import android.util.Base64;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

/**
 * One instance exists, built with TT_APP_ID as its app id and reached only through getInstance.
 */
public class SSP_TT_API extends SSP_API {
	/**
	 * Passed to the superclass and used as the message type in replyWakeUp and replyPicToCar; the
	 * other replies use the literal "TOUTIAO", which holds the same text.
	 */
	private static final String TT_APP_ID = "TOUTIAO";

	/**
	 * Incoming funcIDs are compared with these ignoring case, and each reply echoes the funcID
	 * exactly as it arrived, because the reply reads it back from flow_param.
	 */
	private static final String FUNC_ID_WAKEUP = "wakeup";
	private static final String FUNC_ID_REQUEST_PIC = "picture";
	private static final String FUNC_ID_QUIT= "quit";
	
	/**
	 * Each of these funcIDs maps to one listener callback in onRecvRequest; popsearch maps to
	 * notifySearchList and is answered through replyHotSearchList.
	 */
	private static final String FUNC_ID_CLASS_LIST = "classlist";
	private static final String FUNC_ID_NEWS_LIST = "newslist";
	private static final String FUNC_ID_COLLECT = "collect";
	private static final String FUNC_ID_COLLECT_LIST = "collectlist";
	private static final String FUNC_ID_REFRESH = "refresh";
	private static final String FUNC_ID_LOAD_MORE = "loadmore";
	private static final String FUNC_ID_DETAILS = "details";
	private static final String FUNC_ID_SEARCH = "search";
	private static final String FUNC_ID_HOT_SEARCH_LIST = "popsearch";
	


	/**
	 * One category entry; replyClassList encodes cId and cName as an "(is)" pair.
	 */
	public class ClassItem {
		public int cId;
		public String cName;
	}

	/**
	 * The list replies encode nId, title, source, isCollect and url as "(issis)"; time and content
	 * are read only by replyNewsDetail, which in turn does not send url.
	 */
	public class NewsItem {
		public int nId;
		public String title;
		public String source;
		public String time;
		public int isCollect;
		public String content;
		public String url;
	}

	/**
	 * One image of a news detail; replyNewsDetail encodes imgId and url as "(is)".
	 */
	public class ImageItem {
		public int imgId;
		public String url;
	}
	
	/**
	 * The item classes are inner, non-static classes, so code outside needs an enclosing instance
	 * to build them; these factories bind new items to this instance.
	 */
	public ClassItem newClassItem(){
		return new ClassItem();
	}
	
	public NewsItem newNewsItem(){
		return new NewsItem();
	}
	
	public ImageItem newImageItem(){
		return new ImageItem();
	}

	/**
	 * The holder is initialised the first time getInstance reads it, so the single instance is
	 * created lazily and the JVM's class initialisation runs the constructor once.
	 */
	private static class APIHandler {
		private static SSP_TT_API api = new SSP_TT_API(TT_APP_ID);
	}

	public static SSP_TT_API getInstance() {
		return APIHandler.api;
	}

	/**
	 * While this is null, onRecvRequest drops every request, including wakeup and quit, and so
	 * sends no reply at all.
	 */
	private TT_RequestListener tt_listener;

	/**
	 * Private so that the holder's instance is the only one.
	 */
	private SSP_TT_API(String appId) {
		super(appId);
	}

	/**
	 * Can be replaced at any time; each request reads the field once, at its start.
	 */
	public void setListener(TT_RequestListener listener) {
		this.tt_listener = listener;
	}
	
	/**
	 * Builds a base-type handle from a type string and its values, then returns its string form.
	 * In this file "i" lines up with ints, "s" with strings, "v" with an array handle, and
	 * parentheses group fields. replyPicToCar is the only caller.
	 */
	private String getProtocolStr(String protocol_head,Object... args){
		SSPProtocol protocol = SSPProtocol.getInstance();
		Handle_x64 object = protocol.sspDataNewBaseType_x64(protocol_head, args);
		return protocol.getStr_x64(object);
	}

	/**
	 * Requests with a null listener, sender or funcID are ignored. A funcID that matches no branch
	 * falls through with no callback and no reply. A branch that needs arguments does nothing when
	 * args is null or the decoded value has the wrong type.
	 */
	@Override
	protected void onRecvRequest(String from, String funcID, int flowID,
			String[] args) {
		if (tt_listener == null || from == null || funcID == null) {
			return;
		}
		
		// A new table for each request; the listener must hand this same object back to a reply
		// method. The reply methods cast it to Hashtable and unbox flowID, so another object
		// throws ClassCastException and a missing flowID throws NullPointerException.
		Hashtable<String, Object> flow_param = new Hashtable<String, Object>();
		flow_param.put("funcID", funcID);
		flow_param.put("flowID", flowID);
		
		// Wakeup is answered here with flowID 0, not the request's flowID, and the listener is not
		// told.
		if (funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_WAKEUP)) {
			replyWakeUp();
		}
		else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_CLASS_LIST)){
			Log.v("ttdev", "notifyClassList start...");
			tt_listener.notifyClassList(flow_param);
			Log.v("ttdev", "notifyClassList end...");
			
		}else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_NEWS_LIST)){
			// Only args[0] is read; it is decoded with the type string that follows, and the
			// decoded values come back in order as an Object array.
			if (args != null) {
				String protocol = args[0];
				Object[] obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(protocol, "i");
				Object obj_class_id = obj[0];

				// If the decoded value is not an Integer, the request is dropped with no callback
				// and no reply.
				if (obj_class_id instanceof Integer) {
					int class_id = (Integer) obj_class_id;
					
					Log.v("ttdev", "notifyNewsList start..");
					tt_listener.notifyNewsList(flow_param, class_id);
					Log.v("ttdev", "notifyNewsList end..");
				}
			}
			
		}else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_COLLECT)){
			if (args != null) {
				String protocol = args[0];
				// Decodes a pair: the news id first, then the collect status.
				Object[] obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(protocol, "(ii)");
				Object obj_n_id = obj[0];
				Object obj_status = obj[1];
				
				if (obj_n_id instanceof Integer && obj_status instanceof Integer) {
					int n_id = (Integer) obj_n_id;
					int status = (Integer) obj_status;
					
					Log.v("ttdev", "notifyCollect start..");
					tt_listener.notifyCollect(flow_param, n_id, status);
					Log.v("ttdev", "notifyCollect end..");
					// Sent after the listener returns. Whatever the listener did, this reply
					// echoes the news id with 0 as its status field, not the status that was
					// received.
					replyCollect(flow_param, n_id, 0);
				}
			}
			
		}else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_COLLECT_LIST)){
			Log.v("ttdev", "notifyCollectList start...");
			tt_listener.notifyCollectList(flow_param);
			Log.v("ttdev", "notifyCollectList end...");
			
		}else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_REFRESH)){
			if (args != null) {
				String protocol = args[0];
				Object[] obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(protocol, "i");
				Object obj_class_id = obj[0];

				if (obj_class_id instanceof Integer) {
					int class_id = (Integer) obj_class_id;
					
					Log.v("ttdev", "notifyRefresh start...");
					tt_listener.notifyRefresh(flow_param, class_id);
					Log.v("ttdev", "notifyRefresh end...");
				}
			}
			
		}else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_LOAD_MORE)){
			if (args != null) {
				String protocol = args[0];
				// Decodes a pair: the class id first, then a news id; both go to the listener in
				// that order.
				Object[] obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(protocol, "(ii)");
				Object obj_class_id = obj[0];
				Object obj_n_id = obj[1];
				if (obj_class_id instanceof Integer && obj_n_id instanceof Integer) {
					int class_id = (Integer) obj_class_id;
					int n_id = (Integer) obj_n_id;
					
					Log.v("ttdev", "notifyLoadMore start..");
					tt_listener.notifyLoadMore(flow_param, class_id, n_id);
					Log.v("ttdev", "notifyLoadMore end..");
				}
			}
			
		}else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_DETAILS)){
			if (args != null) {
				String protocol = args[0];
				// A single int, the news id; the answer is expected through replyNewsDetail.
				Object[] obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(protocol, "i");
				Object obj_n_id = obj[0];
				if (obj_n_id instanceof Integer) {
					int n_id = (Integer) obj_n_id;
					
					Log.v("ttdev", "notifyDetails end...");
					tt_listener.notifyDetails(flow_param, n_id);
					Log.v("ttdev", "notifyDetails end...");
				}
			}
			
		}else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_REQUEST_PIC)){
			if (args != null) {
				String protocol = args[0];
				// Decodes an image id and a url; replyPicToCar takes the same two values back and
				// echoes them with the picture.
				Object[] obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(protocol, "(is)");
				Object obj_img_id = obj[0];
				Object obj_img_url = obj[1];
		
				if (obj_img_id instanceof Integer && obj_img_url instanceof String) {
					int img_id = (Integer) obj_img_id;
					String img_url = (String) obj_img_url;

					Log.v("ttdev", "notifyRequestPic start..");
					tt_listener.notifyRequestPic(flow_param, img_id, img_url);
					Log.v("ttdev", "notifyRequestPic end..");
				}
			}
			
		}else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_SEARCH)){
			if (args != null) {
				String protocol = args[0];
				// A single string, the search keyword, passed on as it is.
				Object[] obj = SSPProtocol.getInstance().sspDataGetBaseType_x64(protocol, "s");
				Object obj_key_word = obj[0];
				
				if (obj_key_word instanceof String) {
					String key_word = (String) obj_key_word;
					
					Log.v("ttdev", "notifySearch end...");
					tt_listener.notifySearch(flow_param, key_word);
					Log.v("ttdev", "notifySearch end...");
				}
			}
			
		}else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_HOT_SEARCH_LIST)){
			Log.v("ttdev", "notifySearchList... start");
			tt_listener.notifySearchList(flow_param);
			Log.v("ttdev", "notifySearchList... end");
			
			
		}else if(funcID.equalsIgnoreCase(SSP_TT_API.FUNC_ID_QUIT)){
			Log.v("ttdev", "notifyExitApp...reply start");
			tt_listener.notifyExitApp(flow_param);
			Log.v("ttdev", "notifyExitApp...reply end");
			
			replyExitApp(flow_param);
		
		}
	}

	/**
	 * Payload "(iiv)" is status, item count and an array of "(is)" items; two items give (status,
	 * 2, [(1,"a"), (2,"b")]). A null or empty list sends "{}" instead, so the status is not sent
	 * either.
	 */
	public void replyClassList(Object flow_param, int status,List<ClassItem> list) {
		Log.v("ttdev", "replyClassList...");
		
		// funcID and flowID come from the token made in onRecvRequest, so the peer can match this
		// reply to its request.
		String funcID = (String) (((Hashtable<String, Object>) flow_param).get("funcID"));
		int flowID = (Integer) (((Hashtable<String, Object>) flow_param).get("flowID"));

		String str;
		SSPProtocol protocol = SSPProtocol.getInstance();
		// The count field is list.size(), taken after the loop has added exactly that many
		// elements, so the count always equals the array length.
		if (list != null && list.size() > 0) {
			Handle_x64 handle = protocol.sspDataNewArrayType_x64();
			for (int i = 0, count = list.size(); i < count; i++) {
				int cId = list.get(i).cId;
				String cName = list.get(i).cName;
				Handle_x64 h = protocol.sspDataNewBaseType_x64("(is)",cId,cName);
				protocol.dataAddArrayType_x64(handle, h);
			}
			Handle_x64 o = protocol.sspDataNewBaseType_x64("(iiv)",
					status,list.size(), handle);
			str = protocol.getStr_x64(o);
			
			Log.v("ttdev", "replyClassList....start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, str);
			replay(data);
			Log.v("ttdev", "replyClassList....msg:" + data);
			Log.v("ttdev", "replyClassList....end");
		
		} else {
			Log.v("ttdev", "replyClassList...spaceBaowen..start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, "{}");
			replay(data);
			Log.v("ttdev", "replyClassList...spaceBaowen..end");
		}
	}
	
	/**
	 * Uses the same (status, count, array) layout as the class list, but each element is a
	 * five-field "(issis)" news entry.
	 */
	public void replyNewsList(Object flow_param, int status,List<NewsItem> list){
		Log.v("ttdev", "replyNewsList...");
		
		String funcID = (String) (((Hashtable<String, Object>) flow_param).get("funcID"));
		int flowID = (Integer) (((Hashtable<String, Object>) flow_param).get("flowID"));

		String str;
		SSPProtocol protocol = SSPProtocol.getInstance();
		if (list != null && list.size() > 0){
			Handle_x64 handle = protocol.sspDataNewArrayType_x64();
			for (int i = 0, count = list.size(); i < count; i++){
				int nId = list.get(i).nId;
				String title = list.get(i).title;
				String source = list.get(i).source;
				int isCollect = list.get(i).isCollect;
				String url = list.get(i).url;
				Handle_x64 h = protocol.sspDataNewBaseType_x64("(issis)",nId,title,source,isCollect,url);
				protocol.dataAddArrayType_x64(handle, h);
			}
			Handle_x64 o = protocol.sspDataNewBaseType_x64("(iiv)",status,list.size(),handle);
			str = protocol.getStr_x64(o);
			
			Log.v("ttdev", "replyClassList....start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, str);
			replay(data);
			Log.v("ttdev", "replyClassList....msg:" + data);
			Log.v("ttdev", "replyClassList....end");
		
		}else{
			Log.v("ttdev", "replyClassList...spaceBaowen..start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, "{}");
			replay(data);
			Log.v("ttdev", "replyClassList...spaceBaowen..end");
		}
	}
	
	/**
	 * Encodes exactly the same layout as replyNewsList. A change to the element fields here has to
	 * match what the peer parses for collectlist.
	 */
	public void replyCollectList(Object flow_param, int status,List<NewsItem> list){
		Log.v("ttdev","replyCollectList...");
		
		String funcID = (String)(((Hashtable<String,Object>)flow_param).get("funcID"));
		int flowID = (Integer) (((Hashtable<String, Object>)flow_param).get("flowID"));
		
		String str;
		SSPProtocol protocol = SSPProtocol.getInstance();
		if(list != null && list.size() > 0){
			Handle_x64 handle = protocol.sspDataNewArrayType_x64();
			for(int i = 0,count = list.size();i<count;i++){
				int nId = list.get(i).nId;
				String title = list.get(i).title;
				String source = list.get(i).source;
				int isCollect = list.get(i).isCollect;
				String url = list.get(i).url;
				Handle_x64 h = protocol.sspDataNewBaseType_x64("(issis)",nId,title,source,isCollect,url);
				protocol.dataAddArrayType_x64(handle, h);
			}
			Handle_x64 o = protocol.sspDataNewBaseType_x64("(iiv)",status,list.size(),handle);
			str = protocol.getStr_x64(o);
			
			Log.v("ttdev", "replyCollectList....start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, str);
			replay(data);
			Log.v("ttdev", "replyCollectList....msg:" + data);
			Log.v("ttdev", "replyCollectList....end");
		
		}else{
			Log.v("ttdev", "replyCollectList...spaceBaowen..start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, "{}");
			replay(data);
			Log.v("ttdev", "replyCollectList...spaceBaowen..end");
		}
	}
	
	/**
	 * The same layout as the other news lists; it answers a refresh request through the funcID
	 * stored in its token.
	 */
	public void replyRefreshList(Object flow_param, int status,List<NewsItem> list){
		Log.v("ttdev", "replyRefreshList...");
		
		String funcID = (String) (((Hashtable<String, Object>) flow_param).get("funcID"));
		int flowID = (Integer) (((Hashtable<String, Object>) flow_param).get("flowID"));
		
		String str;
		SSPProtocol protocol = SSPProtocol.getInstance();
		if (list != null && list.size() > 0){
			Handle_x64 handle = protocol.sspDataNewArrayType_x64();
			for (int i = 0, count = list.size(); i < count; i++){
				int nId = list.get(i).nId;
				String title = list.get(i).title;
				String source = list.get(i).source;
				int isCollect = list.get(i).isCollect;
				String url = list.get(i).url;
				Handle_x64 h = protocol.sspDataNewBaseType_x64("(issis)",nId,title,source,isCollect,url);
				protocol.dataAddArrayType_x64(handle, h);
			}
			Handle_x64 o = protocol.sspDataNewBaseType_x64("(iiv)",status,list.size(),handle);
			str = protocol.getStr_x64(o);
			
			Log.v("ttdev", "replyRefreshList....start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, str);
			replay(data);
			Log.v("ttdev", "replyRefreshList....msg:" + data);
			Log.v("ttdev", "replyRefreshList....end");
		
		}else{
			Log.v("ttdev", "replyRefreshList...spaceBaowen..start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, "{}");
			replay(data);
			Log.v("ttdev", "replyRefreshList...spaceBaowen..end");
		}
	}
	
	/**
	 * The same layout as the other news lists; it answers a loadmore request through the funcID
	 * stored in its token.
	 */
	public void replyLoadMoreList(Object flow_param, int status,List<NewsItem> list){
		Log.v("ttdev", "replyLoadMoreList...");
		
		String funcID = (String) (((Hashtable<String, Object>) flow_param).get("funcID"));
		int flowID = (Integer) (((Hashtable<String, Object>) flow_param).get("flowID"));

		String str;
		SSPProtocol protocol = SSPProtocol.getInstance();
		if (list != null && list.size() > 0){
			Handle_x64 handle = protocol.sspDataNewArrayType_x64();
			for (int i = 0, count = list.size(); i < count; i++){
				int nId = list.get(i).nId;
				String title = list.get(i).title;
				String source = list.get(i).source;
				int isCollect = list.get(i).isCollect;
				String url = list.get(i).url;
				Handle_x64 h = protocol.sspDataNewBaseType_x64("(issis)",nId,title,source,isCollect,url);
				protocol.dataAddArrayType_x64(handle, h);
			}
			Handle_x64 o = protocol.sspDataNewBaseType_x64("(iiv)",status,list.size(),handle);
			str = protocol.getStr_x64(o);
			
			Log.v("ttdev", "replyLoadMoreList....start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, str);
			replay(data);
			Log.v("ttdev", "replyLoadMoreList....msg:" + data);
			Log.v("ttdev", "replyLoadMoreList....end");
		
		}else{
			Log.v("ttdev", "replyLoadMoreList...spaceBaowen..start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, "{}");
			replay(data);
			Log.v("ttdev", "replyLoadMoreList...spaceBaowen..end");
		}
	}
	
	/**
	 * The branch depends only on the image list. With no images the payload is "{}" and news is
	 * never read, even when it is non-null. With images, news must be non-null. The order is
	 * status, nId, title, source, time, isCollect, content, image count, then the image array.
	 */
	public void replyNewsDetail(Object flow_param, int status,NewsItem news,List<ImageItem> list){
		Log.v("ttdev", "replyNewsDetail...");
		
		String funcID = (String) (((Hashtable<String, Object>) flow_param).get("funcID"));
		int flowID = (Integer) (((Hashtable<String, Object>) flow_param).get("flowID"));
		
		String str;
		SSPProtocol protocol = SSPProtocol.getInstance();
		if (list != null && list.size() > 0){
			Handle_x64 handle = protocol.sspDataNewArrayType_x64();
			for (int i = 0, count = list.size(); i < count; i++){
				int imgId = list.get(i).imgId;
				String url = list.get(i).url;
				Handle_x64 h = protocol.sspDataNewBaseType_x64("(is)",imgId,url);
				protocol.dataAddArrayType_x64(handle, h);
			}
			// The field order in the type string must match the value order; nine letters pair
			// with nine values here.
			Handle_x64 o = protocol.sspDataNewBaseType_x64("(iisssisiv)",status,news.nId,news.title,news.source,news.time,
					news.isCollect,news.content,list.size(),handle);
			str = protocol.getStr_x64(o);
			
			Log.v("ttdev", "replyNewsDetail....start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, str);
			replay(data);
			Log.v("ttdev", "replyNewsDetail....msg:" + data);
			Log.v("ttdev", "replyNewsDetail....end");
		
		}else{
			Log.v("ttdev", "replyNewsDetail...spaceBaowen..start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, "{}");
			replay(data);
			Log.v("ttdev", "replyNewsDetail...spaceBaowen..end");
		}
	}
	
	/**
	 * The same (status, count, "(issis)" array) layout as the other news lists, used for search
	 * results.
	 */
	public void replySearchResultList(Object flow_param, int status,List<NewsItem> list){
		Log.v("ttdev", "replySearchResultList...");
		
		String funcID = (String) (((Hashtable<String, Object>) flow_param).get("funcID"));
		int flowID = (Integer) (((Hashtable<String, Object>) flow_param).get("flowID"));
	
		String str;
		SSPProtocol protocol = SSPProtocol.getInstance();
		if (list != null && list.size() > 0){
			Handle_x64 handle = protocol.sspDataNewArrayType_x64();
			for (int i = 0, count = list.size(); i < count; i++){
				int nId = list.get(i).nId;
				String title = list.get(i).title;
				String source = list.get(i).source;
				int isCollect = list.get(i).isCollect;
				String url = list.get(i).url;
				Handle_x64 h = protocol.sspDataNewBaseType_x64("(issis)",nId,title,source,isCollect,url);
				protocol.dataAddArrayType_x64(handle, h);
			}
			Handle_x64 o = protocol.sspDataNewBaseType_x64("(iiv)",status,list.size(),handle);
			str = protocol.getStr_x64(o);
			
			Log.v("ttdev", "replySearchResultList....start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, str);
			replay(data);
			Log.v("ttdev", "replySearchResultList....msg:" + data);
			Log.v("ttdev", "replySearchResultList....end");
		
		}else{
			Log.v("ttdev", "replySearchResultList...spaceBaowen..start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, "{}");
			replay(data);
			Log.v("ttdev", "replySearchResultList...spaceBaowen..end");
		}
	}
	
	/**
	 * Each keyword is wrapped as a lone "s" element; for example, ["a","b"] becomes (status, 2,
	 * ["a","b"]).
	 */
	public void replyHotSearchList(Object flow_param, int status,List<String> list){
		Log.v("ttdev","replyHotSearchList...");
		
		String funcID = (String)(((Hashtable<String,Object>)flow_param).get("funcID"));
		int flowID = (Integer) (((Hashtable<String, Object>)flow_param).get("flowID"));
		
		String str;
		SSPProtocol protocol = SSPProtocol.getInstance();
		if (list != null && list.size() > 0){
			Handle_x64 handle = protocol.sspDataNewArrayType_x64();
			for (int i = 0, count = list.size(); i < count; i++){
				// A null string in the list is passed to the encoder as it is, with no check made
				// here.
				Handle_x64 h = protocol.sspDataNewBaseType_x64("s",list.get(i));
				protocol.dataAddArrayType_x64(handle, h);
			}
			Handle_x64 o = protocol.sspDataNewBaseType_x64("(iiv)",status,list.size(),handle);
			str = protocol.getStr_x64(o);
			
			Log.v("ttdev", "replyHotSearchList....start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, str);
			replay(data);
			Log.v("ttdev", "replyHotSearchList....msg:" + data);
			Log.v("ttdev", "replyHotSearchList....end");
		
		}else{
			Log.v("ttdev", "replyHotSearchList...spaceBaowen..start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, "{}");
			replay(data);
			Log.v("ttdev", "replyHotSearchList...spaceBaowen..end");
		}
	}
	
	
	/**
	 * Takes no token: the flowID is always 0 and no payload argument is passed to createData.
	 */
	public void replyWakeUp() {
		Log.v("ttdev", "replyWakeUp start");
		
		int flowID = 0;
		String data = DataParser.createData(flowID,
				SSP_TT_API.TT_APP_ID, SSP_TT_API.FUNC_ID_WAKEUP);
		replay(data);
		
		Log.v("ttdev", "replyWakeUp msg:" + data);
		Log.v("ttdev", "replyWakeUp end");
	}
	
	/**
	 * A null token sends nothing. Otherwise the payload is the "(ii)" pair of news id and status.
	 */
	public void replyCollect(Object flow_param,int n_id,int status) {
		if(flow_param != null){
			String funcID = (String) (((Hashtable<String, Object>) flow_param).get("funcID"));
			Log.v("ttdev","funcID:" + funcID);
			int flowID = (Integer) (((Hashtable<String, Object>) flow_param).get("flowID"));
			Log.v("ttdev","flowID:" + flowID);
			SSPProtocol protocol = SSPProtocol.getInstance();
			Handle_x64 o = protocol.sspDataNewBaseType_x64("(ii)",n_id,status);
			String str = protocol.getStr_x64(o);
			
	        Log.v("ttdev", "replyCollect...start");
	        String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType ,funcID,str);
			replay(data);
			Log.v("ttdev", "replyCollect...end");
			
			Log.v("ttdev", "replyCollect...Msg:" + data);
		}
	}
	
	
	/**
	 * The token must be non-null here, since it is cast and read before any check. A null bitmap,
	 * or an IOException while flushing or closing the stream, leaves picStr null and sends "{}"
	 * instead.
	 */
	public void replyPicToCar(Object flow_param,int img_id,String img_url,
			Bitmap bitmap) {
		String funcID = (String) (((Hashtable<String, Object>) flow_param).get("funcID"));
		int flowID = (Integer) (((Hashtable<String, Object>) flow_param).get("flowID"));
		
		String picStr = null;
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 70 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
			try {
				out.flush();
				byte bytes[] = out.toByteArray();
				out.close();

				// Base64.DEFAULT wraps the output with line breaks, so the encoded string can
				// contain newlines.
				picStr = Base64.encodeToString(bytes,
						Base64.DEFAULT);
			} catch (IOException e) {
				// an empty reply is sent below when encoding fails
			}
		}
		if (picStr != null){
			// Payload "(iss)" is the image id, the url and the Base64 picture, echoing the values
			// the picture request carried.
			String protocolStr = getProtocolStr("(iss)",img_id,img_url,picStr);
			
			Log.v("ttdev", "replyPicToCar...start");
			String data = DataParser.createData(flowID, SSP_TT_API.TT_APP_ID,
					funcID, protocolStr);
			replay(data);
			Log.v("ttdev", "replyPicToCar...end");
		
		}else{
			Log.v("ttdev", "replyPicToCar...spaceBaowen..start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType, funcID, "{}");
			replay(data);
			Log.v("ttdev", "replyPicToCar...spaceBaowen..end");
		}
	}
	
	/**
	 * A null token sends nothing. Otherwise the three-argument createData is used, so the reply
	 * carries no payload at all, not even "{}".
	 */
	public void replyExitApp(Object flow_param) {
		Log.v("ttdev","replyExitApp...");
		
		if(flow_param != null){
			String funcID = (String) (((Hashtable<String, Object>) flow_param).get("funcID"));
			Log.v("ttdev","funcID:" + funcID);
			int flowID = (Integer) (((Hashtable<String, Object>) flow_param).get("flowID"));

			Log.v("ttdev", "replyExitApp...start");
			String msgType = "TOUTIAO";
			String data = DataParser.createData(flowID, msgType ,funcID);
			replay(data);
			Log.v("ttdev", "replyExitApp...end");
			
			Log.v("ttdev", "replyExitApp...Msg:" + data);
		}
	}
	
}
