package com.neusoft.ssp.downloadfile;

/**
 * Answer of DownLoadApi.WhetherActivation; called on a worker thread.
 */
public interface RefListener {
    /** The server accepted the activation. */
    void onSuccess(String result);

    /** The server refused the activation. */
    void onFailure(String error);

    /** The server could not be asked. */
    void onException(String error);
}
