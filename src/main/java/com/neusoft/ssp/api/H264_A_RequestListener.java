package com.neusoft.ssp.api;

public interface H264_A_RequestListener {
	public void notifyH264_SUPPORT_REQ(Object data);
	
	public void notifyKEY_FRAME_REQ(Object data);
	
	/**
	 * Three capture argument variants. _TEN replaces DBufX with a DRect rectangle; _NEW
	 * carries only image size, frame rate, dataMode and keyFrameSpace.
	 */
	public void notifySCREEN_CAP_ARGS(Object data, int screenKeyFPH, int screenKeyFPV,
			int encH, int encV, int keyFPS, int dataMode, int DBufX);
	
	public void notifySCREEN_CAP_ARGS_NEW(Object data, int imageWdith,
			int imageHeight, int frameRate, int dataMode, int keyFrameSpace);
	
	public void notifySCREEN_CAP_ARGS_TEN(Object data, int screenKeyFPH, int screenKeyFPV,
            int encH, int encV, int keyFPS, int dataMode, int DRectX,
            int DRectY, int DRectW, int DRectH);
	public void notifySTART_OMS_REQ(Object data);
	
	public void notifySendMIRROR_PAUSE(Object data);
	
	public void notifySendMIRROR_PLAY(Object data);
}
