package com.neusoft.ssp.mobil.lib;

import java.util.List;

/**
 * The head unit's app store list, read with Gson.
 */
public class AppInfoListGson {
	public List<AppInfo> apps;
}
