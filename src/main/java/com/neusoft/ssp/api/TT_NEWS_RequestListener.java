/*
 * Three news callbacks, each given one untyped data object.
 */
package com.neusoft.ssp.api;

public interface TT_NEWS_RequestListener {

	public void notifyTTNewsType(Object data);

	public void notifyTTNewsListByType(Object data);

	public void notifyNewsDetialImage(Object data);
}
