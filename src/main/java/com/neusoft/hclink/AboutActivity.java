package com.neusoft.hclink;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.hclink.aoa.HCLink;

/**
 * About page opened from SetPage: the link library's version and the app's version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hclink_about);
        ActivityControl.getInstance().addActivity(this);

        String appVersion;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = null;
        }
        ((TextView) findViewById(R.id.about_hclink_version))
                .setText(getString(R.string.about_hclink_version, HCLink.getVersion()));
        ((TextView) findViewById(R.id.about_app_version))
                .setText(getString(R.string.about_app_version, appVersion));
    }
}
