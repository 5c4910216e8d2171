/*
 * A single callback that hands over map data as an untyped object.
 */
package com.neusoft.ssp.api;

public interface NAVI_RequestListener {

	public void notifyGetMapData(Object data);
}
