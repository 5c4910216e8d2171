/*
 * Drives screen mirroring from local broadcasts. The constructor registers a receiver on the
 * application context, and its actions parse encoder parameters from the car, start or stop
 * capture, or pause and resume it. Encoder settings flow from intent extras into a MiDevice
 * parameter object. They then go into a new MiScreenCapture built over the MediaProjection
 * obtained through startScreenCaptureIntent and prepareMediaProjection. Capture starts only after
 * a header broadcast has stored parameters and setScreenDataT2USB has supplied a channel, and
 * stopping clears the capture, projection and channel. The host is told through
 * MiScreenMirrorActionInterface on the UI thread, and onDestroy unregisters the receiver.
 */
package com.neu.ssp.mirror.screencap.managers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.Log;

import com.neu.ssp.mirror.screencap.device.MiDevice;
import com.neu.ssp.mirror.screencap.device.MiScreenCaptureParam;
import com.neu.ssp.mirror.screencap.interfaces.MiScreenCastStateListener;
import com.neu.ssp.mirror.screencap.interfaces.MiScreenDataTransInterface;
import com.neu.ssp.mirror.screencap.interfaces.MiScreenMirrorActionInterface;
import com.neu.ssp.mirror.screencap.utils.H264ModeType;
import com.neu.ssp.mirror.screencap.utils.MiUtil;

import java.util.List;

//投屏管理
public class MiScreenCastManager {
    public static final String TAG = MiScreenCastManager.class.getSimpleName();

    private Activity mActivity;

    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;

    private MiScreenCapture mScreenCapture;
    private MirrorClientReceiver mClientReceiver;

    private MiDevice mDevice = null;

    /**
     * When false, startScreenCapture returns early until setScreenDataT2USB has supplied a
     * channel; when true it still builds the capture but starts it only if a channel is present.
     */
    private boolean bUseDefaultSocketImpl = true;
    /**
     * Read by startScreenCapture, which then creates a fresh MiScreenData2Local in
     * mScreenData2Local on each start.
     */
    private boolean bSaveScreenCaptureInLocal = false;

    private MiScreenDataTransInterface mScreenData2Local;
    /**
     * Channel handed to each new capture; stopScreenCapture clears it, so it must be set again
     * before every start.
     */
    private MiScreenDataTransInterface mScreenDataT2USB;

    private MiScreenCastStateListener mStateListener;
    /**
     * Must be set through setOnStopMirrorImpl before EVENT.PREPARE.MIRROR, START_MIRROR_FROM_CAR
     * or any stop broadcast arrives, because those paths call it without a null check.
     */
    private MiScreenMirrorActionInterface mMiScreenMirrorImpl;

    //设置投屏监听
    public void setStateListener(MiScreenCastStateListener stateListener){
        this.mStateListener = stateListener;
    }

    public MiScreenCastManager(Activity activity){
        initScreenCastManager(activity, true);
    }

    public MiScreenCastManager(Activity activity, boolean useDefaultSocketImpl){
        initScreenCastManager(activity, useDefaultSocketImpl);
    }

    //投屏对象初始化
    private void initScreenCastManager(Activity activity, boolean useDefaultSocketImpl){
        // With a null activity nothing is stored and no receiver is registered.
        if(activity == null) return;
        this.mActivity = activity;
        // Stored statically so MiScreenCommand.onTouchApplication can cast it back to an Activity
        // and dispatch touches on its window.
        MiUtil.mContext = activity;
        bUseDefaultSocketImpl = useDefaultSocketImpl;
        prepareBroadcastReceiver();
    }

