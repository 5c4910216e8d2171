/*
 * Holds one row of the frequent-contacts list: name, number, formatted call time, photo, and a
 * weight that counts outgoing calls. Each field has a plain getter/setter pair, except the name
 * setter, which stores a fixed placeholder in place of null.
 */
package com.neusoft.hclink.dial;

import android.graphics.Bitmap;

/**
 * FrequentlyContactsInfo 常用联系人列表的实例类
 */

public class FrequentlyContactsInfo {

	private String mContactsName; // 联系人姓名

	private String mContactsNumber; // 联系人电话号码
	
	private String mContactsCalltime; // 常用联系人呼叫时间
	
	private Bitmap mContactsBitmap; // 联系人头像
	
	private int mContactsWeight; // 联系人权值

	public String getmContactsName() {
		return mContactsName;
	}

	public void setmContactsName(String mContactsName) {
		// Call log rows with no cached name arrive here as null; the placeholder text, meaning
		// "not stored", is shown instead.
		if(mContactsName == null ){
			this.mContactsName = "未储存";
		}
		else{
			this.mContactsName = mContactsName;
		}
		
	}

	public String getmContactsNumber() {
		return mContactsNumber;
	}

	public void setmContactsNumber(String mContactsNumber) {
			this.mContactsNumber = mContactsNumber;
	}
	
	public Bitmap getmContactsBitmap() {
		return mContactsBitmap;
	}

	public void setmContactsBitmap(Bitmap BM) {
		this.mContactsBitmap = BM;
	}
	
	public int getmContactsWeight() {
		return mContactsWeight;
	}

	public void setmContactsWeight(int mContactsWeight) {
		this.mContactsWeight = mContactsWeight;
	}


	public String getmContactsCalltime() {
		return mContactsCalltime;
	}

	public void setmContactsCalltime(String mContactsCalltime) {
		this.mContactsCalltime = mContactsCalltime;
	}

}
