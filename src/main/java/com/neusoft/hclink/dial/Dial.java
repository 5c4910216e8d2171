package com.neusoft.hclink.dial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.hclink.ActivityControl;
import com.neusoft.hclink.R;

/**
 * Dial 拨号盘: the keys build a number, the call button dials it.
 */
public class Dial extends Activity {

	private TextView numberView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_dial);
		ActivityControl.getInstance().addActivity(this);
		numberView = (TextView) findViewById(R.id.dial_number);
	}

	/** A key of the pad (android:onClick in the layout). */
	public void onDigit(View v) {
		numberView.append(((Button) v).getText());
	}

	public void onDelete(View v) {
		CharSequence number = numberView.getText();
		if (number.length() > 0) {
			numberView.setText(number.subSequence(0, number.length() - 1));
		}
	}

	/** Places the call directly, as FrequentlyContacts does (needs CALL_PHONE). */
	public void onCall(View v) {
		String number = numberView.getText().toString();
		if (number.length() > 0) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.fromParts("tel", number, null));
			startActivity(intent);
		}
	}
}