    //注册广播接收
    private void prepareBroadcastReceiver() {
        mClientReceiver = new MirrorClientReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EVENT.PREPARE.MIRROR.SOCKET");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.neu.ssp.mirrorclient.CONNECTED");
        intentFilter.addAction("com.neu.ssp.mirrorclient.DISCONNECTED");
        intentFilter.addAction("com.neu.ssp.mirrorclient.RELEASE_VIRTUAL_DISPLAY");
        intentFilter.addAction("com.neu.ssp.mirrorclient.START_MIRROR");
        intentFilter.addAction("com.neu.ssp.mirrorclient.START_MIRROR_FROM_CAR");
        intentFilter.addAction("com.neu.ssp.mirrorclient.STOP_MIRROR");
        intentFilter.addAction("com.neu.ssp.mirrorclient.REDRAW_FLOAT_VIEW");
        intentFilter.addAction("EVENT.PREPARE.MIRROR");
        intentFilter.addAction("com.neu.ssp.mirror.server.MIRROR_HEADER");
        intentFilter.addAction("client.serversocket.closed");
        intentFilter.addAction("mirror.device_disconnected");
        intentFilter.addAction("event.mirror.paused");
        intentFilter.addAction("event.mirror.replay");
        // From API 33 a receiver registered at runtime must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            mActivity.getApplicationContext().registerReceiver(mClientReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.getApplicationContext().registerReceiver(mClientReceiver, intentFilter);
        }
    }

    //内部类-投屏广播处理类
    private class MirrorClientReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            Log.d("MirrorClientReceiver", "onReceive##action=" + action);
            // Actions in this group are accepted and ignored; the receiver only acts on start,
            // stop, prepare, header, pause and replay events.
            if(action.equals("com.neu.ssp.mirrorclient.RELEASE_VIRTUAL_DISPLAY")
                    || action.equals("android.net.conn.CONNECTIVITY_CHANGE")
                    || action.equals("com.neu.ssp.mirrorclient.CONNECTED")
                    || action.equals("com.neu.ssp.mirrorclient.DISCONNECTED")
                    || action.equals("com.neu.ssp.mirrorclient.PREPARE_VIRTUAL_DISPLAY")){
                //Do nothing at this time
            }else if(action.equals("com.neu.ssp.mirrorclient.START_MIRROR")){
                // Needs the mDevice parameters stored by an earlier MIRROR_HEADER or
                // START_MIRROR_FROM_CAR broadcast, otherwise startScreenCapture returns at once.
                startScreenCapture();
            }else if(action.equals("com.neu.ssp.mirrorclient.STOP_MIRROR")){
                procMirrorStopAction();
            }else if(action.equals("com.neu.ssp.mirrorclient.REDRAW_FLOAT_VIEW")){
                //Do nothing at this time
            }else if(action.equals("EVENT.PREPARE.MIRROR")){
                // The host callback runs on the UI thread so it may touch views.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMiScreenMirrorImpl.onStartMirror();
                    }
                });
            }else if(action.equals("com.neu.ssp.mirror.server.MIRROR_HEADER")){
                parserDataFromCar(intent);
            }else if(action.equals("com.neu.ssp.mirrorclient.START_MIRROR_FROM_CAR")){
                // Parameters are stored first so that when the host reacts by starting capture,
                // mDevice already holds them.
                parserDataFromCar(intent);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMiScreenMirrorImpl.onStartMirror();
                    }
                });
            }else if(action.equals("client.serversocket.closed")){
                procMirrorStopAction();
            }else if(action.equals("mirror.device_disconnected")){
                procMirrorStopAction();
            }else if(action.equals("EVENT.PREPARE.MIRROR.SOCKET")){
                //Do nothing at this time
            }else if(action.equals("event.mirror.paused")){
                // The app filter may ask before a capture is started or after it stopped.
                if (mScreenCapture != null) mScreenCapture.onPause();
            }else if(action.equals("event.mirror.replay")){
                if (mScreenCapture != null) mScreenCapture.onReplay();
            }
        }
    }

    //媒体投影管理对象初始化
    private void prepareMediaProjectionManager() {
        if (mMediaProjectionManager == null || mActivity != null) {
            mMediaProjectionManager = (MediaProjectionManager) mActivity
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
    }

    //媒体投影对象初始化
    public void prepareMediaProjection(int resultCode, Intent intent) {
        Log.e(TAG, "prepareMediaProjection");
        // A cancelled permission dialog leaves mMediaProjection as it was, so a later capture is
        // built with whatever projection is already held, possibly none.
        if (resultCode == Activity.RESULT_OK) {
            Log.e(TAG, "prepareMediaProjection 1");
            prepareMediaProjectionManager();
            // An existing projection is kept; stopScreenCapture clears it, so a new grant is
            // needed after each stop.
            if (mMediaProjection == null) {
                Log.e(TAG, "prepareMediaProjection 1.2");
                mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode,intent);
            }
        }
    }

    //判断服务是否已启动
    public static boolean isServiceRunning(Context ctx, String className) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are examined; a matching service beyond that count is
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> serviceList = am
                .getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    //投屏参数设置和数据传输设置
    private void startScreenCapture() {
        Log.e(TAG, "startScreenCapture");

        if(mDevice == null || mDevice.getSCParam() == null) return;

        int bitrate = mDevice.getSCParam().getBitrate();
        int width = mDevice.getSCParam().getWidth();
        int height = mDevice.getSCParam().getHeight();
        int DPI = mDevice.getSCParam().getDPI();
        int frameRate = mDevice.getSCParam().getFrameRate();
        int frameInterval = mDevice.getSCParam().getFrameInterval();
        int iScreenCapType = mDevice.getSCParam().getiScreenCapType();

        //未使用默认实现时必须已设置传输通道
        if (!bUseDefaultSocketImpl && mScreenDataT2USB == null) return;
        // The previous capture is torn down first so only one capture feeds the channel at a time.
        if (mScreenCapture != null) {
            mScreenCapture.releaseHandler();
            mScreenCapture.stopScreenCapture();
            mScreenCapture.interrupt();
        }
        // Encoder settings come from the parameters parsed out of the car's intent, and the
        // projection from prepareMediaProjection.
        mScreenCapture = new MiScreenCapture(width,height,bitrate,DPI,frameRate,mMediaProjection,frameInterval,iScreenCapType);
        if(bSaveScreenCaptureInLocal){
            mScreenData2Local = new MiScreenData2Local();
        }
        // The capture is started only when a channel exists; with the default implementation and
        // no channel it is created but not started.
        if(mScreenDataT2USB != null){
            Log.d(TAG, "start capture ok");
            mScreenCapture.setDataWriteChannel(mScreenDataT2USB);
            mScreenCapture.start();
            Log.d(TAG, "start capture ok end");
        }
        Log.e(TAG, "startScreenCapture end");
    }

    //请求录屏权限
    public void startScreenCaptureIntent(){
        prepareMediaProjectionManager();
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        // The result returns to the host activity's onActivityResult with request code 123, and
        // the host must pass resultCode and data on to prepareMediaProjection.
        mActivity.startActivityForResult(captureIntent, 123);
    }

    //设置数据传输
    public void setDataTranslateChannel(MiScreenDataTransInterface dataChannel){
        // Dereferences mScreenCapture without a check, so it may only be called after
        // startScreenCapture has created a capture and before stopScreenCapture clears it.
        mScreenCapture.setDataWriteChannel(dataChannel);
    }

    //设置设备
    private void setMiDevice(MiDevice device){
        this.mDevice = device;
    }

    //设置是否将录屏数据保存到本地标识
    public void setLocalCaptureFlag(boolean saveInLocal){
        bSaveScreenCaptureInLocal = saveInLocal;
    }

    //停止录屏
    public void stopScreenCapture() {
        Log.e("zzzzzzzzzzz---", "stopScreenCapture");
        // Order is release the capture, notify the listener, then stop the projection; every field
        // cleared here must be set again before the next start.
        if (mScreenCapture != null) {
            mScreenCapture.releaseHandler();
            mScreenCapture.stopScreenCapture();
            mScreenCapture.interrupt();
            mScreenCapture = null;
        }
        if(mStateListener != null){
            mStateListener.onDestory();
        }
        mMediaProjectionManager = null;
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
        mMediaProjection =null;
        mScreenDataT2USB = null;
        mScreenData2Local = null;
    }

    //解除投屏广播注册
    private void unRegisterMirrorClientReceiver() {
        if (mClientReceiver != null) {
            mActivity.getApplicationContext().unregisterReceiver(mClientReceiver);
            mClientReceiver = null;
        }
    }

    //设置投屏接口对象
    public void setOnStopMirrorImpl(MiScreenMirrorActionInterface miScreenMirrorImpl){
        this.mMiScreenMirrorImpl = miScreenMirrorImpl;
    }

    //投屏关闭操作处理
    private void procMirrorStopAction(){
        // Runs on the UI thread: capture is stopped before the host hears onStopMirror, and the
        // MiUtil request flag is cleared last.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopScreenCapture();
                mMiScreenMirrorImpl.onStopMirror();
                MiUtil.bHasRequestStartMirror = false;
            }
        });
    }

    //取得数据
    private void parserDataFromCar(Intent intent){
        Log.e(TAG, "parserDataFromCar");
        // Missing extras fall back to these defaults; a value of 0 leaves the matching
        // MiScreenCaptureParam field at its own default.
        int width = intent.getIntExtra("CLIENT_WIDTH", 1280);
        int height = intent.getIntExtra("CLIENT_HEIGHT", 720);
        int frame_rate = intent.getIntExtra("CLIENT_FRAME_RATE", 0);
        int bit_rate = intent.getIntExtra("CLIENT_BITRATE", 2764800);
        int frame_interval = intent.getIntExtra("CLIENT_FRAME_INTERVAL", 4);
        int frame_bit = intent.getIntExtra("CLIENT_FRAME_BIT", 0);
        int screen_cap_type = intent.getIntExtra("CLIENT_SCREEN_CAP_TYPE",
                983041);

        // Frame-controlled encoding is switched on only when the car sends a positive frame rate;
        // the default 0 switches it off.
        H264ModeType.setH264_Encode_Mode_With_Frame_Control(frame_rate > 0);

        MiScreenCaptureParam scParam =new MiScreenCaptureParam();
        if (width !=0) {
            // Odd sizes are rounded up to even, e.g. width 1281 becomes 1282 and height 721
            // becomes 722.
            if (width % 2 != 0) {
                width = width+1;
            }
            scParam.setWidth(width);
        }
        if (height != 0) {
            if (height % 2 != 0) {
                height = height+1;
            }
            scParam.setHeight(height);
        }
        if (bit_rate != 0) {
            scParam.setBitrate(bit_rate);
        }
        if (frame_rate != 0) {
            scParam.setFrameRate(frame_rate);
        }
        if (frame_interval != 0) {
            scParam.setFrameInterval(frame_interval);
        }
        if (frame_bit > 0) {
            scParam.setiFrameBit(frame_bit);
        }
        if (screen_cap_type > 0) {
            scParam.setiScreenCapType(screen_cap_type);
        }

        // A new parameter object replaces the previous one on every call, so values missing from
        // this intent are not carried over from earlier ones.
        if(mDevice == null){
            mDevice = new MiDevice();
        }
        mDevice.setSCParam(scParam);
        Log.e(TAG, "parserDataFromCar end");
    }

    //销毁方法
    public void onDestroy(){
        // The receiver is unregistered before capture stops, so no broadcast can restart or stop
        // mirroring during teardown; afterwards mActivity is null and the instance cannot be
        // reused.
        MiUtil.bHasRequestStartMirror = false;
        unRegisterMirrorClientReceiver();
        stopScreenCapture();
        mStateListener = null;
        mActivity = null;
        mDevice = null;
    }

    /**
     * Getters and Setters
     * */
    public void setScreenDataT2USB(MiScreenDataTransInterface screenDataT2USB) {
        this.mScreenDataT2USB = screenDataT2USB;
    }
}
