/*
 * Callback pair for a Bluetooth search: each refreshed device list, then the end of the search.
 */
package com.neusoft.ssp.assis2.core;

import java.util.HashMap;
import java.util.List;

/**
 * Bluetooth device search results.
 */
public interface BTLinkListener {
    public void refreshList(List<HashMap<String, Object>> list);
    public void searchFinished();
}
