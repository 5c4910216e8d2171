package com.neusoft.ssp.intlqdriveassistant.activity;

import android.os.Bundle;

import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;
import com.neusoft.ssp.intlqdriveassistant.fragment.FragAbout;

/**
 * The about page, opened from the settings tab; FragAbout draws it and its back button closes it.
 */
public class ActAbout extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qd_act_about);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.qd_act_about_fl, new FragAbout()).commit();
        }
    }
}
