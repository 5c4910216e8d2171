/*
 * Singleton bridge between the SSP message channel and the app's listeners. onRecvRequest decodes
 * each incoming request by its function ID and hands the decoded fields to a listener; the reply
 * methods encode the listener's answer and send it back through replay. Each request's funcID and
 * flowID go into a Hashtable that the listener receives and must pass back as the Object para of
 * the matching reply method, which reads both keys to address its reply. Payloads are built with
 * SSPProtocol format strings whose letters must match the argument list in order, then turned into
 * text by getStr_x64 and wrapped by DataParser.createData. Replies that answer no request use flow
 * ID 0 and a fixed function ID.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.Handle_x64;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;
import java.util.List;

public class SSP_ChangAn_ASSISTANT_API extends SSP_API {
	/**
	 * App ID handed to the superclass. The reply methods write the same ID as the literal
	 * "CA_ASSISTANT", so the two must stay equal.
	 */
	private final static String ASSISTANT_APP_ID = "CA_ASSISTANT";
	/**
	 * Function IDs. The 01 to 05 values arrive as requests and are matched without regard to case;
	 * the 06 value is what replyAppModifyStateToCar sends.
	 */
	private final static String ASSISTANT_06 = "ASSISTANT-06";
	private final static String ASSISTANT_05 = "ASSISTANT-05";
	private final static String ASSISTANT_04 = "ASSISTANT-04";
	private final static String ASSISTANT_03 = "ASSISTANT-03";
	private final static String ASSISTANT_02 = "ASSISTANT-02";
	private final static String ASSISTANT_01 = "ASSISTANT-01";
	/**
	 * Function IDs of the upgrade messages, which are sent unprompted with flow ID 0.
	 */
	private final static String NEEDUPGRADE = "NEEDUPGRADE";
	private final static String FORCE_UPGRADE = "FORCE_UPGRADE";
	private final static String UPG_PKG_COMPLETED = "UPG_PKG_COMPLETED";
	/**
	 * Log tag for the HUINFO, PLATFORM and upgrade paths; the other paths log under "xy".
	 */
	private final static String TAG = "SSP_ChangAn_ASSISTANT_API_BY_WQ";

	/**
	 * Function IDs of requests that carry head-unit details, decoded in onRecvRequest.
	 */
	private final static String HUINFO = "HUINFO";
	private final static String PLATFORM = "PLATFORM";

	/**
	 * Targets of the decoded requests. PLATFORM goes to mainListener, every other request goes to
	 * assistantListener, and nothing is dispatched while assistantListener is null.
	 */
	private ASSISTANT_RequestListener assistantListener;
	private MAIN_RequestListener mainListener;

	/**
	 * Holder class: the JVM builds the single instance the first time getInstance touches
	 * APIHandler, and class initialization runs that creation once, even across threads.
	 */
	private static class APIHandler {

		private static SSP_ChangAn_ASSISTANT_API api = new SSP_ChangAn_ASSISTANT_API(
				ASSISTANT_APP_ID);
	}

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private SSP_ChangAn_ASSISTANT_API(String appId) {
		super(appId);
	}

	/**
	 * AppInfoItem is an inner, non-static class, so outside code needs this method to create one
	 * bound to the singleton.
	 */
	public AppInfoItem appInfoItemNew() {
		AppInfoItem item = new AppInfoItem();
		return item;
	}

	public static SSP_ChangAn_ASSISTANT_API getInstance() {
		return APIHandler.api;
	}

	public void setListener(ASSISTANT_RequestListener listener) {
		this.assistantListener = listener;
	}

	public void setListener(MAIN_RequestListener listener) {
		this.mainListener = listener;
	}

	/**
	 * Fields read by the reply methods: replyAppList and replyAppModifyStateToCar send id, name,
	 * exe name, download count, size, description and imageId; replyAppDetailToCar also sends
	 * author.
	 */
	public class AppInfoItem {
		public String appId;
		public String appName;
		public String exeFileName;
		public int downLoadCnt;
		public int appSize;
		public String description;
		public String appInfoVlaue;

		public String imageData;
		public String imageId;
		public String author;
		public String detailImages;

		public String newFunctions;
	}

	/**
	 * Logs every element of datas, then dispatches only when the listener, appID and funcID are
	 * all non-null. Each branch decodes only datas[0].
	 */
	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID,
			String[] datas) {
		Log.v("xy", "ccccc->datas:" + datas.length);
		for (int i = 0; i < datas.length; i++) {
			Log.v("xy", "ccccc->datas:" + i + ":" + datas[i]);
		}

		Log.v("xy", "ccccc->appID:" + appID);
		Log.v("xy", "ccccc->funcID:" + funcID);
		Log.v("xy", "ccccc->flowID:" + flowID);
		if (assistantListener != null && appID != null && funcID != null) {
			Log.v("xy", "if..................");
			// flowID is autoboxed to Integer here, and the reply methods cast it back with
			// (Integer), so the key must keep that type.
			Hashtable para = new Hashtable();
			para.put("funcID", funcID);
			para.put("flowID", flowID);
			// The app list request carries no payload; the listener gets only funcID and flowID.
			if (funcID.equalsIgnoreCase(ASSISTANT_01)) {

				Log.v("xy", "sspLib appinfo list........start");
				assistantListener.notifyAppInfoList(para);
				Log.v("xy", "sspLib appinfo list........end");

			} else if (funcID.equalsIgnoreCase(ASSISTANT_02)) { // 应用程序详细信息

				if (datas != null) {
					String data = datas[0];
					// Format "s" decodes one string. appId is stored only if it decodes as a
					// String, and an empty appId stops the request from being forwarded.
					Object[] objs = SSPProtocol.getInstance()
							.sspDataGetBaseType_x64(data, "s");
					Log.v("xy", "objs.len:" + objs.length);
					String appId = "";
					Object objappID = objs[0];
					if (objappID instanceof String) {
						appId = (String) objappID;
						para.put("appId", appId);
					}

					if (!"".equals(appId)) { // 应用程序ID有效
						assistantListener.notifyAppInfoDetailById(para);
					} else {
						Log.v("xy", "appid not has");
					}
				}
			} else if (funcID.equalsIgnoreCase(ASSISTANT_03)) {

				if (datas != null) {
					String data = datas[0];
					Object[] objs = SSPProtocol.getInstance()
							.sspDataGetBaseType_x64(data, "(ss)");
					Log.v("xy", "objs.len:" + objs.length);
					String appId = "";
					Object objappID = objs[0];
					if (objappID instanceof String) {
						appId = (String) objappID;
						para.put("appId", appId);
					}

					String imageID = "";
					Object objimageID = objs[1];
					if (objimageID instanceof String) {
						imageID = (String) objimageID;
						para.put("iconId", imageID);
					}

					if (!"".equals(appId) && !"".equals(imageID)) {
						assistantListener.notifyAppInfoImageById(para);
					} else {
						Log.v("xy", "appid not has");
					}
				}
			} else if (funcID.equalsIgnoreCase(ASSISTANT_04)) {

				if (datas != null) {
					// Same decoding and empty-ID rule as the detail request, but forwarded to
					// notifyAppFileToCar.
					String data = datas[0];
					Object[] objs = SSPProtocol.getInstance()
							.sspDataGetBaseType_x64(data, "s");
					Log.v("xy", "objs.len:" + objs.length);
					String appId = "";
					Object objappID = objs[0];
					if (objappID instanceof String) {
						appId = (String) objappID;
						para.put("appId", appId);
					}

					if (!"".equals(appId)) { // 应用程序ID有效
						assistantListener.notifyAppFileToCar(para);
					} else {
						Log.v("xy", "appid not has");
					}
				}

			} else if (funcID.equalsIgnoreCase(ASSISTANT_05)) {
				if (datas != null) {
					// Same pair decoding as the image request, but forwarded to
					// notifyAppIconToCar.
					String data = datas[0];
					Object[] objs = SSPProtocol.getInstance()
							.sspDataGetBaseType_x64(data, "(ss)");
					Log.v("xy", "objs.len:" + objs.length);
					String appId = "";
					Object objappID = objs[0];
					if (objappID instanceof String) {
						appId = (String) objappID;
						para.put("appId", appId);
					}

					String imageID = "";
					Object objimageID = objs[1];
					if (objimageID instanceof String) {
						imageID = (String) objimageID;
						para.put("iconId", imageID);
					}

					if (!"".equals(appId) && !"".equals(imageID)) {
						assistantListener.notifyAppIconToCar(para); // 获得图标ID用于下载图片
					} else {
						Log.v("xy", "appid not has");
					}
				}
			} else if (funcID.equalsIgnoreCase("WEATHER-C-10")) {
				// The weather request is answered at once, without involving any listener.
				Log.v("xy", "ssssWEATHER-C-10");
				replyWEATHER();
			}

			else if (funcID.equalsIgnoreCase(HUINFO)) {

				Log.v(TAG, "sspLib " + HUINFO + "........start add 2017/10/16");
				// Decodes five strings in order: version, factory, type, HU type and extar. If
				// decoding throws, the catch only prints the trace, so every field stays "" and
				// the listener is not called.
				if (datas != null && datas.length > 0) {
					String data = datas[0];
					Object[] objs;
					String carVersion = "";
					String carFactory = "";
					String carType = "";
					String carHUtype = "";
					String extar = "";
					try {
						objs = SSPProtocol.getInstance()
								.sspDataGetBaseType_x64(data, "(sssss)");
						Log.e(TAG,
								"objs.len:" + objs.length + ":add 2017/10/16");
						Object objcarVersion = objs[0];
						Object objcarFactory = objs[1];
						Object objcarType = objs[2];
						Object objcarHUType = objs[3];
						Object objextar = objs[4];

						// When this check fails, nothing is stored and all locals keep their ""
						// defaults.
						if (objcarVersion instanceof String
								&& objcarFactory instanceof String
								&& objcarType instanceof String
								&& objextar instanceof String
								&& objextar instanceof String) {
							carVersion = (String) objcarVersion;
							para.put("carVersion", carVersion);

							carFactory = (String) objcarFactory;
							para.put("carFactory", carFactory);

							carType = (String) objcarType;
							para.put("carType", carType);
							carHUtype = (String) objcarHUType;
							para.put("carHUtype", carHUtype);
							extar = (String) objextar;
							para.put("extar", extar);

						} else {
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.e(TAG, " ssplib carversion--" + carVersion
							+ ",carfactory--" + carFactory + ",cartype--"
							+ carType + ",HUtype--" + carHUtype + ",extar--"
							+ extar + ":add 2017/10/16");

					// Only carType decides forwarding. For example, a decoded type "X" with an
					// empty version is still sent on.
					if (!"".equals(carType)) {
						assistantListener.notifyHUINFO(carVersion, carFactory,
								carType, carHUtype, extar);
					} else {
						Log.e("CA_ASSISTANT", "appid not has add 2017/10/16");
					}

				}
				Log.v(TAG, "sspLib " + HUINFO + "........end add 2017/10/16");

			} else if (funcID.equalsIgnoreCase(PLATFORM)) {

				Log.v(TAG, "sspLib " + PLATFORM + "........start");
				// First tries the three-string tuple. If that decode throws, the catch decodes the
				// payload as a single string and uses it as carType only, so HUType and extar are
				// never put into para for that format.
				if (datas != null && datas.length > 0) {
					String data = datas[0];
					Object[] objs;
					String carType = "";
					String HUType = "";
					String extar = "";

					try {
						objs = SSPProtocol.getInstance()
								.sspDataGetBaseType_x64(data, "(sss)");
						Log.e(TAG, "objs.len:" + objs.length);
						Object objcarType = objs[0];
						Object objHUType = objs[1];
						Object objextar = objs[2];
						if (objcarType instanceof String
								&& objHUType instanceof String
								&& objextar instanceof String) {

							carType = (String) objcarType;
							para.put("carType", carType);

							HUType = (String) objHUType;
							para.put("HUType", HUType);

							extar = (String) objextar;
							para.put("extar", extar);

							carType = (String) objcarType;

						} else {
						}

					} catch (Exception e) {
						e.printStackTrace();
						// 旧格式只带一个字符串
						objs = SSPProtocol.getInstance()
								.sspDataGetBaseType_x64(data, "s");
						Log.v(TAG, "objs.len:" + objs.length);

						Object objcarType = objs[0];
						if (objcarType instanceof String) {
							carType = (String) objcarType;

						}
					}

					// Only the car type reaches mainListener. A null mainListener drops the
					// request with the same log line as an empty type.
					if (!"".equals(carType) && mainListener != null) {
						mainListener.notifyPlatform(carType);
					} else {
						Log.e(TAG, "appid not has");
					}

				}
				Log.v(TAG, "sspLib " + PLATFORM + "........end");

			}

		}
	}

	/**
	 * Encodes the integer 0 and sends it with flow ID 0 under app "Weather" and function
	 * "WEATHER-S-NO".
	 */
	public void replyWEATHER() {

		SSPProtocol sspProtocol = SSPProtocol.getInstance();// create a ssp
															// instance;

		int result = 0;

		Handle_x64 h1 = sspProtocol.sspDataNewBaseType_x64("i", result);

		String msgStr = sspProtocol.getStr_x64(h1);

		String msg = DataParser.createData(0, "Weather", "WEATHER-S-NO",
				new String[] { msgStr });

		Log.v("xy", " reply msg length: " + msg.length());

		Log.v("xy", " reply msg: " + msg);

		replay(msg);

	}

	// 发送 下载内容
	public void replyAppFileToCar(Object para, int AppFileResult,
			String FileName, int FileSize, int FileFlag, String Path, String md5) {
		// para must be the Hashtable from onRecvRequest. A missing flowID makes get return null,
		// and intValue then throws NullPointerException.
		Hashtable table = (Hashtable) para;
		Log.v("xy", "replyNewsList start....ssplib");
		String funcID = (String) table.get("funcID");
		int flowID = ((Integer) table.get("flowID")).intValue();

		String msg = "";
		SSPProtocol sspProtocol = SSPProtocol.getInstance();// create a ssp
															// instance;

		Handle_x64 h1 = sspProtocol.sspDataNewBaseType_x64(
				"(isiiss)", AppFileResult, FileName, FileSize, FileFlag, Path, md5);

		String msgStr = sspProtocol.getStr_x64(h1);

		// Reusing the request's flowID and funcID lets the peer match this reply to its request.
		msg = DataParser
				.createData(flowID, "CA_ASSISTANT", funcID, new String[] { msgStr });
		Log.v("xy", " reply msg length: " + msg.length());

		Log.v("xy", " reply msg: " + msg);

		replay(msg);
	}

	// 安装 或者 删除
	public void replyAppModifyStateToCar(int state, int functionFlag,
			AppInfoItem appItem) {
		// Sends only when state is 0 and appItem is non-null; in every other case nothing is sent
		// and no error is raised. The message goes out unprompted with flow ID 0, carrying
		// functionFlag followed by the item's id, name, exe name, count, size, description and
		// imageId.
		Log.v("xy", "replyAppModifyStateToCar start....ssplib");
		String msg = "";

		if (state == 0 && appItem != null) {
			SSPProtocol sspProtocol = SSPProtocol.getInstance();// create a ssp
			// instance;

			Handle_x64 h1 = sspProtocol.sspDataNewBaseType_x64(
					"(isssiiss)", functionFlag, appItem.appId,appItem.appName,
					appItem.exeFileName, appItem.downLoadCnt, appItem.appSize,
					appItem.description, appItem.imageId);

			String msgStr = sspProtocol.getStr_x64(h1);

			msg = DataParser.createData(0, "CA_ASSISTANT", "ASSISTANT-06",
					new String[] { msgStr });
			Log.v("xy", " reply msg length: " + msg.length());

			Log.v("xy", " reply msg: " + msg);

			replay(msg);

		}
	}

	// 发送 应用程序图标
	public void replyAppIconToCar(Object para, int existAppIcon,
			String appLogoId, String appLogoPath, String appLogoData) {
		// Encodes "(isss)": presence flag, logo ID, path and data, answering the request whose
		// para is given.
		Hashtable table = (Hashtable) para;
		Log.v("xy", "replyAppIconToCar start....ssplib");
		String funcID = (String) table.get("funcID");
		int flowID = ((Integer) table.get("flowID")).intValue();

		String msg = "";
		SSPProtocol sspProtocol = SSPProtocol.getInstance();// create a ssp
															// instance;

		Handle_x64 h1 = sspProtocol.sspDataNewBaseType_x64("(isss)",
				existAppIcon, appLogoId, appLogoPath, appLogoData);

		String msgStr = sspProtocol.getStr_x64(h1);

		msg = DataParser
				.createData(flowID, "CA_ASSISTANT", funcID, new String[] { msgStr });
		Log.v("xy", " reply msg length: " + msg.length());

		Log.v("xy", " reply msg: " + msg);

		replay(msg);
	}

	// 发送 应用程序描述信息
	// inetger:replyCode =0 成功;参考协议中的错误代码
	// string:appID= 应用程序ID
	// string:appName=应用程序名称
	// string:imageId=应用程序图标id
	// interger:DownloadCnt=下载次数
	// interger:appSize=应用程序包大小
	// string:author=作者
	// interger:iImageIdCnt 应用图片ID条数
	// string[0..iImageIdCnt-1]:DetailImageIDs 应用图片ID
	// string:appDescrip=应用程序描述信息
	// interger:iNewFunctionCnt 新功能条数
	// string[0..iNewFunctionCnt-1]:NewFunction=新功能描述信息
	// string:AppInfoValue = 预留
	public void replyAppDetailToCar(Object para, int replyCode,
			AppInfoItem appItem, String appDetailImageIDs,
			String appNewFunctions) {
		// On success, each ';' separated list becomes an array of "s" handles plus its count. For
		// example, "a;b;c" gives three handles and a count of 3, and "a;b;" gives 2, because
		// String.split drops trailing empty strings. A null or empty list sends count 0 with an
		// empty array.
		Hashtable table = (Hashtable) para;
		Log.v("xy", "replyAppList start");
		String funcID = (String) table.get("funcID");
		Log.v("xy", "replyTypeList startfuncID:" + funcID);
		int flowID = ((Integer) table.get("flowID")).intValue();

		SSPProtocol sspProtocol = SSPProtocol.getInstance();// create a ssp
															// instance;

		Handle_x64 h2 = sspProtocol.sspDataNewArrayType_x64();

		Handle_x64 h3 = sspProtocol.sspDataNewArrayType_x64();
		// Boxed zero used as the integer fillers in the failure reply.
		Integer i = 0;
		if (replyCode == 0 && appItem != null) {
			String detailImageID[] = null;
			int iDetailImageIDCnt = 0;
			if (appDetailImageIDs != null && !"".equals(appDetailImageIDs)) {
				detailImageID = appDetailImageIDs.split(";");
				iDetailImageIDCnt = detailImageID.length;
			}

			String newFunction[] = null;
			int iNewFunctionCnt = 0;
			if (appNewFunctions != null && !"".equals(appNewFunctions)) {
				newFunction = appNewFunctions.split(";");
				iNewFunctionCnt = newFunction.length;
			}

			Log.v("xy", "replyTypeList start SSPProtocol start");
			if (detailImageID != null) {
				for (int j = 0; j < detailImageID.length; j++) {

					Handle_x64 h4 = sspProtocol.sspDataNewBaseType_x64("s",detailImageID[j]);
					sspProtocol.dataAddArrayType_x64(h2, h4);
				}

			}
			if (newFunction != null) {
				for (int j = 0; j < newFunction.length; j++) {

					Handle_x64 h4 = sspProtocol.sspDataNewBaseType_x64("s",
							newFunction[j]);
					sspProtocol.dataAddArrayType_x64(h3, h4);
				}

			}

			String msg = "";
			// Thirteen slots: replyCode, id, name, imageId, download count, size, author, image
			// count, image array, description, function count, function array and a reserved empty
			// string.
			msg = DataParser
					.createData(
							flowID,
							"CA_ASSISTANT",
							funcID,
							new String[] { sspProtocol
									.getStr_x64(sspProtocol
											.sspDataNewBaseType_x64(
													"(isssiisivsivs)", replyCode,
															appItem.appId,appItem.appName,
															appItem.imageId,
															appItem.downLoadCnt,
															appItem.appSize,
															appItem.author,
															iDetailImageIDCnt,
															h2,
															appItem.description,
															iNewFunctionCnt,
															h3, "")) });
			Log.v("xy", " reply msg: " + msg);

			replay(msg);
		} else {
			// The failure reply keeps the same thirteen-slot layout, with "" and 0 in place of the
			// item's values, so the peer decodes one shape either way.
			String msg = DataParser
					.createData(
							flowID,
							"CA_ASSISTANT",
							funcID,
							new String[] { sspProtocol
									.getStr_x64(sspProtocol
											.sspDataNewBaseType_x64(
													"(isssiisivsivs)", replyCode,
													"", "", "", i, i, "", i, h2,
													"", i, h3, "")) });
			Log.v("xy", " reply msg: " + msg);

			replay(msg);
		}

	}

	// 发送 应用程序详细图片

	public void replyAppDetailImageToCar(Object para, int existAppIcon,
			String appLogoID, String appLogoPath, String AppLogoData) {
		// Encodes exactly like replyAppIconToCar; only the request it answers differs.
		Hashtable table = (Hashtable) para;
		Log.v("xy", "replyAppIconToCar start....ssplib");
		String funcID = (String) table.get("funcID");
		int flowID = ((Integer) table.get("flowID")).intValue();

		String msg = "";
		SSPProtocol sspProtocol = SSPProtocol.getInstance();// create a ssp
															// instance;

		Handle_x64 h1 = sspProtocol.sspDataNewBaseType_x64("(isss)",
				existAppIcon, appLogoID, appLogoPath, AppLogoData);

		String msgStr = sspProtocol.getStr_x64(h1);

		msg = DataParser
				.createData(flowID, "CA_ASSISTANT", funcID, new String[] { msgStr });
		Log.v("xy", " reply msg length: " + msg.length());

		Log.v("xy", " reply msg: " + msg);

		replay(msg);
	}

	// ASSISTANT-01
	public void replyAppList(Object para, int replyCode,
			List<AppInfoItem> appItem) {
		// Each item becomes a "(sssiiss)" tuple appended to h2, and the reply is "(iiv)":
		// replyCode, item count and the array. For example, two items send count 2 with two
		// tuples. A null list throws at size().
		Hashtable table = (Hashtable) para;
		Log.v("xy", "replyAppList start");
		String funcID = (String) table.get("funcID");
		Log.v("xy", "replyTypeList startfuncID:" + funcID);
		int flowID = ((Integer) table.get("flowID")).intValue();

		int loopCount = appItem.size();
		int listCount = loopCount;
		Log.v("xy", "replyTypeList start loopCount:" + loopCount);

		SSPProtocol sspProtocol = SSPProtocol.getInstance();// create a ssp
															// instance;

		Handle_x64 h2 = sspProtocol.sspDataNewArrayType_x64();

		if (loopCount > 0) {

			Log.v("xy", "replyTypeList start SSPProtocol start");
			for (int i = 0; i < loopCount; i++) {
				String appId = (String) appItem.get(i).appId;
				Log.v("xy", "appId" + appId);
				String appName = (String) appItem.get(i).appName;

				Log.v("xy", "appName:" + appName);
				String exef = (String) appItem.get(i).exeFileName;
				Log.v("xy", "exeFileName:" + exef);
				int DownLoadCnt = (Integer) appItem.get(i).downLoadCnt;
				int AppSize = (Integer) appItem.get(i).appSize;
				String Descrip = appItem.get(i).description;
				Log.v("xy", "description:" + Descrip);
				String res =appItem.get(i).imageId;

				Handle_x64 h3 = sspProtocol.sspDataNewBaseType_x64(
						"(sssiiss)", appId,appName,exef, DownLoadCnt,
						AppSize, Descrip, res);
				sspProtocol.dataAddArrayType_x64(h2, h3);
			}

			String msg = DataParser
					.createData(
							flowID,
							"CA_ASSISTANT",
							funcID,
							new String[] { sspProtocol
									.getStr_x64(sspProtocol
											.sspDataNewBaseType_x64("(iiv)",
													replyCode, appItem.size(),
													h2)) });
			Log.v("xy", " reply msg: " + msg);

			replay(msg);

		} else {
			// An empty list sends listCount, which is 0 here, with the empty array, so the peer
			// sees the same structure as a filled list.
			String msg = DataParser
					.createData(
							flowID,
							"CA_ASSISTANT",
							funcID,
							new String[] { sspProtocol
									.getStr_x64(sspProtocol
											.sspDataNewBaseType_x64("(iiv)",
													replyCode, listCount, h2)) });
			Log.v("xy", " LIST = 0 ...reply msg: " + msg);

			replay(msg);
		}

	}

	// 需要(force :1)与不需要(0)强制 升级
	public void replyNeedUpgrade(int ifForce) { // 主动请求
		// Sent unprompted with flow ID 0, carrying ifForce as one integer under NEEDUPGRADE.
		Log.v(TAG, "replyNeedUpgrade start....ssplib");
		String msg = "";
		SSPProtocol sspProtocol = SSPProtocol.getInstance();// create a ssp
		// instance;

		Handle_x64 h1 = sspProtocol.sspDataNewBaseType_x64("i", ifForce);

		String msgStr = sspProtocol.getStr_x64(h1);

		msg = DataParser.createData(0, "CA_ASSISTANT", NEEDUPGRADE,
				new String[] { msgStr });
		Log.v(TAG, " reply msg length: " + msg.length());

		Log.v(TAG, " reply msg: " + msg);

		replay(msg);
	}

	public void replyForce_Upgrade(int ifForce) {
		// Same single-integer encoding and flow ID 0 as replyNeedUpgrade, but under FORCE_UPGRADE.
		Log.v(TAG, "replyForce_Upgrade start....ssplib");
		SSPProtocol sspProtocol = SSPProtocol.getInstance();// create a ssp
		// instance;

		Handle_x64 h1 = sspProtocol.sspDataNewBaseType_x64("i", ifForce);

		String msg = DataParser.createData(0, "CA_ASSISTANT", FORCE_UPGRADE,
				new String[] { sspProtocol.getStr_x64(h1) });

		Log.v(TAG, "replyForce_Upgrade reply msg length: " + msg.length());
		replay(msg);

	}

	/**
	 * Sends UPG_PKG_COMPLETED with flow ID 0 and an empty payload array.
	 */
	public void replyUpg_pkg_completed() {
		// An IllegalArgumentException raised while building or sending the message is logged
		// and passed on to the caller.
		try {
			Log.e(TAG,
					"replyUpg_pkg_completed sspLib  ok........start");
			String msg = "";
			msg = DataParser.createData(0, "CA_ASSISTANT",
					UPG_PKG_COMPLETED, new String[] {});
			Log.v(TAG,
					"replyUpg_pkg_completed reply msg: " + msg);
			replay(msg);
			Log.e(TAG,
					"replyUpg_pkg_completed sspLib  ok........end");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "replyUpg_pkg_completed not sent: " + e);
			throw e;
		}

	}

}
