/*
 * Shows progress while the link package is pushed to the head unit, driven by two broadcasts
 * alone. The receiver is registered in onCreate and removed in onDestroy, so it listens for the
 * activity's whole life, including while the screen is stopped.
 */
package com.neusoft.ssp.intlqdriveassistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;

/**
 * Link upgrade (opened on "actionupdate"): shown while the phone pushes the link package to the
 * head unit; closes on "finishlinking" and shows the error on "actionupdateerror".
 */
public class ActLLSJ extends BaseActivity {
    private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The end action closes the screen; the error action keeps it open so the message
            // stays readable.
            if ("finishlinking".equals(intent.getAction())) {
                finish();
            } else if ("actionupdateerror".equals(intent.getAction())) {
                // Hides the spinner before swapping the text, so the screen no longer looks busy
                // once the upgrade has failed.
                findViewById(R.id.qd_llsj_progress).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.qd_llsj_tv)).setText(R.string.qd_llsj_error);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qd_act_llsj);
        IntentFilter filter = new IntentFilter();
        filter.addAction("finishlinking");
        filter.addAction("actionupdateerror");
        registerReceiver(upgradeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; without it the receiver outlives the destroyed
        // activity.
        unregisterReceiver(upgradeReceiver);
    }
}
