package com.neusoft.ssp.downloadfile;

import com.google.gson.Gson;
import com.neusoft.ssp.downloadfile.bean.WhetherActivationTemp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the licence server for one car (factory and type): whether the app is disabled for
 * it, and whether the car's activation is accepted.
 * GET  URL_SERVER/disable?vehicleFactoryName=F&vehicleType=T -> "true" (disabled) or "false";
 * POST URL_SERVER/activation?vehicleFactoryName=F&vehicleType=T, body the JSON of a
 * WhetherActivationTemp -> "true" (activated), any other text refused.
 */
public class DownLoadApi {
    /** Licence server base such as "http://host:port"; no default host. */
    public static String URL_SERVER = "";

    private final String vehicleFactoryName;
    private final String vehicleTypeName;

    public DownLoadApi(String vehicleFactoryName, String vehicleTypeName) {
        this.vehicleFactoryName = vehicleFactoryName;
        this.vehicleTypeName = vehicleTypeName;
    }

    public void getDisableValue(final DownLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = request("/disable", null);
                } catch (IOException e) {
                    listener.onFailure(e.toString());
                    return;
                }
                listener.onSuccess(result);
            }
        }).start();
    }

    public void WhetherActivation(final WhetherActivationTemp template, final RefListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = request("/activation", new Gson().toJson(template));
                } catch (IOException e) {
                    listener.onException(e.toString());
                    return;
                }
                if (Boolean.parseBoolean(result)) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(result);
                }
            }
        }).start();
    }

    /** GET, or POST of a JSON body; returns the trimmed text of a 200 answer. */
    private String request(String path, String json) throws IOException {
        String url = URL_SERVER + path + "?vehicleFactoryName=" + URLEncoder.encode(String.valueOf(vehicleFactoryName), "UTF-8")
                + "&vehicleType=" + URLEncoder.encode(String.valueOf(vehicleTypeName), "UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        if (json != null) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = con.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
        }
        int code = con.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
        }
        InputStream in = con.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toString("UTF-8").trim();
    }
}
