// Stand-in for the data-collection library (an analytics service), which no registry serves: a record.
package com.ssplink.datacollect.netty.bean;

public class SubAppUse {
	public String appId, hU, factory, models, hUID;
}
