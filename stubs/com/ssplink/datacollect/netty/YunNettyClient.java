// Stand-in for the data-collection library (an analytics service), which no registry serves:
// the collection server's address, never contacted.
package com.ssplink.datacollect.netty;

public class YunNettyClient {
	public static String YUN_HOST = "";
	public static int YUN_PORT;
}
