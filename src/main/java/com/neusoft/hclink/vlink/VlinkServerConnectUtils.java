/*
 * Base class that posts data to the server and reports the network state. postRequest DES-encrypts
 * the payload, signs it with Utils.sign and sends it as a UTF-8 form POST with params, type, sign
 * and bid fields. It returns the body of a 200 reply, SERVER_REFUSED on an I/O error, and null in
 * the other failure cases. getAPNType classifies the active connection, and postRequest sends
 * nothing when there is none.
 */
package com.neusoft.hclink.vlink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.neusoft.hclink.aoa.HCLinkLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VlinkServerConnectUtils {
    protected static final int APN_TYPE_NET = 3;
    protected static final int APN_TYPE_WAP = 2;
    protected static final int APN_TYPE_WIFI = 1;
    protected static final int APN_TYPE_NO = -1;
    private static final String TAG = "VlinkServerConnectUtils";
    protected static final String POST_TYPE_OTHER = "2";
    protected static final String POST_TYPE_AES = "1";
    protected static final String POST_BID_HCLINK = "hclink";
    private static final String POST_PARAMS = "params";
    private static final String POST_BID = "bid";
    private static final String POST_TYPE = "type";
    private static final String POST_SIGN = "sign";
    /**
     * In milliseconds, used for both the connect and the socket read timeout, so each of the two
     * can wait up to a minute.
     */
    private static final int TIMEOUT = 60000;
    /**
     * Kept as a string so it travels the same path as the numeric status strings that
     * VlinkServerClient parses.
     */
    protected static final String SERVER_REFUSED = "-1";
    protected static final String RESPONSE_STATUS = "status";
    protected static final String RESPONSE_RESULT = "result";
    public static final String RESPONSE_RESULT_APPID = "appId";
    public static final String RESPONSE_RESULT_VERSION = "version";
    public static final String RESPONSE_RESULT_URL = "url";
    private Context sysContext;
    protected VlinkServerConnectUtils(Context context) {
        this.sysContext = context;
    }
    /**
     * If DES.encrypt throws, the exception is only printed and null is returned, and that null
     * then goes to Utils.sign and the form entity.
     */
    private String encoded(String param, String key){
        String prm = null;
        try {
            prm = DES.encrypt(param, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prm;
    }

    /**
     * Works the same way as encoded: a failed decryption is printed and gives null.
     */
    protected String decoded(String param, String key) {
        String result = null;
        try {
            result = DES.decrypt(param, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected JSONObject getJSON(String result) throws JSONException {
        return new JSONObject(result);
    }

    @SuppressLint("DefaultLocale")
    protected String postRequest(String url, String uploadInfo){
        // A null url or payload, or no active network, returns null before any encryption, so
        // callers treat it like a missing reply.
        if (url == null || uploadInfo == null) {
            return null;
        }
        if (getAPNType(this.sysContext) == APN_TYPE_NO) {
            HCLinkLog.i(TAG, "can't connect internet");
            return null;
        }
        NameValuePair type = new BasicNameValuePair(POST_TYPE, POST_TYPE_OTHER);
        NameValuePair bid = new BasicNameValuePair(POST_BID, POST_BID_HCLINK);
        // The signature is computed over the encrypted text, so the sign field covers exactly what
        // is sent under params.
        uploadInfo = this.encoded(uploadInfo, "DES_KEY_");
        String sign = Utils.sign(uploadInfo, POST_BID_HCLINK);
        NameValuePair signPair = new BasicNameValuePair(POST_SIGN, sign);
        NameValuePair params = new BasicNameValuePair(POST_PARAMS, uploadInfo);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(params);
        list.add(type);
        list.add(signPair);
        list.add(bid);
        HttpResponse httpResponse = null;
        // A new client is created on every call, and every exit path shuts down its connection
        // manager.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            UrlEncodedFormEntity requestHttpEntity = new UrlEncodedFormEntity(list, "UTF-8");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(requestHttpEntity);
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
            httpResponse = httpClient.execute(httpPost);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return SERVER_REFUSED;
        }
        String mValue = null;
        if (httpResponse != null) {
            int code = httpResponse.getStatusLine().getStatusCode();
            // Any status other than 200, or a failure while reading the body, leaves mValue null.
            if (code == HttpStatus.SC_OK) {
                try {
                    HttpEntity response = httpResponse.getEntity();
                    mValue = EntityUtils.toString(response, HTTP.UTF_8);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        httpClient.getConnectionManager().shutdown();
        return mValue;
    }

    @SuppressLint("DefaultLocale")
    protected static int getAPNType(Context context) {
        int type = APN_TYPE_NO;
        if (context == null) {
            return type;
        }
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null context or no active network gives APN_TYPE_NO (-1).
        NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
        if (mobNetInfo == null) {
            return type;
        }
        int nType = mobNetInfo.getType();
        // A mobile connection is NET (3) when its APN extra info matches the literal below,
        // ignoring case, and WAP (2) otherwise. WiFi is 1, and any other type, for example
        // ethernet, stays NO.
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String apn = mobNetInfo.getExtraInfo();
            if (apn != null && apn.toLowerCase().equals("cmnet")) {
                type = APN_TYPE_NET;
            } else {
                type = APN_TYPE_WAP;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            type = APN_TYPE_WIFI;
        }
        return type;
    }

    protected static boolean isEmptyString(String str) {
        // Only null and "" count as empty; a string of spaces does not.
        return str == null || "".compareTo(str) == 0;
    }

}
