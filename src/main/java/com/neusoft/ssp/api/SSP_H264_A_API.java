/*
 * Receives requests for the H264_A app ID, logs them, and turns each recognised function ID into a
 * call on the registered H264_A_RequestListener; it also sends two integer replies back. For every
 * dispatch, onRecvRequest builds a Hashtable holding funcID and flowID. For the two screen-capture
 * functions it also decodes datas[0] into integers through SSPProtocol before calling the
 * listener. Nothing is dispatched until setListener has supplied a listener, so requests that
 * arrive earlier are only logged. The reply methods wrap one serialized integer with
 * DataParser.createData, using flow ID 0 and this app ID, and hand it to the inherited replay.
 */
package com.neusoft.ssp.api;

import com.neusoft.parse.DataParser;
import com.neusoft.ssp.protocol.SSPProtocol;
import com.neusoft.utils.Log;

import java.util.Hashtable;

/**
 * Singleton endpoint bound to H264_APP_ID; because the constructor is private, getInstance is the
 * only way to obtain it.
 */
public class SSP_H264_A_API extends SSP_API {

    /**
     * App ID given to the superclass constructor and written into both outgoing replies, so
     * incoming and outgoing traffic share one ID.
     */
    public static final String H264_APP_ID = "H264_A";
    private static final String L_TAG = "qdrive_ssp_h264a_api";

    /**
     * Incoming function IDs, matched with equalsIgnoreCase in onRecvRequest, so a funcID of
     * "mirror_play" selects the same branch as MIRROR_PLAY.
     */
    private static final String H264_SUPPORT_REQ = "H264_SUPPORT_REQ";
    private static final String SCREEN_CAP_ARGS = "SCREEN_CAP_ARGS";
    private static final String SCREEN_CAP_ARGS_NEW = "SCREEN_CAP_ARGS_NEW";
    private static final String MIRROR_PLAY = "MIRROR_PLAY";
    private static final String MIRROR_PAUSE = "MIRROR_PAUSE";
    private static final String START_OMS_REQ = "START_OMS_REQ";
    private static final String KEY_FRAME_REQ = "KEY_FRAME_REQ";

    /**
     * Outgoing function IDs, used only by the two reply methods below.
     */
    private static final String H264_SUPPORT_RSP = "H264_SUPPORT_RSP";
    private static final String START_OMS_RSP = "START_OMS_RSP";


    /**
     * Single target for all dispatch; each setListener call replaces it, and while it is null
     * every request is only logged.
     */
    private H264_A_RequestListener h264Listener;

    private  SSP_H264_A_API(String funcID) {
        super(funcID);
    }


    /**
     * Holder idiom: the JVM initialises APIHandler on its first access, so the instance is created
     * once, lazily, and without explicit locking.
     */
    public static SSP_H264_A_API getInstance() {

        return APIHandler.api;
    }


    public void setListener(H264_A_RequestListener h264Listener) {

        this.h264Listener = h264Listener;
    }


