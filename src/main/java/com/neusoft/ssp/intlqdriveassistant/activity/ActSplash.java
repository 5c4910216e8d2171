/*
 * Holds the splash layout for SPLASH_MS, then opens ActMain and finishes itself so back does not
 * return here.
 */
package com.neusoft.ssp.intlqdriveassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.neusoft.ssp.intlqdriveassistant.ActMain;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;

/**
 * The launcher: shows the app's icon and name, then opens ActMain.
 */
public class ActSplash extends BaseActivity {
    /** How long the splash stays, in ms. */
    public static final long SPLASH_MS = 1000;
    private final Handler handler = new Handler();
    private final Runnable openMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(ActSplash.this, ActMain.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qd_act_splash);
        handler.postDelayed(openMain, SPLASH_MS);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending open, so leaving early does not start ActMain from a destroyed screen,
        // and a recreated splash does not start it twice.
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
