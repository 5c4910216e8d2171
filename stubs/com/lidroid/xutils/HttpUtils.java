// Stand-in for the xUtils 2 (lidroid) library, which no registry serves: a file download over
// HttpURLConnection on a worker thread, with the result handed to the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * autoResume: continue a partial target file where the server allows a range;
	 * autoRename: rename the file to the name the server gives in Content-Disposition.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		// Unlike xUtils, whose `download` returns an `HttpHandler` that can cancel the transfer
		// and reports progress through `onStart` and `onLoading`, this stub returns nothing and
		// calls only `onSuccess` or `onFailure`.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					long have = file.length();
					if (autoResume && have > 0) {
						con.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int code = con.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
						throw new HttpException("HTTP " + code + " " + con.getResponseMessage());
					}
					InputStream in = con.getInputStream();
					OutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1; ) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					String disposition = con.getHeaderField("Content-Disposition");
					if (autoRename && disposition != null && disposition.contains("filename=")) {
						String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
						File renamed = new File(file.getParentFile(), new File(name).getName());
						if (file.renameTo(renamed)) {
							file = renamed;
						}
					}
					final ResponseInfo<File> info = new ResponseInfo<File>(file);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
