/*
 * Android helpers. They log a directory tree, check, launch or bring forward apps by package name,
 * install an APK through a FileProvider, build a browser intent and ask for the unknown-sources
 * install permission. grantInstallPermissionAndroidO checks the permission on Android O and later.
 * When it is missing, it calls setInstallPermission, whose dialog opens the system settings screen
 * with request code 1297. The calling Activity receives that code in onActivityResult. The class
 * keeps no state.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.neusoft.ssp.intlqdriveassistant.ActMain;
import com.neusoft.ssp.intlqdriveassistant.R;
import com.neusoft.ssp.intlqdriveassistant.widget.MyDialog;

import java.io.File;
import java.util.List;

public class MAppUtil {

    /**
     * Logs every entry under root at the error level, marking directories with dashes and
     * descending into them. A missing root is first created one level deep with mkdir.
     */
    static public void printPath(File root) {
        if (!root.exists()) {
            root.mkdir();
        }
        if (root.exists()) {
            File[] files = root.listFiles();
            for (File file: files) {
                if (file.exists() && file.isDirectory()) {
                    Log.e("files","filename: ----------" + file.getName());
                    // Only non-empty directories are descended into.
                    if(file.list().length > 0) {
                        printPath(file);
                    }
                } else {
                    Log.e("files","filename: " + file.getName());
                }

            }
        }
    }


    /**
     * Same walk as the one-argument version, but only the top level logs under tag. Its recursive
     * call goes to the one-argument overload, so nested entries log under "files".
     */
    static public void printPath(String tag, File root) {
        if (!root.exists()) {
            root.mkdir();
        }
        if (root.exists()) {
            File[] files = root.listFiles();
            for (File file: files) {
                if (file.exists() && file.isDirectory()) {
                    Log.e(tag,"filename: ----------" + file.getName());
                    if(file.list().length > 0) {
                        printPath(file);
                    }
                } else {
                    Log.e(tag,"filename: " + file.getName());
                }

            }
        }
    }

    /**
     * 判断某个应用程序是否安装
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName){
        // A package counts as installed only when its label lookup returns a non-empty string. An
        // installed app with an empty label is reported as not installed.
        if(packageName == null){
            return false;
        }
        boolean result = false;
        String appName = getAppNameByPackageName(context, packageName);
        if(!TextUtils.isEmpty(appName)) {
            result = true;
        }
        return result;
    }

    /**
     * 通过包名取应用程序名称
     * @param context
     * @param packageName
     * @return
     */
    public static String getAppNameByPackageName(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        String name = null;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package; the catch
            // leaves name null.
            name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return name;
    }

    /**
     * 根据包名启动某个app
     * @param packageName
     */
    public static boolean openApp(Context context,String packageName){
        // Any exception leaves this false, including the null launch intent of a package with no
        // launcher activity.
        boolean isSuccess = false;
        try{
            PackageManager packageManager = context.getPackageManager();
            Intent intent=packageManager.getLaunchIntentForPackage(packageName);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isSuccess = true;
        }catch (Exception e){
        }
        return isSuccess;
    }


    public static void broughtApp(Context c, String packageName) {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 20 tasks are examined. On recent Android versions getRunningTasks reports
        // only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(20);
        for (int i = 0; i < runningTasks.size(); i++) {
            // Every task whose top activity belongs to packageName triggers a separate start of
            // ActMain. The launched activity is ActMain whatever packageName is given.
            if (packageName.equals(runningTasks.get(i).topActivity.getPackageName())) {
                System.out.println("后台  " + runningTasks.get(i).topActivity.getClassName());
                runningTasks.get(i).topActivity.getClassName();
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName component = new ComponentName(c, Class.forName(ActMain.class.getName()));
                    intent.setComponent(component);
                    // REORDER_TO_FRONT brings an existing ActMain forward instead of stacking a
                    // new instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    c.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the app's package name plus ".fileprovider". It must match a provider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; without it, the installer cannot
        // read the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    // 根据网址生成用浏览器打开的Intent
    public static Intent getUrlIntent(String url){
        // A null or empty url yields a null intent.
        Intent intent = null;
        if(url != null && !"".equals(url)){
            Uri uri = Uri.parse("http://"+url);
            intent = new Intent(Intent.ACTION_VIEW,uri);
        }
        return intent;
    }

    /**
     * 检测是否有安装位置权限
     * @param context
     */
    public static void grantInstallPermissionAndroidO(final Context context) {
        // canRequestPackageInstalls exists only from API 26, hence the version guard; older
        // versions are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = context.getPackageManager().canRequestPackageInstalls();
            if (!b) {
                MAppUtil.setInstallPermission(context);
            }
        }
    }

    public static void setInstallPermission(final Context context) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        final Activity activity = (Activity)context;
        new MyDialog.MyDialogBuilder(context)
                .setContextText(R.string.upgradeornotcarpackage)
                .setLeftButton(R.string.update, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "package:" URI opens the unknown-sources setting for this app
                        // specifically.
                        Uri packageUri = Uri.parse("package:" + context.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageUri);
                        //处理返回结果
                        activity.startActivityForResult(intent, 1297);
                    }
                })
                .setrightButton(R.string.quxiao, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .create();
    }
}
