// Stand-in for the usage-report client library (an analytics service), which no registry serves:
// keeps the records it is given in memory and sends nothing.
package com.zenlara.qdriver.netty;

import com.neusoft.ssp.downloadfile.bean.AliAppEnd;
import com.neusoft.ssp.downloadfile.bean.AliAppStart;
import com.neusoft.ssp.downloadfile.bean.AliLinkEnd;
import com.neusoft.ssp.downloadfile.bean.AliLinkStart;
import com.neusoft.ssp.downloadfile.bean.AliUseApp;

import java.util.ArrayList;
import java.util.List;

public class QDriverNettyClient {
	private static final QDriverNettyClient INSTANCE = new QDriverNettyClient();
	public final List<Object> records = new ArrayList<Object>();

	public static QDriverNettyClient getInstance() {
		return INSTANCE;
	}

	public synchronized void appStart(AliAppStart record, Object callback) {
		records.add(record);
	}

	public synchronized void appEnd(AliAppEnd record, Object callback) {
		records.add(record);
	}

	public synchronized void linkStart(AliLinkStart record, Object callback) {
		records.add(record);
	}

	public synchronized void linkEnd(AliLinkEnd record, Object callback) {
		records.add(record);
	}

	public synchronized void useApp(AliUseApp record, Object callback) {
		records.add(record);
	}
}
