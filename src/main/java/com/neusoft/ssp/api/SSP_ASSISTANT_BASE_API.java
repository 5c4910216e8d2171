package com.neusoft.ssp.api;

import java.util.List;

/**
 * Base of the head unit's assistant APIs (QDRIVE, CHERY, GEELY, GAC, FOTON, CAN). AppId is the
 * id the API registers under and replies with; func ids a subclass does not know go to the
 * local APIs through RequestSelector.
 */
public abstract class SSP_ASSISTANT_BASE_API extends SSP_API {

	protected String AppId;

	protected SSP_ASSISTANT_BASE_API(String appID) {
		super(appID);
		this.AppId = appID;
	}

	/**
	 * Takes effect for the registration at the next startWork.
	 */
	public void setAppId(String appID) {
		this.AppId = appID;
	}

	@Override
	String registId() {
		return AppId;
	}

	public abstract AppInfoItem appInfoItemNew();

	public abstract void replyAppFileToCar(Object params, int result, String appId, int fileLength,
			int chunkLength, String fileName, String data);

	public abstract void replyAppIconToCar(Object params, int result, String appId, String icon);

	public abstract void replyAppIconToCar(Object params, int result, List<String> appIds, List<String> icons);

	@Override
	protected void onRecvRequest(String appID, String funcID, int flowID, String[] datas) {
		RequestSelector.Distribution(appID, funcID, flowID, datas);
	}
}
