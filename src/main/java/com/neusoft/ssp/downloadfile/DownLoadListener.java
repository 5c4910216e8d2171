package com.neusoft.ssp.downloadfile;

import com.neusoft.ssp.downloadfile.bean.FirstJsonBean;

/**
 * Answer of DownLoadApi.getDisableValue; called on a worker thread.
 */
public interface DownLoadListener {
    void onSuccess(String result);

    void onSuccess(FirstJsonBean bean);

    void onFailure(String message);
}
