package com.neusoft.hclink;

import android.app.Activity;
import android.os.Bundle;

/**
 * Login page opened from SetPage. A plain stand-in: no sign-in service is built in.
 */
public class Login extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hclink_login);
        ActivityControl.getInstance().addActivity(this);
    }
}
