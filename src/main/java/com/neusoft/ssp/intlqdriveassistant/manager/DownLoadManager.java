/*
 * Runs one HTTP download on a background thread and relays its progress to an xutils
 * ProgressCallback through a main-looper Handler, so each callback runs on the UI thread. downLoad
 * flags any running task before starting the next, and the volatile current field is the state
 * shared by callers and worker threads. A task posts onStarted, then onLoading at each
 * whole-percent change, then one of onSuccess, onCancelled or onError, and onFinished last.
 * Cancelling only sets a flag the read loop checks between chunks.
 */
package com.neusoft.ssp.intlqdriveassistant.manager;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.neusoft.ssp.intlqdriveassistant.base.BaseActivity;
import com.neusoft.ssp.intlqdriveassistant.entity.CarSysEntity;

import org.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one package at a time over HTTP into generatePath(factory, type, sys)/fileName and
 * reports to xutils-style callbacks on the main thread.
 */
public class DownLoadManager {
    private static DownLoadManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The running task or null; volatile because downLoad and cancel set it on the caller's thread
     * while the worker clears it on its own.
     */
    private volatile Task current;

    /** One manager for the app, whichever screen asks. */
    public static synchronized DownLoadManager getInstance(BaseActivity activity) {
        if (instance == null) {
            instance = new DownLoadManager();
        }
        return instance;
    }

    /** type 0: phone package, 1: car package. */
    public void downLoad(CarSysEntity pkg, Callback.ProgressCallback<File> callback, int type) {
        // The old thread finishes its current read, then posts onCancelled and onFinished to its
        // own callback.
        cancel();
        File dir = new File(generatePath(pkg.getCarFactory(), pkg.getCarType(), type));
        current = new Task(pkg.getUrl(), new File(dir, pkg.getFileName()), callback);
        new Thread(current, "DownLoadManager").start();
    }

    /** Stops the running download; its callback gets onCancelled and onFinished. */
    public void cancel() {
        // Reads the field once, so the null check and the flag act on the same task even if the
        // worker clears it meanwhile.
        Task task = current;
        if (task != null) {
            // Nothing interrupts a blocked connect or read; the worker sees the flag at its next
            // loop check.
            task.cancelled = true;
            current = null;
        }
    }

    /** <sd>/Qdrive/car/factory/carType for a car package, <sd>/Qdrive/phone/factory/carType for the phone's. */
    public String generatePath(String factory, String carType, int type) {
        // Type 1 gives the car folder and any other value the phone's, e.g. factory F, car type T,
        // type 1 gives <sd>/Qdrive/car/F/T.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Qdrive/"
                + (type == 1 ? "car" : "phone") + "/" + factory + "/" + carType;
    }

    /** Deletes a file or a folder with all it holds. */
    public boolean DeleteFolder(String path) {
        return delete(new File(path));
    }

    /**
     * Depth first: listFiles is null for a plain file, so only the file is deleted; the result is
     * the top-level delete's alone, so one stuck child makes a folder return false.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private class Task implements Runnable {
        final String url;
        final File file;
        final Callback.ProgressCallback<File> callback;
        volatile boolean cancelled;

        Task(String url, File file, Callback.ProgressCallback<File> callback) {
            this.url = url;
            this.file = file;
            this.callback = callback;
        }

        @Override
        public void run() {
            post(new Runnable() {
                public void run() {
                    callback.onStarted();
                }
            });
            try {
                file.getParentFile().mkdirs();
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                // getResponseCode opens the connection; any code but 200 is thrown and reaches
                // onError.
                int code = con.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    con.disconnect();
                    throw new java.io.IOException("HTTP " + code + " " + url);
                }
                // The value is -1 when the server sends no length; the total > 0 guard then skips
                // every onLoading.
                final long total = con.getContentLength();
                InputStream in = con.getInputStream();
                OutputStream out;
                try {
                    out = new FileOutputStream(file);
                } catch (java.io.IOException e) {
                    in.close();
                    con.disconnect();
                    throw e;
                }
                try {
                    byte[] buf = new byte[8192];
                    // Shadows the outer current field; this one counts bytes written.
                    long current = 0;
                    int percent = -1;
                    for (int n; !cancelled && (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        current += n;
                        // Posts only on a new whole percent: total 100000 with full 8192-byte
                        // reads gives 8192*100/100000 = 8, then 16 and so on, at most 101 posts
                        // per file.
                        if (total > 0 && current * 100 / total != percent) {
                            percent = (int) (current * 100 / total);
                            // Copies the count into a final so the posted Runnable reports this
                            // chunk's value.
                            final long done = current;
                            post(new Runnable() {
                                public void run() {
                                    callback.onLoading(total, done, true);
                                }
                            });
                        }
                    }
                } finally {
                    // Releases the file, stream and connection even when a read or write fails,
                    // before the catch reports it.
                    out.close();
                    in.close();
                    con.disconnect();
                }
                // A cancelled task leaves the partial file on disk and reports onCancelled instead
                // of onSuccess.
                if (cancelled) {
                    post(new Runnable() {
                        public void run() {
                            callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                        }
                    });
                } else {
                    post(new Runnable() {
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                }
            } catch (final Exception e) {
                Log.e("DownLoadManager", "download " + url + ": " + e);
                post(new Runnable() {
                    public void run() {
                        // The flag is read when this runs on the main thread, so a failure after
                        // cancel is reported as a cancel, not an error.
                        if (cancelled) {
                            callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                        } else {
                            callback.onError(e, false);
                        }
                    }
                });
            }
            // Posted after the outcome on every path through the try; the Handler keeps posting
            // order.
            post(new Runnable() {
                public void run() {
                    callback.onFinished();
                }
            });
            // Clears the field only when no newer task has replaced it.
            if (current == this) {
                current = null;
            }
        }

        private void post(Runnable r) {
            mainHandler.post(r);
        }
    }
}
