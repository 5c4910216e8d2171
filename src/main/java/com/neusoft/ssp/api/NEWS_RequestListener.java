/*
 * Callback interface for news list requests: new and focus lists, each in top-four and full forms,
 * plus news type.
 */
package com.neusoft.ssp.api;

public interface NEWS_RequestListener {
	
	public void notifyNewsListNewTop4(Object data);
	
	public void notifyNewsListNewAll(Object data);
	
	public void notifyNewsListFocusTop4(Object data);
	
	public void notifyNewsListFocusAll(Object data);
	
	public void notifyNewsType(Object data);
}
