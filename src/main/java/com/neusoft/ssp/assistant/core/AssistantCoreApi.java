/*
 * Bridges installed Android apps and a car head unit through an SSP_ASSISTANT_BASE_API platform
 * object, which defaults to the Chery implementation. It can list launchable user apps, cache
 * their icons, send icons and files to the car, and launch or check apps by package name. The
 * single shared instance keeps the first Context it was given. getAllApp rebuilds appIconMap, and
 * the icon requests read it after calling getAllApp once, lazily, guarded by needinit. Icons
 * registered through setSubAppIcon are checked before the scanned icons. setAPI creates the
 * package filter list, so it must run before setFilterPackageName or getAllApp.
 */
package com.neusoft.ssp.assistant.core;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.neusoft.ssp.api.AppInfoItem;
import com.neusoft.ssp.api.SSP_ASSISTANT_BASE_API;
import com.neusoft.ssp.api.SSP_ASSISTANT_CHERY_API;
import com.neusoft.ssp.qdrive.interfaces.QD_LinkManagerInterface;
import com.zenlara.subapputil.SubAppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

@SuppressLint("NewApi")
public class AssistantCoreApi {
    /**
     * Platform object that builds AppInfoItem instances and carries every reply to the car. setAPI
     * can replace it when given a non-null value.
     */
    SSP_ASSISTANT_BASE_API assisApi = null;
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile AssistantCoreApi instance = null;
    /**
     * Package names left out of getAllApp. The list only exists after setAPI has run with a
     * non-null platform, and each setAPI call starts it empty again.
     */
    private ArrayList<String> filterMirroAppString = null;
    private boolean filterSysApp = false; // true 表示过滤，不显示系统类型的APP  false:不过滤
    //过滤Android原生系统
    private boolean filterAndroidApp = true;
    /**
     * Keyed by package name, with a Bitmap or null as the value. getAllApp replaces the whole map
     * on each call, so icons of uninstalled apps disappear after the next scan.
     */
    public HashMap appIconMap = new HashMap<>(); //app图标
    //可以动态设置图标
    public  HashMap<String,Bitmap> subAppIconMap = new HashMap<>();
    /**
     * The Context from the first getInstance call, used for all later system service and package
     * manager lookups.
     */
    Context contextAll = null;
    //图标最大字节数
    private int iconSizeMax = 50 * 1024;
    /**
     * Cleared by the first icon request, so only that first request triggers a full app scan to
     * fill appIconMap.
     */
    private boolean needinit = true;


    private AssistantCoreApi(Context context) {
        //设置平台
        assisApi = SSP_ASSISTANT_CHERY_API.getInstance();
        contextAll = context;

    }

    /**
     * Only the first caller's Context is stored. For example, if an Activity calls first and a
     * Service calls later, both get an instance bound to the Activity's Context.
     */
    public static AssistantCoreApi getInstance(Context context) {

        if (instance == null) {
            synchronized (AssistantCoreApi.class) {
                if (instance == null) {
                    instance = new AssistantCoreApi(context);
                }
            }
        }
        return instance;
    }


    /**
     * 设置过滤系统APP 需要在图标显示过滤掉
     */
    public void setfilterSysApp() {
        filterSysApp = true;
    }

    /**
     * 设置不过滤Android默认app
     */
    public void setNoFilterAndroidApp() {
        filterAndroidApp = false;
    }

    /**
     * 设置Subapp显示的图标
     *
     * @param packageName 需要设置的app的包名
     * @param bitmap      设置的图片
     */
    public  void setSubAppIcon(String packageName,Bitmap bitmap){
        // A null bitmap is allowed. It still shadows any scanned icon for that package, so the car
        // receives an empty string for it.
        subAppIconMap.put(packageName,bitmap);
    }

    /**
     * 设置平台
     */
    public void setAPI(SSP_ASSISTANT_BASE_API platForm) {
        if (platForm != null) {
            assisApi = platForm;
            // Any package names added earlier are discarded, so filters must be added again after
            // each setAPI call.
            filterMirroAppString = new ArrayList<String>();

        }


    }

    //增加需要过滤的包名
    public void setFilterPackageName(String packageName) {
        // Null and empty names are ignored. Duplicates are kept, which does no harm because
        // matching stops at the first hit.
        if (packageName != null && !"".equals(packageName)) {
            filterMirroAppString.add(packageName);
        }
    }

