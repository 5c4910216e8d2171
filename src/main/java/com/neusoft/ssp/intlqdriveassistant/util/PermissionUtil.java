/*
 * Wraps RxPermissions so callers get a two-method callback instead of handling an Rx subscription.
 * All permissions passed to requestPermission are asked for together, and the outcome goes to
 * exactly one of the listener's methods.
 */
package com.neusoft.ssp.intlqdriveassistant.util;

import android.view.View;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class PermissionUtil {

    /**
     * okOnclick runs when every requested permission is granted, and onRefusePermission runs
     * otherwise.
     */
    public interface PermissionListener {
        void okOnclick();
        void onRefusePermission();
    }

    /**
     * Same pair of callbacks, each carrying a View.
     */
    public interface ViewPermissionListener {
        void okOnclick(View view);
        void onRefusePermission(View view);
    }

    /**
     * 请求指定的权限
     */
    public static void requestPermission(RxPermissions rxPermissions, final PermissionListener permisstener, String... permissions) {
        // request emits one combined Boolean that is true only if all permissions are granted, so
        // a single denial routes to onRefusePermission.
        rxPermissions.request(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // All requested permissions are granted
                            permisstener.okOnclick();
                        } else {
                            // At least one permission is denied
                            permisstener.onRefusePermission();
                        }
                    }
                });
    }
}
