/*
 * Shows the warning layout, then closes itself 500 ms later through a Handler-posted finish on the
 * main thread.
 */
package com.neusoft.ssp.assis2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class WarningActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waring);
		
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WarningActivity.this.finish();
			}
		}, 500);
	}

}
