/*
 * Test screen that shows an empty layout, scans the installed apps through the shared core
 * instance, logs how many were found, and then opens one fixed package through gotoApk.
 */
package com.neusoft.ssp.assistant.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.FrameLayout;

import com.android.volley.R;
import com.neusoft.ssp.api.AppInfoItem;

import java.util.List;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));

        AssistantCoreApi coreApi = AssistantCoreApi.getInstance(this);
        List<AppInfoItem> list = coreApi.getAllApp();
        Log.v("[ssp_link]","list:"+list.size());

        Log.v("xy", "gotoAPK START");
        coreApi.gotoApk("com.sdu.didi.psnger");
        Log.v("xy", "gotoAPK END");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.neusoft.ssp.intlqdriveassistant.R.menu.main, menu);
        return true;
    }

}
