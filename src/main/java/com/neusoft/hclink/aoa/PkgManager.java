/*
 * Wraps Android package and activity services for the app that owns the given context. It can
 * bring its own task or launcher activity to the front, launch another installed package, and read
 * another package's label, name and icon. Every method that touches the context uses the one field
 * set by the constructor, and all but startAppSelf do nothing or return null when it is null. Icon
 * bytes flow from getApplicaitonInfo into getApplicationIconByte, which renders the icon to a
 * bitmap and encodes it as PNG; Bytes2Bimap turns such bytes back into a bitmap.
 */
package com.neusoft.hclink.aoa;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PkgManager {
	
	public Context context = null;
	
	public PkgManager(Context context){
		this.context = context;
	}
	
	/**
	 * Starts this app's first listed activity through a launcher intent. With REORDER_TO_FRONT, an
	 * existing instance is brought forward instead of a new one being stacked. Does nothing when
	 * context is null.
	 */
	public void takeAppToFront(){
    	 if(context != null)
         {
             Intent intent = new Intent();
             intent.setAction(Intent.ACTION_MAIN);
             intent.addCategory(Intent.CATEGORY_LAUNCHER);
             
             PackageManager packageManager = context.getPackageManager();
             String pkgname = "";
             try {
                 // GET_ACTIVITIES is needed for pInfo.activities to be filled. Index 0 is taken,
                 // so the target is whichever activity the package manager lists first.
                 PackageInfo pInfo=packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                 pkgname = pInfo.activities[0].name;
             } catch (PackageManager.NameNotFoundException e1) {
                 e1.printStackTrace();
             }
             // If the lookup above failed, pkgname is still empty, so Class.forName throws. The
             // exception is caught and the intent is started without an explicit component.
             try {
            	 HCLinkLog.v("pkgname=====getName", pkgname);
                 intent.setComponent(new ComponentName(context,Class.forName(pkgname)));
             } catch (ClassNotFoundException e1) {
                 e1.printStackTrace();
             }
             // NEW_TASK is required because context may not be an Activity. RESET_TASK_IF_NEEDED
             // and REORDER_TO_FRONT reuse the existing task and activity where there is one.
             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
             context.startActivity(intent);
         }
    	
    } 
    /**
     * Walks the running tasks and moves the first one whose top activity belongs to this package
     * to the front, with home behind it. If no task matches, nothing happens.
     */
    public void startAppSelf()
    {
        ActivityManager act = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
        // Integer.MAX_VALUE asks for every task the system will report, so the loop is bounded
        // only by the returned list.
        List<ActivityManager.RunningTaskInfo> list = act.getRunningTasks(Integer.MAX_VALUE); 
        for(int i=0;i<list.size();i++)
        { 
            ActivityManager.RunningTaskInfo ti = list.get(i); 
            HCLinkLog.v("startAppSelf", ti.topActivity.getPackageName());
            if(ti.topActivity.getPackageName().equals(context.getPackageName())) 
            { 
            	HCLinkLog.v("startAppSelf1", ti.topActivity.getPackageName());
                act.moveTaskToFront(list.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME); 
                break; 
            }
        }
    }
    public void launchApp(String pkgName) {

        if (context != null && pkgName != null) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent();
            intent = pm.getLaunchIntentForPackage(pkgName);
            // no launch intent when the package is missing or has no launcher activity
            if (intent != null) {
                context.startActivity(intent);
            }
        }

    }

    /**
     * Returns null when context is null or no such package is installed; the exception is only
     * logged. GET_META_DATA also fills applicationInfo.metaData.
     */
    public PackageInfo getApplicaitonInfo(String mPackageName) {

        PackageInfo packageInfo = null;
        if (context != null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(
                        mPackageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * Returns null if context or packageInfo is null. The result of getApplicaitonInfo may itself
     * be null, and passing it here is fine.
     */
    public byte[] getApplicationIconByte(PackageInfo packageInfo) {

        // The loaded icon is rendered to a bitmap if needed. The result is that bitmap encoded as PNG.
        if (context != null && packageInfo != null)
            return Bitmap2Bytes(drawableToBitmap(packageInfo.applicationInfo
                    .loadIcon(context.getPackageManager())));
        else
            return null;

    }

    /**
     * A BitmapDrawable already holds a bitmap and is returned as is. Any other drawable is drawn
     * onto a new ARGB_8888 bitmap at its intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic size is -1 for drawables without a size of their own, and createBitmap rejects
        // sizes below 1. The clamp keeps the call valid: -1 by 48 becomes 1 by 48.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into its previous bounds, which
        // may be empty.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public String getApplicationName(PackageInfo packageInfo) {

        if (context != null && packageInfo != null)
            return (packageInfo.applicationInfo.loadLabel(context
                    .getPackageManager()).toString());
        else
            return null;
    }

    public String getApplicationPkgName(PackageInfo packageInfo) {

        if (context != null && packageInfo != null)
            return packageInfo.packageName;
        else
            return null;
    }
    
    /**
     * PNG is lossless, so the quality argument 100 has no effect. bm must not be null.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
    	bm.compress(Bitmap.CompressFormat.PNG, 100, baos);   
        
        return baos.toByteArray();
    }
    
    /**
     * An empty array returns null, and a null array throws at b.length. decodeByteArray also
     * returns null when the bytes are not an image.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
    	
    	if (b.length != 0) {
    		return BitmapFactory.decodeByteArray(b, 0, b.length);
    	}
    	else {
    		return null;
    	}
    }
}
