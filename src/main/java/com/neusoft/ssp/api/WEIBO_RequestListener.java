/*
 * Twenty microblog callbacks; each receives the untyped callerInfo first, then the request's own
 * values as strings or ints: id ranges as sinceID and maxID, a status or user id, a paging flag
 * such as isMore, or a source selector such as favSource or userSource.
 */
package com.neusoft.ssp.api;

public interface WEIBO_RequestListener {

	public void notifyWakeup(Object callerInfo);

	public void notifyAuthorize(Object callerInfo);

	public void notifybatch_statuses(Object callerInfo, String idStr, int favSource, int isMore);

	/**
	 * Ids such as sinceID, maxID and statusID come as strings, so they pass through without
	 * numeric conversion, while isMore is an int.
	 */
	public void notifycomments_statuses(Object callerInfo, String sinceID, String maxID, String statusID, int isMore);

	public void notifyuesr_timeline(Object callerInfo, String sinceID, String maxID, String uid, int isMore);

	public void notifydestroy_batch_favorites(Object callerInfo, String favID);

	public void notifydestroy_favorites(Object callerInfo, String id);

	public void notifyfavorites(Object callerInfo, String id);

	public void notifyfavorites_statuses(Object callerInfo, int favSource, int isMore);

	public void notifyfollowers(Object callerInfo, String uid, int userSource, int isMore);

	public void notifyfriends(Object callerInfo, String uid, int userSource, int isMore);

	public void notifyfriends_statuses(Object callerInfo, String sinceID, String maxID, int isMore);

	public void notifymentions(Object callerInfo, String sinceID, String maxID, int isMore);

	public void notifynearby_statuses(Object callerInfo, int lDis, int funSource, int dataUse);

	public void notifypublic_statuses(Object callerInfo, int favSource, int dataUse);

	public void notifyrepost_statuses(Object callerInfo, String sinceID, String maxID, String statusID, int isMore);

	/**
	 * isLarge is a String here and in notifyuser_image, unlike the int flags of the list
	 * callbacks.
	 */
	public void notifystatus_image(Object callerInfo, String imageID, String isLarge);

	public void notifyuser(Object callerInfo, String uid);

	public void notifyuser_image(Object callerInfo, String uid, String isLarge);

	public void notifyWb_exit(Object callerInfo);
}