    /**
     * Turns off the keyguard and briefly takes a wake lock that forces the screen on, so the app
     * launched next is visible on a locked phone.
     */
    private void openLock() {
        Log.v("xy","AssistantCoreApi openLock start");
        KeyguardManager km = (KeyguardManager) contextAll.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("unLock");
        keyguardLock.disableKeyguard();  //解锁
        PowerManager pm = (PowerManager) contextAll.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "SimpleTimer");// 点亮屏幕
        wl.acquire();
        // The lock is released right away. The flag that makes acquiring it wake the device has
        // already switched the screen on, so the lock is not held.
        wl.release();
        Log.v("xy", "AssistantCoreApi openLock end");
    }
    /**
     * 跳转到应用apk
     *
     * @param packageName
     */
    public void gotoApk(String packageName) {
            openLock();
            // Launching goes through openPackage, which returns false when the package has no
            // launcher activity or cannot be resolved. That result is not passed on here.
            openPackage(contextAll,packageName);
    }

    /**
     * Brings the first running task whose top activity belongs to the package to the front. If
     * none is found, it launches the package's launch intent in a new task instead.
     */
    private void moveTaskToFrontByPackageName(String packageName) {
        ActivityManager manager = (ActivityManager) contextAll.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(Integer.MAX_VALUE);
        boolean foreground = false;
        Log.v("xy", "moveTaskToFrontByPackageName start");
        for(int i=0;i<task.size();i++) {
            if(task.get(i).topActivity.getPackageName().equals(packageName)) {
                manager.moveTaskToFront(task.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                foreground = true;
                break;
            }
        }

        if(!foreground){
            Log.v("xy", "go to new app");
            Intent intent=contextAll.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                contextAll.startActivity(intent);
            }
        }
    }

    /**
     * Resolves the package's launcher activity and starts it with an explicit ComponentName, using
     * the first match that queryIntentActivities returns.
     */
    private void doStartApplicationWithPackageName(Context context, String packageName) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = contextAll.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = contextAll.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // Only the first resolved launcher activity is used. If a package declares several, the
        // package manager's order decides which one starts.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packagename = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packagename, className);
            intent2.setComponent(cn);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent2);
        }
    }

    /**
     * Scans every launcher activity on the device and keeps the first one whose package matches.
     * It returns null when there is none, for example for a service-only package.
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setFlags replaces any earlier flags, so the returned intent carries exactly NEW_TASK and
        // RESET_TASK_IF_NEEDED, which lets it start from a non-Activity Context.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Query them all
        final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);
        String className = null;
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo info = apps.get(i);
            String pkg = info.activityInfo.packageName;
            if (pkg.equals(packageName)) {
                className = info.activityInfo.name;
                break;
            }
        }
        if(TextUtils.isEmpty(className)){
            return null;
        }
        mainIntent.setComponent(new ComponentName(packageName, className));

        return mainIntent;
    }

    /**
     * Returns the caller's own Context when the package is its own. Otherwise it builds a context
     * for the other package, and returns null if that package is not installed.
     */
    public static Context getPackageContext(Context context, String packageName) {
        if (context.getPackageName().equals(packageName)) { // 应用自己的Context直接返回
            return context;
        }
        Context pkgContext = null;
        try {
            //CONTEXT_IGNORE_SECURITY:创建不受任何安全限制的上下文;CONTEXT_INCLUDE_CODE：创建能够执行代码包中的上下文
            pkgContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY
                            | Context.CONTEXT_INCLUDE_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgContext;
    }

    /**
     * Succeeds only when both a package context and a launcher intent exist. The activity is then
     * started through the target package's context.
     */
    public static boolean openPackage(Context context, String packageName) {

        Log.e("luning","openpackage start :"+packageName);

        Context pkgContext = getPackageContext(context, packageName);
        Intent intent = getAppOpenIntentByPackageName(context, packageName);

        if (pkgContext != null) {
            Log.e("luning","openpackage pkgContext != null");
        }
        else{
            Log.e("luning","openpackage pkgContext null");
        }

        if (intent != null) {
            Log.e("luning","openpackage intent != null");
        }
        else{
            Log.e("luning","openpackage intent null");
        }




        if (pkgContext != null && intent != null) {
            pkgContext.startActivity(intent);
            Log.e("luning","openpackage success");
            return true;
        } else {
            Log.e("luning","openpackage fail");
            return false;
        }
    }

    /**
     * 获取已安装的可启动应用列表，并缓存其图标
     *
     */

    public List<AppInfoItem> getAllApp() {
        // A fresh map replaces the old one, so icon requests that arrive during a scan see only
        // the entries added so far.
        appIconMap = new HashMap();
        AppInfoItem item;
        // Set when the current package matches the filter list, and cleared again before the next
        // package is checked.
        boolean bContinue = false;
        //设置过滤
        List<AppInfoItem> addedAppList = new ArrayList<>();
        List<AppInfoSystem> tAppInfoSysList = new ArrayList<>();
        List<PackageInfo> packages = contextAll.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // Keeps packages without FLAG_SYSTEM whose uid is above 10000. Both tests must pass,
            // so an updated system app that still has FLAG_SYSTEM is skipped.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && packageInfo.applicationInfo.uid > 10000) {//非系统APP
                Intent intentpand = contextAll.getPackageManager()
                        .getLaunchIntentForPackage(packageInfo.packageName);
                // Packages with no launch intent, such as libraries and services, never reach the
                // list or the icon map.
                if (intentpand != null) {
                    if (!filterMirroAppString.isEmpty()) {
                        for (String fileterstring : filterMirroAppString) {
                            if (fileterstring != null && fileterstring.equals(packageInfo.packageName)) {
                                bContinue = true;
                                break;
                            }
                        }
                    }
                    if (bContinue == true) {
                        bContinue = false;
                    } else {
                        // The two packages named by the SubAppUtil constants are always skipped,
                        // whatever the filter list contains.
                        if (SubAppUtil.KAOLA_PACKAGENAME
                                .equals(packageInfo.packageName)
                                || SubAppUtil.KAOLA_CLIENT_PACKAGENAME.
                                equals(packageInfo.packageName)) {
                            continue;
                        }
                        //过滤Android原生系统Apk
                        if(filterAndroidApp){
                            // Any package whose name starts with "com.android." is excluded while
                            // filterAndroidApp is true. Only setNoFilterAndroidApp turns this off.
                            String specialPackageName= "com.android.";
                            if(packageInfo.packageName.length()>=specialPackageName.length()&&
                                    specialPackageName.equals(packageInfo.packageName.substring(0, specialPackageName.length()))){
                                continue;
                            }
                        }

                        AppInfoSystem item2 = new AppInfoSystem();
                        item2.appName = packageInfo.applicationInfo
                                .loadLabel(contextAll.getPackageManager())
                                .toString();
                        item2.packageName = packageInfo.packageName;
                        item2.versionName = packageInfo.versionName;
                        item2.versionCode = packageInfo.versionCode;
                        item2.appIcon = packageInfo.applicationInfo
                                .loadIcon(contextAll.getPackageManager());
                        tAppInfoSysList.add(item2);

                        //icon add
                        String bitmapkey = item2.packageName;
                        try {
                            // Only BitmapDrawable icons can be cached. Any other drawable type,
                            // such as an adaptive icon, throws ClassCastException here, and the
                            // package is then stored with a null icon.
                            BitmapDrawable bd = (BitmapDrawable) item2.appIcon;
                            Bitmap bitForTest = bd.getBitmap();
                            appIconMap.put(bitmapkey, bitForTest);
                        } catch (Exception e) {
                            Log.e("[SSP_Link]", "ICON get erro",e);
                            appIconMap.put(bitmapkey, null);
                        }
                    }
                }
            }
        }
        // Second pass: turns each scanned app into a platform AppInfoItem, with the package name
        // as appId and type 1, meaning an apk.
        int countAll = tAppInfoSysList.size();
        for (int i = 0; i < countAll; i++) {
            item = assisApi.appInfoItemNew();
            item.appId = tAppInfoSysList.get(i).packageName;
            //去掉app名称首尾的不间断空格
            String trimAppName = tAppInfoSysList.get(i).appName;
            if(trimAppName.length() > 0 && trimAppName.charAt(0) == (char) 0xA0) {   
            	trimAppName = trimAppName.substring(1);
               
            }
            if(trimAppName.length() > 0 && trimAppName.charAt(trimAppName.length()-1) == (char) 0xA0){
            	trimAppName = trimAppName.substring(0, trimAppName.length()-1);
            }
            item.appName = trimAppName;
            item.typeSspOrMl = 1; // "1".apk"文件,"2:"SSP"文件
            item.exeFileName = "";
            item.version = tAppInfoSysList.get(i).versionName;
            addedAppList.add(item);
        }
        return addedAppList;
    }


    /**
     * Joins the unpadded uppercase hex of each char and prints every step to standard output. For
     * example, "A\n" gives "41" plus "A", which is "41A", so the result cannot be split back into
     * chars.
     */
    public static String toHexString(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            String s4 = Integer.toHexString(ch).toUpperCase();
            System.out.println(i + ":" + s4);
            str = str + s4;
        }
        return str;
    }

    /**
     * 给car提供指定Activity的图标
     *
     * @param target 消息来源
     * @param appId  app的包名
     */
    @SuppressLint("DefaultLocale")
    public void getAppIconBytAppId(Object target, String appId) {
        // Looks first in subAppIconMap, then in appIconMap. When neither holds the package, it
        // replies with an empty string. Every path sends exactly one reply with status 0.
        Log.v("xy", "getAppIconBytAppId start");

        //第一次初始化需要
        if (needinit) {
            needinit = false;
            getAllApp();
        }

        String iconToCar =null;
        //先查询是否为sub app图标
        if(subAppIconMap.containsKey(appId)){
            if(subAppIconMap.get(appId)==null){
                iconToCar="";
            }else{
                // bitmapToString returns "" for a null bitmap or a PNG over iconSizeMax, so the
                // car gets an empty icon in those cases too.
                iconToCar=bitmapToString(subAppIconMap.get(appId));
            }
            if("".equals(iconToCar)){
                assisApi.replyAppIconToCar(target, 0, appId, "");
            }else{
                assisApi.replyAppIconToCar(target, 0, appId, iconToCar);
            }
        }//其他普通app图标
        else if (appIconMap.containsKey(appId)) {
           if(appIconMap.get(appId)==null){
               iconToCar="";
           }else{
               iconToCar=bitmapToString((Bitmap) appIconMap.get(appId));
           }
           if("".equals(iconToCar)){
               assisApi.replyAppIconToCar(target,0,appId,"");
           }else{
               assisApi.replyAppIconToCar(target, 0, appId, iconToCar);
           }
        } else {
            assisApi.replyAppIconToCar(target, 0, appId, "");
        }
        Log.v("xy", "getAppIconBytAppId end");
    }


    /**
     * 给car提供一组app的图标
     *
     * @param target 消息来源
     * @param appIdLists Icon的list集合(所有sub_app的icon列表)
     */
    public void getAppIconBytAppId(Object target, List<String> appIdLists) {
        Log.e("chuxl", "getAppIconBytAppId start");
        if (needinit) {
            needinit = false;
            getAllApp();
        }
        // Builds appsIcon parallel to appIdLists, one entry per id and in the same order, with ""
        // for unknown ids, null bitmaps or icons that are too large. Even an empty input list gets
        // a reply.
        final int appsCount = appIdLists.size();
        List<String> appsIcon = new ArrayList<String>();
        if (appsCount > 0) {
              for(int i=0;i<appsCount;i++){
                  String appId = appIdLists.get(i);
                  Log.e("chuxl", "appId :"+ appId);
                  if (subAppIconMap != null && subAppIconMap.containsKey(appId)) {
                      Bitmap testb = subAppIconMap.get(appId);
                      String icon = bitmapToString(subAppIconMap.get(appId));
                      Log.e("homejo", "appId :"+ appId + " icon add success; icon size:"+ (testb == null ? "null" : testb.getHeight()+", "+testb.getWidth()));
                      appsIcon.add(icon);
                  } else  if (appIconMap.containsKey(appId)) {
                      String icon = bitmapToString((Bitmap) appIconMap.get(appId));
                      appsIcon.add(icon);
                  } else {
                      appsIcon.add("");
                  }
              }

        }
        assisApi.replyAppIconToCar(target, 0, appIdLists, appsIcon);
        Log.v("xy", "getAppIconBytAppId end");
    }

    //文件最大字节数
    private int sizeMax = 330; //KByte

    // 读取文件并分块以Base64发送给car
    public boolean getFileByteToCar(String folderPath, String fileName, Hashtable<String, Object> IntegerObjecthash, String appId, SSP_ASSISTANT_BASE_API apid, QD_LinkManagerInterface linkInterface) {

        boolean isSuccess = true;
        String filePath = folderPath + "/" + fileName;
        File file = new File(filePath);
        if (linkInterface != null) {
            // Sent before the file is checked, so the listener sees a start even when the request
            // is rejected right after.
            linkInterface.notifyPhoneToCarSendPackageResult(0);
        }
        // Rejects paths that escape the folder, such as a fileName of "../x", by comparing
        // canonical paths.
        if (file.exists() && isInsideFolder(folderPath, file)) {
            int result;
            InputStream in = null;
            int count = 0;
            try {
                in = new FileInputStream(file);
                byte[] b = null;
                int limitK = sizeMax * 1024;
                b = new byte[limitK];

                // read may return fewer bytes than requested even before the end of the file.
                // Every chunk carries its own length, so the car must not assume full-size chunks.
                // An empty file sends no chunk and still counts as success.
                while ((result = in.read(b, 0, limitK)) != -1) {
                    Log.v("linkssp", "start while time:"+System.currentTimeMillis());
                    String byteString = "";
                    //base64编码wrap
                    if (result != limitK) {
                        // Copies only the bytes actually read, so stale data from an earlier,
                        // larger chunk in the buffer is not encoded.
                        byte[] bb = new byte[result];
                        for (int i = 0; i < result; i++) {
                            bb[i] = b[i];
                        }
                        Log.v("xy", "NO_WRAP bb:" + bb);
                        byteString = Base64.encodeToString(bb, Base64.NO_WRAP);
                    } else {
                        Log.v("xy", "NO_WRAP b:" + b);
                        byteString = Base64.encodeToString(b, Base64.NO_WRAP);
                    }
                    Log.v("linkssp", "end while time:"+System.currentTimeMillis());
                    count++;
                    Log.v("linkssp", "loop:"+count);
                    // The file length is cast to int, so files above Integer.MAX_VALUE bytes would
                    // report a wrong total.
                    apid.replyAppFileToCar(IntegerObjecthash, 0,
                            appId, (int) file.length(),
                            result, fileName, byteString);
                }
                Log.v("linkssp", "loop end:"+count);
                Log.v("linkssp", "end downfile time:"+System.currentTimeMillis());
                // Reported only after every chunk has been handed to replyAppFileToCar without an
                // exception.
                if (linkInterface != null) {
                    linkInterface.notifyPhoneToCarSendPackageResult(1);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                isSuccess = false;
                if (linkInterface != null) {
                    linkInterface.notifyPhoneToCarSendPackageResult(2);
                }
            } catch (IOException e) {
                e.printStackTrace();
                isSuccess = false;
                if (linkInterface != null) {
                    linkInterface.notifyPhoneToCarSendPackageResult(2);
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            isSuccess = false;
            // Status 1 with zero lengths and an empty payload tells the car that the file is
            // missing or lies outside the folder.
            apid.replyAppFileToCar(IntegerObjecthash, 1, appId,
                    0, 0, fileName, "");
            if (linkInterface != null) {
                linkInterface.notifyPhoneToCarSendPackageResult(2);
            }
        }

        return isSuccess;
    }

    /**
     * Same chunked transfer as the overload above, but without progress notifications to a link
     * interface.
     */
    public boolean getFileByteToCar(String folderPath, String fileName, Hashtable<String, Object> IntegerObjecthash, String appId, SSP_ASSISTANT_BASE_API apid) {

        boolean isSuccess = true;
        String filePath = folderPath + "/" +fileName;
        File file = new File(filePath);

        // The same canonical-path check keeps reads inside folderPath.
        if (file.exists() && isInsideFolder(folderPath, file)) {
            int result;
            InputStream in = null;
            int count = 0;
            try {
                in = new FileInputStream(file);
                byte[] b = null;
                int limitK = sizeMax * 1024;
                b = new byte[limitK];

                while ((result = in.read(b, 0, limitK)) != -1) {
                    Log.v("linkssp", "start while time:"+System.currentTimeMillis());
                    String byteString = "";
                    //base64编码wrap
                    if (result != limitK) {
                        byte[] bb = new byte[result];
                        for (int i = 0; i < result; i++) {
                            bb[i] = b[i];
                        }
                        Log.v("xy", "NO_WRAP bb:" + bb);
                        byteString = Base64.encodeToString(bb, Base64.NO_WRAP);
                    } else {
                        Log.v("xy", "NO_WRAP b:" + b);
                        byteString = Base64.encodeToString(b, Base64.NO_WRAP);
                    }
                    Log.v("linkssp", "end while time:"+System.currentTimeMillis());
                    count++;
                    Log.v("linkssp", "loop:"+count);
                    apid.replyAppFileToCar(IntegerObjecthash, 0,
                            appId, (int) file.length(),
                            result, fileName, byteString);
                }
                Log.v("linkssp", "loop end:"+count);
                Log.v("linkssp", "end downfile time:"+System.currentTimeMillis());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                isSuccess = false;
            } catch (IOException e) {
                e.printStackTrace();
                isSuccess = false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            isSuccess = false;
            apid.replyAppFileToCar(IntegerObjecthash, 1, appId,
                    0, 0, fileName, "");
        }

        return isSuccess;
    }

    /**
     * Resolves both paths canonically, which follows "..", and ends the base with a separator so
     * that "/data/app" does not match "/data/apps/x". Any resolution error counts as outside.
     */
    private static boolean isInsideFolder(String folderPath, File file) {
        try {
            String base = new File(folderPath + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断应用是否处于后台
     *
     * @param packageName
     * @return
     */
    public boolean isBackground(String packageName) {
        // True means the package is not the top task, as decided by getTopActivity.
        return getTopActivity(packageName);
    }

    /**
     * 判断指定包名的应用是否不在最顶层,不在最顶层时返回true
     *
     * @return
     */
    public boolean getTopActivity(String packageName) {

        ActivityManager activityManager = (ActivityManager) contextAll.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is asked for. On newer Android versions getRunningTasks may
        // return only the caller's own tasks, which would make other packages look like they are
        // in the background.
        List<ActivityManager.RunningTaskInfo> listOfTopsa = activityManager.getRunningTasks(1);
        if( listOfTopsa!=null && !listOfTopsa.isEmpty() ) {
            String topApp = listOfTopsa.get(0).topActivity.getPackageName();
            if (topApp.equals(packageName)) {
                Log.v("xy", "TOP前台" + packageName);

                return false;
            } else {
                Log.v("xy", "TOP后台" + packageName);
                return true;
            }
        } else {
            Log.v("xy", "TOP后台" + packageName);
            return true;
        }

    }

    /***
     * @Description: Bitmap 转为String  string以字符串形式返回
     */
    private String bitmapToString(Bitmap bitmap) {

        String result = "";
        if (bitmap != null) {
            Bitmap smallBit = zoomImage(bitmap, 80.0, 80.0);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 80 has no effect. The byte size depends on
                // the 80x80 pixel content.
                smallBit.compress(Bitmap.CompressFormat.PNG, 80, baos);
                baos.flush();
                byte[] bitByte = baos.toByteArray();
                baos.close();
                Log.v("xy", "50 * 1024icon size:"+bitByte.length);
                if(bitByte.length <= iconSizeMax){
                    Log.v("xy", "base64");
                    result = Base64.encodeToString(bitByte, Base64.NO_WRAP);
                } else {
                    result="";
                    Log.v("xy", "big not base64");
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * *• @Description: 缩放图片到指定宽高
     *
     * @param origin 要处理的图片
     */

    public static Bitmap zoomImage(Bitmap origin, double width, double height) {
        int oldWidth = origin.getWidth();
        int oldHeight = origin.getHeight();

        float scaleWidth = (float) width / oldWidth;
        float scaleHeight = (float) height / oldHeight;

        // 取得想要缩放的matrix参数

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // 得到新的图片

        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, oldWidth,
                oldHeight, matrix, true);
        return newBitmap;
    }


}
