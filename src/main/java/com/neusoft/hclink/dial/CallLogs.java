package com.neusoft.hclink.dial;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.hclink.ActivityControl;
import com.neusoft.hclink.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CallLogs 通话记录: every call of the phone's call log, newest first, each row with a call button.
 */
public class CallLogs extends Activity {

	private List<FrequentlyContactsInfo> callLogsInfos = new ArrayList<FrequentlyContactsInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_calllogs);
		ActivityControl.getInstance().addActivity(this);
		getData();
		((ListView) findViewById(R.id.calllogs_info_listview)).setAdapter(new CallLogsAdapter());
	}

	private void getData() {
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE },
				null, null, "date DESC");
		if (cursor != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			while (cursor.moveToNext()) {
				FrequentlyContactsInfo info = new FrequentlyContactsInfo();
				info.setmContactsNumber(cursor.getString(0));
				info.setmContactsName(cursor.getString(1));
				info.setmContactsCalltime(format.format(new Date(cursor.getLong(2))));
				callLogsInfos.add(info);
			}
			cursor.close();
		}
	}

	private class CallLogsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return callLogsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return callLogsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: View.inflate(CallLogs.this, R.layout.dial_frequentlycontacts_item_info, null);
			final FrequentlyContactsInfo info = callLogsInfos.get(position);
			((TextView) view.findViewById(R.id.frequentlycontacts_item_info_name)).setText(info.getmContactsName());
			((TextView) view.findViewById(R.id.frequentlycontacts_item_info_number)).setText(info.getmContactsNumber());
			((TextView) view.findViewById(R.id.frequentlycontacts_item_info_calltime)).setText(info.getmContactsCalltime());
			((ImageView) view.findViewById(R.id.frequentlycontacts_item_info_face)).setImageResource(R.drawable.dial_face);
			view.findViewById(R.id.frequentlycontacts_item_info_call).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.CALL");
					intent.setData(Uri.parse("tel:" + info.getmContactsNumber()));
					CallLogs.this.startActivity(intent);
				}
			});
			view.setBackgroundResource(position % 2 == 0 ? R.drawable.item_info_bg_1 : R.drawable.item_info_bg_2);
			return view;
		}
	}
}
