// Stand-in for the data-collection library (an analytics service), which no registry serves:
// the ids stamped on each record.
package com.ssplink.datacollect.take;

public class Param {
	public static String HUID = "";
	public static String APPID = "";
	public static String MODELS = "";
	public static String FACTORY = "";
	public static String sessionId = "";
}
