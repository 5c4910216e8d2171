/*
 * Holds the two server endpoint strings and sets them at runtime. skipServiceAddress chooses one
 * of two base URLs by checking whether a marker file exists on external storage. It stores that
 * URL in Constant.URL_INUSE and derives URL_GET_VERSION and URLAPPLIST from it. Both fields stay
 * empty until skipServiceAddress has run.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.os.Environment;
import android.util.Log;

import com.neusoft.ssp.intlqdriveassistant.Constant;

import java.io.File;

public class MUrls {
	/**
	 * 客户端检测版本更新的地址
	 */
	public static String URL_GET_VERSION = "";
	/**
	 * 获取APP列表的地址
	 */
	public static String URLAPPLIST = "";


	/**
	 * Returns the external storage root only while it is mounted, otherwise "".
	 */
	public static String getSDPath(){
		File sdDir = null;
		//判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if  (sdCardExist) {          
			sdDir = Environment.getExternalStorageDirectory();//获取根目录
		}
		if(sdDir != null){
			return sdDir.toString(); 
		}
		return "";
	}


    public static void skipServiceAddress(){

        // When storage is not mounted, the prefix is "" and the marker path is checked from the
        // filesystem root.
        String skipUrl = getSDPath() + "/phoneassis/jwcl_zh";
        File skipFile = new File(skipUrl);
        try{
            // A missing marker file selects the first base URL; its presence selects the second.
            if (!skipFile.exists()) {
				Log.e("DTQ","正式服");
                Constant.URL_INUSE = "http://prod-server.example:8100";
				URLAPPLIST = Constant.URL_INUSE + "/ssplink/list_get";
				URL_GET_VERSION = Constant.URL_INUSE + "/ssplink/findapp_get";
            } else {
                Log.e("DTQ","测试服");
                Constant.URL_INUSE = "http://10.10.94.46:8081";
                URL_GET_VERSION = Constant.URL_INUSE + "/ssplink/findapp_get";
                URLAPPLIST = Constant.URL_INUSE + "/ssplink/list_get";
            }
        }catch (Exception e){
            // On an exception only Constant.URL_INUSE changes; the two endpoint fields keep
            // whatever they held before.
            Constant.URL_INUSE = "http://10.10.94.46:8081";
            e.printStackTrace();
        }
    }
}
