/*
 * Callback interface for calendar requests: start, phone time, the event database, and event
 * database search and its start.
 */
package com.neusoft.ssp.api;

public interface Calendar_RequestListener {
	public void notifyCalendarStart(Object data);
	 
	public void notifyCalendarPhoneTime(Object data);

	public void notifyCalendarEventDB(Object data);
	
	public void notifyCalendarEventDBSearchStart(Object data);
	
	public void notifyCalendarEventDBSearch(Object data);
}
