/*
 * Keeps one shared instance that copies a bundled SQLite file into the app's files directory, then
 * asks a config server whether a newer copy exists and, if so, downloads it, checks its MD5 and
 * moves it into a LinkConfig folder. The static paths are fixed on the first getInstance call,
 * before the constructor runs copyDB and then getVersionAndConfig. The version check and the
 * download run asynchronously; when they finish, dbVersion is raised, and every later openDatabase
 * call uses the downloaded file when dbVersion sorts above localDBVersion. The three getDBInfo
 * overloads each read one row of the linkmanager table into a DBInfo.
 */
package com.neusoft.ssp.qdrive.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.neusoft.ssp.qdrive.DBInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class QD_DBUtil {
    private static final String LinkManagerConfig_NAME = "linkmanager.db3";
    private final String DATABASE_NAME = LinkManagerConfig_NAME;

    /**
     * These three directory paths are defaults; before the first instance is made, getInstance
     * rebuilds them, and the two file paths below, from the running package name.
     */
    private static String DATABASE_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.neusoft.ssp.assistant/files";
    private static String ConfigDownloadPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.neusoft.ssp.assistant/files/DownloadConfig";
    private static String ConfigLinkPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.neusoft.ssp.assistant/files/LinkConfig";

    /**
     * The same database file name in the download folder and in the LinkConfig folder: a download
     * lands in the first and is moved to the second once its checksum matches.
     */
    private static String fileDownPathWithName = ConfigDownloadPath + "/" + LinkManagerConfig_NAME;
    private static String fileLinkPathWithName = ConfigLinkPath + "/" + LinkManagerConfig_NAME;

    /**
     * Column names read from the linkmanager table by the getDBInfo overloads.
     */
    private static final String COLUMN_FACTORYID = "factoryid";
    private static final String COLUMN_TYPEID = "typeid";
    private static final String COLUMN_HUID = "huid";
    private static final String COLUMN_FACTORY = "factory";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_ANDROID = "android";
    private static final String COLUMN_PORT = "port";
    private static final String COLUMN_LINKAPPID = "linkappid";
    private static final String COLUMN_LINKAPPIDTEST = "linkappidtest";
    private static final String COLUMN_SCANKEY = "scankey";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_ICONURL = "iconurl";
    private static final String COLUMN_NOICONURL = "noiconurl";
    private static final String COLUMN_LINKIOSVER = "linkiosver";
    private static final String COLUMN_LINKANDROIDVER = "linkandroidver";
    private static final String COLUMN_EXTRAJSON = "extrajson";

    /**
     * The single shared instance; once it is set, getInstance returns it and ignores any later
     * arguments.
     */
    private static QD_DBUtil dbu = null;
    private Context context;
    private SQLiteDatabase database;
    /**
     * Version of the bundled database, replaced by a non-empty version passed to the constructor;
     * openDatabase compares it with dbVersion to pick a file.
     */
    private static String localDBVersion = "1801.3101";
    /**
     * Version of the newest configuration database known here: read from preferences in
     * getVersionAndConfig and raised after a verified download.
     */
    private static String dbVersion = "";

    /**
     * Preference store named "QDLM" that keeps dbVersion across runs under CONFIGVERSIONKEY.
     */
    private QD_XmlUtil xmlsp = null;
    private final String CONFIGVERSIONKEY = "ConfigVersion";

    /**
     * The order matters: localDBVersion must be set first because getVersionAndConfig uses it as
     * the default when no version has been stored yet, and copyDB runs before the server request
     * so the bundled file exists even if the request fails.
     */
    private QD_DBUtil(Context context, int dbid, String dbVersionLocal) {
        this.context = context;

        QD_LogUtil.i("localDBVersion==" + dbVersionLocal);
        if (!TextUtils.isEmpty(dbVersionLocal)) {
            localDBVersion = dbVersionLocal;// save db config version
        }

        copyDB(dbid);

        getVersionAndConfig();
    }

    /**
     * Only the first call creates the instance. The paths are rewritten from the context's package
     * name before the constructor runs, so copyDB and the download use that package's own files
     * directory. Later calls return the same object, whatever context, dbid or dbversion they
     * pass.
     */
    public static QD_DBUtil getInstance(Context context, int dbid, String dbversion) {
        if (dbu == null) {
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                DATABASE_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + packageName + "/files";

                ConfigDownloadPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + packageName + "/files/DownloadConfig";
                ConfigLinkPath = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + packageName + "/files/LinkConfig";
                fileDownPathWithName = ConfigDownloadPath + "/" + LinkManagerConfig_NAME;
                fileLinkPathWithName = ConfigLinkPath + "/" + LinkManagerConfig_NAME;
            }

            dbu = new QD_DBUtil(context, dbid, dbversion);
        }

        return dbu;
    }

    /**
     * Sends the stored config version, or localDBVersion if none was stored, together with the
     * app's versionName to the server. Any exception, including a missing package entry, is only
     * logged, so construction still completes, just without an update check.
     */
    private void getVersionAndConfig() {
        xmlsp = new QD_XmlUtil(context, "QDLM");
        dbVersion = xmlsp.get(CONFIGVERSIONKEY, localDBVersion);// sync version : use default version
        QD_LogUtil.i("dbVersion==" + dbVersion);

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String packageVersion = info.versionName;
            QD_LogUtil.i("appVersion==" + packageVersion);
            getConfig(dbVersion, packageVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            QD_LogUtil.i("NameNotFoundException==" + e);
        } catch (Exception e) {
            e.printStackTrace();
            QD_LogUtil.i("Exception==" + e);
        }
    }

    /**
     * Copies the raw resource dbid into DATABASE_PATH/linkmanager.db3 through a 1024-byte buffer.
     */
    private void copyDB(int dbid) {
        String databaseFilename = DATABASE_PATH + "/" + this.DATABASE_NAME;
        File dir = new File(DATABASE_PATH);
        QD_LogUtil.i(databaseFilename);
        // Only mkdirs depends on this check; the braced block below runs whether or not the folder
        // existed, and it overwrites any earlier copy of the file.
        if (!dir.exists()) // is exist
            dir.mkdirs();
        {
            // get file
            InputStream is = this.context.getResources().openRawResource(dbid);
            FileOutputStream fos;
            try {
                // write to path
                fos = new FileOutputStream(databaseFilename);
                byte[] buffer = new byte[1024];
                int count = 0;
                // write in
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                // close stream
                fos.close();
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                QD_LogUtil.i("FileNotFoundException==" + e);
            } catch (IOException e) {
                e.printStackTrace();
                QD_LogUtil.i("IOException==" + e);
            } catch (Exception e) {
                e.printStackTrace();
                QD_LogUtil.i("Exception==" + e);
            }

        }
    }

    /**
     * Builds the GET URL with ver and pver as query values and starts ConfigAsyncTask, so the
     * constructor returns before the server answers.
     */
    private void getConfig(String ver, String pver) {
        QD_LogUtil.i("ver==" + ver + "pver==" + pver);

        String urlstr = "https://www.linkconfig.example/phone/getlinkconfig.do?ver=" + ver + "&pver=" + pver + "&phone=0";
        ConfigAsyncTask ca = new ConfigAsyncTask();
        ca.execute(urlstr);
    }

    /**
     * Runs requestConfigInfo off the main thread; AsyncTask then hands the reply to onPostExecute
     * on the main thread.
     */
    class ConfigAsyncTask extends AsyncTask<String, Void, ConfigInfo> {

        @Override
        protected ConfigInfo doInBackground(String... params) {
            return requestConfigInfo(params[0]);
        }

        @Override
        protected void onPostExecute(ConfigInfo result) {
            super.onPostExecute(result);

            // result is never null here, because requestConfigInfo returns a ConfigInfo even after
            // a failure.
            QD_LogUtil.i("onPostExecute result==" + result.toString());
            // A download starts only when res is 0, url, md5 and newVer are all non-empty, and
            // newVer sorts after ver as a string. For example, ver "1801.3101" and newVer
            // "1802.0101" first differ at the fourth character, where '1' < '2', so compareTo is
            // positive and the download starts. A failed request keeps res at 1000 and skips all
            // of this.
            if (result.res == 0) {
                if (!TextUtils.isEmpty(result.url) && !TextUtils.isEmpty(result.md5) && !TextUtils.isEmpty(result.newVer)) {
                    if (result.newVer.compareTo(result.ver) > 0) {
                        downConfig(result.url, result.md5.trim(), result.newVer);
                    }
                }

            }
        }
    }

    /**
     * Synchronous HTTP GET with a 5000 ms connect timeout, run inside the background task. A
     * non-200 code or any exception leaves the ConfigInfo defaults, so res stays 1000; the
     * connection is disconnected in every case.
     */
    private ConfigInfo requestConfigInfo(String pathUrl) {
        ConfigInfo configInfo = new ConfigInfo();

        HttpURLConnection con = null;
        try {
            URL url = null;
            url = new URL(pathUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            con.setRequestMethod("GET");

            int responseCode = con.getResponseCode();
            QD_LogUtil.i("responseCode==" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                QD_LogUtil.i("请求成功");
                InputStream in = con.getInputStream();
                String jsonStr;
                // The stream is closed in the finally block even when reading fails; the outer
                // catch then logs the IOException.
                try {
                    jsonStr = inputStream2String(in);
                } finally {
                    in.close();
                }

                QD_LogUtil.i("jsonStr==" + jsonStr);
                // optInt and optString do not throw on missing keys: a missing res becomes 0 and
                // missing strings become empty. A 200 reply without url, md5 or newVer therefore
                // still leads to no download.
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    configInfo.res = json.optInt("res");
                    configInfo.ver = json.optString("ver");
                    configInfo.newVer = json.optString("newVer");
                    configInfo.url = json.optString("url");
                    configInfo.md5 = json.optString("md5");
                } catch (Exception ej) {
                    ej.printStackTrace();
                }
            } else {
                QD_LogUtil.i("请求失败");
            }
        } catch (MalformedURLException e) {
            QD_LogUtil.i("请求失败 MalformedURLException");
            e.printStackTrace();
        } catch (ProtocolException e) {
            QD_LogUtil.i("请求失败 ProtocolException");
            e.printStackTrace();
        } catch (IOException e) {
            QD_LogUtil.i("请求失败 IOException");
            e.printStackTrace();
        } catch (Exception e) {
            QD_LogUtil.i("请求失败 Exception");
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return configInfo;
    }

    /**
     * Result of the version request. res starts at 1000, so a request that never parsed a reply is
     * never taken for success, which is 0.
     */
    class ConfigInfo {
        public int res = 1000;
        public String ver = "";
        public String newVer = "";
        public String url = "";
        public String md5 = "";

        @Override
        public String toString() {
            return "ConfigInfo [res=" + res + ", ver=" + ver + ", newver=" + newVer + ", url=" + url + ", md5=" + md5 + "]";
        }
    }

    /**
     * Reads the stream to its end in 4096-byte chunks, then decodes the bytes with the platform
     * default charset through ByteArrayOutputStream.toString.
     */
    private String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toString();
    }

    /**
     * Starts an xUtils download of url into filename; the callback receives either the saved file
     * or the failure.
     */
    private void downLoad(String url, String filename, RequestCallBack<File> callback) {
        QD_LogUtil.i("filePathName==" + filename);
        HttpUtils http = new HttpUtils();
        http.download(
                url,
                filename,
                true,  // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                false, // keep the fixed name: the move and openDatabase expect it.
                callback);
    }

    /**
     * Both folders are created first: the download is written into ConfigDownloadPath and, after
     * the MD5 check, copied into ConfigLinkPath.
     */
    private void downConfig(String url, String md5, final String newVer) {
        QD_LogUtil.i("url==" + url + "md5==" + md5 + " newVer==" + newVer);

        File dirDown = new File(ConfigDownloadPath);
        if (!dirDown.exists()) {
            dirDown.mkdirs();
        }
        File dirLink = new File(ConfigLinkPath);
        if (!dirLink.exists()) {
            dirLink.mkdirs();
        }

        downLoad(url, fileDownPathWithName, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                QD_LogUtil.i("downLinkConfig onSuccess");

                File file = responseInfo.result;
                try {
                    String filemd5 = QD_MD5Util.getFileMD5String(file);
                    QD_LogUtil.i("md5==" + md5);
                    QD_LogUtil.i("filemd5==" + filemd5);
                    // The downloaded file's MD5 is compared, ignoring case, with the hex string
                    // from the server, which onPostExecute already trimmed.
                    if (md5.equalsIgnoreCase(filemd5)) {
                        QD_LogUtil.i("md5 is equal");

                        // The version is stored, and dbVersion raised, only when the move
                        // succeeds. If the move fails, the stored version stays old, so the next
                        // process start requests and downloads the same update again.
                        if (moveFileToDir(fileDownPathWithName, ConfigLinkPath)) {
                            if (xmlsp != null) {
                                xmlsp.set(CONFIGVERSIONKEY, newVer);
                                // Updating the static field makes the next openDatabase call pick
                                // the LinkConfig file without a restart.
                                dbVersion = newVer;
                            }
                        }
                    } else {
                        // A file with the wrong checksum is deleted, so it is never moved into
                        // place and a later resumable download starts from an empty file.
                        QD_LogUtil.e("md5 is different !!!");
                        try {
                            File fdelete = new File(fileDownPathWithName);
                            fdelete.delete();
                            // is not the same file
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                QD_LogUtil.e("HttpException he==" + e + " s==" + s);
                try {
                    File fdelete = new File(fileDownPathWithName);
                    fdelete.delete();//delete error file
                } catch (Exception ec) {
                    ec.printStackTrace();
                }

            }
        });

    }

    /**
     * Copies srcFileStr into destDirStr under the same file name, then deletes the source. It
     * returns true only if the copy finished without an exception. Here the destination is
     * fileLinkPathWithName, which replaces any earlier downloaded database.
     */
    private boolean moveFileToDir(String srcFileStr, String destDirStr) {
        QD_LogUtil.e("srcFile:" + srcFileStr + ",destDir:" + destDirStr);
        boolean isOK = false;

        File dirfile = new File(destDirStr);
        File f1 = new File(srcFileStr);

        if (!dirfile.exists()) {
            dirfile.mkdir();
        }

        try {
            String filenamewithDest = destDirStr + "/" + f1.getName();

            InputStream localInputStream = new FileInputStream(srcFileStr);
            OutputStream localOutputStream = new FileOutputStream(filenamewithDest);
            byte[] arrayOfByte = new byte[1024];
            int count = 0;
            while ((count = localInputStream.read(arrayOfByte)) > 0) {
                localOutputStream.write(arrayOfByte, 0, count);
            }
            localInputStream.close();
            localOutputStream.close();

            f1.delete();
            isOK = true;
        } catch (Exception localFileNotFoundException) {
            localFileNotFoundException.printStackTrace();
        }
        return isOK;
    }

    /**
     * Picks which file to open: the bundled copy, or the downloaded one in LinkConfig when
     * dbVersion sorts after localDBVersion. For example, localDBVersion "1801.3101" and a stored
     * "1802.0101" give compareTo < 0, so the LinkConfig file is used; equal versions keep the
     * bundled file. Any exception returns null, which the getDBInfo overloads treat as no data.
     */
    private SQLiteDatabase openDatabase() {
        try {
            String databaseFilename = DATABASE_PATH + "/" + this.DATABASE_NAME;
            QD_LogUtil.i("111databaseFilename==" + databaseFilename);

            QD_LogUtil.i("dbVersion==" + localDBVersion + "---" + dbVersion);
            if (localDBVersion.compareTo(dbVersion) < 0) {
                databaseFilename = fileLinkPathWithName;
            }

            QD_LogUtil.i("222databaseFilename==" + databaseFilename);

            // If the chosen file does not exist, openOrCreateDatabase creates an empty database
            // there instead of failing.
            return SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
        } catch (Exception e) {
            QD_LogUtil.i("openDatabase Exception==" + e);
            return null;
        }
    }

    /**
     * Looks up a row by factoryid, typeid and huid. Each call opens a new handle into
     * this.database and closes it before building the result. Only the first matching row is read.
     * If no row matches, a DBInfo is still returned, holding the three ids, empty strings, false
     * and port 0. The result is null when the database cannot be opened or an exception occurs
     * before the DBInfo is built.
     */
    public DBInfo getDBInfo(String fID, String tID, String hID) {
        QD_LogUtil.i("f==" + fID + "--t==" + tID + "--h==" + hID);
        DBInfo info = null;
        this.database = openDatabase();
        if (this.database != null) {
            try {
                // The three ids are bound to the ? placeholders as selection arguments rather than
                // pasted into the SQL text.
                Cursor cursor = this.database.query("linkmanager", null,
                        "factoryid" + " = ? AND " + "typeid" + " = ? AND " + "huid" + " = ?",
                        new String[]{fID, tID, hID}, null, null, null);

                String factory = "";
                String type = "";
                boolean isAndroid = false;
                int port = 0;
                String linkappid = "";
                String scankey = "";
                String name = "";
                String iconurl = "";
                String noIconUrl = "";
                String linkiosver = "";
                String linkandroidver = "";
                String linkappidtest = "";
                String extrajson = "";
                while (cursor.moveToNext()) {
                    factory = cursor.getString(cursor.getColumnIndex(COLUMN_FACTORY));
                    type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                    // The android column is an integer and only 1 maps to true; 0 or 2, for
                    // example, give false.
                    int iAndroid = cursor.getInt(cursor.getColumnIndex(COLUMN_ANDROID));
                    isAndroid = (iAndroid == 1 ? true : false);
                    port = cursor.getInt(cursor.getColumnIndex(COLUMN_PORT));
                    linkappid = cursor.getString(cursor.getColumnIndex(COLUMN_LINKAPPID));
                    linkappidtest = cursor.getString(cursor.getColumnIndex(COLUMN_LINKAPPIDTEST));
                    scankey = cursor.getString(cursor.getColumnIndex(COLUMN_SCANKEY));
                    name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    iconurl = cursor.getString(cursor.getColumnIndex(COLUMN_ICONURL));
                    noIconUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NOICONURL));
                    linkiosver = cursor.getString(cursor.getColumnIndex(COLUMN_LINKIOSVER));
                    linkandroidver = cursor.getString(cursor.getColumnIndex(COLUMN_LINKANDROIDVER));
                    // If reading extrajson throws, it stays empty and the rest of the row is still
                    // used.
                    try {
                        extrajson = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRAJSON));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stops after the first row, so with duplicate keys the row order SQLite
                    // returns decides which row is used.
                    break;
                }
                // Cursor and database are closed before the DBInfo is filled, so the result holds
                // plain values and no open handle.
                cursor.close();
                this.database.close();
                info = new DBInfo();
                info.setFac(factory);
                info.setType(type);
                info.setAndroid(isAndroid);
                info.setPort(port);
                info.setFacID(fID);
                info.setTypeID(tID);
                info.setHuID(hID);
                info.setLinkappid(linkappid);
                info.setLinkappidtest(linkappidtest);
                info.setScankey(scankey);
                info.setName(name);
                info.setIconurl(iconurl);
                info.setNoiconurl(noIconUrl);
                info.setLinkiosver(linkiosver);
                info.setLinkandroidver(linkandroidver);
                info.setExtrajson(extrajson);
                QD_LogUtil.i(info.toString());
            } catch (Exception e) {
                e.printStackTrace();
                QD_LogUtil.i("Exception e==" + e);
            }
        }
        return info;
    }

    /**
     * Same lookup, keyed by the factory and type names. The three ids come from the row, while the
     * result's name fields are set from the arguments f and t.
     */
    public DBInfo getDBInfo(String f, String t) {
        QD_LogUtil.i("f==" + f + "--t==" + t);
        DBInfo info = null;
        this.database = openDatabase();
        if (this.database != null) {
            try {
                Cursor cursor = this.database.query("linkmanager", null, "factory" + " = ? AND " + "type" + " = ?", new String[]{f, t},
                        null, null, null);

                String fID = "";
                String tID = "";
                String hID = "";
                boolean isAndroid = false;
                int port = 0;
                String linkappid = "";
                String scankey = "";
                String name = "";
                String iconurl = "";
                String noIconUrl = "";
                String linkiosver = "";
                String linkandroidver = "";
                String linkappidtest = "";
                String extrajson = "";
                while (cursor.moveToNext()) {
                    fID = cursor.getString(cursor.getColumnIndex(COLUMN_FACTORYID));
                    tID = cursor.getString(cursor.getColumnIndex(COLUMN_TYPEID));
                    hID = cursor.getString(cursor.getColumnIndex(COLUMN_HUID));
                    int iAndroid = cursor.getInt(cursor.getColumnIndex(COLUMN_ANDROID));
                    isAndroid = (iAndroid == 1 ? true : false);
                    port = cursor.getInt(cursor.getColumnIndex(COLUMN_PORT));
                    linkappid = cursor.getString(cursor.getColumnIndex(COLUMN_LINKAPPID));
                    linkappidtest = cursor.getString(cursor.getColumnIndex(COLUMN_LINKAPPIDTEST));
                    scankey = cursor.getString(cursor.getColumnIndex(COLUMN_SCANKEY));
                    name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    iconurl = cursor.getString(cursor.getColumnIndex(COLUMN_ICONURL));
                    noIconUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NOICONURL));
                    linkiosver = cursor.getString(cursor.getColumnIndex(COLUMN_LINKIOSVER));
                    linkandroidver = cursor.getString(cursor.getColumnIndex(COLUMN_LINKANDROIDVER));
                    try {
                        extrajson = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRAJSON));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                cursor.close();
                this.database.close();
                info = new DBInfo();
                info.setFacID(fID);
                info.setTypeID(tID);
                info.setHuID(hID);
                info.setAndroid(isAndroid);
                info.setPort(port);
                info.setLinkappid(linkappid);
                info.setFac(f);
                info.setType(t);
                info.setLinkappidtest(linkappidtest);
                info.setScankey(scankey);
                info.setName(name);
                info.setIconurl(iconurl);
                info.setNoiconurl(noIconUrl);
                info.setLinkiosver(linkiosver);
                info.setLinkandroidver(linkandroidver);
                info.setExtrajson(extrajson);
                QD_LogUtil.i(info.toString());
            } catch (Exception e) {
                e.printStackTrace();
                QD_LogUtil.i("Exception e==" + e);
            }
        }
        return info;
    }

    /**
     * Same lookup, keyed by scankey. The result's scankey is the argument itself; every other
     * field comes from the first matching row.
     */
    public DBInfo getDBInfo(String scankey) {
        QD_LogUtil.i("scankey==" + scankey);
        DBInfo info = null;
        this.database = openDatabase();
        if (this.database != null) {
            try {
                Cursor cursor = this.database.query("linkmanager", null, "scankey" + " = ?", new String[]{scankey}, null, null,
                        null);

                String fID = "";
                String tID = "";
                String hID = "";
                String factory = "";
                String type = "";
                boolean isAndroid = false;
                int port = 0;
                String linkappid = "";
                String name = "";
                String iconurl = "";
                String noIconUrl = "";
                String linkiosver = "";
                String linkandroidver = "";
                String linkappidtest = "";
                String extrajson = "";
                while (cursor.moveToNext()) {
                    factory = cursor.getString(cursor.getColumnIndex(COLUMN_FACTORY));
                    type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                    fID = cursor.getString(cursor.getColumnIndex(COLUMN_FACTORYID));
                    tID = cursor.getString(cursor.getColumnIndex(COLUMN_TYPEID));
                    hID = cursor.getString(cursor.getColumnIndex(COLUMN_HUID));
                    int iAndroid = cursor.getInt(cursor.getColumnIndex(COLUMN_ANDROID));
                    isAndroid = (iAndroid == 1 ? true : false);
                    port = cursor.getInt(cursor.getColumnIndex(COLUMN_PORT));
                    linkappid = cursor.getString(cursor.getColumnIndex(COLUMN_LINKAPPID));
                    linkappidtest = cursor.getString(cursor.getColumnIndex(COLUMN_LINKAPPIDTEST));
                    name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    iconurl = cursor.getString(cursor.getColumnIndex(COLUMN_ICONURL));
                    noIconUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NOICONURL));
                    linkiosver = cursor.getString(cursor.getColumnIndex(COLUMN_LINKIOSVER));
                    linkandroidver = cursor.getString(cursor.getColumnIndex(COLUMN_LINKANDROIDVER));
                    try {
                        extrajson = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRAJSON));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                cursor.close();
                this.database.close();
                info = new DBInfo();
                info.setFacID(fID);
                info.setTypeID(tID);
                info.setHuID(hID);
                info.setAndroid(isAndroid);
                info.setPort(port);
                info.setLinkappid(linkappid);
                info.setFac(factory);
                info.setType(type);
                info.setLinkappidtest(linkappidtest);
                info.setScankey(scankey);
                info.setName(name);
                info.setIconurl(iconurl);
                info.setNoiconurl(noIconUrl);
                info.setLinkiosver(linkiosver);
                info.setLinkandroidver(linkandroidver);
                info.setExtrajson(extrajson);
                QD_LogUtil.i(info.toString());
            } catch (Exception e) {
                e.printStackTrace();
                QD_LogUtil.i("Exception e==" + e);
            }
        }
        return info;
    }
}
