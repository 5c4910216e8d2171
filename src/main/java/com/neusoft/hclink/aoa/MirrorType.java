package com.neusoft.hclink.aoa;

/**
 * A class that describe the type of mirroring. Currently, there are 2 types: H264 & capture bitmap  
 */
public enum MirrorType {
	/**
	 * H264 makes InputControl.start open the H264 input handshake.
	 */
	H264,	CAPIMG
}