    /**
     * 接收到请求的处理方法
     */
    @Override
    protected void onRecvRequest(String appID, String funcID, int flowID, String[] datas) {

        // datas is read here before any null check, so callers must pass a non-null array even for
        // functions that carry no payload.
        Log.e(L_TAG, "SSP_H264_A_API->datas:" + datas.length);
        for(int i = 0; i < datas.length; i++){
            Log.e(L_TAG, "SSP_H264_A_API->datas:" + i + ":" + datas[i]);
        }

        Log.e(L_TAG, "SSP_H264_A_API->appID:" + appID);
        Log.e(L_TAG, "SSP_H264_A_API->funcID:" + funcID);
        Log.e(L_TAG, "SSP_H264_A_API->flowID:" + flowID);
        // Requests with no listener, or with a null app or function ID, are logged above and
        // otherwise dropped.
        if (h264Listener != null && appID != null && funcID != null) {
            Log.e(L_TAG, "if..................");

            // A new table for each request, passed to the listener as the request's context;
            // funcID is already known to be non-null and flowID is autoboxed, which suits
            // Hashtable's refusal of null values.
            Hashtable<String,Object> hashtableinfoObject = new Hashtable<>();
            hashtableinfoObject.put("funcID", funcID);
            hashtableinfoObject.put("flowID", flowID);

            if (funcID.equalsIgnoreCase(H264_SUPPORT_REQ)) {
                Log.v("xy","SSP_H264_A_API H264_SUPPORT_REQ........start");
                h264Listener.notifyH264_SUPPORT_REQ(hashtableinfoObject);

                Log.v("xy","SSP_H264_A_API H264_SUPPORT_REQ........end");
            } else if (funcID.equalsIgnoreCase(SCREEN_CAP_ARGS)) {
                Log.v("xy","SSP_H264_A_API SCREEN_CAP_ARGS........start");
                // A missing or empty payload skips decoding and the callback, so the listener
                // hears nothing about such a request.
                if(datas != null && datas.length > 0){
                    String strscreenArgs = datas[0];
                    // These zero defaults are what the listener receives for any field that the
                    // Integer checks below do not assign.
                    int captureWidth = 0;
                    int captureHeight = 0;
                    int pixelFormat = 0;
                    int pixelSize = 0;
                    int encodingType = 0;
                    int screenOrientation = 0;
                    int screenDirect = 0;
                    int frameRate = 0;
                    int bitRate = 0;
                    int frameInterval = 0;

                    SSPProtocol sspProtoco = SSPProtocol.getInstance();
                    // Set only when the seven-int attempt finishes; because that callback is made
                    // after the try, the seven-field and ten-field callbacks never both run for
                    // one request.
                    boolean sevenParsed = false;
                    // 先按7个参数解析，失败时再按10个参数解析
                    try {
                        // The seven-int form is tried first. Any exception while parsing it
                        // sends control to the ten-int retry and the TEN callback.
                        Object[] objs = sspProtoco.sspDataGetBaseType_x64(strscreenArgs, "(iiiiiii)");
                        Log.e(L_TAG, "SSP_H264_A_API objs.len:" + objs.length);

                        // If the result is shorter than seven elements, indexing past its end
                        // throws inside the try and also diverts to the ten-int path; for example,
                        // a five-element result fails at objs[5].
                        Object objcaptureWidth = objs[0];
                        Object objcaptureHeight = objs[1];
                        Object objpixelFormat = objs[2];
                        Object objpixelSize = objs[3];
                        Object objencodingType = objs[4];
                        Object objscreenOrientation = objs[5];
                        Object objscreenDirect = objs[6];
                        // All-or-nothing copy: if any checked element is not an Integer, no field
                        // is assigned, yet sevenParsed is still set and the listener still gets
                        // the defaults.
                        if(objcaptureWidth instanceof  Integer && objcaptureHeight instanceof  Integer
                          && objpixelFormat instanceof  Integer && objencodingType instanceof  Integer
                          && objencodingType instanceof  Integer && objscreenOrientation instanceof  Integer
                          &&objscreenDirect instanceof  Integer){
                            captureWidth = (Integer)objcaptureWidth;
                            captureHeight = (Integer) objcaptureHeight;
                            pixelFormat = (Integer)objpixelFormat;
                            pixelSize = (Integer)objpixelSize;
                            encodingType = (Integer)objencodingType;
                            screenOrientation = (Integer)objscreenOrientation;
                            screenDirect = (Integer)objscreenDirect;
                        }
                        sevenParsed = true;

                    }catch (Exception exception){
                        exception.printStackTrace();

                        Log.e(L_TAG, "textiiii 10个参数 Exception:" + exception.toString());
                        // Ten-int retry; this call sits outside any try, so an exception here
                        // leaves onRecvRequest and no screen-capture callback is made.
                        Object[] objs1 = sspProtoco.sspDataGetBaseType_x64(strscreenArgs, "(iiiiiiiiii)");
                        Log.e(L_TAG, "SSP_H264_A_API objs.len:" + objs1.length);

                        Object captureWidobj = objs1[0];
                        Object captureHeight1obj = objs1[1];
                        Object ixelFormat1obj = objs1[2];
                        Object pixelSize1obj = objs1[3];
                        Object encodingType1obj = objs1[4];
                        Object screenOrientation1obj = objs1[5];
                        Object screenDirect1obj = objs1[6];
                        Object frameRate1obj = objs1[7];
                        Object bitRate1obj = objs1[8];
                        Object frameInterval1obj = objs1[9];


                        // Same all-or-nothing rule as the seven-int path, extended to frameRate,
                        // bitRate and frameInterval; on a mismatch nothing is overwritten here.
                        if(captureWidobj instanceof  Integer && captureHeight1obj instanceof  Integer
                          && ixelFormat1obj instanceof  Integer && encodingType1obj instanceof  Integer
                          && encodingType1obj instanceof  Integer && screenOrientation1obj instanceof  Integer
                          && screenDirect1obj instanceof  Integer && frameRate1obj instanceof  Integer
                          && bitRate1obj instanceof  Integer && frameInterval1obj instanceof  Integer){
                            captureWidth = (Integer)captureWidobj;
                            captureHeight = (Integer) captureHeight1obj;
                            pixelFormat = (Integer)ixelFormat1obj;
                            pixelSize = (Integer)pixelSize1obj;
                            encodingType = (Integer)encodingType1obj;
                            screenOrientation = (Integer)screenOrientation1obj;
                            screenDirect = (Integer)screenDirect1obj;
                            frameRate = (Integer)frameRate1obj;
                            bitRate = (Integer)bitRate1obj;
                            frameInterval = (Integer)frameInterval1obj;
                        }

                        // Issued from inside the catch block, so the ten-field callback fires only
                        // when the seven-int attempt threw.
                        h264Listener.notifySCREEN_CAP_ARGS_TEN(hashtableinfoObject,captureWidth,captureHeight,pixelFormat,pixelSize,encodingType,screenOrientation,screenDirect,frameRate,bitRate,frameInterval);



                    }



                    if (sevenParsed) {
                        h264Listener.notifySCREEN_CAP_ARGS(hashtableinfoObject,captureWidth,captureHeight,pixelFormat,pixelSize,encodingType,screenOrientation,screenDirect);
                    }

                    // Logged after either path; when the seven-int path succeeded, frameRate,
                    // bitRate and frameInterval are still zero.
                    Log.e(L_TAG," SSP_H264_A_API mCaptureWidth--" + captureWidth + ",mCaptureHeight--" + captureHeight +",mPixelFormat--" +
                      pixelFormat +",mPixelSize--" + pixelSize + ",mEncodingType--" + encodingType + ",mScreenOrientation--" + screenOrientation+
                      ",mScreenDirect--" + screenDirect + ",frameRate--" + frameRate + ",bitRate--" + bitRate + ",frameInterval--" + frameInterval);

                }
                Log.v("xy","SSP_H264_A_API SCREEN_CAP_ARGS........end");
            } else if (funcID.equalsIgnoreCase(SCREEN_CAP_ARGS_NEW)) {
                Log.v("xy","SSP_H264_A_API SCREEN_CAP_ARGS_NEW........start");

                // SCREEN_CAP_ARGS_NEW carries five ints and, unlike SCREEN_CAP_ARGS, has no
                // fallback format.
                if(datas != null && datas.length > 0){
                    String strscreenArgs = datas[0];
                    int captureWidth = 0;
                    int captureHeight = 0;
                    int pixelFormat = 0;
                    int pixelSize = 0;
                    int encodingType = 0;
                    SSPProtocol sspProtoco = SSPProtocol.getInstance();
                    try {
                        Object[] objs = sspProtoco.sspDataGetBaseType_x64(strscreenArgs, "(iiiii)");
                        Log.e(L_TAG, "SSP_H264_A_API objs.len:" + objs.length);

                        Object objcaptureWidth = objs[0];
                        Object objcaptureHeight = objs[1];
                        Object objpixelFormat = objs[2];
                        Object objpixelSize = objs[3];
                        Object objencodingType = objs[4];
                        if(objcaptureWidth instanceof  Integer && objcaptureHeight instanceof  Integer
                          && objpixelFormat instanceof  Integer && objencodingType instanceof  Integer
                          && objencodingType instanceof  Integer ){
                            captureWidth = (Integer)objcaptureWidth;
                            captureHeight = (Integer) objcaptureHeight;
                            pixelFormat = (Integer)objpixelFormat;
                            pixelSize = (Integer)objpixelSize;
                            encodingType = (Integer)objencodingType;

                        }

                    }catch (Exception exception){
                        // Parse failures are only printed; the callback below still runs, with
                        // zero for any field not yet assigned.
                        exception.printStackTrace();

                    }

                    Log.e(L_TAG," SSP_H264_A_API mCaptureWidth--" + captureWidth + ",mCaptureHeight--" + captureHeight +",mPixelFormat--" +
                      pixelFormat +",mPixelSize--" + pixelSize + ",mEncodingType--" + encodingType);
                    h264Listener.notifySCREEN_CAP_ARGS_NEW(hashtableinfoObject,captureWidth,captureHeight,pixelFormat,pixelSize,encodingType);

                }
                Log.v("xy","SSP_H264_A_API SCREEN_CAP_ARGS_NEW........end");
            } else if (funcID.equalsIgnoreCase(MIRROR_PLAY)) {
                Log.v("xy","SSP_H264_A_API MIRROR_PLAY........start");
                // MIRROR_PLAY, MIRROR_PAUSE, START_OMS_REQ and KEY_FRAME_REQ carry no payload that
                // the code reads; only the context table is passed on.
                h264Listener.notifySendMIRROR_PLAY(hashtableinfoObject);

                Log.v("xy","SSP_H264_A_API MIRROR_PLAY........end");
            } else if (funcID.equalsIgnoreCase(MIRROR_PAUSE)) {
                Log.v("xy","SSP_H264_A_API MIRROR_PAUSE........start");
                h264Listener.notifySendMIRROR_PAUSE(hashtableinfoObject);

                Log.v("xy","SSP_H264_A_API MIRROR_PAUSE........end");
            } else if (funcID.equalsIgnoreCase(START_OMS_REQ)) {
                Log.v("xy","SSP_H264_A_API START_OMS_REQ........start");

                h264Listener.notifySTART_OMS_REQ(hashtableinfoObject);
                Log.v("xy","SSP_H264_A_API START_OMS_REQ........end");
            } else if (funcID.equalsIgnoreCase(KEY_FRAME_REQ)) {
                Log.v("xy","SSP_H264_A_API KEY_FRAME_REQ........start");
                h264Listener.notifyKEY_FRAME_REQ(hashtableinfoObject);
                Log.v("xy","SSP_H264_A_API KEY_FRAME_REQ........end");
            }
        }
    }

