/*
 * Turns commands from the car side into local broadcasts for MiScreenCastManager's receiver, and
 * offers static helpers for encoder support, touch injection and SPS reset. Each instance method
 * builds an Intent with a fixed action, copies the given Bundle's extras into it, and sends it
 * with MiUtil.sendBroadCast. ReceiveCarInfo and PrepareMirror carry the CLIENT_* extras that the
 * manager parses into capture parameters. A manager must already exist, since its receiver is what
 * reacts to these actions.
 */
package com.neu.ssp.mirror.screencap.managers;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.neu.ssp.mirror.screencap.utils.MiUtil;

//投屏指令
public class MiScreenCommand {

    /**
     * Overwritten by each command, so it holds only the last intent built here.
     */
    private Intent intent;

    /**
     * The argument is ignored.
     */
    public MiScreenCommand(Intent intent){
    }

    public MiScreenCommand(){
    }

    /*ReceiveCarInfo,PrepareMirro,PauseMirror,RecoverMirror,ErrorLink*/
    //接收车信息
    public void ReceiveCarInfo(Bundle bundle){
        intent = new Intent();
        intent.setAction("com.neu.ssp.mirror.server.MIRROR_HEADER");
        intent.putExtras(bundle);
        MiUtil.sendBroadCast(intent);
    }

    //准备就绪
    public void PrepareMirror(Bundle bundle){
        intent = new Intent();
        intent.setAction("com.neu.ssp.mirrorclient.START_MIRROR_FROM_CAR");
        intent.putExtras(bundle);
        MiUtil.sendBroadCast(intent);
    }

    //暂停投屏
    public void PauseMirror(Bundle bundle){
        // The manager forwards this to the current capture's onPause only if a capture exists.
        intent = new Intent();
        intent.setAction("event.mirror.paused");
        intent.putExtras(bundle);
        MiUtil.sendBroadCast(intent);
    }

    //恢复投屏
    public void RecoverMirror(Bundle bundle){
        intent = new Intent();
        intent.setAction("event.mirror.replay");
        intent.putExtras(bundle);
        MiUtil.sendBroadCast(intent);
    }

    //开始投屏
    public void StartMirror(){
        MiUtil.sendBroadCast(new Intent("com.neu.ssp.mirrorclient.START_MIRROR"));
    }

    //结束投屏
    public void StopMirror(){
        MiUtil.sendBroadCast(new Intent("com.neu.ssp.mirrorclient.STOP_MIRROR"));
    }

    //错误
    public void ErrorLink(Bundle bundle){
        // Reported as a device disconnect, which makes the manager stop capture and call
        // onStopMirror.
        intent = new Intent();
        intent.setAction("mirror.device_disconnected");
        intent.putExtras(bundle);
        MiUtil.sendBroadCast(intent);
    }

    //h264编码支持检测
    public static boolean H264SupportCheck(){
        // Returns true only if an AVC encoder can be created and configured with this 800x480
        // surface-input, constant-bitrate format; any exception, such as an unsupported profile or
        // level, yields false.
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 800, 480);

            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 1500000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
            if(Build.VERSION.SDK_INT >= 24){
                format.setString(MediaFormat.KEY_INTRA_REFRESH_PERIOD, "intra-refresh");
            }
            if(Build.VERSION.SDK_INT >= 23){
                format.setInteger(MediaFormat.KEY_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
                format.setInteger(MediaFormat.KEY_LEVEL,
                        MediaCodecInfo.CodecProfileLevel.AVCLevel32);
            }
            format.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            format.setInteger(MediaFormat.KEY_COMPLEXITY, 2);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
            // The codec is released even when configure throws, and the exception still reaches
            // the outer catch.
            try {
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } finally {
                codec.release();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //将触摸事件分发到当前Activity
    public static void onTouchApplication(final MotionEvent event) {

        // MiUtil.mContext is set by MiScreenCastManager's constructor and must be an Activity,
        // since it is cast without a check.
        if(MiUtil.mContext == null){
            Log.e("iiiiiiiiiiiiiiiiii","onTouchApplication is null , touch error");
            return;
        }

        ((Activity)(MiUtil.mContext)).runOnUiThread(new Runnable(){
            @Override
            public void run(){
                ((Activity)(MiUtil.mContext)).getWindow().
                        getDecorView().dispatchTouchEvent(event);

            }
        });
    }

    //重置sps
    public static void reSendSps(){
        MiScreenCapture.resetSpsFlag();//重置sps记录,重新编码
    }
}
