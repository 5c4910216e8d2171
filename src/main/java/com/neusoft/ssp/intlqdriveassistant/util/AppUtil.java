/*
 * Static helpers over the Android activity and package managers. They check whether an activity
 * class is the root of one of the recent tasks, classify a package as foreground, background or
 * absent, build a map of launchable installed apps keyed by package name, and trim one app map
 * down to the keys present in another.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.neusoft.ssp.intlqdriveassistant.MApplication;
import com.neusoft.ssp.intlqdriveassistant.entity.APPEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUtil {


    /**
     * 判断当前activity栈内是否存在activity
     *
     * @param context
     * @param cls
     * @return 存在返回 true
     */
    public static boolean isExsitAct(Context context, Class<?> cls) {
        // resolveActivity gives null when no activity matches the class, and the method then
        // returns false without querying tasks.
        ComponentName comparedActName = new Intent(context, cls)
                .resolveActivity(context.getPackageManager());
        if (null != comparedActName) {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the 10 most recent tasks are checked, and the match is against each task's root
            // activity, not its top one.
            List<ActivityManager.RunningTaskInfo> alls = manager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo appProcess : alls) {
                if (appProcess.baseActivity.equals(comparedActName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1 when the first of up to 20 running tasks has the package on top, 2 when any listed
     * task does, and 3 when none does.
     */
    public static int getAppSatus(Context context, String pageName) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);// 获取应用程序管理器
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(20); // 获取正在运行的task
        // An empty task list is checked first, because get(0) throws IndexOutOfBoundsException on an
        // empty list.
        if (!list.isEmpty() && list.get(0).topActivity.getPackageName().equals(pageName)) {
            return 1; //前台运行
        }
        for (ActivityManager.RunningTaskInfo ti : list) { // 遍历正在运行的task,活动或者后台运行。
            if (ti.topActivity.getPackageName().equals(pageName)) {
                return 2;
            }
        }
        return 3; // 不存在
    }

    public static Map<String, APPEntity> getAppInfos() {
        PackageManager pManager = MApplication.getInstance().getPackageManager();
        // 获取手机内所有应用,flag定义在PackageManager
        List<PackageInfo> infos = pManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        Map<String, APPEntity> maps = new HashMap<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only packages with a MAIN/LAUNCHER activity end up in the map, so services and libraries
        // without a launcher icon are skipped.
        List<ResolveInfo> packages = pManager.queryIntentActivities(intent, 0);
        Set<String> pkgnames = new HashSet<String>();
        for (ResolveInfo resolveInfo : packages) {
            pkgnames.add(resolveInfo.activityInfo.packageName);
        }
        for (PackageInfo info : infos) {
            if (pkgnames.contains(info.packageName)) {
                // 应用程序名称
                String appName = info.applicationInfo.loadLabel(pManager).toString();
                // 包名
                String packageName = info.packageName;
                // 应用图标
                Drawable appIcon = info.applicationInfo.loadIcon(pManager);
                maps.put(packageName, new APPEntity(appName, packageName, appIcon));
            }
        }
        return maps;
    }

    /**
     * Keeps only entries of allApp whose keys also appear in the second map; for example allApp
     * {a, b, c} with second map {b} leaves {b}. A null or empty second map clears allApp, and a
     * null or empty allApp returns unchanged.
     */
    public static void refreshAppMap(Map<String, APPEntity> allApp, Map<String, APPEntity> uninstalledAppMap) {
        if (allApp == null || allApp.size() == 0) {
            return;
        }
        if (uninstalledAppMap == null || uninstalledAppMap.size() == 0) {
            allApp.clear();
            return;
        }
        Iterator<String> allAppMap = allApp.keySet().iterator();
        while (allAppMap.hasNext()) {
            String packageName = allAppMap.next();
            if (!uninstalledAppMap.containsKey(packageName)) {
                // Removing through the iterator avoids ConcurrentModificationException while
                // walking the key set.
                allAppMap.remove();
                allApp.remove(packageName);
            }
        }
    }
}
