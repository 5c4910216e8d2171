/*
 * Shows the numbers the user dials most often, built from the device call log. onCreate calls
 * loadData, whose worker thread first runs getData to read outgoing calls newest first, with
 * getPhoto looking up a contact photo for each call. It then runs dealwithData to merge the calls
 * by number into weighted entries and sort them. Finally it sends LOADFINISH to handler, which
 * attaches myListViewAdapter on the UI thread. The worker and the adapter share
 * frequentlycontactsInfos, so the adapter is attached only after that message arrives.
 */
package com.neusoft.hclink.dial;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.hclink.ActivityControl;
import com.neusoft.hclink.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * FrequentlyContacts 常用联系人列表的界面
 */

public class FrequentlyContacts extends Activity {

	/**
	 * Merged and sorted rows the adapter shows, built by dealwithData; each number appears in only
	 * one entry.
	 */
	private List<FrequentlyContactsInfo> frequentlycontactsInfos;
	/**
	 * Raw outgoing calls from getData, newest first, with one entry per call log row; this is the
	 * input to dealwithData.
	 */
	private List<FrequentlyContactsInfo> tempInfos;
	private myListViewAdapter adapter;
	private ListView frequentlycontact_info_listview;
	ImageButton imagebuttonFrequentlyContacts2;
	ImageButton imagebuttonCallLog2;
	ImageButton imagebuttonDial2;
	/**
	 * Message code the worker sends once both lists are ready.
	 */
	protected static final int LOADFINISH = 11;
	private long exitTime = 0;
	/**
	 * Scratch marker for dealwithData: it stays true while the current call's number has matched
	 * no merged entry.
	 */
	boolean flag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dial_frequentlycontacts);
		ActivityControl.getInstance().addActivity(this);

		frequentlycontact_info_listview = (ListView) this
				.findViewById(R.id.frequentlycontacts_info_listview);
		// The adapter is created here but attached only in handler, because getCount reads
		// frequentlycontactsInfos, which does not exist yet.
		adapter = new myListViewAdapter();
		loadData();
	}

	private void loadData() {
		// The queries run off the UI thread; getData must finish before dealwithData reads
		// tempInfos.
		new Thread() {
			public void run() {
				getData();
				dealwithData();
				Message msg = Message.obtain();
				msg.what = LOADFINISH;
				handler.sendMessage(msg);
			}
		}.start();

	}

	private void getData() {
		tempInfos = new ArrayList<FrequentlyContactsInfo>();

		// Columns are number, cached name, type, date and duration, in that order; the indexes 0
		// to 4 below depend on it.
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE,
						CallLog.Calls.DURATION }, null, null, "date DESC"); // 按时间倒序排序
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				FrequentlyContactsInfo info = new FrequentlyContactsInfo();
				cursor.moveToPosition(i);
				String phoneNumber = cursor.getString(0);
				String contactName = cursor.getString(1);
				// Type 2 equals CallLog.Calls.OUTGOING_TYPE.
				int calltype = cursor.getInt(2);
				long durationtime = cursor.getLong(4);

				// DATE holds epoch milliseconds; it is read as a string, parsed, and formatted in
				// the device's default time zone.
				String calltime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(Long.parseLong(cursor.getString(3))));

				// 只统计拨出的电话
				if (calltype == 2) {
					// The photo lookup, up to three queries, runs for every outgoing row,
					// including repeated calls to the same number.
					info.setmContactsBitmap(getPhoto(phoneNumber));
					info.setmContactsName(contactName);
					info.setmContactsNumber(phoneNumber);
					info.setmContactsCalltime(calltime);
					tempInfos.add(info);
				}

			}
			cursor.close();
		}

	}

	/**
	 * Resolves a number to a contact photo in three steps: a phone lookup for the contact id, the
	 * contact row for its photo id, then the data row for the image bytes. It returns null when a
	 * step finds nothing.
	 */
	public Bitmap getPhoto(String mNumber) {
		// Stays Long.MIN_VALUE when no contact matches, so the next selection finds no row,
		// photo_id stays null and the method returns null.
		Long contactId = Long.MIN_VALUE;
		Uri localUri2 = Uri.parse("content://com.android.contacts/"
				+ "data/phones/filter/" + Uri.encode(mNumber));
		Cursor cursordialed = this.getContentResolver().query(localUri2, null,
				null, null, null);
		if (cursordialed == null) {
			return null;
		} else {
			if (cursordialed.getCount() > 0) {
				cursordialed.moveToFirst();
				contactId = cursordialed.getLong(cursordialed
						.getColumnIndex(Phone.CONTACT_ID));
			}
			cursordialed.close();

			String selection = ContactsContract.Contacts._ID + " = "
					+ contactId;

			Cursor cursor = this.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, selection,
					null, null);

			String photo_id = null;
			if (cursor == null) {
				return null;
			} else {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					photo_id = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

				}
				cursor.close();
			}

			// A contact without a picture has a null PHOTO_ID.
			if (photo_id == null) {
				return null;
			} else {

				Bitmap face = null;

				String selection1 = ContactsContract.Data._ID + " = "
						+ photo_id;

				Cursor cursor1 = this
						.getContentResolver()
						.query(ContactsContract.Data.CONTENT_URI,
								new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
								selection1, null, null);

				if (cursor1 == null) {
					return null;
				} else {

					cursor1.moveToFirst();
					byte[] photodata = cursor1.getBlob(0);

					cursor1.close();
					if (photodata == null) {
						return null;
					} else {
						// decodeByteArray returns null for bytes it cannot decode, so face may
						// still be null.
						face = BitmapFactory.decodeByteArray(photodata, 0,
								photodata.length);
					}
				}
				return face;
			}

		}
	}

	/**
	 * Merges tempInfos by exact number string. Each distinct number gets a weight equal to its
	 * count of outgoing calls. It keeps the name, photo and time of its first occurrence, which is
	 * the latest call because tempInfos is newest first. For example, calls A, B, A give A weight
	 * 2 and B weight 1.
	 */
	private void dealwithData() {

		frequentlycontactsInfos = new ArrayList<FrequentlyContactsInfo>();
		for (int i = 0; i < tempInfos.size(); i++) {
			flag = true;
			FrequentlyContactsInfo info = new FrequentlyContactsInfo();
			if (frequentlycontactsInfos.size() == 0) {
				info.setmContactsName(tempInfos.get(i).getmContactsName());
				info.setmContactsNumber(tempInfos.get(i).getmContactsNumber());
				info.setmContactsWeight(1);
				info.setmContactsBitmap(tempInfos.get(i).getmContactsBitmap());
				info.setmContactsCalltime(tempInfos.get(i)
						.getmContactsCalltime());
				frequentlycontactsInfos.add(info);
			} else {
				// Numbers in the merged list are unique, since an entry is added only when no
				// match was found, so at most one weight is incremented here.
				for (int j = 0; j < frequentlycontactsInfos.size(); j++) {
					if (tempInfos.get(i).getmContactsNumber()
							.equals(frequentlycontactsInfos.get(j).getmContactsNumber())) {
						flag = false;
						frequentlycontactsInfos.get(j).setmContactsWeight(
								frequentlycontactsInfos.get(j)
										.getmContactsWeight() + 1);
					}
				}
				if (flag) {
					info.setmContactsName(tempInfos.get(i).getmContactsName());
					info.setmContactsNumber(tempInfos.get(i)
							.getmContactsNumber());
					info.setmContactsWeight(1);
					info.setmContactsBitmap(tempInfos.get(i)
							.getmContactsBitmap());

					info.setmContactsCalltime(tempInfos.get(i)
						.getmContactsCalltime());
					frequentlycontactsInfos.add(info);
				}
			}
		}

		// 按权值从高到低排序，权值相同按号码排序
		Comparator<FrequentlyContactsInfo> cmp = new Comparator<FrequentlyContactsInfo>() {
			public int compare(FrequentlyContactsInfo lhs,
					FrequentlyContactsInfo rhs) {

				// Orders by higher weight first: for lhs weight 1 and rhs weight 3 the result is
				// 2, so lhs sorts after rhs. Equal weights fall back to ascending string order of
				// the numbers.
				if (lhs.getmContactsWeight() != rhs.getmContactsWeight()) {
					return rhs.getmContactsWeight() - lhs.getmContactsWeight();
				} else {
					return lhs.getmContactsNumber().compareTo(
							rhs.getmContactsNumber());
				}
			}

		};
		Collections.sort(frequentlycontactsInfos, cmp);
	}


	/**
	 * Created during construction on the UI thread, so handleMessage runs there, where views may
	 * be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == LOADFINISH) {
				// Attaching makes the list call getCount and getView on the finished data.
				frequentlycontact_info_listview.setAdapter(adapter);
			}
		}
	};

	/**
	 * Keeps a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_name, tv_number;
		TextView tv_calltime;
		ImageButton btn_call;
		ImageView iv_icon;
	}

	private class myListViewAdapter extends BaseAdapter {

		protected static final String TAG = "myListViewAdapter";

		@Override
		public int getCount() {

			return frequentlycontactsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewhHolder = null;
			View view = null;
			// Inflates a new row when there is nothing to recycle, or when the recycled view is a
			// bare TextView without a holder tag.
			if (convertView == null || convertView instanceof TextView) {
				view = View
						.inflate(FrequentlyContacts.this.getApplicationContext(),
								R.layout.dial_frequentlycontacts_item_info,
								null);
				viewhHolder = new ViewHolder();
				viewhHolder.tv_name = (TextView) view
						.findViewById(R.id.frequentlycontacts_item_info_name);
				viewhHolder.tv_number = (TextView) view
						.findViewById(R.id.frequentlycontacts_item_info_number);
				viewhHolder.tv_calltime = (TextView) view
						.findViewById(R.id.frequentlycontacts_item_info_calltime);
				viewhHolder.btn_call = (ImageButton) view
						.findViewById(R.id.frequentlycontacts_item_info_call);
				viewhHolder.iv_icon = (ImageView) view
						.findViewById(R.id.frequentlycontacts_item_info_face);
				view.setTag(viewhHolder);
			} else {
				view = convertView;
				viewhHolder = (ViewHolder) view.getTag();
			}

			final FrequentlyContactsInfo info = frequentlycontactsInfos
					.get(position);
			viewhHolder.tv_name.setText(info.getmContactsName());
			viewhHolder.tv_number.setText(info.getmContactsNumber());
			viewhHolder.tv_calltime.setText(info.getmContactsCalltime());

			if (info.getmContactsBitmap() != null) {

				viewhHolder.iv_icon.setImageBitmap(info.getmContactsBitmap());

			} else {
				viewhHolder.iv_icon.setImageResource(R.drawable.dial_face);
			}
			// A fresh listener is set on every bind and captures this position's info, so a
			// recycled row calls the number it currently shows.
			viewhHolder.btn_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// ACTION_CALL places the call directly instead of opening the dialer; the URI
					// is tel: followed by the raw number.
					intent.setAction("android.intent.action.CALL");
					intent.setData(Uri.parse("tel:" + info.getmContactsNumber()));
					FrequentlyContacts.this.startActivity(intent);
				}
			});

			// Rows 0, 2, 4 and so on get bg_1, and odd rows get bg_2.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.drawable.item_info_bg_1);
			} else {
				view.setBackgroundResource(R.drawable.item_info_bg_2);
			}

			return view;
		}	

	}
}
