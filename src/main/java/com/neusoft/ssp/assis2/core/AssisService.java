/*
 * A bound service that creates one AssisStub on first bind, with itself as context. It hands that
 * same binder to every later bind on this instance.
 */
package com.neusoft.ssp.assis2.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AssisService extends Service {

    private AssisStub stub;
    
    @Override
    public IBinder onBind(Intent intent) {
        AssisLog.e("AssisService","onBind");
        if (stub == null) {
            AssisLog.e("AssisService","onBind new AssisStub");
            stub = new AssisStub(this);
        }
        return stub;
    }
}
