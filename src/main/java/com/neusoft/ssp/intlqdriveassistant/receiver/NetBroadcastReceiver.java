package com.neusoft.ssp.intlqdriveassistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;

/**
 * Network changes (CONNECTIVITY_CHANGE, registered by ActMain): keeps MApplication.mNetWorkState
 * and tells the help page through BaseActivity.evevt.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public interface NetEvevt {
        /** netMobile: -1 no network, 0 mobile, 1 Wi-Fi. */
        void onNetChange(int netMobile);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = getNetWorkState(context);
        if (MApplication.getInstance() != null) {
            MApplication.getInstance().mNetWorkState = state;
        }
        if (BaseActivity.evevt != null) {
            BaseActivity.evevt.onNetChange(state);
        }
    }

    /** -1 no network, 0 mobile, 1 Wi-Fi or any other connected network. */
    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
    }
}
