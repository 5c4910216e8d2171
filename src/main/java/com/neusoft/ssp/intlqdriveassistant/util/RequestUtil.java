/*
 * Wraps Volley to build HTTP requests and add them to the request queue that MApplication holds.
 * The GET method and the POST method that takes a JSONObject both put their parameters into the
 * URL query string. Both hand the response string, or the error, to an MResponseListener. The form
 * method instead encodes a map as a multipart/form-data body and reports through Volley's own JSON
 * listeners. Every method only enqueues its request, so callers get results later through the
 * listeners. The nested JsonObjectRequest subclass decodes response bytes as UTF-8 JSON.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil {

    /**
     * Shared instance, created on the first getInstance call; the class keeps no other state.
     */
    private static RequestUtil requestutil;

    public static RequestUtil getInstance(){
        if(requestutil==null){
            requestutil=new RequestUtil();
        }
        return requestutil;
    }

    /**
     * Builds a query-string URL from params and enqueues a GET. The response string or the
     * VolleyError is passed unchanged to listener. An empty or null url returns without calling
     * the listener at all.
     */
    public void volleyStringGet(String url, final Map<String,String> params, Context context, final MResponseListener<String> listener){
        if(TextUtils.isEmpty(url)){
            return;
        }

        // The "?" is appended even when params is null or empty, so such a call requests "url?".
        String murl=new String(url+"?");
        int count=0;
        if(params!=null&&params.size()!=0){
            Iterator<String> iterator=params.keySet().iterator();
            while(iterator.hasNext()){
                String key=iterator.next();
                // The first pair follows "?" directly and later pairs get "&": {k1=v1, k2=v2}
                // gives "url?k1=v1&k2=v2", in the map's iteration order. Values are URL-encoded,
                // keys are joined as they are.
                if(count==0){
                    murl+=key+"="+Uri.encode(params.get(key));
                }else{
                    murl+="&"+key+"="+Uri.encode(params.get(key));
                }
                count++;
            }
        }
        Log.e("DTQ","murl = "+murl);
        StringRequest stringRequest=new StringRequest(
                Request.Method.GET,
               murl ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        listener.onResponse(s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        listener.onErrorResponse(volleyError);
                    }
                });
        // This request keeps Volley's default retry policy, unlike the two POST methods below,
        // which set a 30-second timeout.
        MApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Checks connectivity first. When there is no network it shows a toast and calls
     * listener.onErrorResponse with null, so listeners must accept a null error. An empty url then
     * returns with no callback at all.
     */
    public void volleyStringPost(String url, Context context, final JSONObject params, final MResponseListener<String> listener){
        if(!MPhoneUtil.getInstance().isNetworkAvailable(context)){
            Toast.makeText(context, R.string.wufalianjiewangluo, Toast.LENGTH_SHORT).show();
            listener.onErrorResponse(null);
            return;
        }

        if(TextUtils.isEmpty(url)){
            return;
        }
        String murl=new String(url);
        // params must be non-null. Its JSON text is URL-encoded into the query string after
        // "?params=", and no request body is sent.
        murl+="?params="+Uri.encode(params.toString());

        Log.e("phoneversion","murl:"+murl);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                murl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        listener.onResponse(s);
                    }
                } ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        listener.onErrorResponse(volleyError);
                    }
                });
        // The first attempt times out after 30000 ms, and one retry is allowed. The backoff
        // multiplier of 1.0 raises the retry's timeout to 30000 + 30000 * 1.0 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        MApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Sends params as a multipart/form-data body and parses the reply as JSON. Because getBody is
     * overridden, the empty jsonObject given to the constructor is never sent. params is read only
     * when Volley asks for the body, so it must stay non-null until then.
     */
    public void requestPostForm(String murl,final HashMap<String,String> params,com.android.volley.Response.Listener<JSONObject> responseListener,com.android.volley.Response.ErrorListener errorListener){
        JSONObject jsonObject=new JSONObject();
        JsonObjectRequest request=new JsonObjectRequest(
                Request.Method.POST,
                murl,
                jsonObject,
                responseListener,
                errorListener){

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return volleyError;
            }

            private final String twoHyphens = "--";
            private final String lineEnd = "\r\n";
            // This boundary is shared by getBody and getBodyContentType. Each part starts with
            // "--" plus the boundary, and the body ends with "--" + boundary + "--".
            private final String boundary = "--------#HduinClient5258RedHome";

            @Override
            public byte[] getBody() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);

                try {
                    Set<Map.Entry<String, String>> mapset=params.entrySet();
                    for(Map.Entry<String,String> map:mapset){
                        Log.e("chuancan",map.getKey()+map.getValue());
                        dos.writeBytes(twoHyphens + boundary + lineEnd);
                        // Each entry is written as "Content-Disposition: form-data; name="key"",
                        // a blank line, then the value followed by CRLF.
                        dos.writeBytes("Content-Disposition: form-data; name=\""+map.getKey()+"\""+lineEnd+lineEnd+map.getValue());
                        dos.writeBytes(lineEnd);
                    }
                    // Closing delimiter. Without it the server cannot tell where the last part
                    // ends.
                    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                } catch (IOException e) {
                    // If an IOException occurs, the bytes written so far are still returned as the
                    // body.
                    e.printStackTrace();
                }

                byte[] multipartbody = bos.toByteArray();
                return multipartbody;
            }

            @Override
            public String getBodyContentType() {
                // Must use the same boundary string as getBody, or the server cannot split the
                // parts.
                return "multipart/form-data;boundary="+boundary;
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                // Logs the parsed JSON, then lets the superclass pass it to responseListener.
                Log.e("vollyresponse",response.toString());
                super.deliverResponse(response);
            }
        };

        // Same 30000 ms timeout, one-retry policy as volleyStringPost.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        MApplication.getInstance().addToRequestQueue(request);
    }
    /**
     * JsonObjectRequest variant that always decodes the body as UTF-8, whatever charset the
     * response declares. If the text is not valid JSON, it reports a ParseError.
     */
    private class mJsonRequest extends JsonObjectRequest {

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Adds an entry to the response's header map. HttpHeaderParser.parseCacheHeaders
                // below then sees it along with the server's headers.
                response.headers.put("HTTP.CONTENT_TYPE", "utf-8");
                String jsonString = new String(response.data, "utf-8");
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        public mJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }

        public mJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(url, jsonRequest, listener, errorListener);
        }
    }
    /**
     * Callback pair used by volleyStringGet and volleyStringPost. onErrorResponse can receive null
     * when volleyStringPost finds no network.
     */
    public interface MResponseListener<T> {

        public void onResponse(T response);

        public void onErrorResponse(VolleyError error);
    }
}