    /**
     * Serialises typed values: sspDataNewBaseType_x64 builds a protocol value from the type string
     * and values, and getStr_x64 turns it into the string placed in the message's data array. Both
     * replies pass "i" with a single int.
     */
    private  String getProtocolStr(String type,Object... values){
        SSPProtocol sspProtoco = SSPProtocol.getInstance();
        return sspProtoco.getStr_x64(sspProtoco.sspDataNewBaseType_x64(type,values));
    }

    /** 通知H264_SUPPORT_RSP应答方法
     */
    public void replyH264_SUPPORT_RSP(int value) {
        Log.v(L_TAG, "replyH264_SUPPORT_RSP start....ssplib");

        // The reply methods receive no request context, so flow ID 0 is used rather than a
        // request's flowID.
        String str = DataParser.createData(
                0,
                H264_APP_ID,
                H264_SUPPORT_RSP,
                new String[]{getProtocolStr("i",value)});
        Log.v(L_TAG, "replyH264_SUPPORT_RSP reply msg length: " + str.length());

        // Delivery is left to the inherited replay; its boolean result is ignored, so the caller
        // is not told whether the send failed.
        replay(str);
    }

    public void replySTART_OMS_RSP(int value) {
        Log.v(L_TAG, "replySTART_OMS_RSP start....ssplib");

        String str = DataParser.createData(
                0,
                H264_APP_ID,
                START_OMS_RSP,
                new String[]{getProtocolStr("i",value)});
        Log.v(L_TAG, "replySTART_OMS_RSP reply msg length: " + str.length());

        replay(str);
    }



    private static class APIHandler {
        private static SSP_H264_A_API api = new SSP_H264_A_API(H264_APP_ID);
    }

}
