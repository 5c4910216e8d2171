// Stand-in for the data-collection library (an analytics service), which no registry serves: a record.
package com.ssplink.datacollect.netty.bean;

public class AppOn {
	public String appId, appVer, brand, bTMac, operators, oS, oSVer, start, userAddr, userId, userName, wMac, hU, models, factory, pver, hver;
}
