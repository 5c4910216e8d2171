package com.neu.ssp.mirror.screencap.utils;

/**
 * Encoder mode chosen from the car's request: with frame control the encoder is held to the
 * car's frame rate.
 */
public class H264ModeType {

    private static volatile boolean h264EncodeModeWithFrameControl = false;

    public static void setH264_Encode_Mode_With_Frame_Control(boolean frameControl) {
        h264EncodeModeWithFrameControl = frameControl;
    }

    public static boolean isH264_Encode_Mode_With_Frame_Control() {
        return h264EncodeModeWithFrameControl;
    }
}
