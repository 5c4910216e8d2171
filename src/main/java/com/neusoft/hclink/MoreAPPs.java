package com.neusoft.hclink;

import android.app.Activity;
import android.os.Bundle;

/**
 * "More apps" page opened from SetPage; it has no list to show yet.
 */
public class MoreAPPs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hclink_more_apps);
        ActivityControl.getInstance().addActivity(this);
    }
}
