/*
 * Connects a news app to the SSP protocol. onRecvRequest logs each incoming request and builds a
 * Hashtable of request tags holding funcID and flowID, plus typeID or Url when one is parsed from
 * the arguments, then hands that table to the registered listener. The listener later passes the
 * same table back to one of the reply methods. Each reply method reads funcID and flowID from the
 * table, encodes its answer as SSPProtocol structures, wraps it with DataParser.createData under
 * NEWS_APP_ID and sends it with replay. A single instance is created through a holder class, and
 * setListener must be called before requests arrive.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class SSP_TT_NEWS_API extends SSP_API {

	/**
	 * Set through setListener. While it is null, onRecvRequest only logs and notifies nobody.
	 */
	private TT_NEWS_RequestListener tt_news_listener;

	// 应用名称
	private final static String NEWS_APP_ID = "TT_News";
	// 功能名称
	// 请求Type List
	private final static String FUNC_ID_TT_NEWS_TYPE = "FUNC_ID_TT_NEWS_TYPE";
	// 新闻列表请求
	private final static String FUNC_ID_TT_NEWS_LIST_BY_TYPE = "FUNC_ID_TT_NEWS_LIST_BY_TYPE";
	// 新闻详情页图片
	private final static String FUNC_ID_TT_NEWS_DETAIL_IMAGE = "FUNC_ID_TT_NEWS_DETAIL_IMAGE";

	private SSP_TT_NEWS_API(String appID) {
		super(appID);
	}

	/**
	 * NewsItem is an inner, non-static class, so callers need an enclosing API object to create
	 * one; this factory supplies it.
	 */
	public NewsItem newsItemNew() {
		return new NewsItem();
	}

	// 单例持有类
	private static class APIHandler {
		/**
		 * Built on the first getInstance call, because class initialization of the holder runs
		 * only once.
		 */
		private static SSP_TT_NEWS_API api = new SSP_TT_NEWS_API(NEWS_APP_ID);
	}

	public static SSP_TT_NEWS_API getInstance() {
		return APIHandler.api;
	}

	public void setListener(TT_NEWS_RequestListener tt_news_listener) {
		this.tt_news_listener = tt_news_listener;
	}

	@Override
	protected void onRecvRequest(String app_id, String func_id, int flow_id,
			String[] args) {

		Log.v("xy", "ccccc->datas:" + args.length);

		for (int i = 0; i < args.length; i++) {

			Log.v("xy", "ccccc->datas:" + i + ":" + args[i]);
		}
		Log.v("xy", "ccccc->appID:" + app_id);
		Log.v("xy", "ccccc->funcID:" + func_id);
		Log.v("xy", "ccccc->flowID:" + flow_id);

		// A request is dispatched only when a listener is set and both ids are non-null; otherwise
		// it ends at the final log.
		if (tt_news_listener != null && app_id != null && func_id != null) {
			Log.v("xy", "if..................");
			// This table is the token the listener must hand back to the reply method. flowID is
			// stored as a boxed Integer, and the reply methods unbox it.
			Hashtable<String, Object> reqTagsTable = new Hashtable<String, Object>();
			reqTagsTable.put("funcID", func_id);
			reqTagsTable.put("flowID", flow_id);
				// funcIDs are matched ignoring case; any other funcID is ignored.
				if (func_id.equalsIgnoreCase(FUNC_ID_TT_NEWS_TYPE)) {
					Log.v("xy", "FUNC_ID_TT_NEWS_TYPE ssplib start");
					tt_news_listener.notifyTTNewsType(reqTagsTable);
					Log.v("xy", "FUNC_ID_TT_NEWS_TYPE ssplib end");
				} else if (func_id.equalsIgnoreCase(FUNC_ID_TT_NEWS_LIST_BY_TYPE)) {
					if (args != null && args.length > 0) {
						Log.v("xy", "datas != null");
								
							String result = args[0];
						
							Log.v("xy", "handle != null");
							// args[0] is decoded with format "s", a single string, and the first
							// decoded element is taken as the type name.
							Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(result, "s");
							Log.v("xy", "objs.len:" + objs.length);
							Object obj = objs[0];
							String typeName = "";
							if (obj instanceof String) {
								typeName = (String) obj;
								reqTagsTable.put("typeID", typeName);
							}
							
							// An empty or non-string type ends the request here, so the listener
							// is never notified.
							if ("".equals(typeName)) {
						
								Log.v("xy", "type and statusid not has");
								return;
							}
							Log.v("xy", "typeID !== ");
							Log.d("SSP", "notifyPlayInfo");
						}
					// This call sits outside the args check, so a null or empty args still
					// notifies the listener, just without a typeID entry.
					tt_news_listener.notifyTTNewsListByType(reqTagsTable);
		
				} else if (func_id.equalsIgnoreCase(FUNC_ID_TT_NEWS_DETAIL_IMAGE)) {
					{
						if (args != null && args.length > 0) {
							Log.v("xy", "datas != null");
								
								String result = args[0];
							
								Log.v("xy", "handle != null");
								// Same pattern as the list request, but the single string is a URL
								// stored under "Url".
								Object[] objs = SSPProtocol.getInstance().sspDataGetBaseType_x64(result, "s");
								Log.v("xy", "objs.len:" + objs.length);
								Object obj = objs[0];
								String url = "";
								if (obj instanceof String) {
									url = (String) obj;
									
									reqTagsTable.put("Url", url);
								}
								
								if ("".equals(url)) {
							
									Log.v("xy", "type and statusid not has");
									return;
								}
								Log.v("xy", "typeID !== ");
								Log.d("SSP", "notifyPlayInfo");
							}
						Log.v("xy", "FUNC_ID_NEWS_DETAIL_IMAGE ssplib start");
						// Reached without a Url entry when args is null or empty.
						tt_news_listener.notifyNewsDetialImage(reqTagsTable);
						Log.v("xy", "FUNC_ID_NEWS_DETAIL_IMAGE ssplib end");
					}
				}
		}
		Log.v("xy", "not if ......................");
	}

	/**
	 * 向应用返回新闻分类列表
	 *
	 * @param reqTagsTable
	 *            请求标记，由onRecvRequest生成
	 * @param statusID
	 *            状态码
	 * @param typeIDs
	 *            分类ID集合
	 * @param typeNames
	 *            分类名称集合
	 */
	public void replyTTNewsTypeList(Object reqTagsTable, int statusID,
			String[] typeIDs, String[] typeNames) {
		// reqTagsTable must be the table built by onRecvRequest. Any other object fails the cast,
		// and a missing flowID fails when it is unboxed below.
		Hashtable<String, Object> reqTagsTables = (Hashtable<String, Object>) reqTagsTable;
		
		Log.v("xy", "replyTtTypeList start");
		String funcID = (String) reqTagsTables.get("funcID");
		Log.v("xy", "replyTypeList startfuncID:" + funcID);
		int flow_id = (Integer) reqTagsTables.get("flowID");
		
			// typeIDs and typeNames are read in parallel by index, so typeNames needs at least as
			// many entries as typeIDs.
			int typeElementNumber = typeIDs.length;
			Log.v("xy", "replyTtTypeList start loopCount:" + typeElementNumber);
			if (typeElementNumber > 0) {
				Log.v("xy", "replyTypeList start SSPProtocol start");
				Handle_x64 typeListHandler = SSPProtocol.getInstance()
						.sspDataNewArrayType_x64();
				for (int i = 0; i < typeElementNumber; i++) {

					String typeID = (String) typeIDs[i];
					Log.v("xy", "typeId:" + typeID);
					String typeName = (String) typeNames[i];
					Log.v("xy", "typeName:" + typeName);
					// 创建结构同步基本类型
					Handle_x64 typeElementHandle = SSPProtocol.getInstance()
							.sspDataNewBaseType_x64("(ss)", typeID, typeName);
					// 把结构同步基本类型添加到arraType中
					SSPProtocol.getInstance().dataAddArrayType_x64(
							typeListHandler, typeElementHandle);

				}

				// Encodes status, count and array. For example, two types give (statusID, 2,
				// [(id1,name1),(id2,name2)]).
				Handle_x64 mainHandler = SSPProtocol.getInstance().sspDataNewBaseType_x64("(iiv)", statusID,
						typeElementNumber, typeListHandler);
				String replaystr =SSPProtocol.getInstance().getStr_x64(mainHandler);
				String result = DataParser.createData(flow_id,NEWS_APP_ID,
						funcID, new String[] { replaystr });

				Log.v("xy", " reply msg: " + result);
				replay(result);
			} else {
				// With no types the payload is the literal "{}", and statusID is not sent.
				String result = DataParser.createData(flow_id,NEWS_APP_ID,
						funcID, new String[] { "{}" });
				
				replay(result);
			}
	
	}

	/**
	 * 向应用返回该分类下的新闻列表
	 *
	 * @param reqTagsTable
	 *            请求标记，由onRecvRequest生成
	 * @param statusID
	 *            状态码
	 * @param news_total
	 *            新闻总数
	 * @param typeID
	 *            分类ID
	 * @param newsItems
	 *            新闻元素集合
	 */
	public void replyTTNewsListByType(Object reqTagsTable, int statusID,
			int news_total, String typeID, ArrayList<NewsItem> newsItems) {
		Hashtable<String, Object> reqTagsTables = (Hashtable<String, Object>) reqTagsTable;
		Log.v("xy", "replyNewsList start....ssplib");
		String funcID = (String) reqTagsTables.get("funcID");
		int flow_id = (Integer) reqTagsTables.get("flowID");
		// A null or empty list takes the else branch, which replies with status 1 and total 0
		// whatever statusID and news_total were passed.
		if (newsItems != null && newsItems.size() > 0) {
			// 创建结构同步基本类型数组
			Handle_x64 newsListHandle = SSPProtocol.getInstance().sspDataNewArrayType_x64();
			int loopCount = newsItems.size();

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i < loopCount; i++) {

				String title = newsItems.get(i).title;
				String link = newsItems.get(i).link;
				String description = newsItems.get(i).description;
				String pubDate = newsItems.get(i).pubDate;
				String source = newsItems.get(i).source;
				String author = newsItems.get(i).author;
				String detail = newsItems.get(i).detail;
				// The count stays 0 when imageList is null or empty, but an empty array handle is
				// still attached, so every element keeps the same nine-field layout.
				int newsimageElementNumber = 0;
				Handle_x64 newsImagesElementListHandle = SSPProtocol.getInstance().sspDataNewArrayType_x64();
				if (null != newsItems.get(i).imageList
						&& newsItems.get(i).imageList.length != 0) {
					newsimageElementNumber = newsItems.get(i).imageList.length;
					for (int m = 0; m < newsimageElementNumber; m++) {
						String imageurl = newsItems.get(i).imageList[m];
						Log.v("xy", "image url" + m + " " + imageurl);

						// 创建结构同步基本类型

						Handle_x64 newsImagehandle = SSPProtocol
								.getInstance().sspDataNewBaseType_x64("s", imageurl);
						// 添加结构同步基本类型到图片列表
						SSPProtocol.getInstance().dataAddArrayType_x64(
								newsImagesElementListHandle, newsImagehandle);

					}

				}

				// Seven strings, then the image count and the image array. For example, an item
				// with 3 image URLs encodes count 3 and an array of three "s" values.
				Handle_x64 newsElementHandle = SSPProtocol.getInstance().sspDataNewBaseType_x64(
						"(sssssssiv)", title, link, description, pubDate,
						source, author, detail, newsimageElementNumber,
						newsImagesElementListHandle);
				// 添加基本类型到结构类型数组
				SSPProtocol.getInstance().dataAddArrayType_x64(newsListHandle,
						newsElementHandle);
			}

			// Encodes status, typeID, total and the list of news elements.
			Handle_x64 mainHandler = SSPProtocol.getInstance().sspDataNewBaseType_x64("(isiv)",
					statusID, typeID, news_total, newsListHandle);

			String replaystr = SSPProtocol.getInstance().getStr_x64(mainHandler);
			String result = DataParser.createData(flow_id,NEWS_APP_ID,
					funcID, new String[] { replaystr });
			Log.v("xy", " reply msg: " + result);
			replay(result);
		} else {
			Log.v("xy", "error.........................else");
			Handle_x64 newsListHandle = SSPProtocol.getInstance().sspDataNewArrayType_x64();
			Log.v("xy", "error.........................else handle...");
			// The status is forced to 1 with total 0 and an empty list; typeID is still echoed.
			Handle_x64 mainHandler = SSPProtocol.getInstance().sspDataNewBaseType_x64("(isiv)",
					1, typeID, 0, newsListHandle);
			String replaystr = SSPProtocol.getInstance().getStr_x64(mainHandler);
			Log.v("xy", "replay result==1" + replaystr);
			String result = DataParser.createData(flow_id,NEWS_APP_ID,
					funcID, new String[] { replaystr });
			replay(result);
		}

	}

	/**
	 * 系统通过该方法向应用返回指定新闻图片
	 * 
	 * @param reqTagsTable
	 *            哈希表
	 * @param statusID
	 *            错误码
	 * @param url
	 *            点播的新闻url
	 * @param content
	 *            新闻图片内容
	 */
	public void replyTTNewsImage(Object reqTagsTable, int statusID, String url,
			String content) {
		Hashtable<String, Object> reqTagsTables = (Hashtable<String, Object>) reqTagsTable;
		Log.v("xy", "replyTTNewsListByType start....ssplib");
		Log.v("xy", "url:" + url);
		Log.v("xy", "imageData:" + content);

		String funcID = (String) reqTagsTables.get("funcID");
		Log.v("xy", "funcID:" + funcID);
		int flow_id = (Integer) reqTagsTables.get("flowID");

		// Success needs both statusID 0 and non-empty content. Anything else replies status 1 with
		// empty content, while still echoing the url.
		if ((statusID == 0) && null != content && !("".equals(content))) {
			
			
			Handle_x64 mainHandler = SSPProtocol.getInstance().sspDataNewBaseType_x64("(iss)",
					statusID, url, content);
			String replaystr =SSPProtocol.getInstance().getStr_x64(mainHandler);
							String result = DataParser.createData(flow_id,
					NEWS_APP_ID, funcID, new String[] { replaystr });
			Log.v("xy", " reply msg: " + result);
			replay(result);
		} else {
			Log.v("xy", "error.........................else");
			Handle_x64 mainHandler = SSPProtocol.getInstance().sspDataNewBaseType_x64("(iss)",
					1, url, "");
			String replaystr = SSPProtocol.getInstance().getStr_x64(mainHandler);
			Log.v("xy", "replay result==1" + replaystr);
			String result = DataParser.createData(flow_id,NEWS_APP_ID,
					funcID, new String[] { replaystr });
			replay(result);
		}

	}

	/**
	 * Plain holder of one news entry, read field by field in replyTTNewsListByType. imageList may
	 * be null when the entry has no images.
	 */
	public class NewsItem {
		// 新闻标题
		public String title;
		// 新闻链接
		public String link;
		// 新闻简述
		public String description;
		// 新闻发布时间
		public String pubDate;
		// 新闻资源
		public String source;
		// 作者
		public String author;
		// 新闻详情
		public String detail;
		// Image内容
		public String[] imageList;
	}

}
