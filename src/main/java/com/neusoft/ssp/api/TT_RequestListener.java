/*
 * Eleven news callbacks; each receives the untyped flowParam first, then the request's own values,
 * such as class id, news id, collect status, picture id and URL, or search keyword.
 */
package com.neusoft.ssp.api;

public interface TT_RequestListener {

	public void notifyClassList(Object flowParam);

	public void notifyNewsList(Object flowParam, int classId);

	public void notifyCollect(Object flowParam, int nId, int status);

	public void notifyCollectList(Object flowParam);

	public void notifyRefresh(Object flowParam, int classId);

	public void notifyLoadMore(Object flowParam, int classId, int nId);

	public void notifyDetails(Object flowParam, int nId);

	public void notifyRequestPic(Object flowParam, int imgId, String imgUrl);

	public void notifySearch(Object flowParam, String keyWord);

	public void notifySearchList(Object flowParam);

	public void notifyExitApp(Object flowParam);
}
