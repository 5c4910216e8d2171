// Stand-in for the data-collection library (an analytics service), which no registry serves.
package com.ssplink.datacollect.data;

public class DataCollectService {
	public static boolean isUpload;
}
