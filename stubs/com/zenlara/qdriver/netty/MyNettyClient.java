// Stand-in for the usage-report client library (an analytics service), which no registry serves:
// the report server's address, never contacted.
package com.zenlara.qdriver.netty;

public class MyNettyClient {
	public static String NETTY_HOST = "";
	public static int NETTY_PORT;
}
